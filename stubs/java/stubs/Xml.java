// Stand-in helper: reads the client's small XML bodies with regular expressions and escapes
// values for the replies (the client builds its XML by string concatenation, so a strict parser
// would trip over stray characters).
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Xml {
    private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*\"([^\"]*)\"");

    private Xml() {
    }

    /** Attributes of every element named tag, in document order. */
    static List<Map<String, String>> all(String xml, String tag) {
        List<Map<String, String>> list = new ArrayList<>();
        if (xml == null) return list;
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(?=[\\s/>])([^>]*)>").matcher(xml);
        while (m.find()) {
            Map<String, String> attrs = new LinkedHashMap<>();
            Matcher a = ATTR.matcher(m.group(1));
            while (a.find()) {
                attrs.put(a.group(1), unescape(a.group(2)));
            }
            list.add(attrs);
        }
        return list;
    }

    /** Attributes of the first element named tag, or null when there is none. */
    static Map<String, String> first(String xml, String tag) {
        List<Map<String, String>> list = all(xml, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Text content of the first element named tag, or null. */
    static String text(String xml, String tag) {
        if (xml == null) return null;
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(?=[\\s>])[^>]*>([^<]*)</" + Pattern.quote(tag) + "\\s*>")
                .matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Only the five named entities are decoded. Numeric references such as &#38; stay as written,
     * unlike a conforming XML parser.
     */
    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /** Builds ' name="value"' pairs, skipping null values: attrs("uri", u, "local-name", n). */
    static String attrs(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                sb.append(' ').append(pairs[i]).append("=\"").append(esc(pairs[i + 1])).append('"');
            }
        }
        return sb.toString();
    }
}

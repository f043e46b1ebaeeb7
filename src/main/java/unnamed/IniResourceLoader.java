/*
 * Loads an INI-style text resource bundled with a MIDlet and answers string lookups from it. The
 * resource is decoded as UTF-8 and split into lines, and each line is grouped under its
 * "[section]" header. Each kept line then has its ${...} placeholders expanded from the MIDlet's
 * application properties or the locale. The locale is taken from the resource's file name. Lookups
 * then read only from the sections table, and they return marker strings such as "null: key"
 * instead of throwing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

//=========================================================
public final class IniResourceLoader {
    /**
     * Maps each section name to the String[] of its non-blank, already expanded lines, in file
     * order.
     */
    public Hashtable        sections;
    /**
     * Scratch buffer reused by every expandVariables call, so expansions must not run
     * concurrently.
     */
    public StringBuffer     expandBuffer;
    /**
     * Base name of the loaded resource, e.g. "en" for "/lang/en.ini", which is substituted for
     * ${app.locale}.
     */
    public String           locale;
    //-----------------------------------------------------
    public IniResourceLoader() {
        this.sections = new Hashtable();
        this.expandBuffer = new StringBuffer();
        this.locale = null;
    }
    public IniResourceLoader(final MIDlet midlet, final String path) throws IOException {
        // Runs the no-argument constructor first so sections and expandBuffer exist before load
        // fills them.
        this();
        this.load(midlet, path);
    }
    /**
     * Decodes only 1-, 2- and 3-byte UTF-8 sequences by hand, producing one char per sequence.
     */
    private String decodeUtf8(String path) throws IOException {
        byte[] raw = this.readResource(path);
        char[] buf = new char[raw.length];
        int i = 0, len = raw.length, out = 0;
        while(i < len) {
            int c = raw[i] & 0xff;
            switch (c >> 4) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
            /* 0xxxxxxx*/
                    i++;
                    buf[out++] = (char)c;
                    break;
                case 12: case 13: {
            /* 110x xxxx   10xx xxxx*/
                    i += 2;
                    // A sequence cut off by the end of the data, a bad continuation byte, or a
                    // 4-byte lead all make the whole resource be re-read with the platform default
                    // encoding instead.
                    if(i > len) return new String(raw, 0, len);
                    int char2 = raw[i-1];
                    if((char2 & 0xC0) != 0x80) return new String(raw, 0, len);
                    buf[out++] = (char)(((c & 0x1F) << 6) | (char2 & 0x3F));
                    break;
                }
                case 14: {
            /* 1110 xxxx  10xx xxxx  10xx xxxx*/
                    i += 3;
                    if(i > len) return new String(raw, 0, len);
                    int char2 = raw[i-2];
                    int char3 = raw[i-1];
                    if(((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) return new String(raw, 0, len);
                    buf[out++] = (char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
                    break;
                }
                default:
                    // Received invalid UTF-8 bytes
                    // Be tolerant. try with default encoding.
                    return new String(raw, 0, len);
            }
        }
    /* skip everything before the first section header */
        for(i=0; i<out; ++i)
            if('['==buf[i]) break;
        // If no '[' exists, i equals out and the result is empty. The fallback returns above keep
        // any leading text untrimmed.
        return new String(buf,i,out-i);
    }
    /**
     * Copies the resource byte by byte into memory and returns null if anything throws, including
     * a missing resource.
     */
    private byte[] readResource(String path) {
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        byte[] ret = null;
        try {
            is = this.getClass().getResourceAsStream(path);
            baos = new ByteArrayOutputStream();
            int i;
            while( (i = is.read()) >= 0) baos.write(i);
            ret = baos.toByteArray();
        } catch(Exception e) {
        } finally {
            try { is.close(); } catch(Exception e) { }
            try { baos.close(); } catch(Exception e) { }
        }
        return ret;
    }
    /**
     * Walks the text one '\n' at a time, collecting lines until the next header or the end, then
     * stores them under the current section. For example, "[menu]\r\nstart=Play\r\n" yields
     * sections["menu"] = {"start=Play"}, and the empty final segment is ignored.
     */
    private void load(final MIDlet midlet, final String path) throws IOException {
        int start = 0, end = 0;
        String line = null;
        String section = null;
        Vector lines = new Vector();
        String text = this.decodeUtf8(path);
        this.locale = this.baseName(path);
        while(true) {
            end = text.indexOf("\n", start);
            // lines are expected to end with "\r\n"; the character before '\n' is dropped
            line = text.substring(start, (end == -1) ? text.length() : (end-1));
            // The final segment has no '\n' and so takes its full length; it is added before the
            // flush below because the loop ends right after that flush.
            if(end == -1 && section != null && line != null && line.trim().length() > 0)
                lines.addElement(this.expandVariables(line, midlet));
            if((line.startsWith("[") && line.endsWith("]")) || end == -1) {
                if(section != null && lines.size() > 0) {
                    String[] sectionLines = new String[lines.size()];
                    lines.copyInto(sectionLines);
                    // Sections with no kept lines are not stored, and a repeated section name
                    // replaces the earlier entry.
                    this.sections.put(section, sectionLines);
                    lines = new Vector();
                }
                if(end == -1) break;
                // Lines under [version] or [ignore] are discarded because section is null while
                // they are read.
                if(line.equals("[version]") || line.equals("[ignore]")) {
                    section = null;
                } else {
                    section = line.substring(1, line.length()-1);
                    lines = new Vector();
                }
            } else if(section != null && line != null && line.trim().length() > 0) {
                lines.addElement(this.expandVariables(line, midlet));
            }
            start = end + 1;
        }
    }
    /**
     * Return the file name of the <code>path</code> string
     * without any directory part (up to the last <code>'/'</code>)
     * and without any extension (from the first <code>'.'</code>).
     *
     * @param	 path  name of resource
     * @return	string denoting defined locale
    */
    private static String baseName(String path) {
        if (path.indexOf('/') != -1) {
            path = path.substring(path.lastIndexOf('/')+1,path.length());
        }
        if (path.indexOf('.') != -1) {
            path = path.substring(0,path.indexOf('.'));
        }
        return path;
    }
    /**
     * Replaces each ${key} with the MIDlet property of that name; failing that, ${app.locale}
     * becomes the locale, and any other key is dropped. With MIDlet-Name "Game" and locale "en",
     * "t=${MIDlet-Name} (${app.locale})" becomes "t=Game (en)".
     */
    private String expandVariables(final String str, final MIDlet midlet) {
        String key;
        String ret;
        int    pos;
        int    end;
        int    beg;
        this.expandBuffer.setLength(0);
        pos = 0;
        beg = 0;
        end = 0;
        ret = null;
        while ( (beg = str.indexOf("${", pos)) != -1) {
            expandBuffer.append(str.substring(pos, beg));
            // An unterminated "${" is copied literally, along with the rest of the string.
            if ((end = str.indexOf("}", beg)) == -1) {
                expandBuffer.append(str.substring(beg));
                break;
            }
            key = str.substring(beg + 2, end);
            // An application property named app.locale takes precedence over the file-derived
            // locale.
            if(midlet != null && midlet.getAppProperty(key) != null) {
                expandBuffer.append(midlet.getAppProperty(key));
            } else {
                if (key.equals("app.locale"))
                    expandBuffer.append(this.locale);
            }
            pos = end + 1;
        }
        expandBuffer.append(str.substring(pos));
        ret = expandBuffer.toString();
        return ret;
    }
    /**
     * Without a dot, the key names a section and returns the value of its first line. With a dot,
     * "menu.start" searches section "menu" for the first line whose trimmed text before '=' is
     * "start", and returns its trimmed value.
     */
    public final String getString(final String key) {
        try {
            if ( key == null )
                throw new NullPointerException("key is null");

            if ( ! (key.indexOf(".") != -1) ) {
                return this.getLine(key, 0);
            } else {
                // Splits at the first dot only, so "a.b.c" looks up key "b.c" in section "a".
                final String kSection = key.substring(0, key.indexOf("."));
                final String kKey = key.substring(key.indexOf(".") + 1, key.length());
                if ( this.sections.get(kSection) == null )
                    return "null: " + key;
                final String[] lines = (String[])this.sections.get(kSection);
                for ( int i = 0; i < lines.length; ++i ) {
                    if ( ! (lines[i].indexOf("=") != -1) )
                        continue;

                    final String head = lines[i].substring(0, lines[i].indexOf("=")).trim();
                    final String tail = lines[i].substring(lines[i].indexOf("=") + 1, lines[i].length()).trim();
                    if ( ! head.equals(kKey) )
                        continue;

                    final String[] toks;
                    int max;
                    // The two-character sequence backslash-n in a value becomes a real newline, so
                    // "Hi\nthere" returns two lines.
                    if ( (max = tail.indexOf("\\n")) != -1 ) {
                        toks = StringUtil.split(tail, "\\n");
                        String tmp = "";
                        for (int j=0; j < toks.length; ++j) {
                            tmp += toks[j];
                            if (j != (toks.length-1))
                                tmp += "\n";
                        }
                        return tmp;
                    }
                    return tail;
                }
                return "null: " + key;
            }
        } catch (Exception e) {
            return "error: " + key;
        }
    }
    /**
     * Returns the trimmed text after the first '=', or the whole line if it has none. Missing
     * sections and indexes past the end return "null:" and "out:" markers.
     */
    private String getLine(final String key, final int line) {
        try {
            if ( key == null )
                throw new NullPointerException("key is null");

            if ( this.sections.get(key) == null )
                return "null: " + key + "[" + line + "]";

            final String[] lines = (String[])this.sections.get(key);
            // A negative index passes this check and throws, ending up as the "error:" marker.
            if ( line >= lines.length )
                return "out: " + key + "[" + line + "]";

            if ( ! (lines[line].indexOf("=") != -1) )
                return lines[line];

            return lines[line].substring(lines[line].indexOf("=") + 1, lines[line].length()).trim();
        } catch (Exception e) {
            return "error: " + key + "[" + line + "]";
        }
    }
}

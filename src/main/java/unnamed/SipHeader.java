/*
 * Holds one SIP-style header: an uppercased name, a main value and an ordered list of name/value
 * parameters. parseValue splits raw text on ';' into these parts, format joins them back, and
 * toString prefixes the name.
 */
package unnamed;

import java.util.Vector;

public class SipHeader
{
    public String name = "";
    
    public String value = "";
    
    private Vector params = new Vector();
    
    public SipHeader()
    {
    }
    
    public SipHeader(String name)
    {
        this.name = name.trim().toUpperCase();
    }
    
    public SipHeader(String name, String value)
    {
        this.name = name.trim().toUpperCase();
        parseValue(value);
    }
    
    public void parseValue(String raw)
    {
        // Clears parameters from any earlier parse, so reparsing replaces them rather than
        // appending.
        if (params != null && params.size() > 0)
        {
            params.removeAllElements();
        }
        String s = raw.trim();
        // Blank input returns early and leaves the previous value in place.
        if (s.length() < 1)
        {
            return;
        }
        String[] cols = StringUtil.split(s, ";");
        // E.g. sip:a; Tag="x"; lr gives value sip:a and parameters tag=x and lr with an empty
        // value; keys are lowercased and values unquoted.
        value = cols[0];
        for (int i = 1; i < cols.length; i++)
        {
            String vPair = cols[i].trim();
            if (vPair.length() < 1)
            {
                continue;
            }
            int pos = vPair.indexOf('=');
            if (pos < 0)
            {
                // A parameter with no '=' is kept as a flag with an empty value.
                this.params.addElement(new NameValue(vPair, ""));
            }
            else
            {
                String key = vPair.substring(0, pos).trim().toLowerCase();
                String v = StringUtil.unquote(vPair.substring(pos + 1).trim());
                this.params.addElement(new NameValue(key, v));
            }
        }
    }
    
    public final String format()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        if (params != null && params.size() >= 1)
        {
            for (int i = 0; i < params.size(); i++)
            {
                buf.append(";");
                buf.append(((NameValue) params.elementAt(i)).toString());
            }
        }
        return buf.toString();
    }
    
    public String toString()
    {
        // Without parameters the result is "NAME: value".
        if (params == null || params.size() < 1)
        {
            return StringUtil.format("{0}: {1}", name, value);
        }
        else
        {
            StringBuffer buf = new StringBuffer();
            buf.append(name);
            buf.append(": ");
            buf.append(format());
            return buf.toString();
        }
    }
}

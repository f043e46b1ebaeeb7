/*
 * Authorization-style SIP header named "A" that keeps the whole raw string as its value and
 * records the uppercased scheme word before the first space. Digest and CMWAP remainders are
 * walked further.
 */
package unnamed;

public final class AuthorizationHeader extends SipHeader
{
    private String scheme = "";
    
    public AuthorizationHeader()
    {
        super("A");
    }
    
    public AuthorizationHeader(String value)
    {
        super("A", value);
        // The superclass constructor already runs this override, but scheme's initializer then
        // resets it to empty, so parsing again here is what leaves scheme set.
        parseValue(value);
    }
    
    public AuthorizationHeader(String scheme, String credential)
    {
        super("A");
        // Only the value is built here; scheme keeps its empty default.
        value = StringUtil.format("{0} ssic=\"{1}\"", scheme, credential);
    }
    
    public final void parseValue(String s)
    {
        value = s;
        int pos = s.indexOf(" ");
        if (pos < 0)
        {
            // Without a space the scheme is left unchanged.
            return;
        }
        scheme = s.substring(0, pos).trim().toUpperCase();
        if (scheme.equals("DIGEST"))
        {
            String extra = s.substring(pos + 1);
            String[] params = StringUtil.split(extra, ",");
            for (int i = 0; i < params.length; i++)
            {
                String[] p = StringUtil.split(params[i].trim(), "=");
                if (p.length > 1)
                {
                    if (p[0].toLowerCase() == "response")
                    {
                        StringUtil.unquote(p[1].trim());
                    }
                    else if (p[0].toLowerCase() == "cnonce")
                    {
                        StringUtil.unquote(p[1].trim());
                    }
                }
            }
        }
        else if (scheme.equals("CMWAP"))
        {
            String extra = s.substring(pos + 1).trim();
            StringUtil.split(extra, "=");
        }
    }
}

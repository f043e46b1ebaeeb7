/*
 * Header built with the tag F; the content constructor also runs the content through the URI and
 * short-name parsers.
 */
package unnamed;

public final class NoticeItem extends SipHeader
{
    public NoticeItem()
    {
        super("F");
    }
    
    public NoticeItem(String content)
    {
        super("F", content);
        parseAddress(content);
    }
    
    private void parseAddress(String data)
    {
        StringUtil.parseUri(data);
        StringUtil.getShortName(data);
    }
}

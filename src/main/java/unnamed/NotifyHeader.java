/*
 * SIP header named "N" whose value and parameters are parsed wholly by SipHeader.
 */
package unnamed;

public final class NotifyHeader extends SipHeader
{
    public NotifyHeader()
    {
        super("N");
    }
    
    public NotifyHeader(String value)
    {
        super("N", value);
    }
}

/*
 * Holds a name and a value, trimmed and lowercased, with null taken as empty. It prints
 * name=value, just the name when the value is empty, or nothing when there is no name.
 */
package unnamed;

public final class NameValue
{
    private String name;
    private String value;

    public NameValue()
    {
    }

    public NameValue(String name, String value)
    {
        this.name = name == null ? "" : name.trim().toLowerCase();
        this.value = value == null ? "" : value.trim().toLowerCase();
    }

    public final String toString()
    {
        if (this.name.length() < 1)
            return "";
        if (this.value.length() < 1)
            return this.name;

        return StringUtil.format("{0}={1}", this.name, this.value);
    }
}

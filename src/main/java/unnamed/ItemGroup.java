package unnamed;

import java.util.Vector;

/**
 * Record holding a list of items, allocated with room for 5 elements.
 */
public final class ItemGroup extends RecordBase
{
    public Vector items;

    public ItemGroup() {
        this.items = new Vector(5);
    }
    
    public ItemGroup(final long n, final int n2, final String s, final int n3) {
        super(n, n2, s, n3);
        this.items = new Vector(5);
        // Built from a server notification (N/BN), which has no status of its own: delivered as 2xx.
        this.state = 200;
    }
}

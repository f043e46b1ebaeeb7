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
    
    public ItemGroup(final long callId, final int sequence, final String method, final int msgType) {
        super(callId, sequence, method, msgType);
        this.items = new Vector(5);
        // Built from a server notification (N/BN), which has no status of its own: delivered as 2xx.
        this.state = 200;
    }
}

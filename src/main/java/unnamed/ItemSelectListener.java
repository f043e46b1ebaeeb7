package unnamed;

/**
 * Callback interface for item selection in UI panels.
 */
public interface ItemSelectListener {
    /**
     * choice carries a value the caller reads, such as 1 for confirmed or 0 for cancelled.
     */
    void onItemChosen(int itemIndex, int choice);
}

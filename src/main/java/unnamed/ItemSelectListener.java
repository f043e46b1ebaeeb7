package unnamed;

/**
 * Callback interface for item selection in UI panels.
 */
public interface ItemSelectListener {
    /**
     * choice is the picked emoticon index, or 1 for OK and 0 for Cancel; listenerId is the id
     * the dialog was built with (the emoticon grid always passes 1).
     */
    void onItemChosen(int choice, int listenerId);
}

package unnamed;

/**
 * A callback that gets the pointer coordinates.
 */
public interface PointerListener {
	void onPointer(int x, int y);
}

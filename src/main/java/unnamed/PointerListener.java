package unnamed;

/**
 * A callback that gets a code for the kind of widget that fired it and a value, such as an
 * action code or an index.
 */
public interface PointerListener {
	void onPointer(int source, int value);
}

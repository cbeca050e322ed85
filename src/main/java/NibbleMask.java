/**
 * Holds the mask for one 4-bit nibble.
 */
public class NibbleMask {
	/* bit masks */
	static int mask = 15;
}

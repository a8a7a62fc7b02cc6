/*
 * A mutable holder for five line buffers and session fields. reset, which the constructor also
 * runs, sets mode to -1 and every other field to null, false or zero.
 */
package unnamed;

public final class SessionState{

	public SessionState() {

		reset();
	}

	public final void reset() {

		slotA = null;
		slotB = null;
		slotC = null;
		slotD = null;
		slotE = null;
		locked = false;
		label = null;
		position = 0;
		mode = -1;
		flags = 0;
	}

	public LineBuffer slotA;
	public LineBuffer slotB;
	public LineBuffer slotC;
	public LineBuffer slotD;
	public LineBuffer slotE;
	public boolean locked;
	public String label;
	public int position;
	public int mode;
	public int flags;

}

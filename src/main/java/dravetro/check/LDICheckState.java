package dravetro.check;

/**
 * Result of a check, from ignored to error. The colors are 0xrrggbbaa.
 */
public enum LDICheckState {
	/**
	 * The underscore splits colour from alpha; every state is opaque.
	 */
	IGN(0x7f7f7f_ff),
	OK(0x00ff00_ff),
	HINT(0x007fcf_ff),
	WARN(0xffff00_ff),
	ERROR(0xff0000_ff);

	public final int rgbaCol;

	private LDICheckState(int icolor) {
		rgbaCol = icolor;
	}

	/**
	 * @return the more severe of both states
	 */
	public LDICheckState combine(LDICheckState other) {
		// Severity is declaration order, so reordering the constants changes combine. On a tie,
		// this is kept.
		return other.ordinal() > ordinal() ? other : this;
	}
}

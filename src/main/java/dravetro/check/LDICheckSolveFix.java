package dravetro.check;

/**
 * A solver that changes the part when fix is called.
 */
public abstract class LDICheckSolveFix extends LDICheckSolve {
	/**
	 * Subclasses supply fix, which edits the part and returns the changed line count.
	 */
	public LDICheckSolveFix(String iacronym, String iinfo) {
		super(iacronym, iinfo);
	}

	@Override
	public boolean isFix() {
		return true;
	}
}

package dravetro.check;

/**
 * A way to solve a finding: a hint to read, or a fix that changes the part.
 */
public abstract class LDICheckSolve {
	public final String acronym, info;

	public LDICheckSolve(String iacronym, String iinfo) {
		acronym = iacronym;
		info = iinfo;
	}

	/**
	 * True when fix changes the part. Hints return false.
	 */
	public abstract boolean isFix();

	/**
	 * @return the number of lines changed
	 */
	public abstract int fix();
}

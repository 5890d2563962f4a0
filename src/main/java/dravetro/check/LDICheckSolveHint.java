package dravetro.check;

/**
 * A solver that only explains what to do.
 */
public class LDICheckSolveHint extends LDICheckSolve {
	public LDICheckSolveHint(String iacronym, String iinfo) {
		super(iacronym, iinfo);
	}

	@Override
	public boolean isFix() {
		return false;
	}

	@Override
	public int fix() {
		// Nothing is changed, so no lines.
		return 0;
	}
}

/*
 * Holds the words of a BFC meta line and tests them case-insensitively for CW, CCW or INVERTNEXT;
 * of these, only INVERTNEXT reaches the worker, through work.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * Stores a "0 BFC ..." line; cmds holds its words, which may be empty.
 */
public class LDrawLineBfcCmd extends LDrawLine {
	public final String[] cmds;

	public LDrawLineBfcCmd(LDrawPart ownerPart, int lineNumber, String sourceText, String[] bfcCmds) {
		super(ownerPart, lineNumber, sourceText);
		cmds = bfcCmds;
	}

	public boolean isCw() {
		return has("CW");
	}

	public boolean isCcw() {
		return has("CCW");
	}

	/**
	 * Linear scan of cmds; an empty array gives false, so a bare BFC line is neither CW nor CCW
	 * and does not invert.
	 */
	private boolean has(String cmd) {
		for (String c : cmds) {
			if (c.equalsIgnoreCase(cmd)) return true;
		}
		return false;
	}

	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		if (has("INVERTNEXT")) w.handleInvertNext(this);
	}

	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		return new LDrawLineBfcCmd(newOwner, newLineNr, source, cmds);
	}
}

/*
 * Base for one parsed line: the owning part, the trimmed source text used when writing, and the
 * line number, visited by a worker under a matrix and an inherited colour.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public abstract class LDrawLine {
	public final LDrawPart owner;
	public final String source;
	public int lineNr;
	public abstract void work(LDIWorker w, LDrawMatrix m, int pcol);
	public abstract LDrawLine copy(LDrawPart newOwner, int newLineNr);
	public LDrawLine(LDrawPart ownerPart, int lineNumber, String sourceText) {
		owner = ownerPart;
		lineNr = lineNumber;
		source = sourceText;
	}
}

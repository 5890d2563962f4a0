/*
 * Keeps the name given on a FILE line; work is empty, so a worker walking the lines sees nothing
 * here, and copy keeps the name under a new owner.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * Stores a "0 FILE name" line
 */
public class LDrawLineFile extends LDrawLine {
	public final String filename;

	public LDrawLineFile(LDrawPart ownerPart, int lineNumber, String sourceText, String fileName) {
		super(ownerPart, lineNumber, sourceText);
		filename = fileName;
	}

	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
	}

	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		return new LDrawLineFile(newOwner, newLineNr, source, filename);
	}
}

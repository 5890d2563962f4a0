package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * Stores a "0 !COLOUR name CODE id ..." line; defs holds the words after the code.
 */
public class LDrawLineColor extends LDrawLine {
	public final String name;
	public final int id;
	public final String[] defs;

	public LDrawLineColor(LDrawPart ownerPart, int lineNumber, String sourceText, String colorName, int colorId, String[] colorDefs) {
		super(ownerPart, lineNumber, sourceText);
		name = colorName;
		id = colorId;
		defs = colorDefs;
	}

	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		// Colour definitions go to the worker whatever the matrix or inherited colour.
		w.handleColor(this);
	}

	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		// The copy shares the defs array with this line; only the owner and line number change.
		return new LDrawLineColor(newOwner, newLineNr, source, name, id, defs);
	}
}

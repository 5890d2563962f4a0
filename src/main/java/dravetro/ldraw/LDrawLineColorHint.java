package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * Stores a colour hint line such as "0 // LEGOID 26 - Black": comp is the id word, idsNames the
 * rest.
 */
public class LDrawLineColorHint extends LDrawLine {
	public final String comp;
	public final String idsNames;

	public LDrawLineColorHint(LDrawPart ownerPart, int lineNumber, String sourceText, String hintComp, String hintIdsNames) {
		super(ownerPart, lineNumber, sourceText);
		comp = hintComp;
		idsNames = hintIdsNames;
	}

	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		// The hint goes to the worker whatever the placement or inherited colour.
		w.handleColorHint(this);
	}

	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		// Only the owner and line number differ in the copy; both strings are reused.
		return new LDrawLineColorHint(newOwner, newLineNr, source, comp, idsNames);
	}
}

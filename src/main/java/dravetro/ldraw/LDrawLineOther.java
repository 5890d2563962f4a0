/*
 * Line kept only as text, such as blank, unrecognised or type 5 lines, passed to the worker
 * unchanged with no matrix or colour.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public class LDrawLineOther extends LDrawLine {
	public LDrawLineOther(LDrawPart ownerPart, int lineNumber, String sourceText){
		super(ownerPart, lineNumber, sourceText);
	}
	
	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		w.handleOther(this);
	}
	
	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		return new LDrawLineOther(newOwner, newLineNr, source);
	}
}

/*
 * Two-point line: work maps both endpoints through the current matrix and passes them with its own
 * and the inherited colour to the worker, while copy reuses the untransformed points.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public class LDrawLineLine extends LDrawLine {
	public final int colId;
	public final LDrawPoint p1, p2;

	public LDrawLineLine(LDrawPart ownerPart, int lineNumber, String sourceText, int colorId, LDrawPoint point1, LDrawPoint point2){
		super(ownerPart, lineNumber, sourceText);
		colId = colorId;
		p1 = point1;
		p2 = point2;
	}
	
	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		LDrawPoint t1 = m.apply(p1);
		LDrawPoint t2 = m.apply(p2);
		w.handleLine(this, t1, t2, colId, pcol);
	}
	
	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		return new LDrawLineLine(newOwner, newLineNr, source, colId, p1, p2);
	}
}

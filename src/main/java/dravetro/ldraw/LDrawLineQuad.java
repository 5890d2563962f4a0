/*
 * Four-point quad: work maps each corner through the current matrix and passes the results in
 * order, with its own and the inherited colour, to the worker. copy reuses the untransformed
 * corners and colour under a new owner and line number.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public class LDrawLineQuad extends LDrawLine {
	public final int colId;
	public final LDrawPoint p1, p2, p3, p4;

	public LDrawLineQuad(LDrawPart ownerPart, int lineNumber, String sourceText, int colorId, LDrawPoint point1, LDrawPoint point2, LDrawPoint point3, LDrawPoint point4){
		super(ownerPart, lineNumber, sourceText);
		colId = colorId;
		p1 = point1;
		p2 = point2;
		p3 = point3;
		p4 = point4;
	}
	
	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		LDrawPoint t1 = m.apply(p1);
		LDrawPoint t2 = m.apply(p2);
		LDrawPoint t3 = m.apply(p3);
		LDrawPoint t4 = m.apply(p4);
		w.handleQuad(this, t1, t2, t3, t4, colId, pcol);
	}
	
	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		return new LDrawLineQuad(newOwner, newLineNr, source, colId, p1, p2, p3, p4);
	}
}

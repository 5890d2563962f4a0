/*
 * Walks the lines of an LDrawPart and sends each one back to a handle method through line.work,
 * with the current transform matrix and colour. Subclasses override the handlers they need; only
 * handlePartRef must be supplied. The worker keeps the part being walked and three inversion flags
 * as mutable state, so one instance walks one part tree at a time. getFaceInvertion needs a
 * current part, which work provides.
 */
package dravetro.base;

import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLineBfcCmd;
import dravetro.ldraw.LDrawLineColor;
import dravetro.ldraw.LDrawLineColorHint;
import dravetro.ldraw.LDrawLineLine;
import dravetro.ldraw.LDrawLineOther;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;

public abstract class LDIWorker {
	private LDrawPart curPart;
	private boolean invertAll;
	private boolean invertNext;
	private boolean invertExtra;
	
	public void setCurrentPart(LDrawPart np) {
		curPart = np;
	}
	
	public LDrawPart getCurrentPart() {
		return curPart;
	}
	
	public void setInvertAll(boolean state) {
		invertAll = state;
	}
	
	public boolean getInvertAll() {
		return invertAll;
	}
	
	public void setInvertNext(boolean state) {
		invertNext = state;
	}
	
	public boolean getInvertNext() {
		return invertNext;
	}
	
	public void setInvertExtra(boolean state) {
		invertExtra = state;
	}
	
	public boolean getInvertExtra() {
		return invertExtra;
	}
	
	public boolean getFaceInvertion() {
		// XOR of the three sources: for example, a clockwise part walked with invertAll true and
		// invertExtra false gives false. invertNext plays no part here.
		return getCurrentPart().isCw ^ getInvertAll() ^ getInvertExtra();
	}
	
	public void handleColorHint(LDrawLineColorHint hint) {
		
	}
	
	public void handleColor(LDrawLineColor col) {
		
	}
	
	public void handleStep(LDrawLineStep step) {
		
	}
	
	public void handleLine(LDrawLineLine line, LDrawPoint t1, LDrawPoint t2, int colId, int pcol) {
		
	}
	
	public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
		
	}
	
	public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
		
	}
	
	public void handleInvertNext(LDrawLineBfcCmd bfc) {
		// Only raises the flag; nothing in this class clears it apart from the restore at the end
		// of the two-argument work.
		invertNext = true;
	}
	
	public void handleParMeta(LDrawLineParMeta meta) {
		
	}
	
	public void handleOther(LDrawLineOther comment) {
		
	}
	
	public abstract LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol);
	
	/**
	 * restores the invert flags after working the part<br>
	 * starts with the identity matrix and color 16
	 * @param part
	 * @param doHeaders
	 */
	public void work(LDrawPart part, boolean doHeaders) {
		// Saved so that a nested walk started from a handler cannot leave its flag changes on the
		// caller.
		boolean oldInvertAll = getInvertAll();
		boolean oldInvertNext = getInvertNext();
		boolean oldInvertExtra = getInvertExtra();
		
		// Starts from the identity matrix and color 16.
		work(part, doHeaders, LDrawMatrix.ID, 16);
		
		setInvertExtra(oldInvertExtra);
		setInvertNext(oldInvertNext);
		setInvertAll(oldInvertAll);
	}
	
	public void work(LDrawPart part, boolean doHeaders, LDrawMatrix matrix, int colId) {
		if (part == null) return;
		
		// The previous part is put back at the end, so a handler can work a sub-part and later
		// lines of this part still see their own winding in getFaceInvertion.
		LDrawPart oldPart = getCurrentPart();
		setCurrentPart(part);
		
		if (doHeaders) {
			for (LDrawLine line : curPart.headers) {
				line.work(this, matrix, colId);
			}
		}
		
		for (LDrawLine line : curPart.actions) {
			line.work(this, matrix, colId);
		}
		
		setCurrentPart(oldPart);
	}
}

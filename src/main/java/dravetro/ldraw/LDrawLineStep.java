/*
 * Step or rotation-step marker: rotation holds three parsed values for ROT_ABS, ROT_REL and
 * ROT_ADD and is null for NORMAL and ROT_END. work passes it to the worker without matrix or
 * colour.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public class LDrawLineStep extends LDrawLine {

	public static enum StepType {NORMAL,ROT_ABS,ROT_REL,ROT_ADD,ROT_END};
	public final StepType type;
	public final LDrawPoint rotation;
	
	public LDrawLineStep(LDrawPart ownerPart, int lineNumber, String sourceText, StepType stepType, LDrawPoint rotationValue) {
		super(ownerPart, lineNumber, sourceText);
		type = stepType;
		rotation =  rotationValue;
	}
	
	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		w.handleStep(this);
	}
	
	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		return new LDrawLineStep(newOwner, newLineNr, source, type, rotation);
	}
}

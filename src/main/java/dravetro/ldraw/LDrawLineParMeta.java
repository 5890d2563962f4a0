/*
 * Meta line from the !LDCAD, !LDINSP or !DRAVETRO systems, holding the upper-cased system and type
 * and its bracket options as a map. work only hands it to the worker, and copy shares the same map
 * object with the new line.
 */
package dravetro.ldraw;

import java.util.HashMap;

import dravetro.base.LDIWorker;

public class LDrawLineParMeta extends LDrawLine {
	public final String system, type;
	public final HashMap<String,String> options;
	public LDrawLineParMeta(LDrawPart ownerPart, int lineNumber, String sourceText, String metaSystem, String metaType, HashMap<String,String> metaOptions) {
		super(ownerPart, lineNumber, sourceText);
		system = metaSystem;
		type =  metaType;
		options = metaOptions;
	}
	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		w.handleParMeta(this);
	}
	
	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		return new LDrawLineParMeta(newOwner, newLineNr, source, system, type, options);
	}
}

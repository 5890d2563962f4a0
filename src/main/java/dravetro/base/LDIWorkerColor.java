/*
 * Turns COLOUR definition lines into LDICColor objects and passes each one to handleWorkedColor.
 * Colour hint lines seen before a COLOUR line are gathered in nextHints and attached to the next
 * colour that converts. Part references are not followed, because handlePartRef returns null.
 */
package dravetro.base;

import java.util.ArrayList;

import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;
import dravetro.context.LDICColorProp;
import dravetro.ldraw.LDrawLineColor;
import dravetro.ldraw.LDrawLineColorHint;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;
import dravetro.util.ColorHelper;

public abstract class LDIWorkerColor extends LDIWorker {
	private final LDILogger logger;
	
	public abstract void handleWorkedColor(LDICColor color);
	
	public LDIWorkerColor(LDILogger ilogger) {
		logger = ilogger;
	}
	
	private final ArrayList<LDICColorHint> nextHints = new ArrayList<LDICColorHint>();
	
	@Override
	public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int ccolId, int pcol) {
		return null;
	}
	
	@Override
	public void handleColorHint(LDrawLineColorHint hint) {
		LDICColorHintSource hs = LDICColorHint.getHintSource(hint.comp);
		if (hs != null) {
			LDICColorHint.addHintsFromIdNameString(nextHints, hs, hint.idsNames);
		}
	}
	
	@Override
	public void handleColor(LDrawLineColor l) {
		// Defaults are fully opaque, no face or edge value yet, and a solid finish.
		int alpha = 255;
		int face = -1;
		int edge = -1;
		LDICColorProp prop = LDICColorProp.SOLID;
		
		try {
			for (int i = 0; i < l.defs.length; i++) {
				// Keys are compared in upper case, so value and VALUE both match; empty tokens are
				// skipped.
				String key = l.defs[i].toUpperCase();
				if (key.length() == 0) continue;
				
				if (key.equals("VALUE")) {
					i++;
					// The value token loses its first character and the rest is read as hex, so
					// #FF8000 gives 0xFF8000. A missing token throws and is caught below.
					face = Integer.parseInt(l.defs[i].substring(1), 16);
				} else if (key.equals("EDGE")) {
					i++;
					edge = Integer.parseInt(l.defs[i].substring(1), 16);
				} else if (key.equals("ALPHA")) {
					i++;
					alpha = Integer.parseInt(l.defs[i]);
				} else if (key.equals("LUMINANCE")) {
					// The luminance value is skipped without being used.
					i++;
				} else if (key.equals("MATERIAL")) {
					// MATERIAL and its parameters come last
					break;
				} else if (key.equals("CHROME")) {
					prop = LDICColorProp.CHROME;
				} else if (key.equals("METAL")) {
					prop = LDICColorProp.METAL;
				} else if (key.equals("RUBBER")) {
					prop = LDICColorProp.RUBBER;
				} else if (key.equals("PEARLESCENT")) {
					prop = LDICColorProp.PEARLESCENT;
				} else {
					// An unknown key drops the whole line and keeps nextHints for the next COLOUR
					// line.
					if (logger != null) logger.log("error converting COLOUR line: unkown key");
					return;
				}
			}
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			if (logger != null) logger.log("error converting COLOUR line: " + e.getClass().getName() + ": " + e.getMessage());
			return;
		}
		
		// A face or edge value that was not given stays -1; pure black given as 000000 is kept.
		if (face < 0 || edge < 0) {
			if (logger != null) logger.log("error converting COLOUR line: must have face+edge");
			return;
		}
		LDICColor c = new LDICColor(l.id, ColorHelper.getRgba(face, alpha), ColorHelper.getRgba(edge, alpha), prop, l.name, nextHints);
		// Cleared only after a colour is built, so hints from a rejected line carry over.
		nextHints.clear();
		handleWorkedColor(c);
	}
}

package dravetro.check;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

public class LDICSubfilesUnique extends LDICheck {
	// SKELETON
	public LDICSubfilesUnique(LDIContext ctx, LDrawPart part) {}
	public LDICheckState getState() { return LDICheckState.OK; }
	public String getShortResult() { return ""; }
	public String getLongResult() { return ""; }
}

package dravetro.check;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

public class LDICSubfilesUsed extends LDICheck {
	// SKELETON
	public LDICSubfilesUsed(LDIContext ctx, LDrawPart part) {}
	public LDICheckState getState() { return LDICheckState.OK; }
	public String getShortResult() { return ""; }
	public String getLongResult() { return ""; }
}

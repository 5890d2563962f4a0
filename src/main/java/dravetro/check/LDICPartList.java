package dravetro.check;

import dravetro.context.LDIContext;


public class LDICPartList extends LDICheck {
	// SKELETON
	public LDICPartList(LDIContext ctx, dravetro.data.LDIDPartList pl) {}
	public LDICheckState getState() { return LDICheckState.OK; }
	public String getShortResult() { return ""; }
	public String getLongResult() { return ""; }
}

package dravetro.data;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

public class LDIDFile implements LDIData {
	// SKELETON
	public final String filename;
	public LDIDFile(String ifilename, dravetro.base.LDILogger logger) { filename = ifilename; }
	/** one item per MPD subfile */
	public java.util.List<? extends LDIData> getSubElements(LDIContext ctx) { return new java.util.ArrayList<LDIData>(); }
	public String getName() { return ""; }
	public void setName(String n) {}
	public boolean isRenameable() { return false; }
	public int getColId() { return -1; }
	public void setColId(int c) {}
	public int getAmount() { return 0; }
	public void setAmount(int a) {}
	public boolean isAdjustable() { return false; }
	public LDrawPart getPart(LDIContext ctx) { return null; }
	public LDIDPartList getPartList(LDIContext ctx) { return null; }
	public String getDescription(LDIContext ctx) { return ""; }
	public boolean isRenderable(LDIContext ctx) { return false; }
	public void refresh() {}
}

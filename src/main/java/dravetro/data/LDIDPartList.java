package dravetro.data;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public class LDIDPartList implements LDIData {
	// SKELETON
	private String name;
	public LDIDPartList(String iname) { name = iname; }
	public boolean isFixed() { return false; }
	public void addPart(String pname, int colId, int amount, LDrawPartOrigin origin, boolean replace) {}
	public void updatePart(String pname, int colId, int amount, boolean replace) {}
	public void addEmptyPart() {}
	public void sortParts() {}
	public List<? extends LDIData> getSubElements(LDIContext ctx) { return new ArrayList<LDIData>(); }
	public String getName() { return name; }
	public void setName(String n) { name = n; }
	public boolean isRenameable() { return true; }
	public int getColId() { return -1; }
	public void setColId(int c) {}
	public int getAmount() { return 0; }
	public void setAmount(int a) {}
	public boolean isAdjustable() { return false; }
	public LDrawPart getPart(LDIContext ctx) { return null; }
	public LDIDPartList getPartList(LDIContext ctx) { return this; }
	public String getDescription(LDIContext ctx) { return ""; }
	public boolean isRenderable(LDIContext ctx) { return false; }
	public void refresh() {}
}

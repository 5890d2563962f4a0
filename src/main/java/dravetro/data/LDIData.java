package dravetro.data;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

/**
 * A workspace item: a file, a part list, a lot of a part list or a loose item. Items keep
 * identity equality, as they are used as map keys.
 */
public interface LDIData {
	public String getName();

	public void setName(String name);

	/**
	 * When false, setName has no effect.
	 */
	public boolean isRenameable();

	/**
	 * @return the colour id, -1 for none
	 */
	public int getColId();

	public void setColId(int colId);

	public int getAmount();

	public void setAmount(int amount);

	/**
	 * When false, setName, setColId and setAmount change nothing; the items shown ignore them.
	 */
	public boolean isAdjustable();

	/**
	 * @return the part, the same object until refresh, or null
	 */
	public LDrawPart getPart(LDIContext ctx);

	public LDIDPartList getPartList(LDIContext ctx);

	public String getDescription(LDIContext ctx);

	public boolean isRenderable(LDIContext ctx);

	public void refresh();
}

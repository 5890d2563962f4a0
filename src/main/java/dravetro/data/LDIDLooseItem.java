package dravetro.data;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * A workspace item of one part in one colour with an amount, resolved through the context
 */
public class LDIDLooseItem implements LDIData {
	private String name;
	private int colId;
	private int amount;

	public LDIDLooseItem(String iname, int icolId, int iamount) {
		name = iname;
		colId = icolId;
		// The amount is not checked; zero and negative amounts are kept.
		amount = iamount;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String n) {
		name = n;
	}

	@Override
	public boolean isRenameable() {
		return true;
	}

	@Override
	public int getColId() {
		return colId;
	}

	@Override
	public void setColId(int c) {
		colId = c;
	}

	@Override
	public int getAmount() {
		return amount;
	}

	@Override
	public void setAmount(int a) {
		amount = a;
	}

	@Override
	public boolean isAdjustable() {
		return true;
	}

	/**
	 * The context caches its parts, so this gives the same object while the context lasts
	 */
	@Override
	public LDrawPart getPart(LDIContext ctx) {
		// Without an owner only the context's sources are searched; lookup failures are not
		// logged.
		return ctx.getPart(null, name, null);
	}

	/**
	 * @return a fixed list of this item's part, colour and amount
	 */
	@Override
	public LDIDPartList getPartList(LDIContext ctx) {
		// A new list on every call, so editing it leaves this item unchanged; the origin is not
		// looked up here.
		return LDIDPartList.single(name, colId, amount, LDrawPartOrigin.UNRESOLVED);
	}

	@Override
	public String getDescription(LDIContext ctx) {
		LDrawPart part = getPart(ctx);
		return part == null ? null : part.description;
	}

	@Override
	public boolean isRenderable(LDIContext ctx) {
		return true;
	}

	@Override
	public void refresh() {
	}
}

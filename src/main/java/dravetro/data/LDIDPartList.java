package dravetro.data;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.util.StringNumberComparator;

/**
 * A part list: lots, each a part in a colour with an amount. A list made by the user can be edited;
 * a list derived from a file or a loose item is fixed.
 */
public class LDIDPartList implements LDIData {
	private String name;
	private final boolean fixed;
	/**
	 * Package access so single and inventory can add lots directly, bypassing the merging of
	 * addPart.
	 */
	final ArrayList<Lot> lots = new ArrayList<>();

	public LDIDPartList(String iname) {
		this(iname, false);
	}

	LDIDPartList(String iname, boolean ifixed) {
		name = iname;
		fixed = ifixed;
	}

	public boolean isFixed() {
		return fixed;
	}

	/**
	 * Adds a lot. When a lot of the same name (case-sensitive) and colour exists, replace sets its
	 * amount, else the amount is added to it; a resulting amount of 0 removes the lot, and an amount
	 * of 0 creates none.
	 */
	public void addPart(String pname, int colId, int amount, LDrawPartOrigin origin, boolean replace) {
		for (int i = 0; i < lots.size(); i++) {
			Lot l = lots.get(i);
			// Names compare case-sensitively: "3001.dat" and "3001.DAT" stay separate lots.
			if (l.getColId() != colId || !l.getName().equals(pname)) continue;
			// E.g. a lot of 3 plus -3, or a replace with 0, reaches 0 and is removed.
			l.setAmount(replace ? amount : l.getAmount() + amount);
			// Returns right after the removal, so the shifted indices are never used.
			if (l.getAmount() == 0) lots.remove(i);
			return;
		}
		// The origin is set only when a lot is created; merging into an existing lot keeps its
		// origin.
		if (amount != 0) lots.add(new Lot(pname, colId, amount, origin));
	}

	/**
	 * As addPart, for a part whose origin is not known yet
	 */
	public void updatePart(String pname, int colId, int amount, boolean replace) {
		addPart(pname, colId, amount, LDrawPartOrigin.UNRESOLVED, replace);
	}

	public void addEmptyPart() {
		// A blank lot for the user to fill in; it is never merged with other lots.
		lots.add(new Lot("", -1, 1, LDrawPartOrigin.UNRESOLVED));
	}

	/**
	 * Sorts by name as StringNumberComparator does, then by colour id
	 */
	public void sortParts() {
		lots.sort((a, b) -> {
			int res = StringNumberComparator.compare(a.getName(), b.getName());
			return res != 0 ? res : Integer.compare(a.getColId(), b.getColId());
		});
	}

	/**
	 * @return the live lots: editing or removing one changes this list
	 */
	public List<? extends LDIData> getSubElements(LDIContext ctx) {
		return lots;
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
		return !fixed;
	}

	@Override
	public int getColId() {
		return -1;
	}

	@Override
	public void setColId(int c) {
	}

	@Override
	public int getAmount() {
		return 1;
	}

	@Override
	public void setAmount(int a) {
	}

	@Override
	public boolean isAdjustable() {
		return false;
	}

	/**
	 * A list is no part: null, so the check view checks it as a list
	 */
	@Override
	public LDrawPart getPart(LDIContext ctx) {
		return null;
	}

	@Override
	public LDIDPartList getPartList(LDIContext ctx) {
		return this;
	}

	@Override
	public String getDescription(LDIContext ctx) {
		return null;
	}

	@Override
	public boolean isRenderable(LDIContext ctx) {
		return false;
	}

	@Override
	public void refresh() {
	}

	/**
	 * A fixed list of one lot, kept even when its amount is 0
	 */
	static LDIDPartList single(String pname, int colId, int amount, LDrawPartOrigin origin) {
		LDIDPartList pl = new LDIDPartList(pname, true);
		// The lot is bound to pl, so it takes its fixed flag from pl.
		pl.lots.add(pl.new Lot(pname, colId, amount, origin));
		return pl;
	}

	/**
	 * One lot: a part, resolved through the context, in a colour, with an amount; it can be renamed
	 * and adjusted when its list is not fixed
	 */
	public class Lot extends LDIDLooseItem {
		public LDrawPartOrigin origin;

		Lot(String iname, int icolId, int iamount, LDrawPartOrigin iorigin) {
			super(iname, icolId, iamount);
			origin = iorigin;
		}

		@Override
		public boolean isRenameable() {
			// Reads the fixed flag of the list that holds this lot.
			return !fixed;
		}

		@Override
		public boolean isAdjustable() {
			return !fixed;
		}

		/**
		 * @return a fixed list of this lot's part, colour and amount
		 */
		@Override
		public LDIDPartList getPartList(LDIContext ctx) {
			return single(getName(), getColId(), getAmount(), origin);
		}
	}
}

/*
 * Converts between part lists and a line-based XML inventory format, using the context's color
 * table with the BRICKLINK hint source in both directions. parseDef reads one line at a time,
 * trimmed and lowercased, and uses two flags to track whether it is inside the inventory and
 * inside an item. It gathers the item type, id, color and minimum quantity, then adds a part when
 * the item closes. writeList walks the list's sub-elements, drops those it cannot express and
 * prints one ITEM block for each of the rest.
 */
package dravetro.ext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import dravetro.base.LDILogger;
import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;
import dravetro.context.LDIContext;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Class for parsing and writing an inventory in Bricklink's .xml format
 */
public class LDIXmlFiles {
	/**
	 * Tags are matched only when they sit at the start of their own line, so an element split over
	 * several lines, or several elements on one line, is not recognised. The list is returned with
	 * whatever was collected, even if the closing inventory tag never comes.
	 */
	public static LDIDPartList parseDef(String listname, BufferedReader br, LDIContext ctx, LDILogger logger) throws IOException {
		LDIDPartList l = new LDIDPartList(listname);
		boolean in = false, inItem = false;
		String line, itemType = null, itemId = null, minQty = null, color = null;
		
		while ((line = br.readLine()) != null) {
			// Lowercasing makes tag matching case-insensitive, but it also lowercases item ids and
			// the type value, so a type written as P is compared as p.
			line = line.trim().toLowerCase();
			if (!in) {
				if (line.equals("<inventory>")) {
					in = true;
					inItem = false;
				}
				continue;
			}
			if (line.equals("</inventory>")) {
				in = false;
				continue;
			}
			if (!inItem) {
				if (line.equals("<item>")) {
					inItem = true;
					itemType = null;
					itemId = null;
					minQty = null;
					color = null;
				}
				continue;
			}
			if (line.equals("</item>")) {
				inItem = false;
				// Check if part is a .dat one (itemType=p) and we have ids and amounts, then create part
				if (itemType == null || !itemType.equals("p") || itemId == null || minQty == null || color == null) {
					if (logger != null)
						logger.log("unsupported or incomplete item");
					inItem = false;
					continue;
				}
				try {
					int amount = Integer.parseInt(minQty);
					// Bricklink color 0 maps to 16, others are looked up via their Bricklink hint in the context
					int blCol = Integer.parseInt(color);
					int colId;
					// Example: color 0 gives 16 directly, while color 11 gives the id of the
					// context color whose first BRICKLINK hint is 11, or 16 when none matches.
					if (blCol == 0)
						colId = 16;
					else {
						LDICColor col = ctx.getColorByFirstHintId(blCol, LDICColorHintSource.BRICKLINK);
						colId = col == null ? 16 : col.id;
					}
					// The stored name gets back the .dat suffix that writeList strips.
					l.addPart(itemId + ".dat", colId, amount, LDrawPartOrigin.UNRESOLVED, false);
				} catch (NumberFormatException nfe) {
					if (logger != null)
						logger.log("invalid color/minqty number in item");					
				}
				continue;
			}
			// at this point, we're inside an item so we can check for all item's information
			if (line.startsWith("<itemtype>")) {
				// A repeated field abandons the whole item: with inItem false, every line up to
				// the next item tag is skipped, including this item's closing tag, so no part is
				// added.
				if (itemType != null) {
					if (logger != null)
						logger.log("duplicate itemtype in item");
					inItem = false;
					continue;
				}
				// getElement yields null when the value and closing tag are not on the same line;
				// the field then stays unset and the item is later logged as incomplete.
				itemType = getElement(line);
				continue;
			}
			if (line.startsWith("<itemid>")) {
				if (itemId != null) {
					if (logger != null)
						logger.log("duplicate itemid in item");
					inItem = false;
					continue;
				}
				itemId = getElement(line);
				continue;
			}
			if (line.startsWith("<color>")) {
				if (color != null) {
					if (logger != null)
						logger.log("duplicate color in item");
					inItem = false;
					continue;
				}
				color = getElement(line);
				continue;
			}
			if (line.startsWith("<minqty>")) {
				if (minQty != null) {
					if (logger != null)
						logger.log("duplicate minqty in item");
					inItem = false;
					continue;
				}
				minQty = getElement(line);
				continue;
			}
		}
		
		return l;
	}
	
	/**
	 * Returns the text between the first '>' after position 0 and the next '<'. Example:
	 * "<color>11</color>" gives firstEnd 6 and secondStart 9, so the result is "11"; it returns
	 * null if either bracket is missing.
	 */
	private static String getElement(String line) {
		int firstEnd = line.indexOf('>', 1);
		int secondStart = line.indexOf('<', firstEnd + 1);
		if (firstEnd < 0 || secondStart < 0)
			return null;
		return line.substring(firstEnd + 1, secondStart).trim();
	}
	
	public static void writeList(LDIDPartList l, PrintWriter pw, LDIContext ctx, LDILogger logger) throws IOException {
		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		pw.println("<INVENTORY>");
		
		for (LDIData d : l.getSubElements(ctx)) {
			String item = d.getName();
			if (item == null) {
				if (logger != null)
					logger.log("skipped element with null name");
				continue;
			}

			item = item.toLowerCase();
			if (!item.endsWith(".dat")) {
				if (logger != null)
					logger.log("skipped " + item + " as it is not a .dat item");
				continue;
			}
			// Example: "3001.DAT" is lowercased and then cut to "3001".
			item = item.substring(0, item.length() - 4);
			
			int amount = d.getAmount();
			if (amount < 1) {
				if (logger != null)
					logger.log("skipped " + item + " as it has amount <1");
				continue;
			}

			// Translate color to Bricklink format
			int colId = d.getColId();
			// Color -1 is written as 0; any other id is mapped to its color's first BRICKLINK
			// hint, with 0 as the fallback when there is none.
			if (colId == -1)
				colId = 0;
			else {
				LDICColor color = ctx.getColorById(colId);
				LDICColorHint hint = color.getFirstHint(LDICColorHintSource.BRICKLINK);
				if (hint == null) {
					if (logger != null)
						logger.log("could not find Bricklink color for " + colId + ", using 0");
					colId = 0;
				} else
					colId = hint.id;
			}
			
			// The type, price, condition and notify fields hold the same constants for every item;
			// only the id, color and quantity vary.
			pw.println("<ITEM>");
			pw.println("<ITEMTYPE>P</ITEMTYPE>");
			pw.println("<ITEMID>" + item + "</ITEMID>");
			pw.println("<COLOR>" + colId + "</COLOR>");
			pw.println("<MAXPRICE>-1.0000</MAXPRICE>");
			pw.println("<MINQTY>" + amount + "</MINQTY>");
			pw.println("<CONDITION>X</CONDITION>");
			pw.println("<NOTIFY>N</NOTIFY>");
			
			pw.println("</ITEM>");
		}

		pw.println("</INVENTORY>");
	}
}

/*
 * Tests the editable part list: how adding and updating merge or remove lots, that returned lots
 * are live, how sorting orders them, and the round trip through the XML inventory reader and
 * writer, whose colour ids map through the context's colour hints.
 */
package dravetro.data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dravetro.context.LDICColor;
import dravetro.context.LDIContext;
import dravetro.ext.LDIXmlFiles;
import dravetro.ldraw.LDrawPartOrigin;

class LDIDPartListTest {
	/**
	 * Renders each lot as name, colour id and amount, such as "3001.dat 4 x5".
	 */
	static List<String> lots(LDIDPartList pl) {
		List<String> res = new ArrayList<>();
		for (LDIData d : pl.getSubElements(new LDIContext()))
			res.add(d.getName() + " " + d.getColId() + " x" + d.getAmount());
		return res;
	}

	@Test
	void updateAddsOrSetsZeroRemovesAndSortOrdersByNumberThenColour() {
		LDIDPartList pl = new LDIDPartList("pl");
		pl.addPart("3001.dat", 4, 2, LDrawPartOrigin.OFFICIAL, false);
		pl.addPart("3001.dat", 4, 3, LDrawPartOrigin.OFFICIAL, false);
		// Same name and colour merge by adding amounts, 2 + 3 = 5; names compare case-sensitively,
		// so 3001.DAT stays its own lot.
		pl.addPart("3001.DAT", 4, 1, LDrawPartOrigin.OFFICIAL, false);
		assertEquals(List.of("3001.dat 4 x5", "3001.DAT 4 x1"), lots(pl));

		// true sets the amount, false adds to it; 3001.DAT goes 1 - 1 = 0 and is removed, and
		// setting 0 on an absent colour adds nothing.
		pl.updatePart("3001.dat", 4, 2, true);
		pl.updatePart("3001.DAT", 4, -1, false);
		pl.updatePart("3001.dat", 1, 0, true);
		assertEquals(List.of("3001.dat 4 x2"), lots(pl));
		pl.updatePart("3001.dat", 4, 0, true);
		// Adding to an absent lot creates it.
		pl.updatePart("3002.dat", 1, 3, false);
		assertEquals(List.of("3002.dat 1 x3"), lots(pl));

		// lots are live: an edited lot is found by its new name, colour and amount
		LDIData lot = pl.getSubElements(null).get(0);
		lot.setName("15.dat");
		lot.setColId(14);
		lot.setAmount(7);
		// The edited lot is found by its new values, and 7 + 1 gives 8.
		pl.updatePart("15.dat", 14, 1, false);
		assertEquals(List.of("15.dat 14 x8"), lots(pl));

		// The empty lot has an empty name and colour -1, and sorts first.
		pl.addEmptyPart();
		pl.addPart("48\\1.dat", 0, 1, LDrawPartOrigin.OFFICIAL, false);
		pl.addPart("3001.dat", 4, 1, LDrawPartOrigin.OFFICIAL, false);
		pl.addPart("3001.dat", 1, 1, LDrawPartOrigin.OFFICIAL, false);
		pl.addPart("2.dat", 4, 1, LDrawPartOrigin.OFFICIAL, false);
		// Expected order: the empty lot, then 2, 15 and 3001 by number rather than by text, 3001
		// in colour 1 before 4, and the name with a folder last.
		pl.sortParts();
		assertEquals(List.of(" -1 x1", "2.dat 4 x1", "15.dat 14 x8", "3001.dat 1 x1", "3001.dat 4 x1", "48\\1.dat 0 x1"), lots(pl));
		// A list built by hand is not fixed, unlike the inventory read from a file.
		assertFalse(pl.isFixed());
	}

	@Test
	void bricklinkXmlListIsReadEditedSortedAndWrittenBack() throws Exception {
		LDIContext ctx = new LDIContext();
		ctx.addReplaceAllColors(LDICColor.getPredefinedColors());
		String in = String.join("\n", "<?xml version=\"1.0\"?>", "<INVENTORY>",
			"<ITEM>", "<ITEMTYPE>P</ITEMTYPE>", "<ITEMID>3001</ITEMID>", "<COLOR>11</COLOR>", "<MINQTY>2</MINQTY>", "</ITEM>",
			"<ITEM>", "<ITEMTYPE>P</ITEMTYPE>", "<ITEMID>3004</ITEMID>", "<COLOR>0</COLOR>", "<MINQTY>1</MINQTY>", "</ITEM>",
			"<ITEM>", "<ITEMTYPE>P</ITEMTYPE>", "<ITEMID>3001</ITEMID>", "<COLOR>5</COLOR>", "<MINQTY>1</MINQTY>", "</ITEM>",
			"<ITEM>", "<ITEMTYPE>P</ITEMTYPE>", "<ITEMID>3001</ITEMID>", "<COLOR>11</COLOR>", "<MINQTY>3</MINQTY>", "</ITEM>",
			"</INVENTORY>");
		LDIDPartList pl = LDIXmlFiles.parseDef("wanted", new BufferedReader(new StringReader(in)), ctx, null);
		// The two 3001 lots in source colour 11 merge to x5, and ids gain .dat; source colours map
		// to LDraw ids, 11 to 0, 0 to 16 and 5 to 4.
		assertEquals(List.of("3001.dat 0 x5", "3004.dat 16 x1", "3001.dat 4 x1"), lots(pl));

		pl.addPart("3003.dat", 14, 2, LDrawPartOrigin.OFFICIAL, false);
		// Removes 3001 in 4 and adds 1 to 3001 in 0, giving x6.
		pl.updatePart("3001.dat", 4, 0, true);
		pl.updatePart("3001.dat", 0, 1, false);
		pl.sortParts();
		StringWriter sw = new StringWriter();
		// The writer maps colours back (0 to 11, 14 to 3, 16 to 0), drops .dat, adds fixed price,
		// condition and notify fields, and keeps the sorted order.
		LDIXmlFiles.writeList(pl, new PrintWriter(sw), ctx, null);
		String item = "<ITEM>%n<ITEMTYPE>P</ITEMTYPE>%n<ITEMID>%s</ITEMID>%n<COLOR>%d</COLOR>%n<MAXPRICE>-1.0000</MAXPRICE>%n"
			+ "<MINQTY>%d</MINQTY>%n<CONDITION>X</CONDITION>%n<NOTIFY>N</NOTIFY>%n</ITEM>%n";
		assertEquals(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n<INVENTORY>%n" + item + item + item + "</INVENTORY>%n",
			"3001", 11, 6, "3003", 3, 2, "3004", 0, 1), sw.toString());
	}
}

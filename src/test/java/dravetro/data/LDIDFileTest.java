/*
 * Checks that a file item builds a part list from a multi-part model on disk, counting parts
 * inside subfiles in the colour the subfile is placed in, and that it exposes its subfiles as
 * items of their own.
 */
package dravetro.data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDICPDir;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPartOrigin;

class LDIDFileTest {
	static String ref(int col, String name) {
		return "1 " + col + " 0 0 0 1 0 0 0 1 0 0 0 1 " + name;
	}

	@Test
	void inventoryCountsSubfilePartsInInheritedColour(@TempDir Path dir) throws Exception {
		Path lib = Files.createDirectories(dir.resolve("lib/parts"));
		// Each library part holds one triangle in colour 16.
		for (String p : new String[] { "3001.dat", "3002.dat", "3003.dat" })
			Files.writeString(lib.resolve(p), "0 Brick " + p + "\n3 16 0 0 0 1 0 0 0 1 0\n");
		// sub.ldr is placed in 4 and in 1 and holds 3001 in 16, 3002 in 2 and inner.ldr with
		// another 3001; so 3001 is counted twice per placement colour and 3002 in 2 twice, and the
		// unknown gone.dat is still listed.
		Files.writeString(dir.resolve("m.mpd"), String.join("\n",
			"0 FILE m.ldr", ref(4, "sub.ldr"), ref(1, "SUB.LDR"), ref(16, "3003.dat"), ref(14, "gone.dat"),
			"0 FILE sub.ldr", ref(16, "3001.dat"), ref(2, "3002.dat"), ref(16, "inner.ldr"),
			"0 FILE inner.ldr", ref(16, "3001.dat"), ""));
		LDIContext ctx = new LDIContext();
		ctx.addSource(new LDICPDir(dir.resolve("lib").toString(), LDrawPartOrigin.OFFICIAL));
		LDIDFile f = new LDIDFile(dir.resolve("m.mpd").toString(), null);

		LDIDPartList inv = f.getPartList(ctx);
		assertTrue(inv.isFixed());
		inv.sortParts();
		// Sorting puts gone.dat first and orders the two 3001 lots by colour, 1 before 4.
		assertEquals(List.of("gone.dat 14 x1", "3001.dat 1 x2", "3001.dat 4 x2", "3002.dat 2 x2", "3003.dat 16 x1"),
			LDIDPartListTest.lots(inv));

		List<? extends LDIData> subs = f.getSubElements(ctx);
		assertEquals(List.of("sub.ldr", "inner.ldr"), List.of(subs.get(0).getName(), subs.get(1).getName()));
		// Subfile items wrap the same parsed subfile objects.
		assertSame(f.getPart(ctx).subParts.get(0), subs.get(0).getPart(ctx));
		// On its own, sub.ldr keeps colour 16 for its two 3001, its own and inner's.
		LDIDPartList subInv = subs.get(0).getPartList(ctx);
		subInv.sortParts();
		assertEquals(List.of("3001.dat 16 x2", "3002.dat 2 x1"), LDIDPartListTest.lots(subInv));

		// an unreadable file logs and gives no part
		List<String> log = new ArrayList<>();
		// A missing file logs one message naming it, and getPart gives null.
		assertNull(new LDIDFile(dir.resolve("none.ldr").toString(), log::add).getPart(ctx));
		assertTrue(log.size() == 1 && log.get(0).contains("none.ldr"), log.toString());
	}
}

/*
 * Runs the model checks against small models parsed from in-memory text and a part library written
 * to the JUnit temp directory. Each test builds a check from a context (null where it needs no
 * library) and a parsed part. It then asserts the overall state, the exact result text and the
 * solvers offered. Some tests run a solver and check the changed model again. The ctx helper
 * writes one-line part headers into an official and an unofficial folder, so each test that calls
 * it gets its own library.
 */
package dravetro.check;

import static dravetro.check.LDICheckState.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDICPDir;
import dravetro.context.LDIContext;
import dravetro.data.LDIDPartList;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class LDIChecksTest {
	@TempDir
	Path tmp;

	/**
	 * The embedded newline makes this one argument two source lines once parse joins its
	 * arguments, which shifts the line numbers of every later line by one more.
	 */
	static final String LIC = "0 !LICENSE Redistributable under CCAL version 2.0 : see CAreadme.txt\n0 BFC CERTIFY CCW";

	static LDrawPart parse(String... lines) throws Exception {
		return LDrawFiles.parseDef("10001 - m.mpd", new BufferedReader(new StringReader(String.join("\n", lines))), LDrawPartOrigin.SELF, null);
	}

	/**
	 * Type-1 reference with identity rotation at the origin; ref(4, "3005.dat") gives "1 4 0 0 0 1
	 * 0 0 0 1 0 0 0 1 3005.dat".
	 */
	static String ref(int col, String name) {
		return "1 " + col + " 0 0 0 1 0 0 0 1 0 0 0 1 " + name;
	}

	/** a library with a brick, a tyre and a moved brick, and an unofficial folder with one part */
	LDIContext ctx() throws Exception {
		// Each row is folder, file name and description; the description becomes the first line,
		// so "~Moved to 3005" marks 3004 as moved, and the uno folder holds the only unofficial
		// part.
		String[][] parts = { { "lib", "3005.dat", "Brick  1 x  1" }, { "lib", "3641.dat", "Tyre  6/ 50 x  8" },
			{ "lib", "3004.dat", "~Moved to 3005" }, { "uno", "9999.dat", "Brick Unofficial" } };
		for (String[] p : parts) {
			Files.createDirectories(tmp.resolve(p[0] + "/parts"));
			Files.writeString(tmp.resolve(p[0] + "/parts/" + p[1]), "0 " + p[2] + "\n0 Name: " + p[1] + "\n");
		}
		// The official folder is added before the unofficial one; internal colours give the rubber
		// check its colour names such as 256 Rubber Black.
		LDIContext ctx = new LDIContext();
		ctx.addSource(new LDICPDir(tmp.resolve("lib").toString(), LDrawPartOrigin.OFFICIAL));
		ctx.addSource(new LDICPDir(tmp.resolve("uno").toString(), LDrawPartOrigin.UNOFFICIAL));
		ctx.activateInternalColors();
		return ctx;
	}

	@Test
	void subfilesUnique() throws Exception {
		LDrawPart bad = parse("0 FILE a.ldr", ref(16, "b.ldr"), "0 FILE b.ldr", ref(4, "3005.dat"), "0 FILE B.LDR", "0 FILE A.ldr");
		LDICheck c = new LDICSubfilesUnique(null, bad);
		assertEquals(ERROR, c.getState());
		assertEquals("subfile B.LDR starting in line 5 has the same name as the file starting in line 3\n"
			+ "subfile A.ldr starting in line 6 has the same name as the file starting in line 1\n", c.getLongResult());
		// The only solver for a name clash explains and does not edit the model.
		assertFalse(c.getSolver().get(0).isFix());

		// a plain file without FILE line, and distinct names, pass
		for (LDrawPart ok : List.of(parse(ref(4, "3005.dat")), parse("0 FILE a.ldr", "0 FILE b.ldr"))) {
			// Both a file with no FILE line and one with distinct names give OK, the fixed short
			// text and no solver.
			c = new LDICSubfilesUnique(null, ok);
			assertEquals(OK, c.getState());
			assertEquals("  ok : all (sub)file names are unique\n", c.getShortResult());
			assertNull(c.getSolver());
		}
	}

	@Test
	void subfilesUsedAndRemoveFix() throws Exception {
		// c.ldr is reached only through b.ldr, and d.ldr only through a meta line; e.ldr and the
		// self-referencing f.ldr are not reached
		LDrawPart m = parse("0 FILE a.ldr", ref(16, "B.ldr"), "0 !LDCAD SNAP_INCL [ref=d.ldr]",
			"0 FILE b.ldr", ref(16, "c.ldr"), "0 FILE c.ldr", "0 FILE d.ldr", "0 FILE e.ldr", ref(1, "3005.dat"),
			"0 FILE f.ldr", ref(16, "f.ldr"));
		// Use is followed from the first file through references, matched case-insensitively so
		// B.ldr finds b.ldr, and through the ref= entry of the meta line; f.ldr references only
		// itself and still counts as unused.
		LDICheck c = new LDICSubfilesUsed(null, m);
		assertEquals(WARN, c.getState());
		assertEquals("subfile e.ldr starting in line 8 is not used\nsubfile f.ldr starting in line 10 is not used\n",
			c.getLongResult());
		LDICheckSolve fix = c.getSolver().get(0);
		assertEquals("Rem.Unused", fix.acronym);
		// After the solver runs, only the three used subfiles remain in subParts, in their first
		// order; the returned 4 equals the line count of e.ldr and f.ldr together.
		assertEquals(4, fix.fix());
		assertEquals(List.of("b.ldr", "c.ldr", "d.ldr"), m.subParts.stream().map(p -> p.givenFilename).toList());

		// Checking the changed model again gives OK with empty text and no solver.
		c = new LDICSubfilesUsed(null, m);
		assertEquals(OK, c.getState());
		assertEquals("", c.getLongResult());
		assertNull(c.getSolver());
		assertEquals(OK, new LDICSubfilesUsed(null, parse(ref(4, "3005.dat"))).getState());
	}

	@Test
	void rubberColor() throws Exception {
		LDIContext ctx = ctx();
		// the tyre in black is a hint; in rubber black, directly or through colour 16 of a
		// subfile placed in rubber black, it passes; other parts in black pass
		LDrawPart m = parse("0 FILE a.ldr", ref(0, "3641.dat"), ref(256, "3641.dat"), ref(256, "b.ldr"), ref(0, "3005.dat"),
			"0 FILE b.ldr", ref(16, "3641.dat"));
		LDICheck c = new LDICRubberColor(ctx, m);
		assertEquals(HINT, c.getState());
		assertEquals("rubber part 3641.dat referenced in line 2 has colour 0 Black, which is not a rubber colour\n", c.getLongResult());
		// Part errors are keyed by the reported reference line; action 0 is the first tyre line,
		// at level 1, and it is the only entry.
		assertEquals(1, LDICheckMessage.getMaxErrorLevel(c.getPartErrors().get(m.actions.get(0))));
		assertEquals(1, c.getPartErrors().size());
		assertTrue(c.getSolver().get(0).info.contains("256 Rubber Black"));

		// the same subfile placed in black makes its tyre line a hint
		m = parse("0 FILE a.ldr", ref(0, "b.ldr"), "0 FILE b.ldr", ref(16, "3641.dat"));
		// Colour 16 inside b.ldr now resolves to 0 through the reference, so the tyre inside is
		// flagged.
		assertEquals(HINT, new LDICRubberColor(ctx, m).getState());

		c = new LDICRubberColor(ctx, parse(ref(256, "3641.dat"), ref(4, "3005.dat")));
		assertEquals(OK, c.getState());
		assertNull(c.getSolver());
		// With no finding, getPartErrors is null rather than an empty map.
		assertNull(c.getPartErrors());
	}

	@Test
	void partList() throws Exception {
		LDIContext ctx = ctx();
		LDIDPartList pl = new LDIDPartList("l");
		for (String n : new String[] { "3005.dat", "gone.dat", "9999.dat", "3004.dat" })
			pl.addPart(n, 4, 1, LDrawPartOrigin.OFFICIAL, false);
		LDICheck c = new LDICPartList(ctx, pl);
		// The unresolved and the moved lot make the list an error; lots are numbered from 1 in
		// list order.
		assertEquals(ERROR, c.getState());
		assertEquals("part gone.dat listed in lot 2 could not be resolved\n"
			+ "part 9999.dat listed in lot 3 is marked as unofficial\n"
			+ "part 3004.dat listed in lot 4 has description ~Moved to 3005\n", c.getLongResult());
		// One solver per finding, and none of them edits the list.
		assertEquals(3, c.getSolver().size());
		assertTrue(c.getSolver().stream().noneMatch(LDICheckSolve::isFix));

		// unofficial alone only warns
		pl = new LDIDPartList("l");
		pl.addPart("9999.dat", 4, 1, LDrawPartOrigin.OFFICIAL, false);
		pl.addPart("3005.dat", 4, 1, LDrawPartOrigin.OFFICIAL, false);
		// An unofficial lot next to a good one lowers the state to WARN.
		assertEquals(WARN, new LDICPartList(ctx, pl).getState());

		pl = new LDIDPartList("l");
		pl.addPart("3005.dat", 4, 1, LDrawPartOrigin.OFFICIAL, false);
		pl.addPart("3005.dat", 1, 1, LDrawPartOrigin.OFFICIAL, false);
		// One part in two colours: both resolve, so OK with no solver.
		c = new LDICPartList(ctx, pl);
		assertEquals(OK, c.getState());
		assertNull(c.getSolver());
	}

	@Test
	void referencesDoNotWalkIntoLibraryPartsPlacedTwice() throws Exception {
		LDIContext ctx = ctx();
		Files.writeString(tmp.resolve("uno/parts/9999.dat"), "0 Brick Unofficial\n" + ref(16, "missing.dat") + "\n");
		for (LDrawPart m : List.of(parse(ref(4, "9999.dat")), parse(ref(4, "9999.dat"), ref(1, "9999.dat")))) {
			LDICheck c = new LDICReferences(ctx, m);
			assertEquals(WARN, c.getState());
			assertEquals("part 9999.dat referenced in line 1 is marked as unofficial\n", c.getLongResult());
		}
	}

	@Test
	void filenameOmrOfABufferWithoutFileName() throws Exception {
		LDrawPart p = parse(ref(4, "3005.dat"));
		// With no loaded file name the check reports an empty name and skips the other name tests,
		// so the result is a single ERROR line.
		p.loadedFromFilename = null;
		LDICheck c = new LDICFilenameOMR(null, p);
		assertEquals(ERROR, c.getState());
		assertEquals("filename \"\" is not in OMR-format (set-optqual - name.mpd), skip further name tests\n", c.getLongResult());
	}

	@Test
	void stateCombineKeepsTheMoreSevere() {
		// combine keeps the more severe state; the pairs rank WARN over OK, ERROR over HINT, and
		// IGN below both HINT and OK.
		assertEquals(WARN, OK.combine(WARN));
		assertEquals(ERROR, ERROR.combine(HINT));
		assertEquals(HINT, HINT.combine(IGN));
		assertEquals(OK, IGN.combine(OK));
	}

	@Test
	void allFixThenWriteBackChecksBetter() throws Exception {
		LDIContext ctx = ctx();
		LDrawPart m = parse("0 FILE 10001 - m.ldr", "0 Model", "0 Name: 10001 - m.ldr", "0 Author: Jo", ref(16, "10001 - b.ldr"),
			"0 FILE 10001 - b.ldr", "0 Sub", "0 Name: 10001 - b.ldr", "0 Author: Jo", LIC, ref(4, "3004.dat"),
			"0 FILE 10001 - x.ldr", "0 Unused", "0 Name: 10001 - x.ldr", "0 Author: Jo", LIC, "");
		LDICAll all = new LDICAll(ctx, m);
		assertEquals(ERROR, all.getState());
		String before = all.getLongResult();
		assertTrue(before.contains("subfile 10001 - x.ldr starting in line 13 is not used"), before);
		assertTrue(before.contains("has no license") && before.contains("~Moved to"), before);

		// The single solver of LDICAll, acronym All, must report a positive count of changes.
		LDICheckSolve fix = all.getSolver().get(0);
		assertEquals("All", fix.acronym);
		assertTrue(fix.fix() > 0);
		StringWriter sw = new StringWriter();
		// The changed model is written out and parsed again, so the saved text itself must pass
		// every check with empty text and no longer contain x.ldr.
		LDrawFiles.writePart(m, new PrintWriter(sw));
		all = new LDICAll(ctx, parse(sw.toString()));
		assertEquals(OK, all.getState(), all.getLongResult());
		assertEquals("", all.getLongResult());
		assertFalse(sw.toString().contains("x.ldr"));
	}

	@Test
	void collidingPartsCoverWholeQuadsOfClockwiseParts() throws Exception {
		// a flat clockwise square and a wall standing in the half of it that lies between t1, t3
		// and t4; moved away, the wall no longer collides
		Files.createDirectories(tmp.resolve("lib/parts"));
		// BFC CERTIFY CW makes the square's winding clockwise; it spans -10 to 10 in x and z at y
		// 0.
		Files.writeString(tmp.resolve("lib/parts/flat.dat"), "0 Flat\n0 BFC CERTIFY CW\n4 16 -10 0 -10 10 0 -10 10 0 10 -10 0 10\n");
		// The wall lies in the plane z 5, from x -2 to 2 and y -5 to 5; at y 0 each of its points
		// has x below z, so it cuts only the half t1, t3, t4.
		Files.writeString(tmp.resolve("lib/parts/wall.dat"), "0 Wall\n4 16 -2 -5 5 2 -5 5 2 5 5 -2 5 5\n");
		LDIContext ctx = new LDIContext();
		ctx.addSource(new LDICPDir(tmp.resolve("lib").toString(), LDrawPartOrigin.OFFICIAL));
		LDICheck c = new LDICCollidingParts(ctx, parse(ref(4, "flat.dat"), ref(1, "wall.dat")));
		assertEquals(ERROR, c.getState());
		assertEquals("part wall.dat in line 2 collides with part flat.dat in line 1\n", c.getLongResult());
		// Translated by 20 in z, the wall lies in the plane z 25, beyond the square's edge at 10.
		c = new LDICCollidingParts(ctx, parse(ref(4, "flat.dat"), "1 1 0 0 20 1 0 0 0 1 0 0 0 1 wall.dat"));
		assertEquals(OK, c.getState());
	}
}

/*
 * Tests part lookup, moved parts, saving and loading the context, colour lookups and the web
 * cache. Libraries are built under the JUnit temp directory: a folder registered as official, then
 * a zip registered as unofficial. Models are parsed from strings, which shows lookups through a
 * model preferring its own files before the library sources.
 */
package dravetro.context;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.check.LDICAll;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class LDIContextTest {
	@TempDir
	Path tmp;

	static LDrawPart parse(String text) throws IOException {
		return LDrawFiles.parseDef("model.mpd", new BufferedReader(new StringReader(text)), LDrawPartOrigin.SELF, null);
	}

	static String ref(int col, String name) {
		return "1 " + col + " 0 0 0 1 0 0 0 1 0 0 0 1 " + name;
	}

	/**
	 * Joins the lines with newlines, with no trailing newline, after creating parent folders.
	 */
	void write(String rel, String... lines) throws IOException {
		Path p = tmp.resolve(rel);
		Files.createDirectories(p.getParent());
		Files.writeString(p, String.join("\n", lines));
	}

	/** a library folder (3005 moved to 3001) and a zip with its own 3001 and 3002 */
	LDIContext library() throws IOException {
		// The subfile sits on disk as s/3001s01.DAT, is named S\3001s01.dat in 3001.dat and is
		// later looked up as s/3001S01.dat, so names match across case and separator.
		write("lib/parts/3001.dat", "0 Brick  2 x  4", "0 Name: 3001.dat", ref(16, "S\\3001s01.dat"));
		write("lib/parts/s/3001s01.DAT", "0 ~Brick  2 x  4 without Front Face", "0 Name: s\\3001s01.dat");
		write("lib/parts/3005.dat", "0 ~Moved to 3001", "0 Name: 3005.dat", ref(16, "3001.dat"));
		// stud.dat lies in p, not parts, yet is found below by its plain name.
		write("lib/p/stud.dat", "0 Stud");
		// The zip holds its own 3001, hidden by the folder's one, and 3002, found only here.
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(tmp.resolve("unf.zip")))) {
			zos.putNextEntry(new ZipEntry("ldraw/parts/3002.dat"));
			zos.write("0 Brick  2 x  3\n0 Name: 3002.dat\n".getBytes());
			zos.putNextEntry(new ZipEntry("ldraw/parts/3001.dat"));
			zos.write("0 Zipped 3001\n".getBytes());
		}
		LDIContext ctx = new LDIContext();
		ctx.addSource(new LDICPDir(tmp.resolve("lib").toString(), LDrawPartOrigin.OFFICIAL));
		ctx.addSource(new LDICPZip(tmp.resolve("unf.zip").toString(), LDrawPartOrigin.UNOFFICIAL));
		ctx.activateInternalColors();
		return ctx;
	}

	@Test
	void lookupOrderAndMisses() throws IOException {
		LDIContext ctx = library();
		// Lookups through the model go to its own files first and ignore case: Sub.ldr, SUB.LDR
		// and Main.ldr all find model files, and the model's 3002.DAT wins over the zip's 3002 for
		// lookups from sub.
		LDrawPart model = parse(String.join("\n", "0 FILE main.ldr", ref(4, "Sub.ldr"),
			"0 FILE sub.ldr", ref(16, "3002.dat"), "0 FILE 3002.DAT", "0 Own 3002", ""));
		LDrawPart sub = model.subParts.get(0);
		assertSame(sub, ctx.getPart(model, "SUB.LDR", null));
		assertSame(model.subParts.get(1), ctx.getPart(sub, "3002.dat", null));
		assertSame(model, ctx.getPart(sub, "Main.ldr", null));

		// Without a model file of that name the folder answers; loadedFromFilename keeps the
		// requested spelling 3001.DAT.
		LDrawPart p3001 = ctx.getPart(sub, "3001.DAT", null);
		assertEquals("Brick  2 x  4", p3001.description);
		assertEquals(LDrawPartOrigin.OFFICIAL, p3001.origin);
		assertEquals("3001.DAT", p3001.loadedFromFilename);
		// A lookup with no owning model returns the same object as before.
		assertSame(p3001, ctx.getPart(null, "3001.dat", null));
		LDrawPart zipped = ctx.getPart(null, "3002.dat", null);
		assertEquals("Brick  2 x  3", zipped.description);
		assertEquals(LDrawPartOrigin.UNOFFICIAL, zipped.origin);
		assertNotNull(ctx.getPart(null, "s/3001S01.dat", null));
		assertNotNull(ctx.getPart(null, "STUD.DAT", null));
		// An unknown name gives null, with or without a model.
		assertNull(ctx.getPart(null, "9999.dat", null));
		assertNull(ctx.getPart(model, "9999.dat", null));

		// None of the headers is the looked-up 3001 object; the zip's 3001 and p/stud.dat are not
		// listed, and names keep their on-disk spelling such as s\3001s01.DAT.
		List<LDrawPart> all = ctx.getAllPartHeaders(null);
		Set<String> names = new HashSet<>();
		for (LDrawPart p : all) {
			names.add(p.loadedFromFilename);
			assertNotSame(p3001, p);
		}
		assertEquals(Set.of("3001.dat", "3005.dat", "s\\3001s01.DAT", "3002.dat"), names);
		assertEquals(4, all.size());
	}

	@Test
	void movedPartsAndCheckerFindings() throws IOException {
		LDIContext ctx = library();
		// The moved 3005 resolves to the same object as 3001; a part that is not moved comes back
		// unchanged.
		LDrawPart moved = ctx.getPart(null, "3005.dat", null);
		LDrawPart p3001 = ctx.getPart(null, "3001.dat", null);
		assertSame(p3001, ctx.getMoveCleanedPart(moved));
		assertSame(p3001, ctx.getMoveCleanedPart(p3001));

		LDrawPart model = parse(String.join("\n", "0 Model", "0 Name: model.ldr",
			ref(4, "3001.dat"), ref(1, "3005.dat"), ref(2, "9999.dat"), ref(14, "3002.dat"), ""));
		// Line numbers start at 1 with the header line; the name 3001.dat must not appear in any
		// finding.
		String res = new LDICAll(ctx, model).getLongResult();
		assertTrue(res.contains("part 9999.dat referenced in line 5 could not be resolved"), res);
		assertTrue(res.contains("used part 3005.dat in line 4 has description ~Moved to 3001"), res);
		assertTrue(res.contains("part 3002.dat referenced in line 6 is marked as unofficial"), res);
		assertFalse(res.contains("3001.dat"), res);
	}

	@Test
	void contextFileRoundTrip() throws IOException {
		LDIContext ctx = new LDIContext();
		// The path with spaces and brackets and the zip name with a percent sequence must come
		// back unchanged after save and load.
		ctx.addSource(new LDICPDir("/lib [x]/ldraw", LDrawPartOrigin.OFFICIAL));
		ctx.addSource(new LDICPZip("unf%5B.zip", LDrawPartOrigin.UNOFFICIAL));
		ctx.addSource(new LDICPTest(LDrawPartOrigin.OFFICIAL));
		ctx.setWebCache("cache/img_");
		ctx.setDefaultAuthor("Jo Doe [jdoe]");
		ctx.addReplaceAllColors(LDICColor.getPredefinedColors());
		// A colour with a rubber property, separate face and edge RGBA and hints from two sources,
		// one with two ids and names.
		ctx.addReplaceAllColors(List.of(new LDICColor(600, 0x11223380, 0x44556680, LDICColorProp.RUBBER, "My Rubber",
				LDICColorHint.getHintsFromString("LEGOID 1 / 2 - A / B // BRICKLINKID 3 - C"))));

		StringWriter sw = new StringWriter();
		ctx.save(new PrintWriter(sw));
		// A data item line of another type is appended with CRLF; the counts below must still
		// match after load.
		sw.write("0 !DRAVETRO DATA_ITEM [type=file] [dest=x.ldr]\r\n");
		// load takes a parsed LDraw part, so the saved context is read back as LDraw text.
		LDIContext back = LDIContext.load(parse(sw.toString()), null);

		assertEquals(3, back.getSources().size());
		for (int i = 0; i < 3; i++) {
			LDICPartSource a = ctx.getSources().get(i), b = back.getSources().get(i);
			assertEquals(a.getClass(), b.getClass());
			assertEquals(a.getDest(), b.getDest());
			assertEquals(a.origin, b.origin);
		}
		assertEquals("cache/img_", back.getWebCache());
		assertEquals("Jo Doe [jdoe]", back.getDefaultAuthor());
		// After colours are added explicitly, the reloaded context does not report internal
		// colours as active.
		assertFalse(back.getInternalColorsState());
		assertEquals(ctx.getColors().size(), back.getColors().size());
		for (LDICColor a : ctx.getColors()) {
			LDICColor b = back.getColorById(a.id);
			assertEquals(a.name, b.name);
			assertEquals(a.rgbaFace, b.rgbaFace);
			assertEquals(a.rgbaEdge, b.rgbaEdge);
			assertEquals(a.prop, b.prop);
			assertEquals(LDICColorHint.hintsToString(a.hints), LDICColorHint.hintsToString(b.hints));
		}

		// internal colours; a file naming no colours gets them too
		LDIContext internal = new LDIContext();
		// With internal colours active, the reload has the full predefined table; a hand-written
		// file with a part source but no colour lines also gets internal colours.
		internal.activateInternalColors();
		sw = new StringWriter();
		internal.save(new PrintWriter(sw));
		back = LDIContext.load(parse(sw.toString()), null);
		assertTrue(back.getInternalColorsState());
		assertEquals(LDICColor.getPredefinedColors().size(), back.getColors().size());
		assertTrue(LDIContext.load(parse("0 !DRAVETRO PART_SOURCE [type=test]\n"), null).getInternalColorsState());
		// an emptied colour list stays empty
		sw = new StringWriter();
		new LDIContext().save(new PrintWriter(sw));
		assertTrue(LDIContext.load(parse(sw.toString()), null).getColors().isEmpty());
	}

	@Test
	void colourLookups() {
		LDIContext ctx = new LDIContext();
		ctx.activateInternalColors();
		LDICColor red = ctx.getColorById(4);
		// The first id is the line colour, the second the inherited one: 16 takes the inherited
		// face, 24 its edge, others their own face; 16 under 16 gives colour 16's own face.
		assertEquals(red.rgbaFace, ctx.getRgbaColorByIds(4, 1));
		assertEquals(red.rgbaFace, ctx.getRgbaColorByIds(16, 4));
		assertEquals(red.rgbaEdge, ctx.getRgbaColorByIds(24, 4));
		assertEquals(ctx.getColorById(16).rgbaFace, ctx.getRgbaColorByIds(16, 16));
		// 0x2ff8000 yields 0xff8000ff, its low 24 bits followed by alpha ff, used directly or
		// inherited through 16.
		assertEquals(0xff8000ff, ctx.getRgbaColorByIds(0x2ff8000, 4));
		assertEquals(0xff8000ff, ctx.getRgbaColorByIds(16, 0x2ff8000));
		assertEquals(0x808080ff, ctx.getRgbaColorByIds(24, 0x2ffffff));
		// Called only to show that a negative or unknown id does not throw; no result is checked.
		ctx.getRgbaColorByIds(16, -1);
		ctx.getRgbaColorByIds(12345, 16);
		// The direct colour is built on request, named by its hex id, with the edge that 24 gives
		// under it.
		LDICColor direct = ctx.getColorById(0x2ff8000);
		assertEquals("0x2FF8000", direct.name);
		assertEquals(0xff8000ff, direct.rgbaFace);
		assertEquals(ctx.getRgbaColorByIds(24, 0x2ff8000), direct.rgbaEdge);
		assertNull(ctx.getColorById(12345));
		// colours equal by id are one colour in a set
		assertEquals(1, new HashSet<>(List.of(red, new LDICColor(4, 0, 0, LDICColorProp.SOLID, "Other"))).size());

		// Colour 0 is the one whose first BRICKLINK hint is 11; an unknown hint id gives null,
		// colour 0's first LEGO hint is 26, and colour 16 has none, giving -1.
		assertSame(ctx.getColorById(0), ctx.getColorByFirstHintId(11, LDICColorHintSource.BRICKLINK));
		assertNull(ctx.getColorByFirstHintId(-5, LDICColorHintSource.BRICKLINK));
		assertEquals(26, ctx.getColorFirstHintIdByLDrawId(0, LDICColorHintSource.LEGO));
		assertEquals(-1, ctx.getColorFirstHintIdByLDrawId(16, LDICColorHintSource.LEGO));
	}

	@Test
	void webCacheKeepsDownloadsOnly() throws IOException {
		LDIContext ctx = new LDIContext();
		Path src = tmp.resolve("img.png");
		Files.writeString(src, "picture");
		String cache = tmp.resolve("cache").toString() + "/";
		ctx.setWebCache(cache);
		// Nothing is cached yet under key k.
		assertNull(ctx.loadCachedResource("k"));
		// Fetching a file URI returns its content and stores it under k, as the read after
		// deleting the source shows.
		try (InputStream is = ctx.loadCachedWebResource("k", src.toUri().toString(), null)) {
			assertEquals("picture", new String(is.readAllBytes()));
		}
		Files.delete(src);
		try (InputStream is = ctx.loadCachedResource("k")) {
			assertEquals("picture", new String(is.readAllBytes()));
		}
		// With the source gone the fetch throws, and key bad leaves no file: the cache folder
		// holds only k.
		assertThrows(IOException.class, () -> ctx.loadCachedWebResource("bad", src.toUri().toString(), null));
		try (var files = Files.list(tmp.resolve("cache"))) {
			assertEquals(List.of("k"), files.map(p -> p.getFileName().toString()).toList());
		}
		// without a cache: downloaded, not stored
		ctx.setWebCache(null);
		Files.writeString(src, "other");
		try (InputStream is = ctx.loadCachedWebResource("k", src.toUri().toString(), null)) {
			assertEquals("other", new String(is.readAllBytes()));
		}
		assertNull(ctx.loadCachedResource("k"));
	}
}

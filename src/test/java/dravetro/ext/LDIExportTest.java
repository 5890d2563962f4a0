/*
 * Tests for model export. They check the OBJ geometry writer, the MTL material writer and the zip
 * export, which packs a model with each library part it reaches. Models are parsed from inline
 * text. The OBJ output has to show the corners and edges of every referenced subfile, moved
 * through each reference's matrix and given the reference's colour. The zip test builds a small
 * part library in a temporary folder, and the model looks its parts up there.
 */
package dravetro.ext;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDICPDir;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class LDIExportTest {
	/**
	 * Joins the lines with CRLF and parses the result as a part of origin SELF.
	 */
	static LDrawPart parse(String name, String... lines) throws Exception {
		return LDrawFiles.parseDef(name, new BufferedReader(new StringReader(String.join("\r\n", lines))), LDrawPartOrigin.SELF, null);
	}

	/**
	 * Splits on LF with an optional CR before it, so the assertions hold whatever line separator
	 * PrintWriter writes.
	 */
	static List<String> lines(String text) {
		return Arrays.asList(text.split("\r?\n"));
	}

	@Test
	void objPlacesCornersThroughReferencesWithMaterials() throws Exception {
		LDrawPart model = parse("model.mpd",
				"0 FILE main.ldr",
				// turned (x -> -z) and moved, in red; then mirrored in x, in blue
				"1 4 10 20 30 0 0 1 0 1 0 -1 0 0 sub.ldr",
				"1 1 0 0 0 -1 0 0 0 1 0 0 0 1 sub.ldr",
				"0 FILE sub.ldr",
				"0 BFC CERTIFY CCW",
				"3 16 1 0 0 0 2 0 0 0 3",
				"2 24 0 0 0 1 0 0");
		LDIContext ctx = new LDIContext();
		ctx.activateInternalColors();

		StringWriter obj = new StringWriter();
		LDIObjExport.writeObject(model, new PrintWriter(obj), true, ctx, null);
		// Worked numbers for the first reference: its rows (0 0 1 / 0 1 0 / -1 0 0) plus offset
		// (10,20,30) map (x,y,z) to (z+10, y+20, 30-x). So the corner (1,0,0) becomes (10,20,29),
		// and (0,0,3) becomes (13,20,30). The second reference maps x to -x. Colour 16 takes the
		// reference's colour, and edge colour 24 takes the reference's _edge material.
		assertEquals(List.of("# model.mpd", "mtllib part.mtl",
				"v 10 20 29", "v 10 22 30", "v 13 20 30",
				"v 10 20 30", "v 10 20 29",
				// mirrored: the winding is reversed, so the corners come last to first
				"v 0 0 3", "v 0 2 0", "v -1 0 0",
				"v 0 0 0", "v -1 0 0",
				"usemtl ldraw_4_Red", "f 1 2 3",
				"usemtl ldraw_4_Red_edge", "l 4 5",
				"usemtl ldraw_1_Blue", "f 6 7 8",
				"usemtl ldraw_1_Blue_edge", "l 9 10"), lines(obj.toString()));

		// faces only: no edge lines
		obj = new StringWriter();
		// With edges off, the edge vertices are not written either. The red face keeps v1 to v3,
		// so the blue face's corners are numbered 4 to 6 instead of 6 to 8.
		LDIObjExport.writeObject(model, new PrintWriter(obj), false, ctx, null);
		assertFalse(obj.toString().contains("\nl "));
		assertTrue(obj.toString().contains("usemtl ldraw_1_Blue\nf 4 5 6"));

		// the part's materials are those used; all colours give a face and an edge material each
		StringWriter mtl = new StringWriter();
		LDIObjExport.writeMaterial(model, new PrintWriter(mtl), ctx, null);
		// The Kd values equal each RGB channel divided by 255, for example 180/255 = 0.705882.
		// Both edge materials get the same grey.
		assertEquals(List.of("# model.mpd",
				"newmtl ldraw_4_Red", "Kd 0.705882 0 0", "d 1",
				"newmtl ldraw_4_Red_edge", "Kd 0.2 0.2 0.2", "d 1",
				"newmtl ldraw_1_Blue", "Kd 0.117647 0.352941 0.658824", "d 1",
				"newmtl ldraw_1_Blue_edge", "Kd 0.2 0.2 0.2", "d 1"), lines(mtl.toString()));
		mtl = new StringWriter();
		// With a null model, every colour of the context is written, not only the used ones.
		LDIObjExport.writeMaterial(null, new PrintWriter(mtl), ctx, null);
		List<String> all = lines(mtl.toString());
		assertTrue(all.containsAll(List.of("newmtl ldraw_4_Red", "newmtl ldraw_1_Blue_edge", "newmtl ldraw_16_Main_Colour")));
		// Every colour of the context except one yields a face material and an edge material,
		// which gives this count of newmtl lines.
		assertEquals(2 * (ctx.getColors().size() - 1), all.stream().filter(l -> l.startsWith("newmtl ")).count());
		// transparent colour 47: alpha 0x80
		assertTrue(mtl.toString().contains("newmtl ldraw_47_Trans_Clear\nKd 0.988235 0.988235 0.988235\nd 0.501961\n"));
	}

	@Test
	void zipHoldsModelAndEveryUsedPartOnce(@TempDir Path dir) throws Exception {
		// The part reaches its subpart through a backslash path, and it reaches stud.dat twice,
		// spelled in two letter cases.
		String p3001 = String.join("\r\n", "0 Brick 1 x 1", "0 Name: 3001.dat",
				"1 16 0 0 0 1 0 0 0 1 0 0 0 1 s\\3001s01.dat", "1 16 0 0 0 1 0 0 0 1 0 0 0 1 stud.dat",
				"1 16 0 0 20 1 0 0 0 1 0 0 0 1 STUD.DAT", "");
		Files.createDirectories(dir.resolve("parts/s"));
		Files.createDirectories(dir.resolve("p"));
		Files.writeString(dir.resolve("parts/3001.dat"), p3001);
		Files.writeString(dir.resolve("parts/s/3001s01.dat"), "0 ~Brick 1 x 1 without studs\r\n1 16 0 0 0 1 0 0 0 1 0 0 0 1 stud.dat\r\n");
		Files.writeString(dir.resolve("p/stud.dat"), "0 Stud\r\n3 16 0 0 0 1 0 0 0 0 1\r\n");
		LDIContext ctx = new LDIContext();
		// The temporary folder becomes an official library source, holding parts/ with parts/s/,
		// and p/.
		ctx.addSource(new LDICPDir(dir.toString(), LDrawPartOrigin.OFFICIAL));

		// The model references an embedded subfile, a library part and a part no source has. The
		// subfile references the library part again, in upper case.
		LDrawPart model = parse("model.mpd",
				"0 FILE main.ldr",
				"1 4 0 0 0 1 0 0 0 1 0 0 0 1 sub.ldr",
				"1 1 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat",
				"1 1 0 0 0 1 0 0 0 1 0 0 0 1 nowhere.dat",
				"0 FILE sub.ldr",
				"1 16 0 0 0 1 0 0 0 1 0 0 0 1 3001.DAT", "");
		List<String> log = new ArrayList<>();
		File zip = dir.resolve("out.zip").toFile();
		LDIPartExport.exportToZipTransitively(model, zip, ctx, log::add);

		try (ZipFile z = new ZipFile(zip)) {
			// Entries are written in this order: the model first, then each part once regardless
			// of case. The subpart keeps its s/ folder with a forward slash, while stud.dat, found
			// under p/, sits at the root.
			assertEquals(List.of("model.mpd", "3001.dat", "s/3001s01.dat", "stud.dat"),
					z.stream().map(e -> e.getName()).toList());
			// The part's entry holds the library file byte for byte.
			assertEquals(p3001, new String(z.getInputStream(z.getEntry("3001.dat")).readAllBytes(), StandardCharsets.UTF_8));
			// the model's subfiles stay in its own entry
			assertTrue(new String(z.getInputStream(z.getEntry("model.mpd")).readAllBytes(), StandardCharsets.UTF_8)
					.contains("0 FILE sub.ldr\r\n1 16 0 0 0 1 0 0 0 1 0 0 0 1 3001.DAT\r\n"));
		}
		// A missing part is reported through the log callback, and the export goes on without it.
		assertTrue(log.contains("could not find named part nowhere.dat, not exported"));
	}
}

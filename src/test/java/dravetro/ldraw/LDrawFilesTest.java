/*
 * Parser tests. One model is parsed, written back with the same text, and each header and action
 * line is checked to come out as the right line class. Another test walks a model with LDIWorker
 * to check that a mirrored reference inverts face winding and that corners are transformed.
 */
package dravetro.ldraw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import dravetro.base.LDIWorker;

class LDrawFilesTest {
	/**
	 * Parses the text as given, without adding line ends.
	 */
	static LDrawPart parse(String name, String text) throws Exception {
		return LDrawFiles.parseDef(name, new BufferedReader(new StringReader(text)), LDrawPartOrigin.SELF, null);
	}

	@Test
	void mpdParsesIntoLineClassesAndWritesBackUnchanged() throws Exception {
		String src = String.join("\r\n",
			"0 FILE main.ldr",
			"0 Main model",
			"0 BFC CERTIFY CCW",
			"0 // LEGOID 26 - Black",
			"0 !COLOUR Black CODE 0 VALUE #1B2A34 EDGE #808080",
			"0 !DRAVETRO DATA_LIST [source=3001.dat] [colId=4] [amount=2]",
			"0 BFC INVERTNEXT",
			"1 16 0 0 0 1 0 0 0 1 0 0 0 1 sub.ldr",
			"0 FILE sub.ldr",
			"0 Sub model",
			"3 4 0 0 0 1 0 0 0 1 0",
			"") ;
		LDrawPart p = parse("main.mpd", src);
		StringWriter sw = new StringWriter();
		LDrawFiles.writePart(p, new PrintWriter(sw));
		// Writing back must reproduce the text exactly, CRLF included.
		assertEquals(src, sw.toString());

		// The headers end after the BFC line. The LEGOID colour hint is the first action, at index
		// 0.
		assertInstanceOf(LDrawLineFile.class, p.headers.get(0));
		assertInstanceOf(LDrawLineBfcCmd.class, p.headers.get(2));
		assertTrue(((LDrawLineBfcCmd) p.headers.get(2)).isCcw());
		LDrawLineColorHint hint = (LDrawLineColorHint) p.actions.get(0);
		assertEquals("LEGOID", hint.comp);
		assertEquals("26 - Black", hint.idsNames);
		LDrawLineColor col = (LDrawLineColor) p.actions.get(1);
		assertEquals("Black", col.name);
		assertEquals(0, col.id);
		LDrawLineParMeta meta = (LDrawLineParMeta) p.actions.get(2);
		assertEquals("!DRAVETRO", meta.system);
		assertEquals("DATA_LIST", meta.type);
		assertEquals("3001.dat", meta.options.get("source"));
		assertInstanceOf(LDrawLineBfcCmd.class, p.actions.get(3));
		assertInstanceOf(LDrawLinePartRef.class, p.actions.get(4));
		// The second FILE section becomes a subpart of the main model rather than a line of it.
		assertEquals(1, p.subParts.size());
		assertEquals("sub.ldr", p.subParts.get(0).givenFilename);
		assertInstanceOf(LDrawLineTri.class, p.subParts.get(0).actions.get(0));
	}

	@Test
	void mirroredReferenceFlipsFaceWinding() throws Exception {
		// The triangle's second corner is (1,0,0).
		LDrawPart sub = parse("tri.dat", "0 BFC CERTIFY CCW\n3 16 0 0 0 1 0 0 0 1 0\n");
		// The second reference has -1 in its first matrix entry, which mirrors x.
		LDrawPart model = parse("m.ldr", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 tri.dat\n1 4 0 0 0 -1 0 0 0 1 0 0 0 1 tri.dat\n");
		StringBuilder seen = new StringBuilder();
		LDIWorker w = new LDIWorker() {
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				return sub;
			}

			@Override
			public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
				// Records whether faces are currently inverted, and the x coordinate of the
				// transformed second corner.
				seen.append(getFaceInvertion()).append(' ').append(t2.x).append(';');
			}
		};
		w.work(model, false);
		// Worked trace: the plain reference gives false and x = 1. The mirrored one maps (1,0,0)
		// to (-1,0,0) and turns the inversion on.
		assertEquals("false 1.0;true -1.0;", seen.toString());
	}
}

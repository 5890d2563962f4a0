package dravetro.ext;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDICColor;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLineLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;
import dravetro.util.ColorHelper;

/**
 * Writes a part as Wavefront OBJ and its colours as the matching MTL materials. The part is walked
 * as LDIPartRender walks it: references resolved through the context, every corner placed by the
 * matrices in the part's own LDraw coordinates (not turned, so -Y is up), the winding reversed where
 * the render reverses it. Colour 16 takes the parent colour and 24 the parent's edge colour; each
 * resolved colour is one material, named ldraw_&lt;id&gt;[_&lt;colour name&gt;][_edge].
 */
public class LDIObjExport {

	/**
	 * One vertex per triangle or quad corner, then the faces grouped by material (usemtl). A
	 * complete part also has its edge lines (type 2) as line elements; optional lines (type 5) are
	 * left out either way. The material library is named part.mtl, the Item tab's default name of
	 * the used-colours export.
	 */
	public static void writeObject(LDrawPart part, PrintWriter pw, boolean complete, LDIContext ctx, LDILogger logger) {
		// elements by material, written after all vertices
		Map<String, StringBuilder> elems = new LinkedHashMap<>();
		pw.println("# " + partName(part));
		// The material library name is fixed; the MTL file must be saved as part.mtl beside the
		// OBJ.
		pw.println("mtllib part.mtl");
		new Walker(ctx, logger) {
			private int vertices;

			private void add(String type, String material, LDrawPoint... ps) {
				// LinkedHashMap keeps materials in order of first use.
				StringBuilder b = elems.computeIfAbsent(material, k -> new StringBuilder());
				b.append(type);
				for (LDrawPoint p : ps) {
					// Corners are never shared; every corner gets its own vertex, written at once.
					pw.println("v " + num(p.x) + " " + num(p.y) + " " + num(p.z));
					// OBJ indices start at 1, hence the pre-increment: the first vertex is 1.
					b.append(' ').append(++vertices);
				}
				b.append('\n');
			}

			@Override
			public void handleLine(LDrawLineLine line, LDrawPoint t1, LDrawPoint t2, int colId, int pcol) {
				// Without complete, edge lines are skipped and their materials never appear in the
				// OBJ.
				if (complete)
					add("l", materialName(ctx, colId, pcol), t1, t2);
			}

			@Override
			public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
				// Reverses the winding where the render reverses it, so faces keep the same front
				// side as in the view.
				if (getFaceInvertion())
					add("f", materialName(ctx, colId, pcol), t3, t2, t1);
				else
					add("f", materialName(ctx, colId, pcol), t1, t2, t3);
			}

			@Override
			public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
				if (getFaceInvertion())
					add("f", materialName(ctx, colId, pcol), t4, t3, t2, t1);
				else
					add("f", materialName(ctx, colId, pcol), t1, t2, t3, t4);
			}
		}.work(part, false);
		// Faces and lines follow all vertices, grouped by material, so each material needs only
		// one usemtl.
		for (Map.Entry<String, StringBuilder> e : elems.entrySet()) {
			pw.println("usemtl " + e.getKey());
			pw.print(e.getValue());
		}
	}

	/**
	 * Without a part, a face and an edge material for every colour of the context; with a part,
	 * the materials its triangles, quads and edge lines use (so it serves both OBJ variants). Kd is
	 * the colour, d its alpha.
	 */
	public static void writeMaterial(LDrawPart part, PrintWriter pw, LDIContext ctx, LDILogger logger) {
		Map<String, Integer> mats = new LinkedHashMap<>();
		if (part == null) {
			for (LDICColor c : ctx.getColors()) {
				// 24 names no colour of its own: it is the edge of its parent colour
				if (c.id == 24)
					continue;
				// These keys match what materialName gives while walking a part, so one MTL serves
				// any OBJ of the context.
				mats.put(materialName(ctx, c.id, 16), c.rgbaFace);
				// Edge material of c: 24 placed in c gives ldraw_<id>_..._edge.
				mats.put(materialName(ctx, 24, c.id), c.rgbaEdge);
			}
		} else {
			new Walker(ctx, logger) {
				private void use(int colId, int pcol) {
					// A repeated material just overwrites the same value; the order stays that of
					// first use.
					mats.put(materialName(ctx, colId, pcol), ctx.getRgbaColorByIds(colId, pcol));
				}

				@Override
				public void handleLine(LDrawLineLine line, LDrawPoint t1, LDrawPoint t2, int colId, int pcol) {
					use(colId, pcol);
				}

				@Override
				public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
					use(colId, pcol);
				}

				@Override
				public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
					use(colId, pcol);
				}
			}.work(part, false);
		}
		pw.println("# " + (part == null ? "all colours" : partName(part)));
		for (Map.Entry<String, Integer> e : mats.entrySet()) {
			int rgba = e.getValue();
			pw.println("newmtl " + e.getKey());
			pw.println("Kd " + num(ColorHelper.getR(rgba)) + " " + num(ColorHelper.getG(rgba)) + " " + num(ColorHelper.getB(rgba)));
			pw.println("d " + num(ColorHelper.getA(rgba)));
		}
	}

	/**
	 * Resolves references through the context and logs the ones it cannot find.
	 */
	private static class Walker extends LDIWorker {
		private final LDIContext ctx;
		private final LDILogger logger;

		Walker(LDIContext context, LDILogger log) {
			ctx = context;
			logger = log;
		}

		@Override
		public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
			LDrawPart res = ctx.getPart(ref.owner, partName, logger);
			// Unresolved references are logged and skipped; the rest of the part is still written.
			if (res == null && logger != null)
				logger.log("could not find named part " + partName);
			return res;
		}
	}

	/**
	 * The material of colId placed in parent colour pcol, e.g. ldraw_4_Red or, for 24 in 71,
	 * ldraw_71_Light_Bluish_Grey_edge; direct colours keep their hex code (ldraw_0x2FF0000).
	 */
	private static String materialName(LDIContext ctx, int colId, int pcol) {
		// 16 and 24 take the parent id; 24 in 71 gives ldraw_71_..._edge.
		int id = colId == 16 || colId == 24 ? pcol : colId;
		StringBuilder b = new StringBuilder("ldraw_");
		// Direct colours are named by their hex value, e.g. 0x2FF0000 gives ldraw_0x2FF0000.
		if (id >= 0x2000000)
			b.append("0x").append(Integer.toHexString(id).toUpperCase());
		else {
			b.append(id);
			LDICColor c = ctx.getColorById(id);
			// Runs of other characters become one '_', so the name is a single OBJ token: "Light
			// Bluish Grey" gives Light_Bluish_Grey.
			if (c != null && c.name != null)
				b.append('_').append(c.name.trim().replaceAll("[^A-Za-z0-9]+", "_"));
		}
		if (colId == 24)
			b.append("_edge");
		return b.toString();
	}

	private static String partName(LDrawPart part) {
		return part.loadedFromFilename != null ? part.loadedFromFilename : part.givenFilename;
	}

	/**
	 * At most six decimals, without trailing zeros: 10.5, -20, 0.333333.
	 */
	private static String num(double d) {
		// "10.500000" becomes "10.5", "-20.000000" becomes "-20", "0.000000" becomes "0".
		String s = String.format(Locale.ROOT, "%.6f", d).replaceAll("\\.?0+$", "");
		// A small negative value like -0.0000001 rounds to "-0", written as "0".
		return s.equals("-0") ? "0" : s;
	}
}

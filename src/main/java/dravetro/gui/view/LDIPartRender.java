/*
 * Turns an LDraw part into JavaFX geometry: the inherited traversal walks the part and its
 * sub-parts and calls the handlers here for each reference, step, line, triangle and quad.
 * Triangles and quads go straight into triangle meshes, and each edge line becomes a thin box.
 * Geometry is collected in one TriangleMesh per RGBA color per step, each shown by its own
 * MeshView under that step's group in dest. When an error map is given, triangles and quads are
 * colored by check-message severity rather than by part color, and a referenced part's level
 * carries down into its nested geometry.
 */
package dravetro.gui.view;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.shape.VertexFormat;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.check.LDICheckMessage;
import dravetro.context.LDIContext;
import dravetro.data.LDIData;
import dravetro.gui.GuiHelper;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLineLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;

/**
 * Each instance is built once through the static factories and filled by a single top-level work
 * call; counters and groups are read afterwards.
 */
public class LDIPartRender extends LDIWorker {

	private static final double HALF_LINE_WIDTH = 0.2;

	/**
	 * The ldr counters count input LDraw elements, the fx counters count generated JavaFX vertices
	 * and triangles. Lines add 8 vertices and 12 triangles each, quads add 2 triangles.
	 */
	public int ldrPoints, ldrLines, ldrLinesSkipped, ldrTris, ldrQuads, fxPoints, fxTris;
	public final Group dest;
	/**
	 * Same groups as dest's children, in step order; index i matches meshes index i and curStep.
	 */
	public final ArrayList<Group> stepDests = new ArrayList<>();

	private final LDIContext ctx;
	private final LDILogger logger;
	/**
	 * Per step, maps an RGBA color to the mesh collecting all faces of that color, so each color
	 * costs one MeshView per step.
	 */
	private final ArrayList<HashMap<Integer, TriangleMesh>> meshes = new ArrayList<>();
	private final boolean colByError;
	private final HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
	private final int maxDrawLines;
	// RGBA color per error level; the last one is also used for missing parts and unknown levels
	private final int[] ERR_COLORS = { 0x3F7F3FFF, 0x007FCFFF, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF };

	/**
	 * level is the work nesting depth (1 in the top-level call). curErrorLevel applies to the part
	 * being walked, and nextErrorLevel is the level handlePartRef computed for the part about to
	 * be entered.
	 */
	private int level, curStep, curErrorLevel, nextErrorLevel;

	/**
	 * Renders offscreen: hidden axes, white background, part color only and no line limit.
	 * autoAdjustView must run after the geometry is in renderGroup because it reads its bounds.
	 * The SubScene is put into a plain Scene so that snapshot can draw it.
	 */
	public static Image renderImage(LDrawPart part, int colId, int width, int height, LDIContext ctx, LDILogger logger) {
		LDIPartSceneSettings previewSet = new LDIPartSceneSettings();
		LDIPartScene previewPart = new LDIPartScene(width, height, previewSet);
		previewPart.axesGroup.setVisible(false);
		previewPart.objectScene.setFill(Color.WHITE);
		LDIPartRender partRender = LDIPartRender.buildPartAtOrigin(ctx, part, colId, null, -1, logger);
		previewSet.resetView();
		previewPart.renderGroup.getChildren().add(partRender.dest);
		previewPart.autoAdjustView();
		Group root = new Group();
		root.getChildren().add(previewPart.objectScene);
		Scene scene = new Scene(root);
		WritableImage img = new WritableImage(width, height);
		scene.snapshot(img);
		return img;
	}

	public static LDIPartRender buildPartAtOrigin(LDIContext context, LDIData data, int maxLines, LDILogger log) {
		return buildPartAtOrigin(context, data.getPart(context), data.getColId(), null, maxLines, log);
	}

	public static LDIPartRender buildPartAtOrigin(LDIContext context, LDrawPart part, int useColorId, int maxLines, LDILogger log) {
		return buildPartAtOrigin(context, part, useColorId, null, maxLines, log);
	}

	public static LDIPartRender buildPartAtOriginWithStat(LDIContext context, LDIData data, int useColorId,
			HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors, int maxLines, LDILogger log) {
		LDrawPart part = data.getPart(context);
		if (part == null) {
			if (log != null)
				log.log("no part found for " + data.getName());
			return null;
		}
		if (log != null)
			log.log("Starting to build " + data.getName());
		// Starting at minus the start time and adding the end time leaves the elapsed
		// milliseconds.
		long millis = -System.currentTimeMillis();
		LDIPartRender render = buildPartAtOrigin(context, part, useColorId, partErrors, maxLines, log);
		millis += System.currentTimeMillis();
		if (log != null) {
			log.log(String.format("Rendered %s in %d ms:\nCreated LDR points: %d, lines: %d (%d skipped), triangles: %d, quads: %d\n"
					+ "Created FX points: %d, triangles: %d", data.getName(), millis,
					render.ldrPoints, render.ldrLines, render.ldrLinesSkipped, render.ldrTris, render.ldrQuads, render.fxPoints, render.fxTris));
		}
		return render;
	}

	public static LDIPartRender buildPartAtOrigin(LDIContext context, LDrawPart part, int useColorId, HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors,
			int maxLines, LDILogger log) {
		LDIPartRender render = new LDIPartRender(context, partErrors, maxLines, log);
		// A null part gives an empty render holding only the initial step group.
		if (part != null)
			render.work(part, false, LDrawMatrix.ID, useColorId);
		return render;
	}

	@Override
	public void work(LDrawPart part, boolean doHeaders, LDrawMatrix m, int colId) {
		// Raising, not replacing, means a sub-part is never shown less severe than its parent.
		// Restoring afterwards keeps one sub-part's level from leaking to its siblings.
		int oldErrorLevel = curErrorLevel;
		if (nextErrorLevel > curErrorLevel)
			curErrorLevel = nextErrorLevel;
		level++;
		super.work(part, doHeaders, m, colId);
		level--;
		curErrorLevel = oldErrorLevel;
	}

	@Override
	public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
		LDrawPart res = ctx.getPart(ref.owner, partName, logger);
		if (res == null) {
			nextErrorLevel = 4;
			if (logger != null)
				logger.log("could not find named part " + partName);
		}
		// With error coloring on, the part's own message level replaces the value set just above.
		if (colByError)
			nextErrorLevel = LDICheckMessage.getMaxErrorLevel(partErrors.get(ref));
		return res;
	}

	@Override
	public void handleStep(LDrawLineStep step) {
		// Only steps of the top-level part start a new group; steps inside sub-parts are folded
		// into the current step.
		if (level != 1)
			return;
		curStep++;
		createStep();
	}

	@Override
	public void handleLine(LDrawLineLine line, LDrawPoint t1, LDrawPoint t2, int colId, int pcol) {
		// maxDrawLines of -1 means unlimited; otherwise lines past the limit are only counted as
		// skipped. Lines always use their LDraw color, never the error color.
		if (maxDrawLines != -1 && ldrLines >= maxDrawLines) {
			ldrLinesSkipped++;
			return;
		}
		TriangleMesh mesh = getMeshForRgbaTris(ctx.getRgbaColorByIds(colId, pcol));
		// Each vertex takes three floats, so this is the index the first new vertex will get.
		int baseIndex = mesh.getPoints().size() / 3;
		mesh.getPoints().addAll(buildBoxVertices(t1, t2));
		// Two triangles per box side, six sides; every face entry pairs a vertex index with
		// texture coordinate 0, the only one the mesh has.
		mesh.getFaces().addAll(new int[] {
				baseIndex + 0, 0, baseIndex + 2, 0, baseIndex + 1, 0,
				baseIndex + 2, 0, baseIndex + 0, 0, baseIndex + 3, 0,
				baseIndex + 1, 0, baseIndex + 6, 0, baseIndex + 5, 0,
				baseIndex + 6, 0, baseIndex + 1, 0, baseIndex + 2, 0,
				baseIndex + 5, 0, baseIndex + 7, 0, baseIndex + 4, 0,
				baseIndex + 7, 0, baseIndex + 5, 0, baseIndex + 6, 0,
				baseIndex + 4, 0, baseIndex + 3, 0, baseIndex + 0, 0,
				baseIndex + 3, 0, baseIndex + 4, 0, baseIndex + 7, 0,
				baseIndex + 3, 0, baseIndex + 6, 0, baseIndex + 2, 0,
				baseIndex + 6, 0, baseIndex + 3, 0, baseIndex + 7, 0,
				baseIndex + 4, 0, baseIndex + 1, 0, baseIndex + 5, 0,
				baseIndex + 1, 0, baseIndex + 4, 0, baseIndex + 0, 0,
		});
		ldrPoints += 2;
		ldrLines++;
		fxPoints += 8;
		fxTris += 12;
	}

	@Override
	public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
		TriangleMesh mesh = getMeshForRgbaTris(colByError ? getErrorColor(tri) : ctx.getRgbaColorByIds(colId, pcol));
		int baseIndex = mesh.getPoints().size() / 3;
		mesh.getPoints().addAll((float) t1.x, (float) t1.y, (float) t1.z);
		mesh.getPoints().addAll((float) t2.x, (float) t2.y, (float) t2.z);
		mesh.getPoints().addAll((float) t3.x, (float) t3.y, (float) t3.z);
		// Inverted winding flips the triangle so back-face culling hides the correct side.
		if (getFaceInvertion())
			mesh.getFaces().addAll(baseIndex + 2, 0, baseIndex + 1, 0, baseIndex + 0, 0);
		else
			mesh.getFaces().addAll(baseIndex + 0, 0, baseIndex + 1, 0, baseIndex + 2, 0);
		ldrPoints += 3;
		ldrTris++;
		fxPoints += 3;
		fxTris++;
	}

	@Override
	public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
		TriangleMesh mesh = getMeshForRgbaTris(colByError ? getErrorColor(quad) : ctx.getRgbaColorByIds(colId, pcol));
		int baseIndex = mesh.getPoints().size() / 3;
		mesh.getPoints().addAll((float) t1.x, (float) t1.y, (float) t1.z);
		mesh.getPoints().addAll((float) t2.x, (float) t2.y, (float) t2.z);
		mesh.getPoints().addAll((float) t3.x, (float) t3.y, (float) t3.z);
		mesh.getPoints().addAll((float) t4.x, (float) t4.y, (float) t4.z);
		// The quad is split along the 0-2 diagonal into (0,1,2) and (2,3,0), or their reversed
		// windings when inverted.
		if (getFaceInvertion())
			mesh.getFaces().addAll(baseIndex + 0, 0, baseIndex + 2, 0, baseIndex + 1, 0, baseIndex + 2, 0, baseIndex + 0, 0, baseIndex + 3, 0);
		else
			mesh.getFaces().addAll(baseIndex + 0, 0, baseIndex + 1, 0, baseIndex + 2, 0, baseIndex + 2, 0, baseIndex + 3, 0, baseIndex + 0, 0);
		ldrPoints += 4;
		ldrQuads++;
		fxPoints += 4;
		fxTris += 2;
	}

	private LDIPartRender(LDIContext context, HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors, int maxLines, LDILogger log) {
		dest = new Group();
		ctx = context;
		colByError = partErrors != null;
		this.partErrors = partErrors;
		nextErrorLevel = 0;
		curErrorLevel = 0;
		maxDrawLines = maxLines;
		logger = log;
		// Creates step 0 so curStep is valid before any step line is seen.
		createStep();
	}

	private void createStep() {
		Group cStep = new Group();
		stepDests.add(cStep);
		dest.getChildren().add(cStep);
		meshes.add(new HashMap<>());
	}

	private int getErrorColor(LDrawLine ldr) {
		// Uses the higher of the inherited level and the line's own message level. Values outside
		// ERR_COLORS, such as -1 or 7, fall back to index 4.
		int elevel = curErrorLevel;
		if (partErrors.containsKey(ldr)) {
			int plevel = LDICheckMessage.getMaxErrorLevel(partErrors.get(ldr));
			if (plevel > elevel)
				elevel = plevel;
		}
		if (elevel < 0 || elevel >= ERR_COLORS.length)
			elevel = ERR_COLORS.length - 1;
		return ERR_COLORS[elevel];
	}

	private TriangleMesh getMeshForRgbaTris(int rgba) {
		TriangleMesh mesh = meshes.get(curStep).get(rgba);
		if (mesh != null)
			return mesh;
		mesh = new TriangleMesh();
		// With POINT_TEXCOORD every face vertex needs a texture index, so a single dummy
		// coordinate (0,0) is added and all faces use it.
		mesh.setVertexFormat(VertexFormat.POINT_TEXCOORD);
		mesh.getTexCoords().addAll(0, 0);
		meshes.get(curStep).put(rgba, mesh);
		MeshView view = new MeshView(mesh);
		view.setMaterial(new PhongMaterial(GuiHelper.rgbaToColor(rgba)));
		// Back faces are culled, so the triangle winding decides which side is visible.
		view.setCullFace(CullFace.BACK);
		view.setDrawMode(DrawMode.FILL);
		stepDests.get(curStep).getChildren().add(view);
		return mesh;
	}

	/**
	 * Builds the 8 corners of a square bar 2*HALF_LINE_WIDTH thick, running from t1 to t2, in the
	 * order the face table in handleLine expects.
	 */
	private static float[] buildBoxVertices(LDrawPoint t1, LDrawPoint t2) {
		LDrawPoint mid = t1.midTo(t2);
		LDrawPoint diff = t2.subtract(t1);
		double height = diff.length();
		double hh = height / 2d;
		LDrawPoint[] p = new LDrawPoint[8];
		// build all corner points assuming the line runs along the Y axis
		p[0] = new LDrawPoint(-HALF_LINE_WIDTH, -hh, -HALF_LINE_WIDTH);
		p[1] = new LDrawPoint(HALF_LINE_WIDTH, -hh, -HALF_LINE_WIDTH);
		p[2] = new LDrawPoint(HALF_LINE_WIDTH, hh, -HALF_LINE_WIDTH);
		p[3] = new LDrawPoint(-HALF_LINE_WIDTH, hh, -HALF_LINE_WIDTH);
		p[4] = new LDrawPoint(-HALF_LINE_WIDTH, -hh, HALF_LINE_WIDTH);
		p[5] = new LDrawPoint(HALF_LINE_WIDTH, -hh, HALF_LINE_WIDTH);
		p[6] = new LDrawPoint(HALF_LINE_WIDTH, hh, HALF_LINE_WIDTH);
		p[7] = new LDrawPoint(-HALF_LINE_WIDTH, hh, HALF_LINE_WIDTH);
		// rotation and moving points to correct position
		LDrawMatrix m;
		// A line parallel to Y needs only a translation; the rotation axis below would divide by
		// uL = 0 here. A zero-length line also takes this branch and gives a flat box.
		if (diff.x == 0d && diff.z == 0d) {
			m = new LDrawMatrix(1, 0, 0, mid.x, 0, 1, 0, mid.y, 0, 0, 1, mid.z);
		} else {
			// Rotation about the axis (-dz, 0, dx), which is perpendicular to both Y and the line,
			// by the angle between them. Example t1=(0,0,0), t2=(10,0,0): uX=0, uZ=1, angle=-90°,
			// so local (0,5,0) maps to (10,0,0)=t2.
			double uL = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
			double uX = -diff.z / uL;
			double uZ = diff.x / uL;
			double angle = -Math.acos(diff.y / height);
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			m = new LDrawMatrix(cos + uX * uX * (1 - cos), -uZ * sin, uX * uZ * (1 - cos), mid.x,
					uZ * sin, cos, -uX * sin, mid.y,
					uX * uZ * (1 - cos), uX * sin, cos + uZ * uZ * (1 - cos), mid.z);
		}
		// transform the corner points and return them as vertex coordinates
		for (int i = 0; i < 8; i++)
			p[i] = m.apply(p[i]);
		return new float[] {
				(float) p[0].x, (float) p[0].y, (float) p[0].z, (float) p[1].x, (float) p[1].y, (float) p[1].z,
				(float) p[2].x, (float) p[2].y, (float) p[2].z, (float) p[3].x, (float) p[3].y, (float) p[3].z,
				(float) p[4].x, (float) p[4].y, (float) p[4].z, (float) p[5].x, (float) p[5].y, (float) p[5].z,
				(float) p[6].x, (float) p[6].y, (float) p[6].z, (float) p[7].x, (float) p[7].y, (float) p[7].z,
		};
	}

}

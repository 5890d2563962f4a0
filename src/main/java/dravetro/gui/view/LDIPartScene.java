/*
 * Hosts the 3D view: a depth-buffered SubScene whose world group holds the RGB axis boxes and
 * renderGroup for geometry. A camera is attached and driven by the properties of a shared
 * LDIPartSceneSettings. Camera and world transforms are bound to those properties, so the mouse
 * handlers and autoAdjustView act only by setting them. Dragging rotates the world, shift-dragging
 * pans the camera, and scrolling moves it along Z.
 */
package dravetro.gui.view;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

public class LDIPartScene {

	private static final double BUTTON_CAM_VIEW_STEP = 5d, BUTTON_CAM_DIST_STEP = 50d;
	private static final double CAMERA_NEAR_CLIP = 0.1;
	private static final double CAMERA_FAR_CLIP = 10000.0;

	private static final double AXIS_LENGTH = 50.0;
	private static final double AXIS_WIDTH = 1.0;

	public final PerspectiveCamera renderCamera;
	public final Group axesGroup = new Group();
	public final Group renderGroup = new Group();
	public final Group world = new Group();
	public final SubScene objectScene;
	public final LDIPartSceneSettings settings;

	private boolean mouseRotateNotPan;
	private double anchorX, anchorY, anchorAngleX, anchorAngleY;
	
	public LDIPartScene(int width, int height, LDIPartSceneSettings viewSettings) {
		settings = viewSettings;
		setupAxes();
		world.getChildren().add(axesGroup);
		world.getChildren().add(renderGroup);
		objectScene = new SubScene(world, width, height, true, SceneAntialiasing.BALANCED);
		// A fixed-eye camera sits at its own origin looking along +Z, so negative camDistZ values
		// pull it back from the model.
		renderCamera = new PerspectiveCamera(true);
		setupCamera();
		objectScene.setCamera(renderCamera);
		initMouseControl(world, objectScene);
		// The transforms are bound by now, so resetting the settings positions the view
		// immediately.
		settings.resetView();
	}

	public void autoAdjustView() {
		Bounds b = renderGroup.getBoundsInLocal();
		// Uses the largest extent so the whole model fits whatever its orientation; empty or tiny
		// content leaves the view as it is.
		double dia = Math.max(Math.max(b.getWidth(), b.getHeight()), b.getDepth());
		if (dia < 1)
			return;
		double angle = settings.camFieldView.get();
		settings.camDistX.set(round(b.getCenterX(), BUTTON_CAM_VIEW_STEP));
		settings.camDistY.set(round(b.getCenterY(), BUTTON_CAM_VIEW_STEP));
		// Backs off far enough that dia fills the field of view. Example: dia 100, angle 40 gives
		// 100/tan 20° ≈ 274.7, and round turns -274.7 into -250.
		settings.camDistZ.set(round(b.getCenterZ() - dia / Math.tan(Math.toRadians(angle / 2)), BUTTON_CAM_DIST_STEP));
	}

	private void setupCamera() {
		// set clipping planes (view frustum)
		renderCamera.setNearClip(CAMERA_NEAR_CLIP);
        renderCamera.setFarClip(CAMERA_FAR_CLIP);
        // link camera field of view to settings
        renderCamera.fieldOfViewProperty().bind(settings.camFieldView);
        // create 3D transformations for camera and link them to settings
        Translate allTranslate;
		// Translate comes first in the list, so the rotations act about the camera's translated
		// position.
		renderCamera.getTransforms().add(allTranslate = new Translate(0, 0, 0));
        Rotate xRotate;
        renderCamera.getTransforms().add(xRotate = new Rotate(0, Rotate.X_AXIS)); 
        Rotate yRotate;
        renderCamera.getTransforms().add(yRotate = new Rotate(0, Rotate.Y_AXIS)); 
        Rotate zRotate;
        renderCamera.getTransforms().add(zRotate = new Rotate(0, Rotate.Z_AXIS));
        allTranslate.xProperty().bind(settings.camDistX);
        allTranslate.yProperty().bind(settings.camDistY);
        allTranslate.zProperty().bind(settings.camDistZ);
        xRotate.angleProperty().bind(settings.camAngleX);
        yRotate.angleProperty().bind(settings.camAngleY);
        zRotate.angleProperty().bind(settings.camAngleZ);
	}

	private void setupAxes() {
		// Each box is centered at the origin, so each axis reaches AXIS_LENGTH/2 on both sides.
		axesGroup.getChildren().add(buildAxis(AXIS_LENGTH, AXIS_WIDTH, AXIS_WIDTH, Color.DARKRED, Color.RED));
		axesGroup.getChildren().add(buildAxis(AXIS_WIDTH, AXIS_LENGTH, AXIS_WIDTH, Color.DARKGREEN, Color.GREEN));
		axesGroup.getChildren().add(buildAxis(AXIS_WIDTH, AXIS_WIDTH, AXIS_LENGTH, Color.DARKBLUE, Color.BLUE));
	}

	private static Box buildAxis(double dx, double dy, double dz, Color diffuse, Color specular) {
		Box box = new Box(dx, dy, dz);
		PhongMaterial material = new PhongMaterial(diffuse);
		if (specular != null)
			material.setSpecularColor(specular);
		box.setMaterial(material);
		return box;
	}

	private void initMouseControl(final Group group, SubScene scene) {
		Rotate xRotate;
		Rotate yRotate;
		Rotate zRotate;
		// Rotating world turns axes and model together while the camera stays put.
		group.getTransforms().addAll(
				xRotate = new Rotate(0, Rotate.X_AXIS),
				yRotate = new Rotate(0, Rotate.Y_AXIS),
				zRotate = new Rotate(0, Rotate.Z_AXIS)
		);
		xRotate.angleProperty().bind(settings.objAngleX);
		yRotate.angleProperty().bind(settings.objAngleY);
		zRotate.angleProperty().bind(settings.objAngleZ);

		scene.setOnMousePressed(event -> {
			// The anchor fields hold object angles when rotating and camera X/Y when panning, read
			// back by the drag handler.
			mouseRotateNotPan = !event.isShiftDown();
			anchorX = event.getSceneX();
			anchorY = event.getSceneY();
			if (mouseRotateNotPan) {	
				anchorAngleX = settings.objAngleX.get();
				anchorAngleY = settings.objAngleY.get();
			} else {
				anchorAngleX = settings.camDistX.get();
				anchorAngleY = settings.camDistY.get();
			}
		});

		scene.setOnMouseDragged(event -> {
			if (mouseRotateNotPan) {
				// Dragging down raises objAngleX and dragging right lowers objAngleY, one degree
				// per pixel.
				settings.objAngleX.set(anchorAngleX - (anchorY - event.getSceneY()));
				settings.objAngleY.set(anchorAngleY + (anchorX - event.getSceneX()));
			} else {
				// Panning moves one unit per three pixels.
				settings.camDistX.set(anchorAngleX - (event.getSceneX() - anchorX) / 3);
				settings.camDistY.set(anchorAngleY + (anchorY - event.getSceneY()) / 3);
			}
		});

		scene.setOnScroll(event -> settings.camDistZ.set(settings.camDistZ.get() + event.getDeltaY()));
	}

	private double round(double number, double multiple) {
		// Java's % keeps the dividend's sign, so negative inputs are cut toward zero rather than
		// rounded. Example: 37 with multiple 5 gives frac 2 and returns 35, 38 returns 40.
		double frac = number % multiple;
		number -= frac;
		if (frac >= 0.5 * multiple)
			number += multiple;
		return number;
	}

}

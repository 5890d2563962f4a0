/*
 * Holds the view state as bindable double properties that LDIPartScene binds its camera and world
 * transforms to, so setting one here moves the view at once. Every property starts at 0 until
 * resetView applies the default camera distance, field of view and a tilted object rotation.
 */
package dravetro.gui.view;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public class LDIPartSceneSettings {

	private static final double	CAMERA_INITIAL_DISTANCE_X = 0.0;
	private static final double	CAMERA_INITIAL_DISTANCE_Y = 0.0;
	private static final double	CAMERA_INITIAL_DISTANCE_Z = -400.0;
	private static final double	CAMERA_INITIAL_ANGLE_X = 0.0;
	private static final double	CAMERA_INITIAL_ANGLE_Y = 0.0;
	private static final double	CAMERA_INITIAL_ANGLE_Z = 0.0;
	private static final double	CAMERA_INITIAL_FIELD_VIEW = 40;

	private static final double OBJECT_INITIAL_ANGLE_X = 15.0;
	private static final double OBJECT_INITIAL_ANGLE_Y = 60.0;
	private static final double OBJECT_INITIAL_ANGLE_Z = 0.0;

	public final DoubleProperty objAngleX = new SimpleDoubleProperty(0.0);
	public final DoubleProperty objAngleY = new SimpleDoubleProperty(0.0);
	public final DoubleProperty objAngleZ = new SimpleDoubleProperty(0.0);

	public final DoubleProperty camDistX = new SimpleDoubleProperty(0.0);
	public final DoubleProperty camDistY = new SimpleDoubleProperty(0.0);
	public final DoubleProperty camDistZ = new SimpleDoubleProperty(0.0);
	public final DoubleProperty camAngleX = new SimpleDoubleProperty(0.0);
	public final DoubleProperty camAngleY = new SimpleDoubleProperty(0.0);
	public final DoubleProperty camAngleZ = new SimpleDoubleProperty(0.0);

	public final DoubleProperty camFieldView = new SimpleDoubleProperty(0.0);

	public String getInfo() {
		// Order: field of view, then camera angles, camera position and object angles.
		return camFieldView.get() + " // "
				+ camAngleX.get() + "/" + camAngleY.get() + "/" + camAngleZ.get() + " // "
				+ camDistX.get() + "/" + camDistY.get() + "/" + camDistZ.get() + " // "
				+ objAngleX.get() + "/" + objAngleY.get() + "/" + objAngleZ.get();
	}

	/**
	 * Puts the camera 400 units back on -Z with a 40° field of view, and turns the object 15°
	 * about X and 60° about Y.
	 */
	public void resetView() {
		camFieldView.set(CAMERA_INITIAL_FIELD_VIEW);
		camAngleX.set(CAMERA_INITIAL_ANGLE_X);
		camAngleY.set(CAMERA_INITIAL_ANGLE_Y);
		camAngleZ.set(CAMERA_INITIAL_ANGLE_Z);
		camDistX.set(CAMERA_INITIAL_DISTANCE_X);
		camDistY.set(CAMERA_INITIAL_DISTANCE_Y);
		camDistZ.set(CAMERA_INITIAL_DISTANCE_Z);
		objAngleX.set(OBJECT_INITIAL_ANGLE_X);
		objAngleY.set(OBJECT_INITIAL_ANGLE_Y);
		objAngleZ.set(OBJECT_INITIAL_ANGLE_Z);
	}

}

/*
 * Shows a 3D render of the item selected in a tree, with controls for the camera, object rotation,
 * a line limit, a color mode and the range of visible build steps. Selection, context and
 * invalidation callbacks mark the shown render stale through dataValid, and they call refresh only
 * while the tab is selected. refresh reuses a per-item LDIPartRender from the cache or builds one
 * in a background Task through main.runAndWait, then attaches it to renderGroup on the FX thread.
 * Changing the line limit, color mode or override color clears the whole cache, because each
 * cached render holds those settings. The step fields then switch the render's step groups on or
 * off.
 */
package dravetro.gui.view;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.util.Callback;
import javafx.util.StringConverter;

import dravetro.check.LDICAll;
import dravetro.check.LDICCollidingParts;
import dravetro.check.LDICheckMessage;
import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.data.LDIData;
import dravetro.gui.GuiHelper;
import dravetro.gui.LDIGui;
import dravetro.gui.NumberTextField;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

public class LDIVRender extends BorderPane implements LDIView {

	/**
	 * Amount the a+/a- buttons add to or take from camFieldView per click; their guards keep the
	 * value between 10 and 160.
	 */
	private static final double BUTTON_CAM_VIEW_STEP = 5.0;
	private static final double BUTTON_CAM_ANGLE_STEP = 3.0;
	/**
	 * Step for the camera position buttons; unlike the field of view, positions and angles have no
	 * bounds.
	 */
	private static final double BUTTON_CAM_DIST_STEP = 50;
	private static final double BUTTON_OBJ_ANGLE_STEP = 15;

	/**
	 * Line-limit choices whose cnt is passed to buildPartAtOriginWithStat; ALL carries -1 instead
	 * of a count, and toString supplies the combo box label.
	 */
	private enum LinesConfig {
		NONE(0,"No Lines"),LESS(200,"First 200 L."),MORE(1000,"First 1.000 L."),MANY(5000,"First 5.000 L."),MASS(10000,"First 10.000 L."),ALL(-1,"All Lines");

		public final static LinesConfig DEFAULT = MASS;

		public final int cnt;
		public final String name;

		LinesConfig(int ic,String in){
			this.cnt = ic;
			this.name = in;
		}

		@Override
		public String toString(){
			return this.name;
		}
	}

	/**
	 * Color modes: ORIG renders with the item's own color, OVWR with the color picked in
	 * colorSelect, and CHECK and COLL first run checks whose per-line messages go to the render
	 * builder.
	 */
	private enum ColorConfig {
		ORIG("Original"),OVWR("Overwrite"),CHECK("OMR-Checks"),COLL("Collision");

		public final static ColorConfig DEFAULT = ORIG;

		public final String name;

		ColorConfig(String in){
			this.name = in;
		}

		@Override
		public String toString(){
			return this.name;
		}
	}

	private final LDIGui main;

	// components
	private final ComboBox<LinesConfig> drawLines;

	private final ComboBox<ColorConfig> ovwColor;
	private final ComboBox<LDICColor> colorSelect;

	private final NumberTextField stepFrom,stepTo;
	private final Text stepInfoLabel,infoLabel;

	private final LDIPartSceneSettings sceneSettings;
	private final LDIPartScene scene;

	/**
	 * Renders keyed by item; invalidateItem removes single entries, and contextChanged or any
	 * change of line limit or color setting empties it.
	 */
	private final HashMap<LDIData,LDIPartRender> cache;

	/**
	 * Item currently selected in the tree, or null; refresh only renders it when it reports itself
	 * renderable.
	 */
	private LDIData data;
	/**
	 * Render whose step groups updateVisibleSteps toggles; null until a cached or newly built
	 * render is attached.
	 */
	private LDIPartRender dest;
	/**
	 * True once refresh has run for the current data and settings, so a repeated refresh is a
	 * no-op until something sets it false again.
	 */
	private boolean dataValid;
	/**
	 * Stored by onTabSelection; most callbacks refresh only while this is true and otherwise leave
	 * dataValid false for the next selection.
	 */
	private boolean isTabSelected;

	public LDIVRender(LDIGui imain){
		this.main = imain;

		this.sceneSettings = new LDIPartSceneSettings();

		this.scene = new LDIPartScene(640,480,this.sceneSettings);

		this.scene.objectScene.setFill(Color.LIGHTBLUE);

		this.cache = new HashMap<>();

		VBox controlPane = new VBox();
		controlPane.setPadding(new Insets(10, 10, 10, 10));
		controlPane.setSpacing(10);
		controlPane.setMinSize(100,70);
		this.setTop(controlPane);

		HBox controlLine = new HBox();
		controlLine.setSpacing(10);
		controlLine.setAlignment(Pos.CENTER_LEFT);
		controlPane.getChildren().add(controlLine);

		Button button = new Button("Reset View");
		button.setMaxHeight(Double.MAX_VALUE);
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.resetView();});
		controlLine.getChildren().add(button);

		button = new Button("Auto View");
		// dataValid is set at the start of refresh, so this also runs while a background build is
		// still in progress.
		button.setOnAction((ActionEvent e) -> {if (this.dataValid) this.scene.autoAdjustView();});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);

		button = new Button("Refresh");
		// Forces refresh to run again, but an existing cache entry for the item is reused; only
		// Dismiss Cache makes the item be rebuilt.
		button.setOnAction((ActionEvent e) -> {this.dataValid = false; this.refresh();});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);

		button = new Button("Dismiss Cache");
		// Reloads the color list and empties the cache, so every item is rebuilt on its next
		// display.
		button.setOnAction((ActionEvent e) -> {this.contextChanged();});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);

		this.drawLines = new ComboBox<>();
		this.drawLines.getItems().addAll(LinesConfig.values());
		this.drawLines.getSelectionModel().select(LinesConfig.DEFAULT);
		this.drawLines.setMaxHeight(Double.MAX_VALUE);
		// The line limit is part of each cached render, so the whole cache is dropped; this
		// refreshes whenever data is set, even if the tab is not selected.
		this.drawLines.getSelectionModel().selectedItemProperty().addListener((obs,oldVal,newVal)->{this.cache.clear();this.dataValid = false;if (this.data != null) this.refresh();});
		controlLine.getChildren().add(this.drawLines);

		CheckBox showAxes = new CheckBox("Axes");
		showAxes.setAllowIndeterminate(false);
		showAxes.setSelected(true);
		showAxes.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(showAxes);

		controlLine.getChildren().add(new Text("Cam.View"));

		button = new Button("a+");
		// With a step of 5 the guard allows an increase only up to 155, so 155 becomes 160 and 157
		// stays unchanged; the decrease below mirrors this with a floor of 10.
		button.setOnAction((ActionEvent e) -> {if (this.sceneSettings.camFieldView.get() <= (160 - BUTTON_CAM_VIEW_STEP)) this.sceneSettings.camFieldView.set(this.sceneSettings.camFieldView.get() + BUTTON_CAM_VIEW_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("a-");
		button.setOnAction((ActionEvent e) -> {if (this.sceneSettings.camFieldView.get() >= (10 + BUTTON_CAM_VIEW_STEP)) this.sceneSettings.camFieldView.set(this.sceneSettings.camFieldView.get() - BUTTON_CAM_VIEW_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);

		controlLine = new HBox();
		controlLine.setSpacing(10);
		controlLine.setAlignment(Pos.CENTER_LEFT);
		controlPane.getChildren().add(controlLine);

		controlLine.getChildren().add(new Text("Cam.Ang."));
		button = new Button("x+");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camAngleX.set(this.sceneSettings.camAngleX.get() + BUTTON_CAM_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("x-");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camAngleX.set(this.sceneSettings.camAngleX.get() - BUTTON_CAM_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("y+");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camAngleY.set(this.sceneSettings.camAngleY.get() + BUTTON_CAM_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("y-");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camAngleY.set(this.sceneSettings.camAngleY.get() - BUTTON_CAM_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("z+");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camAngleZ.set(this.sceneSettings.camAngleZ.get() + BUTTON_CAM_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("z-");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camAngleZ.set(this.sceneSettings.camAngleZ.get() - BUTTON_CAM_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);

		controlLine.getChildren().add(new Text("Cam.Pos."));
		button = new Button("x+");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camDistX.set(this.sceneSettings.camDistX.get() + BUTTON_CAM_DIST_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("x-");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camDistX.set(this.sceneSettings.camDistX.get() - BUTTON_CAM_DIST_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("y+");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camDistY.set(this.sceneSettings.camDistY.get() + BUTTON_CAM_DIST_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("y-");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camDistY.set(this.sceneSettings.camDistY.get() - BUTTON_CAM_DIST_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("z+");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camDistZ.set(this.sceneSettings.camDistZ.get() + BUTTON_CAM_DIST_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("z-");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.camDistZ.set(this.sceneSettings.camDistZ.get() - BUTTON_CAM_DIST_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);

		controlLine = new HBox();
		controlLine.setSpacing(10);
		controlLine.setAlignment(Pos.CENTER_LEFT);
		controlPane.getChildren().add(controlLine);

		controlLine.getChildren().add(new Text("Obj.Ang."));
		button = new Button("x+");
		// Object rotation uses a coarser step than camera rotation, and neither is bounded.
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.objAngleX.set(this.sceneSettings.objAngleX.get() + BUTTON_OBJ_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("x-");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.objAngleX.set(this.sceneSettings.objAngleX.get() - BUTTON_OBJ_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("y+");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.objAngleY.set(this.sceneSettings.objAngleY.get() + BUTTON_OBJ_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("y-");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.objAngleY.set(this.sceneSettings.objAngleY.get() - BUTTON_OBJ_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("z+");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.objAngleZ.set(this.sceneSettings.objAngleZ.get() + BUTTON_OBJ_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("z-");
		button.setOnAction((ActionEvent e) -> {this.sceneSettings.objAngleZ.set(this.sceneSettings.objAngleZ.get() - BUTTON_OBJ_ANGLE_STEP);});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);

		controlLine.getChildren().add(new Text("Color"));

		this.ovwColor = new ComboBox<>();
		this.ovwColor.getItems().addAll(ColorConfig.values());
		this.ovwColor.getSelectionModel().select(ColorConfig.DEFAULT);
		this.ovwColor.setMaxHeight(Double.MAX_VALUE);
		// The color mode decides whether checks run and which color is used, so all cached renders
		// become invalid.
		this.ovwColor.getSelectionModel().selectedItemProperty().addListener((obs,oldVal,newVal)->{this.cache.clear();this.dataValid = false;if (this.data != null) this.refresh();});
		controlLine.getChildren().add(this.ovwColor);

		this.colorSelect = new ComboBox<>();
		this.colorSelect.setMaxHeight(Double.MAX_VALUE);
		HBox.setHgrow(this.colorSelect,Priority.ALWAYS);
		// Shows a color as "id name"; fromString returns null, so typed text is never turned back
		// into a color.
		this.colorSelect.setConverter(new StringConverter<LDICColor>(){
			@Override
			public String toString(LDICColor c){
				return (c != null) ? Integer.toString(c.id) + " " + c.name : "";
			}
			@Override
			public LDICColor fromString(String string){
				return null;
			}
		});
		// Each cell keeps its own preview circle filled with the color's face RGBA. The branch for
		// empty cells resets text, graphic and tooltip, because ListView reuses cells for other
		// items.
		this.colorSelect.setCellFactory(new Callback<ListView<LDICColor>,ListCell<LDICColor>>(){
			@Override
			public ListCell<LDICColor> call(ListView<LDICColor> p){
				ListCell<LDICColor> cell = new ListCell<LDICColor>(){
					private final Circle colPreview = new Circle(8,Color.WHITE);

					@Override
					protected void updateItem(LDICColor item,boolean empty){
						super.updateItem(item,empty);
						if (item != null){
							this.colPreview.setFill(GuiHelper.rgbaToColor(item.rgbaFace));
							this.setGraphic(this.colPreview);
							this.setText(Integer.toString(item.id) + " " + item.name);
							this.setTooltip((item.hints != null) ? new Tooltip(LDICColorHint.hintsToString(item.hints)) : null);
						} else {
							this.setText("");
							this.setGraphic(null);
							this.setTooltip(null);
						}
					}
				};
				return cell;
			}
		});
		// Same cache reset as the color mode box; the select call in contextChanged can fire this
		// and start a refresh by itself.
		this.colorSelect.getSelectionModel().selectedItemProperty().addListener((obs,oldVal,newVal)->{this.cache.clear();this.dataValid = false;if (this.data != null) this.refresh();});
		controlLine.getChildren().add(this.colorSelect);

		controlLine = new HBox();
		controlLine.setSpacing(10);
		controlLine.setAlignment(Pos.CENTER_LEFT);
		controlPane.getChildren().add(controlLine);

		controlLine.getChildren().add(new Text("Show steps"));

		// The range starts at 1 to 9999, so every step of a normal part is visible; the listeners
		// keep from not above to.
		this.stepFrom = new NumberTextField(1,4);
		this.stepFrom.setPrefWidth(70);
		this.stepFrom.value.addListener((obs,oldVal,newVal)->this.updateFromStep(newVal.intValue()));
		controlLine.getChildren().add(this.stepFrom);
		controlLine.getChildren().add(new Text("-"));
		this.stepTo = new NumberTextField(9999,4);
		this.stepTo.setPrefWidth(70);
		this.stepTo.value.addListener((obs,oldVal,newVal)->this.updateToStep(newVal.intValue()));
		controlLine.getChildren().add(this.stepTo);

		this.stepInfoLabel = new Text();
		controlLine.getChildren().add(this.stepInfoLabel);

		this.infoLabel = new Text();
		controlLine.getChildren().add(this.infoLabel);

		// Only hides or shows the axes group; no rebuild or cache change is needed.
		showAxes.setOnAction((ActionEvent e) -> this.scene.axesGroup.setVisible(showAxes.isSelected()));

		this.setCenter(this.scene.objectScene);
	}

	/**
	 * Called when the shared context changes. It refills the palette, preselects color id 0, drops
	 * every cached render and redraws only if the tab is showing.
	 */
	@Override
	public void contextChanged(){
		this.colorSelect.getItems().clear();
		this.colorSelect.getItems().addAll(this.main.ctx.getColors());
		this.colorSelect.getSelectionModel().select(this.main.ctx.getColorById(0));
		this.cache.clear();
		this.dataValid = false;
		if (this.isTabSelected)
			this.refresh();
	}

	@Override
	public void invalidateItem(TreeItem<LDIData> invalid){
		if ((invalid != null) && (invalid.getValue() != null)) {
			LDIData invdata = invalid.getValue();
			this.cache.remove(invdata);
			if (this.data == invdata) this.dataValid = false;
			if (this.isTabSelected)
				this.refresh();
		}
	}

	@Override
	public void onTabSelection(boolean state){
		// Refreshes only on the switch from unselected to selected and only when something went
		// stale while hidden.
		if ((!isTabSelected) && state && (!dataValid)) this.refresh();
		this.isTabSelected = state;
	}

	@Override
	public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs,TreeItem<LDIData> oldSel,TreeItem<LDIData> newSel,boolean active){
		this.dataValid = false;
		if (newSel != null) this.data = newSel.getValue(); else this.data = null;
		if (this.isTabSelected)
			this.refresh();
	}

	/**
	 * Rebuilds the scene for data. dataValid is set before any work, so calls made during a
	 * pending build return at once. The scene is always cleared first, and a missing or
	 * unrenderable item leaves it empty with blank labels.
	 */
	private void refresh(){
		if (this.dataValid) return;
		this.dataValid = true;

		this.dest = null;
		this.scene.renderGroup.getChildren().clear();

		if ((this.data != null) && (this.data.isRenderable(this.main.ctx))){

			LDrawPart part = this.data.getPart(this.main.ctx);
			// Leaves the scene empty with dataValid already true, so another refresh does nothing
			// until a callback resets it.
			if (part == null) return;

			// The color is worked out here on the FX thread, so the task uses a fixed value.
			final int colId = this.getBestRenderColor();

			// The labels show the item also when its render comes from the cache. The label shows
			// one more step than the part's step list holds. A part with 3 listed steps shows "of
			// 4 steps".
			int steps = part.steps.size() + 1;
			this.stepInfoLabel.setText(String.format("of %d steps",steps));

			this.infoLabel.setText(this.data.getName() + " (" + this.data.getDescription(this.main.ctx) + ") in color " + colId);

			// Cache hit: attach the existing render straight away and reapply the current step
			// range to it.
			LDIPartRender lbc = this.cache.get(this.data);
			if (lbc != null) {
				this.dest = lbc;
				this.updateVisibleSteps();
				this.scene.renderGroup.getChildren().add(lbc.dest);
			} else {
				// The mode is read on the FX thread, before the background task starts.
				final ColorConfig ccfg = this.ovwColor.getSelectionModel().getSelectedItem();
				this.main.runAndWait((ccfg != ColorConfig.COLL) ? "Building objects..." : "Checking and building objects...",new Task<Void>(){
					@Override
					protected Void call(){

						HashMap<LDrawLine,ArrayList<LDICheckMessage>> partErrors = null;
						// CHECK passes on whatever LDICAll returns, COLL replaces a null result
						// with an empty map, and ORIG and OVWR leave partErrors null.
						switch(ccfg){
						case CHECK:
							partErrors = (new LDICAll(LDIVRender.this.main.ctx,part)).getPartErrors();
							break;
						case COLL:
							partErrors = nonNullErrors((new LDICCollidingParts(LDIVRender.this.main.ctx,part)).getPartErrors());
							break;
						default:
						}

						LDIPartRender lb = LDIPartRender.buildPartAtOriginWithStat(
								LDIVRender.this.main.ctx,
								LDIVRender.this.data,
								colId,
								partErrors,
								LDIVRender.this.drawLines.getSelectionModel().getSelectedItem().cnt,
								LDIVRender.this.main);

						// A null build result is neither cached nor shown, so the scene stays
						// empty.
						if (lb != null) {
							// The cache is filled from the worker thread, while the scene graph is
							// only touched inside runLater on the FX thread.
							LDIVRender.this.cache.put(LDIVRender.this.data,lb);

							Platform.runLater(new Runnable(){
								@Override
								public void run(){
									LDIVRender.this.dest = lb;
									LDIVRender.this.updateVisibleSteps();
									LDIVRender.this.scene.renderGroup.getChildren().add(lb.dest);
								}
							});
						}

						return null;
					}
				});
			}
		} else {
			this.stepInfoLabel.setText("");
			this.infoLabel.setText("");
		}
	}

	/**
	 * Returns the given map, or a new empty map when it is null.
	 */
	private HashMap<LDrawLine,ArrayList<LDICheckMessage>> nonNullErrors(HashMap<LDrawLine,ArrayList<LDICheckMessage>> test){
		if (test != null) return test;
		return new HashMap<LDrawLine,ArrayList<LDICheckMessage>>();
	}

	/**
	 * Starts from the item's color and replaces it with the picked color in OVWR mode when one is
	 * selected. Item color 4 with OVWR and pick 14 gives 14; item color -1 in ORIG mode gives 16.
	 */
	private int getBestRenderColor(){

		int colId = this.data.getColId();
		if (this.ovwColor.getSelectionModel().getSelectedItem() == ColorConfig.OVWR){
			LDICColor selectedColor = this.colorSelect.getSelectionModel().getSelectedItem();
			if (selectedColor != null) colId = selectedColor.id;
		}
		// no color given: use LDraw main color
		if (colId == -1) colId = 16;

		return colId;
	}

	/**
	 * Pulls the upper bound up when needed; for example, with to at 5, setting from to 8 moves to
	 * to 8, and that change fires updateToStep as well.
	 */
	private void updateFromStep(int value){
		if (value > this.stepTo.value.intValue())
			this.stepTo.value.set(value);
		this.updateVisibleSteps();
	}

	/**
	 * Pushes the lower bound down when needed; for example, with from at 6, setting to to 3 moves
	 * from to 3.
	 */
	private void updateToStep(int value){
		if (value < this.stepFrom.value.intValue())
			this.stepFrom.value.set(value);
		this.updateVisibleSteps();
	}

	/**
	 * The fields count steps from 1, while stepDests is indexed from 0; a range of 2 to 3 shows
	 * indices 1 and 2. A bound past the end just leaves no groups beyond stepCnt to show.
	 */
	private void updateVisibleSteps(){
		if (this.dest == null) return;
		int stepCnt = this.dest.stepDests.size();
		int min = this.stepFrom.value.intValue() - 1;
		int max = this.stepTo.value.intValue() - 1;
		for (int i = 0;i < stepCnt;i++)
			this.dest.stepDests.get(i).setVisible((i >= min) && (i <= max));
	}
}

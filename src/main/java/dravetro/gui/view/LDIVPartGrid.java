/*
 * Shows the part list of the selected tree item as a scrolling grid of tile buttons, each holding
 * a rendered image, the amount, the name, the description and the color. Clicking a tile loads
 * that part into two 3D previews above the grid. The selection, invalidation and context callbacks
 * only mark the grid stale through valid, and they rebuild at once only while the tab is shown.
 * Otherwise onTabSelection rebuilds on the next switch to this tab. Both previews share
 * previewSet, so the rotate and reset buttons act on both.
 */
package dravetro.gui.view;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import dravetro.data.LDIData;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawPart;

public class LDIVPartGrid extends BorderPane implements LDIView {
	// Magic numbers
	private static final double BUTTON_OBJ_ANGLE_STEP = 15.0;
	/**
	 * Display size of both previews and of each tile image. Tile images are rendered at
	 * IMG_INTEGR_WIDTH and then fit to this size, keeping their aspect ratio.
	 */
	private static final int IMG_PREVIEW_WIDTH = 90;
	private static final int IMG_INTEGR_WIDTH = 90;
	/**
	 * Preferred width of the box inside each tile button.
	 */
	private static final int BOX_WIDTH = 100;
	// infrastructure references
	private final LDIGui main;
	// persistent GUI items
	private final LDIPartSceneSettings previewSet;
	/**
	 * Preview of the clicked part in the item's own color id.
	 */
	private final LDIPartScene previewPartC;
	/**
	 * The same part built with the fixed color id 16 instead of the item's color.
	 */
	private final LDIPartScene previewPartU;
	private final TilePane destPane;
	// current data
	private LDIData curListSource; // data source
	// sync logic
	private boolean isTabSelected;
	/**
	 * True while the grid matches curListSource. Each change callback clears it, and rebuild sets
	 * it again.
	 */
	private boolean valid;

	public LDIVPartGrid(LDIGui imain) {
		main = imain;
		// top
		VBox controlPane = new VBox();
		controlPane.setPadding(new Insets(10, 10, 10, 10));
		controlPane.setSpacing(10);
		controlPane.setMinSize(200, 100);
		setTop(controlPane);
		// top line - preview and controls
		HBox controlLineComp = new HBox();
		controlLineComp.setSpacing(10);
		controlLineComp.setAlignment(Pos.CENTER_LEFT);
		controlPane.getChildren().add(controlLineComp);
		previewSet = new LDIPartSceneSettings();
		// preview - colored
		previewPartC = new LDIPartScene(IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH, previewSet);
		previewPartC.axesGroup.setVisible(false);
		previewPartC.objectScene.setFill(Color.WHITE);
		controlLineComp.getChildren().add(previewPartC.objectScene);
		// preview - raw
		previewPartU = new LDIPartScene(IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH, previewSet);
		previewPartU.axesGroup.setVisible(false);
		previewPartU.objectScene.setFill(Color.WHITE);
		controlLineComp.getChildren().add(previewPartU.objectScene);
		// supervision
		VBox controlLineRight = new VBox();
		controlLineRight.setSpacing(10);
		controlLineComp.getChildren().add(controlLineRight);
		// supervision - buttons
		HBox controlLine = new HBox();
		controlLine.setSpacing(10);
		controlLineRight.getChildren().add(controlLine);
		// supervision - reset view
		Button button = new Button("Reset View");
		button.setOnAction(event -> {
			// Resets the shared settings, then re-fits the view of the colored preview only.
			previewSet.resetView();
			previewPartC.autoAdjustView();
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		// supervision - rotate
		button = new Button("x+");
		// Each rotate button shifts one angle of the shared settings by BUTTON_OBJ_ANGLE_STEP. For
		// example, two x+ clicks from 0 give 30, and one x- click then gives 15.
		button.setOnAction(event -> {
			previewSet.objAngleX.set(previewSet.objAngleX.get() + BUTTON_OBJ_ANGLE_STEP);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("x-");
		button.setOnAction(event -> {
			previewSet.objAngleX.set(previewSet.objAngleX.get() - BUTTON_OBJ_ANGLE_STEP);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("y+");
		button.setOnAction(event -> {
			previewSet.objAngleY.set(previewSet.objAngleY.get() + BUTTON_OBJ_ANGLE_STEP);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("y-");
		button.setOnAction(event -> {
			previewSet.objAngleY.set(previewSet.objAngleY.get() - BUTTON_OBJ_ANGLE_STEP);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("z+");
		button.setOnAction(event -> {
			previewSet.objAngleZ.set(previewSet.objAngleZ.get() + BUTTON_OBJ_ANGLE_STEP);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		button = new Button("z-");
		button.setOnAction(event -> {
			previewSet.objAngleZ.set(previewSet.objAngleZ.get() - BUTTON_OBJ_ANGLE_STEP);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		// center
		destPane = new TilePane(5.0, 5.0);
		ScrollPane scroller = new ScrollPane(destPane);
		scroller.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		scroller.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		scroller.setFitToWidth(true);
		setCenter(scroller);
	}

	@Override
	public void contextChanged() {
		valid = false;
		if(isTabSelected) {
			rebuild();
		}
	}

	@Override
	public void invalidateItem(TreeItem<LDIData> invalid) {
		if(curListSource != null) {
			// Compares by reference. Only an invalidated item whose value is this exact data
			// object marks the grid stale; any other item is ignored.
			if(curListSource == invalid.getValue()) {
				valid = false;
				if(isTabSelected) {
					rebuild();
				}
				return;
			}
		}
	}

	@Override
	public void onTabSelection(boolean state) {
		// Rebuilds only on the change from hidden to shown, and only if a change came in while
		// hidden. A repeated true call does nothing.
		if((!isTabSelected) && state) {
			if(!valid)
				rebuild();
		}
		isTabSelected = state;
	}

	@Override
	public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active) {
		// A null selection always marks the grid stale, while reselecting the same data object
		// returns without any rebuild.
		if(newSel == null) {
			curListSource = null;
		} else {
			LDIData newData = newSel.getValue();
			if(curListSource == newData)
				return; // no update required
			curListSource = newData;
		}
		valid = false;
		if(isTabSelected)
			rebuild();
	}

	private void rebuild() {
		// The grid is marked valid before the null check, so a missing source leaves an empty grid
		// that counts as up to date.
		valid = true;
		// clear
		previewPartC.renderGroup.getChildren().clear();
		previewPartU.renderGroup.getChildren().clear();
		destPane.getChildren().clear();
		// build the needed lists and so-on
		if(curListSource == null)
			return; // no data available
		// The list is fetched on the calling thread before the task starts.
		List<? extends LDIData> list = curListSource.getPartList(main.ctx).getSubElements(main.ctx);
		main.runAndWait("Building list...", new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				// The task body only posts the tile building to the JavaFX thread and returns null
				// at once. All nodes below are therefore created and added on that thread.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						for(LDIData item : list) {
							// item itself
							VBox node = new VBox();
							node.setSpacing(3);
							node.setPrefWidth(BOX_WIDTH);
							LDrawPart part = item.getPart(main.ctx);
							// An item without a part gets a white placeholder of the preview size,
							// and its click only clears the previews.
							if(part != null) {
								ImageView iv = new ImageView(LDIPartRender.renderImage(part, item.getColId(), IMG_INTEGR_WIDTH, IMG_INTEGR_WIDTH, main.ctx, main));
								iv.setFitWidth(IMG_PREVIEW_WIDTH);
								iv.setFitHeight(IMG_PREVIEW_WIDTH);
								iv.setPreserveRatio(true);
								node.setAlignment(Pos.TOP_CENTER);
								node.getChildren().add(iv);
							} else {
								// no preview available
								Rectangle r = new Rectangle(IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH);
								r.setFill(Color.WHITE);
								node.setAlignment(Pos.TOP_CENTER);
								node.getChildren().add(r);
							}
							node.getChildren().add(new Text(item.getAmount() + "x"));
							node.getChildren().add(new Label(item.getName()));
							String tip;
							String desc = item.getDescription(main.ctx);
							node.getChildren().add(new Label(desc));
							// Builds the tooltip text. For example, amount 3, name "a.dat" and
							// description "Box" give "3x\na.dat\nBox". A null description adds an
							// empty last line.
							tip = item.getAmount() + "x\n" + item.getName() + "\n" + (desc != null ? desc : "");
							int colId = item.getColId();
							// A color id of -1 adds no color line to the tile or to the tooltip.
							if(colId != -1) {
								node.getChildren().add(new Label("in " + main.ctx.getColorById(colId).name + " (" + colId + ")"));
								tip += "\nin " + main.ctx.getColorById(colId).name + " (" + colId + ")";
							}
							Button button = new Button();
							button.setGraphic(node);
							button.setTooltip(new Tooltip(tip));
							button.setOnAction((ActionEvent) -> {
								selectPart(item, part);
							});
							destPane.getChildren().add(button);
						}
					}
				});
				return null;
			}
		});
	}

	private void selectPart(LDIData item, LDrawPart part) {
		// clear
		previewPartC.renderGroup.getChildren().clear();
		previewPartU.renderGroup.getChildren().clear();
		// go
		if(part != null) {
			// Resetting before the build shows each newly clicked part at the default orientation.
			previewSet.resetView();
			LDIPartRender colPart = LDIPartRender.buildPartAtOrigin(main.ctx, part, item.getColId(), -1, main);
			previewPartC.renderGroup.getChildren().add(colPart.dest);
			previewPartC.autoAdjustView();
			// Only the colored preview is auto-adjusted; the other one relies on the shared
			// settings.
			LDIPartRender uniPart = LDIPartRender.buildPartAtOrigin(main.ctx, part, 16, -1, main);
			previewPartU.renderGroup.getChildren().add(uniPart.dest);
		}
	}

}

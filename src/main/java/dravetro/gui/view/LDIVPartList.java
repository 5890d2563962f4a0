/*
 * Shows the part list of the item selected in the main tree as a table of part and color rows with
 * a CS amount, plus any number of comparison columns C1, C2 and so on, whose amounts live in each
 * row's addAmnts list. Selection changes and invalidations from the main GUI only mark the view
 * stale. rebuild() runs once the tab is visible: it clears CS amounts, drops rows no comparison
 * column still needs, and merges the source list's sub-elements by name and color. Picking a row
 * fills two 3D previews, one in the entry color and one in color 16, and two image views from
 * cached or downloaded images. Comparison columns can be copied, inverted, combined with CS
 * amounts, exported or turned into new part lists. Downloads run in background tasks that post
 * their UI changes back to the FX thread.
 */
package dravetro.gui.view;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.util.Callback;

import dravetro.context.LDICColorHintSource;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.ext.LDIRebrickable;
import dravetro.gui.GuiHelper;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.util.StringNumberComparator;

/**
 * The main GUI drives this view through contextChanged, invalidateItem, onTabSelection and
 * selUpdated. The rows in entries and the comparison columns in addColumns are the shared state
 * that every action reads and changes.
 */
public class LDIVPartList extends BorderPane implements LDIView {

	/**
	 * Amount added to or subtracted from one preview rotation angle per click of the x, y and z
	 * buttons; because both preview scenes share previewSet, one click turns both.
	 */
	private final static double BUTTON_OBJ_ANGLE_STEP = 15.0;

	/**
	 * Side length in pixels of the two 3D previews, and the decode size of every cached or
	 * downloaded image.
	 */
	private final static int IMG_PREVIEW_WIDTH = 90;
	/**
	 * Side of the renders and images in the optional Img. column; while shown, the column is
	 * widened to this plus 5.
	 */
	private final static int IMG_INTEGR_WIDTH = 60;

	/**
	 * Row filters offered in the combo box; a null predicate means no filtering. DIFF and SAME
	 * both keep a row that has no comparison values, so with no comparison columns every filter
	 * shows everything.
	 */
	private enum FilterConfig {
		ALL("Show all", null),
		DIFF("Show diff", new Predicate<LDIVPLEntry>() {

			@Override
			public boolean test(LDIVPLEntry entry) {
				if(entry.addAmnts.size()==0) return true;
				// Example: CS amount 3 with comparison amounts [3, 2] passes because 2 differs;
				// [3, 3] fails.
				for(int addAmnt:entry.addAmnts) {
					if(entry.amount!=addAmnt) return true;
				}
				return false;
			}
			
		}),
		SAME("Show same", new Predicate<LDIVPLEntry>() {

			@Override
			public boolean test(LDIVPLEntry entry) {
				if(entry.addAmnts.size()==0) return true;
				// Example: CS amount 3 with [3, 3] passes; [3, 2] fails on the second value.
				for(int addAmnt:entry.addAmnts) {
					if(entry.amount!=addAmnt) return false;
				}
				return true;
			}
			
		});

		public final static FilterConfig DEFAULT = ALL;
		
		public final String name;
		public final Predicate<LDIVPLEntry> predicate;

		private FilterConfig(String name, Predicate<LDIVPLEntry> predicate) {
			this.name = name;
			this.predicate = predicate;
		}

		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * One table row, identified by part file name and color id. It has no equals or hashCode, so
	 * the caches look rows up by identity and a newly created row starts with no cached renders.
	 */
	private static class LDIVPLEntry {

		/**
		 * Null until found in the local cache at creation or downloaded by the image buttons.
		 */
		private Image imgBricklink, imgRebrickable;
		private String name, desc;
		/**
		 * A color of -1 shows as an empty Col cell; amount is the CS amount, which each rebuild
		 * recomputes.
		 */
		private int color, amount;
		/**
		 * Null when the context cannot resolve the name; then origin is MISSING and no 3D preview
		 * is built.
		 */
		private LDrawPart part;
		private LDrawPartOrigin origin;

		// amounts of the comparison columns, one per entry in addColumns
		private ArrayList<Integer> addAmnts = new ArrayList<>();

	}

	private final LDIGui main;
	/**
	 * Tooltip on the CS header; rebuild sets it to the source name, or leaves it empty when there
	 * is no source or list.
	 */
	private final Tooltip colSelTooltip;
	
	/**
	 * Backing rows, sorted by rebuild; the table shows filteredEntries, so actions that loop over
	 * entries also change rows hidden by the filter.
	 */
	private final ObservableList<LDIVPLEntry> entries;
	private final FilteredList<LDIVPLEntry> filteredEntries;

	private final TableColumn<LDIVPLEntry, String> amountColumn;
	/**
	 * Kept as a field so selUpdated can disable CS move resolution when the selection is not an
	 * editable part list.
	 */
	private final MenuItem cleanupMovedInCS;

	private final TableView<LDIVPLEntry> tableView;

	/**
	 * Rotation and view state shared by both preview scenes.
	 */
	private final LDIPartSceneSettings previewSet;
	/**
	 * C shows the part in the row's color, U shows it in color 16.
	 */
	private final LDIPartScene previewPartC, previewPartU;
	private final ImageView previewImgBricklink, previewImgRebrickable;

	/**
	 * Render caches keyed by row, cleared on contextChanged because renders depend on the context;
	 * refresh fills cacheColored and cacheUni together, and only after the colored build succeeds.
	 */
	private final HashMap<LDIVPLEntry, LDIPartRender> cacheColored;
	private final HashMap<LDIVPLEntry, LDIPartRender> cacheUni;
	/**
	 * Images for the Img. column, filled lazily by its cell value factory.
	 */
	private final HashMap<LDIVPLEntry, Image> cacheIntegr;

	private final CheckBox imgConfig;
	private final TableColumn<LDIVPLEntry, Image> imgColumn;

	/**
	 * Comparison columns in display order; index i matches index i of every row's addAmnts, and
	 * that column's header reads C(i+1).
	 */
	private final ArrayList<TableColumn<LDIVPLEntry, String>> addColumns;
	private final ComboBox<FilterConfig> filterConfig;
	
	/**
	 * Data of the selected tree item, or null; invalidateItem compares it by reference.
	 */
	private LDIData curListSource;
	/**
	 * Non-null only when the main GUI offers the selection as an editable list; this enables CS
	 * edits and CS move resolution.
	 */
	private LDIDPartList curPartListSourceEditable;
	private TreeItem<LDIData> curPartListSourceItem;

	/**
	 * valid is false when the table no longer matches curListSource; rebuilds wait until the tab
	 * is visible.
	 */
	private boolean isTabSelected, valid;
	/**
	 * The row shown in the previews; refresh renders this row.
	 */
	private LDIVPLEntry curTableSelect;

	@SuppressWarnings("unchecked")
	public LDIVPartList(LDIGui imain) {
		main = imain;
		cacheColored = new HashMap<>();
		cacheUni = new HashMap<>();
		cacheIntegr = new HashMap<>();
		addColumns = new ArrayList<>();

		final VBox controlPane = new VBox();
		controlPane.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		controlPane.setSpacing(10.0);
		controlPane.setMinSize(200.0, 100.0);

		this.setTop(controlPane);

		HBox controlLineComp = new HBox();
		controlLineComp.setSpacing(10.0);
		controlLineComp.setAlignment(Pos.CENTER_LEFT);
		controlPane.getChildren().add(controlLineComp);
		
		previewSet = new LDIPartSceneSettings();

		// Both scenes get previewSet, so the rotation buttons and resetView act on both at once.
		previewPartC = new LDIPartScene(IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH, previewSet);
		previewPartC.axesGroup.setVisible(false);
		previewPartC.objectScene.setFill(Color.WHITE);
		controlLineComp.getChildren().add(previewPartC.objectScene);

		previewPartU = new LDIPartScene(IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH, previewSet);
		previewPartU.axesGroup.setVisible(false);
		previewPartU.objectScene.setFill(Color.WHITE);
		controlLineComp.getChildren().add(previewPartU.objectScene);

		previewImgBricklink = new ImageView();
		previewImgBricklink.setFitWidth(IMG_PREVIEW_WIDTH);
		previewImgBricklink.setFitHeight(IMG_PREVIEW_WIDTH);
		previewImgBricklink.setPreserveRatio(true);
		StackPane pane;
		controlLineComp.getChildren().add(pane = new StackPane(previewImgBricklink));
		pane.setAlignment(Pos.CENTER);
		pane.setPrefSize(IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH);
		
		previewImgRebrickable = new ImageView();
		previewImgRebrickable.setFitWidth(IMG_PREVIEW_WIDTH);
		previewImgRebrickable.setFitHeight(IMG_PREVIEW_WIDTH);
		previewImgRebrickable.setPreserveRatio(true);
		controlLineComp.getChildren().add(pane = new StackPane(previewImgRebrickable));
		pane.setAlignment(Pos.CENTER);
		pane.setPrefSize(IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH);
		
		VBox controlLineRight = new VBox();
		controlLineRight.setSpacing(10.0);
		controlLineComp.getChildren().add(controlLineRight);
		HBox controlLine = new HBox();
		controlLine.setSpacing(10.0);
		controlLineRight.getChildren().add(controlLine);
		
		imgConfig = new CheckBox("Integr. Img.");
		imgConfig.setAllowIndeterminate(false);
		imgConfig.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(imgConfig);

		// Resets the shared view and re-fits the colored preview.
		Button button =new Button("Reset View");
		button.setOnAction(event->{
			previewSet.resetView();
			previewPartC.autoAdjustView();
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		
		button = new Button("x+");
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

		controlLine = new HBox();
		controlLine.setSpacing(10.0);
		controlLine.setMaxHeight(Double.MAX_VALUE);
		controlLineRight.getChildren().add(controlLine);

		// These act on the row selected in the table, or with All on every row that passes the
		// current filter.
		button =new Button("This@Bl");
		button.setOnAction(event->{
			getImageFromBricklink(false);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		button.setTooltip(new Tooltip("Load image for selected item from Bricklink"));
		controlLine.getChildren().add(button);
		
		button =new Button("All@Bl");
		button.setOnAction(event->{
			getImageFromBricklink(true);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		button.setTooltip(new Tooltip("Load image for all items from Bricklink"));
		controlLine.getChildren().add(button);
		
		button =new Button("This@Rb");
		button.setOnAction(event->{
			getImageFromRebrickable(false);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		button.setTooltip(new Tooltip("Load image for selected item from Rebrickable"));
		controlLine.getChildren().add(button);
		
		button =new Button("All@Rb");
		button.setOnAction(event->{
			getImageFromRebrickable(true);
		});
		button.setMaxHeight(Double.MAX_VALUE);
		button.setTooltip(new Tooltip("Load image for all items from Rebrickable"));
		controlLine.getChildren().add(button);

		controlLine = new HBox();
		controlLine.setSpacing(10.0);
		controlLine.setMaxHeight(Double.MAX_VALUE);
		controlLineRight.getChildren().add(controlLine);
		
		// Removes every comparison column and rebuilds the rows from the current source only.
		button = new Button("Reset Comparison");
		button.setOnAction(event -> {
			resetComparison();
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		
		filterConfig = new ComboBox<FilterConfig>();
		filterConfig.getItems().addAll(FilterConfig.values());
		filterConfig.getSelectionModel().select(FilterConfig.DEFAULT);
		filterConfig.setMaxHeight(Double.MAX_VALUE);
		// A new filter choice only re-applies the predicate; the rows are not rebuilt.
		filterConfig.getSelectionModel().selectedItemProperty().addListener((obs,oldVal,newVal)->{
			refreshFilterAndTable();
		});
		controlLine.getChildren().add(filterConfig);

		TableColumn<LDIVPLEntry, String> nameColumn = new TableColumn<>("Item"); //$NON-NLS-1$
		nameColumn.setCellValueFactory(
				features -> new ReadOnlyStringWrapper(features.getValue().name));
		nameColumn.setPrefWidth(150.0);
		nameColumn.setMinWidth(120.0);
		
		// a missing origin is shown as MISSING
		TableColumn<LDIVPLEntry, String> originColumn = new TableColumn<>("Orig."); //$NON-NLS-1$
		originColumn.setCellValueFactory(features -> {
			LDrawPartOrigin o = features.getValue().origin;
			if(o==null) o = LDrawPartOrigin.MISSING;
			return new ReadOnlyStringWrapper(o.nameFull);
		});
		originColumn.setCellFactory(new Callback<TableColumn<LDIVPLEntry, String>, TableCell<LDIVPLEntry, String>>() {

			@Override
			public TableCell<LDIVPLEntry, String> call(TableColumn<LDIVPLEntry, String> column) {
				TableCell<LDIVPLEntry, String> tableCell = new TableCell<LDIVPLEntry, String>() {
					
					private final Circle orgPreview = new Circle(8.0, Color.WHITE); 
					
					@Override
					protected void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						
						// The text is the origin's full name, so the cell looks the origin up
						// again by that name to get its color and explanation.
						if(item!=null) {
							setText(item);
							LDrawPartOrigin o = LDrawPartOrigin.getByFullName(item);
							orgPreview.setFill(GuiHelper.rgbaToColor(o.rgbaCol));
							setGraphic(orgPreview);
							setTooltip(new Tooltip(o.explanation));
						} else {
							setText(""); //$NON-NLS-1$
							setGraphic(null);
							setTooltip(null);
						}
					}
					
				};
				return tableCell;
			}
		});
		originColumn.setPrefWidth(90.0);

		TableColumn<LDIVPLEntry, String> descColumn = new TableColumn<>("Description"); //$NON-NLS-1$
		descColumn.setCellValueFactory(
				features -> new ReadOnlyStringWrapper(features.getValue().desc));
		descColumn.setPrefWidth(350.0);
		descColumn.setMinWidth(150.0);
		
		TableColumn<LDIVPLEntry, String> colColumn = new TableColumn<>("Col"); //$NON-NLS-1$
		// Negative ids give no value, so those cells hold nothing as their item.
		colColumn.setCellValueFactory(features -> {
			int colId = features.getValue().color;
			if(colId >= 0) return new ReadOnlyStringWrapper(Integer.toString(colId));
			return null;
		});
		colColumn.setCellFactory(new Callback<TableColumn<LDIVPLEntry, String>, TableCell<LDIVPLEntry, String>>() {

			@Override
			public TableCell<LDIVPLEntry, String> call(TableColumn<LDIVPLEntry, String> column) {
				TableCell<LDIVPLEntry, String> tableCell = new TableCell<LDIVPLEntry, String>() {
					
					private final Circle colPreview = new Circle(8.0, Color.WHITE); 
					
					@Override
					protected void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						
						// Reads the row's color directly rather than the cell value. -1 leaves the
						// cell blank; any other id gets a swatch from the context's rgba lookup
						// and a tooltip with the color name.
						LDIVPLEntry data = this.getTableRow().getItem();
						int colId = -1;
						if(data != null && !empty && ((colId = data.color) != -1)) {
							colPreview.setFill(GuiHelper.rgbaToColor(main.ctx.getRgbaColorByIds(colId,-1)));
							setGraphic(colPreview);
							setText(Integer.toString(colId));
							setTooltip(new Tooltip(main.ctx.getColorById(colId).name));
						} else {
							setBackground(null);
							setText(""); //$NON-NLS-1$
							setGraphic(null);
							setTooltip(null);
						}
					}
					
				};
				return tableCell;
			}
		});
		colColumn.setPrefWidth(60.0);
		colColumn.setStyle("-fx-alignment: CENTER;"); //$NON-NLS-1$

		imgColumn = new TableColumn<>("Img."); //$NON-NLS-1$
		imgColumn.setPrefWidth(5);
		imgColumn.setMinWidth(5);
		// Computed only while Integr. Img. is checked. The first request for a row renders or
		// picks its image and stores it in cacheIntegr. A row with no part and no downloaded image
		// gets no value and is not cached, so a later download is picked up on the next refresh.
		imgColumn.setCellValueFactory(features -> {
			LDIVPLEntry item = features.getValue();
			if(item != null && imgConfig.isSelected()) {
				Image img = cacheIntegr.get(item);
				if(img == null) {
					// prefer a rendered part, then the downloaded images
					if(item.part != null) {
						img = LDIPartRender.renderImage(item.part, item.color, IMG_INTEGR_WIDTH, IMG_INTEGR_WIDTH, main.ctx, main);
					} else if(item.imgBricklink != null) {
						img = item.imgBricklink;
					} else if(item.imgRebrickable != null) {
						img = item.imgRebrickable;
					} else {
						return null;
					}
					cacheIntegr.put(item, img);
				}
				return new ReadOnlyObjectWrapper<>(img);
			}
			return null;
		});
		imgColumn.setCellFactory(new Callback<TableColumn<LDIVPLEntry, Image>, TableCell<LDIVPLEntry, Image>>() {

			@Override
			public TableCell<LDIVPLEntry, Image> call(TableColumn<LDIVPLEntry, Image> column) {
				TableCell<LDIVPLEntry, Image> tableCell = new TableCell<LDIVPLEntry, Image>() {
					private ImageView iv = new ImageView();
					{
						iv.setFitWidth(IMG_INTEGR_WIDTH);
						iv.setFitHeight(IMG_INTEGR_WIDTH);
						iv.setPreserveRatio(true);
					}
					@Override
					protected void updateItem(Image item, boolean empty) {
						super.updateItem(item, empty);
						// The checkbox is read on every update, so unchecking it hides images even
						// in reused cells.
						if(!imgConfig.isSelected()) {
							setGraphic(null);
							return;
						} else {
							setGraphic(iv);
						}
						if(item != null && !empty) {
							iv.setImage(item);
						} else {
							iv.setImage(null);
						}
					}
				};
				return tableCell;
			}
		});

		descColumn.setMinWidth(150.0);

		// The CS column: its header is a label carrying the source tooltip, its cells show the
		// row's amount, and zero shows as empty.
		amountColumn = new TableColumn<>();
		Label colSelLabel = new Label("CS"); //$NON-NLS-1$
		colSelTooltip = new Tooltip(""); //$NON-NLS-1$
		colSelTooltip.setWrapText(true);
		colSelLabel.setTooltip(colSelTooltip);
		amountColumn.setGraphic(colSelLabel);
		amountColumn.setCellValueFactory(features -> {
			int amount = features.getValue().amount;
			if(amount != 0) return new ReadOnlyStringWrapper(Integer.toString(amount));
			return null;
		});
		amountColumn.setCellFactory(TextFieldTableCell.<LDIVPLEntry> forTableColumn());
		amountColumn.setEditable(false);
		// Does nothing unless the selection is an editable list. Non-numeric text keeps the old
		// amount. The result is written both to the row and to the underlying list, and then
		// rebuildItem is called on the selected tree item.
		amountColumn.setOnEditCommit(event -> {
			if(curPartListSourceEditable == null) return;
			LDIVPLEntry entry = event.getRowValue();
			int newAmount = entry.amount;
			try {
				newAmount = Integer.parseInt(event.getNewValue());
			} catch(NumberFormatException e) {
				// keep original value on parse error
			}
			entry.amount = newAmount;
			curPartListSourceEditable.updatePart(entry.name, entry.color, newAmount, true);
			main.rebuildItem(curPartListSourceItem);
		});
		amountColumn.setPrefWidth(60.0);
		amountColumn.setStyle("-fx-alignment: CENTER-RIGHT;"); //$NON-NLS-1$
		
		// Context menu of the CS column. Each action passes -1, which the helpers read as the CS
		// amount rather than a comparison column.
		ContextMenu cm = new ContextMenu();
		MenuItem mi = new MenuItem("Copy row"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			addCurSelAsCol(-1);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Create part list from items with amount>0"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			createPartList(-1);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Export items with amount>0 as pbg"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			exportPartListAsPbg(-1);
		});
		cm.getItems().add(mi);
		cleanupMovedInCS = new MenuItem("Resolve ~moved parts"); //$NON-NLS-1$
		cleanupMovedInCS.setOnAction(event -> {
			resolveMoved(-1);
		});
		cm.getItems().add(cleanupMovedInCS);
		amountColumn.setContextMenu(cm);
		
		// The table shows the filtered view of entries. Adding or removing rows updates it, but
		// changing a row's fields does not, which is why the code calls refresh explicitly.
		entries = FXCollections.observableArrayList();
		filteredEntries =  new FilteredList<LDIVPLEntry>(entries);

		tableView = new TableView<LDIVPLEntry>();
		tableView.setItems(filteredEntries);
		tableView.setManaged(true);
		tableView.setEditable(true);
		tableView.setPlaceholder(new Text("No item to show (selection has no or empty list or all items are filtered)")); //$NON-NLS-1$
		nameColumn.setReorderable(false);
		originColumn.setReorderable(false);
		descColumn.setReorderable(false);
		colColumn.setReorderable(false);
		imgColumn.setReorderable(false);
		amountColumn.setReorderable(false);
		tableView.getColumns().add(nameColumn);
		tableView.getColumns().add(originColumn);
		tableView.getColumns().add(descColumn);
		tableView.getColumns().add(colColumn);
		tableView.getColumns().add(imgColumn);
		tableView.getColumns().add(amountColumn);
		tableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tableView.getSelectionModel().setCellSelectionEnabled(false);
		// Single row selection drives the preview panel.
		tableView.getSelectionModel().selectedItemProperty().addListener((obs, oldSel, newSel) -> {
			partInTableSelUpdated(obs, oldSel, newSel);
		});
		this.setCenter(tableView);

		// Widens or narrows the image column and refreshes, so the cell value factory runs again
		// with the new checkbox state.
		imgConfig.setOnAction(event -> {
			imgColumn.setPrefWidth(imgConfig.isSelected() ? IMG_INTEGR_WIDTH + 5 : 5);
			tableView.refresh();
		});

	}

	/**
	 * Parts and colors are resolved through main.ctx, so a context change drops every cached
	 * render and image. The rows are rebuilt now if the tab is visible, otherwise when it is next
	 * shown.
	 */
	@Override
	public void contextChanged() {
		cacheColored.clear();
		cacheUni.clear();
		cacheIntegr.clear();
		valid = false;
		if(isTabSelected) rebuild();
	}

	@Override
	public void invalidateItem(TreeItem<LDIData> invalid) {
		// Ignores changes to other items: only the tree item whose data is the current source, by
		// reference, marks the view stale.
		if(curListSource == null || invalid == null || curListSource != invalid.getValue()) return;
		valid = false;
		if(isTabSelected) rebuild();
	}

	@Override
	public void onTabSelection(boolean state) {
		// Rebuilds only on the switch from hidden to shown while stale. The check reads the old
		// isTabSelected before it is updated, so repeated true calls do nothing.
		if(!isTabSelected && state && !valid) rebuild();
		isTabSelected = state;
	}

	@Override
	public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active) {
		// A null selection clears all source fields. Otherwise the CS column and the CS move
		// action are enabled exactly when main returns an editable list. curPartListSourceItem is
		// kept only in that case, since only the edit paths use it.
		if(newSel == null) {
			curListSource = null;
			curPartListSourceItem = null;
			curPartListSourceEditable = null;
			amountColumn.setEditable(false);
			cleanupMovedInCS.setDisable(true);
		} else {
			curListSource = newSel.getValue();
			curPartListSourceEditable = main.getAsUnfixedPartList(newSel);
			if(curPartListSourceEditable != null) {
				curPartListSourceItem = newSel;
				amountColumn.setEditable(true);
				cleanupMovedInCS.setDisable(false);
			} else {
				curPartListSourceItem = null;
				amountColumn.setEditable(false);
				cleanupMovedInCS.setDisable(true);
			}
		}
		// The active flag is not read; every selection change marks the view stale.
		valid = false;
		if(isTabSelected) rebuild();
	}

	private void refreshFilterAndTable() {
		// Clears the predicate first, because setting the same predicate object again would not
		// change the property and the FilteredList would not re-test rows whose amounts changed.
		// The refresh then redraws cells whose row objects stayed the same.
		filteredEntries.setPredicate(null);
		FilterConfig config = filterConfig.getSelectionModel().getSelectedItem();
		if(config != null && config.predicate != null) {
			filteredEntries.setPredicate(config.predicate);
		}
		tableView.refresh();
	}

	private void partInTableSelUpdated(ObservableValue<? extends LDIVPLEntry> obs, LDIVPLEntry oldSel, LDIVPLEntry newSel) {
		curTableSelect = newSel;
		// Both scenes are emptied first so a deselected row, or a row without a part, leaves the
		// previews blank.
		previewPartC.renderGroup.getChildren().clear();
		previewPartU.renderGroup.getChildren().clear();

		if (curTableSelect == null) {
			previewImgBricklink.setImage(null);
			previewImgRebrickable.setImage(null);
			return;
		}

		previewImgBricklink.setImage(curTableSelect.imgBricklink);
		previewImgRebrickable.setImage(curTableSelect.imgRebrickable);
		
		// A cached colored render is reused with a reset view. Without one, refresh builds both
		// renders for curTableSelect and fills the caches.
		if(curTableSelect.part != null) {
			LDIPartRender lbcColored = cacheColored.get(curTableSelect);
			if(lbcColored == null) {
				refresh();
			} else {
				previewSet.resetView();
				previewPartC.renderGroup.getChildren().add(lbcColored.dest);
				previewPartC.autoAdjustView();

				LDIPartRender lbcUni = cacheUni.get(curTableSelect);
				previewPartU.renderGroup.getChildren().add(lbcUni.dest);
				previewPartU.autoAdjustView();
			}
		}
	}

	private void refresh() {
		// Builds the colored and color-16 renders for curTableSelect; its only caller has already
		// checked that the row and its part are non-null. If the colored build returns null,
		// nothing is cached or shown, so the next selection of this row tries again.
		previewPartC.renderGroup.getChildren().clear();
		previewPartU.renderGroup.getChildren().clear();

		LDIVPLEntry toRender = curTableSelect;
		LDIPartRender lbcColored = LDIPartRender.buildPartAtOrigin(main.ctx, toRender.part, toRender.color, -1, main);
		if(lbcColored == null) return;

		cacheColored.put(toRender, lbcColored);

		// second preview uses color 16 instead of the entry's color
		LDIPartRender lbcUni = LDIPartRender.buildPartAtOrigin(main.ctx, toRender.part, 16, -1, main);
		cacheUni.put(toRender, lbcUni);

		previewSet.resetView();

		previewPartC.renderGroup.getChildren().add(lbcColored.dest);
		previewPartC.autoAdjustView();

		previewPartU.renderGroup.getChildren().add(lbcUni.dest);
	}

	private void rebuild() {
		// Recomputes the rows for curListSource. Existing rows keep their comparison amounts and
		// lose their CS amount, and rows with no nonzero comparison amount are dropped. Each
		// sub-element of the source's part list then adds its amount to the row with the same name
		// and color, or creates that row. Example: sub-elements 3001/4 x2 and 3001/4 x3 yield one
		// row with amount 5.
		valid = true;
		colSelTooltip.setText(""); //$NON-NLS-1$
		// entries only kept alive by comparison columns survive, their CS amount is recomputed
		ArrayList<LDIVPLEntry> toDel = new ArrayList<>();
		for(LDIVPLEntry e : entries) {
			e.amount = 0;
			if(allZero(e.addAmnts)) toDel.add(e);
		}
		// Without a source or a part list, only the stale rows are removed, so comparison columns
		// stay visible with empty CS amounts.
		if(curListSource == null) {
			entries.removeAll(toDel);
			refreshFilterAndTable();
			return;
		}

		// Passed to the context when each sub-element name is resolved to a part.
		LDrawPart curListPart = curListSource.getPart(main.ctx);

		LDIDPartList pld = curListSource.getPartList(main.ctx);
		if(pld == null) {
			entries.removeAll(toDel);
			refreshFilterAndTable();
			return;
		}		
		
		List<? extends LDIData> pl = pld.getSubElements(main.ctx);
		// The work list starts from the surviving rows; new rows are appended to it, and entries
		// is replaced only once, after sorting.
		ArrayList<LDIVPLEntry> list = new ArrayList<>();
		list.addAll(entries);
		list.removeAll(toDel);

		for(LDIData data : pl) {
			String name = data.getName();
			int color = data.getColId();
			LDIVPLEntry e = searchEntry(list, name, color);
			if(e != null) {
				e.amount += data.getAmount();
				continue;
			}

			e = createNewEntry(name, color, data.getDescription(main.ctx), main.ctx.getPart(curListPart, name, main));
			e.amount = data.getAmount();

			list.add(e);
		}

		// Pads every row so addAmnts holds one value per comparison column; rows made by
		// createNewEntry are already padded.
		int acs = addColumns.size();
		for(LDIVPLEntry e : list)
			while(e.addAmnts.size() < acs) e.addAmnts.add(0);

		// Orders by name with StringNumberComparator, then by color id, so rows with equal names
		// group with ascending colors.
		list.sort(new Comparator<LDIVPLEntry>() {
			@Override
			public int compare(LDIVPLEntry o1, LDIVPLEntry o2) {
				int nameRes = StringNumberComparator.compare(o1.name, o2.name);
				if(nameRes != 0) return nameRes;
				return o1.color - o2.color;
			}
		});

		colSelTooltip.setText(curListSource.getName() + "\nRight click for actions"); //$NON-NLS-1$
		// Clear followed by addAll swaps in the whole row set.
		entries.clear();
		entries.addAll(list);

		refreshFilterAndTable();
	}
	
	private Image loadCachedImageSilently(String name) {
		// Decodes a locally cached resource to at most 90x90 pixels, keeping the ratio and
		// smoothing. A missing resource or an IOException yields null without logging.
		try(InputStream is = main.ctx.loadCachedResource(name)) {
			if(is == null) return null;
			return new Image(is,
					IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH,
					true, true);
		} catch(IOException e) {}
		return null;
	}

	private static LDIVPLEntry searchEntry(List<LDIVPLEntry> list, String name, int color) {
		// Linear scan that matches the color first, then the exact, case-sensitive name; the first
		// match wins.
		for(LDIVPLEntry e : list) {
			if(color != e.color) continue;
			if(name.equals(e.name)) return e;
		}

		return null;
	}

	private LDIVPLEntry createNewEntry(String name, int color, String desc, LDrawPart part) {
		// Creates a row padded to the current comparison columns. Cached images are looked up
		// under the keys the download code writes: img_bl_ or img_rb_, then the plain name and the
		// service's first hint color id, so images fetched earlier reappear without a download.
		// Example: name 3001.dat with hint id 5 gives img_bl_3001_5. No key is tried when the
		// service has no hint for the color.
		LDIVPLEntry e = new LDIVPLEntry();
		e.name = name;
		e.color = color;
		e.desc = desc;
		e.part = part;
		
		if(part != null) {
			e.origin = part.origin;
		} else {
			e.origin = LDrawPartOrigin.MISSING;
		}
		
		int acs = addColumns.size();
		while(e.addAmnts.size() < acs) e.addAmnts.add(0);
		
		String plainName = plainName(e.name);
		
		int blColId = main.ctx.getColorFirstHintIdByLDrawId(e.color, LDICColorHintSource.BRICKLINK);
		if(blColId >= 0) {
			e.imgBricklink = loadCachedImageSilently("img_bl_"+plainName+"_"+blColId);
		}

		int rbColId = main.ctx.getColorFirstHintIdByLDrawId(e.color, LDICColorHintSource.REBRICKABLE);
		if(rbColId >= 0) {
			e.imgRebrickable = loadCachedImageSilently("img_rb_"+plainName+"_"+rbColId);
		}
		
		return e;
	}

	private static boolean allZero(List<Integer> list) {
		// Also true for an empty list, so with no comparison columns rebuild treats every row as
		// stale.
		for(int amount : list) {
			if(amount != 0) return false;
		}
		return true;
	}

	private void resetComparison() {
		// Clearing entries before rebuild drops all comparison amounts, so rebuild recreates the
		// rows from the source alone.
		for(TableColumn<LDIVPLEntry, String> tc : addColumns) {
			tableView.getColumns().remove(tc);
		}
		addColumns.clear();
		entries.clear();
		rebuild();
	}

	private void removeCol(int col) {
		// Out-of-range indexes do nothing. After index col is removed from every row, the
		// remaining columns are set up again because each value factory and menu captures its
		// index. Example: removing C1 of three makes the old C2 read index 0 and show as C1.
		// rebuild then drops rows that only the removed column kept.
		if(col < 0 || col >= addColumns.size()) return;
		tableView.getColumns().remove(addColumns.remove(col));
		for(LDIVPLEntry e : entries) e.addAmnts.remove(col);
		// renumber the remaining comparison columns
		for(int i=0;i<addColumns.size();i++) {
			setupAddColumn(addColumns.get(i), i);
		}
		rebuild();
	}

	private LDIDPartList doBuildPartList(int col) {
		// Collects rows with a positive amount in the chosen column (-1 meaning CS) into a new
		// list named PL CS or PL C(n). Zero and negative amounts are left out, and rows hidden by
		// the filter are included because entries is scanned.
		LDIDPartList pl = new LDIDPartList(col>=0? "PL C"+(col+1):"PL CS"); //$NON-NLS-1$ //$NON-NLS-2$
		for(LDIVPLEntry e : entries) {
			int amount = col >= 0 ? e.addAmnts.get(col) : e.amount;
			if(amount > 0) {
				pl.addPart(e.name, e.color, amount, e.origin, false);
			}
		}
		return pl;
	}

	private void createPartList(int col) {
		main.addDataItem(doBuildPartList(col));
	}

	private void exportPartListAsPbg(int col) {
		LDIDPartList pl = doBuildPartList(col);
		main.exportPartListAsPbg(pl);
	}
	
	private void exportPartListAsXml(int col) {
		LDIDPartList pl = doBuildPartList(col);
		main.exportPartListAsXml(pl);
	}

	private void resolveMoved(int col) {
		// Replaces parts that the context maps to another part. For a comparison column, the
		// amount moves to the replacement's row, found in entries, among rows created earlier in
		// this call, or newly created. New rows go to add and are appended after the loop, since
		// adding to entries inside the loop would break its iterator. For CS the editable list is
		// rewritten instead.
		ArrayList<LDIVPLEntry> add = col >= 0 ? new ArrayList<>() : null;
		for(LDIVPLEntry e : entries) {
			int amount = col >= 0 ? e.addAmnts.get(col) : e.amount;
			// Rows with nothing in the chosen column are left as they are.
			if(amount == 0) continue;
			LDrawPart np = main.ctx.getMoveCleanedPart(e.part);
			// null means the part has no mapping; the same part means it needs no change.
			if(np == null || np == e.part) continue;
			if(col >= 0) {
				e.addAmnts.set(col , 0);
				LDIVPLEntry ne = searchEntry(entries, np.loadedFromFilename, e.color);
				if(ne == null) ne = searchEntry(add, np.loadedFromFilename, e.color);
				if(ne == null) {
					ne = createNewEntry(np.loadedFromFilename, e.color, np.description, np);
					add.add(ne);
				}
				// ne comes from entries, add or createNewEntry, so it already has addAmnts padded
				// to cover col; the moved amount is added to what it holds there.
				ne.addAmnts.set(col, ne.addAmnts.get(col) + amount);
			} else {
				// Only reached from the CS menu item, which selUpdated disables unless an editable
				// list exists. The old part is set to 0 and the replacement is given the amount.
				curPartListSourceEditable.updatePart(e.name, e.color, 0, true);
				curPartListSourceEditable.updatePart(np.loadedFromFilename, e.color, amount, false);
			}
		}
		// The CS path calls rebuildItem on the edited tree item; both paths end by rebuilding the
		// rows.
		if(col >= 0) entries.addAll(add);
		else {
			main.rebuildItem(curPartListSourceItem);
		}
		rebuild();
	}

	private void addCurSelAsCol(int source) {
		// Appends a comparison column at index addColumns.size() and gives every row one more
		// value, so the length of each addAmnts stays equal to the column count. Example: with C1
		// and C2 present, copying C1 (source 0) creates C3 holding each row's C1 amount. Indexes
		// at or past the column count are ignored, and nothing happens without a source.
		if(curListSource == null) return;
		if(source >= addColumns.size()) return;
		int myOffset = addColumns.size();

		TableColumn<LDIVPLEntry, String> tc = new TableColumn<>();
		setupAddColumn(tc, myOffset);
		tc.setPrefWidth(60.0);
		tc.setStyle("-fx-alignment: CENTER-RIGHT;"); //$NON-NLS-1$
		tc.setReorderable(false);
		tableView.getColumns().add(tc);
		addColumns.add(tc);

		// source < 0 copies the CS amounts, otherwise the given comparison column
		for(LDIVPLEntry e : entries) e.addAmnts.add(source < 0 ? e.amount : e.addAmnts.get(source));

		refreshFilterAndTable();
	}

	private void setupAddColumn(TableColumn<LDIVPLEntry, String> tc, int col) {
		// Binds a column to comparison index col. The value factory, the edit handler and every
		// menu action capture that index, which is why removeCol calls this again after
		// renumbering. Edits change only the row's addAmnts and trigger no rebuild; a row whose
		// list is too short shows as empty.
		Label colLabel = new Label("C"+(col+1)); //$NON-NLS-1$
		colLabel.setTooltip(new Tooltip("Right click for actions")); //$NON-NLS-1$
		tc.setGraphic(colLabel);
		tc.setCellValueFactory(features -> {
			ArrayList<Integer> e = features.getValue().addAmnts;
			int amount = e.size() > col ? e.get(col) : 0;
			if(amount != 0) return new ReadOnlyStringWrapper(Integer.toString(amount));
			return null;
		});
		tc.setCellFactory(TextFieldTableCell.<LDIVPLEntry> forTableColumn());
		tc.setOnEditCommit(event -> {
			LDIVPLEntry entry = event.getRowValue();
			if(col < 0 || col >= entry.addAmnts.size()) return;
			int newAmount = entry.addAmnts.get(col);
			try {
				newAmount = Integer.parseInt(event.getNewValue());
			} catch(NumberFormatException e) {
				// keep original value on parse error
			}
			entry.addAmnts.set(col, newAmount);
		});
		tc.setEditable(true);

		ContextMenu cm = new ContextMenu();
		MenuItem mi = new MenuItem("Copy row"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			addCurSelAsCol(col);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Create part list from items with amount>0"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			createPartList(col);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Export items with amount>0 as pbg"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			exportPartListAsPbg(col);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Export items with amount>0 as xml"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			exportPartListAsXml(col);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Resolve ~moved parts"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			resolveMoved(col);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Invert amounts of this row"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			multiplyAmounts(col,-1);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Add CS amounts to this row"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			addSubCurSelAsItem(col,true);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Subtract CS amounts from this row"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			addSubCurSelAsItem(col,false);
		});
		cm.getItems().add(mi);
		mi = new MenuItem("Dismiss row"); //$NON-NLS-1$
		mi.setOnAction(event -> {
			removeCol(col);
		});
		cm.getItems().add(mi);
		tc.setContextMenu(cm);
	}

	private void multiplyAmounts(int col, int fac) {
		// Scales one comparison column in every row, including filtered-out rows; the menu passes
		// -1 to flip signs, so 4 becomes -4.
		if(curListSource == null) return;
		if(col < 0 || col >= addColumns.size()) return;
		for(LDIVPLEntry e : entries) {
			e.addAmnts.set(col, e.addAmnts.get(col)*fac);
		}
		refreshFilterAndTable();
	}
	
	private void addSubCurSelAsItem(int col, boolean add) {
		// Adds each row's CS amount to the column or subtracts it. Example: C1 holding 5 with CS 2
		// gives 7 when adding and 3 when subtracting; negative results are kept, but
		// doBuildPartList skips them.
		if(curListSource == null) return;
		if(col < 0 || col >= addColumns.size()) return;
		for(LDIVPLEntry e : entries) {
			e.addAmnts.set(col, add?e.addAmnts.get(col)+e.amount:e.addAmnts.get(col)-e.amount);
		}
		refreshFilterAndTable();
	}
	
	private static String plainName(String name) {
		// Lowercases the name and strips one trailing .dat, so 3001.DAT becomes 3001; used in
		// cache keys and download paths.
		name = name.toLowerCase();
		if(name.endsWith(".dat")) name = name.substring(0,name.length()-4); //$NON-NLS-1$
		return name;
	}
	
	private void getImageFromBricklink(boolean all) {
		// With all set, each row passing the filter is requested, and each request runs as its own
		// background task.
		if(all) {
			for(LDIVPLEntry e:filteredEntries) {
				doGetImageFromBricklink(e);
			}
			return;
		}
		
		LDIVPLEntry entry = tableView.getSelectionModel().getSelectedItem();
		doGetImageFromBricklink(entry);
	}

	private void doGetImageFromBricklink(LDIVPLEntry entry) {
		// Skips rows that already have an image. The background-activity counter goes up by one
		// before the task starts and is lowered on the FX thread when the task stores an image or
		// logs a failure.
		if(entry == null || entry.imgBricklink != null) return;
		
		int blColId = main.ctx.getColorFirstHintIdByLDrawId(entry.color, LDICColorHintSource.BRICKLINK);
		if(blColId<0) {
			main.log("no Bricklink color found for "+entry.color);
			return;
		}
		
		String plainName = plainName(entry.name);
		// The base address can be overridden with the ldi.bricklink.img.url system property;
		// trailing slashes are removed so the paths below join with a single slash.
		String imgBase = System.getProperty("ldi.bricklink.img.url", "https://img.bricklink.com").replaceAll("/+$", "");

		main.log("trying to get Bricklink image for "+entry.name+"/"+blColId);
		
		main.updateBackgroundActivityCounter(1);
		main.runInBackground(new Runnable() {

			@Override
			public void run() {
				// Runs off the FX thread; row fields and nodes are only changed inside
				// Platform.runLater.
				Image img = null;

				try {
					String url = imgBase+"/ItemImage/PN/"+blColId+"/"+plainName+".png";
					// Stored under the key createNewEntry reads, so rows created later with this
					// part and color load it locally.
					InputStream is = main.ctx.loadCachedWebResource("img_bl_"+plainName+"_"+blColId, url, main);
					img = new Image(is, IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH, true, true);
					is.close();
				} catch(IOException e) {}
				
				// fall back to the jpg location
				if(img == null) {
					try {
						String url = imgBase+"/P/"+blColId+"/"+plainName+".jpg";
						InputStream is = main.ctx.loadCachedWebResource("img_bl_"+plainName+"_"+blColId, url, main);
						img = new Image(is, IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH, true, true);
						is.close();
					} catch(IOException e) {
						// Both attempts threw: log, lower the counter and leave the row without an
						// image.
						Platform.runLater(()->{
							main.log("failed to load Bricklink image for "+entry.name+"/"+blColId);
							main.updateBackgroundActivityCounter(-1);
						});
						return;
					}
				}
				
				Image fimg = img;
				if(img != null) {
					Platform.runLater(()->{
						entry.imgBricklink = fimg;
						main.updateBackgroundActivityCounter(-1);
						main.log("successfully loaded Bricklink image for "+entry.name+"/"+blColId);
						
						// The preview changes only if the row is still selected when the image
						// arrives.
						if(entry == tableView.getSelectionModel().getSelectedItem()) {
							previewImgBricklink.setImage(entry.imgBricklink);
						}
						if(imgConfig.isSelected()) tableView.refresh();
					});
				}
			}
			
		});
	
	}

	private void getImageFromRebrickable(boolean all) {

		// Collects the work on the FX thread and raises the counter once by the number of rows. A
		// single background task then handles the rows one after another, and each row lowers the
		// counter once, either in the skip below or in doGetImageFromRebrickable.
		ArrayList<LDIVPLEntry> todo = new ArrayList<>();
		
		if(all) {
			todo.addAll(filteredEntries);
		} else {
			// With no selection this adds null, which the loop counts down and skips.
			todo.add(tableView.getSelectionModel().getSelectedItem());
		}

		main.updateBackgroundActivityCounter(todo.size());
		
		main.runInBackground(new Runnable() {

			@Override
			public void run() {

				int cnt = 0;
				
				for(LDIVPLEntry e:todo) {
					if(e==null || e.imgRebrickable != null) {
						Platform.runLater(()->main.updateBackgroundActivityCounter(-1));
						continue;
					}

					// pause after every 5th request, longer after every 20th
					if((++cnt)%5 == 0) {
						// cnt counts only rows that will be requested, so skipped rows trigger no
						// pause. The 5th, 10th and 15th requests wait one second and the 20th
						// waits three, each before its request is sent.
						int sleep = cnt %20 == 0 ? 3000: 1000;
						try {
							Thread.sleep(sleep);
						} catch(InterruptedException ie) {}
					}
					
					doGetImageFromRebrickable(e);
				}
			
			}
			
		});
		
		
	}

	private void doGetImageFromRebrickable(LDIVPLEntry entry) {
		// Runs on the background thread from getImageFromRebrickable, which has already skipped
		// rows that have an image. It maps the color to the service's id, fetches the candidate
		// image addresses and keeps the first one that loads. Each exit lowers the counter on the
		// FX thread.
		int rbColId = main.ctx.getColorFirstHintIdByLDrawId(entry.color, LDICColorHintSource.REBRICKABLE);
		if(rbColId<0) {
			Platform.runLater(()->{
				main.updateBackgroundActivityCounter(-1);
				main.log("no Rebrickable color found for "+entry.color);
			});
			return;
		}
		
		String plainName = plainName(entry.name);
		
		Platform.runLater(()->main.log("trying to get Rebrickable image for "+entry.name+"/"+rbColId));

		List<String> urls;
		
		try {
			urls = LDIRebrickable.getImagePartURLs(plainName,rbColId);
		} catch(IOException ex) {
			Platform.runLater(()->{
				main.updateBackgroundActivityCounter(-1);
				main.log("error getting Rebrickable image url for "+entry.name+"/"+rbColId+": "+ex.getClass().getName()+": "+ex.getMessage());
			});
			return;
		}
		
		if(urls == null || urls.size()<1) {
			Platform.runLater(()->{
				main.updateBackgroundActivityCounter(-1);
				main.log("no Rebrickable image url found for "+entry.name+"/"+rbColId);
			});
			return;
		}
		
		int index = 0;
		Image img = null;
		
		// try the urls in order until one loads
		while(index<urls.size()) {
			
			try {
				// All candidates share one cache key, so whichever loads first is what
				// createNewEntry finds later.
				InputStream is = main.ctx.loadCachedWebResource("img_rb_"+plainName+"_"+rbColId, urls.get(index), main);
				img = new Image(is, IMG_PREVIEW_WIDTH, IMG_PREVIEW_WIDTH, true, true);
				is.close();
			} catch(IOException e) {
				index++;
				continue;
			}
			break;
		}
		
		// If every candidate threw, null is stored and logged as a failure.
		Image fimg = img;
		Platform.runLater(()->{
			entry.imgRebrickable = fimg;
			main.updateBackgroundActivityCounter(-1);
			if(entry.imgRebrickable == null) {
				main.log("failed to load Rebrickable image for "+entry.name+"/"+rbColId);
			} else {
				main.log("successfully loaded Rebrickable image for "+entry.name+"/"+rbColId);
				
				if(entry == tableView.getSelectionModel().getSelectedItem()) {
					previewImgRebrickable.setImage(entry.imgRebrickable);
				}
			}
			// The Img. column is refreshed either way, so a new image replaces the empty cell.
			if(imgConfig.isSelected()) tableView.refresh();
		});
		
	}
	
}

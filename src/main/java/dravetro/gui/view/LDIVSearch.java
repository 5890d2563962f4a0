package dravetro.gui.view;

import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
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

import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.data.LDIDLooseItem;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.gui.GuiHelper;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.util.StringNumberComparator;

/***
 * Provides the part search view: a filterable table of all parts of the
 * current context with a 3D preview of the selected part.
 *
 */
public class LDIVSearch extends BorderPane implements LDIView {
	
	/**
	 * Number of degrees to add / subtract to part preview object if the 
	 * x+, x-, y+, y- etc buttons are clicked
	 */
	private static final double BUTTON_OBJ_ANGLE_STEP = 15;
	/**
	 * Part preview size in pixels
	 */
	private static final int IMG_WIDTH = 90;
	
	
	// copy of main GUI handle for various purpose (refresh after adding stuff
	// manipulate 3D view, database access...)
	private final LDIGui main;
	
	
	//====================
	// part list stuff
	//====================
	
	/**
	 * all items loaded here, only the filtered ones are shown
	 */
	private final ObservableList<LDrawPart> entries;
	/**
	 * filtered item list, only those shown are here
	 */
	private final FilteredList<LDrawPart> filteredEntries;
	
	/**
	 * table view showing the parts
	 */
	private final TableView<LDrawPart> tableView;
	/**
	 * column optionally displayed when rank sort is selected
	 */
	private final TableColumn<LDrawPart, Number> rankColumn;
	
	
	//====================
	// 3D preview / color / amount
	//====================
	
	/**
	 * bundle, used in the scene to render part to modify it's angles
	 */
	private final LDIPartSceneSettings previewSet;
	/**
	 * part preview element
	 */
	private final LDIPartScene previewPart;
	/**
	 * color selection
	 */
	private final ComboBox<LDICColor> colorSelect;
	/**
	 * amount for part (add to part list or workspace)
	 */
	private final TextField amount;
	/**
	 * "add from table to part list" button
	 */
	private final Button amountAddList;
	/**
	 * "add from table to workspace" button
	 */
	private final Button amountAddWorkspace;
	
	
	//====================
	// filter / statistics
	//====================
	
	/**
	 * filename filter field
	 */
	private final TextField filtFilename;
	/**
	 * description filter field
	 */
	private final TextField filtDescription;
	/**
	 * author filter field
	 */
	private final TextField filtAuthor;
	/**
	 * origin filter selection
	 */
	private final ComboBox<LDIVSOriginFilter> filtOrigin;
	/**
	 * word filter mode selection
	 */
	private final ComboBox<LDIVSWordFilter> filtWord;
	/**
	 * statistics text
	 */
	private final Text statistics;
	
	/**
	 * information, if word filter is set to "rank matches" this is the rank
	 * of the part calculated during that. Used to display in rank column
	 */
	private final HashMap<LDrawPart, Integer> rankMap;
	
	
	//====================
	// intern handling
	//====================
	
	/**
	 * if set, this instance is used as a dialog. Some changes must be made
	 * (color and amount fixed)
	 */
	private boolean asDialog;
	
	
	/**
	 * the item selected in the main GUI item tree - if anything can be added
	 * to part list then it's this
	 */
	private TreeItem<LDIData> curMainSelect;
	
	/**
	 * copy of {@link #curMainSelect} with data unpacked (is really a part list
	 * selected?). Null if no part list is selected
	 */
	private LDIDPartList curPartList;
	
	/**
	 * item currently selected in the search table - has to be set of anything
	 * can be added
	 */
	private LDrawPart curTableSelect;
	
	/**
	 * if the tab is currently selected
	 */
	private boolean isTabSelected;
	
	/**
	 * if {@link #entries} contains the complete part set of the current context
	 * (rebuilt on context change)
	 */
	private boolean contextValid;
	/**
	 * if false, table and preview have to be refreshed on next tab selection
	 */
	private boolean previewValid;
	
	/***
	 * Constructs the panel
	 * @param main Handle on main GUI
	 */
	public LDIVSearch(LDIGui main) {
		this.main = main;
		
		//====================
		// main layout and preview
		// -------------------
		// main controller box, contains preview and rotate buttons etc all in
		// itself
		//====================
		
		VBox controlPane = new VBox();
		controlPane.setPadding(new Insets(10, 10, 10, 10));
		controlPane.setSpacing(10);
		controlPane.setMinSize(200, 100);
		setTop(controlPane);
		
		HBox controlLinePane = new HBox();
		controlLinePane.setSpacing(10);
		controlLinePane.setAlignment(Pos.CENTER_LEFT);
		controlPane.getChildren().add(controlLinePane);
		
		previewSet = new LDIPartSceneSettings();
		previewPart = new LDIPartScene(IMG_WIDTH, IMG_WIDTH, previewSet);
		// The preview is a small thumbnail, so axes would hide the part.
		previewPart.axesGroup.setVisible(false); // hide axes
		previewPart.objectScene.setFill(Color.WHITE); //background of preview view
		controlLinePane.getChildren().add(previewPart.objectScene);

		
		//====================
		// part preview (rotation)
		//====================
		
		//box for right line (reset view etc)
		VBox controlLineRight = new VBox();
		controlLineRight.setSpacing(10);
		controlLinePane.getChildren().add(controlLineRight);

		HBox controlLine = new HBox();
		controlLine.setSpacing(10);
		controlLineRight.getChildren().add(controlLine);

		Button button = new Button("Reset View");
		button.setOnAction(event -> {
			previewSet.resetView();
			previewPart.autoAdjustView();
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		
		button = new Button("x+");
		button.setOnAction(event -> previewSet.objAngleX.set(previewSet.objAngleX.get() + BUTTON_OBJ_ANGLE_STEP));
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		
		button = new Button("x-");
		button.setOnAction(event -> previewSet.objAngleX.set(previewSet.objAngleX.get() - BUTTON_OBJ_ANGLE_STEP));
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		
		button = new Button("y+");
		button.setOnAction(event -> previewSet.objAngleY.set(previewSet.objAngleY.get() + BUTTON_OBJ_ANGLE_STEP));
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		
		button = new Button("y-");
		button.setOnAction(event -> previewSet.objAngleY.set(previewSet.objAngleY.get() - BUTTON_OBJ_ANGLE_STEP));
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		
		button = new Button("z+");
		button.setOnAction(event -> previewSet.objAngleZ.set(previewSet.objAngleZ.get() + BUTTON_OBJ_ANGLE_STEP));
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		
		button = new Button("z-");
		button.setOnAction(event -> previewSet.objAngleZ.set(previewSet.objAngleZ.get() - BUTTON_OBJ_ANGLE_STEP));
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		
		//====================
		// color selection
		//====================
		
		controlLine = new HBox();
		controlLine.setSpacing(10);
		controlLineRight.getChildren().add(controlLine);
		// select color from context
		colorSelect = new ComboBox<LDICColor>();
		colorSelect.setMaxHeight(Double.MAX_VALUE);
		HBox.setHgrow(colorSelect, Priority.ALWAYS);
		colorSelect.setConverter(new StringConverter<LDICColor>() {
			@Override
			public String toString(LDICColor c) {
				if(c == null) return "";
				// Same "id name" form as the list cells, so the closed box shows the color like
				// the drop-down does.
				return Integer.toString(c.id) + " " + c.name;
			}
			@Override
			public LDICColor fromString(String s) { return null; }
		});
		colorSelect.setCellFactory(new Callback<ListView<LDICColor>, ListCell<LDICColor>>() {
			@Override
			public ListCell<LDICColor> call(ListView<LDICColor> p) {
				final ListCell<LDICColor> cell = new ListCell<LDICColor>() {
					private final Circle colPreview = new Circle(8, Color.WHITE);
					
					@Override
					protected void updateItem(LDICColor item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							colPreview.setFill(GuiHelper.rgbaToColor(item.rgbaFace));
							setGraphic(colPreview);
							setText(Integer.toString(item.id) + " " + item.name);
							setTooltip((item.hints != null) ? new Tooltip(LDICColorHint.hintsToString(item.hints)) : null);
						} else {
							setText("");
							setGraphic(null);
							setTooltip(null);
						}
					}
				};
				return cell;
			}
		});
		colorSelect.getSelectionModel().selectedItemProperty().addListener(
				(final ObservableValue<? extends LDICColor> obs, LDICColor oldVal, LDICColor newVal) -> {
					// Marks the preview stale so a hidden tab redraws it on its next selection; a
					// visible tab redraws at once.
					previewValid = false;
					if (isTabSelected)
						refreshPreview();
				});
		controlLine.getChildren().add(colorSelect);

		//====================
		// amount selection / add buttons
		//====================
		
		// amount
		controlLine = new HBox();
		controlLine.setSpacing(10);
		controlLineRight.getChildren().add(controlLine);

		controlLine.getChildren().add(new Text("Amount"));
		
		amount = new TextField();
		amount.setPrefWidth(100);
		controlLine.getChildren().add(amount);
		
		amountAddList = new Button("Add to list");
		amountAddList.setOnAction(event -> addCurrentItemToPartList());
		amountAddList.setMaxHeight(Double.MAX_VALUE);
		amountAddList.setTooltip(new Tooltip("Add current selection to current part list with given amount"));
		amountAddList.setDisable(true);
		controlLine.getChildren().add(amountAddList);
		
		amountAddWorkspace = new Button("Add to workspace");
		amountAddWorkspace.setOnAction(event -> addCurrentItemToWorkspace());
		amountAddWorkspace.setMaxHeight(Double.MAX_VALUE);
		amountAddWorkspace.setTooltip(new Tooltip("Add current selection to workspace with given amount"));
		amountAddWorkspace.setDisable(true);
		controlLine.getChildren().add(amountAddWorkspace);
		
		//====================
		// filter and statistics
		// and settings
		//====================
		
		
		// filter lines: first line contains filename and author
		// and filter options, second description and
		// statistics
		controlLine = new HBox();
		controlLine.setSpacing(10);
		controlPane.getChildren().add(controlLine);
		
		controlLine.getChildren().add(new Text("Filename"));
		
		filtFilename = new TextField(); 
		filtFilename.textProperty().addListener((InvalidationListener) observable
				-> refreshFilterAndTable());
		filtFilename.setPrefWidth(250);
		HBox.setHgrow(filtFilename, Priority.ALWAYS);
		controlLine.getChildren().add(filtFilename);
		
		
		controlLine.getChildren().add(new Text("Author"));
		
		filtAuthor = new TextField(); 
		filtAuthor.textProperty().addListener((InvalidationListener) observable
				-> refreshFilterAndTable());
		filtAuthor.setPrefWidth(250);
		HBox.setHgrow(filtAuthor, Priority.ALWAYS);
		controlLine.getChildren().add(filtAuthor);
		
		
		filtOrigin = new ComboBox<LDIVSOriginFilter>();
		filtOrigin.setPrefWidth(180);
		filtOrigin.getItems().addAll(LDIVSOriginFilter.values());
		// Index 0 is ALL, so no origin filter is active at start.
		filtOrigin.getSelectionModel().clearAndSelect(0);
		filtOrigin.getSelectionModel().selectedItemProperty().addListener(
				(final ObservableValue<? extends LDIVSOriginFilter> obs, LDIVSOriginFilter oldVal, LDIVSOriginFilter newVal) -> {
					refreshFilterAndTable();
		});
		HBox.setHgrow(filtOrigin, Priority.ALWAYS);
		controlLine.getChildren().add(filtOrigin);
		
		
		filtWord = new ComboBox<LDIVSWordFilter>();
		filtWord.setPrefWidth(190);
		filtWord.getItems().addAll(LDIVSWordFilter.values());
		// Index 0 is COMPLETE, so plain substring matching is the default.
		filtWord.getSelectionModel().clearAndSelect(0);
		filtWord.getSelectionModel().selectedItemProperty().addListener(
				(final ObservableValue<? extends LDIVSWordFilter> obs, LDIVSWordFilter oldVal, LDIVSWordFilter newVal) -> {
					refreshFilterAndTable();
				});
		controlLine.getChildren().add(filtWord);
		
		
		// second line: description and statistics
		controlLine = new HBox();
		controlLine.setSpacing(10);
		controlPane.getChildren().add(controlLine);
		
		controlLine.getChildren().add(new Text("Description"));
		
		filtDescription = new TextField(); 
		filtDescription.textProperty().addListener((InvalidationListener) observable
				-> refreshFilterAndTable());
		filtDescription.setPrefWidth(250);
		HBox.setHgrow(filtDescription, Priority.ALWAYS);
		controlLine.getChildren().add(filtDescription);
		
		
		// Placeholder text sized for five-digit counts; it is overwritten on the first filter
		// refresh.
		controlLine.getChildren().add(statistics = new Text("99999 / 99999"));
		
		
		//====================
		// table display. create columns first
		//====================
		
		TableColumn<LDrawPart, String> nameColumn = new TableColumn<>("Item");
		nameColumn.setCellValueFactory((final TableColumn.CellDataFeatures<LDrawPart, String> param)
				-> new ReadOnlyStringWrapper(param.getValue().loadedFromFilename));
		nameColumn.setPrefWidth(150);
		nameColumn.setMinWidth(100);
		
		TableColumn<LDrawPart, String> originColumn = new TableColumn<>("Orig.");
		originColumn.setCellValueFactory((final TableColumn.CellDataFeatures<LDrawPart, String> param) -> {
				LDrawPartOrigin o = param.getValue().origin;
				// Parts without an origin are shown as MISSING so the cell factory below can
				// always look up a known origin by its full name.
				if (o == null) o = LDrawPartOrigin.MISSING;
				return new ReadOnlyStringWrapper(o.nameFull);
			});
		originColumn.setCellFactory(new Callback<TableColumn<LDrawPart, String>, TableCell<LDrawPart, String>>() {
			@Override
			public TableCell<LDrawPart, String> call(TableColumn<LDrawPart, String> p) {
				final TableCell<LDrawPart, String> cell = new TableCell<LDrawPart, String>() {
					private final Circle orgPreview = new Circle(8, Color.WHITE);

					@Override
					protected void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item);
							// Works because the cell value is the nameFull of an origin, as
							// produced by the value factory above.
							LDrawPartOrigin o = LDrawPartOrigin.getByFullName(item);
							orgPreview.setFill(GuiHelper.rgbaToColor(o.rgbaCol));
							setGraphic(orgPreview);
							setTooltip(new Tooltip(o.explanation));
						} else {
							setText("");
							setGraphic(null);
							setTooltip(null);
						}
					}
				};
				return cell;
			}
		});
		originColumn.setPrefWidth(60);

		
		TableColumn<LDrawPart, String> descColumn = new TableColumn<>("Description");
		descColumn.setCellValueFactory((final TableColumn.CellDataFeatures<LDrawPart, String> param)
				-> new ReadOnlyStringWrapper(param.getValue().description));
		descColumn.setPrefWidth(430);
		descColumn.setMinWidth(100);
		
		TableColumn<LDrawPart, String> authColumn = new TableColumn<>("Author");
		authColumn.setCellValueFactory((final TableColumn.CellDataFeatures<LDrawPart, String> param)
				-> new ReadOnlyStringWrapper(param.getValue().author));
		authColumn.setPrefWidth(170);
		authColumn.setMinWidth(100);
		
		rankMap = new HashMap<>();
		rankColumn = new TableColumn<>("Rank");
		rankColumn.setVisible(false);
		// Returns null for parts without a rank, which leaves the cell empty outside rank mode.
		rankColumn.setCellValueFactory((final TableColumn.CellDataFeatures<LDrawPart, Number> param) -> {
			Integer rank = rankMap.get(param.getValue());
			if (rank == null) return null;
			return new ReadOnlyIntegerWrapper(rank);
		});
		rankColumn.setPrefWidth(60);
		rankColumn.setMinWidth(60);
		
		//====================
		// table view
		//====================
		entries = FXCollections.observableArrayList();
		filteredEntries = new FilteredList<>(entries);
		SortedList<LDrawPart> sortedEntries = new SortedList<>(filteredEntries);
		// complete construction of table
		tableView = new TableView<>();
		// Binding to the table comparator lets clicks on column headers sort the filtered view
		// without touching the loaded entries.
		sortedEntries.comparatorProperty().bind(tableView.comparatorProperty());
		tableView.setItems(sortedEntries);
		tableView.setManaged(true);
		tableView.setPlaceholder(new Label("No item to show (selection has no or empty list or all items are filtered)"));
		
		// don't move columns
		nameColumn.setReorderable(false);
		originColumn.setReorderable(false);
		descColumn.setReorderable(false);
		authColumn.setReorderable(false);
		rankColumn.setReorderable(false);
		tableView.getColumns().add(nameColumn);
		tableView.getColumns().add(originColumn);
		tableView.getColumns().add(descColumn);
		tableView.getColumns().add(authColumn);
		tableView.getColumns().add(rankColumn);
		// selection handling, then put table into center
		tableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tableView.getSelectionModel().setCellSelectionEnabled(false);
		tableView.getSelectionModel().selectedItemProperty().addListener(this::partInTableSelUpdated);
		setCenter(tableView);
	}
	
	@Override
	public void contextChanged() {
		// pretty straight forward
		colorSelect.getItems().clear();
		colorSelect.getItems().addAll(main.ctx.getColors());
		colorSelect.getSelectionModel().select(main.ctx.getColorById(0));
		contextValid = false;
		previewValid = false;
		
		// While the tab is hidden the reload is postponed; onTabSelection starts it because
		// previewValid is now false.
		if (isTabSelected)
			rebuildTable();
	}
	
	@Override
	public void invalidateItem(TreeItem<LDIData> invalid) { }
	
	@Override
	public void onTabSelection(boolean state) {
		// The table is rebuilt only when the tab becomes selected while the preview is stale;
		// otherwise only the selection state is stored.
		if (!isTabSelected && state && !previewValid) {
			isTabSelected = true;
			rebuildTable();
		} else {
			isTabSelected = state;
		}
	}
	
	@Override
	public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active) {
		curMainSelect = newSel;
		// Null when the tree selection is not a part list that may be changed, which keeps the
		// list button disabled.
		curPartList = main.getAsUnfixedPartList(newSel);
		updateAddButtonStates();
	}
	
	
	/**
	 * Init dialog part search instance (select part, color and amount, only view part info
	 * and let the user choose whether to add or not)
	 * 
	 * @param partname Part name
	 * @param description Description to search for
	 * @param colId The color that was selected at the scene
	 * @param dispAmount Amount parts to add
	 */
	public void initDialogPartSearch(String partname, String description, int colId, int dispAmount) {
		asDialog = true;
		
		// Clears the colors and the loaded part set, and resets the color to id 0, so the
		// requested color must be selected afterwards.
		contextChanged(); // refresh colors and invalidate loaded part set
		
		// color has to be set after the context refresh, else it is reset;
		// amount is fixed and the add buttons are hidden in dialog mode
		LDICColor col = main.ctx.getColorById(colId);
		if (col != null)
			colorSelect.getSelectionModel().select(col);
		
		amount.setText(Integer.toString(dispAmount));
		amount.setDisable(true);
		amountAddList.setVisible(false);
		amountAddWorkspace.setVisible(false);
		// re-init
		isTabSelected = true;
		filtFilename.setText(partname);
		filtDescription.setText(description);
		filtWord.setValue(LDIVSWordFilter.RANK);
		// This call returns early while the context is invalid; the following rebuildTable loads
		// the entries and then filters with the fields set above.
		refreshFilterAndTable();
		rebuildTable();
		// now the search dialog is ready to work
	}
	
	/**
	 * Get selected part if any
	 * @return Selected part or null if nothing is selected
	 */
	public LDrawPart getSelectedPart() {
		return curTableSelect;
	}
	
	
	//==========================================
	// INTERN STUFF
	// ============================================
	
	/**
	 * enables or disables "Add" buttons based on whether a part is selected in
	 * the table and (for the list button) a part list is selected in the main tree
	 */
	private void updateAddButtonStates() {
		// Adding to a list needs both a table selection and an unfixed part list in the main tree;
		// the workspace needs only the table selection.
		amountAddList.setDisable(curPartList == null || curTableSelect == null);
		amountAddWorkspace.setDisable(curTableSelect == null);
	}
	
	/**
	 * Add currently selected part from GUI parts table to current list.
	 * Does nothing if no part is selected or no list selected.
	 * Make sure button "Add to list" is disabled in these cases
	 */
	private void addCurrentItemToPartList() {
		// Repeats the button's enabled state check, because the selections can change after the
		// button state was last updated.
		if (curPartList == null || curTableSelect == null)
			return;
		
		// get color
		LDICColor lcol = colorSelect.getSelectionModel().getSelectedItem();
		// Falls back to color id 0 when no color is selected.
		int colId = (lcol == null) ? 0 : lcol.id;
		// get amount
		int count = 1;
		try {
			count = Integer.parseInt(amount.getText());
		} catch(NumberFormatException ex) { }
		
		// add to part list
		curPartList.addPart(curTableSelect.loadedFromFilename, colId, count, curTableSelect.origin, false);
		// update GUI
		main.rebuildItem(curMainSelect);
	}
	
	/**
	 * Add currently selected part from GUI parts table to the workspace.
	 * Does nothing if no part is selected
	 */
	private void addCurrentItemToWorkspace() {
		if (curTableSelect == null) return;
		
		// get color
		LDICColor lcol = colorSelect.getSelectionModel().getSelectedItem();
		int colId = (lcol == null) ? 0 : lcol.id;
		// get amount
		int count = 1;
		try {
			count = Integer.parseInt(amount.getText());
		} catch(NumberFormatException ex) { }
		
		// add to workspace
		main.addDataItem(new LDIDLooseItem(curTableSelect.loadedFromFilename, colId, count));
	}
	
	/***
	 * Will check if all text entries in packed string (optimized for
	 * speed since it's called for every table part filter event) match.
	 * Set must be trimmed, checked part doesn't have to
	 * @param in Text to check
	 * @param chks Words to check, trimmed and lower case
	 * @return True if all words are matched
	 */
	private boolean checkWords(String in, String[] chks) {
		// A missing text counts as a match, so parts without a description or author are not
		// hidden by a word filter on that field.
		if (in == null) return true;
		in = in.toLowerCase();
		for (String chk : chks) {
			chk = chk.trim();
			// Empty words, as produced by a leading space, are ignored instead of matching
			// everything.
			if (chk.length() != 0 && !in.contains(chk)) return false;
		}
		return true;
	}
	
	/**
	 * Count word matches in packed string, return 0 if none matches
	 * @param in Text to check
	 * @param chks Words to check, trimmed and lower case
	 * @return Number of matches found
	 */
	private int countWords(String in, String[] chks) {
		// A missing text adds nothing to the rank, unlike checkWords where it passes.
		if (in == null) return 0;
		int cnt = 0;
		in = in.toLowerCase();
		
		// solution if a lot of strings to check (much)
		if (chks.length > 12) {
			for (String chk : chks) {
				chk = chk.trim();
				if (chk.length() != 0 && in.contains(chk)) cnt++;
			}
		} else {
			// solution if only a few strings to check (few):
			// create all non-empty combinations of the words, concatenated in
			// their given order, and check each against the text with
			// whitespace removed.
			// words: a, b, c
			// combinations w/o empty: 
			// a, b, c, ab, ac, bc, abc
			// each one contained adds 1 to count -> max in this example is 7
			in = in.replaceAll("\\s", "");
			
			// Each subset of the words is one bit pattern of i from 1 to max-1; with 3 words max
			// is 8, giving 7 combinations, and 12 words give 4095 combinations per field and part.
			int max = (1 << chks.length); // number of combinations including empty (-1)
			StringBuilder sb = new StringBuilder();
			// Starts at 1 so the empty combination is skipped; otherwise an empty string would
			// always match and every part would get rank at least 1.
			for (int i = 1; i < max; i++) {
				sb.setLength(0);
				// concatenate the words selected by the bits of i
				for (int j = 0; j < chks.length; j++) {
					// Words are appended in the order they were typed, so a reordered combination
					// never matches; "ba" is not tried for the words a, b.
					if ((i & (1 << j)) != 0) {
						sb.append(chks[j]);
					}
				}//for j
				// The words of chks are not trimmed in this branch; they come from splitting on
				// single spaces after collapsing whitespace, so only a leading space in the field
				// yields an empty word, and an empty combination part contributes nothing to the
				// concatenation.
				if (in.contains(sb.toString())) cnt++;
			}//for i
		}
		return cnt;
	}
	
	/**
	 * Replace all non-number non-letters with spaces and collapse whitespace
	 * @param text Text
	 * @return Same text with no or less special characters
	 */
	private String removeSpecialChars(String text) {
		// Expects lower case input: upper case letters would also be replaced by spaces. For
		// example "3001 brick" stays "3001 brick", and "2x4-plate!" becomes "2x4 plate ".
		return text.replaceAll("[^a-z0-9]"," ").replaceAll("\\s+"," ");
	}
	
	/**
	 * Update filter with new values, refresh the GUI table with the new settings
	 * and update the preview. Is triggered on filter field, origin etc changes.
	 * In rank mode the rank of each shown part is calculated as well.
	 */
	private void refreshFilterAndTable() {
		// Filtering before the part headers are loaded or while the tab is hidden is skipped;
		// rebuildTable calls this again once the entries are in place.
		if (!contextValid || !isTabSelected)
			return;
		
		// get strings
		LDIVSWordFilter word = filtWord.getValue();
		LDIVSOriginFilter origin = filtOrigin.getValue();
		
		// ranks are recalculated by the predicate
		rankMap.clear();
		
		// Any filter mode other than COMPLETE and WORDS takes the rank branch, including a null
		// value.
		if (word == LDIVSWordFilter.COMPLETE) {
			String filename = filtFilename.getText().toLowerCase();
			String description = filtDescription.getText().toLowerCase();
			String author = filtAuthor.getText().toLowerCase();
			
			rankColumn.setVisible(false);
			filteredEntries.setPredicate(p -> {
				// always check origin first
				if (origin != LDIVSOriginFilter.ALL && origin.reqOrigin != p.origin)
					return false;  // origin mismatch
				
				if (filename.length() > 0 && !p.loadedFromFilename.toLowerCase().contains(filename))
					return false;
				
				// Parts without a description or author never match a non-empty filter on that
				// field.
				if (description.length() > 0 && (p.description == null || !p.description.toLowerCase().contains(description)))
					return false;
				
				if (author.length() > 0 && (p.author == null || !p.author.toLowerCase().contains(author)))
					return false;
				
				// check succeeded
				return true;
			});
		} else {
			
			String filename = removeSpecialChars(filtFilename.getText().toLowerCase());
			String description = removeSpecialChars(filtDescription.getText().toLowerCase());
			String author = removeSpecialChars(filtAuthor.getText().toLowerCase());
			
			if (word == LDIVSWordFilter.WORDS) {
				rankColumn.setVisible(false);
				
				// seperate strings. Null means no filtering on that field
				final String[] wfilenames = (filename.length() == 0) ? null : filename.split(" ");
				final String[] wdescriptions = (description.length() == 0) ? null : description.split(" ");
				final String[] wauthors = (author.length() == 0) ? null : author.split(" ");
				
				filteredEntries.setPredicate(p -> {
					// always check origin first
					if (origin != LDIVSOriginFilter.ALL && origin.reqOrigin != p.origin)
						return false;  // origin mismatch
					
					// each of the words must match
					if (wfilenames != null && !checkWords(p.loadedFromFilename, wfilenames))
						return false;
					
					if (wdescriptions != null && !checkWords(p.description, wdescriptions))
						return false;
					
					if (wauthors != null && !checkWords(p.author, wauthors))
						return false;
					
					// check succeeded
					return true;
				});
			} else {
				// else: use ranks, sorted from highest to lowest
				if (!rankColumn.isVisible()) {
					rankColumn.setVisible(true);
					rankColumn.setSortType(TableColumn.SortType.DESCENDING);
					tableView.getSortOrder().add(rankColumn);
				}

				// seperate strings. Null means no filtering on that field
				final String[] ffilenames = (filename.length() == 0) ? null : filename.split(" ");
				final String[] fdescriptions = (description.length() == 0) ? null : description.split(" ");
				final String[] fauthors = (author.length() == 0) ? null : author.split(" ");
				
				filteredEntries.setPredicate(p -> {
					// sum of matches over all fields
					int rank = 0;
					// always check origin first
					if (origin != LDIVSOriginFilter.ALL && origin.reqOrigin != p.origin)
						return false;  // origin mismatch
					
					// make ranks
					if (ffilenames != null) {
						rank += countWords(p.loadedFromFilename, ffilenames);
					}
					if (fdescriptions != null) {
						rank += countWords(p.description, fdescriptions);
					}
					if (fauthors != null) {
						rank += countWords(p.author, fauthors);
					}

					// rank zero means no match, hide it
					if (rank == 0)
						return false;
					// it will be displayed, so remember the rank for the rank column
					rankMap.put(p, rank);
					
					// check succeeded
					return true;
				});
			}
		}
		// force table update (must be after rank map recalculation)
		tableView.refresh();
		updateAddButtonStates();
		
		// update statistics number, preview
		statistics.setText(Integer.toString(filteredEntries.size()) + " / " + Integer.toString(entries.size()));
		
		refreshPreview();
	}
	
	/**
	 * Update part selection if item in GUI table was clicked
	 * @param obs Ignored
	 * @param oldSel Ignored
	 * @param newSel Item selected in table
	 */
	private void partInTableSelUpdated(ObservableValue<? extends LDrawPart> obs, LDrawPart oldSel, LDrawPart newSel) {
		curTableSelect = newSel;
		// The old preview is cleared at once so that on an empty selection no stale part remains
		// visible.
		previewPart.renderGroup.getChildren().clear();
		updateAddButtonStates(); // new selection
		
		if (curTableSelect == null)
			return; // nothing selected: preview stays empty
		
		refreshPreview();
	}
	
	/***
	 * Constructs 3D part preview of the selected part
	 */
	private void refreshPreview() {
		// clear 3D
		previewPart.renderGroup.getChildren().clear();
		
		if (curTableSelect == null)
			return;
		
		// load the full part for rendering
		LDrawPart toRender = main.ctx.getPart(null, curTableSelect.loadedFromFilename, main);
		// create colored part
		LDICColor col = colorSelect.getSelectionModel().getSelectedItem();
		// Falls back to color 16 when nothing is selected.
		int colId = (col != null) ? col.id : 16; //default color
		LDIPartRender lbcColored = LDIPartRender.buildPartAtOrigin(main.ctx, toRender, colId, -1, main);
		// If the part cannot be built the preview stays empty, since the render group was cleared
		// above.
		if (lbcColored != null) {
			// must update view
			previewSet.resetView();
			previewPart.renderGroup.getChildren().add(lbcColored.dest);
			previewPart.autoAdjustView();
		}
	}
	
	/**
	 * Clear existing entries, load all matching entries as specified in current context and fill
	 * it into main table
	 */
	private void rebuildTable() {
		// Second stage of the rebuild: once the entries are loaded this only refreshes the filter,
		// so the recursive calls below end here.
		if (contextValid) {
			// entries are already loaded, only filter and preview need refreshing
			previewValid = true;
			refreshFilterAndTable();
			return;
		}
		
		// Clearing here keeps the table empty while the background task loads, so the old
		// context's parts are not shown.
		entries.clear();
		
		// Dialog mode loads on the calling thread so the entries are ready when
		// initDialogPartSearch returns.
		if (!asDialog) {
			// search from main GUI: load in background task
			main.runAndWait("Loading part list...", new Task<Void>() {
				@Override
				protected Void call() {
					// load list of all part headers
					final List<LDrawPart> list = main.ctx.getAllPartHeaders(main);
					// sort
					list.sort((o1, o2) -> StringNumberComparator.compare(o1.loadedFromFilename, o2.loadedFromFilename));
					
					// GUI update
					Platform.runLater(new Runnable() {
						// GUI
						@Override
						public void run() {
							entries.addAll(list);
							// now everything is set in table
							contextValid = true;
							// Called again on the GUI thread to run the filter stage now that the
							// entries exist.
							rebuildTable(); // now refreshes filter and table
						}
					});
					return null;
				}
			});
		} else {
			// dialog mode: load directly
			final List<LDrawPart> list = main.ctx.getAllPartHeaders(main);
			// sort
			list.sort((o1, o2) -> StringNumberComparator.compare(o1.loadedFromFilename, o2.loadedFromFilename));
			entries.addAll(list);
			// now everything is set in table 
			contextValid = true;
			rebuildTable(); // now refreshes filter and table
		}
	}

	
	//==========================================
	// INTERN ENUMERATIONS
	// ============================================
	
	/**
	 * Enumeration for options in the combo boxes
	 */
	private enum LDIVSWordFilter {
		/**
		 * Complete string including spaces has to match & no rank system
		 */
		COMPLETE("complete string"),
		/***
		 * All words has to match (each word as stand alone substring) & no rank system
		 */
		WORDS("words exactly"),
		/**
		 * Ignore order. Create rank from matches. 0 is auto-hide
		 */
		RANK("rank matches");
		
		//===============================
		
		/**
		 * String with description
		 */
		public final String text;
		
		/***
		 * Single enum constructor
		 * @param text String with description
		 */
		private LDIVSWordFilter(String text) { this.text = text; }
		
		/***
		 * Return text
		 * @return Text
		 */
		@Override
		public String toString() {
			return text;
		}
	}
	
	/**
	 * Enumeration for options in the combo boxes
	 */
	private enum LDIVSOriginFilter {
		/***
		 * No origin filtering at all, display official and non official
		 */
		ALL("all origins", null),
		/**
		 * Display official only, no unofficial part left
		 */
		OFFICIAL("official only", LDrawPartOrigin.OFFICIAL),
		/**
		 * Display unofficial parts only, no official part left
		 */
		UNOFFICIAL("unofficial only", LDrawPartOrigin.UNOFFICIAL);
		
		//===============================
		
		/**
		 * String with description
		 */
		public final String text;
		/**
		 * If not null, the origin that is ACCEPTED. If null, all are accepted.
		 */
		public final LDrawPartOrigin reqOrigin;
		
		/***
		 * Single enum constructor
		 * @param text String with description
		 * @param reqOrigin If not null, the origin that is ACCEPTED. If null, all are accepted.
		 */
		private LDIVSOriginFilter(String text, LDrawPartOrigin reqOrigin) { this.text = text; this.reqOrigin = reqOrigin; }
		
		/***
		 * Return text
		 * @return Text
		 */
		@Override
		public String toString() {
			return text;
		}
	}
}

/*
 * Lets the user edit an LDIContext in a dialog and, on OK, returns a newly built context. The
 * constructor copies the part sources, web cache path, default author, internal-colors flag and
 * color list from main.ctx into widgets and two observable lists. Buttons and per-row table
 * actions change those lists through the private helpers. Selecting a table row copies its values
 * into the entry line above it, so the values can be changed and added again. Every action that
 * edits the color list clears the internal-colors checkbox, so buildContext uses the edited list.
 * The result converter calls buildContext only for OK; any other button gives null.
 */
package dravetro.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import dravetro.base.LDIWorker;
import dravetro.base.LDIWorkerColor;
import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;
import dravetro.context.LDICColorProp;
import dravetro.context.LDICPDir;
import dravetro.context.LDICPTest;
import dravetro.context.LDICPZip;
import dravetro.context.LDICPartSource;
import dravetro.context.LDIContext;
import dravetro.ext.LDIBricklink;
import dravetro.ext.LDIRebrickable;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Configuration context for GUI
 */
public class LDIGConfigContext extends Dialog<LDIContext> {

    /**
     * Labels for the source types, listed in this order in the type combo box. selType,
     * browseAddSource and addSource switch on these same constants. psSelUpdated selects a type by
     * index (0, 1, 2), so the order of items in the combo box must stay as it is.
     */
    private static final String T_DIR = "Directory";
    private static final String T_ZIP = "ZIP-File";
    private static final String T_TEST = "Test";

    /**
     * Short origin texts used as cell values in the Origin column. The cell factory switches on
     * them to pick a green or orange marker; the SELF origin maps to an empty string and gets no
     * marker.
     */
    private static final String O_OFC = "ofc";
    private static final String O_UNO = "uno";

    /**
     * Only main.ctx is read, and only in the constructor, to fill the initial values of the
     * widgets and lists.
     */
    private final LDIGui main;
    private final ComboBox<String> psOrigin;
    private final ComboBox<String> psType;
    private final javafx.scene.text.Text psDestLabel;
    private final TextField psDest;
    private final Button psBrowse;
    /**
     * Working list of part sources, backing partSourcesView directly, so adding or removing
     * entries here changes the table. buildContext copies the entries into the new context in this
     * order.
     */
    private final ObservableList<LDICPartSource> partSources;
    private final TableView<LDICPartSource> partSourcesView;
    private final CheckBox webCacheActive;
    private final TextField webCachePath;
    private final TextField defaultAuthor;
    private final CheckBox colInternal;
    private final TextField colName, colId, colFace, colEdge, colHints;
    private final ComboBox<LDICColorProp> colProp;
    /**
     * Working color list behind colorsView. The Face and Edge cells look up entries by row index
     * in this list, so its order must match the order of the displayed rows.
     */
    private final ObservableList<LDICColor> colors;
    private final TableView<LDICColor> colorsView;

    /**
     * Create context configuration dialog filled from the actual context
     *
     * @param imain main holder
     */
    @SuppressWarnings("unchecked")
    public LDIGConfigContext(LDIGui imain) {

        // holder
        main = imain;

        // complete dialog
        DialogPane dialogPane = getDialogPane();
        // The dialog is resizable so the extra height can go to the colors table, which is set to
        // grow vertically.
        setResizable(true);
        setHeaderText("Configure context");
        setTitle("LDInspector: configure context");

        // vbox: main separating container
        VBox content=new VBox();
        content.setSpacing(10.0);
        dialogPane.setContent(content);

        // the first line: part source browse elements
        HBox line = new HBox();
        line.setSpacing(10.0);
        line.setAlignment(Pos.CENTER_LEFT);
        content.getChildren().add(line);
        // addSource reads only the selected index of this box: index 0 means official, any other
        // index means unofficial.
        line.getChildren().add(psOrigin=new ComboBox<>());
        psOrigin.getItems().addAll("official","unofficial");
        psOrigin.getSelectionModel().clearAndSelect(0);
        line.getChildren().add(psType=new ComboBox<>());
        // The first item is selected before the listener is attached, so selType is not called for
        // it. The initial "Path" label already matches what selType would set for Directory.
        psType.getItems().addAll(T_DIR,T_ZIP,T_TEST);
        psType.getSelectionModel().clearAndSelect(0);
        psType.getSelectionModel().selectedItemProperty().addListener((obs,oldVal,newVal)-> {
            selType(newVal);
        });
        // selType changes this label to "Path" or "File", or blanks it for Test.
        line.getChildren().add(psDestLabel = new javafx.scene.text.Text("Path"));
        line.getChildren().add(psDest = new TextField());
        psDest.setPrefWidth(400);
        psDest.setMinWidth(50);
        psDest.setMaxWidth(Double.MAX_VALUE);
        psDest.setTooltip(new Tooltip("absolute or relative pathname/filename to this part source"));
        // Gives the path field all the horizontal space the other controls leave over.
        HBox.setHgrow(psDest,Priority.ALWAYS);
        Button button;
        line.getChildren().add(button = new Button("Add"));
        // Add uses the text of the path field exactly as it is entered.
        button.setOnAction(event->addSource());
        // selType hides this button for the Test type, which has no path to browse.
        line.getChildren().add(psBrowse = new Button("Browse+Add"));
        psBrowse.setOnAction(event->browseAddSource());

        // the second line: all added sources
        partSources = FXCollections.observableArrayList(main.ctx.getSources());
        partSourcesView = new TableView<>(partSources);
        partSourcesView.setPrefHeight(200);
        partSourcesView.setMinHeight(200);
        partSourcesView.setPlaceholder(new javafx.scene.text.Text("no part sources configured"));
        content.getChildren().add(partSourcesView);
        // actions column
        TableColumn<LDICPartSource,Void> colAct = new TableColumn<>("Act.");
        // Each non-empty row gets up, down and del buttons. Each button reads getIndex() when
        // clicked, so it acts on the row the cell shows at that moment, even after cells are
        // reused.
        colAct.setCellFactory(new Callback<>() {
            @Override
            public TableCell<LDICPartSource,Void> call(TableColumn<LDICPartSource,Void> column) {
                return new TableCell<>() {
                    private final HBox box = new HBox();
                    private final Button up = new Button("up");
                    private final Button down = new Button("down");
                    private final Button del = new Button("del");
                    {
                        box.setSpacing(3.0);
                        box.getChildren().addAll(up,down,del);
                        up.setOnAction(event->upSource(getIndex()));
                        down.setOnAction(event->downSource(getIndex()));
                        del.setOnAction(event->delSource(getIndex()));
                    }
                    @Override
                    protected void updateItem(Void item,boolean empty) {
                        super.updateItem(item,empty);
                        // Rows below the last source are empty and show no buttons.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            int ind = getIndex();
                            // The first row cannot move up and the last row cannot move down. With
                            // three sources, row 0 has up disabled, row 2 has down disabled, and
                            // row 1 has both enabled.
                            up.setDisable(ind == 0);
                            down.setDisable(ind == partSources.size()-1);
                            setGraphic(box);
                        }
                    }
                };
            }
        });
        colAct.setSortable(false);
        colAct.setPrefWidth(150);
        colAct.setMinWidth(150);
        partSourcesView.getColumns().add(colAct);
        // column official
        TableColumn<LDICPartSource,String> psStrCol = new TableColumn<>("Origin");
        // The default case shares the SELF branch, so any origin other than OFFICIAL or UNOFFICIAL
        // shows as an empty string with no marker.
        psStrCol.setCellValueFactory(param-> {
            switch (param.getValue().origin) {
                default:
                case SELF:
                    return new ReadOnlyStringWrapper("");
                case OFFICIAL:
                    return new ReadOnlyStringWrapper(O_OFC);
                case UNOFFICIAL:
                    return new ReadOnlyStringWrapper(O_UNO);
            }
        });
        psStrCol.setCellFactory(new Callback<>() {
            @Override
            public TableCell<LDICPartSource,String> call(TableColumn<LDICPartSource,String> column) {
                return new TableCell<>() {
                    @Override
                    protected void updateItem(String item,boolean empty) {
                        super.updateItem(item,empty);
                        // A null item means an empty row. Text, graphic and tooltip are cleared
                        // there so a reused cell does not keep a marker from an earlier row.
                        if (item != null) {
                            setText(item);
                            switch (item) {
                                case O_OFC:
                                    // A radius-8 circle marks the origin next to its text.
                                    setGraphic(new javafx.scene.shape.Circle(8,javafx.scene.paint.Color.LIGHTGREEN));
                                    setTooltip(new Tooltip("part is official"));
                                    break;
                                case O_UNO:
                                    setGraphic(new javafx.scene.shape.Circle(8,javafx.scene.paint.Color.ORANGE));
                                    setTooltip(new Tooltip("part is unofficial"));
                                    break;
                                default:
                                    setGraphic(null);
                                    setTooltip(null);
                                    break;
                            }
                        } else {
                            setText("");
                            setGraphic(null);
                            setTooltip(null);
                        }
                    }
                };
            }
        });
        psStrCol.setSortable(false);
        psStrCol.setPrefWidth(70);
        psStrCol.setMinWidth(70);
        partSourcesView.getColumns().add(psStrCol);
        // column type
        psStrCol = new TableColumn<>("Type");
        // The Type and Destination columns show the strings the source returns from getType and
        // getDest.
        psStrCol.setCellValueFactory(param->new ReadOnlyStringWrapper(param.getValue().getType()));
        psStrCol.setSortable(false);
        psStrCol.setPrefWidth(70);
        psStrCol.setMinWidth(70);
        partSourcesView.getColumns().add(psStrCol);
        // column destination
        psStrCol = new TableColumn<>("Destination");
        psStrCol.setCellValueFactory(param->new ReadOnlyStringWrapper(param.getValue().getDest()));
        psStrCol.setSortable(false);
        psStrCol.setPrefWidth(350);
        psStrCol.setMinWidth(250);
        partSourcesView.getColumns().add(psStrCol);
        // select sources to modify line
        partSourcesView.getSelectionModel().selectedItemProperty().addListener((obs,oldSel,newSel)-> {
            psSelUpdated(newSel);
        });

        // the third line: web cache state
        line = new HBox();
        line.setSpacing(10.0);
        line.setAlignment(Pos.CENTER_LEFT);
        content.getChildren().add(line);
        webCacheActive = new CheckBox("Use cache for web resources");
        line.getChildren().add(webCacheActive);
        // A null web cache means caching is off: the checkbox stays unticked and the path field
        // starts empty.
        String webCache = main.ctx.getWebCache();
        if (webCache != null) {
            webCacheActive.setSelected(true);
        } else {
            webCache = "";
        }
        line.getChildren().add(webCachePath = new TextField(webCache));
        webCachePath.setPrefWidth(400);
        webCachePath.setMinWidth(50);
        webCachePath.setMaxWidth(Double.MAX_VALUE);
        webCachePath.setTooltip(new Tooltip("absolute or relative pathname/filename-prefix for web cached resources"));
        HBox.setHgrow(webCachePath,Priority.ALWAYS);
        // Any edit of the cache path ticks the checkbox, including a path set by Browse. The
        // listener is added after the initial text is set, so the loaded value does not tick it.
        webCachePath.textProperty().addListener((obs,oldVal,newVal)->{ webCacheActive.setSelected(true);});
        line.getChildren().add(button=new Button("Browse"));
        button.setOnAction(event->{
            // A null result means the dialog was cancelled, and the field is then left as it is.
            File f = GuiHelper.showDirOpenDialog("Set Web Cache Path",false);
            if (f!=null) {
                String base = f.getAbsolutePath();
                // Appends a slash so the path works as a directory prefix, for example
                // "/tmp/cache" becomes "/tmp/cache/".
                if (!base.endsWith("/"))
                    base+="/";
                webCachePath.setText(base);
            }
        });

        // the fourth line: default author
        line = new HBox();
        line.setSpacing(10.0);
        line.setAlignment(Pos.CENTER_LEFT);
        content.getChildren().add(line);
        line.getChildren().add(new javafx.scene.text.Text("Default author"));
        // A null author is shown as an empty field; buildContext turns a blank field back into
        // null.
        String defAuthor = main.ctx.getDefaultAuthor();
        if (defAuthor==null)
            defAuthor = "";
        line.getChildren().add(defaultAuthor = new TextField(defAuthor));
        defaultAuthor.setPrefWidth(400);
        defaultAuthor.setMinWidth(50);
        defaultAuthor.setMaxWidth(Double.MAX_VALUE);
        defaultAuthor.setTooltip(new Tooltip("default author to be used when setting author"));
        HBox.setHgrow(defaultAuthor,Priority.ALWAYS);

        // the fifth line: color config
        line = new HBox();
        line.setSpacing(10.0);
        line.setAlignment(Pos.CENTER_LEFT);
        content.getChildren().add(line);
        colInternal = new CheckBox("Use internal color list");
        // Starts from the context's flag. Clearing, loading, web-updating or adding colors all
        // untick it.
        colInternal.setSelected(main.ctx.getInternalColorsState());
        line.getChildren().add(colInternal);
        line.getChildren().add(button=new Button("Clear all"));
        button.setOnAction(event->clearColorList());
        line.getChildren().add(button=new Button("Add/update from internal list"));
        button.setOnAction(event->loadColorsFromInternalList());
        line.getChildren().add(button=new Button("Add/update from LDraw file"));
        button.setOnAction(event->loadColorsFromFile());
        line.getChildren().add(button=new Button("Web-update from Bricklink"));
        button.setOnAction(event->updateColorMappingForBricklink());
        line.getChildren().add(button=new Button("Web-update from Rebrickable"));
        button.setOnAction(event->updateColorMappingForRebrickable());

        // the sixth line: color entry
        line = new HBox();
        line.setSpacing(10.0);
        line.setAlignment(Pos.CENTER_LEFT);
        content.getChildren().add(line);
        line.getChildren().add(new javafx.scene.text.Text("Id"));
        line.getChildren().add(colId = new TextField());
        // Parsed as a decimal integer by addReplColor.
        colId.setPrefWidth(50);
        colId.setMinWidth(50);
        colId.setTooltip(new Tooltip("decimal id"));
        line.getChildren().add(new javafx.scene.text.Text("Name"));
        line.getChildren().add(colName = new TextField());
        colName.setPrefWidth(200);
        colName.setMinWidth(80);
        colName.setTooltip(new Tooltip("name to be shown"));
        HBox.setHgrow(colName,Priority.ALWAYS);
        line.getChildren().add(new javafx.scene.text.Text("Face"));
        line.getChildren().add(colFace = new TextField());
        colFace.setPrefWidth(100);
        colFace.setMinWidth(100);
        // addReplColor parses this field as unsigned hex, so values above 7FFFFFFF still fit in an
        // int. For example, "FF0000FF" is stored as -16776961.
        colFace.setTooltip(new Tooltip("hexadecimal RGBA value (order: RRGGBBAA) for faces"));
        line.getChildren().add(new javafx.scene.text.Text("Edge"));
        line.getChildren().add(colEdge = new TextField());
        colEdge.setPrefWidth(100);
        colEdge.setMinWidth(100);
        colEdge.setTooltip(new Tooltip("hexadecimal RGBA value (order: RRGGBBAA) for edges"));
        line.getChildren().add(colProp = new ComboBox<>());
        // Items are added in declaration order, which lets colSelUpdated select a property by its
        // ordinal.
        colProp.getItems().addAll(LDICColorProp.values());
        colProp.getSelectionModel().clearAndSelect(0);
        colProp.setTooltip(new Tooltip("material"));
        line.getChildren().add(colHints = new TextField());
        colHints.setPrefWidth(200);
        colHints.setMinWidth(80);
        // Parsed by LDICColorHint.getHintsFromString; colSelUpdated fills it using hintsToString.
        colHints.setTooltip(new Tooltip("hint used for color mapping (\"comp1 id1 / id2 - name1 / name2 // comp2 id3 - name3\")"));
        line.getChildren().add(button=new Button("Add/update"));
        button.setOnAction(event->addReplColor());

        // the colors line: all configured colors
        colors = FXCollections.observableArrayList(main.ctx.getColors());
        colorsView = new TableView<>(colors);
        colorsView.setPrefHeight(300);
        colorsView.setMinHeight(200);
        colorsView.setPlaceholder(new javafx.scene.text.Text("no colors configured"));
        VBox.setVgrow(colorsView,Priority.ALWAYS);
        content.getChildren().add(colorsView);
        // column id
        TableColumn<LDICColor,String> cStrCol = new TableColumn<>("Id");
        // The id is shown as a string, but the comparator parses it back to an int so the sort is
        // numeric. For example, "9" sorts before "10", whereas a text sort would put "10" first.
        cStrCol.setCellValueFactory(param-> new ReadOnlyStringWrapper(Integer.toString(param.getValue().id)));
        cStrCol.setPrefWidth(70);
        cStrCol.setMinWidth(70);
        cStrCol.setStyle("-fx-alignment: CENTER-RIGHT;");
        // Ascending id is the table's only sort column. With the default sort policy the items
        // list itself gets sorted, which keeps the index lookups in the Face and Edge cells in
        // step with the rows on screen.
        cStrCol.setSortType(TableColumn.SortType.ASCENDING);
        cStrCol.setComparator(new Comparator<>() {
            @Override
            public int compare(String id1,String id2) {
                return Integer.compare(Integer.parseInt(id1),Integer.parseInt(id2));
            }
        });
        colorsView.getColumns().add(cStrCol);
        colorsView.getSortOrder().add(cStrCol);
        // column name
        cStrCol = new TableColumn<>("Name");
        cStrCol.setCellValueFactory(param-> new ReadOnlyStringWrapper(param.getValue().name));
        cStrCol.setPrefWidth(250);
        cStrCol.setMinWidth(180);
        colorsView.getColumns().add(cStrCol);
        // columns face
        cStrCol = new TableColumn<>("Face");
        // %08X prints the int as eight hex digits even when it is negative, so -16776961 shows as
        // FF0000FF. That matches the format addReplColor parses.
        cStrCol.setCellValueFactory(param-> new ReadOnlyStringWrapper(String.format("%08X",param.getValue().rgbaFace)));
        cStrCol.setCellFactory(new Callback<>() {
            @Override
            public TableCell<LDICColor,String> call(TableColumn<LDICColor,String> column) {
                return new TableCell<>() {
                    private final javafx.scene.shape.Circle colPreview = new javafx.scene.shape.Circle(8, javafx.scene.paint.Color.WHITE);
                    @Override
                    protected void updateItem(String item,boolean empty) {
                        super.updateItem(item,empty);
                        // Reads the color through the row index instead of the cell item. Indices
                        // outside the list belong to empty rows and clear the cell.
                        int ind = getIndex();
                        if (ind>=0&&ind<colors.size()) {
                            int rgba = colors.get(ind).rgbaFace;
                            // GuiHelper.rgbaToColor turns the packed RRGGBBAA int into the fill of
                            // the preview circle.
                            colPreview.setFill(GuiHelper.rgbaToColor(rgba));
                            setGraphic(colPreview);
                            setText(String.format("%08X",rgba));
                        } else {
                            setBackground(null);
                            setText("");
                            setGraphic(null);
                        }
                    }
                };
            }
        });
        cStrCol.setPrefWidth(100);
        cStrCol.setMinWidth(100);
        colorsView.getColumns().add(cStrCol);
        // column edges
        cStrCol = new TableColumn<>("Edge");
        // Same as the Face column, but for rgbaEdge, and the empty-row branch also clears the
        // tooltip.
        cStrCol.setCellValueFactory(param->new ReadOnlyStringWrapper(String.format("%08X",param.getValue().rgbaEdge)));
        cStrCol.setCellFactory(new Callback<>() {
            @Override
            public TableCell<LDICColor,String> call(TableColumn<LDICColor,String> column) {
                return new TableCell<>() {
                    private final javafx.scene.shape.Circle colPreview = new javafx.scene.shape.Circle(8, javafx.scene.paint.Color.WHITE);
                    @Override
                    protected void updateItem(String item,boolean empty) {
                        super.updateItem(item,empty);
                        int ind = getIndex();
                        if (ind>=0&&ind<colors.size()) {
                            int rgba = colors.get(ind).rgbaEdge;
                            colPreview.setFill(GuiHelper.rgbaToColor(rgba));
                            setGraphic(colPreview);
                            setText(String.format("%08X",rgba));
                        } else {
                            setBackground(null);
                            setText("");
                            setGraphic(null);
                            setTooltip(null);
                        }
                    }
                };
            }
        });
        cStrCol.setPrefWidth(100);
        cStrCol.setMinWidth(100);
        colorsView.getColumns().add(cStrCol);
        // column properties
        cStrCol = new TableColumn<>("Prop.");
        // Shows the enum constant name of the material property.
        cStrCol.setCellValueFactory(param->new ReadOnlyStringWrapper(param.getValue().prop.name()));
        cStrCol.setPrefWidth(80);
        cStrCol.setMinWidth(80);
        colorsView.getColumns().add(cStrCol);
        // column hints
        cStrCol = new TableColumn<>("Hints");
        // Uses the same text format that the Hints entry field parses.
        cStrCol.setCellValueFactory(param->new ReadOnlyStringWrapper(LDICColorHint.hintsToString(param.getValue().hints)));
        cStrCol.setPrefWidth(550);
        cStrCol.setMinWidth(180);
        colorsView.getColumns().add(cStrCol);
        // select colors to modify line
        colorsView.getSelectionModel().selectedItemProperty().addListener((obs,oldSel,newSel)-> {
            colSelUpdated(newSel);
        });

        // completion
        dialogPane.getButtonTypes().addAll(ButtonType.CANCEL,ButtonType.OK);
        // OK builds a fresh context. Cancel, or closing the dialog, returns null.
        setResultConverter(bt -> {
            if (bt!=null&&bt.getButtonData()==ButtonBar.ButtonData.OK_DONE)
                return buildContext(); else
                return null;
        });
    }

    /**
     * Build context
     *
     * @return newly build context from dialog elements
     */
    private LDIContext buildContext() {
        // Builds a new context rather than changing main.ctx. If the internal-colors box is
        // ticked, the edited color list is not passed on at all and only activateInternalColors is
        // called.
        LDIContext ctx = new LDIContext();
        // sources
        for (LDICPartSource ps : partSources)
            ctx.addSource(ps);
        // web cache
        ctx.setWebCache(webCacheActive.isSelected()?webCachePath.getText():null);
        // default author
        String defAuthor = defaultAuthor.getText().trim();
        // An author that is blank after trimming is stored as null, the same value the constructor
        // shows as an empty field.
        if (defAuthor.length()==0)
            defAuthor = null;
        ctx.setDefaultAuthor(defAuthor);
        // colors
        if (colInternal.isSelected())
            ctx.activateInternalColors(); else
            ctx.addReplaceAllColors(colors);
        // return new context
        return ctx;
    }

    /**
     * Update dialog for selected type
     *
     * @param newVal selected part source type
     */
    private void selType(String newVal) {
        // Null arrives when the selection is cleared; the widgets then keep their current state.
        if (newVal==null)
            return;
        // Test sources have no destination, so the path field and browse button are hidden. A
        // hidden field keeps its text.
        switch (newVal) {
            case T_DIR:
                psDestLabel.setText("Path");
                psDest.setVisible(true);
                psBrowse.setVisible(true);
                break;
            case T_ZIP:
                psDestLabel.setText("File");
                psDest.setVisible(true);
                psBrowse.setVisible(true);
                break;
            case T_TEST:
                psDestLabel.setText("");
                psDest.setVisible(false);
                psBrowse.setVisible(false);
                break;
        }
    }

    /**
     * Browse part source path or file and add source to configuration
     */
    private void browseAddSource() {
        File f;
        // Picks a directory or file chooser by type; the Test type has nothing to browse and
        // returns at once.
        switch (psType.getSelectionModel().getSelectedItem()) {
            case T_DIR:
                f = GuiHelper.showDirOpenDialog("Add source directory",false);
                break;
            case T_ZIP:
                f = GuiHelper.showFileOpenDialog("Add zip source",false);
                break;
            case T_TEST:
                return;
            default:
                return;
        }
        // A null file means the chooser was cancelled. Otherwise the absolute path goes into the
        // field, and addSource reads it back from there.
        if (f!=null) {
            psDest.setText(f.getAbsolutePath());
            addSource();
        }
    }

    /**
     * Add part source from dialog elements
     */
    private void addSource() {
        // Index 0 of the origin box means official; any other index means unofficial.
        LDrawPartOrigin origin = psOrigin.getSelectionModel().getSelectedIndex()!=0?LDrawPartOrigin.UNOFFICIAL:LDrawPartOrigin.OFFICIAL;
        // The Test source is created without reading the path field.
        switch (psType.getSelectionModel().getSelectedItem()) {
            case T_DIR:
                partSources.add(new LDICPDir(psDest.getText(),origin));
                break;
            case T_ZIP:
                partSources.add(new LDICPZip(psDest.getText(),origin));
                break;
            case T_TEST:
                partSources.add(new LDICPTest(origin));
                break;
        }
        // The refresh rebuilds the cells, so the up and down states, which depend on the list
        // size, are worked out again for the new last row.
        partSourcesView.refresh();
    }

    /**
     * Move selected source up in configuration list
     *
     * @param index selected part source index
     */
    private void upSource(int index) {
        // Index 0 has nothing above it. For index 2, the entry is removed and put back at 1, which
        // swaps it with the entry that was there.
        if (index>0) {
            LDICPartSource ps = partSources.remove(index);
            partSources.add(index-1,ps);
        }
    }

    /**
     * Move selected source down in configuration list
     *
     * @param index selected part source index
     */
    private void downSource(int index) {
        // The last index has nothing below it. For index 1 of three, the entry moves to index 2.
        if (index<partSources.size()-1) {
            LDICPartSource ps = partSources.remove(index);
            partSources.add(index+1,ps);
        }
    }

    /**
     * Delete selected source from configuration list
     *
     * @param index selected part source index
     */
    private void delSource(int index)  {
        // The index comes from the clicked row's cell.
        partSources.remove(index);
    }

    /**
     * Update dialog to selected source
     *
     * @param newSel selected part source
     */
    private void psSelUpdated(LDICPartSource newSel) {
        // Null arrives when the table selection is cleared.
        if (newSel==null)
            return;
        // Indices 0, 1 and 2 match the order T_DIR, T_ZIP, T_TEST in psType. Changing the
        // selection there fires the listener, so selType updates the label and visibility.
        if (newSel instanceof LDICPDir)
            psType.getSelectionModel().clearAndSelect(0);
        else if (newSel instanceof LDICPZip)
            psType.getSelectionModel().clearAndSelect(1);
        else if (newSel instanceof LDICPTest)
            psType.getSelectionModel().clearAndSelect(2);
        psDest.setText(newSel.getDest());
    }

    /**
     * Refresh (and resort) color table view after color list was changed
     */
    private void refreshColorList() {
        // Refresh redraws the rows, then sort applies the id sort order again, so colors appended
        // at the end of the list move to their id position.
        colorsView.refresh();
        colorsView.sort();
    }

    /**
     * Clear complete color list
     */
    private void clearColorList() {
        // Unticked so buildContext uses the now-empty list and does not switch to the internal
        // colors.
        colInternal.setSelected(false);
        colors.clear();
        refreshColorList();
    }

    /**
     * Load predefined color list into actual color list, replacing defined colors by same ids
     */
    private void loadColorsFromInternalList() {
        colInternal.setSelected(false);
        // Merges the predefined colors into the list: entries with the same id are replaced, and
        // the rest of the list is kept.
        for (LDICColor col : LDICColor.getPredefinedColors())
            doAddReplColor(col);
        refreshColorList();
    }

    /**
     * Load color definitions from an ldraw file, replacing the actual color list
     */
    private void loadColorsFromFile() {
        // Once past the try block, part holds the parsed definition, because a cancelled chooser
        // or an IOException returns early.
        LDrawPart part = null;
        try {
            File f = GuiHelper.showFileOpenDialog("Import color config",false);
            if (f==null)
                return;
            // try-with-resources closes the reader after parsing. The content is parsed as a
            // definition named "ColorConfig.ldr" with SELF origin.
            try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                part = LDrawFiles.parseDef("ColorConfig.ldr",br,LDrawPartOrigin.SELF,null);
            }
        } catch (IOException e) {
            GuiHelper.alert(Alert.AlertType.ERROR,"LDInspector: import colors failed",
                "Import colors failed, because file could not be read",e.getClass().getName()+": "+e.getMessage(),false);
            return;
        }
        // The list is cleared only after a successful read, so the file replaces the whole list.
        // Loading the internal list, by contrast, merges.
        colInternal.setSelected(false);
        colors.clear();
        // Each color the worker reports is added through doAddReplColor. If the file defines an id
        // twice, the later definition wins.
        LDIWorker w = new LDIWorkerColor(null) {
            @Override
            public void handleWorkedColor(LDICColor col) {
                doAddReplColor(col);
            }
        };
        w.work(part,false);
        // completion
        refreshColorList();
    }

    /**
     * Build color mapping from web-service Bricklink
     */
    private void updateColorMappingForBricklink() {
        // On an I/O failure the user is alerted and the color list stays as it was.
        List<LDICColorHint> hintList = null;
        try {
            hintList = LDIBricklink.loadColorMappingFromWeb();
        } catch (IOException e) {
            GuiHelper.alert(Alert.AlertType.ERROR,"LDInspector config: Bricklink web color get failed",
                "I/O error during access to Bricklink color table",e.getClass().getName()+": "+e.getMessage(),false);
            return;
        }
        // add colors from web to color list
        colInternal.setSelected(false);
        // Counts web hints whose name matched a color in the list.
        int updated = 0;
        for (LDICColorHint h : hintList) {
            // Matching uses the loose name comparison of searchColorByName. Web colors with no
            // match are skipped.
            LDICColor mod = searchColorByName(h.name);
            if (mod==null)
                continue;
            updated++;
            // The color is rebuilt with a new hint list instead of being changed in place. The
            // rebuilt entry is appended, and refreshColorList sorts it back by id afterwards.
            colors.remove(mod);
            ArrayList<LDICColorHint> hints = new ArrayList<>();
            // Every old Bricklink hint is dropped and the other sources are kept before the new
            // one is appended. So if two web entries match the same color, the later one wins.
            for (LDICColorHint o : mod.hints) {
                if (o.source!=LDICColorHintSource.BRICKLINK) {
                    hints.add(o);
                }
            }
            hints.add(new LDICColorHint(LDICColorHintSource.BRICKLINK,h.id,h.name));
            colors.add(new LDICColor(mod.id,mod.rgbaFace,mod.rgbaEdge,mod.prop,mod.name,hints));
        }
        refreshColorList();
        GuiHelper.alert(Alert.AlertType.INFORMATION,"LDInspector config: Bricklink web color get",
                "Bricklink web colors successfully imported",
                "Updated mappings for "+updated+" source-colors",false);
    }

    /**
     * Build color mapping from web-service Rebrickable
     */
    private void updateColorMappingForRebrickable() {
        // Each inner list groups the hints for one Rebrickable color: a Rebrickable hint plus the
        // LDraw hints it corresponds to.
        List<List<LDICColorHint>> hintList = null;
        try {
            hintList = LDIRebrickable.loadColorMappingFromWeb();
        } catch (IOException e) {
            GuiHelper.alert(Alert.AlertType.ERROR,"LDInspector config: Rebrickable web color get failed",
                "I/O error during access to Rebrickable color table",e.getClass().getName()+": "+e.getMessage(),false);
            return;
        }
        // add colors from web to color list
        colInternal.setSelected(false);
        int updated = 0;
        // A null result is treated as empty; only the summary alert is shown.
        if (hintList!=null) {
            for (List<LDICColorHint> colHint : hintList) {
                // find changing rebrickable color
                LDICColorHint reb = null;
                // Takes the first Rebrickable hint of the group. Groups without one, or with a
                // negative id, are skipped.
                for (LDICColorHint h : colHint)
                    if (h.source==LDICColorHintSource.REBRICKABLE) {
                        reb = h;
                        break;
                    }
                if (reb==null||reb.id<0)
                    continue;
                // remove old rebrickable color mapping
                ArrayList<LDICColor> toClean = new ArrayList<>();
                for (LDICColor chk : colors)
                    if (hasRebrickableHint(chk,reb.id))
                        toClean.add(chk);
                colors.removeAll(toClean);
                for (LDICColor del : toClean) {
                    ArrayList<LDICColorHint> oldHints = new ArrayList<>(del.hints);
                    ArrayList<LDICColorHint> newHints = new ArrayList<>();
                    for (LDICColorHint h : oldHints)
                        if (h.source!=LDICColorHintSource.REBRICKABLE||h.id!=reb.id)
                            newHints.add(h);
                    colors.add(new LDICColor(del.id,del.rgbaFace,del.rgbaEdge,del.prop,del.name,newHints));
                }
                // Counts processed Rebrickable groups, not the colors that were changed.
                updated++;
                // add rebrickable mapping to the matching ldraw colors
                for (LDICColorHint h : colHint) {
                    // Each LDraw hint names a color id. If that id is in the list, the color is
                    // rebuilt with the Rebrickable hint appended; ids not in the list are skipped.
                    // For example, a group with REBRICKABLE 4 and LDRAW 4 adds the REBRICKABLE 4
                    // hint to color 4.
                    if (h.source==LDICColorHintSource.LDRAW) {
                        LDICColor mod = searchColorById(h.id);
                        if (mod==null)
                            continue;
                        colors.remove(mod);
                        ArrayList<LDICColorHint> hints = new ArrayList<>(mod.hints);
                        hints.add(new LDICColorHint(LDICColorHintSource.REBRICKABLE,reb.id,reb.name));
                        colors.add(new LDICColor(mod.id,mod.rgbaFace,mod.rgbaEdge,mod.prop,mod.name,hints));
                    }
                }
            }
        }
        refreshColorList();
        GuiHelper.alert(Alert.AlertType.INFORMATION,"LDInspector config: Rebrickable web color get",
                "Rebrickable web colors successfully imported",
                "Updated mappings for "+updated+" source-colors",false);
    }

    /**
     * Check if color C has Rebrickable mapping to color with id 'rid'
     *
     * @param c color to test
     * @param rid Rebrickable color id
     * @return true if mapping exists
     */
    private boolean hasRebrickableHint(LDICColor c, int rid) {
        // Linear scan; true only when both the source is Rebrickable and the id matches.
        for (LDICColorHint h : c.hints) {
            if (h.source==LDICColorHintSource.REBRICKABLE&&h.id==rid) return true;
        }
        return false;
    }

    /**
     * Search color by id
     *
     * @param id color id to search for
     * @return color found or null
     */
    private LDICColor searchColorById(int id) {
        // Linear scan that returns the first color with the given id, or null.
        for (LDICColor chk : colors)
            if (chk.id==id)
                return chk;
        return null;
    }

    /**
     * Search color by name. Similar names are unified: case, spaces, '-' and '_' are ignored,
     * 'a' is treated as 'e' and "ou" as "o".
     *
     * @param name color name to search for
     * @return color found or null
     */
    private LDICColor searchColorByName(String name) {
        // unify name to ignore case and medium chars
        name = name.toLowerCase().replaceAll("[-_\\s]","").replace('a','e').replaceAll("ou","o");
        // The list entries are normalized the same way as the search name. For example, "Dark
        // Grey" and "dark_gray" both become "derkgrey", and "Colour" becomes "color". The first
        // match in list order is returned.
        for (LDICColor chk : colors) {
            String col = chk.name.toLowerCase().replaceAll("[-_\\s]","").replace('a','e').replaceAll("ou","o");
            if (col.equals(name)) {
                return chk;
            }
        }
        return null;
    }

    /**
     * Add color to color list. Replace older color definition with same id by new definition.
     *
     * @param col color to add
     */
    private void doAddReplColor(LDICColor col) {
        // Walks backwards so each removal does not shift the indices still to be checked. For
        // example, ids [1,4,4] plus a new 4 remove indices 2 and 1, leaving [1,4new]. The new
        // color is then appended; callers resort the list.
        for (int i=colors.size()-1; i>=0; i--) {
            if (colors.get(i).id==col.id)
                colors.remove(i);
        }
        colors.add(col);
    }

    /**
     * Add color from dialog elements to actual color list
     */
    private void addReplColor() {
        // Every parse below can throw NumberFormatException, which the catch turns into an alert;
        // in that case the list is left unchanged.
        try {
            String name = colName.getText();
            // An empty name is rejected before any numbers are parsed.
            if (name.length()==0) {
                GuiHelper.alert(Alert.AlertType.ERROR,"LDInspector config: invalid name",
                    "Color was not added because name is invalid","Please use non-empty value for name",false);
                return;
            }
            // The id must be decimal. Face and edge are read as unsigned hex, so up to FFFFFFFF
            // fits; an empty field or one with more than eight digits throws.
            int id = Integer.parseInt(colId.getText());
            int face = Integer.parseUnsignedInt(colFace.getText(),16);
            int edge = Integer.parseUnsignedInt(colEdge.getText(),16);
            // Unticked only after all fields parse, so a rejected entry leaves the checkbox as it
            // was.
            colInternal.setSelected(false);
            LDICColor col = new LDICColor(id,face,edge,colProp.getSelectionModel().getSelectedItem(),name,LDICColorHint.getHintsFromString(colHints.getText()));
            doAddReplColor(col);
            refreshColorList();
            // After the sort, indexOf finds the new color's row. Selecting it triggers
            // colSelUpdated, which writes back normalized values; for example, a face of "ff" is
            // shown as "000000FF".
            colorsView.getSelectionModel().clearAndSelect(colors.indexOf(col));
        } catch (NumberFormatException e) {
            GuiHelper.alert(Alert.AlertType.ERROR,"LDInspector config: invalid number",
                "Color was not added because number is invalid","""
                Please use decimal value for id
                and hexadecimal value for rgba values of face and edge
                in RRGGBBAA order

                """+e.getClass().getName()+": "+e.getMessage(),false);
        }
    }

    /**
     * Update dialog elements to selected color
     *
     * @param newSel newly selected color
     */
    private void colSelUpdated(LDICColor newSel) {
        if (newSel==null)
            return;
        // Writes each field in the format addReplColor parses, so pressing Add/update again
        // replaces this color by id. Changing the id instead adds a new color and keeps the old
        // one.
        colId.setText(Integer.toString(newSel.id));
        colName.setText(newSel.name);
        colFace.setText(String.format("%08X",newSel.rgbaFace));
        colEdge.setText(String.format("%08X",newSel.rgbaEdge));
        // Selects by ordinal, which works because colProp lists all enum values in declaration
        // order.
        colProp.getSelectionModel().clearAndSelect(newSel.prop.ordinal());
        colHints.setText(LDICColorHint.hintsToString(newSel.hints));
    }

}

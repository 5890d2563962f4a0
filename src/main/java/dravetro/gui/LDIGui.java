package dravetro.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import dravetro.LDInspector;
import dravetro.base.LDILogger;
import dravetro.context.LDICColor;
import dravetro.context.LDIContext;
import dravetro.data.LDIDFile;
import dravetro.data.LDIDLooseItem;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.ext.LDIXmlFiles;
import dravetro.gui.view.LDIVCheck;
import dravetro.gui.view.LDIVEdit;
import dravetro.gui.view.LDIVItem;
import dravetro.gui.view.LDIVPartGrid;
import dravetro.gui.view.LDIVPartList;
import dravetro.gui.view.LDIVRender;
import dravetro.gui.view.LDIVSearch;
import dravetro.gui.view.LDIVTSource;
import dravetro.gui.view.LDIVTUsedFiles;
import dravetro.gui.view.LDIVText;
import dravetro.gui.view.LDIView;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawMetaDefinitions;
import dravetro.ldraw.LDrawPart;

/**
 * The main window: the workspace tree on the left (its hidden root holds the workspace items, a
 * part list's lots and a file's subfiles are their children), the tabs with the views on the
 * right, a status line below. It keeps the context and tells the views about changes.
 */
public class LDIGui implements LDILogger {
	public LDIContext ctx;

	final TreeItem<LDIData> root = new TreeItem<>();
	final TreeView<LDIData> tree = new TreeView<>(root);
	final TabPane tabs = new TabPane();
	private final ArrayList<LDIView> views = new ArrayList<>();
	private final LDIVText logView = new LDIVText();
	private final Text statusText = new Text();
	private final Text activityText = new Text();
	private int activities;
	/**
	 * Tasks of runAndWait, innermost last; their nested event loops must end in that order
	 */
	private final ArrayDeque<Task<?>> waiting = new ArrayDeque<>();

	public LDIGui(Stage stage, HostServices hs) {
		this(stage, LDIContext.loadDefaultContextFile());
	}

	/**
	 * @param wsp the parsed workspace file, or null for an empty workspace
	 */
	LDIGui(Stage stage, LDrawPart wsp) {
		GuiHelper.setPrimaryStage(stage);
		// context as the command line checker loads it
		if (wsp != null)
			ctx = LDIContext.load(wsp, this);
		// Without a workspace file, or when it cannot be loaded, the context starts with the
		// predefined colours only.
		if (ctx == null) {
			ctx = new LDIContext();
			ctx.addReplaceAllColors(LDICColor.getPredefinedColors());
		}
		// tree
		root.setExpanded(true);
		// The root is hidden, so workspace items show as top-level entries.
		tree.setShowRoot(false);
		tree.setCellFactory(tv -> new TreeCell<LDIData>() {
			@Override
			protected void updateItem(LDIData data, boolean empty) {
				super.updateItem(data, empty);
				// Cells are reused, so an empty cell must clear its text.
				setText(empty || data == null ? null : itemText(data));
			}
		});
		tree.getSelectionModel().selectedItemProperty().addListener((obs, oldSel, newSel) -> tellSelection(oldSel, newSel));
		// tabs
		addTab("Item", new LDIVItem(this));
		addTab("Edit", new LDIVEdit(this));
		addTab("Check", new LDIVCheck(this));
		addTab("Render", new LDIVRender(this));
		addTab("Part list", new LDIVPartList(this));
		addTab("Part grid", new LDIVPartGrid(this));
		addTab("Search", new LDIVSearch(this));
		addTab("Source", new LDIVTSource(this));
		addTab("Used files", new LDIVTUsedFiles(this));
		addTab("Log", logView);
		tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
		// Every tab's content is an LDIView, since tabs are only added through addTab.
		tabs.getSelectionModel().selectedItemProperty().addListener((obs, oldTab, newTab) -> {
			if (oldTab != null)
				((LDIView) oldTab.getContent()).onTabSelection(false);
			if (newTab != null)
				((LDIView) newTab.getContent()).onTabSelection(true);
		});
		SplitPane split = new SplitPane(tree, tabs);
		split.setDividerPositions(0.25);
		// The tree keeps its width when the window is resized; the tabs take the change.
		SplitPane.setResizableWithParent(tree, false);
		// status line
		HBox status = new HBox(10);
		status.setPadding(new Insets(3, 10, 3, 10));
		Region gap = new Region();
		HBox.setHgrow(gap, Priority.ALWAYS);
		status.getChildren().addAll(statusText, gap, activityText);
		// Shows the counter at 0 from the start.
		updateBackgroundActivityCounter(0);
		// window
		BorderPane main = new BorderPane(split, createMenu(), null, status, null);
		stage.setScene(new Scene(main, 1200, 800));
		stage.setTitle("LDInspector" + (LDInspector.version != null ? " " + LDInspector.version : ""));
		// Items are added before the views learn of the context. The shown tab is told it is
		// selected by hand, as the listener fires only on later changes.
		if (wsp != null)
			loadWorkspaceItems(wsp);
		stage.show();
		for (LDIView v : views)
			v.contextChanged();
		((LDIView) tabs.getSelectionModel().getSelectedItem().getContent()).onTabSelection(true);
	}

	private void addTab(String name, LDIView view) {
		views.add(view);
		// Every view passed in must also be a Node.
		tabs.getTabs().add(new Tab(name, (Node) view));
	}

	private MenuBar createMenu() {
		Menu file = new Menu("File");
		file.getItems().addAll(
				menuItem("Open files...", "Shortcut+O", () -> openFiles()),
				menuItem("New part list", "Shortcut+N", () -> addDataItem(new LDIDPartList("New part list"))),
				menuItem("Import Bricklink XML part list...", null, () -> importXml()),
				new SeparatorMenuItem(),
				menuItem("Save workspace", "Shortcut+S", () -> saveWorkspace()),
				new SeparatorMenuItem(),
				menuItem("Exit", "Shortcut+Q", () -> Platform.exit()));
		Menu tools = new Menu("Tools");
		tools.getItems().addAll(
				menuItem("Search part...", "Shortcut+F", () -> searchPart()),
				menuItem("Configure context...", null, () -> configContext()));
		return new MenuBar(file, tools);
	}

	private static MenuItem menuItem(String text, String accelerator, Runnable action) {
		MenuItem mi = new MenuItem(text);
		if (accelerator != null)
			mi.setAccelerator(KeyCombination.keyCombination(accelerator));
		mi.setOnAction(e -> action.run());
		return mi;
	}

	/**
	 * Tree label: the name, with amount and colour for items that have them
	 */
	private String itemText(LDIData data) {
		String text = data.getName().length() != 0 ? data.getName() : "(unnamed)";
		if (data.isAdjustable())
			text = data.getAmount() + "x " + text;
		int colId = data.getColId();
		// -1 means no colour; a colour id the context does not know is shown as its number.
		if (colId != -1) {
			LDICColor col = ctx.getColorById(colId);
			text += " in " + (col != null ? col.name : Integer.toString(colId));
		}
		return text;
	}

	// -- logging and status --

	/**
	 * Callable from any thread: the line goes to the Log tab and the status line.
	 */
	@Override
	public void log(String text) {
		logView.log(text);
		// Status text is changed only on the FX thread.
		if (Platform.isFxApplicationThread())
			statusText.setText(text);
		else
			Platform.runLater(() -> statusText.setText(text));
	}

	/**
	 * Sets a Text node, so call it on the FX thread.
	 */
	public void updateBackgroundActivityCounter(int delta) {
		activities += delta;
		activityText.setText("background activities: " + activities);
	}

	public void runInBackground(Runnable r) {
		Thread t = new Thread(r, "LDInspector background");
		// Daemon threads do not keep the JVM alive after the window is closed.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Runs the task on its own thread and returns when it has ended; meanwhile the status line
	 * shows the text and the FX thread goes on handling events (a nested event loop), so the task
	 * can hand results over with Platform.runLater. Calls may nest.
	 */
	public void runAndWait(String text, Task<?> task) {
		// Must run on the FX thread, as nested event loops can only be entered there.
		statusText.setText(text);
		waiting.push(task);
		// Task state changes reach the FX thread only through its event loop. So this listener
		// cannot run before the nested loop below is entered, even for a task that ends at once.
		task.stateProperty().addListener((obs, oldState, newState) -> {
			if (!ended(task))
				return;
			if (task.getException() != null)
				log(text + " failed: " + task.getException());
			// an outer call's loop can only end after the inner ones, see below
			if (waiting.peek() == task)
				Platform.exitNestedEventLoop(task, null);
		});
		Thread t = new Thread(task, "LDInspector task");
		t.setDaemon(true);
		t.start();
		Platform.enterNestedEventLoop(task);
		waiting.pop();
		statusText.setText("");
		// The enclosing task ended while this one ran, and its exit was skipped above, so it is
		// done now.
		if (!waiting.isEmpty() && ended(waiting.peek()))
			Platform.exitNestedEventLoop(waiting.peek(), null);
	}

	private static boolean ended(Task<?> task) {
		Worker.State s = task.getState();
		return s == Worker.State.SUCCEEDED || s == Worker.State.FAILED || s == Worker.State.CANCELLED;
	}

	// -- workspace tree --

	public void addDataItem(LDIData d) {
		TreeItem<LDIData> item = new TreeItem<>(d);
		// Children are built before the item enters the tree.
		updateChildren(item);
		root.getChildren().add(item);
	}

	/**
	 * Removes a workspace item, or a lot from its part list
	 */
	public void removeItem(TreeItem<LDIData> item) {
		TreeItem<LDIData> parent = item.getParent();
		// Top-level items are removed at once. A lot is removed through its editable list;
		// subfiles and lots of fixed lists stay.
		if (parent == root) {
			root.getChildren().remove(item);
			return;
		}
		LDIDPartList pl = getAsUnfixedPartList(parent);
		if (pl != null) {
			LDIData lot = item.getValue();
			pl.updatePart(lot.getName(), lot.getColId(), 0, true);
			rebuildItem(parent);
		}
	}

	/**
	 * After the item's data changed: the data reloads itself (a file is read again), then its label
	 * and children follow the data, and the views drop what they hold of it.
	 */
	public void refreshItem(TreeItem<LDIData> item) {
		if (item == null)
			return;
		if (item.getValue() != null)
			item.getValue().refresh();
		rebuildItem(item);
	}

	/**
	 * After a part list's lots were added, removed or sorted: its children are built anew (lots
	 * still there keep their tree items, so selection and expansion stay).
	 */
	public void rebuildItem(TreeItem<LDIData> item) {
		// Children first, then labels, then the views drop old state, then a selection within the
		// item is told again.
		updateChildren(item);
		tree.refresh();
		invalidate(item);
		reselectWithin(item);
	}

	/**
	 * Sets the children to the data's sub elements: a part list's lots, a file's subfiles. A child
	 * showing the same lot, or the same subfile part, is kept.
	 */
	private void updateChildren(TreeItem<LDIData> item) {
		LDIData data = item.getValue();
		List<? extends LDIData> subs;
		if (data instanceof LDIDPartList)
			subs = ((LDIDPartList) data).getSubElements(ctx);
		else if (data instanceof LDIDFile)
			subs = ((LDIDFile) data).getSubElements(ctx);
		else
			subs = List.of();
		ArrayList<TreeItem<LDIData>> children = new ArrayList<>();
		for (LDIData sub : subs) {
			TreeItem<LDIData> child = null;
			for (TreeItem<LDIData> c : item.getChildren()) {
				// For a file, a child also matches when it shows the same part object, so it is
				// kept even when getSubElements returns other data objects.
				if (c.getValue() == sub || (data instanceof LDIDFile && c.getValue().getPart(ctx) == sub.getPart(ctx))) {
					child = c;
					break;
				}
			}
			children.add(child != null ? child : new TreeItem<>(sub));
		}
		// Left alone when nothing changed, so no change event disturbs selection or expansion.
		if (!children.equals(item.getChildren()))
			item.getChildren().setAll(children);
	}

	private void invalidate(TreeItem<LDIData> item) {
		for (LDIView v : views)
			v.invalidateItem(item);
	}

	/**
	 * When the changed item is the selected one or holds it, the views are told the selection
	 * again, so those that show one state per selection show the change.
	 */
	private void reselectWithin(TreeItem<LDIData> item) {
		TreeItem<LDIData> sel = tree.getSelectionModel().getSelectedItem();
		// Walks from the selection up to the root, so a selection inside the item counts too.
		for (TreeItem<LDIData> s = sel; s != null; s = s.getParent())
			if (s == item) {
				// The same item as old and new selection, so the views show the item again.
				tellSelection(sel, sel);
				return;
			}
	}

	/** tells every view the tree selection, and whether its tab is the one shown */
	private void tellSelection(TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel) {
		for (LDIView v : views)
			v.selUpdated(tree.getSelectionModel().selectedItemProperty(), oldSel, newSel, tabs.getSelectionModel().getSelectedItem().getContent() == v);
	}

	public boolean isRootItem(TreeItem<LDIData> item) {
		return item != null && item.getParent() == root;
	}

	/**
	 * @return the item's part list when the item is one, else null
	 */
	public LDIDPartList getAsPartList(TreeItem<LDIData> item) {
		if (item != null && item.getValue() instanceof LDIDPartList)
			return (LDIDPartList) item.getValue();
		return null;
	}

	/**
	 * @return the item's part list when the item is one that may be edited, else null
	 */
	public LDIDPartList getAsUnfixedPartList(TreeItem<LDIData> item) {
		LDIDPartList pl = getAsPartList(item);
		return pl != null && !pl.isFixed() ? pl : null;
	}

	/**
	 * @return the item or its nearest ancestor that is a file, else null
	 */
	public TreeItem<LDIData> getChangeableFile(TreeItem<LDIData> item) {
		while (item != null && !(item.getValue() instanceof LDIDFile))
			item = item.getParent();
		return item;
	}

	/**
	 * Writes the file the item belongs to, after its part was changed in memory, and updates its
	 * subfiles in the tree and the views.
	 */
	public void reexportChangedFile(TreeItem<LDIData> item) {
		TreeItem<LDIData> fileItem = getChangeableFile(item);
		if (fileItem == null)
			return;
		LDIDFile file = (LDIDFile) fileItem.getValue();
		// Overwrites the file on disk with the part as held in memory.
		try (PrintWriter pw = new PrintWriter(file.filename, StandardCharsets.UTF_8)) {
			LDrawFiles.writePart(file.getPart(ctx), pw);
			if (pw.checkError())
				throw new IOException("write error");
			log("written " + file.filename);
		} catch (IOException e) {
			GuiHelper.alert(Alert.AlertType.ERROR, "LDInspector: write failed", "Writing " + file.filename + " failed", e.getClass().getName() + ": " + e.getMessage(), true);
		}
		// The tree and views follow the part in memory, even after a failed write.
		updateChildren(fileItem);
		tree.refresh();
		invalidate(fileItem);
		// Subfile items are invalidated too, as the change may lie in a subfile.
		for (TreeItem<LDIData> c : new ArrayList<>(fileItem.getChildren()))
			invalidate(c);
		reselectWithin(fileItem);
	}

	// -- menu actions --

	private void openFiles() {
		List<File> files = GuiHelper.showFileMultiOpenDialog("Open files", true);
		if (files == null)
			return;
		for (File f : files)
			addDataItem(new LDIDFile(f.getPath(), this));
	}

	private void importXml() {
		File f = GuiHelper.showFileOpenDialog("Import Bricklink XML part list", true);
		if (f == null)
			return;
		try (BufferedReader br = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			addDataItem(LDIXmlFiles.parseDef(f.getName(), br, ctx, this));
		} catch (IOException e) {
			GuiHelper.alert(Alert.AlertType.ERROR, "LDInspector: import failed", "Reading " + f + " failed", e.getClass().getName() + ": " + e.getMessage(), true);
		}
	}

	/**
	 * The search view as a dialog, started from the selected item; on OK the chosen part becomes a
	 * loose item in the item's colour and amount.
	 */
	private void searchPart() {
		TreeItem<LDIData> sel = tree.getSelectionModel().getSelectedItem();
		LDIData data = sel != null ? sel.getValue() : null;
		String name = data != null ? data.getName() : "";
		String desc = data != null ? data.getDescription(ctx) : null;
		// Colour 16 when nothing is selected or the item has no colour (-1).
		int colId = data != null && data.getColId() != -1 ? data.getColId() : 16;
		int amount = data != null ? data.getAmount() : 1;
		LDIVSearch search = new LDIVSearch(this);
		search.initDialogPartSearch(name, desc != null ? desc : "", colId, amount);
		Dialog<ButtonType> dialog = new Dialog<>();
		dialog.setTitle("LDInspector: search part");
		dialog.setResizable(true);
		dialog.getDialogPane().setContent(search);
		dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, ButtonType.OK);
		Optional<ButtonType> res = dialog.showAndWait();
		GuiHelper.fixPrimaryStage();
		LDrawPart part = search.getSelectedPart();
		// Cancel, or OK without a chosen part, adds nothing.
		if (res.isPresent() && res.get() == ButtonType.OK && part != null)
			addDataItem(new LDIDLooseItem(part.loadedFromFilename, colId, amount));
	}

	public void configContext() {
		Optional<LDIContext> res = new LDIGConfigContext(this).showAndWait();
		if (res.isPresent()) {
			ctx = res.get();
			// The new context is saved at once, before the views and tree labels follow it.
			saveWorkspace();
			for (LDIView v : views)
				v.contextChanged();
			tree.refresh();
		}
		GuiHelper.fixPrimaryStage();
	}

	// -- workspace file --

	private void saveWorkspace() {
		// Always the default context file, the same one the constructor loads.
		File f = new File(LDIContext.DEFAULT_CONTEXT_FILE);
		try {
			saveWorkspace(f);
			log("workspace saved to " + f.getAbsolutePath());
		} catch (IOException e) {
			GuiHelper.alert(Alert.AlertType.ERROR, "LDInspector: save workspace failed", "Saving context failed, because there was an I/O error", e.getClass().getName() + ": " + e.getMessage(), true);
		}
	}

	/**
	 * Writes the context's lines, then one DATA_ITEM line per workspace item (and a DATA_LIST line
	 * per lot of a part list).
	 */
	void saveWorkspace(File f) throws IOException {
		try (PrintWriter pw = new PrintWriter(f, StandardCharsets.UTF_8)) {
			// The context lines come first; on loading, LDIContext.load reads them and
			// loadWorkspaceItems the item lines after them.
			ctx.save(pw);
			for (TreeItem<LDIData> item : root.getChildren()) {
				LDIData d = item.getValue();
				if (d instanceof LDIDFile) {
					writeMeta(pw, LDrawMetaDefinitions.MPAR_DATAITEM, LDrawMetaDefinitions.MPKEY_TYPE, "file", LDrawMetaDefinitions.MPKEY_DEST, ((LDIDFile) d).filename);
				} else if (d instanceof LDIDPartList) {
					writeMeta(pw, LDrawMetaDefinitions.MPAR_DATAITEM, LDrawMetaDefinitions.MPKEY_TYPE, "list", LDrawMetaDefinitions.MPKEY_DATA, d.getName());
					// Lot lines must follow their list line directly: on loading they are added to
					// the last list line seen.
					for (LDIData lot : ((LDIDPartList) d).getSubElements(ctx))
						writeMeta(pw, LDrawMetaDefinitions.MPAR_DATALIST, LDrawMetaDefinitions.MPKEY_SOURCE, lot.getName(), LDrawMetaDefinitions.MPKEY_COLID, Integer.toString(lot.getColId()), LDrawMetaDefinitions.MPKEY_AMOUNT, Integer.toString(lot.getAmount()));
				} else if (d instanceof LDIDLooseItem) {
					writeMeta(pw, LDrawMetaDefinitions.MPAR_DATAITEM, LDrawMetaDefinitions.MPKEY_TYPE, "item", LDrawMetaDefinitions.MPKEY_SOURCE, d.getName(), LDrawMetaDefinitions.MPKEY_COLID, Integer.toString(d.getColId()), LDrawMetaDefinitions.MPKEY_AMOUNT, Integer.toString(d.getAmount()));
				}
			}
			if (pw.checkError())
				throw new IOException("write error");
		}
	}

	private static void writeMeta(PrintWriter pw, String type, String... keyValues) {
		StringBuilder sb = new StringBuilder("0 ").append(LDrawMetaDefinitions.META_PARAMSYS).append(' ').append(type);
		// keyValues are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException. For
		// example (T, "a", "x") gives "0 <system> T [a=<encoded x>]".
		for (int i = 0; i < keyValues.length; i += 2)
			sb.append(" [").append(keyValues[i]).append('=').append(LDrawMetaDefinitions.encodeParValue(keyValues[i + 1])).append(']');
		pw.print(sb);
		// Lines end in CRLF whatever the platform.
		pw.print("\r\n");
	}

	/**
	 * Adds the items of the workspace file's DATA_ITEM lines; DATA_LIST lines add lots to the list
	 * before them.
	 */
	private void loadWorkspaceItems(LDrawPart wsp) {
		LDIDPartList list = null;
		for (LDrawLine line : wsp.actions) {
			if (!(line instanceof LDrawLineParMeta))
				continue;
			LDrawLineParMeta m = (LDrawLineParMeta) line;
			// Meta lines of other systems belong to the context and are skipped here.
			if (!m.system.equals(LDrawMetaDefinitions.META_PARAMSYS))
				continue;
			try {
				if (m.type.equals(LDrawMetaDefinitions.MPAR_DATAITEM)) {
					// Any item line ends the current list, so lot lines after a file or loose item
					// are ignored.
					list = null;
					// A missing type reads as "" and is logged as unknown.
					switch (option(m, LDrawMetaDefinitions.MPKEY_TYPE)) {
					case "file":
						addDataItem(new LDIDFile(option(m, LDrawMetaDefinitions.MPKEY_DEST), this));
						break;
					case "list":
						list = new LDIDPartList(option(m, LDrawMetaDefinitions.MPKEY_DATA));
						addDataItem(list);
						break;
					case "item":
						addDataItem(new LDIDLooseItem(option(m, LDrawMetaDefinitions.MPKEY_SOURCE), intOption(m, LDrawMetaDefinitions.MPKEY_COLID), intOption(m, LDrawMetaDefinitions.MPKEY_AMOUNT)));
						break;
					default:
						log("unknown workspace item in line " + m.lineNr + ": " + m.source);
					}
				} else if (m.type.equals(LDrawMetaDefinitions.MPAR_DATALIST) && list != null) {
					list.updatePart(option(m, LDrawMetaDefinitions.MPKEY_SOURCE), intOption(m, LDrawMetaDefinitions.MPKEY_COLID), intOption(m, LDrawMetaDefinitions.MPKEY_AMOUNT), false);
				}
			} catch (NumberFormatException e) {
				log("bad number in workspace line " + m.lineNr + ": " + m.source);
			}
		}
		// lots were added after their list's tree item
		for (TreeItem<LDIData> item : root.getChildren())
			updateChildren(item);
	}

	private static String option(LDrawLineParMeta m, String key) {
		String v = m.options.get(key);
		// A missing key gives "", so intOption on it throws NumberFormatException.
		return v != null ? LDrawMetaDefinitions.decodeParValue(v) : "";
	}

	private static int intOption(LDrawLineParMeta m, String key) {
		return Integer.parseInt(option(m, key));
	}

	// -- part list exports --

	/**
	 * Writes the list as a part bin of LDCad: its options, then one line per lot, the part and its
	 * colour
	 */
	public void exportPartListAsPbg(LDIDPartList pl) {
		File f = GuiHelper.showFileSaveDialog("Export part list as LDCad part bin", pl.getName() + ".pbg", true);
		if (f == null)
			return;
		try (PrintWriter pw = new PrintWriter(f, StandardCharsets.UTF_8)) {
			// Caption and description are both the list name, written as it is.
			pw.print("[options]\r\nkind=basic\r\ncaption=" + pl.getName() + "\r\ndescription=" + pl.getName() + "\r\n\r\n<items>\r\n");
			for (LDIData lot : pl.getSubElements(ctx)) {
				// Lots with amount 0 or less are left out; the colour is added as "#id" only when
				// set, e.g. "3001#4".
				if (lot.getAmount() > 0)
					pw.print(lot.getName() + (lot.getColId() != -1 ? "#" + lot.getColId() : "") + "\r\n");
			}
			if (pw.checkError())
				throw new IOException("write error");
		} catch (IOException e) {
			GuiHelper.alert(Alert.AlertType.ERROR, "LDInspector: export failed", "Writing " + f + " failed", e.getClass().getName() + ": " + e.getMessage(), true);
		}
	}

	public void exportPartListAsXml(LDIDPartList pl) {
		File f = GuiHelper.showFileSaveDialog("Export part list as Bricklink XML", pl.getName() + ".xml", true);
		if (f == null)
			return;
		try (PrintWriter pw = new PrintWriter(f, StandardCharsets.UTF_8)) {
			LDIXmlFiles.writeList(pl, pw, ctx, this);
			if (pw.checkError())
				throw new IOException("write error");
		} catch (IOException e) {
			GuiHelper.alert(Alert.AlertType.ERROR, "LDInspector: export failed", "Writing " + f + " failed", e.getClass().getName() + ": " + e.getMessage(), true);
		}
	}
}

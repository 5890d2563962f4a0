/*
 * GUI tests that start one JavaFX application for the whole class and drive LDIGui only on the FX
 * application thread, through fx. Most tests add items to the shared window gui, so items from
 * earlier tests stay in its tree, and these tests pick the last item. The part-list and render
 * tests instead build their own windows with libraryGui, so their indices start at 0. Helpers
 * select tabs, tree items and column menu entries, and they read back text areas and Text nodes to
 * check what the views show.
 */
package dravetro.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDICPDir;
import dravetro.context.LDICPTest;
import dravetro.data.LDIDFile;
import dravetro.data.LDIDLooseItem;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.gui.view.LDIView;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class LDIGuiTest {
	/**
	 * Counted down by App.start once gui exists. startWindow waits on it before any test runs.
	 */
	static final CountDownLatch started = new CountDownLatch(1);
	static LDIGui gui;

	/** started as LDIGuiStarter starts the window */
	public static class App extends Application {
		@Override
		public void start(Stage stage) {
			gui = new LDIGui(stage, getHostServices());
			started.countDown();
		}
	}

	@BeforeAll
	static void startWindow() throws Exception {
		// Without this, the FX runtime would shut down when its last window closes, and later
		// Platform.runLater calls from fx would never run.
		Platform.setImplicitExit(false);
		// Application.launch blocks until the application exits, so it runs on its own daemon
		// thread, which does not keep the JVM alive after the tests.
		Thread t = new Thread(() -> Application.launch(App.class));
		t.setDaemon(true);
		t.start();
		assertTrue(started.await(60, TimeUnit.SECONDS));
	}

	/**
	 * Runs the callable on the FX thread and waits up to 60 seconds for it. Any Throwable,
	 * assertion errors included, is passed back, and get rethrows it wrapped in an
	 * ExecutionException. A hung FX thread gives a TimeoutException.
	 */
	static <T> T fx(Callable<T> c) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable e) {
				f.completeExceptionally(e);
			}
		});
		return f.get(60, TimeUnit.SECONDS);
	}

	/** selects the tab and gives its view */
	static Parent tab(LDIGui g, String name) {
		// A name that no tab has leaves the selection unchanged, so the content of the tab
		// selected before is returned.
		g.tabs.getTabs().stream().filter(t -> t.getText().equals(name)).forEach(t -> g.tabs.getSelectionModel().select(t));
		return (Parent) g.tabs.getSelectionModel().getSelectedItem().getContent();
	}

	/** selects the tab and gives the text of its view */
	static String tabText(String name) {
		// lookup returns the first node in the view with the style class text-area.
		return ((TextArea) tab(gui, name).lookup(".text-area")).getText();
	}

	/** selects the workspace item at the index */
	static void select(LDIGui g, int index) {
		// Counts from the workspace root's direct children, so an index past the last item throws.
		g.tree.getSelectionModel().select(g.root.getChildren().get(index));
	}

	/** the texts shown in the view */
	static String texts(Parent p) {
		String res = "";
		for (Node n : p.getChildrenUnmodifiable())
			res += n instanceof Text ? ((Text) n).getText() + "|" : n instanceof Parent ? texts((Parent) n) : "";
		return res;
	}

	/** fires the item of the column's context menu */
	static void menu(TableView<?> t, int column, String text) {
		// Fires every item whose text matches, and none if no item matches.
		t.getColumns().get(column).getContextMenu().getItems().stream().filter(m -> text.equals(m.getText())).forEach(MenuItem::fire);
	}

	/** a window with the built-in test parts, and parts 3003old.dat and 3003new.dat moved to 3003 */
	static LDIGui libraryGui(Path dir) throws Exception {
		Files.createDirectories(dir.resolve("parts"));
		for (String n : List.of("3003old.dat", "3003new.dat"))
			Files.writeString(dir.resolve("parts/" + n), "0 ~Moved to 3003\r\n0 Name: " + n + "\r\n1 16 0 0 0 1 0 0 0 1 0 0 0 1 3003.dat\r\n");
		return fx(() -> {
			// A Stage has to be created on the FX thread, so the window is built inside fx. The
			// null cast picks the constructor that takes a part.
			LDIGui g = new LDIGui(new Stage(), (LDrawPart) null);
			g.ctx.addSource(new LDICPTest(LDrawPartOrigin.OFFICIAL));
			g.ctx.addSource(new LDICPDir(dir.toString(), LDrawPartOrigin.OFFICIAL));
			return g;
		});
	}

	static List<String> names(TreeItem<LDIData> item) {
		List<String> res = new ArrayList<>();
		for (TreeItem<LDIData> c : item.getChildren())
			res.add(c.getValue().getName());
		return res;
	}

	@Test
	void openedFileShowsSubfilesCheckSourceAndIsWrittenBack(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("m.mpd");
		// m.mpd references sub.ldr, while unused.ldr is referenced by nothing.
		Files.writeString(file, String.join("\r\n", "0 FILE m.mpd", "0 Test model", "0 Name: m.mpd", "0 Author: Jo Doe",
			"1 4 0 0 0 1 0 0 0 1 0 0 0 1 sub.ldr",
			"0 FILE sub.ldr", "0 Sub model", "0 Name: sub.ldr", "1 16 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat",
			"0 FILE unused.ldr", "0 Unused", "3 16 0 0 0 1 0 0 0 1 0", ""));
		TreeItem<LDIData> item = fx(() -> {
			gui.addDataItem(new LDIDFile(file.toString(), gui));
			// addDataItem appends, so the new file is the last root child.
			TreeItem<LDIData> it = gui.root.getChildren().get(gui.root.getChildren().size() - 1);
			gui.tree.getSelectionModel().select(it);
			return it;
		});
		// The subfiles become child items in file order.
		assertEquals(List.of("sub.ldr", "unused.ldr"), names(item));

		// the check runs in a task; the view shows its result once runAndWait returns
		String check = fx(() -> tabText("Check"));
		assertTrue(check.startsWith("Checking m.mpd as part\n"), check);
		assertTrue(check.contains("overall rating"), check);
		String source = fx(() -> tabText("Source"));
		assertTrue(source.startsWith("0 FILE m.mpd\n0 Test model\n") && source.contains("\n0 FILE sub.ldr\n"), source);

		// a fix removes a subfile in memory; writing back from a subfile item changes the file, the
		// tree and the views, the kept subfile keeps its tree item
		TreeItem<LDIData> sub = item.getChildren().get(0);
		fx(() -> {
			LDrawPart part = item.getValue().getPart(gui.ctx);
			// Index 1 of subParts is unused.ldr, and index 0 is sub.ldr.
			part.subParts.remove(1);
			// Given the subfile item, the method writes back the file item that owns it.
			gui.reexportChangedFile(sub);
			return null;
		});
		// The file is written with CRLF, while the text area shows LF line ends.
		String written = Files.readString(file);
		assertTrue(written.contains("0 FILE sub.ldr\r\n") && !written.contains("unused"), written);
		// The same TreeItem object stays in place; it is not replaced by a new one.
		assertEquals(List.of(sub), item.getChildren());
		// the shown Source tab follows the change of the selected file
		String shown = fx(() -> tabText("Source"));
		assertTrue(shown.contains("0 FILE sub.ldr") && !shown.contains("unused"), shown);
		assertSame(item, gui.getChangeableFile(sub));

		// the Edit tab's "Refresh item" reads the file again after a change outside the program
		Files.writeString(file, "0 STEP\r\n", StandardOpenOption.APPEND);
		shown = fx(() -> {
			gui.refreshItem(item);
			return tabText("Source");
		});
		assertTrue(shown.endsWith("0 STEP\n"), shown);
	}

	@Test
	void contextChangeKeepsTheSelectedItem(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("a.ldr");
		// A file with neither a FILE line nor an Author line.
		Files.writeString(file, "0 No author\r\n0 Name: a.ldr\r\n");
		LDIDLooseItem red = new LDIDLooseItem("3001.dat", 4, 1);
		fx(() -> {
			// the Edit tab shows a file without an author line, then the context changes as after
			// the configuration dialog's OK
			gui.addDataItem(new LDIDFile(file.toString(), gui));
			select(gui, gui.root.getChildren().size() - 1);
			tab(gui, "Edit");
			// Every tab's view is told of the change, not only the selected one, just as the
			// configuration dialog does.
			gui.tabs.getTabs().forEach(t -> ((LDIView) t.getContent()).contextChanged());
			// the same with a red loose item selected
			gui.addDataItem(red);
			select(gui, gui.root.getChildren().size() - 1);
			gui.tabs.getTabs().forEach(t -> ((LDIView) t.getContent()).contextChanged());
			return null;
		});
		// The colour of the loose item must still be 4 after the views react to the context
		// change.
		assertEquals(4, red.getColId());
	}

	@Test
	void partListResolvesMovedPartsIntoOneRowWithTheirSum(@TempDir Path dir) throws Exception {
		LDIGui g = libraryGui(dir);
		LDIDPartList pl = new LDIDPartList("Moved");
		// Worked sums: in colour 4, 2 of 3003.dat plus 3 of 3003old.dat make 5; in colour 1, 1 of
		// 3003old.dat plus 4 of 3003new.dat make 5.
		pl.addPart("3003.dat", 4, 2, LDrawPartOrigin.OFFICIAL, false);
		pl.addPart("3003old.dat", 4, 3, LDrawPartOrigin.OFFICIAL, false);
		pl.addPart("3003old.dat", 1, 1, LDrawPartOrigin.OFFICIAL, false);
		pl.addPart("3003new.dat", 1, 4, LDrawPartOrigin.OFFICIAL, false);
		TableView<?> table = fx(() -> {
			g.addDataItem(pl);
			select(g, 0);
			TableView<?> t = (TableView<?>) tab(g, "Part list").lookup(".table-view");
			// the CS column (5) copied as C1 (6), whose moved parts are resolved
			menu(t, 5, "Copy row");
			menu(t, 6, "Resolve ~moved parts");
			menu(t, 6, "Create part list from items with amount>0");
			return t;
		});
		assertEquals(5, table.getItems().size());
		List<String> lots = new ArrayList<>();
		// The new part list is added after pl, at root index 1, because this window started empty.
		for (LDIData lot : g.root.getChildren().get(1).getValue().getPartList(g.ctx).getSubElements(g.ctx))
			lots.add(lot.getName() + " " + lot.getColId() + " " + lot.getAmount());
		assertEquals(List.of("3003.dat 1 5", "3003.dat 4 5"), lots);
	}

	@Test
	void renderShowsTheSelectedItemsInfoAlsoWhenCached(@TempDir Path dir) throws Exception {
		LDIGui g = libraryGui(dir);
		String shown = fx(() -> {
			g.addDataItem(new LDIDLooseItem("3005.dat", 4, 1));
			g.addDataItem(new LDIDLooseItem("3003.dat", 1, 1));
			Parent view = tab(g, "Render");
			// Switching 3005, then 3003, then 3005 again makes the last render come from the
			// cache, and the info must still name 3005.dat and not the item shown before.
			select(g, 0);
			select(g, 1);
			select(g, 0);
			return texts(view);
		});
		// The "|" comes from the separator that texts adds after each Text.
		assertTrue(shown.contains("|3005.dat (") && !shown.contains("3003.dat"), shown);
	}

	static List<String> describe(LDIGui g) {
		List<String> res = new ArrayList<>();
		for (TreeItem<LDIData> item : g.root.getChildren()) {
			LDIData d = item.getValue();
			// A file item is identified by its file name. Other items are identified by name,
			// colour and amount, followed by each child lot.
			String s = d.getClass().getSimpleName() + " " + (d instanceof LDIDFile ? ((LDIDFile) d).filename : d.getName());
			if (!(d instanceof LDIDFile))
				s += " " + d.getColId() + " " + d.getAmount();
			for (TreeItem<LDIData> lot : item.getChildren())
				s += " / " + lot.getValue().getName() + " " + lot.getValue().getColId() + " " + lot.getValue().getAmount();
			res.add(s);
		}
		return res;
	}

	@Test
	void workspaceSavesAndLoadsBack(@TempDir Path dir) throws Exception {
		File wsp = dir.resolve("LDInspector.ldr").toFile();
		LDIGui first = fx(() -> {
			LDIGui g = new LDIGui(new Stage(), (LDrawPart) null);
			// The brackets and the percent sign in these names check that the workspace format
			// escapes characters that would otherwise end or split an option value.
			g.ctx.setDefaultAuthor("Jo Doe [jdoe]");
			g.ctx.addSource(new LDICPDir(dir.resolve("lib [1]").toString(), LDrawPartOrigin.OFFICIAL));
			// The file does not exist; only its path is saved.
			g.addDataItem(new LDIDFile(dir.resolve("a [b]%/m.mpd").toString(), null));
			LDIDPartList pl = new LDIDPartList("List [1]");
			pl.addPart("3001.dat", 4, 2, LDrawPartOrigin.OFFICIAL, false);
			pl.addPart("3003.dat", 1, 1, LDrawPartOrigin.OFFICIAL, false);
			g.addDataItem(pl);
			g.addDataItem(new LDIDLooseItem("3020.dat", 2, 3));
			g.saveWorkspace(wsp);
			return g;
		});
		String text = Files.readString(wsp.toPath());
		// The brackets of the list name are percent-encoded, so the [ ] around each option value
		// stay unambiguous.
		assertTrue(text.contains("0 !DRAVETRO DATA_ITEM [type=list] [data=List %5B1%5D]\r\n"
			+ "0 !DRAVETRO DATA_LIST [source=3001.dat] [colId=4] [amount=2]\r\n"), text);

		LDIGui second = fx(() -> {
			try (BufferedReader br = Files.newBufferedReader(wsp.toPath())) {
				// A workspace is read back by parsing it as an LDraw file and giving the parsed
				// part to the window constructor.
				return new LDIGui(new Stage(), LDrawFiles.parseDef(wsp.getName(), br, LDrawPartOrigin.SELF, null));
			}
		});
		List<String> items = describe(first);
		assertEquals(3, items.size());
		assertEquals(items, describe(second));
		assertEquals("Jo Doe [jdoe]", second.ctx.getDefaultAuthor());
		// The source's folder comes back unescaped, brackets included.
		assertEquals(dir.resolve("lib [1]").toString(), second.ctx.getSources().get(0).getDest());
	}
}

package dravetro.gui;

import javafx.application.HostServices;
import javafx.concurrent.Task;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;
import dravetro.data.LDIData;
import dravetro.data.LDIDPartList;

public class LDIGui implements LDILogger {
	// SKELETON
	public LDIContext ctx;
	public LDIGui(Stage stage, HostServices hs) {}
	public void log(String text) {}
	public void removeItem(TreeItem<LDIData> item) {}
	public void refreshItem(TreeItem<LDIData> item) {}
	public void rebuildItem(TreeItem<LDIData> item) {}
	public LDIDPartList getAsPartList(TreeItem<LDIData> item) { return null; }
	public LDIDPartList getAsUnfixedPartList(TreeItem<LDIData> item) { return null; }
	public boolean isRootItem(TreeItem<LDIData> item) { return false; }
	public TreeItem<LDIData> getChangeableFile(TreeItem<LDIData> item) { return null; }
	public void reexportChangedFile(TreeItem<LDIData> item) {}
	public void exportPartListAsPbg(LDIDPartList pl) {}
	public void exportPartListAsXml(LDIDPartList pl) {}
	public void addDataItem(LDIData d) {}
	public void configContext() {}
	public void runAndWait(String text, Task<?> task) {}
	public void runInBackground(Runnable r) {}
	public void updateBackgroundActivityCounter(int delta) {}
}

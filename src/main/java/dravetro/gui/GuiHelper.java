/*
 * Static JavaFX dialog helpers that share one FileChooser, one DirectoryChooser and a primary
 * stage stored by setPrimaryStage. Each dialog is modal and owned by that stage, and when
 * fixPrimary is true it calls fixPrimaryStage after it closes. On Linux fixPrimaryStage
 * dereferences the stored stage, so setPrimaryStage must be called first.
 */
package dravetro.gui;

import java.io.File;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import dravetro.util.ColorHelper;

public class GuiHelper {
	/**
	 * yesNo reads the answer by comparing the chosen button with BT_YES by identity.
	 */
	private static final ButtonType BT_YES = new ButtonType("Yes");
	private static final ButtonType BT_NO = new ButtonType("No");

	private static final FileChooser fc = new FileChooser();
	private static final DirectoryChooser dc = new DirectoryChooser();
	private static Stage primaryStage;
	
	public static void setPrimaryStage(Stage primaryStage) {
		GuiHelper.primaryStage = primaryStage;
	}

	// On Linux, re-show the primary stage and restore its size
	public static void fixPrimaryStage() {
		// The size is read before hiding and set again after showing, so the stage keeps the
		// dimensions it had before.
		if (!"linux".equalsIgnoreCase(System.getProperty("os.name")))
			return;

		double h = primaryStage.getHeight();
		double w = primaryStage.getWidth();
		primaryStage.hide();
		primaryStage.show();
		primaryStage.setHeight(h);
		primaryStage.setWidth(w);		
	}

	/**
	 * Returns null when the user cancels the dialog.
	 */
	public static File showFileOpenDialog(String title, boolean fixPrimary) {
		fc.setTitle(title);
		File f = fc.showOpenDialog(primaryStage);
		if (fixPrimary)
			fixPrimaryStage();
		return f;
	}
	
	public static List<File> showFileMultiOpenDialog(String title, boolean fixPrimary) {
		fc.setTitle(title);
		List<File> files = fc.showOpenMultipleDialog(primaryStage);
		if (fixPrimary)
			fixPrimaryStage();
		return files;
	}

	public static File showFileSaveDialog(String title, String defName, boolean fixPrimary) {
		fc.setTitle(title);
		// The chooser is shared, so this initial name and the title stay set for later open
		// dialogs as well.
		fc.setInitialFileName(defName);
		File f = fc.showSaveDialog(primaryStage);
		if (fixPrimary)
			fixPrimaryStage();
		return f;
	}
	
	public static File showDirOpenDialog(String title, boolean fixPrimary) {
		dc.setTitle(title);
		File f = dc.showDialog(primaryStage);
		if (fixPrimary)
			fixPrimaryStage();
		return f;
	}

	/**
	 * JavaFX Color requires each component to be in the range 0.0 to 1.0, so the ColorHelper
	 * getters must return values in that range.
	 */
	public static Color rgbaToColor(int rgba) {
		return new Color(ColorHelper.getR(rgba), ColorHelper.getG(rgba), ColorHelper.getB(rgba), ColorHelper.getA(rgba)); 
	}

	public static boolean yesNo(Alert.AlertType type, String title, String header, String content, boolean defYes, boolean fixPrimary) {
	    Alert alert = new Alert(type);
	    alert.setResizable(true);
	    alert.setTitle(title);
	    alert.setHeaderText(header);
	    alert.setContentText(content);

	    // Replacing the default buttons leaves only No and Yes, and exactly one of them becomes
	    // the default button that Enter triggers.
	    alert.getButtonTypes().clear();
	    alert.getButtonTypes().addAll(BT_NO, BT_YES);
	    Button b = (Button) alert.getDialogPane().lookupButton(BT_YES);
	    b.setDefaultButton(defYes);
	    b = (Button) alert.getDialogPane().lookupButton(BT_NO);
	    b.setDefaultButton(!defYes);

	    boolean res = alert.showAndWait().get() == BT_YES;
		if (fixPrimary)
			fixPrimaryStage();
		return res;		
	}
	
	public static void alert(Alert.AlertType type, String title, String header, String content, boolean fixPrimary) {
	    Alert alert = new Alert(type);
	    alert.setResizable(true);
	    alert.setTitle(title);
	    alert.setHeaderText(header);
	    alert.setContentText(content);
	    // The minimum height follows the preferred height, so the pane is not shrunk below the
	    // space its text needs.
	    alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
	    alert.showAndWait();
		if (fixPrimary)
			fixPrimaryStage();
	}
	
	public static void alertLargeContent(Alert.AlertType type, String title, String header, String content, boolean fixPrimary) {
	    Alert alert = new Alert(type);
	    alert.setResizable(true);
	    alert.setTitle(title);
	    alert.setHeaderText(header);
	    // Long text goes into a read-only TextArea instead of the content text, and the pane gets
	    // a minimum height of 550 pixels.
	    TextArea ta = new TextArea(content);
	    ta.setEditable(false);
	    alert.getDialogPane().setContent(ta);
	    alert.getDialogPane().setMinHeight(550);
	    alert.showAndWait();
		if (fixPrimary)
			fixPrimaryStage();
	}
	
}

/*
 * Starts the JavaFX application with LCD subpixel text turned off; launch then calls start, which
 * builds the LDIGui on the primary stage.
 */
package dravetro;

import javafx.application.Application;
import javafx.stage.Stage;

import dravetro.gui.LDIGui;

public class LDIGuiStarter extends Application {
	public static void startGui() {
		// disable LCD subpixel text rendering
		System.setProperty("prism.lcdtext", "false");
		
		launch();
	}
	
	@Override
	public void start(Stage primaryStage) throws Exception {
		new LDIGui(primaryStage, this.getHostServices());
	}
}

/*
 * Serves both as a view and as a logger. A control bar with Clear, Copy to Clipboard and an
 * Autoscroll box sits above a non-editable text area. Subclasses add their own controls through
 * addControl and fill the area through append, which passes the work to the JavaFX thread when it
 * is called from another thread. Its LDIView callbacks do nothing.
 */
package dravetro.gui.view;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

import dravetro.base.LDILogger;
import dravetro.data.LDIData;

public class LDIVText extends BorderPane implements LDIView, LDILogger {

	private final HBox controlLine = new HBox();
	private final Button clear;
	private final CheckBox autoscroll;
	private final TextArea ta;

	public LDIVText() {
		// controlLine
		controlLine.setPadding(new Insets(10, 10, 10, 10));
		controlLine.setSpacing(10);
		controlLine.setAlignment(Pos.CENTER_LEFT);
		setTop(controlLine);
		// clear
		clear = new Button("Clear");
		clear.setOnAction((ActionEvent) -> {
			clear();
		});
		clear.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(clear);
		// copy to clipboard
		Button button = new Button("Copy to Clipboard");
		button.setOnAction((ActionEvent) -> {
			copyToClipboard();
		});
		button.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(button);
		// autoscroll
		autoscroll = new CheckBox("Autoscroll");
		autoscroll.setAllowIndeterminate(false);
		autoscroll.setSelected(true);
		autoscroll.setMaxHeight(Double.MAX_VALUE);
		controlLine.getChildren().add(autoscroll);
		// text area
		ta = new TextArea();
		ta.setManaged(true);
		ta.setEditable(false);
		setCenter(ta);
	}

	/**
	 * The view callbacks here are empty; subclasses such as LDIVTSource override the ones they
	 * use.
	 */
	@Override
	public void contextChanged() {
	}

	@Override
	public void invalidateItem(TreeItem<LDIData> invalid) {
	}

	@Override
	public void onTabSelection(boolean state) {
	}

	@Override
	public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active) {
	}

	@Override
	public void log(String text) {
		// Each log call becomes one line.
		append(text + "\n");
	}

	public void append(String text) {
		// Text area changes are made on the JavaFX thread. Calls from any other thread are queued
		// with runLater, so they appear later.
		if(Platform.isFxApplicationThread()) {
			doAppend(text);
		} else {
			Platform.runLater(() -> {
				doAppend(text);
			});
		}
	}

	public void setText(String text) {
		ta.setText(text);
	}

	public void addControl(Node control) {
		controlLine.getChildren().add(control);
	}

	public void setClearDisable(boolean state) {
		clear.setDisable(state);
	}

	public void setAutoscroll(boolean state) {
		autoscroll.setSelected(state);
	}

	public void setFont(Font font) {
		ta.setFont(font);
	}

	public void clear() {
		ta.clear();
	}

	public void setEditable(boolean editable) {
		ta.setEditable(editable);
	}

	private void doAppend(String text) {
		// With autoscroll on, appendText moves the view to the end. With it off, the whole text is
		// replaced and the caret and scroll offset are restored, so the user's position stays put.
		if(autoscroll.isSelected()) {
			ta.appendText(text);
		} else {
			// keep caret and scroll position while appending
			int caretPosition = ta.caretPositionProperty().get();
			double scrollTop = ta.getScrollTop();
			ta.setText(ta.getText() + text);
			ta.positionCaret(caretPosition);
			ta.setScrollTop(scrollTop);
		}
	}

	private void copyToClipboard() {
		ClipboardContent content = new ClipboardContent();
		// Copies the whole text as a plain string, not only the selection.
		content.putString(ta.getText());
		Clipboard.getSystemClipboard().setContent(content);
	}

}

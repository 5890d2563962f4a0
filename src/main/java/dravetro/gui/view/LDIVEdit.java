/*
 * Shows the header fields of the part behind the selected tree item and lets the user rewrite them
 * in its file. Selection changes, tab activation, context changes and item invalidation all go
 * through refresh, which reloads the part, fills the text fields and looks up the changeable item.
 * Each red action button then runs an LDrawEdit operation on that cached part, asks the main GUI
 * to re-export the changed file, and shows the returned count of changed lines. The edit handlers
 * do nothing unless refresh has found both a part and a changeable item for the current selection.
 */
package dravetro.gui.view;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import dravetro.data.LDIData;
import dravetro.gui.GuiHelper;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;

public class LDIVEdit extends VBox implements LDIView {
	/**
	 * Owner GUI: supplies the context ctx and the refreshItem, getChangeableFile, configContext
	 * and reexportChangedFile operations used by this view.
	 */
	private final LDIGui main;
	
	private final Button refreshButton;
	private final BorderPane noDetailPane;
	private final VBox partPane;
	private final Text resultText;
	private final TextField givenFilename;
	private final TextField givenName;
	private final TextField author;
	private final TextField description;
	private final TextField license;
	
	// current state
	private boolean isTabSelected;
	/**
	 * Last selection passed to selUpdated; kept while the tab is hidden so that selecting the tab
	 * again can load its part.
	 */
	private TreeItem<LDIData> item;
	/**
	 * Result of main.getChangeableFile for the selected item; while it is null the edit pane is
	 * disabled and every edit handler returns without acting.
	 */
	private TreeItem<LDIData> changeableItem;
	/**
	 * Part loaded by the latest refresh; the edit handlers modify this object and not a fresh
	 * load.
	 */
	private LDrawPart part;
	
	public LDIVEdit(LDIGui imain) {
		
		main = imain;
		
		setPadding(new Insets(10,10,10,10));
		setSpacing(10);
		
		{ // refresh and invalidate
			HBox line = new HBox();
			line.setSpacing(10);
			line.setAlignment(Pos.CENTER_LEFT);
			getChildren().add(line);
			
			refreshButton = new Button("Refresh item");
			// Reads item when clicked, so it reloads whatever is selected at that moment; refresh
			// disables the button when no part is shown.
			refreshButton.setOnAction( e -> main.refreshItem(item) );
			refreshButton.setMaxHeight(Double.MAX_VALUE);
			line.getChildren().add(refreshButton);
			line.getChildren().add(new Text("Refresh item (reload file, rescan directory...)"));
		}
		
		{ // detail pane
			// Holds both noDetailPane and partPane; refresh toggles their visibility so that only
			// one of them shows at a time.
			StackPane detailPane = new StackPane();
			VBox.setVgrow(detailPane, Priority.ALWAYS);
			getChildren().add(detailPane);

			HBox line = new HBox();
			line.setSpacing(10);
			line.setAlignment(Pos.CENTER_LEFT);
			getChildren().add(line);
			
			{ // nothing selected -> show this
				noDetailPane = new BorderPane();
				detailPane.getChildren().add(noDetailPane);
				noDetailPane.setCenter(new Text("No item selected or no details available for selected item."));
			}
			{ // edit functions
				partPane = new VBox();
				detailPane.getChildren().add(partPane);
				
				{ // attention
					// The local line is reassigned for each row below; each row is appended to
					// partPane as it is built, so rows appear in the order of these blocks.
					line = new HBox();
					line.setPadding(new Insets(0,0,0,0));
					line.setAlignment(Pos.CENTER);
					line.setStyle("-fx-background-color: #F73F3F;");
					partPane.getChildren().add(line);
					Text attention = new Text("Attention! Activating red buttons " +
							"will modify your file without further confirmation!");
					line.getChildren().add(attention);
				}
				{ // last result
					line = new HBox();
					line.setSpacing(10);
					line.setPadding(new Insets(10,0,10,0));
					line.setAlignment(Pos.CENTER_LEFT);
					partPane.getChildren().add(line);
					line.getChildren().add(new Text("Result of last edit operation:"));
					resultText = new Text();
					line.getChildren().add(resultText);
				}
				{ // given filename
					line = new HBox();
					line.setSpacing(10);
					line.setPadding(new Insets(0,0,10,0));
					line.setAlignment(Pos.CENTER_LEFT);
					partPane.getChildren().add(line);
					line.getChildren().add(new Text("Given filename"));
					givenFilename = new TextField();
					givenFilename.setPrefWidth(200);
					HBox.setHgrow(givenFilename, Priority.ALWAYS);
					line.getChildren().add(givenFilename);
					// Selected by default; its state is read only when Set is clicked and is
					// passed to renamePart as the fixRefs flag.
					CheckBox renameFixRefs = new CheckBox("Fix refs.");
					renameFixRefs.setSelected(true);
					line.getChildren().add(renameFixRefs);
					Button button = new Button("Set");
					button.setStyle("-fx-base: #F73F3F;");
					// The filename is taken from the text field at click time, so unsaved typing
					// is what gets written.
					button.setOnAction( e -> setGivenFilename(givenFilename.getText(), renameFixRefs.isSelected()) );
					line.getChildren().add(button);
				}
				{ // given name
					line = new HBox();
					line.setSpacing(10);
					line.setPadding(new Insets(0,0,10,0));
					line.setAlignment(Pos.CENTER_LEFT);
					partPane.getChildren().add(line);
					line.getChildren().add(new Text("Given name"));
					givenName = new TextField();
					givenName.setPrefWidth(200);
					HBox.setHgrow(givenName, Priority.ALWAYS);
					line.getChildren().add(givenName);
					Button button = new Button("Set");
					button.setStyle("-fx-base: #F73F3F;");
					button.setOnAction( e -> setGivenName(givenName.getText()) );
					line.getChildren().add(button);
				}
				{ // author
					line = new HBox();
					line.setSpacing(10);
					line.setPadding(new Insets(0,0,10,0));
					line.setAlignment(Pos.CENTER_LEFT);
					partPane.getChildren().add(line);
					line.getChildren().add(new Text("Author"));
					author = new TextField();
					author.setPrefWidth(200);
					HBox.setHgrow(author, Priority.ALWAYS);
					line.getChildren().add(author);
					Button button = new Button("<<def");
					// Fills the field with the configured default author. If none is configured,
					// it offers to open configuration; with either answer it returns and leaves
					// the field unchanged.
					button.setOnAction( e -> { 
						String defAuthor = main.ctx.getDefaultAuthor();
						if( defAuthor == null ) {
							if( GuiHelper.yesNo(Alert.AlertType.CONFIRMATION, 
									"Author not configured", "Default author is not configured yes", 
									"Do you want to configure your workspace now?", 
									false, false ) ) {
								main.configContext();
							} else {
								GuiHelper.fixPrimaryStage();
							}
							return;
						}
						author.setText(defAuthor);
					} );
					line.getChildren().add(button);
					// This flag and the overwrite flag below are read only when Set is clicked;
					// the <<def button ignores them.
					CheckBox authorRecursive = new CheckBox("Recursive");
					authorRecursive.setSelected(true);
					line.getChildren().add(authorRecursive);
					CheckBox authorOverwrite = new CheckBox("Ovr. existing");
					authorOverwrite.setSelected(true);
					line.getChildren().add(authorOverwrite);
					button = new Button("Set");
					button.setStyle("-fx-base: #F73F3F;");
					button.setOnAction( e -> setAuthor(authorRecursive.isSelected(), authorOverwrite.isSelected()) );
					line.getChildren().add(button);
				}
				{ // description
					line = new HBox();
					line.setSpacing(10);
					line.setPadding(new Insets(0,0,10,0));
					line.setAlignment(Pos.CENTER_LEFT);
					partPane.getChildren().add(line);
					line.getChildren().add(new Text("Description"));
					description = new TextField();
					description.setPrefWidth(200);
					HBox.setHgrow(description, Priority.ALWAYS);
					line.getChildren().add(description);
					Button button = new Button("Set");
					button.setStyle("-fx-base: #F73F3F;");
					button.setOnAction( e -> setDescription() );
					line.getChildren().add(button);
				}
				{ // license
					line = new HBox();
					line.setSpacing(10);
					line.setPadding(new Insets(0,0,10,0));
					line.setAlignment(Pos.CENTER_LEFT);
					partPane.getChildren().add(line);
					line.getChildren().add(new Text("License"));
					license = new TextField();
					// Starts with the OMR license text, but refresh replaces it with the part's
					// own license once a part is shown.
					license.setText(LDrawEdit.OMR_LICENSE);
					license.setPrefWidth(200);
					HBox.setHgrow(license, Priority.ALWAYS);
					line.getChildren().add(license);
					// Only resets the field; nothing is written to the file until Set is clicked.
					Button button = new Button("<<OMR");
					button.setOnAction( e -> license.setText(LDrawEdit.OMR_LICENSE) );
					line.getChildren().add(button);
					CheckBox licenseRecursive = new CheckBox("Recursive");
					licenseRecursive.setSelected(true);
					line.getChildren().add(licenseRecursive);
					CheckBox licenseOverwrite = new CheckBox("Ovr. existing");
					licenseOverwrite.setSelected(true);
					line.getChildren().add(licenseOverwrite);
					button = new Button("Set");
					button.setStyle("-fx-base: #F73F3F;");
					button.setOnAction( e -> setLicense(licenseRecursive.isSelected(), licenseOverwrite.isSelected()) );
					line.getChildren().add(button);
				}
				{ // several
					line = new HBox();
					line.setSpacing(10);
					line.setPadding(new Insets(0,0,10,0));
					line.setAlignment(Pos.CENTER_LEFT);
					partPane.getChildren().add(line);
					line.getChildren().add(new Text("Several"));
					// One Recursive flag is shared by all three buttons in this row.
					CheckBox severalRecursive = new CheckBox("Recursive");
					severalRecursive.setSelected(true);
					line.getChildren().add(severalRecursive);
					Button button = new Button("Sync given name to filename");
					button.setStyle("-fx-base: #F73F3F;");
					button.setOnAction( e -> syncNames(severalRecursive.isSelected()) );
					line.getChildren().add(button);
					button = new Button("Resolve ~moved part refs.");
					button.setStyle("-fx-base: #F73F3F;");
					button.setOnAction( e -> resolveMoved(severalRecursive.isSelected()) );
					line.getChildren().add(button);
					button = new Button("Remove unresolvable part refs.");
					button.setStyle("-fx-base: #F73F3F;");
					button.setOnAction( e -> removeUnresolvable(severalRecursive.isSelected()) );
					line.getChildren().add(button);
				}
				{ // exchange ref
					line = new HBox();
					line.setSpacing(10);
					line.setPadding(new Insets(0,0,10,0));
					line.setAlignment(Pos.CENTER_LEFT);
					partPane.getChildren().add(line);
					line.getChildren().add(new Text("Exchange part ref."));
					// Neither exchange field is filled by refresh, so its text stays the same when
					// the selection changes.
					TextField renameRefOld = new TextField();
					HBox.setHgrow(renameRefOld, Priority.ALWAYS);
					renameRefOld.setPrefWidth(100);
					renameRefOld.setTooltip(new Tooltip("include file ending"));
					line.getChildren().add(renameRefOld);
					line.getChildren().add(new Text("=>"));
					TextField renameRefNew = new TextField();
					HBox.setHgrow(renameRefNew, Priority.ALWAYS);
					renameRefNew.setPrefWidth(100);
					renameRefNew.setTooltip(new Tooltip("include file ending"));
					line.getChildren().add(renameRefNew);
					CheckBox renameRecursive = new CheckBox("Recursive");
					renameRecursive.setSelected(true);
					line.getChildren().add(renameRecursive);
					Button button = new Button("Exchange");
					button.setStyle("-fx-base: #F73F3F;");
					// The raw field texts are passed on; exchangeRef ignores the click if either
					// one is empty.
					button.setOnAction( e -> exchangeRef(renameRefOld.getText(), renameRefNew.getText(),
							renameRecursive.isSelected()) );
					line.getChildren().add(button);
				}
			} // end edit functions pane
		} // detail pane
	}

	@Override
	public void contextChanged() {
		// Fills in the default author only when the field is empty, so text the user typed is
		// kept; this runs before refresh so the default is in place even when no part is shown.
		if( author.getText().length() == 0 ) {
			String defAuthor = main.ctx.getDefaultAuthor();
			if( defAuthor != null )
				author.setText(defAuthor);
		}
		refresh();
	}

	@Override
	public void invalidateItem(TreeItem<LDIData> invalid) {
		// The invalidated item is not compared with the selection; any invalidation reloads the
		// current part.
		refresh();
	}

	@Override
	public void onTabSelection(boolean state) {
		// The new tab state must be stored before refresh, because refresh stops early while the
		// tab is hidden.
		isTabSelected = state;
		refresh();
	}
	
	@Override
	public void selUpdated(
			ObservableValue<? extends TreeItem<LDIData>> obs,
			TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active) {
		// Only the new selection matters; obs, oldSel and active are not used.
		item = newSel;
		refresh();
	}

	/**
	 *  Clear the current state; nothing more is done while the tab is not selected.
	 *  If the selected item has a part, show the edit pane filled with its details,
	 *  otherwise show the "no details" pane.
	 */
	private void refresh() {
		// Cleared before the tab check, so a hidden tab holds no part and a click cannot edit data
		// from an earlier selection.
		changeableItem = null;
		part = null;
		resultText.setText("");
		if( !isTabSelected )
			return;
		if( item != null ) {
			LDIData data = item.getValue();
			if( data != null ) {
				// Resolves the part through the current context, so a context change can give a
				// different part or null for the same item.
				part = data.getPart(main.ctx);
				if( part != null ) {
					refreshButton.setDisable(false);
					givenFilename.setText(part.givenFilename != null ? part.givenFilename : "");
					givenName.setText(part.givenName != null ? part.givenName : "");
					// A missing author or description shows as empty, like the two name fields
					// above, and the license is copied without a null guard; whatever the part holds
					// replaces the user's text, including the default author filled in by
					// contextChanged.
					author.setText(part.author != null ? part.author : "");
					description.setText(part.description != null ? part.description : "");
					license.setText(part.license);
					noDetailPane.setVisible(false);
					partPane.setVisible(true );
					// The edit pane is shown even for a non-changeable file but stays disabled, so
					// its values can be read but not applied.
					changeableItem = main.getChangeableFile(item);
					partPane.setDisable(changeableItem == null);
					return;
				}
			}
		}
		// Reached when nothing is selected, the item has no data, or the data yields no part.
		refreshButton.setDisable(true);
		noDetailPane.setVisible(true );
		partPane.setVisible(false);
	}

	private void setGivenFilename(String newName, boolean fixRefs) {
		if( changeableItem != null && part != null ) {
			// Order in every handler: edit the cached part, re-export its changeable file, then
			// report the count; fields are not reloaded afterwards, so they keep what the user
			// typed.
			int cnt = LDrawEdit.renamePart(part, newName, fixRefs);
			// The file exported is changeableItem from refresh, which may be a different tree item
			// from the selected item.
			main.reexportChangedFile(changeableItem);
			resultText.setText("Lines changed to set given filename: "+cnt);
		}
	}
	
	private void setGivenName(String newName) {
		if( changeableItem != null && part != null ) {
			// Returns the number of lines changed; this count is shown as the result.
			int cnt = LDrawEdit.setGivenName(part, newName);
			main.reexportChangedFile(changeableItem);
			resultText.setText("Lines changed to set given name: "+cnt);
		}
	}
	
	private void setAuthor(boolean recursive, boolean overwrite) {
		if( changeableItem != null && part != null ) {
			int cnt = LDrawEdit.setAuthor(part, author.getText(), 
					recursive, overwrite, false);
			main.reexportChangedFile(changeableItem);
			resultText.setText("Lines changed to set author: "+cnt);
		}
	}
	
	private void setDescription() {
		if( changeableItem != null && part != null ) {
			// Writes the description field's current text; unlike author and license, it has no
			// recursive or overwrite option.
			int cnt = LDrawEdit.setDescription(part, description.getText());
			main.reexportChangedFile(changeableItem);
			resultText.setText("Lines changed to set description: "+cnt);
		}
	}
	
	private void setLicense(boolean recursive, boolean overwrite) {
		if( changeableItem != null && part != null ) {
			// Same call shape as setAuthor, with the final argument fixed at false.
			int cnt = LDrawEdit.setLicense(part, license.getText(), 
					recursive, overwrite, false);
			main.reexportChangedFile(changeableItem);
			resultText.setText("Lines changed to set license: "+cnt);
		}
	}
	
	private void syncNames(boolean recursive) {
		if( changeableItem != null && part != null ) {
			// With recursive set, the row's Recursive check box decides whether the sync goes
			// beyond this part.
			int cnt = LDrawEdit.syncName(part, recursive);
			main.reexportChangedFile(changeableItem);
			resultText.setText("Lines changed to sync names: "+cnt);
		}
	}

	private void resolveMoved(boolean recursive) {
		if( changeableItem != null && part != null ) {
			// Needs the context, like removeUnresolvableRefs below, to look up referenced parts.
			int cnt = LDrawEdit.resolveMoved(part, main.ctx, recursive);
			main.reexportChangedFile(changeableItem);
			resultText.setText("Lines changed to resolve moved part refs: "+cnt);
		}
	}

	private void removeUnresolvable(boolean recursive) {
		if( changeableItem != null && part != null ) {
			// The count shown is the number of lines changed, as reported by
			// removeUnresolvableRefs.
			int cnt = LDrawEdit.removeUnresolvableRefs(part, main.ctx, recursive);
			main.reexportChangedFile(changeableItem);
			resultText.setText("Lines changed to remove unresolvable part refs: "+cnt);
		}		
	}

	private void exchangeRef(String oldRef, String newRef, boolean recursive) {
		// Both references must be non-empty; for example, an old reference with an empty new one
		// does nothing, and the previous result text stays.
		if( changeableItem != null && part != null && 
				oldRef != null && oldRef.length() != 0 &&
				newRef != null && newRef.length() != 0 ) {
			int cnt = LDrawEdit.exchangeRef(part, oldRef, newRef, recursive);
			main.reexportChangedFile(changeableItem);
			resultText.setText("Lines changed to exchange reference: "+cnt);
		}		
	}
}

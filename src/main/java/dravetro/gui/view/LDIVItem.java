/*
 * Builds a detail panel for the tree item selected in the main GUI: its name, color and amount,
 * and below them either an LDraw part's header and size statistics with file exports, or a part
 * list's totals and actions. The owning LDIGui reports new selections through selUpdated, tab
 * switches through onTabSelection and context swaps through contextChanged, and each of these ends
 * in refresh, which rewrites every control from the item's LDIData. User edits go the other way:
 * renameItem, changeColor and changeAmount write into the data and then ask main to refresh the
 * tree item. The inUpdate flag stops those listeners from writing back values that refresh itself
 * is putting into the controls.
 */
package dravetro.gui.view;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.util.Callback;
import javafx.util.StringConverter;

import dravetro.base.LDILogger;
import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.context.LDIContext;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.ext.LDIObjExport;
import dravetro.ext.LDIPartExport;
import dravetro.gui.GuiHelper;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

/**
 * Preview/details of the selected item
 */
public class LDIVItem extends VBox implements LDIView
{
	private final LDIGui main;
	private final Button removeButton;
	private final Text removeText;
	private final Button refreshButton;
	private final TextField name;
	private final ComboBox<LDICColor> color;
	private final TextField amount;
	private final StackPane detailPane;
	private final BorderPane noDetailPane;
	private final VBox partPane;
	private final ComboBox<ExportType> exportType;
	private final Text partStatistics;
	private final TextArea header;
	private final VBox partListPane;
	private final Text partListStatistics;
	private final Button addPart;
	private final Button forceSortParts;
	private final Button exportAsPbg;
	private final Button exportAsXml;
	
	/* dynamic data */
	
	private boolean isTabSelected;
	/**
	 * Current selection, null when nothing is selected; the button handlers read it when they run,
	 * so they act on whatever is selected at click time.
	 */
	private TreeItem<LDIData> item;
	/**
	 * Set to true only in contextChanged and in refresh while they write into the name, color and
	 * amount controls; every edit listener returns early while it is true.
	 */
	private boolean inUpdate; // hack to distinct between user changes and automatic changes
	
	
	/**
	 * Creates the rows in order and wires the listeners. The color list stays empty until
	 * contextChanged fills it, and the controls show placeholder text until the first refresh.
	 */
	public LDIVItem(final LDIGui imain)
	{
		this.main = imain;
		
		
		setPadding(new Insets(10,10,10,10));
		setSpacing(10);
		{
			final HBox line = new HBox(); line.setSpacing(10); line.setAlignment(Pos.CENTER_LEFT); getChildren().add(line);
			
			// The lambda reads the field when clicked, so the button removes whatever item is
			// selected at that moment. refresh disables it for items that may not be removed.
			removeButton = new Button("Remove item"); removeButton.setOnAction((e) -> main.removeItem(item)); removeButton.setMaxHeight(Double.MAX_VALUE); line.getChildren().add(removeButton);
			line.getChildren().add(removeText = new Text());
		}
		{
			final HBox line = new HBox(); line.setSpacing(10); line.setAlignment(Pos.CENTER_LEFT); getChildren().add(line);
			
			refreshButton = new Button("Refresh item"); refreshButton.setOnAction((e) -> refreshItem()); refreshButton.setMaxHeight(Double.MAX_VALUE); line.getChildren().add(refreshButton);
			line.getChildren().add(new Text("Refresh item (reload file, rescan directory...)"));
		}
		{
			final HBox line = new HBox(); line.setSpacing(10); line.setAlignment(Pos.CENTER_LEFT); getChildren().add(line);
			
			line.getChildren().add(new Text("Name"));
			// The listener fires on every text change, so each keystroke that leaves non-empty
			// text renames the item straight away.
			name = new TextField(); name.setPrefWidth(200); name.textProperty().addListener((obs,oldv,newv) -> renameItem(newv)); HBox.setHgrow(name, Priority.ALWAYS); line.getChildren().add(name);
			
			color = new ComboBox<LDICColor>(); color.setMaxHeight(Double.MAX_VALUE); color.setPrefWidth(200); HBox.setHgrow(color, Priority.ALWAYS);
			color.setConverter(new StringConverter<LDICColor>() {
				// The closed box shows the id and the name, so a color with id 4 named Red shows
				// as "4 Red"; null shows as an empty string.
				@Override public String toString(final LDICColor c) {return c != null ? Integer.toString(c.id)+" "+c.name : "";}
				@Override public LDICColor fromString(final String string) {return null;}
			});
			
			color.setCellFactory(new Callback<ListView<LDICColor>,ListCell<LDICColor>>(){
				@Override public ListCell<LDICColor> call(final ListView<LDICColor> listview)
				{
					return new ListCell<LDICColor>(){
						private final Circle colPreview = new Circle(8, Color.WHITE);
						@Override protected void updateItem(final LDICColor item, final boolean empty)
						{
							// Cells are reused for different colors, so both branches set the
							// text, the graphic and the tooltip. An empty cell must not keep the
							// previous color's values.
							super.updateItem(item,empty);
							if(item != null)
							{
								colPreview.setFill(GuiHelper.rgbaToColor(item.rgbaFace));
								
								setGraphic(colPreview);
								setText(Integer.toString(item.id)+" "+item.name);
								// A tooltip appears only for colors that carry hints; otherwise
								// any earlier tooltip is removed.
								setTooltip(item.hints != null ? new Tooltip(LDICColorHint.hintsToString(item.hints)) : null);
							}
							else
							{
								setText("");
								setGraphic(null);
								setTooltip(null);
							}
						}
					};
				}
			});
			
			// refresh calls clearSelection, which reports null here; changeColor ignores null, so
			// clearing never writes into the data.
			color.getSelectionModel().selectedItemProperty().addListener((obs,oldv,newv) -> changeColor(newv));
			line.getChildren().add(color);
			
			line.getChildren().add(new Text("Amount"));
			amount = new TextField(); amount.setPrefWidth(100); amount.textProperty().addListener((obs,oldv,newv) -> changeAmount(newv)); line.getChildren().add(amount);
		}
		{ // section for special details (depends on type of the entry it self)
			// Holds noDetailPane, partPane and partListPane on top of each other. In every branch
			// refresh makes exactly one of them visible.
			detailPane = new StackPane();
			VBox.setVgrow(detailPane, Priority.ALWAYS);
			getChildren().add(detailPane);
		}
		{ // seperator line for actions
			final HBox line = new HBox(); line.setSpacing(10); line.setAlignment(Pos.CENTER_LEFT); getChildren().add(line);
		}
		
		{
			noDetailPane = new BorderPane();
			detailPane.getChildren().add(noDetailPane);
			
			noDetailPane.setCenter(new Text("No item selected or no details available for selected item."));
		}
		{
			partPane = new VBox();
			detailPane.getChildren().add(partPane);
			
			{
				final HBox line = new HBox();
				line.setSpacing(10);
				line.setPadding(new Insets(0,0,10,0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				
				line.getChildren().add(new Text("File based export"));
				exportType = new ComboBox<>();
				exportType.getItems().addAll(ExportType.values());
				// The first export type is preselected, so exportObj normally finds a selected
				// type.
				exportType.getSelectionModel().clearAndSelect(0);
				line.getChildren().add(exportType);
				
				Button button;
				button = new Button("Export"); button.setOnAction((e) -> exportObj()); line.getChildren().add(button);
			}
			
			{
				final HBox line2 = new HBox();
				line2.setSpacing(10);
				line2.setPadding(new Insets(0,0,10,0));
				line2.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line2);
				
				line2.getChildren().add(new Text("Header"));
				
				Button button;
				button = new Button("Copy to clipboard"); button.setOnAction((e) -> copyHeaderToClipboard()); button.setMaxHeight(Double.MAX_VALUE); line2.getChildren().add(button);
				
				// The placeholder text is replaced by refresh whenever a part is shown.
				partStatistics = new Text("99999 lines in 9999 steps require 999 kb");
				line2.getChildren().add(partStatistics);
			}
			
			header = new TextArea();
			header.setManaged(true);
			header.setEditable(false);
			header.setMaxHeight(Double.MAX_VALUE);
			VBox.setVgrow(header, Priority.ALWAYS);
			partPane.getChildren().add(header);
		}
		{
			partListPane = new VBox();
			partListPane.setSpacing(10);
			VBox.setVgrow(partListPane, Priority.ALWAYS);
			detailPane.getChildren().add(partListPane);
			{
				final HBox line = new HBox();
				line.setSpacing(10);
				line.setAlignment(Pos.CENTER_LEFT);
				partListPane.getChildren().add(line);
				line.getChildren().add(new Text("This part list contains"));
				// The placeholder text is replaced by updateStatistics whenever a part list is
				// shown.
				partListStatistics = new Text("9999 parts in 999 lots and 999 colors");
				line.getChildren().add(partListStatistics);
			}
			{
				final HBox line = new HBox();
				line.setSpacing(10);
				line.setAlignment(Pos.CENTER_LEFT);
				partListPane.getChildren().add(line);
				
				addPart = new Button("Add part"); addPart.setOnAction((e) -> addPartToPartList()); line.getChildren().add(addPart);
				line.getChildren().add(new Text("Add a new, unnamed, uncolored part to the part list."));
			}
			{
				final HBox line = new HBox();
				line.setSpacing(10);
				line.setAlignment(Pos.CENTER_LEFT);
				partListPane.getChildren().add(line);
				
				forceSortParts = new Button("Trigger part sort"); forceSortParts.setOnAction((e) -> forceSortPartsOfPartList()); line.getChildren().add(forceSortParts);
				line.getChildren().add(new Text("After inserting new parts, it may be neccessary to trigger sorting."));
			}
			{
				final HBox line = new HBox();
				line.setSpacing(10);
				line.setAlignment(Pos.CENTER_LEFT);
				partListPane.getChildren().add(line);
				
				exportAsPbg = new Button("Export as PBG"); exportAsPbg.setOnAction((e) -> exportPartListAsPbg()); line.getChildren().add(exportAsPbg);
				exportAsXml = new Button("Export as XML"); exportAsXml.setOnAction((e) -> exportPartListAsXml()); line.getChildren().add(exportAsXml);
				line.getChildren().add(new Text("Export this part list for external processing."));
			}
		}
	}
	
	/* proxy methods */
	
	@Override
	public void contextChanged()
	{
		// The color list is rebuilt whenever the context changes, because entries belong to the
		// old context. Color id 0 is preselected before refresh replaces it with the item's own
		// color; inUpdate keeps changeColor from writing it into the selected item.
		inUpdate = true;
		color.getItems().clear();
		color.getItems().addAll(main.ctx.getColors());
		color.getSelectionModel().select(main.ctx.getColorById(0));
		inUpdate = false;
		refresh();
	}
	
	@Override
	public void invalidateItem(final TreeItem<LDIData> invalid) 
	{
		
	}
	
	/**
	 * Refreshes only when the tab goes from unselected to selected, so staying on the tab does not
	 * refresh again.
	 */
	@Override
	public void onTabSelection(final boolean state)
	{
		if(!isTabSelected && state) refresh();
		isTabSelected = state;
	}
	
	/**
	 * oldSel and active are ignored. A null newSel is stored as it is, and refresh then shows the
	 * empty state.
	 */
	@Override
	public void selUpdated(final ObservableValue<? extends TreeItem<LDIData>> obs, final TreeItem<LDIData> oldSel, final TreeItem<LDIData> newSel, final boolean active)
	{
		item = newSel;
		refresh();
	}
	
	private void refresh()
	{
		// With no selection, every control is disabled or cleared and only the "no item" pane is
		// visible.
		if(item == null)
		{
			partStatistics.setText("");
			
			removeButton.setDisable(true);
			removeText.setText("");
			
			refreshButton.setDisable(true);
			
			name.setEditable(false);
			name.setText("");
			
			color.setDisable(true);
			
			amount.setEditable(false);
			amount.setText("");
			
			noDetailPane.setVisible(true);
			partPane.setVisible(false);
			partListPane.setVisible(false);
		}
		else
		{
			refreshButton.setDisable(false);
			
			
			boolean editable;
			
			// Items may be removed or edited only when they are workspace roots or children of a
			// part list that is not fixed. Any other item gets a disabled remove button, no remove
			// text and read-only fields.
			if(main.isRootItem(item))
			{
				editable = true;
				removeText.setText("Remove this item from the current workspace.");
			}
			else if(main.getAsUnfixedPartList(item.getParent()) != null)
			{
				editable = true;
				removeText.setText("Remove this item from the parent part list.");
			}
			else
			{
				editable = false;
				removeText.setText("");
			}
			
			removeButton.setDisable(!editable);
			
			
			final LDIData data = item.getValue();
			// A tree item without data keeps the remove button state chosen above, but gets
			// read-only fields and no details.
			if(data == null)
			{
				partStatistics.setText("");
				
				refreshButton.setDisable(true);
				
				name.setEditable(false);
				name.setText("");
				
				color.setDisable(true);
				
				amount.setEditable(false);
				amount.setText("");
				
				noDetailPane.setVisible(true);
				partPane.setVisible(false);
				partListPane.setVisible(false);
			}
			else
			{
				inUpdate = true;
					
					name.setEditable(editable && data.isRenameable());
					name.setText(data.getName());
					
					color.setDisable(!editable || !data.isAdjustable());
					// The selection is cleared before the new color is selected, so the box never
					// keeps a color from the previous item. Both changes happen under inUpdate, so
					// nothing is written back.
					color.getSelectionModel().clearSelection();
					final LDICColor col = this.main.ctx.getColorById(data.getColId());
					if(col != null)
					{
						color.getSelectionModel().select(col);
					}
					else
					{
						// If the context does not know the item's color id, the first entry of the
						// list is shown instead.
						color.getSelectionModel().select(0);
					}
					
					amount.setEditable(editable && data.isAdjustable());
					amount.setText(Integer.toString(data.getAmount()));
				inUpdate = false;
				
				{
					// A part list takes precedence over part details. The method returns here, so
					// getPart is never called for part lists.
					final LDIDPartList pl = this.main.getAsPartList(item);
					if(pl != null)
					{
						noDetailPane.setVisible(false);
						partPane.setVisible(false);
						partListPane.setVisible(true);
						
						final boolean fixed = pl.isFixed();
						// Fixed lists can still be exported, but their parts cannot be added or
						// re-sorted.
						addPart.setDisable(fixed);
						forceSortParts.setDisable(fixed);
						
						updateStatistics(pl);
						return;
					}
				}
				
				partListPane.setVisible(false);
				
				// The part is resolved through the current context. Items without a part fall back
				// to the "no details" pane.
				final LDrawPart part = data.getPart(this.main.ctx);
				if(part == null)
				{
					partListStatistics.setText("");
					noDetailPane.setVisible(true);
					partPane.setVisible(false);
				}
				else
				{
					noDetailPane.setVisible(false);
					partPane.setVisible(true);
					
					/* stats */
					
					int size = 0;
					for(final LDrawLine line : part.headers) {size += line.source.length() + 1;} // string length plus one for the line break
					for(final LDrawLine line : part.actions) {size += line.source.length() + 1;}
					// The step count is steps.size()+1, and kb is (size+511)>>>10. For example,
					// 600 bytes gives 1111>>>10 = 1, and 500 bytes gives 1011>>>10 = 0, so 1.5 kb
					// or less rounds down.
					partStatistics.setText(String.format("%d lines in %d steps require %d kb", part.headers.size()+part.actions.size(), part.steps.size() + 1, ((size + 511) >>> 10)));
					
					/* header */
					
					header.setText("");
					for(final LDrawLine line : part.headers)
					{
						if(line.source != null) appendHeaderLine(line.source);
					}
				}
			}
		}
	}
	
	/**
	 * The button is disabled whenever item or its data is null, so both are present when this
	 * runs. The data reloads itself before main refreshes the tree item.
	 */
	private void refreshItem()
	{
		final LDIData data = item.getValue();
		data.refresh();
		this.main.refreshItem(item);
	}
	
	private void renameItem(final String newVal)
	{
		// Empty text is ignored, so clearing the field leaves the old name in place until a new
		// character is typed.
		if(item == null || newVal == null || newVal.length() == 0 || inUpdate) return;
		
		final LDIData data = item.getValue();
		if(data == null) return;
		
		data.setName(newVal);
		this.main.refreshItem(item);
		// refresh runs after the rename so the panel matches the renamed data.
		refresh();
	}
	
	private void changeColor(final LDICColor newValue)
	{
		if(item == null || newValue == null || inUpdate) return;

		final LDIData data = item.getValue();
		if(data == null) return;
		
		final int oldCol = data.getColId(); final int newCol = newValue.id;
		// If the id has not changed, nothing is written and main is not asked to refresh the item.
		if(oldCol == newCol) return;
		data.setColId(newCol);
		this.main.refreshItem(item);
	}
	
	private void changeAmount(final String newVal)
	{
		if(item == null || newVal == null || newVal.length() == 0 || inUpdate) return;
		
		final LDIData data = item.getValue();
		if(data == null) return;
		
		try
		{
			// Text that is not an integer is dropped silently, so the data keeps its last valid
			// amount. Negative values such as "-3" do parse and are passed on.
			final int na = Integer.parseInt(newVal);
			data.setAmount(na);
			this.main.refreshItem(item);
			refresh();
		}
		catch(NumberFormatException e) {}
	}
	
	/**
	 * Parts are the sum of the positive amounts, lots are the number of sub-elements, and colors
	 * are the distinct ids other than -1 and 16. For example, elements (2, color 4), (3, color 4)
	 * and (0, color 16) give "5 parts in 3 lots and 1 colors".
	 */
	private void updateStatistics(final LDIDPartList pl)
	{
		final List<? extends LDIData> elems = pl.getSubElements(this.main.ctx);
		
		/* gather count for statistics */
		
		int parts = 0;
		final HashSet<Integer> ucols = new HashSet<>();
		for(final LDIData e : elems)
		{
			final int ea = e.getAmount(); if(ea > 0) parts += ea;
			final int ec = e.getColId(); if(ec != -1 && ec != 16 /* render color, nothing to subtract */) ucols.add(ec);
		}
		
		partListStatistics.setText(parts + " parts in " + elems.size() + " lots and " + ucols.size() + " colors");
	}
	
	
	/**
	 * Each constant carries the text shown in the combo box (through toString), the default file
	 * name offered by the save dialog, and the export it runs.
	 */
	private enum ExportType
	{
		OBJ_PART_COMPLETE("Complete part to Wavefront OBJ", "part.obj") {
			@Override
			public void run(final LDrawPart part, final File f, final LDIContext ctx, final LDILogger logger) throws IOException
			{
				try(final PrintWriter w = new PrintWriter(new FileWriter(f)))
				{
					LDIObjExport.writeObject(part, w, true, ctx, logger);
					// PrintWriter does not throw on write failures, so checkError, which flushes
					// and reports any earlier error, is turned into an IOException for exportObj
					// to show.
					if(w.checkError()) throw new IOException("write error");
				}
			}
		},
		
		OBJ_PART_ONLYFACES("Faces of part to Wavefront OBJ", "part.obj") {
			@Override
			public void run(final LDrawPart part, final File f, final LDIContext ctx, final LDILogger logger) throws IOException
			{
				try(final PrintWriter w = new PrintWriter(new FileWriter(f)))
				{
					// The false flag is the only difference from OBJ_PART_COMPLETE.
					LDIObjExport.writeObject(part, w, false, ctx, logger);
					if(w.checkError()) throw new IOException("write error");
				}
			}
		},
		
		MTL_ALL("All colors to Wavefront OBJ material file", "ldraw.mtl") {
			@Override
			public void run(final LDrawPart part, final File f, final LDIContext ctx, final LDILogger logger) throws IOException
			{
				try(final PrintWriter w = new PrintWriter(new FileWriter(f)))
				{
					// Passing null instead of the part is the only difference from MTL_PART.
					LDIObjExport.writeMaterial(null, w, ctx, logger);
					if(w.checkError()) throw new IOException("write error");
				}
			}
		},
		
		MTL_PART("Used colors to Wavefront OBJ material file", "part.mtl") {
			@Override
			public void run(final LDrawPart part, final File f, final LDIContext ctx, final LDILogger logger) throws IOException
			{
				try(final PrintWriter w = new PrintWriter(new FileWriter(f)))
				{
					LDIObjExport.writeMaterial(part, w, ctx, logger);
					if(w.checkError()) throw new IOException("write error");
				}
			}
		},
		
		ZIP_TRANS_PART("Part with all transitively used parts to ZIP", "part.zip") {
			@Override
			public void run(final LDrawPart part, final File f, final LDIContext ctx, final LDILogger logger) throws IOException
			{
				// The ZIP export opens and writes the file itself, so no writer is created here.
				LDIPartExport.exportToZipTransitively(part, f, ctx, logger);
			}
		};
		
		public final String text;
		public final String defName;
		
		public abstract void run(final LDrawPart part, final File f, final LDIContext ctx, final LDILogger logger) throws IOException;
		
		ExportType(final String itext, final String idefName)
		{
			text = itext; defName = idefName;
		}
		
		@Override
		public String toString()
		{
			return text;
		}
	}
	
	/**
	 * The steps are: resolve the part, take the selected export type, ask for a target file, then
	 * run the export. Leaving out any of these, or cancelling the dialog, returns without writing.
	 * main is passed as the logger, and an I/O failure is shown as an error alert.
	 */
	private void exportObj()
	{
		if(item == null) return;
		
		final LDrawPart part = item.getValue().getPart(this.main.ctx);
		if(part == null) return;
		
		final ExportType type = exportType.getSelectionModel().getSelectedItem();
		if(type == null) return;
		
		final File f = GuiHelper.showFileSaveDialog("Export "+type.toString(), type.defName, true);
		if(f == null) return;
		
		try
		{
			type.run(part, f, this.main.ctx, this.main);
		}
		catch(IOException e)
		{
			GuiHelper.alert(Alert.AlertType.ERROR, "LDInspector: save workspace failed", "Saving context failed, because there was an I/O error", e.getClass().getName()+": "+e.getMessage(), true);
		}
	}
	
	/**
	 * Replaces the whole text with one more line appended, and restores the caret and scroll
	 * position read before the replacement.
	 */
	private void appendHeaderLine(final String text)
	{
		final int caretPosition = header.caretPositionProperty().get();
		final double scrollTop = header.getScrollTop();
		header.setText(header.getText() + text+"\n");
		header.positionCaret(caretPosition);
		header.setScrollTop(scrollTop);
	}
	
	/**
	 * Copies the whole header text, as shown in the text area, to the system clipboard as plain
	 * text.
	 */
	private void copyHeaderToClipboard()
	{
		final ClipboardContent c = new ClipboardContent();
		c.putString(header.getText());
		Clipboard.getSystemClipboard().setContent(c);
	}
	
	/**
	 * Works only on unfixed part lists. The item is expanded so the new child is visible, then
	 * main rebuilds the tree item.
	 */
	private void addPartToPartList()
	{
		final LDIDPartList pl = this.main.getAsUnfixedPartList(item);
		if(pl == null) return;
		pl.addEmptyPart();
		item.setExpanded(true);
		this.main.rebuildItem(item);
	}

	/**
	 * Sorts only unfixed part lists, then has main rebuild the tree item so the new order appears.
	 */
	private void forceSortPartsOfPartList()
	{
		final LDIDPartList pl = this.main.getAsUnfixedPartList(item);
		if(pl == null) return;
		pl.sortParts();
		this.main.rebuildItem(item);
	}
	
	private void exportPartListAsPbg()
	{
		// Uses getAsPartList rather than the unfixed variant, so fixed part lists can be exported
		// too.
		final LDIDPartList pl = this.main.getAsPartList(item);
		if(pl != null) this.main.exportPartListAsPbg(pl);
	}

	private void exportPartListAsXml()
	{
		final LDIDPartList pl = this.main.getAsPartList(item);
		if(pl != null) this.main.exportPartListAsXml(pl);
	}
}

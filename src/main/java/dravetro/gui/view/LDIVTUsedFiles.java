package dravetro.gui.view;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeItem;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import dravetro.base.LDIWorkerRefWalk;
import dravetro.data.LDIData;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawPart;
import dravetro.util.StringNumberComparator;

/**
 * Lists every file name reached by walking the references of the selected part, sorted so embedded
 * numbers compare by value, with a count of the names.
 */
public class LDIVTUsedFiles extends LDIVText {
	// infrastructure references
	private final LDIGui main;
	// persistent GUI items
	private final Text statistics;
	// current data
	private LDIData data; // data source
	// sync logic
	private boolean dataValid;
	private boolean isTabSelected;

	public LDIVTUsedFiles(LDIGui imain) {
		main = imain;
		setFont(Font.font("monospace"));
		setClearDisable(true);
		setAutoscroll(false);
		// controls
		Text prompt = new Text("Count");
		addControl(prompt);
		// The placeholder text is only initial content and is replaced on the first update.
		statistics = new Text("99999");
		addControl(statistics);
	}

	@Override
	public void onTabSelection(boolean state) {
		if(!isTabSelected && state)
			updateData();
		isTabSelected = state;
	}

	@Override
	public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active) {
		// move to the new selection.
		data = null;
		clear();
		if(newSel != null)
			data = newSel.getValue();
		// Now view is out-of-date, also with nothing selected, so the count is emptied.
		dataValid = false;
		if(isTabSelected)
			updateData();
	}

	/**
	 * Like the source view, this runs once per selection. An empty count marks nothing selected or
	 * an unresolved part.
	 */
	private void updateData() {
		if(dataValid)
			return;
		clear();
		dataValid = true;
		if(data == null) {
			statistics.setText("");
			return; // nothing selected
		}
		LDrawPart part = data.getPart(main.ctx);
		if(part == null) {
			statistics.setText("");
			return; // something's missing
		}
		// Now get all the data.
		HashSet<String> names = new HashSet<String>();
		LDIWorkerRefWalk w = new LDIWorkerRefWalk() {
			// Records each referenced file name once; already seen names are not walked again.
			@Override
			public LDrawPart usePart(final String partName) {
				// Returning null for a name already seen stops the walk from entering it again.
				// This also ends reference cycles.
				if(names.contains(partName))
					return null;
				names.add(partName);
				// A sub-file has a preference over a "real file".
				LDrawPart dest = null;
				if(part.subParts != null)
					for(LDrawPart sp : part.subParts)
						if(sp.givenFilename.equalsIgnoreCase(partName)) {
							dest = sp;
							break;
						}
				if(dest == null)
					dest = main.ctx.getPart(part.owner, partName, main);
				return dest;
			}
		};
		w.work(part, false);
		// Output & Statistics.
		ArrayList<String> usedParts = new ArrayList<String>(names);
		usedParts.sort((o1, o2) -> StringNumberComparator.compare(o1, o2));
		statistics.setText(Integer.toString(usedParts.size()));
		for(String p : usedParts) {
			append(p + "\n");
		}
	}
}

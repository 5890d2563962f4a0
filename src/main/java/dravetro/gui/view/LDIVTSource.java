/*
 * Shows the source text of the part behind the selected tree item in a read-only monospace text
 * view. Selection changes clear the text and mark it stale, and updateData refills it when the tab
 * is shown.
 */
package dravetro.gui.view;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeItem;
import javafx.scene.text.Font;

import dravetro.data.LDIData;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawPart;

public class LDIVTSource extends LDIVText {
	// infrastructure references
	private final LDIGui main;
	// current data
	private LDIData data; // data source
	// sync logic
	private boolean dataValid;
	private boolean isTabSelected;

	public LDIVTSource(LDIGui imain) {
		main = imain;
		setFont(Font.font("monospace"));
		setClearDisable(true);
		setAutoscroll(false);
	}

	@Override
	public void onTabSelection(boolean state) {
		// Loads only on the switch from hidden to shown.
		if(!isTabSelected && state)
			updateData();
		isTabSelected = state;
	}

	@Override
	public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active) {
		// move to the new selection.
		data = null;
		clear();
		// With nothing selected, the text is cleared and dataValid is left unchanged.
		if(newSel != null) {
			data = newSel.getValue();
			// Now view is out-of-date.
			dataValid = false;
			if(isTabSelected)
				updateData();
		}
	}

	private void updateData() {
		// A valid view is never reloaded. A missing part leaves the view empty but still valid.
		if(dataValid)
			return;
		clear();
		dataValid = true;
		if(data == null)
			return; // nothing selected
		LDrawPart part = data.getPart(main.ctx);
		if(part == null)
			return; // something's missing
		append(part.getSource());
	}
}

/*
 * Callbacks each view receives: a context change, an invalidated tree item, its tab's shown state,
 * and tree selection changes.
 */
package dravetro.gui.view;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeItem;

import dravetro.data.LDIData;

public interface LDIView {
	void contextChanged();

	void invalidateItem(TreeItem<LDIData> invalid);

	void onTabSelection(boolean state);

	void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active);

}

/*
 * Runs model checks on the tree item selected in the inspector, shows the report as text, and
 * offers buttons that explain or apply fixes for the findings. Selection changes, invalidation of
 * the shown item and toggling the colliding-parts box clear dataValid. updateData recomputes only
 * while the tab is selected, or when the tab becomes selected. The check runs inside a Task handed
 * to main.runAndWait. Its results are posted back with Platform.runLater and dropped if the
 * selection changed meanwhile.
 */
package dravetro.gui.view;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import dravetro.check.LDICAll;
import dravetro.check.LDICPartList;
import dravetro.check.LDICheck;
import dravetro.check.LDICheckSolve;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.gui.GuiHelper;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawPart;

public class LDIVCheck extends LDIVText {

    private final LDIGui main;
    private final CheckBox checkCollidingParts;
    private final Circle resIcon;
    private final Text resText;
    private final VBox doBox;
    /**
     * Currently selected tree item; may be null, which leads to the "nothing selected" message.
     */
    private TreeItem<LDIData> item;
    /**
     * Editable counterpart of item from main.getChangeableFile; quick-fix buttons stay disabled
     * while it is null.
     */
    private TreeItem<LDIData> changeableItem;
    /**
     * Set once updateData starts for the current item and checkbox state, so later calls return
     * without rechecking.
     */
    private boolean dataValid;
    private boolean isTabSelected;

    public LDIVCheck(LDIGui imain) {
        super();

        main = imain;

        setFont(Font.font("monospace"));

        checkCollidingParts = new CheckBox("Check Colliding Parts");
        checkCollidingParts.setAllowIndeterminate(false);
        checkCollidingParts.setSelected(false);
        checkCollidingParts.setMaxHeight(Double.MAX_VALUE);
        // Clears dataValid first because updateData returns at once while it is set, and the
        // checkbox changes the check's input.
        checkCollidingParts.setOnAction(event -> {
            dataValid = false;
            updateData();
        });
        addControl(checkCollidingParts);

        resIcon = new Circle(8);
        addControl(resIcon);
        resText = new Text();
        addControl(resText);

        setClearDisable(true);
        setAutoscroll(false);

        VBox box = new VBox();
        box.setPadding(new Insets(0, 10, 0, 10));
        box.setSpacing(10);
        setRight(box);
        Button button = new Button("Help");
        button.setOnAction((ActionEvent a) -> GuiHelper.alertLargeContent(
                Alert.AlertType.INFORMATION, "Check Help",
                "LDInspector Check Help",
                "Several checks done here are to make models better or\n"
                        + "to check OMR-compliance. Some of them may be fixed\n"
                        + "automatically (e.g. resolve moved parts), many of them\n"
                        + "need intelligence support (e.g. naming of sub-parts), and\n"
                        + "some require a \"real\" model change (e.g. mirrored parts).\n"
                        + "\n"
                        + "Please also have a look at the Edit pane if you would like\n"
                        + "to change a file in several ways.",
                true));
        button.setMaxWidth(Double.MAX_VALUE);
        box.getChildren().add(button);
        doBox = new VBox();
        doBox.setSpacing(10);
        box.getChildren().add(doBox);
    }

    @Override
    public void onTabSelection(boolean state) {
        // Acts only on the change from unselected to selected; if the report is still valid,
        // updateData returns and the cached text stays.
        if (!isTabSelected && state) {
            updateData();
        }
        isTabSelected = state;
    }

    @Override
    public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel,
            TreeItem<LDIData> newSel, boolean active) {

        // Records the selection even while the tab is hidden, so the check can run later when the
        // tab is shown.
        item = newSel;
        dataValid = false;
        if (isTabSelected) {
            updateData();
        }
    }

    @Override
    public void invalidateItem(TreeItem<LDIData> invalid) {
        // Identity comparison: invalidations of any other item are ignored.
        if (invalid != item) {
            return;
        }

        dataValid = false;
        if (isTabSelected) {
            updateData();
        }
    }

    private void updateData() {
        if (dataValid) {
            return;
        }
        clear();

        // Taken before the null check; the fix buttons built later read this field.
        changeableItem = main.getChangeableFile(item);

        doBox.getChildren().clear();
        resIcon.setFill(Color.BLACK);
        // Set before the task is started, so repeated calls during a running check do not start
        // another one.
        dataValid = true;

        LDIData data;
        if ((item != null) && (data = item.getValue()) != null) {

            // Captured so the runLater callback can tell whether item was replaced while the check
            // ran.
            TreeItem<LDIData> check = item;

            main.runAndWait("Checking objects...", new Task<Void>() {
                @Override
                protected Void call() {
                    LDICheck c;
                    StringBuilder sb = new StringBuilder();
                    // A part is checked with LDICAll; otherwise a part list with LDICPartList;
                    // with neither, only a message is shown and the icon stays black.
                    LDrawPart part = data.getPart(main.ctx);
                    if (part != null) {
                        sb.append("Checking ").append(data.getName()).append(" as part\n");
                        c = new LDICAll(main.ctx, part, checkCollidingParts.isSelected());
                    } else {
                        LDIDPartList pl;
                        if ((pl = data.getPartList(main.ctx)) == null) {
                            Platform.runLater(() -> resText.setText("no part or part not found"));
                            return null;
                        }
                        sb.append("Checking ").append(data.getName()).append(" as list\n");
                        c = new LDICPartList(main.ctx, pl);
                    }

                    sb.append(c.getShortResult());
                    sb.append("\n");
                    sb.append(c.getLongResult());

                    Platform.runLater(() -> {
                        // Discards stale results when the selection moved or the item's value was
                        // replaced during the check.
                        if ((check != item) || (item.getValue() != data)) {
                            return;
                        }

                        doBox.getChildren().clear();
                        setText(sb.toString());
                        resIcon.setFill(GuiHelper.rgbaToColor(c.getState().rgbaCol));
                        resText.setText(c.getState().toString());

                        List<LDICheckSolve> solver = c.getSolver();
                        if (solver == null) {
                            return;
                        }

                        // help counts help buttons placed so far, fix counts fix buttons; help
                        // buttons go to index help and fix buttons to help+fix, so all help
                        // buttons precede all fix buttons. Example: help A, fix B, help C gives
                        // [A], [A,B], then C at 1 gives [A,C,B].
                        int help, fix;
                        help = fix = 0;
                        for (LDICheckSolve s : solver) {
                            Button button = new Button(s.acronym);
                            button.setTooltip(new Tooltip(s.info));
                            button.setMaxWidth(Double.MAX_VALUE);
                            if (s.isFix()) {
                                button.setStyle("-fx-base: #F73F3F;");
                                button.setDisable(changeableItem == null);
                                button.setOnAction((ActionEvent arg) -> {
                                    // fix returns the number of changed lines; the file is
                                    // re-exported using item as it is when the button is clicked.
                                    int cnt = s.fix();
                                    main.reexportChangedFile(item);
                                    GuiHelper.alert(Alert.AlertType.INFORMATION, "Quick-Fix done",
                                            "Quick-Fix " + s.acronym + " done", "Lines changed: " + cnt, true);
                                });
                                doBox.getChildren().add(help + fix++, button);
                            } else {
                                button.setOnAction((ActionEvent arg) -> {
                                    GuiHelper.alert(Alert.AlertType.INFORMATION, "Solve Help",
                                            "Solve Help " + s.acronym, s.info, true);
                                });
                                doBox.getChildren().add(help++, button);
                            }
                        }
                        // Inserted at index help, just before the first fix button, and done
                        // before the Quick-Help heading so that index is still correct; the
                        // example becomes [Quick-Help,A,C,Quick-Fix,B].
                        if (fix > 0) {
                            doBox.getChildren().add(help, new Text("Quick-Fix"));
                        }
                        if (help > 0) {
                            doBox.getChildren().add(0, new Text("Quick-Help"));
                        }

                        return;
                    });

                    return null;
                }
            });

            return;
        }

        // Reached only when nothing is selected or the selected item has no value.
        resText.setText("nothing selected");
        log("Please select item to check.");

        return;
    }
}

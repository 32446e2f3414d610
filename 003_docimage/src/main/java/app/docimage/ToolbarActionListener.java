/*
 * Branches that act on the open document first call checkDocumentOpen and return when it is false.
 * Opening, the watermark dialog, page navigation, magnifier size and scale, and the crop itself
 * skip that check. Several branches set lastAction before a handleEvent and refreshPageInfo pair
 * and clear it afterwards, so other listeners, such as the page list's, can tell code-driven
 * changes from user selections.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Routes each toolbar button and combo of a DocumentViewerPanel by its action command to the
 * panel's handlers. A command that matches no branch does nothing.
 */
final class ToolbarActionListener extends AbstractAction {
    private final DocumentViewerPanel viewer;

    ToolbarActionListener(final DocumentViewerPanel viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        ImageUtils.log(viewer.indent + "actionPerformed(), command: " + command);

        if ("EIS_open".equals(command)) {
            // The Document Manager dialog is modal; a null path means it was closed.
            viewer.docManagerDialog.showDialog(viewer.supportedFormats);
            String path = viewer.docManagerDialog.getFilePath();
            // An empty path is handled like a closed dialog.
            if (path == null || path.isEmpty()) {
                return;
            }
            String option = viewer.docManagerDialog.getSelectedOption();
            // Browsed and typed local paths are both local files to the loaders.
            if (option == null || "FBC".equals(option) || "LCM".equals(option)) {
                option = "LF";
            }
            // "N" marks a first open, where the reload branch passes "Y".
            viewer.openFilename2(path, "N", option);
        } else if ("openFile".equals(command)) {
            // The seven-argument handleEvent returns the chosen path, or null when no file was
            // picked.
            String path = viewer.handleEvent("EIS_selectFile", "nonPDFImageFiles", "", "", 0, 0, 0);
            if (path != null) {
                viewer.openFilename2(path, "N", "LF");
            }
        } else if ("EIS_reloadDoc".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            // A document from the "DB" repository is reopened by its key; any other is reopened by
            // its file name and its repository location.
            if ("DB".equals(viewer.repositoryLoc)) {
                viewer.openFileAsync(viewer.documentKey, "Y");
            } else {
                viewer.openFilename2(viewer.openFilename, "Y", viewer.repositoryLoc);
            }
        } else if ("updateDocument".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            new UploadDialog(viewer);
        } else if ("EIS_customWM".equals(command)) {
            // The WatermarkDialog constructor shows its dialog modally, so this line returns only
            // after Apply, Clear or Close.
            new WatermarkDialog(viewer);
        } else if ("EIS_printDoc".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            viewer.handleEvent("EIS_print", "", "", "", 0, 0);
        } else if ("EIS_saveDocPrefs".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            viewer.showDialog();
        } else if ("EIS_saveDoc".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            new SaveDocumentDialog(viewer);
        } else if ("EIS_goto".equals(command)) {
            // hasSelection is false while the combo is filled or set from code.
            if (!viewer.hasSelection || viewer.pageNumberCombo.getSelectedItem() == null) { return; }
            String label = viewer.pageNumberCombo.getSelectedItem().toString();
            if (label.isEmpty()) { return; }
            // GOTOPAGE marks the coming page change as made from the combo until lastAction is
            // cleared again.
            viewer.lastAction = "GOTOPAGE";
            // The label is the 1-based page number, as PageSelectionListener passes index + 1; a
            // label that is not a number makes parseInt throw NumberFormatException.
            viewer.handleEvent("EIS_goto", "", "", "", Integer.parseInt(label), 0);
            viewer.refreshPageInfo("", viewer.currentIndex);
            viewer.lastAction = "";
        } else if ("EIS_prev".equals(command)) {
            viewer.previousPage();
        } else if ("EIS_next".equals(command)) {
            viewer.nextPage();
        } else if ("EIS_first".equals(command)) {
            viewer.firstPage();
        } else if ("EIS_last".equals(command)) {
            viewer.lastPage();
        } else if ("EIS_zoomin".equals(command) || "EIS_zoomout".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            // Zoom in and zoom out pass their own command through unchanged.
            viewer.handleEvent(command, "", "", "", 0, 0);
        } else if ("EIS_fitWidth".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            // The three fit commands all become EIS_reset and differ only in the mode string.
            viewer.handleEvent("EIS_reset", "FIT_WIDTH", "", "", 0, 0);
        } else if ("EIS_fitPage".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            viewer.handleEvent("EIS_reset", "FIT_PAGE", "", "", 0, 0);
        } else if ("EIS_actualSize".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            viewer.handleEvent("EIS_reset", "ACTUAL_SIZE", "", "", 0, 0);
        } else if ("EIS_rotateACW".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            // "false" rotates anticlockwise and "true" clockwise.
            viewer.handleEvent("EIS_rotate", "false", "", "", 0, 0);
        } else if ("EIS_rotateCW".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            viewer.handleEvent("EIS_rotate", "true", "", "", 0, 0);
        } else if ("EIS_delCurrPage".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            viewer.lastAction = "DELPAGE";
            // Start and end of the range are both currentExternalPage, so exactly one page is
            // deleted.
            viewer.handleEvent("EIS_delete", "", "", "", viewer.currentExternalPage, viewer.currentExternalPage);
            viewer.refreshPageInfo("Delete", viewer.currentIndex);
            // The list is reselected only when pages remain; with none left, currentIndex names no
            // list row.
            if (viewer.totalPages > 0) {
                viewer.pageList.setSelectedIndex(viewer.currentIndex);
                viewer.pageList.ensureIndexIsVisible(viewer.currentIndex);
            }
            viewer.lastAction = "";
        } else if ("EIS_delPages".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            new DeletePagesDialog(viewer);
        } else if ("EIS_+addO".equals(command) || "EIS_addO+".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            // A null path means the file chooser was cancelled, and nothing is added.
            String path = viewer.handleEvent("EIS_selectFile", "singlePageImageFiles", "", "", 0, 0, 0);
            if (path == null) { return; }
            // The command itself goes to the viewer, so it receives whichever of the two add
            // variants was pressed.
            viewer.handleEvent(command, path, "", "", 0, 0);
            // The page combo and list are refilled as on a load, which leaves the new page current.
            viewer.lastAction = "LOADDOC";
            viewer.refreshPageInfo("AddPage", viewer.currentIndex);
            // lastAction is still "LOADDOC" here, so PageSelectionListener ignores this selection
            // change; displayPage then draws the page after the flag is cleared.
            viewer.pageList.setSelectedIndex(viewer.currentIndex);
            viewer.lastAction = "";
            viewer.displayPage();
        } else if ("EIS_useMagnifier".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            // Each press switches the magnifier on or off.
            viewer.handleEvent("EIS_useMagnifier", viewer.magnifierActive ? "false" : "true", "", "", 0, 0);
        } else if ("EIS_setMagnifierSize".equals(command)) {
            // The cast needs the size combo to hold Strings; the scale combo below relies on the
            // same.
            viewer.handleEvent(command, (String) viewer.magnifierSizeBox.getSelectedItem(), "", "", 0, 0);
        } else if ("EIS_setMagnifierScale".equals(command)) {
            viewer.handleEvent(command, (String) viewer.magnifierScaleBox.getSelectedItem(), "", "", 0, 0);
        } else if ("IE_enableCrop".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            // The same button enters crop mode and, pressed again, cancels it.
            if ("ENABLE".equals(viewer.cropMode)) {
                viewer.enableCrop();
                // cropOnRelease decides whether releasing the mouse crops or the 'Crop Image'
                // button must be pressed.
                viewer.showMessage(viewer.cropOnRelease
                        ? "Draw rectangular area within the image to crop & release the left mouse button"
                        : "Draw rectangular area within the image to crop & press 'Crop Image' button. Press 'Cancel Crop' to return to Normal mode");
            } else {
                viewer.handleEvent("IE_cancelCrop", "", "", "", 0, 0);
                endCropMode();
            }
        } else if ("IE_cropImage".equals(command)) {
            // An empty string means the crop succeeded; any other text is shown as an error, and
            // the early return keeps crop mode on so the user can draw again.
            String cropError = viewer.handleEvent("IE_cropImage", "", "", "", 0, 0, 0);
            if (!cropError.isEmpty()) {
                JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, cropError, "ERROR", JOptionPane.ERROR_MESSAGE,
                        new ImageIcon(DocumentViewerPanel.errorIconUrl));
                return;
            }
            endCropMode();
            viewer.clearStatusLabel();
        } else if ("IE_mirrorImage".equals(command) || "IE_flipImage".equals(command)
                || "IE_convGrayscale".equals(command) || "IE_restoreOrigImage".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            viewer.handleEvent(command, "", "", "", 0, 0);
        } else if ("IE_scaleImage".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            new ResizeDialog(viewer);
        } else if ("EIS_close".equals(command)) {
            if (!viewer.checkDocumentOpen()) { return; }
            // Every button is switched off before the viewer closes the document.
            viewer.setButtonsEnabled("OFF", "OFF");
            viewer.handleEvent("EIS_close", "", "", "", 0, 0);
        }
    }

    // Back to normal mode after a crop or a cancelled one: the crop toggle reads "Enable Crop".
    private void endCropMode() {
        viewer.setButtonsEnabled("ON", "OFF");
        viewer.resetCropButton();
        viewer.refreshPageInfo("", viewer.currentIndex);
        // The watermark button is re-enabled only when it is configured visible with "Y".
        if (viewer.customWMBtnVisible.equals("Y")) {
            viewer.customWMButton.setEnabled(true);
        }
    }
}

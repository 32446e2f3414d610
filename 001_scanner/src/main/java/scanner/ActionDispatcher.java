/*
 * Routes each Swing action command to the shared ScanPanel. A single if-chain compares
 * getActionCommand against fixed strings, and the first match returns after it does one of three
 * things: it opens a dialog, calls a ScanPanel navigation method, or passes a command name plus
 * arguments to processCommand. All state lives in the panel's fields, such as lastAction,
 * cropAction, pageIndex, currentImage and isAssistMsg, and this class sets and clears them around
 * those calls. Many commands that view or edit the document first return early when hasDocument is
 * false.
 */
package scanner;


import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * One Action serves every command string below, so the command string picks the branch, not the
 * component that fired the event.
 */
final class ActionDispatcher extends AbstractAction {

    /**
     * The panel whose fields and methods every branch reads and changes.
     */
    private ScanPanel window;

    ActionDispatcher(final ScanPanel window) {
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        URL imgFileURI;
        String label = "", name = "";
        // Cleared on every event, so isAssistMsg is true only right after the crop-enable branch
        // sets it again.
        window.isAssistMsg = false;

        if ("selectDevice".equals(e.getActionCommand())) {
            window.selectDevice2("N");
            return;
        }

        if ("setDevProps".equals(e.getActionCommand())) {
            // The new dialog is stored in the panel's capabilitiesDialog field before buildAndShow
            // receives it.
            window.capabilitiesDialog = new DeviceCapabilitiesDialog(window);
            DeviceCapabilitiesDialog.buildAndShow(window.capabilitiesDialog);
            return;
        }

        if ("customWM".equals(e.getActionCommand())) {
            new WatermarkDialog(window);
            return;
        }

        if ("acquire".equals(e.getActionCommand())) {
            // acquire always sends "new" as the image action and sends the checkbox state as the
            // text "true" or "false". For example, a ticked autoCropBox sends "true".
            String imgAct = "new";
            String autoCropArg = "false";

            if (window.autoCropBox.isSelected()) {
                autoCropArg = "true";
            }
            ImageWatermark.logLine(window.indent + "cb autoCrop: " + autoCropArg);
            window.processCommand("acquire", imgAct, autoCropArg, "", 0, 0, 0);
            return;
        }

        if ("saveDocPrefs".equals(e.getActionCommand())) {
            if (!window.hasDocument()) {
                return;
            }
            new SaveDialog(window);
            return;
        } else if ("saveDoc".equals(e.getActionCommand())) {
            if (!window.hasDocument()) {
                return;
            }
            new SaveDocDialog(window);
            return;

        } else if ("goto".equals(e.getActionCommand())) {
            // The jump goes ahead only while gotoBlocked is true; otherwise the combo selection is
            // ignored.
            if (!window.gotoBlocked) { return; }
            // lastAction is "GOTOPAGE" only for the span of this jump and is cleared afterwards,
            // so processCommand and refreshPageInfo can tell a combo jump from other page changes.
            window.lastAction = "GOTOPAGE";
            // The selected combo text must parse as an integer, or parseInt throws before any
            // command runs. The parsed number goes to both processCommand and refreshPageInfo.
            label = window.pageCombo.getSelectedItem().toString();
            int selPg = Integer.parseInt(label);
            ImageWatermark.logLine(window.errorIndent + "actionListener() goto, " + "Selected Page#: " + selPg + ", changeImageAction: " + window.lastAction);
            window.processCommand("goto", "", "", "", selPg, 0);
            window.refreshPageInfo("", selPg);
            window.lastAction = "";
            return;

        } else if ("prev".equals(e.getActionCommand())) {
            // Navigation commands hand off to ScanPanel with no hasDocument check here.
            window.previousPage();
            return;

        } else if ("next".equals(e.getActionCommand())) {
            window.nextPage();
            return;

        } else if ("first".equals(e.getActionCommand())) {
            window.firstPage();
            return;

        } else if ("last".equals(e.getActionCommand())) {
            window.lastPage();
            return;

        } else if ("zoomin".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            window.processCommand("zoomin", "", "", "", 0, 0);
            return;

        } else if ("zoomout".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            window.processCommand("zoomout", "", "", "", 0, 0);
            return;

        } else if ("fitWidth".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            // The three fit modes share the "reset" command and differ only in the mode string:
            // FIT_WIDTH, FIT_PAGE or ACTUAL_SIZE.
            window.processCommand("reset", "FIT_WIDTH", "", "", 0, 0);
            return;

        } else if ("fitPage".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            window.processCommand("reset", "FIT_PAGE", "", "", 0, 0);
            return;

        } else if ("actualSize".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            window.processCommand("reset", "ACTUAL_SIZE", "", "", 0, 0);
            return;

        } else if ("useMagnifier".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            // Toggles the magnifier by sending the opposite of magnifierOn. For example, when the
            // magnifier is off the command gets "true".
            if (!window.magnifierOn) {
                window.processCommand("useMagnifier", "true", "", "", 0, 0);
            } else {
                window.processCommand("useMagnifier", "false", "", "", 0, 0);
            }
            return;

        } else if ("close".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            // The buttons are switched off before the close command runs.
            window.setButtonsEnabled("OFF", "OFF");
            window.processCommand("close", "", "", "", 0, 0);
            return;

        } else if ("delCurrPage".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            window.lastAction = "DELPAGE";
            // currentPage is passed as both range bounds, so the range given to the delete is that
            // single page. lastAction holds "DELPAGE" only until the refresh below has run.
            window.processCommand("delete", "", "", "", window.currentPage, window.currentPage);
            // refreshPageInfo gets pageIndex as it stands after the delete, and the thumbnail list
            // is then selected at that index and scrolled to it.
            window.refreshPageInfo("Delete", window.pageIndex);
            window.pageList.setSelectedIndex(window.pageIndex);
            window.pageList.ensureIndexIsVisible(window.pageIndex);
            window.lastAction = "";
            return;

        } else if ("delPages".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            new DeletePagesDialog(window);
            return;

        } else if ("+addO".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            String filePath;
            // A null path from selectFile ends the command before anything is inserted.
            if ((filePath = window.processCommand("selectFile", "singlePageImageFiles", "", "", 0, 0, 0)) == null) { return; }
            // "+addO" passes "before" and "addO+" passes "after" as the placement argument;
            // otherwise the two branches run the same steps.
            window.processCommand("+addO", filePath, "", "before", 0, 0);
            window.refreshPageInfo("AddPage", window.pageIndex);
            window.displayPage();
            // After the page is shown, currentImage is flushed and dropped. This relies on
            // displayPage leaving it non-null.
            window.currentImage.flush();
            window.currentImage = null;
            return;

        } else if ("addO+".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            String filePath;
            if ((filePath = window.processCommand("selectFile", "singlePageImageFiles", "", "", 0, 0, 0)) == null) { return; }
            window.processCommand("addO+", filePath, "", "after", 0, 0);
            window.refreshPageInfo("AddPage", window.pageIndex);
            window.displayPage();
            window.currentImage.flush();
            window.currentImage = null;
            return;

        } else if ("+add".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            int pgPos;
            if (window.deviceName == null) {
                // Adding a scanned page needs a device: with deviceName null, an error dialog is
                // shown and nothing is added.
                JOptionPane.showMessageDialog(ScanPanel.parentFrame, "Please select Imaging Device first prior to acquiring any image.", "Image Acquisition", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
                return;
            }
            // pageIndex is captured before processCommand runs, so the refresh uses the position
            // the page was added from.
            pgPos = window.pageIndex;
            window.processCommand("+add", "ImageManager", "", "", 0, 0);
            window.refreshPageInfo("AddPage", pgPos);
            window.displayPage();
            window.currentImage.flush();
            window.currentImage = null;
            return;

        } else if ("add+".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            int pgPos;
            if (window.deviceName == null) {
                JOptionPane.showMessageDialog(ScanPanel.parentFrame, "Please select Imaging Device first prior to acquiring any image.", "Image Acquisition", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
                return;
            }
            pgPos = window.pageIndex;
            window.processCommand("add+", "ImageManager", "", "", 0, 0);
            // "add+" refreshes at pgPos + 1 and moves pageIndex there, for example from index 2 to
            // 3, while "+add" refreshes at pgPos itself.
            window.refreshPageInfo("AddPage", pgPos + 1);
            window.pageIndex = pgPos + 1;
            window.displayPage();
            window.currentImage.flush();
            window.currentImage = null;
            return;

        } else if ("rotateACW".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            // Both rotate commands use one "rotate" command: "false" for the anticlockwise button
            // and "true" for the clockwise one.
            window.processCommand("rotate", "false", "", "", 0, 0);
            return;

        } else if ("rotateCW".equals(e.getActionCommand())) {
            if (!window.hasDocument()) {
                return;
            }
            window.processCommand("rotate", "true", "", "", 0, 0);
            return;

        } else if ("IE_enableCrop".equals(e.getActionCommand())) {
            // This command toggles crop mode. With cropAction "ENABLE" it enters crop mode;
            // otherwise it cancels the crop and restores the normal buttons. With no document
            // neither happens, but the device controls below may still update.
            if (!window.hasDocument()) {
          // NOP
            } else if (window.cropAction == "ENABLE") {
                // isAssistMsg stays true only while crop mode is active.
                window.isAssistMsg = true;
                if (window.cropOnReleaseBox.isSelected()) {
                    window.refreshStatusLabel(window.defaultColor, "Draw rectangular area within the image" + " to crop & release the left mouse button", window.blankIcon);
                } else {
                    window.refreshStatusLabel(window.defaultColor, "Draw rectangular area within the image" + " to crop & press 'Crop Image' button." + " Press 'Cancel Crop' to return to Normal mode", window.blankIcon);
                }
                window.enterCropMode();
            } else {
                window.processCommand("IE_cancelCrop", "", "", "", 0, 0);
                // Cancelling restores the same state as a successful crop further down. The
                // buttons go back on, the device and watermark buttons are re-enabled when their
                // flags are "Y", the crop button returns to its enable icon and tooltip, and
                // cropAction is reset to "ENABLE".
                window.setButtonsEnabled("ON", "OFF");
                if (window.devMgrCtrlsFlag.equals("Y")) {
                    window.selectDeviceButton.setEnabled(true);
                }
                if (window.customWmBtnFlag.equals("Y")) {
                    window.customWmSeparator.setEnabled(true);
                    window.customWmButton.setEnabled(true);
                }
                window.cropAction = "ENABLE";
                window.enableCropButton.setToolTipText("Enable Crop");
                imgFileURI = ScanPanel.class.getResource("/icons/enableCrop.gif");
                window.enableCropButton.setIcon(new ImageIcon(imgFileURI));
                window.updatePageButtons("ON");
            }
            if (window.devMgrCtrlsFlag.equals("Y")) {
                ImageWatermark.logLine(window.indent + "Calling setDevMgrControls() from ActionListener...");
                window.updateDeviceControls();
            }
            return;

        } else if ("IE_cropImage".equals(e.getActionCommand())) {
            // processCommand returns the crop error text, and an empty string means success. Any
            // other text is shown, and crop mode is left as it is.
            window.cropError = window.processCommand("IE_cropImage", "", "", "", 0, 0, 0);
            if (window.cropError != "") {
                JOptionPane.showMessageDialog(ScanPanel.parentFrame, window.cropError, "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
                return;
            }
            // On success the panel returns to normal mode: buttons, crop icon and tooltip, page
            // buttons and cropAction "ENABLE" are reset, then the assist flag and status label are
            // cleared.
            window.setButtonsEnabled("ON", "OFF");
            window.enableCropButton.setToolTipText("Enable Crop");
            imgFileURI = ScanPanel.class.getResource("/icons/enableCrop.gif");
            window.enableCropButton.setIcon(new ImageIcon(imgFileURI));
            window.updatePageButtons("ON");
            window.cropAction = "ENABLE";
            // Here updateDeviceControls runs inside the same devMgrCtrlsFlag check as the device
            // button.
            if (window.devMgrCtrlsFlag.equals("Y")) {
                window.selectDeviceButton.setEnabled(true);
                window.updateDeviceControls();
            }
            if (window.customWmBtnFlag.equals("Y")) {
                window.customWmSeparator.setEnabled(true);
                window.customWmButton.setEnabled(true);
            }
            window.isAssistMsg = false;
            window.clearStatusLabel();
            return;

        } else if ("IE_mirrorImage".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            window.processCommand("IE_mirrorImage", "", "", "", 0, 0);
            return;

        } else if ("IE_flipImage".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            window.processCommand("IE_flipImage", "", "", "", 0, 0);
            return;

        } else if ("IE_convGrayscale".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            window.processCommand("IE_convGrayscale", "", "", "", 0, 0);
            return;

        } else if ("IE_restoreOrigImage".equals(e.getActionCommand())) {
            if (!window.hasDocument()) { return; }
            window.processCommand("IE_restoreOrigImage", "", "", "", 0, 0);
            return;

        } else if ("IE_scaleImage".equals(e.getActionCommand())) {
            // The resize dialog opens with no hasDocument check.
            new ResizeDialog(window);
            return;

        } else if ("setMagnifierSize".equals(e.getActionCommand())) {
            name = (String) window.magnifierSizeCombo.getSelectedItem();
            // The combo text is passed unchanged as the size argument.
            window.processCommand("setMagnifierSize", name, "", "", 0, 0);
            return;

        } else if ("setMagnifierScale".equals(e.getActionCommand())) {
            // The magnifier scale is read from magnifierScaleCombo.
            name = (String) window.magnifierScaleCombo.getSelectedItem();
            window.processCommand("setMagnifierScale", name, "", "", 0, 0);
            return;

        } else if ("setImageTypeSel".equals(e.getActionCommand())) {
            String typeIt = (String) window.imageTypeCombo.getSelectedItem();
            // The combo text is mapped to a short code: "Color" to "C", "Grayscale" to "G", and
            // anything else to "BW". imageTypeCode gets the same code.
            if (typeIt.equals("Color")) {
                typeIt = "C";
                window.imageTypeCode = "C";
            } else if (typeIt.equals("Grayscale")) {
                typeIt = "G";
                window.imageTypeCode = "G";
            } else {
                typeIt = "BW";
                window.imageTypeCode = "BW";
            }
            window.applyImageType(typeIt);
            return;

        } else if ("setResolution".equals(e.getActionCommand())) {
            // The resolution comes from resolutionCombo. Its text must be an integer, or parseInt
            // throws after setResolution2 has already run.
            name = (String) window.resolutionCombo.getSelectedItem();
            window.setResolution2(name);
            window.resolution = Integer.parseInt(name);
            return;

        } else if ("setPageSize".equals(e.getActionCommand())) {
            name = (String) window.pageSizeCombo.getSelectedItem();
            // Last branch: it has no return, because the method ends here anyway.
            window.setPageSize(name);
        }
    }
}

/*
 * Switches the panel to a page when a thumbnail is selected in pageList. Once the selection
 * settles, it sets offsetX and offsetY to 0, resets the magnifier button, re-enables optional
 * buttons, sets pageIndex and moves pageCombo to match, with lastAction holding "SELTHUMB" only
 * around those updates. The listener ignores an empty selection, and it ignores any selection
 * while lastAction is "LOADDOC".
 */
package scanner;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ThumbnailSelectionListener implements ListSelectionListener {

    private ScanPanel window;

    ThumbnailSelectionListener(final ScanPanel window) {
        this.window = window;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still adjusting are skipped, so only the final
        // selection is acted on.
        if (!e.getValueIsAdjusting()) {
            // Get index of selected item
            window.selectedIndex = window.pageList.getSelectedIndex();
            if ((window.selectedIndex == -1) || (window.lastAction == "LOADDOC"))
                return;
            window.offsetX = 0;
            window.offsetY = 0;
            window.magnifierButton.setToolTipText("Use Magnifier");
            URL imgFileURI = ScanPanel.class.getResource("/icons/useMagnifier.gif");
            window.magnifierButton.setIcon(new ImageIcon(imgFileURI));
            // The device and watermark buttons are re-enabled only when their flags are "Y".
            if (window.devMgrCtrlsFlag.equals("Y")) {
                window.selectDeviceButton.setEnabled(true);
            }
            if (window.customWmBtnFlag.equals("Y")) {
                window.customWmSeparator.setEnabled(true);
                window.customWmButton.setEnabled(true);
            }
            window.lastAction = "SELTHUMB";
            window.pageIndex = window.selectedIndex;
            ImageWatermark.logLine("\n" + window.indent + "valueChanged(), New Thumbnail Selection, changeImageAction: " + window.lastAction + ", Changing iPanel to Image Page Index: " + window.selectedIndex + ", indx: " + window.pageIndex);
            // If the magnifier is on, or cropAction is "CANCEL", the buttons are reset and the
            // magnifier is switched off for the new page.
            if (window.magnifierOn || (window.cropAction == "CANCEL")) {
                window.setButtonsEnabled("ON", "OFF");
                window.initMagnifierButton();
                window.clearMagnifier();
                window.magnifierOn = false;
                CropPanel.clearMouseDown(window.imagePanel, false);
            }
            // pageCombo moves to the same index while lastAction is still "SELTHUMB", and
            // lastAction is cleared right after.
            window.pageCombo.setSelectedIndex(window.selectedIndex);
            window.lastAction = "";
            // Ensure the selected item is now visible
            window.pageList.ensureIndexIsVisible(window.selectedIndex);
        }
    }
}

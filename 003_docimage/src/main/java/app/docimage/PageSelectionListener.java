package app.docimage;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps the viewer in step with the thumbnail list: a settled selection becomes the current page,
 * and the page combo follows it.
 */
final class PageSelectionListener implements ListSelectionListener {
    private final DocumentViewerPanel viewer;

    PageSelectionListener(final DocumentViewerPanel viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        int index = viewer.pageList.getSelectedIndex();
        // -1 means nothing is selected; a loading document fills the list itself.
        if (index == -1 || viewer.lastAction == "LOADDOC" || index == viewer.currentIndex) {
            return;
        }
        // A new page leaves magnifier and crop mode.
        if (viewer.magnifierActive) {
            viewer.handleEvent("EIS_useMagnifier", "false", "", "", 0, 0);
        }
        if (!"ENABLE".equals(viewer.cropMode)) {
            viewer.handleEvent("IE_cancelCrop", "", "", "", 0, 0);
            viewer.setButtonsEnabled("ON", "OFF");
            viewer.resetCropButton();
        }
        viewer.lastAction = "SELTHUMB";
        viewer.handleEvent("EIS_goto", "", "", "", index + 1, 0);
        viewer.refreshPageInfo("", viewer.currentIndex);
        viewer.lastAction = "";
        viewer.pageList.ensureIndexIsVisible(index);
    }
}

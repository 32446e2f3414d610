package app.docimage;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Refits the viewer panel once it shows, as the page's resizeViewerPanels("EIM_Bean") call does.
 */
final class PanelShownListener implements HierarchyListener {
    private DocumentViewerPanel viewer;

    PanelShownListener(DocumentViewerPanel viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && viewer.isShowing()) {
            viewer.resizeViewerPanels("EIM_Bean");
        }
    }
}

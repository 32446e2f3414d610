package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The "Zoom By" combo: its value n (1 to 10) sets the zoom step to n tenths of the view.
 */
final class ZoomSelectionListener implements ActionListener {
    private final DocumentViewerPanel viewer;

    ZoomSelectionListener(final DocumentViewerPanel viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object item = viewer.zoomStepCombo.getSelectedItem();
        if (item != null) {
            viewer.handleEvent("EIS_zoomF", "", "", "", Integer.parseInt(item.toString()), 0);
        }
    }
}

package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The single-page format combo of the save preferences dialog: a new format refills the
 * single-page compression and quality choices.
 */
final class SinglePageFormatListener implements ActionListener {
    private SaveDocPrefDialog owner;

    SinglePageFormatListener(SaveDocPrefDialog owner, DocumentViewerPanel viewerPanel) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        SaveDocPrefDialog.setSinglePageDocPrefSettings(owner);
    }
}

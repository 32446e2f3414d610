package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The single-page compression combo of the save preferences dialog: quality is offered only for
 * the first compression option.
 */
final class SingleCompressionListener implements ActionListener {
    private SaveDocPrefDialog owner;

    SingleCompressionListener(SaveDocPrefDialog owner, DocumentViewerPanel viewerPanel) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        if (owner.updatingItems) {
            return;
        }
        if (owner.singleCompressionCombo.getSelectedIndex() == 0) {
            owner.singleQualityCombo.setEnabled(true);
        } else {
            owner.singleQualityCombo.setEnabled(false);
            owner.singleQualityCombo.setSelectedIndex(3);
        }
    }
}

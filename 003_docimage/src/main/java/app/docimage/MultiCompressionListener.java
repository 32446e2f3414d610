/*
 * Keeps the save-preferences dialog's multi-page quality combo in step with its multi-page
 * compression combo whenever the compression choice changes.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MultiCompressionListener implements ActionListener {
    private SaveDocPrefDialog owner;

    MultiCompressionListener(SaveDocPrefDialog owner, DocumentViewerPanel viewerPanel) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        int itemIdx;

        // Events fired while the owner's updatingItems flag is set are ignored, so changes made by
        // code to the combos do not toggle the quality choice.
        if (owner.updatingItems) {
            return;
        }

        // the quality choice is only available for the first compression option
        if ((itemIdx = owner.multiCompressionCombo.getSelectedIndex()) == 0) {
            owner.multiQualityCombo.setEnabled(true);
        } else {
            // Any other compression disables the quality combo and forces its fourth entry, index
            // 3.
            owner.multiQualityCombo.setEnabled(false);
            owner.multiQualityCombo.setSelectedIndex(3);
        }
    }
}

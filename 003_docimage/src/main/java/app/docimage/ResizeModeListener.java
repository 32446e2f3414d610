/*
 * Switches the resize dialog between percentage entry and explicit width and height entry when a
 * size radio button fires, and clears the dialog's status line first.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResizeModeListener implements ActionListener {
    private ResizeDialog owner;

    ResizeModeListener(ResizeDialog owner, DocumentViewerPanel viewerPanel) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        // The selected button's action command is stored on the dialog as resizeByMode, which
        // later resize code can read.
        owner.resizeByMode = owner.sizeGroup.getSelection()
                .getActionCommand();

        ImageUtils.log(owner.owner.indent + "Resize By: " + owner.resizeByMode);
        owner.statusLabel.setText(" ");
        owner.statusLabel.setForeground(owner.owner.infoColor);
        owner.statusLabel.setIcon(null);

        // In "%" mode the percent combo sets the size, so width and height become read-only and
        // are recomputed at once. Any other command unlocks them for typing and keeps their
        // current values.
        if (owner.resizeByMode.equals("%")) {
            owner.percentCombo.setEnabled(true);
            owner.widthField.setEditable(false);
            owner.heightField.setEditable(false);
            owner.recalculateDimensions();
        } else {
            owner.percentCombo.setEnabled(false);
            owner.widthField.setEditable(true);
            owner.heightField.setEditable(true);
        }
    }
}

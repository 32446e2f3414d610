/*
 * Closes the resize dialog by disposing the owner's inner resizeDialog window when the button
 * fires; the viewer panel argument is accepted but never stored.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
    private ResizeDialog owner;

    CloseDialogListener(ResizeDialog owner, DocumentViewerPanel viewerPanel) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        owner.resizeDialog.dispose();
    }
}

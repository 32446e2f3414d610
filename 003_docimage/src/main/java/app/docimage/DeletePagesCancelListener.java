/*
 * Cancels page deletion by disposing the owner's inner dialog window, so nothing is deleted; the
 * viewer panel argument is accepted but never stored.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeletePagesCancelListener implements ActionListener {
    private DeletePagesDialog owner;

    DeletePagesCancelListener(DeletePagesDialog owner, DocumentViewerPanel viewerPanel) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        owner.dialog.dispose();
    }
}

/*
 * Recomputes the resize dialog's width and height when the button fires, by calling the owner's
 * recalculateDimensions; the viewer panel argument is never stored.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {
    private ResizeDialog owner;

    RefreshListener(ResizeDialog owner, DocumentViewerPanel viewerPanel) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        owner.recalculateDimensions();
    }
}

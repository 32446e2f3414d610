/*
 * Close-button handler for the file-open dialog: sets the owner's filePath to null, then disposes
 * the dialog window.
 */
package app.fileupload;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {

    private FileOpenDialog owner;

    CloseListener(FileOpenDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.filePath = null;
        owner.dialog.dispose();
    }
}

/*
 * Cancels the file-open dialog by setting the owner's filePath to null, so no path comes from this
 * choice, and then disposing the dialog window.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.fileupload.FileOpenDialog;

final class FilePathCancelListener implements ActionListener {
    private FileOpenDialog owner;

    FilePathCancelListener(FileOpenDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        owner.filePath = null;
        owner.dialog.dispose();
    }
}

/*
 * Lets the save dialog pick a folder: a button press asks the panel's processCommand for a
 * directory and copies any non-null result into the dialog's folder field.
 */
package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseFolderListener implements ActionListener {

    private SaveDocDialog dialog;

    BrowseFolderListener(final SaveDocDialog dialog, final ScanPanel window) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        String fname;
        if ((fname = dialog.window.processCommand("selectFile", "dir", "", "", 0, 0, 0)) != null) dialog.folderField.setText(fname);
    }
}

package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FilePathCancelListener implements ActionListener {
    private FileSelectionDialog owner;

    FilePathCancelListener(FileSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        // Clears any earlier choice, so no path survives a cancel.
        owner.filePath = null;
        owner.dialog.dispose();
    }
}

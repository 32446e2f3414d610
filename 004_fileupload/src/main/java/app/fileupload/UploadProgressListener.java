/*
 * Tracks the upload worker's property changes. Each "progress" value goes into the dialog's
 * progress bar. On the DONE state, the shared PdfViewerPanel.pendingStatus message goes into the
 * status line: red with the error icon when it starts with "Error Uploading" or "ERROR: ",
 * otherwise blue with the info icon, followed by deletion of temporary PDF files. The cursor is
 * then reset to the default.
 */
package app.fileupload;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class UploadProgressListener implements PropertyChangeListener {

    private UploadActionListener owner;

    UploadProgressListener(UploadActionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {

        if ("progress".equals(evt.getPropertyName())) {
            int progress = (Integer) evt.getNewValue();
            owner.dialog.progressBar.setValue(progress);
        }

        if ("state".equals(evt.getPropertyName())) {
            // SwingWorker.StateValue prints as its constant name, so the DONE state matches
            // "DONE".
            String newState = evt.getNewValue().toString();

            if (newState.equals("DONE")) {
                if (PdfViewerPanel.pendingStatus.startsWith("Error Uploading") || PdfViewerPanel.pendingStatus.startsWith("ERROR: ")) {
                    owner.dialog.statusLabel.setText(PdfViewerPanel.pendingStatus);
                    owner.dialog.statusLabel.setIcon(owner.dialog.errorIcon);
                    owner.dialog.statusLabel.setForeground(owner.dialog.darkRedColor);
                } else {
                    // An empty pendingStatus leaves the status line unchanged and skips deleting
                    // the temp files.
                    if (!PdfViewerPanel.pendingStatus.isEmpty()) {
                        owner.dialog.statusLabel.setText(PdfViewerPanel.pendingStatus);
                        owner.dialog.statusLabel.setIcon(owner.dialog.infoIcon);
                        owner.dialog.statusLabel.setForeground(owner.dialog.blueColor);

                        try { // delete temp files
                            owner.dialog.owner.deleteTempFiles(PdfViewerPanel.tempFilesDirectory, "pdf", "");
                            Thread.sleep(100);
                        } catch (Exception e) {
                            System.err.println("Exception: " + e);
                            owner.dialog.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                }
                owner.dialog.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }
}

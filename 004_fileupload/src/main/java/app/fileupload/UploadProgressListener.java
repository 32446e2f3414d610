package app.fileupload;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Updates UploadDialog's bar and status line from the worker's property changes, which arrive on
 * the event thread.
 */
final class UploadProgressListener implements PropertyChangeListener {

    private UploadActionListener owner;

    UploadProgressListener(UploadActionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {

        if ("progress".equals(evt.getPropertyName())) {
            int progress = (Integer) evt.getNewValue();
            owner.panel.progressBar.setValue(progress);
        }

        if ("state".equals(evt.getPropertyName())) {
            String newState = evt.getNewValue().toString();

            if (newState.equals("DONE")) {
                // These prefixes come from UploadTask's failure paths; the success message matches
                // neither.
                if (PdfViewerPanel.pendingStatus.startsWith("Error Uploading") || PdfViewerPanel.pendingStatus.startsWith("ERROR: ")) {
                    owner.panel.statusLabel.setText(PdfViewerPanel.pendingStatus);
                    owner.panel.statusLabel.setIcon(owner.panel.errorIcon);
                    owner.panel.statusLabel.setForeground(owner.panel.darkRedColor);
                } else {
                    // An empty status means nothing was reported, so the label is left as it is.
                    if (!PdfViewerPanel.pendingStatus.isEmpty()) {
                        owner.panel.statusLabel.setText(PdfViewerPanel.pendingStatus);
                        owner.panel.statusLabel.setIcon(owner.panel.infoIcon);
                        owner.panel.statusLabel.setForeground(owner.panel.blueColor);

                        try { // delete temp files
                            // Temporary PDF files are deleted only after a successful upload.
                            owner.panel.owner.deleteTempFiles(PdfViewerPanel.tempFilesDirectory, "pdf", "");
                            Thread.sleep(100);
                        } catch (Exception e) {
                            System.err.println("Exception: " + e);
                            owner.panel.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                }
                // Reset on every finish, success or failure, so no cursor set during the upload
                // stays.
                owner.panel.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }
}

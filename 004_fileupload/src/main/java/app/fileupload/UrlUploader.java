package app.fileupload;

import javax.swing.SwingUtilities;

/**
 * Opens the upload dialog for a URL document on the event thread; the dialog saves the document to
 * the panel's urlUploadPath and uploads it.
 */
final class UrlUploader {

    UrlUploader(final PdfViewerPanel owner) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new UploadDialog(owner);
            }
        });
    }
}

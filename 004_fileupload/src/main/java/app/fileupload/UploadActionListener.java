package app.fileupload;

import app.docimage.ImageUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Validates the fields, saves the PDF to a temporary path and uploads that copy.
 */
final class UploadActionListener implements ActionListener
{
    final UploadDialog panel;
        
    UploadActionListener(UploadDialog panel, PdfViewerPanel owner)
    {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) 
    {
        // Clears earlier status so a previous error does not linger.
        panel.statusLabel.setText("                                                                    ");
        panel.statusLabel.setIcon(null);
        panel.statusLabel.setForeground(panel.blueColor);

        // URL is checked before folder, so only the first missing field is reported and focused.
        if (panel.urlField.getText().trim().isEmpty())
        {
            panel.owner.resetStatusLabel();
            panel.urlField.requestFocus();
            panel.statusLabel.setText(" Upload URL MUST be specified.");
            panel.statusLabel.setIcon(panel.errorIcon);
            panel.statusLabel.setForeground(panel.darkRedColor);
            return;
        }                
        else if (panel.folderField.getText().trim().isEmpty())
        {
            panel.owner.resetStatusLabel();
            panel.folderField.requestFocus();
            panel.statusLabel.setText(" Destination Folder MUST be specified.");
            panel.statusLabel.setIcon(panel.errorIcon);
            panel.statusLabel.setForeground(panel.darkRedColor);
            return;            
        }
        
        // Busy Cursor
        panel.uploadDialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        // Must run before the task is built, which reads uploadUrl and uploadFolder from the
        // owner.
        panel.owner.setUrlFormValues(panel.urlField.getText().trim(), panel.folderField.getText().trim());
        
        // First we save a copy of the PDF document
        try {
            // The saved copy at urlDownloadPath is the file uploaded below; if saving fails
            // nothing is uploaded.
            panel.owner.pdfViewer.saveDocument(panel.owner.urlDownloadPath);
            ImageUtils.log("FileUploadHTTP(), PDF Document has been temporarily saved to " + panel.owner.urlDownloadPath);
        } catch (Exception f) {
            panel.owner.lastErrorMessage = f.getMessage();
            System.err.println("FileUploadHTTP() EXCEPTION: " + panel.owner.lastErrorMessage);
            panel.owner.displayErrorMessage(panel.owner.lastErrorMessage);
            // Every early return after the busy cursor is set restores the default cursor.
            panel.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        
        File file;
        try {
            file = new File(panel.owner.urlDownloadPath);
            ImageUtils.log("uploadFile: " + file.getName());
            panel.progressBar.setValue(0);
            UploadTask task = new UploadTask(panel.progressBar, panel.owner.uploadUrl, file, panel.owner.uploadFolder);
            task.addPropertyChangeListener(new UploadProgressListener(this));                                
            task.execute();
        } catch (Exception f) {
            panel.statusLabel.setText(" " + f.getMessage());
            panel.statusLabel.setIcon(null);
            panel.statusLabel.setForeground(panel.darkRedColor);
            panel.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));            
            return;
        } 
    }
}

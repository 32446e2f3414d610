/*
 * Handles the upload action for the upload dialog. It checks that the URL and folder fields are
 * filled in and reports a missing value in red on the dialog's status label. It then saves the
 * viewer's current PDF to the owner's upload path and starts an UploadTask that sends that saved
 * file and updates the dialog's progress bar. Each failure restores the normal cursor and returns
 * early.
 */
package app.fileupload;

import app.docimage.ImageUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class UploadActionListener implements ActionListener
{
    final UploadDialog dialog;
        
    UploadActionListener(UploadDialog dialog, PdfViewerPanel owner)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) 
    {
        // Clears the message, icon and red color left by an earlier attempt, so each click starts
        // from a blank blue status.
        dialog.statusLabel.setText("                                                                    ");
        dialog.statusLabel.setIcon(null);
        dialog.statusLabel.setForeground(dialog.blueColor);

        // The URL is checked first, so if both fields are blank, only the URL error is shown and
        // focus goes to the URL field.
        if (dialog.urlField.getText().trim().isEmpty())
        {
            dialog.owner.resetStatusLabel();
            dialog.urlField.requestFocus();
            dialog.statusLabel.setText(" Upload URL MUST be specified.");
            dialog.statusLabel.setIcon(dialog.errorIcon);
            dialog.statusLabel.setForeground(dialog.darkRedColor);
            return;
        }                
        else if (dialog.folderField.getText().trim().isEmpty())
        {
            dialog.owner.resetStatusLabel();
            dialog.folderField.requestFocus();
            dialog.statusLabel.setText(" Destination Folder MUST be specified.");
            dialog.statusLabel.setIcon(dialog.errorIcon);
            dialog.statusLabel.setForeground(dialog.darkRedColor);
            return;            
        }
        
        // Busy Cursor
        dialog.uploadDialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        dialog.owner.setUrlFormValues(dialog.urlField.getText().trim(), dialog.folderField.getText().trim());
        
        // First we save a copy of the PDF document
        try {
            // The saved copy at urlUploadPath is the file uploaded below; if saving fails
            // nothing is uploaded.
            dialog.owner.pdfViewer.saveDocument(dialog.owner.urlUploadPath);
            ImageUtils.log("FileUploadHTTP(), PDF Document has been temporarily saved to " + dialog.owner.urlUploadPath);
        } catch (Exception f) {
            // The failure text is kept on the owner as lastErrorMessage and shown through its
            // error display; the cursor is reset because no task will run.
            dialog.owner.lastErrorMessage = f.getMessage();
            System.err.println("FileUploadHTTP() EXCEPTION: " + dialog.owner.lastErrorMessage);
            dialog.owner.displayErrorMessage(dialog.owner.lastErrorMessage);
            dialog.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        
        File file;
        try {
            file = new File(dialog.owner.urlUploadPath);
            ImageUtils.log("uploadFile: " + file.getName());
            // The bar is set back to 0 so a repeated upload does not start from the previous run's
            // value.
            dialog.progressBar.setValue(0);
            UploadTask task = new UploadTask(dialog.progressBar, dialog.owner.uploadUrl, file, dialog.owner.uploadFolder);
            task.addPropertyChangeListener(new UploadProgressListener(this));                                
            task.execute();
        } catch (Exception f) {
            // Errors raised while building or starting the task appear in the status label without
            // an icon, instead of through the owner's error display.
            dialog.statusLabel.setText(" " + f.getMessage());
            dialog.statusLabel.setIcon(null);
            dialog.statusLabel.setForeground(dialog.darkRedColor);
            dialog.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));            
            return;
        } 
    }
}

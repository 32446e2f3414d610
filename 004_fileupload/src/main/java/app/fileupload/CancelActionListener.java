/*
 * Closes the upload dialog window by disposing the dialog's uploadDialog when its action fires; no
 * other state is changed.
 */
package app.fileupload;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener
{
    private UploadDialog dialog;
        
    CancelActionListener(UploadDialog dialog, PdfViewerPanel owner)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.uploadDialog.dispose();
    }
}

package app.fileupload;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener
{
    private UploadDialog panel;
        
    CancelActionListener(UploadDialog panel, PdfViewerPanel owner)
    {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Only closes the dialog; a running upload task is not cancelled here.
        panel.uploadDialog.dispose();
    }
}

package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UploadCloseListener implements ActionListener {
	private UploadDialog uploadDialog;

    /* Upload progress window's Close button listener */
	UploadCloseListener(UploadDialog dialog) {
		this.uploadDialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
	    // Only closes the window; the upload itself is not stopped.
	    uploadDialog.dialog.dispose();
	}
}

/*
 * Disposes the upload dialog's window when the attached control fires; no viewer state is changed
 * here.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UploadDialogCloseListener implements ActionListener {
	private UploadDialog uDialog;
	
	UploadDialogCloseListener(final UploadDialog dialog, final DocumentViewerPanel panel) {
		this.uDialog = dialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent ev) {
		uDialog.dialog.dispose();
	}

}

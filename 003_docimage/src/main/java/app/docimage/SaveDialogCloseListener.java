/*
 * Closes the save dialog by disposing its saveDialog window when the attached control fires;
 * nothing is saved or reset here.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveDialogCloseListener implements ActionListener {
	private SaveDocumentDialog sDialog;
	
	SaveDialogCloseListener(final SaveDocumentDialog dialog, final DocumentViewerPanel panel) {
		this.sDialog = dialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent ev) {
		sDialog.saveDialog.dispose();
	}

}

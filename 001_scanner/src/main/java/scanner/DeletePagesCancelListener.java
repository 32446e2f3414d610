/*
 * Closes the Delete Pages dialog without reading its page fields, so no pages are deleted; the
 * owner argument is accepted but not stored.
 */
package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeletePagesCancelListener implements ActionListener {
	private DeletePagesDialog parentDialog;
	
    /* Delete Pages dialog's Cancel button event listener */
	DeletePagesCancelListener(DeletePagesDialog parentDialog, ScanPanel owner) {
		this.parentDialog= parentDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		parentDialog.dialog.dispose();
	}
}

/*
 * Closes the preferences dialog's window when cancel fires, without copying any of its combo
 * selections to the owner viewer.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
	private SaveDocPrefDialog dialog;

	CancelListener(SaveDocPrefDialog dialog, DocumentViewerPanel viewer) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.dialog.dispose();
	}
}

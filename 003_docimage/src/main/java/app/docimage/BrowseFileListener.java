/*
 * Lets the user pick a save folder: the owner's event handler returns a chosen path, which is
 * copied into the dialog's folder field.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseFileListener implements ActionListener {
	private SaveDocumentDialog dialog;

	BrowseFileListener(SaveDocumentDialog dialog, DocumentViewerPanel viewer) {
		this.dialog = dialog; // reference to calling dialog
	}

	public final void actionPerformed(ActionEvent e) {
		String result = null;

		// A null result leaves the folder field as it was.
		if ((result = dialog.owner.handleEvent("EIS_selectFile", "dir", "", "",
				0, 0, 0)) != null) {
			dialog.folderField.setText(result);
		}
	}
}

/*
 * Validates the save dialog's name, folder and page-range fields, then asks the owner viewer to
 * save the chosen pages and either closes the dialog or shows the owner's error in it. Each failed
 * check clears the owner's status, moves focus to the offending field, shows a message with the
 * owner's error icon and colour, and returns before any save. Blank page fields are filled with 1
 * and the owner's total page count before checking, so leaving both empty selects the whole
 * document.
 */
package app.docimage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveDocListener implements ActionListener {
	private SaveDocumentDialog dialog;

	SaveDocListener(SaveDocumentDialog dialog, DocumentViewerPanel viewer) {
		this.dialog = dialog; // reference to calling dialog
	}

	public final void actionPerformed(ActionEvent e) {
		String folderPath, docFilename, startPage, endPage;
		// Cleared before the save so that the check after saveDocumentPages only sees an error
		// from this attempt.
		dialog.owner.lastOperationError = "";

		if (dialog.nameField.getText().trim().isEmpty()) {
			dialog.owner.clearStatusLabel();
			dialog.nameField.requestFocus();
			dialog.statusLabel.setText(" Document Name MUST be specified.");
			dialog.statusLabel.setIcon(dialog.owner.errorIcon);
			dialog.statusLabel.setForeground(dialog.owner.errorColor);
			return;
		}
		if (dialog.folderField.getText().trim().isEmpty()) {
			dialog.owner.clearStatusLabel();
			dialog.folderField.requestFocus();
			dialog.statusLabel.setText(" Folder Location MUST be specified.");
			dialog.statusLabel.setIcon(dialog.owner.errorIcon);
			dialog.statusLabel.setForeground(dialog.owner.errorColor);
			return;
		}
		// Default start & end pages to Page 1 and last page if not specified
		if (dialog.startPageField.getText().trim().isEmpty()) {
			dialog.startPageField.setText("1");
		}
		if (dialog.endPageField.getText().trim().isEmpty()) {
			dialog.endPageField.setText(Integer.toString(dialog.owner.totalPages));
		}
		startPage = dialog.startPageField.getText().trim();
		endPage = dialog.endPageField.getText().trim();
		// Checks run in a fixed order and only the first failure is reported: start is an integer,
		// start is at least 1, end is an integer, end is at least 1, end is at most the total,
		// then start is at most end. With 10 pages, start 4 and end 12 fails the end bound, while
		// start 7 and end 3 fails the last check. A start above the total is caught by the last
		// two checks together.
		if (!dialog.owner.isInteger(startPage)) {
			dialog.owner.clearStatusLabel();
			dialog.startPageField.setText("");
			dialog.startPageField.requestFocus();
			dialog.statusLabel.setText(" Start Page MUST be an Integer between 1 and " + dialog.owner.totalPages);
			dialog.statusLabel.setIcon(dialog.owner.errorIcon);
			dialog.statusLabel.setForeground(dialog.owner.errorColor);
			return;
		} else {
			if (Integer.parseInt(startPage) < 1) { // reject page = 0
				dialog.owner.clearStatusLabel();
				dialog.startPageField.setText("");
				dialog.startPageField.requestFocus();
				dialog.statusLabel.setText(" Start Page MUST be greater than 0");
				dialog.statusLabel.setIcon(dialog.owner.errorIcon);
				dialog.statusLabel.setForeground(dialog.owner.errorColor);
				return;
			}
			if (!dialog.owner.isInteger(endPage)) {
				dialog.owner.clearStatusLabel();
				dialog.endPageField.setText("");
				dialog.endPageField.requestFocus();
				dialog.statusLabel.setText(" End Page MUST be an Integer between 1 and " + dialog.owner.totalPages);
				dialog.statusLabel.setIcon(dialog.owner.errorIcon);
				dialog.statusLabel.setForeground(dialog.owner.errorColor);
				return;
			} else {
				if (Integer.parseInt(endPage) < 1) { // reject page = 0
					dialog.owner.clearStatusLabel();
					dialog.endPageField.setText("");
					dialog.endPageField.requestFocus();
					dialog.statusLabel.setText(" End Page MUST be greater than 0");
					dialog.statusLabel.setIcon(dialog.owner.errorIcon);
					dialog.statusLabel.setForeground(dialog.owner.errorColor);
					return;
				}
				if (Integer.parseInt(endPage) > dialog.owner.totalPages) {
					dialog.owner.clearStatusLabel();
					dialog.endPageField.setText("");
					dialog.endPageField.requestFocus();
					dialog.statusLabel.setText(" End Page MUST be less than or equal to " + dialog.owner.totalPages);
					dialog.statusLabel.setIcon(dialog.owner.errorIcon);
					dialog.statusLabel.setForeground(dialog.owner.errorColor);
					return;
				}
				// Unlike the other failures, neither field is cleared here; the message names the
				// current end page.
				if (Integer.parseInt(startPage) > Integer.parseInt(endPage)) {
					dialog.owner.clearStatusLabel();
					dialog.startPageField.requestFocus();
					dialog.statusLabel.setText(" Start Page MUST NOT be greater than " + endPage);
					dialog.statusLabel.setIcon(dialog.owner.errorIcon);
					dialog.statusLabel.setForeground(dialog.owner.errorColor);
					return;
				}
			}
		}
		// The status line is reset to a blank, icon-less entry before the save starts.
		dialog.statusLabel.setForeground(Color.BLUE);
		dialog.statusLabel.setText(" ");
		dialog.statusLabel.setIcon(null);

		// The wait cursor stays until the save returns; both the error path and the success path
		// below restore the default cursor.
		dialog.saveDialog.setCursor(new java.awt.Cursor(
				java.awt.Cursor.WAIT_CURSOR));

		folderPath = dialog.folderField.getText();
		docFilename = dialog.nameField.getText();
		String partialPath;
		// Either slash style counts as a separator, so "C:\docs" becomes "C:\docs/" while "out/"
		// is passed unchanged.
		if (!folderPath.endsWith("/")
				&& !folderPath.endsWith("\\"))
			folderPath += "/"; // entered folderPath does not have separator at the end
		// Only the folder gets a separator; the name is passed as typed, without the trimming used
		// in the emptiness check.
		partialPath = docFilename;

		ImageUtils.log("\n" + dialog.owner.indent
				+ "saveDocLNF, Partial Filepath: " + partialPath);
		ImageUtils.log(dialog.owner.indent + "Call saveDocLNF, filename: "
				+ partialPath + ", startPage: " + startPage + ", endPage: "
				+ endPage);

		// Save the document
		dialog.owner.saveDocumentPages(folderPath, partialPath, startPage, endPage);

		// saveDocumentPages reports failure through lastOperationError, not through a return value.
		if (!dialog.owner.lastOperationError.trim().isEmpty()) {
			// Error message displayed in panel
			dialog.owner.clearStatusLabel();
			dialog.statusLabel.setText(" " + dialog.owner.lastOperationError);
			dialog.statusLabel.setIcon(dialog.owner.errorIcon);
			dialog.statusLabel.setForeground(dialog.owner.errorColor);
			dialog.saveDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

			return;
		}
		// Reached only when lastOperationError is blank after the save.
		dialog.saveDialog.dispose(); // remove dialog frame
		dialog.saveDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
};

/*
 * Validates the save dialog's fields, then saves a page range of the panel's document into a
 * folder. Each failed check writes its message to the dialog's status label with the error icon
 * and colour, focuses the offending field and returns. The checks run in a fixed order, so only
 * the first problem is shown. Once all pass, saveDocumentToFolder runs under a wait cursor, and
 * the dialog closes only if the panel's errorMessage is still blank afterwards.
 */
package scanner;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveDocumentListener implements ActionListener {

    private SaveDocDialog dialog;

    SaveDocumentListener(final SaveDocDialog dialog, final ScanPanel window) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Cleared first, so any text in errorMessage after the save comes from this save.
        dialog.window.errorMessage = "";
        if (dialog.nameField.getText().trim().isEmpty()) {
            dialog.window.clearStatusLabel();
            dialog.nameField.requestFocus();
            dialog.statusLabel.setText(" Document Name MUST be specified.");
            dialog.statusLabel.setIcon(dialog.window.errorIcon);
            dialog.statusLabel.setForeground(dialog.window.errorColor);
            return;
        }

        if (dialog.folderField.getText().trim().isEmpty()) {
            dialog.window.clearStatusLabel();
            dialog.folderField.requestFocus();
            dialog.statusLabel.setText(" Folder Location MUST be specified.");
            dialog.statusLabel.setIcon(dialog.window.errorIcon);
            dialog.statusLabel.setForeground(dialog.window.errorColor);
            return;
        }

        // Blank range fields default to the whole document and are written back into the fields.
        // For example, with 12 pages start becomes "1" and end becomes "12".
        if (dialog.startField.getText().trim().isEmpty())
            dialog.startField.setText("1");
        if (dialog.endField.getText().trim().isEmpty())
            dialog.endField.setText(Integer.toString(dialog.window.totalPages));
        String startPage = dialog.startField.getText().trim();
        String endPage = dialog.endField.getText().trim();

        // Each page number passes isInteger before any parseInt call on it.
        if (!ScanPanel.isInteger(startPage)) {
            dialog.window.clearStatusLabel();
            dialog.startField.setText("");
            dialog.startField.requestFocus();
            dialog.statusLabel.setText(" Start Page MUST be an Integer between 1 and " + dialog.window.totalPages);
            dialog.statusLabel.setIcon(dialog.window.errorIcon);
            dialog.statusLabel.setForeground(dialog.window.errorColor);
            return;
        }
        if (Integer.parseInt(startPage) < 1) {
            dialog.window.clearStatusLabel();
            dialog.startField.setText("");
            dialog.startField.requestFocus();
            dialog.statusLabel.setText(" Start Page MUST be greater than 0");
            dialog.statusLabel.setIcon(dialog.window.errorIcon);
            dialog.statusLabel.setForeground(dialog.window.errorColor);
            return;
        }
        if (!ScanPanel.isInteger(endPage)) {
            dialog.window.clearStatusLabel();
            dialog.endField.setText("");
            dialog.endField.requestFocus();
            dialog.statusLabel.setText(" End Page MUST be an Integer between 1 and " + dialog.window.totalPages);
            dialog.statusLabel.setIcon(dialog.window.errorIcon);
            dialog.statusLabel.setForeground(dialog.window.errorColor);
            return;
        }
        if (Integer.parseInt(endPage) < 1) {
            dialog.window.clearStatusLabel();
            dialog.endField.setText("");
            dialog.endField.requestFocus();
            dialog.statusLabel.setText(" End Page MUST be greater than 0");
            dialog.statusLabel.setIcon(dialog.window.errorIcon);
            dialog.statusLabel.setForeground(dialog.window.errorColor);
            return;
        }
        // The end page must lie between 1 and totalPages. The start page has no separate upper
        // check because the start-after-end check covers it: with 8 pages, start 9 and end 6 fails
        // there.
        if (Integer.parseInt(endPage) > dialog.window.totalPages) {
            dialog.window.clearStatusLabel();
            dialog.endField.setText("");
            dialog.endField.requestFocus();
            dialog.statusLabel.setText(" End Page MUST be less than or equal to " + dialog.window.totalPages);
            dialog.statusLabel.setIcon(dialog.window.errorIcon);
            dialog.statusLabel.setForeground(dialog.window.errorColor);
            return;
        }
        // Here the start field keeps its text and only takes focus, unlike the other range errors,
        // which also clear the field.
        if (Integer.parseInt(startPage) > Integer.parseInt(endPage)) {
            dialog.window.clearStatusLabel();
            dialog.startField.requestFocus();
            dialog.statusLabel.setText(" Start Page MUST NOT be greater than " + endPage);
            dialog.statusLabel.setIcon(dialog.window.errorIcon);
            dialog.statusLabel.setForeground(dialog.window.errorColor);
            return;
        }

        dialog.statusLabel.setForeground(Color.BLUE);
        dialog.statusLabel.setText(" ");
        dialog.statusLabel.setIcon(null);
        dialog.dialog.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));

        String path = dialog.folderField.getText();
        String filename = dialog.nameField.getText();
        // A "/" is added unless the folder text already ends in "/" or a backslash, so "out"
        // becomes "out/". The untrimmed text is used, so a trailing space counts as the last
        // character.
        if (!path.substring(path.length() - 1).equals("/") && !path.substring(path.length() - 1).equals("\\"))
            path += "/";
        String fname = filename;
        ImageWatermark.logLine(dialog.window.indent + "Call saveDocLNF, filename: " + fname + ", startPage: " + startPage + ", endPage: " + endPage);
        // The panel reports failure through errorMessage, not through a return value.
        dialog.window.saveDocumentToFolder(path, fname, startPage, endPage);
        if (!dialog.window.errorMessage.trim().isEmpty()) {
            dialog.window.clearStatusLabel();
            dialog.statusLabel.setText(" " + dialog.window.errorMessage);
            dialog.statusLabel.setIcon(dialog.window.errorIcon);
            dialog.statusLabel.setForeground(dialog.window.errorColor);
            // On failure the dialog stays open showing the message, and the cursor returns to
            // normal so the fields can be corrected and saved again.
            dialog.dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }

        dialog.dialog.dispose();
        dialog.dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    }
}

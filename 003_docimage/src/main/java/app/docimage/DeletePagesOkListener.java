/*
 * Checks the start and end page typed into the delete-pages dialog, then deletes that range
 * through the viewer panel and refreshes the page list. Checks run in a fixed order, and the first
 * failure shows an error box, focuses the offending field and returns with the dialog still open.
 * Only when every check passes is the dialog disposed. The viewer panel is reached as owner.owner,
 * the DeletePagesDialog's panel.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

final class DeletePagesOkListener implements ActionListener {
    private JTextField startPageInput;
    private JTextField endPageInput;
    private DeletePagesDialog owner;

    DeletePagesOkListener(DeletePagesDialog owner, DocumentViewerPanel viewerPanel, JTextField startPageInput, JTextField endPageInput) {
        this.owner = owner;
        this.startPageInput = startPageInput;
        this.endPageInput = endPageInput;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        // Both inputs are trimmed, so " 3 " is accepted as 3 and a field holding only blanks
        // counts as empty.
        String startPageText = startPageInput.getText().trim();
        String endPageText = endPageInput.getText().trim();

        // An empty field keeps its text and only takes focus. A non-integer or a value below 1 is
        // cleared as well.
        if (startPageText.isEmpty()) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "Start Page MUST be specified.", "Start Page ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            startPageInput.requestFocus();
            return;
        } else if (!owner.owner.isInteger(startPageText)) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "Start Page MUST be an Integer between 1 and " + owner.owner.totalPages,
                    "Start Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            startPageInput.setText("");
            startPageInput.requestFocus();
            return;
        } else if (Integer.parseInt(startPageText) < 1) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "Start Page MUST be greater than 0", "Start Page ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            startPageInput.setText("");
            startPageInput.requestFocus();
            return;
        }

        // The end page goes through the same three checks as the start page, plus an upper bound
        // of totalPages.
        if (endPageText.isEmpty()) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "End Page MUST be specified.", "End Page ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            endPageInput.requestFocus();
            return;
        } else if (!owner.owner.isInteger(endPageText)) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "End Page MUST be an Integer between 1 and " + owner.owner.totalPages,
                    "End Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            endPageInput.setText("");
            endPageInput.requestFocus();
            return;
        } else if (Integer.parseInt(endPageText) < 1) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "End Page MUST be greater than 0", "End Page ERROR", JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(DocumentViewerPanel.errorIconUrl));
            endPageInput.setText("");
            endPageInput.requestFocus();
            return;
        } else if (Integer.parseInt(endPageText) > owner.owner.totalPages) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "End Page MUST be less than or equal to " + owner.owner.totalPages, "End Page ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            endPageInput.setText("");
            endPageInput.requestFocus();
            return;
        } else if (Integer.parseInt(startPageText) > Integer.parseInt(endPageText)) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "Start Page MUST NOT be greater than " + endPageText, "Page Range ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            startPageInput.requestFocus();
            return;
        }

        // lastAction is "DELPAGES" for the handleEvent call and for the refresh that follows it,
        // and is reset to an empty string at the end.
        owner.owner.lastAction = "DELPAGES";
        // The start and end page numbers are passed as typed, counting from 1 and including both
        // ends.
        owner.owner.handleEvent("EIS_delete", "", "", "", Integer.parseInt(startPageText), Integer.parseInt(endPageText));
        // The dialog is disposed before the refresh, so the constructor that opened it can return.
        owner.dialog.dispose();

        // Refreshes the page info and then selects and scrolls to currentIndex in pageList, using
        // whatever value currentIndex holds after the delete.
        owner.owner.refreshPageInfo("Delete", owner.owner.currentIndex);
        owner.owner.pageList.setSelectedIndex(owner.owner.currentIndex);
        owner.owner.pageList.ensureIndexIsVisible(owner.owner.currentIndex);

        owner.owner.lastAction = "";
    }
}

/*
 * Validates the page range typed into the Delete Pages dialog and, when it passes, asks the owner
 * panel to delete those pages. Each failure shows an error box and moves focus back to the field
 * at fault, while the dialog stays open. A field whose text is bad is also cleared. On success it
 * sets the owner's lastAction marker around the delete call and the refresh, then selects and
 * scrolls the thumbnail list to the owner's page index.
 */
package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The checks run in order and stop at the first failure, so each parseInt below sees text that
 * isInteger has already accepted.
 */
final class DeletePagesOkListener implements ActionListener {
	private JTextField startPageInput;
	private JTextField endPageInput;
	private DeletePagesDialog parentDialog;
	
    /* Delete Pages dialog's OK button event listener */
	DeletePagesOkListener(DeletePagesDialog parentDialog, ScanPanel owner, JTextField startPageInput, JTextField endPageInput) {
		this.parentDialog= parentDialog;
		this.startPageInput= startPageInput;
		this.endPageInput= endPageInput;
	}

	@SuppressWarnings("boxing")
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Trimming first means text of only spaces counts as empty, and " 5 " is read as 5.
		String sp= startPageInput.getText().trim();
		String ep= endPageInput.getText().trim();
		if (sp.isEmpty()) {
			JOptionPane.showMessageDialog(ScanPanel.parentFrame, "Start Page MUST be specified.", "Start Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
			startPageInput.requestFocus();
		}
		else if(!ScanPanel.isInteger(sp)) {
			JOptionPane.showMessageDialog(ScanPanel.parentFrame, "Start Page MUST be an Integer between 1 and "+parentDialog.owner.totalPages, "Start Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
			startPageInput.setText("");
			startPageInput.requestFocus();
		}
		else if (Integer.parseInt(sp)<1) {
			JOptionPane.showMessageDialog(ScanPanel.parentFrame, "Start Page MUST be greater than 0", "Start Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
			startPageInput.setText("");
			startPageInput.requestFocus();
		}
		else if (ep.isEmpty()) {
			JOptionPane.showMessageDialog(ScanPanel.parentFrame, "End Page MUST be specified.", "End Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
			endPageInput.requestFocus();
		}
		else if(!ScanPanel.isInteger(ep)) {
			JOptionPane.showMessageDialog(ScanPanel.parentFrame, "End Page MUST be an Integer between 1 and "+parentDialog.owner.totalPages, "End Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
			endPageInput.setText("");
			endPageInput.requestFocus();
		}
		else if (Integer.parseInt(ep)<1) {
			JOptionPane.showMessageDialog(ScanPanel.parentFrame, "End Page MUST be greater than 0", "End Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
			endPageInput.setText("");
			endPageInput.requestFocus();
		}
		else if (Integer.parseInt(ep)>parentDialog.owner.totalPages) {
			JOptionPane.showMessageDialog(ScanPanel.parentFrame, "End Page MUST be less than or equal to "+parentDialog.owner.totalPages, "End Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
			endPageInput.setText("");
			endPageInput.requestFocus();
		}
		else if (Integer.parseInt(sp)>Integer.parseInt(ep)) {
			JOptionPane.showMessageDialog(ScanPanel.parentFrame, "Start Page MUST NOT be greater than "+ep, "Page Range ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(ScanPanel.errorIconUrl));
			startPageInput.requestFocus();
		}
		else {
			/* Conditions verified; proceed to delete the page(s) */
			parentDialog.owner.lastAction= "DELPAGES";
			// The dialog closes only after the delete call returns. The list selection and scroll
			// then use the owner's pageIndex as it stands after refreshPageInfo.
			parentDialog.owner.processCommand("delete", "", "", "", Integer.parseInt(sp), Integer.parseInt(ep));
			parentDialog.dialog.dispose();
			parentDialog.owner.refreshPageInfo("Delete", parentDialog.owner.pageIndex);
			parentDialog.owner.pageList.setSelectedIndex(parentDialog.owner.pageIndex);
			parentDialog.owner.pageList.ensureIndexIsVisible(parentDialog.owner.pageIndex);
			parentDialog.owner.lastAction= "";
		}
	}
}

package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Validates a start and end page from the two fields, then hands the range to handleEvent.
 */
final class DeletePagesOkListener implements ActionListener {
    private JTextField field;
    private JTextField field2;
    private DeletePagesDialog owner;

    DeletePagesOkListener(DeletePagesDialog owner, DocumentViewerPanel viewerPanel, JTextField field, JTextField field2) {
        this.owner = owner;
        this.field = field;
        this.field2 = field2;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        String s = field.getText().trim();
        String s2 = field2.getText().trim();

        // The start page only gets a lower-bound check here. The end-page checks below cap it,
        // because start <= end <= totalPages.
        if (s.isEmpty()) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "Start Page MUST be specified.", "Start Page ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            field.requestFocus();
            return;
        } else if (!owner.owner.isInteger(s)) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "Start Page MUST be an Integer between 1 and " + owner.owner.totalPages,
                    "Start Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            field.setText("");
            field.requestFocus();
            return;
        } else if (Integer.parseInt(s) < 1) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "Start Page MUST be greater than 0", "Start Page ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            field.setText("");
            field.requestFocus();
            return;
        }

        // The end page must lie in 1..totalPages and not be below the start page. With 10 pages,
        // "3" to "12" is rejected, and "7" to "3" reports start greater than 3.
        if (s2.isEmpty()) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "End Page MUST be specified.", "End Page ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            field2.requestFocus();
            return;
        } else if (!owner.owner.isInteger(s2)) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "End Page MUST be an Integer between 1 and " + owner.owner.totalPages,
                    "End Page ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            field2.setText("");
            field2.requestFocus();
            return;
        } else if (Integer.parseInt(s2) < 1) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "End Page MUST be greater than 0", "End Page ERROR", JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(DocumentViewerPanel.errorIconUrl));
            field2.setText("");
            field2.requestFocus();
            return;
        } else if (Integer.parseInt(s2) > owner.owner.totalPages) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "End Page MUST be less than or equal to " + owner.owner.totalPages, "End Page ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            field2.setText("");
            field2.requestFocus();
            return;
        } else if (Integer.parseInt(s) > Integer.parseInt(s2)) {
            JOptionPane.showMessageDialog(DocumentViewerPanel.mainFrame, "Start Page MUST NOT be greater than " + s2, "Page Range ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(DocumentViewerPanel.errorIconUrl));
            field.requestFocus();
            return;
        }

        // lastAction stays "DELPAGES" across the delete and the list refresh, and is reset to ""
        // at the end.
        owner.owner.lastAction = "DELPAGES";
        owner.owner.handleEvent("EIS_delete", "", "", "", Integer.parseInt(s), Integer.parseInt(s2));
        owner.dialog.dispose();

        // The list is rebuilt after the dialog closes. currentIndex is then reselected and
        // scrolled into view.
        owner.owner.refreshPageInfo("Delete", owner.owner.currentIndex);
        owner.owner.pageList.setSelectedIndex(owner.owner.currentIndex);
        owner.owner.pageList.ensureIndexIsVisible(owner.owner.currentIndex);

        owner.owner.lastAction = "";
    }
}

/*
 * Builds and shows a small window that asks for the start and end page of a range to delete from
 * the viewed document. The window the user sees is the inner dialog field, owned by this JDialog,
 * not this object itself. The OK and Cancel listeners receive this object and reach both the
 * window and the viewer panel through its fields. The OK listener also gets the two text fields
 * directly and does the checking and the deletion; Cancel only disposes the window. Because the
 * inner dialog is application-modal, the constructor blocks at setVisible until one of the
 * listeners disposes it.
 */
package app.docimage;

import java.awt.Color;
import java.awt.Image;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class DeletePagesDialog extends JDialog {
    JDialog dialog = null;
    private JPanel contentPanel = null;
    private JPanel pagePanel = null;
    private JPanel buttonPanel = null;
    final DocumentViewerPanel owner;

    /**
     * Does all the building. The byte parameter is never read; it only gives this private
     * constructor a signature apart from the package-level one.
     */
    private DeletePagesDialog(DocumentViewerPanel viewerPanel, byte ignored) {
        this.dialog = new JDialog(this);
        this.contentPanel = new JPanel();
        this.pagePanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.owner = viewerPanel;
        this.dialog.setTitle("Delete Pages");
        URL iconUrl = DocumentViewerPanel.class.getResource("/icons/deletePagesDlg.gif");
        Image image = new ImageIcon(iconUrl).getImage();
        this.dialog.setIconImage(image);
        this.dialog.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        this.dialog.setResizable(false);
        // Fixed screen position and a fixed 270 by 120 pixel size: the window is never packed and
        // cannot be resized, so its contents must fit this box.
        this.dialog.setBounds(370, 155, 270, 120);
        ((JPanel) this.dialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        JLabel startPageLabel = new JLabel(" Start Page");
        JLabel endPageLabel = new JLabel(" End Page");
        JTextField startPageInput = new JTextField(4);
        JTextField endPageInput = new JTextField(4);
        JButton okButton = new JButton("OK");
        URL okIconUrl = DocumentViewerPanel.class.getResource("/icons/OK.gif");
        okButton.setIcon(new ImageIcon(okIconUrl));
        JButton cancelButton = new JButton("Cancel");
        URL cancelIconUrl = DocumentViewerPanel.class.getResource("/icons/cancel.gif");
        cancelButton.setIcon(new ImageIcon(cancelIconUrl));
        this.pagePanel.add(startPageLabel);
        this.pagePanel.add(startPageInput);
        this.pagePanel.add(endPageLabel);
        this.pagePanel.add(endPageInput);
        // contentPanel keeps JPanel's default FlowLayout, so the page row and the button row are
        // placed in the order they are added.
        this.contentPanel.add(this.pagePanel, "Center");
        this.buttonPanel.add(okButton);
        this.buttonPanel.add(cancelButton);
        this.contentPanel.add(this.buttonPanel, "South");
        // The text fields are locals and are not kept on this object, so the OK listener is handed
        // them directly in order to read and reset them.
        okButton.addActionListener(new DeletePagesOkListener(this, viewerPanel, startPageInput, endPageInput));
        cancelButton.addActionListener(new DeletePagesCancelListener(this, viewerPanel));
        this.dialog.getContentPane().add(this.contentPanel);
        // Because the dialog is application-modal, the constructor blocks here until a listener
        // disposes the window, so all wiring must be finished above this line.
        this.dialog.setVisible(true);
    }

    /**
     * Package-level entry point: building the object shows the dialog, and the constructor returns
     * only after the dialog has closed.
     */
    DeletePagesDialog(DocumentViewerPanel viewerPanel) {
        this(viewerPanel, (byte) 0);
    }
}

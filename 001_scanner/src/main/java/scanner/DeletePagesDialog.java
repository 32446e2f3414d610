/*
 * Builds and shows a modal window asking for a start and an end page, with OK and Cancel buttons.
 * The window actually shown is the inner dialog field, not this JDialog itself. Both listeners
 * reach it through this object to read the owner panel and to dispose it. Because the modality is
 * application-wide, the constructor stays blocked at setVisible until that window is closed.
 */
package scanner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class DeletePagesDialog extends JDialog {
	JDialog dialog= new JDialog(this);	
	private JPanel mainPanel = new JPanel();
	private JPanel pagePanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
    final ScanPanel owner;

	DeletePagesDialog(ScanPanel owner) {
		this.owner= owner;
		dialog.setTitle("Delete Pages");
		URL iconURL = ScanPanel.class.getResource("/icons/deletePagesDlg.gif");
		dialog.setIconImage(new ImageIcon(iconURL).getImage());
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setResizable(false);
		dialog.setBounds(370,155,270,120);
		((JPanel) dialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		
		JLabel startLbl= new JLabel(" Start Page");
		JLabel endLbl= new JLabel(" End Page");
		// The text fields are locals, so the OK listener receives them as arguments in order to
		// read, clear and focus them. The width of four columns sets only the preferred size, not
		// a length limit.
		JTextField startPageInput= new JTextField(4);
		JTextField endPageInput= new JTextField(4);
		JButton ok= new JButton("OK");
		iconURL = ScanPanel.class.getResource("/icons/OK.gif");
		ok.setIcon(new ImageIcon(iconURL));
		JButton cancel= new JButton("Cancel");
		iconURL = ScanPanel.class.getResource("/icons/cancel.gif");
		cancel.setIcon(new ImageIcon(iconURL));
		
		pagePanel.add(startLbl);
		pagePanel.add(startPageInput);
		pagePanel.add(endLbl);
		pagePanel.add(endPageInput);
		
		mainPanel.add(pagePanel, BorderLayout.CENTER);
		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		ok.addActionListener(new DeletePagesOkListener(this, owner, startPageInput, endPageInput));
		cancel.addActionListener(new DeletePagesCancelListener(this, owner));
		
		dialog.getContentPane().add(mainPanel);
		dialog.setVisible(true);
	}
}

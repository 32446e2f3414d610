/*
 * Builds and shows a form for saving the scanned document, with a name field, a folder field with
 * a browse button, start and end page fields, Save and Close buttons and a status line. All
 * widgets are placed on the inner dialog field, not on this JDialog; this instance only owns that
 * dialog and holds the fields that the attached listeners are given access to. Because the inner
 * dialog is application-modal, showing it at the end of the constructor blocks until the dialog is
 * closed.
 */
package scanner;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class SaveDocDialog extends JDialog
{
	/**
	 * The scan panel supplies the error color, the field font and the page count used for the
	 * defaults.
	 */
	final ScanPanel window;
	
	/**
	 * Owned by this instance and created modal; the modality is raised to application-wide further
	 * down.
	 */
	JDialog dialog = new JDialog(this, true);
	
	private JPanel contentPanel = new JPanel();
	private JPanel labelPanel = new JPanel();
	private JPanel namePanel = new JPanel(new FlowLayout());
	private JPanel folderPanel = new JPanel(new FlowLayout());
	private JPanel pagePanel = new JPanel(new FlowLayout());
	private JPanel buttonPanel = new JPanel();
	private JPanel statusPanel = new JPanel();
	
	JLabel statusLabel;
	JTextField nameField, folderField, startField, endField;
	
	/**
	 * Create the dialog.
	 */
	SaveDocDialog(ScanPanel owner)
	{
		this.window = owner;
		
		dialog.setFocusable(true);
		dialog.requestFocusInWindow();
		
		dialog.setTitle("Save Document into Local or Network Folder");
		URL iconURL = ScanPanel.class.getResource(
					  "/icons/saveLNF.gif");
		ImageIcon icon = new ImageIcon(iconURL);
		dialog.setIconImage(icon.getImage());
		
		dialog.setModalityType(ModalityType.APPLICATION_MODAL);
		dialog.setResizable(false);
		// Fixed position and a 700 by 300 size, and resizing is turned off, so the rows below must
		// fit in that space.
		dialog.setBounds(90, 153, 700, 300);
		((JPanel)dialog.getContentPane()).setBorder(
											BorderFactory.createLineBorder(Color.DARK_GRAY));
		
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 3, 5));
		
		JLabel noteFirstLine = new JLabel("Do NOT enter '.pdf' file extension. It will be automatically ", JLabel.CENTER);
		JLabel noteSecondLine = new JLabel("appended to the filename.", JLabel.CENTER);
		
		noteFirstLine.setForeground(owner.errorColor);
		noteFirstLine.setFont(new Font("Tahoma", Font.BOLD, 14));
		
		noteSecondLine.setForeground(owner.errorColor);
		noteSecondLine.setFont(new Font("Tahoma", Font.BOLD, 14));
		
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 25, 5));
		
		labelPanel.add(noteFirstLine);
		labelPanel.add(noteSecondLine);
		contentPanel.add(labelPanel);
		
		namePanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
		namePanel.add(new JLabel("Document Name:", JLabel.CENTER));
		
		nameField = new JTextField(45);
		nameField.setEditable(true);
		nameField.setHorizontalAlignment(JTextField.LEFT);
		nameField.setFont(owner.buttonFont);
				
		namePanel.add(nameField);
		contentPanel.add(namePanel);
		
		folderPanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
		folderPanel.add(new JLabel("      Folder Location:", JLabel.CENTER));
		
		folderField = new JTextField(41);
		folderField.setEditable(true);
		folderField.setHorizontalAlignment(JTextField.LEFT);
		folderField.setFont(owner.buttonFont);
		
		folderPanel.add(folderField);
		contentPanel.add(folderPanel);
	
		JButton buttonFile = new JButton();
		
		URL browseIconUrl = ScanPanel.class.getResource(
						 "/icons/browse." + "gif");
		buttonFile.setToolTipText("Select Folder Location");
		icon = new ImageIcon(browseIconUrl);
		buttonFile.setIcon(icon);
		// Each listener is given this instance and the owner; the text fields and status label are
		// package-visible for that reason.
		buttonFile.addActionListener(new BrowseFolderListener(this, owner));
		
		folderPanel.add(buttonFile);
		
		contentPanel.add(folderPanel);
		
		pagePanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 10, 0));
		pagePanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
		pagePanel.add(new JLabel("        Start Page:", JLabel.CENTER));
		
		startField = new JTextField(5);
		startField.setEditable(true);
		startField.setHorizontalAlignment(JTextField.LEFT);
		startField.setFont(owner.buttonFont);
		// The page range defaults to every page: with 5 total pages the fields show 1 and 5.
		startField.setText("1");
		
		pagePanel.add(startField);
		
		pagePanel.add(new JLabel("          End Page:", JLabel.CENTER));
		
		endField = new JTextField(5);
		endField.setEditable(true);
		endField.setHorizontalAlignment(JTextField.LEFT);
		endField.setFont(owner.buttonFont);
		endField.setText(Integer.toString(owner.totalPages));
		
		pagePanel.add(endField);
		
		contentPanel.add(pagePanel);
		
		JButton buttonSave = new JButton("Save");
		URL saveIconUrl = ScanPanel.class.getResource(
		   "/icons/OK." + "gif");
		icon = new ImageIcon(saveIconUrl);
		buttonSave.setIcon(icon);
		
		JButton buttonClose = new JButton("Close");
		URL closeIconUrl = ScanPanel.class.getResource(
		   "/icons/cancel." + "gif");
		icon = new ImageIcon(closeIconUrl);
		buttonClose.setIcon(icon);
		
		buttonSave.addActionListener(new SaveDocumentListener(this, owner));
		buttonClose.addActionListener(new SaveDocCloseListener(this, owner));
		
		buttonPanel.add(buttonSave);	
		buttonPanel.add(buttonClose);
		
		// Status Panel
		statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		statusPanel.setBackground(new Color(230, 230, 230));
		statusPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		statusLabel = new JLabel();			
		statusLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		statusLabel.setForeground(Color.BLUE);
			
		// Two spaces instead of empty text make the label keep one line of height, so the status
		// row does not collapse before a message is shown.
		statusLabel.setText("  ");
		statusLabel.setIcon(null);
		
		statusPanel.add(statusLabel);
		statusPanel.setVisible(true);
		
		contentPanel.add(buttonPanel);
		contentPanel.add(statusPanel);
		
		this.dialog.getContentPane().add(contentPanel);
			
		// Being modal, this call returns only after the dialog is closed, so every listener must
		// be attached before it.
		dialog.setVisible(true);	
	}
	
	}

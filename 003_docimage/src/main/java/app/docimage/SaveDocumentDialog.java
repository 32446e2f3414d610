/*
 * Builds and shows the form for saving a document: name, folder with a browse button, start and
 * end page, Save and Close buttons, and a status line. The window actually shown is the inner
 * saveDialog, owned by this instance. Constructing it blocks until that modal window is hidden,
 * because the constructor ends by making it visible. Each button listener receives this instance
 * and the owner viewer panel, and the input fields are package-visible.
 */
package app.docimage;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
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
import javax.swing.SwingConstants;

final class SaveDocumentDialog extends JDialog
{

	/**
	 * Supplies the error colour, label font and page count used below, and is handed to every
	 * button listener.
	 */
	final DocumentViewerPanel owner;
	
	private JPanel mainPanel = new JPanel();
	private JPanel labelPanel = new JPanel();
	private JPanel nameRow = new JPanel(new FlowLayout( ));
	private JPanel folderRow = new JPanel(new FlowLayout( ));
	private JPanel pageRow = new JPanel(new FlowLayout( ));
	private JPanel buttonPanel = new JPanel();
	private JPanel statusPanel = new JPanel();
	
	/**
	 * Created with this instance as its owner; all layout and visibility calls go to this window
	 * rather than to the outer dialog.
	 */
	JDialog saveDialog = new JDialog (this, true);
	
	JTextField nameField;
	JTextField folderField;
	JTextField startPageField;
	JTextField endPageField;

    JLabel statusLabel;

	/**
	 * Reached only through the public constructor, which passes 0; the byte argument is not read.
	 */
	private SaveDocumentDialog(DocumentViewerPanel owner, byte dummy)
	{
		this.owner = owner;
		saveDialog.setTitle("Save Document into Local or Network Folder");
		URL urlsaveLNF = DocumentViewerPanel.class.getResource ("/icons/saveLNF.gif");
		saveDialog.setIconImage(new ImageIcon(urlsaveLNF).getImage());
    	// APPLICATION_MODAL replaces the plain modal flag set at creation, blocking input to every
    	// window of the application while the form is open.
    	saveDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    	saveDialog.setResizable(false);
    	// Fixed 700 by 300 window placed at 90,153; since resizing is disabled, the rows must fit
    	// in this size.
    	saveDialog.setBounds(90, 153, 700, 300);
    	((JPanel) saveDialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 3, 5));
        
        // Crate the info message labels at the top of the dialog
        
        JLabel helpMsg1 = new JLabel ("Do NOT enter file extension at it will be automatically appended", SwingConstants.CENTER);
        JLabel helpMsg2 = new JLabel ("to the filename based on Save Document Preferences.", SwingConstants.CENTER);
        helpMsg1.setForeground (owner.errorColor);
    	helpMsg1.setFont(new Font("Tahoma", Font.BOLD, 14));
    	helpMsg2.setForeground (owner.errorColor);
    	helpMsg2.setFont(new Font("Tahoma", Font.BOLD, 14));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 25, 5));   
        labelPanel.add(helpMsg1);
        labelPanel.add(helpMsg2);
        
        // construct components
        mainPanel.add (labelPanel);

      	nameRow.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		nameRow.add (new JLabel ("Document Name:", SwingConstants.CENTER));
		
		nameField = new JTextField (45);
		nameField.setEditable(true);
		nameField.setHorizontalAlignment (SwingConstants.LEFT);
		nameField.setFont (owner.labelFont);
		nameRow.add (nameField);

		mainPanel.add(nameRow);

		folderRow.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		folderRow.add (new JLabel ("      Folder Location:", SwingConstants.CENTER));
		
		// Four columns narrower than the name field, because this row also carries the browse
		// button.
		folderField = new JTextField (41);
		folderField.setEditable(true);
		folderField.setHorizontalAlignment (SwingConstants.LEFT);
		folderField.setFont (owner.labelFont);
		folderRow.add (folderField);
		
		mainPanel.add(folderRow);
		
		JButton browseButton = new JButton ();
		URL urlbrowseButton = DocumentViewerPanel.class.getResource ("/icons/browse.gif");
	    browseButton.setToolTipText("Select Folder Location");
	    browseButton.setIcon (new ImageIcon(urlbrowseButton));
		browseButton.addActionListener(new BrowseFileListener(this, owner));
		folderRow.add (browseButton);
		mainPanel.add(folderRow);
		
		pageRow.setBorder(BorderFactory.createEmptyBorder(3, 0, 10, 0));
		pageRow.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
	    
		pageRow.add(new JLabel ("        Start Page:", SwingConstants.CENTER));
		startPageField = new JTextField(5);
		startPageField.setEditable(true);
		startPageField.setHorizontalAlignment (SwingConstants.LEFT);
		startPageField.setFont (owner.labelFont);
		// Defaults cover the whole document: for a 12-page document the fields start as 1 and 12.
		// They stay free text, so any check on them happens outside this dialog.
		startPageField.setText("1");
		pageRow.add (startPageField);
		
		pageRow.add(new JLabel ("          End Page:", SwingConstants.CENTER));
		endPageField = new JTextField(5);
		endPageField.setEditable(true);
		endPageField.setHorizontalAlignment (SwingConstants.LEFT);
		endPageField.setFont (owner.labelFont);
		endPageField.setText(Integer.toString( owner.totalPages));
		pageRow.add (endPageField);
		mainPanel.add(pageRow);

		JButton saveButton = new JButton ("Save");
		URL urlsaveButton = DocumentViewerPanel.class.getResource ("/icons/OK.gif");
		saveButton.setIcon(new ImageIcon(urlsaveButton));
		JButton closeButton = new JButton ("Close");
		URL urlcloseButton = DocumentViewerPanel.class.getResource ("/icons/cancel.gif");
		closeButton.setIcon(new ImageIcon(urlcloseButton));
		saveButton.addActionListener(new SaveDocListener(this, owner));
		closeButton.addActionListener(new SaveDialogCloseListener(this, owner));
        buttonPanel.add(saveButton);
        buttonPanel.add(closeButton);
        
        statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		statusPanel.setBackground (new Color(230, 230, 230));
		statusPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		statusLabel = new JLabel ();
		statusLabel.setFont (new Font ("Tahoma", Font.BOLD, 14));
	    statusLabel.setForeground (Color.BLUE);
		// Two spaces rather than empty text, so the status row keeps a line of height before any
		// message is set.
		statusLabel.setText("  ");
		statusLabel.setIcon(null);

		statusPanel.add(statusLabel);
		statusPanel.setVisible(true);
		mainPanel.add(buttonPanel);
        mainPanel.add(statusPanel);

        saveDialog.getContentPane().add(mainPanel);
        // For a modal dialog this call blocks until the window is hidden, so the constructor
        // returns only after the user closes the form.
        saveDialog.setVisible(true);

	}
	
	/**
	 * Callers use this constructor; it returns only after the save window has been closed.
	 */
	SaveDocumentDialog(DocumentViewerPanel owner)
	{
	 	this(owner, (byte) 0);
	}
	
} // SaveDocumentDialog Class

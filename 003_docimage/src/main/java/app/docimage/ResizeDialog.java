/*
 * Builds and shows the modal "Resize Image" window for the viewer's current image and holds the
 * state its listeners read. The Percent and Pixels radio buttons report to a ResizeModeListener,
 * the percent combo to a RefreshListener, the pad checkbox to PadToggleListener, and the two
 * buttons to ResizeApplyListener and CloseDialogListener. Those listeners reach back into the
 * package-private combos, size fields, padEnabled, statusLabel and resizeDialog.
 * recalculateDimensions turns the chosen percentage into pixel sizes and writes them into the
 * width and height fields.
 */
package app.docimage;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

final class ResizeDialog extends JDialog {
	/**
	 * The window actually displayed; this ResizeDialog serves as its parent and as the holder of
	 * its controls and values.
	 */
	JDialog resizeDialog = new JDialog(this, true);
	private JPanel mainPanel = new JPanel();
	private JPanel sizePanel = new JPanel(new FlowLayout());
	private JPanel ratioPanel = new JPanel(new FlowLayout());
	private JPanel dimensionPanel = new JPanel(new FlowLayout());
	private JPanel methodPanel = new JPanel(new FlowLayout());
	private JPanel noticePanel = new JPanel(new GridLayout(0,1));
	private JPanel padPanel = new JPanel(new FlowLayout());
	private JPanel buttonPanel = new JPanel();
	private JPanel statusPanel = new JPanel();
	
	/**
	 * Two size choices, Percent with action command "%" and Pixels with "P"; the ButtonGroup keeps
	 * only one selected.
	 */
	private JRadioButton[] radioButtons = new JRadioButton[2];
	final ButtonGroup sizeGroup = new ButtonGroup(); // Group the radio buttons.
	  
	private Font font;
	JComboBox percentCombo;
	JComboBox methodCombo;
	JComboBox modeCombo;
	JComboBox paddingCombo;
	JComboBox colorCombo;
	
	JTextField widthField;
	JTextField heightField;
	private JCheckBox padCheckBox;
	
	/**
	 * Size of the current original image, read once at construction and used as the 100% base for
	 * recalculateDimensions.
	 */
	int originalWidth;
	int originalHeight;
	/**
	 * Written by recalculateDimensions together with the two text fields.
	 */
	int newWidth;
	int newHeight;
	
	private String widthText;
	private String heightText;
	String resizeByMode;

	/**
	 * Holds "Y" or "N"; it starts as "N" to match the unchecked pad box and is passed to the
	 * handler as the padding switch.
	 */
	String padEnabled;
	JLabel statusLabel;
	final DocumentViewerPanel owner;
	
	private ResizeDialog(final DocumentViewerPanel panel, byte ignored) {
			super();
			this.owner = panel;
			this.font = owner.labelFont;
			padEnabled = "N";
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
			// Both sizes come from owner.originalImages at currentIndex, so that index must name a
			// loaded image when the dialog opens.
			originalWidth = owner.originalImages.get(owner.currentIndex).getWidth();
			originalHeight = owner.originalImages.get(owner.currentIndex).getHeight();
			widthText = Integer.toString(originalWidth);
			heightText = Integer.toString(originalHeight);
		
			// One listener instance is shared by both radio buttons.
			ResizeModeListener modeListener = new ResizeModeListener(this, panel);
			
			 resizeDialog.setTitle("Resize Image");
		  
			  final URL iconImageLoc = DocumentViewerPanel.class.getResource("/icons/resizeImageDlg.gif");
			  resizeDialog.setIconImage(new ImageIcon(iconImageLoc).getImage());
			   
			  resizeDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			  resizeDialog.setResizable(false); 
			  // The window opens at a fixed screen position and size and cannot be resized.
			  resizeDialog.setBounds(920, 153, 620, 390);  
			  
			  ((JPanel)resizeDialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
			  sizePanel.setBorder(BorderFactory.createEmptyBorder(10,0,50,0));
		 	  sizePanel.add(new JLabel("This Resize feature will always honor the image\u2019s original proportions and maintain the Aspect Ratio."));
		 	  sizePanel.add(new JLabel("If invalid target dimensions are specified, it will re-calculate proper"));
		 	  sizePanel.add(new JLabel("dimensions honoring the primary dimension of the image first."));
		 	   
			  mainPanel.add(sizePanel);
			  
			  // Resize %
			  final JLabel percentLabel = new JLabel("Resize By:");
			  ratioPanel.add(percentLabel);
		
			  // Create the radio buttons.
			  radioButtons[0] = new JRadioButton("Percent");
			  radioButtons[0].setActionCommand("%");
			  radioButtons[0].addActionListener(modeListener);
			  radioButtons[0].setFont(font);
			  radioButtons[1] = new JRadioButton("Pixels");
			  radioButtons[1].setActionCommand("P");
			  radioButtons[1].addActionListener(modeListener);
			  radioButtons[1].setFont(font);
		  
			  for (int ii=0; ii < 2; ii++) {
				    sizeGroup.add(radioButtons[ii]);
					ratioPanel.add(radioButtons[ii]);
			  }
			  // Select by default.
			   radioButtons[0].setSelected(true);
					  
			   mainPanel.add(ratioPanel);
		  
			  // Percent Combo Box
				final JLabel linePercentsLabel = new JLabel("Resize %:");
				dimensionPanel.add(linePercentsLabel);
				
				String[] percentStrings = { "25", "50", "75", "100", "125", "150", "175", "200", "225", "250", "275", "300" };
				percentCombo = new JComboBox(percentStrings);
				// Index 3 is "100", so the size fields first show the original dimensions
				// unchanged.
				percentCombo.setSelectedIndex(3); 
				percentCombo.setPrototypeDisplayValue("xxxxx");
				percentCombo.setMaximumSize(percentCombo.getPreferredSize());
				percentCombo.setFont(owner.labelFont);
				dimensionPanel.add(percentCombo);
			  
				percentCombo.addActionListener(new RefreshListener(this, panel));
				
		  // Width in Pixels...
			dimensionPanel.add(new JLabel("     New Width:"));
			widthField = new JTextField(5);
			// The size fields start read-only and show the original size until
			// recalculateDimensions rewrites them.
			widthField.setEditable(false);
			widthField.setHorizontalAlignment(JTextField.LEFT);
			widthField.setFont(panel.labelFont);
			widthField.setText(widthText);
			dimensionPanel.add(widthField);
			dimensionPanel.add(new JLabel("pixels"));
			  
			// Height in Pixels...
			dimensionPanel.add(new JLabel("     New Height:"));
			heightField = new JTextField(5);
			heightField.setEditable(false);
			heightField.setHorizontalAlignment(JTextField.LEFT);
			heightField.setFont(owner.labelFont);
			heightField.setText(heightText);
			dimensionPanel.add(heightField);
			dimensionPanel.add(new JLabel("pixels"));
			
			mainPanel.add(dimensionPanel);
		  
			// Scaling Method Dropdown...
			methodPanel.add(new JLabel("Scaling Method:"));
			
			// The order must match METHODS in ResizeApplyListener, which picks the handler name by
			// selected index.
			String[] scaleStrings = { "Automatic", "Balanced", "Quality", "Speed", "Ultra Quality" };
			methodCombo = new JComboBox(scaleStrings);
			methodCombo.setSelectedIndex(0); 
			methodCombo.setActionCommand("EIS_setScaleMethod");
			methodCombo.addActionListener(null);
			methodCombo.setPrototypeDisplayValue("Ultra Quality  ");
			methodCombo.setMaximumSize(methodCombo.getPreferredSize());
			methodCombo.setFont(owner.labelFont);
			methodPanel.add(methodCombo);
		  	  
			// Resizing Mode Dropdown
			methodPanel.add(new JLabel("        Resizing Mode:"));
			
			// Must stay in the same order as MODES in ResizeApplyListener; index 3, "Exact Fit",
			// maps to "FIT_EXACT".
			String[] modeStrings = { "Automatic", "Fit to Height", "Fit to Width", "Exact Fit" }; 
			modeCombo = new JComboBox(modeStrings);
			modeCombo.setSelectedIndex(0); 
			modeCombo.setActionCommand("EIS_setResizeMode");
			modeCombo.addActionListener(null);
			modeCombo.setPrototypeDisplayValue("Fit to Height  ");
			modeCombo.setMaximumSize(modeCombo.getPreferredSize());
			modeCombo.setFont(owner.labelFont);
			methodPanel.add(modeCombo);
			  
			mainPanel.add(methodPanel);
			  
			// Notice Regarding Exact Fit
			noticePanel.add(new JLabel("'Exact Fit' Resizing Mode will ignore the proportion of the source", SwingConstants.CENTER));
			noticePanel.add(new JLabel("image and it will be stretched to fit the exact dimensions given.", SwingConstants.CENTER));
			noticePanel.add(new JLabel("  ", SwingConstants.CENTER));
			mainPanel.add(noticePanel);
			  
			// Insert Padding?
			padCheckBox = new JCheckBox(" Pad Edges of Image?");
			// Starts unchecked, matching padEnabled "N" and the disabled padding size and color
			// combos.
			padCheckBox.setSelected(false);
			padPanel.add(padCheckBox);
			padCheckBox.addItemListener(new PadToggleListener(this, panel));
					
			// Padding Combo Box
			padPanel.add(new JLabel("     Padding Size:"));
					
			String[] paddingStrings = { "1", "2", "3", "4", "5" };
			paddingCombo = new JComboBox(paddingStrings);
			// Index 1 preselects a padding size of 2.
			paddingCombo.setSelectedIndex(1); 
			paddingCombo.setPrototypeDisplayValue("999");
			paddingCombo.setMaximumSize(paddingCombo.getPreferredSize());
			paddingCombo.setFont(owner.labelFont);
			paddingCombo.setEnabled(false);
			padPanel.add(paddingCombo);
			
			padPanel.add(new JLabel("     Padding Color:"));
					
			String[] colorStrings = { "Black", "Blue", "Cyan", "Dark Gray", "Gray", "Green", "Light Gray", "Magenta", "Orange", "Pink", "Red", "White", "Yellow" };
			colorCombo = new JComboBox(colorStrings);
			// Black is preselected but, like the size combo, stays disabled until the pad box is
			// checked.
			colorCombo.setSelectedIndex(0); 
			colorCombo.setPrototypeDisplayValue("xxxxxxxxxxxx");
			colorCombo.setMaximumSize(colorCombo.getPreferredSize());
			colorCombo.setFont(owner.labelFont);
			colorCombo.setEnabled(false);
			padPanel.add(colorCombo);
						
			mainPanel.add(padPanel);  
			  
			// Action Buttons...
			final JButton resizeButton = new JButton("Resize Image");
			final URL okLoc = DocumentViewerPanel.class.getResource("/icons/OK.gif");
			resizeButton.setIcon(new ImageIcon(okLoc));
			
			final JButton cancelButton = new JButton("Close");
			final URL cancelLoc = DocumentViewerPanel.class.getResource("/icons/cancel.gif");
			cancelButton.setIcon(new ImageIcon(cancelLoc));
			resizeButton.addActionListener(new ResizeApplyListener(this, panel));
			cancelButton.addActionListener(new CloseDialogListener(this,panel)); 
					
			buttonPanel.add(resizeButton);
			buttonPanel.add(cancelButton);
			   
			// Footer Status Message
			statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			statusPanel.setBackground(new Color(230, 230, 230));
			statusPanel.setBorder(BorderFactory.createEmptyBorder(1, 2, 4, 1));
			 
			final JPanel statusBarPanel = new JPanel();
			statusBarPanel.setBorder(BorderFactory.createEtchedBorder());
			statusBarPanel.setPreferredSize(new Dimension(600, 34));
				
			// Status Bar Message
			statusLabel = new JLabel();
			statusLabel.setForeground(Color.BLUE);
			statusLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
			// Starts blank and without icon; ResizeApplyListener writes its validation messages,
			// error icon and color here.
			statusLabel.setText("     ");
			statusLabel.setIcon(null);
			statusBarPanel.add(statusLabel);
			  
			statusPanel.add(statusBarPanel);
			statusPanel.setVisible(true);
			
			  // Now add the panels together.
			mainPanel.add(buttonPanel);
			mainPanel.add(statusPanel);
			 
			resizeDialog.getContentPane().add(mainPanel);
			// Because the window is application-modal, this call blocks until it is disposed, so
			// the constructor returns only after the dialog closes.
			resizeDialog.setVisible(true);
	}
			
	ResizeDialog(final DocumentViewerPanel panel) {
		this(panel, (byte) 0);
	}   

	// Recalculate the new dimensions from the selected percentage
	void recalculateDimensions() {
		// The combo holds only whole numbers from 25 to 300, and the percentage is applied to both
		// sides with rounding half up: a 1000 by 750 image at 125% gives 1250 and 937.5, so 1250
		// by 938.
		int percent = Integer.parseInt(percentCombo.getSelectedItem().toString());
		double width = originalWidth * (percent * 0.01);
		double height = originalHeight * (percent * 0.01);
		newWidth = (int) Math.round(width);
		newHeight = (int) Math.round(height);
		widthField.setText(Integer.toString(newWidth));
		heightField.setText(Integer.toString(newHeight));
	}

}

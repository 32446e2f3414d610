/*
 * Builds and shows a modal dialog for resizing the current page image of a ScanPanel, with a
 * percentage from 25 to 300, a scaling method, a resizing mode and optional edge padding. The
 * window the user sees is the dialog field, not this object, and its controls are package-visible
 * so the listener classes attached here can read and update them. The constructor reads the page's
 * pixel size, adds the panels top to bottom, then blocks in setVisible until the modal window
 * closes. updateTargetSize turns the chosen percentage into a target width and height and shows
 * them in the read-only fields.
 */
package scanner;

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
    * Field initializers for dialog, the panels and radioButtons run after super() and before this
    * body, so they already exist when configured below.
    */
   private ResizeDialog(ScanPanel caller, byte dontUse) {
      super();
      this.owner = caller;
      font = caller.buttonFont;
      padFlag = "N";
      dialog.setTitle("Resize Image");
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
      // The size comes from the image at caller.pageIndex, which must be a BufferedImage; it is
      // the base for every percentage computed in updateTargetSize.
      originalWidth = ((BufferedImage) caller.images.get(caller.pageIndex)).getWidth(); // original width in pixels
      originalHeight = ((BufferedImage) caller.images.get(caller.pageIndex)).getHeight();
      originalWidthText = Integer.toString(originalWidth);
      originalHeightText = Integer.toString(originalHeight);

      // One listener instance serves both radio buttons and can tell them apart by the action
      // commands "%" and "P" set below.
      ResizeRadioListener resizeListener = new ResizeRadioListener(this, caller);

      URL resizeIconUrl = ScanPanel.class.getResource("/icons/resizeImageDlg.gif");
      dialog.setIconImage(new ImageIcon(resizeIconUrl).getImage());

      // Application modality blocks input to the application's other windows, and it makes
      // setVisible at the end of this constructor return only after the dialog is hidden or
      // disposed.
      dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      dialog.setResizable(false);
      // With a fixed position and setResizable(false), every row added below has to fit in 620 by
      // 390 pixels.
      dialog.setBounds(920, 153, 620, 390);    // x, y, width, height in pixels
      ((JPanel)dialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY)); // outside border lines

      infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 50, 0)); // wider bottom padding
      infoPanel.add(new JLabel("This Resize feature will always honor the image’s original proportions and maintain the Aspect Ratio."));
      infoPanel.add(new JLabel("If invalid target dimensions are specified, it will re-calculate proper"));
      infoPanel.add(new JLabel("dimensions honoring the primary dimension of the image first."));
      mainPanel.add(infoPanel); // info text

      JLabel radioLabel = new JLabel("Resize By:");
      radioPanel.add(radioLabel);
      radioButtons[0] = new JRadioButton("Percent");
      radioButtons[0].setActionCommand("%");
      radioButtons[0].addActionListener(resizeListener);
      radioButtons[0].setFont(font);
      radioButtons[1] = new JRadioButton("Pixels");
      radioButtons[1].setActionCommand("P");
      radioButtons[1].addActionListener(resizeListener);
      radioButtons[1].setFont(font);

      for (int j = 0; j < 2; j++) {
         sizeGroup.add(radioButtons[j]);
         radioPanel.add(radioButtons[j]);
      }
      // setSelected fires no ActionEvent, so resizeListener is not called for this default Percent
      // choice.
      radioButtons[0].setSelected(true);
      mainPanel.add(radioPanel);  // select 'Resize By'

      JLabel percentLabel = new JLabel("Resize %:");
      dimensionsPanel.add(percentLabel);
      String[] scalePercents = {"25", "50", "75", "100", "125", "150", "175", "200", "225", "250", "275", "300"};
      percentCombo = new JComboBox(scalePercents);
      // Index 3 is "100", so the first target equals the original size, which matches the text put
      // into the width and height fields below.
      percentCombo.setSelectedIndex(3);    // 100% default
      percentCombo.setPrototypeDisplayValue("xxxxx");
      percentCombo.setMaximumSize(percentCombo.getPreferredSize());
      percentCombo.setFont(owner.buttonFont);
      dimensionsPanel.add(percentCombo);
      // The listener is added after the default selection, so that selection does not reach
      // ScaleChangeListener.
      percentCombo.addActionListener(new ScaleChangeListener(this,caller));
      JLabel targetWLabel = new JLabel("     New Width:");     // read-only
      dimensionsPanel.add(targetWLabel);
      newWidthField = new JTextField(5);
      // The field is not editable, so it only shows what code writes: the original size at first,
      // and later the values from updateTargetSize.
      newWidthField.setEditable(false);
      newWidthField.setHorizontalAlignment(SwingConstants.LEFT);
      newWidthField.setFont(owner.buttonFont);
      newWidthField.setText(originalWidthText);
      dimensionsPanel.add(newWidthField);
      JLabel newWLabel = new JLabel("pixels");
      dimensionsPanel.add(newWLabel);
      JLabel targetHLabel = new JLabel("     New Height:");    // read-only
      dimensionsPanel.add(targetHLabel);
      newHeightField = new JTextField(5);
      newHeightField.setEditable(false);
      newHeightField.setHorizontalAlignment(SwingConstants.LEFT);
      newHeightField.setFont(owner.buttonFont);
      newHeightField.setText(originalHeightText);
      dimensionsPanel.add(newHeightField);
      JLabel newHLabel = new JLabel("pixels");
      dimensionsPanel.add(newHLabel);
      mainPanel.add(dimensionsPanel); // target percent or dimensions of new image

      JLabel scalingLabel = new JLabel("Scaling Method:");
      methodPanel.add(scalingLabel);
      String[] scalingMethods = {"Automatic", "Balanced", "Quality", "Speed", "Ultra Quality"};
      scalingCombo = new JComboBox(scalingMethods);
      scalingCombo.setSelectedIndex(0);
      scalingCombo.setActionCommand("setScaleMethod");
      scalingCombo.addActionListener(null);
      scalingCombo.setPrototypeDisplayValue("Ultra Quality  ");
      scalingCombo.setMaximumSize(scalingCombo.getPreferredSize());
      scalingCombo.setFont(owner.buttonFont);
      methodPanel.add(scalingCombo);
      JLabel resizeTypeLabel = new JLabel("        Resizing Mode:");
      methodPanel.add(resizeTypeLabel);
      String[] resizeTypes = {"Automatic", "Fit to Height", "Fit to Width", "Exact Fit"};
      resizeModeCombo = new JComboBox(resizeTypes);
      resizeModeCombo.setSelectedIndex(0);
      resizeModeCombo.setActionCommand("setResizeMode");
      resizeModeCombo.addActionListener(null);
      resizeModeCombo.setPrototypeDisplayValue("Fit to Height  ");
      resizeModeCombo.setMaximumSize(resizeModeCombo.getPreferredSize());
      resizeModeCombo.setFont(owner.buttonFont);
      methodPanel.add(resizeModeCombo);   // scaling method and type of resize
      mainPanel.add(methodPanel);  // scaling method and type of resize

      notePanel.add(new JLabel("'Exact Fit' Resizing Mode will ignore the proportion of the source", SwingConstants.CENTER));
      notePanel.add(new JLabel("image and it will be stretched to fit the exact dimensions given.", SwingConstants.CENTER));
      notePanel.add(new JLabel("  ", SwingConstants.CENTER));
      mainPanel.add(notePanel);   // notes about Resize Mode
      // The box starts unchecked, matching padFlag "N", and the padding size and colour combos
      // below start disabled to match; PadCheckListener receives the box's item changes.
      padCheck = new JCheckBox(" Pad Edges of Image?");
      padCheck.setSelected(false);
      paddingPanel.add(padCheck);
      padCheck.addItemListener(new PadCheckListener(this,caller));
      JLabel paddingSizeLabel = new JLabel("     Padding Size:");
      paddingPanel.add(paddingSizeLabel);
      String[] paddingSizes = {"1", "2", "3", "4", "5"};
      paddingSizeCombo = new JComboBox(paddingSizes);
      // Index 1 is "2", so the default padding is two pixels.
      paddingSizeCombo.setSelectedIndex(1);  // default to 2 pixels
      paddingSizeCombo.setPrototypeDisplayValue("999");
      paddingSizeCombo.setMaximumSize(paddingSizeCombo.getPreferredSize());
      paddingSizeCombo.setFont(owner.buttonFont);
      paddingSizeCombo.setEnabled(false);
      paddingPanel.add(paddingSizeCombo);
      JLabel paddingColorLabel = new JLabel("     Padding Color:");
      paddingPanel.add(paddingColorLabel);
      String[] paddingColors = {"Black", "Blue", "Cyan", "Dark Gray", "Gray", "Green", "Light Gray", "Magenta", "Orange", "Pink", "Red", "White", "Yellow"};
      paddingColorCombo = new JComboBox(paddingColors);
      paddingColorCombo.setSelectedIndex(0);  // default to black
      paddingColorCombo.setPrototypeDisplayValue("xxxxxxxxxxxx");
      paddingColorCombo.setMaximumSize(paddingColorCombo.getPreferredSize());
      paddingColorCombo.setFont(owner.buttonFont);
      paddingColorCombo.setEnabled(false);
      paddingPanel.add(paddingColorCombo);
      mainPanel.add(paddingPanel);   // padding size and color options

      JButton okButton = new JButton("Resize Image");  // OK button
      URL okIcon = ScanPanel.class.getResource("/icons/OK.gif");
      okButton.setIcon(new ImageIcon(okIcon));
      JButton cancelButton = new JButton("Close"); // Cancel button
      URL cancelIcon = ScanPanel.class.getResource("/icons/cancel.gif");
      cancelButton.setIcon(new ImageIcon(cancelIcon));
      // Both listeners receive this dialog and the ScanPanel, which lets them read the
      // package-visible fields declared below.
      okButton.addActionListener(new ResizeOkListener(this, caller));
      cancelButton.addActionListener(new CloseWindowListener(this, caller));
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);

      statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      statusPanel.setBackground(new Color(230, 230, 230));
      statusPanel.setBorder(BorderFactory.createEmptyBorder(1, 2, 4, 1));
      JPanel statusSubPanel = new JPanel();
      statusSubPanel.setBorder(BorderFactory.createEtchedBorder());
      statusSubPanel.setPreferredSize(new Dimension(600, 34));
      statusLabel = new JLabel();
      statusLabel.setForeground(Color.BLUE);
      statusLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
      // The label starts with blank text and no icon; other code can write messages through the
      // package-visible statusLabel.
      statusLabel.setText("     ");
      statusLabel.setIcon(null);
      statusSubPanel.add(statusLabel);
      statusPanel.add(statusSubPanel);
      statusPanel.setVisible(true);

      mainPanel.add(buttonPanel); // buttons
      mainPanel.add(statusPanel); // status messages
      dialog.getContentPane().add(mainPanel); // add the panel to the dialog
      // The call blocks here on the modal dialog, so whoever constructed this object resumes only
      // after the window closes.
      dialog.setVisible(true);
   }

   ResizeDialog(ScanPanel caller) {
      this(caller, (byte)0);
   }

   // recalculates the target dimensions from the selected percentage
   static void updateTargetSize(ResizeDialog resizeDialog) {
      // For example, a 1700 by 2200 page at "75" gives 1275 by 1650, and fractions round to the
      // nearest pixel, so 25% of 1701 (425.25) becomes 425. parseInt cannot fail here because the
      // combo is not editable and every item is a numeric string from scalePercents.
      int percent = Integer.parseInt(resizeDialog.percentCombo.getSelectedItem().toString());
      double width = resizeDialog.originalWidth * (percent * 0.01);
      double height = resizeDialog.originalHeight * (percent * 0.01);
      // Until this method runs, targetWidth and targetHeight keep their default 0, because the
      // constructor only puts the original size into the text fields.
      resizeDialog.targetWidth = (int) Math.round(width);
      resizeDialog.targetHeight = (int) Math.round(height);
      resizeDialog.newWidthField.setText(Integer.toString(resizeDialog.targetWidth));
      resizeDialog.newHeightField.setText(Integer.toString(resizeDialog.targetHeight));
   }

   /**
    * This is the window that is shown, owned by this ResizeDialog; it is created by a field
    * initializer, so it exists before the constructor body runs.
    */
   JDialog dialog = new JDialog(this, true); // modal
   private JPanel mainPanel = new JPanel();
   private JPanel infoPanel = new JPanel(new FlowLayout());
   private JPanel radioPanel = new JPanel(new FlowLayout());
   private JPanel dimensionsPanel = new JPanel(new FlowLayout());
   private JPanel methodPanel = new JPanel(new FlowLayout());
   private JPanel notePanel = new JPanel(new GridLayout(0, 1));
   private JPanel paddingPanel = new JPanel(new FlowLayout());
   private JPanel buttonPanel = new JPanel();
   private JPanel statusPanel = new JPanel();
   /**
    * Index 0 is Percent and index 1 is Pixels.
    */
   private JRadioButton[] radioButtons = new JRadioButton[2];
   final ButtonGroup sizeGroup = new ButtonGroup();
   private Font font;
   JComboBox percentCombo;
   JComboBox scalingCombo;
   JComboBox resizeModeCombo;
   JComboBox paddingSizeCombo;
   JComboBox paddingColorCombo;
   JTextField newWidthField;
   JTextField newHeightField; // image target dimensions
   private JCheckBox padCheck;
   /**
    * The page's original pixel size, set once in the constructor.
    */
   int originalWidth;
   int originalHeight;
   /**
    * The last result of updateTargetSize in pixels, or 0 before the first call.
    */
   int targetWidth;
   int targetHeight;
   private String originalWidthText;
   private String originalHeightText; // used for display
   String unusedText;
   /**
    * Starts as "N", matching the unchecked padCheck.
    */
   String padFlag;
   JLabel statusLabel;
   /**
    * The ScanPanel that opened the dialog; it supplies the page images, the current page index and
    * the button font.
    */
   final ScanPanel owner;
}

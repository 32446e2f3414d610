/*
 * Shows a modal dialog where the user picks a compression setting for saved documents, whose
 * format is fixed to pdf. The combo is filled from the ScanPanel's scanModes and preselected from
 * its 1-based docFormatIndex. Set goes to SaveOkListener, which writes the choice back, and Close
 * goes to SaveCloseListener. The constructor builds the rows, then blocks in setVisible until the
 * window closes.
 */
package scanner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

final class SaveDialog extends JDialog {

   /**
    * Field initializers for dialog, the panels and dialogHeight run after super() and before this
    * body, so they are ready to configure here.
    */
   private SaveDialog(ScanPanel caller, byte dontUse) {
      super(); // call super constructor
      this.owner = caller;
      contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 5, 10)); // padding on all sides
                                                            // top, left, bottom, right
      dialog.setTitle("Save Document Preferences");

      URL saveIcon = ScanPanel.class.getResource("/icons/saveDlg.gif");
      dialog.setIconImage(new ImageIcon(saveIcon).getImage());

      dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      dialog.setResizable(false); // no resize button
      // The height comes from dialogHeight, which is 150 pixels.
      dialog.setBounds(50, 153, 500, dialogHeight); // x, y, width, height in pixels
      ((JPanel)dialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

      JPanel formatPanel = new JPanel();
      formatPanel.setLayout(new BoxLayout(formatPanel, BoxLayout.X_AXIS));
      formatPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0)); // padding
      JLabel formatLabel = new JLabel("    Document Format: ");
      formatPanel.add(formatLabel);
      JTextField formatField = new JTextField(4);
      formatField.setEditable(false);
      formatField.setMaximumSize(formatField.getPreferredSize());
      formatField.setHorizontalAlignment(SwingConstants.CENTER);
      formatField.setFont(owner.buttonFont);
      // The field is read-only and always shows "pdf"; SaveOkListener sets the same value on the
      // ScanPanel whatever this field shows.
      formatField.setText("pdf"); // fixed format
      formatPanel.add(formatField);
      formPanel.add(formatPanel);

      JPanel qualityPanel = new JPanel();       // Compression
      qualityPanel.setLayout(new BoxLayout(qualityPanel, BoxLayout.X_AXIS));
      qualityPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0)); // padding
      JLabel qualityLabel = new JLabel("   Compression Ratio: ");
      qualityPanel.add(qualityLabel);
      compressionCombo = new JComboBox(owner.scanModes);
      // docFormatIndex is 1-based while combo indexes start at 0, so a value of 3 selects
      // scanModes[2]. It must lie between 1 and scanModes.length, or this log line throws before
      // any selection is made.
      ImageWatermark.logLine(owner.indent + "CompQlty: " + owner.scanModes[owner.docFormatIndex - 1]);
      compressionCombo.setSelectedIndex(owner.docFormatIndex - 1);
      compressionCombo.setEnabled(true);
      compressionCombo.setPrototypeDisplayValue("xxxxxxxxxxxxxxxxx");
      compressionCombo.setMaximumSize(compressionCombo.getPreferredSize());
      compressionCombo.setFont(owner.buttonFont);
      qualityPanel.add(compressionCombo);
      formPanel.add(qualityPanel);

      contentPanel.add(formPanel, BorderLayout.CENTER);
      contentPanel.add(buttonPanel, BorderLayout.SOUTH);
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0)); // padding

      JButton okButton = new JButton("Set");  // OK button
      URL okIcon = ScanPanel.class.getResource("/icons/OK.gif");
      okButton.setIcon(new ImageIcon(okIcon));
      JButton cancelButton = new JButton("Close"); // Cancel button
      URL cancelIcon = ScanPanel.class.getResource("/icons/cancel.gif");
      cancelButton.setIcon(new ImageIcon(cancelIcon));
      // Both listeners receive this dialog and the ScanPanel; SaveOkListener reads
      // compressionCombo from it and disposes the window.
      okButton.addActionListener(new SaveOkListener(this, owner));
      cancelButton.addActionListener(new SaveCloseListener(this, owner));

      buttonRow.add(okButton);
      buttonRow.add(cancelButton);
      buttonPanel.add(buttonRow, BorderLayout.NORTH);
      dialog.getContentPane().add(contentPanel);  // add our content panel to the Dialog and make sure it's visible
      // The dialog is modal, so the constructor returns only after the window has been disposed or
      // hidden.
      dialog.setVisible(true);
   }

   SaveDialog(ScanPanel caller) {
      this(caller, (byte)0);
   }

   /**
    * This is the window that is shown, owned by this SaveDialog instance.
    */
   JDialog dialog = new JDialog(this, true); // modal
   final ScanPanel owner;
   private JPanel contentPanel = new JPanel(new BorderLayout());
   private JPanel formPanel = new JPanel();
   private JPanel buttonPanel = new JPanel(new BorderLayout());
   private JPanel buttonRow = new JPanel();
   JComboBox compressionCombo;
   private int dialogHeight = 150;
}

/*
 * Builds and runs the custom-watermark dialog. The constructor lays out rows for the file, the two
 * positions, size with opacity and the buttons above a status line, then shows the window. One
 * actionPerformed serves Browse, Set and Close by action command. Set turns the combo choices into
 * the arguments of the panel's setImageWatermark command, and it closes the dialog only when that
 * command returns an empty string.
 */
package scanner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog for the custom watermark of saved documents: the image file, its vertical and
 * horizontal position, its size (percent of the page) and opacity (1 to 10), and whether it is
 * used. "Set" hands the choice to the panel's setImageWatermark command and, when that accepts
 * it, sets useCustomWatermark, which savePDF reads together with the command's watermarkNeeded.
 * The constructor builds and shows the dialog, and it does not return until the dialog is closed.
 */
final class WatermarkDialog implements ActionListener {

   /**
    * The fields are declared at the end of the class but are initialised before this body runs, so
    * dialog, the combos and the labels already exist here.
    */
   WatermarkDialog(ScanPanel owner) {
      this.owner = owner;
      dialog.setTitle("Custom Watermark");
      URL wmIcon = ScanPanel.class.getResource("/icons/imageWM.gif");
      dialog.setIconImage(new ImageIcon(wmIcon).getImage());
      // The dialog was created modal with no owner; this makes it block the whole application, so
      // setVisible(true) below waits until a button disposes it.
      dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      dialog.setResizable(false);
      dialog.setBounds(50, 153, 620, 260); // x, y, width, height in pixels
      ((JPanel)dialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
      mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 3, 5));

      JPanel filePanel = new JPanel(new FlowLayout());
      filePanel.add(new JLabel("Watermark Image:"));
      fileField.setFont(owner.buttonFont);
      filePanel.add(fileField);
      JButton browseButton = new JButton("Browse...");
      browseButton.setIcon(new ImageIcon(ScanPanel.class.getResource("/icons/browse.gif")));
      browseButton.setActionCommand("browse");
      browseButton.addActionListener(this);
      filePanel.add(browseButton);
      mainPanel.add(filePanel);

      // The combos' indexes match the T/C/B and L/C/R codes below.
      JPanel positionPanel = new JPanel(new FlowLayout());
      positionPanel.add(new JLabel("Vertical Position:"));
      verticalCombo.setFont(owner.buttonFont);
      positionPanel.add(verticalCombo);
      positionPanel.add(new JLabel("     Horizontal Position:"));
      horizontalCombo.setFont(owner.buttonFont);
      positionPanel.add(horizontalCombo);
      mainPanel.add(positionPanel);

      JPanel sizePanel = new JPanel(new FlowLayout());
      sizePanel.add(new JLabel("Size (% of page):"));
      sizeCombo.setSelectedIndex(2); // 30%
      sizeCombo.setFont(owner.buttonFont);
      sizePanel.add(sizeCombo);
      sizePanel.add(new JLabel("     Opacity (1-10):"));
      // Index 4 selects opacity 5, because the Set handler sends the index plus one.
      opacityCombo.setSelectedIndex(4);
      opacityCombo.setFont(owner.buttonFont);
      sizePanel.add(opacityCombo);
      // The box starts from the panel's current flag, so reopening the dialog shows whether a
      // custom watermark is in use.
      useCheck.setSelected(owner.useCustomWatermark);
      sizePanel.add(useCheck);
      mainPanel.add(sizePanel);

      JPanel buttonPanel = new JPanel();
      JButton okButton = new JButton("Set");
      okButton.setIcon(new ImageIcon(ScanPanel.class.getResource("/icons/OK.gif")));
      okButton.setActionCommand("set");
      okButton.addActionListener(this);
      JButton cancelButton = new JButton("Close");
      cancelButton.setIcon(new ImageIcon(ScanPanel.class.getResource("/icons/cancel.gif")));
      cancelButton.setActionCommand("close");
      cancelButton.addActionListener(this);
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      mainPanel.add(buttonPanel);

      JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      statusPanel.setBackground(new Color(230, 230, 230));
      statusLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
      statusPanel.add(statusLabel);
      mainPanel.add(statusPanel);

      dialog.getContentPane().add(mainPanel, BorderLayout.CENTER);
      // The window is modal, so this call blocks until it is disposed.
      dialog.setVisible(true);
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      if ("browse".equals(e.getActionCommand())) {
         // The trailing extra 0 makes this the seven-argument form of processCommand; a null
         // answer leaves the field as it was.
         String file = owner.processCommand("selectFile", "WMImageFiles", "", "", 0, 0, 0);
         if (file != null)
            fileField.setText(file);
      } else if ("set".equals(e.getActionCommand())) {
         // Each position is sent as one letter cut at the combo's index: vertical index 1 gives
         // "C" from "TCB", horizontal index 2 gives "R" from "LCR". The size item is parsed, so
         // "30" gives 30, and opacity index 0 to 9 becomes 1 to 10.
         boolean use = useCheck.isSelected();
         String result = owner.processCommand("setImageWatermark", fileField.getText().trim(),
               "TCB".substring(verticalCombo.getSelectedIndex(), verticalCombo.getSelectedIndex() + 1),
               "LCR".substring(horizontalCombo.getSelectedIndex(), horizontalCombo.getSelectedIndex() + 1),
               use ? 1 : 0, Integer.parseInt(sizeCombo.getSelectedItem().toString()), opacityCombo.getSelectedIndex() + 1);
         // A non-empty answer goes to the status line in the error colour and the dialog stays
         // open, with useCustomWatermark left unchanged.
         if (!result.isEmpty()) {
            statusLabel.setText(" " + result);
            statusLabel.setForeground(owner.errorColor);
            return;
         }
         // The checkbox state is copied to the panel only after the command has accepted the
         // values.
         owner.useCustomWatermark = use;
         dialog.dispose();
      } else {
         // Close, or any other command, discards every choice, including a changed checkbox.
         dialog.dispose();
      }
   }

   final ScanPanel owner;
   final JDialog dialog = new JDialog((Dialog) null, true); // modal
   final JTextField fileField = new JTextField(24);
   final JComboBox verticalCombo = new JComboBox(new String[] {"Top", "Center", "Bottom"});
   final JComboBox horizontalCombo = new JComboBox(new String[] {"Left", "Center", "Right"});
   /**
    * The items are sent as numbers, so each entry must stay a whole number or Integer.parseInt
    * fails in the Set handler.
    */
   final JComboBox sizeCombo = new JComboBox(new String[] {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"});
   /**
    * The labels must stay 1 to 10 in order, because the handler sends the index plus one and not
    * the label.
    */
   final JComboBox opacityCombo = new JComboBox(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});
   final JCheckBox useCheck = new JCheckBox(" Use Watermark");
   /**
    * This line stays blank until Set is refused, and only then does it get text and the error
    * colour.
    */
   final JLabel statusLabel = new JLabel("     ");
}

/*
 * Holds the widgets of the Device Capabilities window and fills them from the owner panel's
 * settings. The constructor only stores the owner, and buildAndShow must then be called to lay out
 * the window, attach the Apply and Close listeners, and show it. The shown window is the inner
 * dialog field. The listeners read its checkboxes through this object, so those fields are set
 * only once buildAndShow has run.
 */
package scanner;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class DeviceCapabilitiesDialog extends JDialog {
	/**
	 * Modal from creation, so the setVisible call at the end of buildAndShow blocks until this
	 * window is closed.
	 */
	JDialog dialog= new JDialog(this, true);
	
	JPanel topPanel= new JPanel();
	JPanel contentPanel= new JPanel();
	JPanel optionsPanel= new JPanel();
	/**
	 * Zero rows with two columns lets the grid add rows as needed. The six boxes fill three rows,
	 * two per row, left to right in the order they are added.
	 */
	JPanel checkPanel= new JPanel(new GridLayout(0,2,25,10));
	JPanel buttonPanel= new JPanel();
	JPanel statusPanel= new JPanel();
	
	JLabel statusLabel;
	JCheckBox adfBox;
	JCheckBox discardBlankBox;
	JCheckBox duplexBox;
	JCheckBox brightnessBox;
	JCheckBox rotateBox;
	JCheckBox skewBox;
    final ScanPanel owner;

    DeviceCapabilitiesDialog(ScanPanel owner) {
	this.owner= owner;
     }

	/* Builds the Device Capabilities dialog, loads the current settings and shows it */
	static void buildAndShow(DeviceCapabilitiesDialog dlg) {
		// BoxLayout on PAGE_AXIS stacks the note, options, buttons and status panels from top to
		// bottom in the order they are added below.
		dlg.contentPanel.setLayout(new BoxLayout(dlg.contentPanel, BoxLayout.PAGE_AXIS));
		dlg.dialog.setTitle("Device Capabilities");
		URL iconURL = ScanPanel.class.getResource("/icons/setProps.gif");
		dlg.dialog.setIconImage(new ImageIcon(iconURL).getImage());
		dlg.dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dlg.dialog.setResizable(false);
		dlg.dialog.setBounds(480,153,600,285);
		((JPanel) dlg.dialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

		JLabel noteLbl= new JLabel("NOTE: Device Capabilities settings below are mainly for Scanner Devices.", JLabel.CENTER);
		noteLbl.setForeground(dlg.owner.errorColor);
		noteLbl.setFont(new Font("Tahoma", Font.BOLD, 14));
		dlg.topPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		dlg.topPanel.add(noteLbl);
		dlg.contentPanel.add(dlg.topPanel);

		dlg.optionsPanel.setBorder(BorderFactory.createEmptyBorder(10,70,10,0));
		dlg.adfBox= new JCheckBox(" Use ADF (Automatic Document Feeder)? ");
		dlg.checkPanel.add(dlg.adfBox);
		dlg.discardBlankBox= new JCheckBox(" Discard Blank Pages? ");
		dlg.checkPanel.add(dlg.discardBlankBox);
		dlg.duplexBox= new JCheckBox(" Use Duplex Scan? ");
		dlg.checkPanel.add(dlg.duplexBox);
		dlg.brightnessBox= new JCheckBox(" Auto Brightness? ");
		dlg.checkPanel.add(dlg.brightnessBox);
		dlg.rotateBox= new JCheckBox(" Auto Rotate Image? ");
		dlg.checkPanel.add(dlg.rotateBox);
		dlg.skewBox= new JCheckBox(" Correct Document Skew? ");
		dlg.checkPanel.add(dlg.skewBox);
		dlg.optionsPanel.add(dlg.checkPanel);
		dlg.contentPanel.add(dlg.optionsPanel);

		JButton apply= new JButton("Set Capabilities");
		iconURL = ScanPanel.class.getResource("/icons/OK.gif");
		apply.setIcon(new ImageIcon(iconURL));
		JButton close= new JButton("Close");
		iconURL = ScanPanel.class.getResource("/icons/cancel.gif");
		close.setIcon(new ImageIcon(iconURL));
		apply.addActionListener(new CapabilitiesApplyListener(dlg));
		close.addActionListener(new CapabilitiesCloseListener(dlg));
		dlg.buttonPanel.add(apply);
		dlg.buttonPanel.add(close);

		// Replaces the panel made at field setup so the left-aligned FlowLayout applies; the
		// earlier panel is never added to the window.
		dlg.statusPanel= new JPanel(new FlowLayout(FlowLayout.LEFT));
		dlg.statusPanel.setBackground(new Color(230,230,230));
		dlg.statusPanel.setBorder(BorderFactory.createEmptyBorder(1,2,4,1));
		JPanel statusBox= new JPanel();
		statusBox.setBorder(BorderFactory.createEtchedBorder());
		statusBox.setPreferredSize(new Dimension(580,34));
		dlg.statusLabel= new JLabel();
		dlg.statusLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		dlg.statusLabel.setText(" ");
		dlg.statusLabel.setIcon(null);
		dlg.statusLabel.setForeground(dlg.owner.defaultColor);
		statusBox.add(dlg.statusLabel);
		dlg.statusPanel.add(statusBox);
		dlg.statusPanel.setVisible(true);
		dlg.contentPanel.add(dlg.buttonPanel);
		dlg.contentPanel.add(dlg.statusPanel);

		// A pending text that starts with INFO: is shown in the default color with the blank icon.
		// Any other non-blank text gets errorIcon and errorColor, while text of only spaces leaves
		// the status line blank.
		if(!dlg.owner.pendingText.trim().isEmpty()) {
			dlg.statusLabel.setText(" "+dlg.owner.pendingText);
			if(dlg.owner.pendingText.startsWith("INFO:")) {
				dlg.statusLabel.setIcon(dlg.owner.blankIcon);
				dlg.statusLabel.setForeground(dlg.owner.defaultColor);
			} else {
				dlg.statusLabel.setIcon(dlg.owner.errorIcon);
				dlg.statusLabel.setForeground(dlg.owner.errorColor);
			}
			dlg.validate();
			dlg.repaint();
		}
		// Clears the owner's message once the dialog has taken it, so it shows only once.
		dlg.owner.pendingText= "";

		/* Only capabilities supported by the device can be changed */
		dlg.adfBox.setEnabled(dlg.owner.adfSupported.equalsIgnoreCase("Y"));
		// Enabling follows the owner's supported flags while selection follows its enabled flags.
		// An unsupported feature therefore still shows its stored state, but greyed out.
		dlg.discardBlankBox.setEnabled(dlg.owner.autoDiscardSupported.equalsIgnoreCase("Y"));
		dlg.duplexBox.setEnabled(dlg.owner.duplexSupported.equalsIgnoreCase("Y"));
		dlg.brightnessBox.setEnabled(dlg.owner.autoBrightSupported.equalsIgnoreCase("Y"));
		dlg.rotateBox.setEnabled(dlg.owner.autoRotateSupported.equalsIgnoreCase("Y"));
		dlg.skewBox.setEnabled(dlg.owner.autoDeskewSupported.equalsIgnoreCase("Y"));
		// JCheckBox.setSelected fires no ActionEvent, so loading these values never triggers the
		// Apply listener.
		dlg.adfBox.setSelected(dlg.owner.adfEnabled);
		dlg.discardBlankBox.setSelected(dlg.owner.autoDiscardBlank);
		dlg.duplexBox.setSelected(dlg.owner.duplexEnabled);
		dlg.brightnessBox.setSelected(dlg.owner.autoBrightEnabled);
		dlg.rotateBox.setSelected(dlg.owner.autoRotateEnabled);
		dlg.skewBox.setSelected(dlg.owner.autoDeskewEnabled);

		// The content is added before setVisible because that call blocks; anything placed after
		// it would run only after the dialog has closed.
		dlg.dialog.getContentPane().add(dlg.contentPanel);
		dlg.dialog.setVisible(true);
	}
}

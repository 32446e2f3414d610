package app.docimage;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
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
 * The custom watermark dialog ("Custom Watermark..." button): the watermark file, its vertical and
 * horizontal position, size and opacity, and whether it marks saved and printed pages. Apply hands
 * the settings to the viewer through "EIS_setImageWatermark"; the viewer keeps them in colorMode
 * (vertical), defaultColorMode (horizontal), pageStep (size index), thumbnailColumns (opacity
 * index), currentFileName, watermarkOnSave (on saving) and watermarkOnPrint (on printing), so the dialog
 * opens again as it was left.
 */
final class WatermarkDialog {
	private static final String[] VERTICAL = { "Top", "Center", "Bottom" };
	private static final String[] HORIZONTAL = { "Left", "Center", "Right" };
	/** Size in percent of the page; index i is (i + 1) * 10 %. */
	private static final String[] SIZES = { "10 %", "20 %", "30 %", "40 %", "50 %", "60 %", "70 %", "80 %", "90 %", "100 %" };
	/** Opacity on the viewer's 0-10 scale; index i is i + 1. */
	private static final String[] OPACITIES = { "10 %", "20 %", "30 %", "40 %", "50 %", "60 %", "70 %", "80 %", "90 %", "100 %" };

	final DocumentViewerPanel owner;
	JDialog modalDialog = new JDialog();
	JCheckBox savingCheckBox = new JCheckBox("Apply Watermark when Saving");
	JCheckBox printingCheckBox = new JCheckBox("Apply Watermark when Printing");
	JTextField fileField = new JTextField(35);
	JComboBox<String> verticalCombo = new JComboBox<String>(VERTICAL);
	JComboBox<String> horizontalCombo = new JComboBox<String>(HORIZONTAL);
	JComboBox<String> sizeCombo = new JComboBox<String>(SIZES);
	JComboBox<String> opacityCombo = new JComboBox<String>(OPACITIES);
	JLabel statusLabel = new JLabel("  ");

	WatermarkDialog(DocumentViewerPanel owner) {
		this.owner = owner;
		modalDialog.setTitle("Custom Watermark");
		URL iconUrl = DocumentViewerPanel.class.getResource("/icons/imageWM.gif");
		modalDialog.setIconImage(new ImageIcon(iconUrl).getImage());
		modalDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		modalDialog.setResizable(false);
		modalDialog.setBounds(90, 153, 640, 300);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 3, 5));

		JPanel fileRow = new JPanel(new FlowLayout());
		fileRow.add(new JLabel("Watermark File:"));
		fileField.setFont(owner.labelFont);
		fileField.setText(owner.currentFileName);
		fileRow.add(fileField);
		JButton browseButton = new JButton(new ImageIcon(DocumentViewerPanel.class.getResource("/icons/browse.gif")));
		browseButton.setToolTipText("Select Watermark Image File");
		browseButton.addActionListener(new BrowseWatermarkListener(this, owner));
		fileRow.add(browseButton);
		mainPanel.add(fileRow);

		JPanel positionRow = new JPanel(new FlowLayout());
		positionRow.add(new JLabel("Vertical Position:"));
		verticalCombo.setSelectedIndex("TCB".indexOf(owner.colorMode));
		positionRow.add(verticalCombo);
		positionRow.add(new JLabel("   Horizontal Position:"));
		horizontalCombo.setSelectedIndex("LCR".indexOf(owner.defaultColorMode));
		positionRow.add(horizontalCombo);
		mainPanel.add(positionRow);

		JPanel sizeRow = new JPanel(new FlowLayout());
		sizeRow.add(new JLabel("Size:"));
		sizeCombo.setSelectedIndex(owner.pageStep);
		sizeRow.add(sizeCombo);
		sizeRow.add(new JLabel("   Opacity:"));
		opacityCombo.setSelectedIndex(owner.thumbnailColumns);
		sizeRow.add(opacityCombo);
		mainPanel.add(sizeRow);

		JPanel applyRow = new JPanel(new FlowLayout());
		savingCheckBox.setSelected(owner.watermarkOnSave);
		printingCheckBox.setSelected(owner.watermarkOnPrint);
		applyRow.add(savingCheckBox);
		applyRow.add(printingCheckBox);
		mainPanel.add(applyRow);

		JPanel buttonPanel = new JPanel();
		JButton applyButton = new JButton("Apply", new ImageIcon(DocumentViewerPanel.class.getResource("/icons/OK.gif")));
		applyButton.addActionListener(new ApplyWatermarkAction(this, owner));
		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(new ClearWatermarkAction(this, owner));
		JButton closeButton = new JButton("Close", new ImageIcon(DocumentViewerPanel.class.getResource("/icons/cancel.gif")));
		closeButton.addActionListener(new WatermarkDialogCloseListener(this, owner));
		buttonPanel.add(applyButton);
		buttonPanel.add(clearButton);
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel);

		JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		statusPanel.setBackground(new Color(230, 230, 230));
		statusPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		statusLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		statusLabel.setForeground(owner.errorColor);
		statusPanel.add(statusLabel);
		mainPanel.add(statusPanel);

		modalDialog.getContentPane().add(mainPanel);
		// Modal: returns once Apply, Clear or Close has closed the dialog.
		modalDialog.setVisible(true);
	}

	/**
	 * Hands the settings to the viewer (mode 1 = custom watermark, when saving or printing is
	 * ticked) and keeps them on it; an error from the viewer stays shown in the dialog.
	 */
	void apply() {
		int mode = (savingCheckBox.isSelected() || printingCheckBox.isSelected()) ? 1 : 0;
		String vPos = "TCB".substring(verticalCombo.getSelectedIndex(), verticalCombo.getSelectedIndex() + 1);
		String hPos = "LCR".substring(horizontalCombo.getSelectedIndex(), horizontalCombo.getSelectedIndex() + 1);
		String file = fileField.getText().trim();
		String error = owner.handleEvent("EIS_setImageWatermark", file, vPos, hPos, mode, (sizeCombo.getSelectedIndex() + 1) * 10,
				opacityCombo.getSelectedIndex() + 1);
		if (!error.isEmpty()) {
			statusLabel.setText(error);
			return;
		}
		owner.colorMode = vPos;
		owner.defaultColorMode = hPos;
		owner.pageStep = sizeCombo.getSelectedIndex();
		owner.thumbnailColumns = opacityCombo.getSelectedIndex();
		owner.currentFileName = file;
		owner.watermarkOnSave = savingCheckBox.isSelected();
		owner.watermarkOnPrint = printingCheckBox.isSelected();
		modalDialog.dispose();
	}
}

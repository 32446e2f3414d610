package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK in the resize dialog: checks the target width and height (1 to 99999), sets the padding
 * (which must come first, as the scaling reads it) and scales the page, then closes the dialog.
 */
final class ResizeOkListener implements ActionListener
{
	private static final String[] METHODS = { "AUTOMATIC", "BALANCED", "QUALITY", "SPEED", "ULTRA_QUALITY" };
	private static final String[] MODES = { "AUTOMATIC", "FIT_TO_HEIGHT", "FIT_TO_WIDTH", "FIT_EXACT" };
	private final ResizeDialog d;
	private final ScanPanel owner;

	ResizeOkListener(ResizeDialog d, ScanPanel owner)
	{
		this.d = d;
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e)
	{
		String w = d.newWidthField.getText().trim();
		String h = d.newHeightField.getText().trim();
		if (!ScanPanel.isInteger(w) || !ScanPanel.isInteger(h) || Integer.parseInt(w) < 1 || Integer.parseInt(h) < 1
				|| Integer.parseInt(w) > 99999 || Integer.parseInt(h) > 99999) {
			d.statusLabel.setText(" Width and Height MUST be whole numbers between 1 and 99999");
			d.statusLabel.setForeground(owner.errorColor);
			return;
		}
		owner.processCommand("IE_setImagePadding", d.padFlag, d.paddingColorCombo.getSelectedItem().toString(), "",
				Integer.parseInt(d.paddingSizeCombo.getSelectedItem().toString()), 0);
		owner.processCommand("IE_scaleImage", METHODS[d.scalingCombo.getSelectedIndex()], MODES[d.resizeModeCombo.getSelectedIndex()], "",
				Integer.parseInt(w), Integer.parseInt(h));
		d.dialog.dispose();
	}
}

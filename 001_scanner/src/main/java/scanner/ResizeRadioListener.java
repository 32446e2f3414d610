package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The "Resize By" radio buttons: "%" resizes by the percent combo, "P" by the pixel fields, which
 * become editable.
 */
final class ResizeRadioListener implements ActionListener
{
	private final ResizeDialog d;

	ResizeRadioListener(ResizeDialog d, ScanPanel owner)
	{
		this.d = d;
	}

	public void actionPerformed(ActionEvent e)
	{
		boolean byPercent = "%".equals(e.getActionCommand());
		d.percentCombo.setEnabled(byPercent);
		d.newWidthField.setEditable(!byPercent);
		d.newHeightField.setEditable(!byPercent);
	}
}

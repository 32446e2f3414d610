package scanner;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The "Pad Edges" box turns the padding size and colour combos on or off and sets padFlag Y/N.
 */
final class PadCheckListener implements ItemListener
{
	private final ResizeDialog d;

	PadCheckListener(ResizeDialog d, ScanPanel owner)
	{
		this.d = d;
	}

	public void itemStateChanged(ItemEvent e)
	{
		boolean pad = e.getStateChange() == ItemEvent.SELECTED;
		d.padFlag = pad ? "Y" : "N";
		d.paddingSizeCombo.setEnabled(pad);
		d.paddingColorCombo.setEnabled(pad);
	}
}

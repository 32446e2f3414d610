package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A new percent in the resize dialog recomputes the target width and height.
 */
final class ScaleChangeListener implements ActionListener
{
	private final ResizeDialog d;

	ScaleChangeListener(ResizeDialog d, ScanPanel owner)
	{
		this.d = d;
	}

	public void actionPerformed(ActionEvent e)
	{
		ResizeDialog.updateTargetSize(d);
	}
}

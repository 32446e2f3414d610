package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel in the resize dialog closes it without a change.
 */
final class CloseWindowListener implements ActionListener
{
	private final ResizeDialog d;

	CloseWindowListener(ResizeDialog d, ScanPanel owner)
	{
		this.d = d;
	}

	public void actionPerformed(ActionEvent e)
	{
		d.dialog.dispose();
	}
}

/*
 * Listens for action events and, for each one, calls apply() on the watermark dialog it was built
 * with.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyWatermarkAction implements ActionListener {
	private WatermarkDialog wDialog;

	ApplyWatermarkAction(final WatermarkDialog dialog, final DocumentViewerPanel panel) {
		this.wDialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent ev) {
		wDialog.apply();
	}

}

/*
 * Disposes the watermark dialog's modal window without applying changes, unlike
 * ClearWatermarkAction, which resets settings before disposing it.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WatermarkDialogCloseListener implements ActionListener {
	private WatermarkDialog wDialog;
	
	WatermarkDialogCloseListener(final WatermarkDialog dialog, final DocumentViewerPanel panel) {
		this.wDialog = dialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent ev) {
		wDialog.modalDialog.dispose();
	}

}

package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseWatermarkListener implements ActionListener {
	private WatermarkDialog wDialog;

	BrowseWatermarkListener(final WatermarkDialog dialog, final DocumentViewerPanel panel) {
		this.wDialog = dialog;
	}

	/**
	 * Asks the owner for a watermark image file. A null result leaves the file field as it was.
	 */
	@Override
	public final void actionPerformed(final ActionEvent ev) {
		String path = wDialog.owner.handleEvent("EIS_selectFile", "WMImageFiles", "", "", 0, 0, 0);
		if (path != null) {
			wDialog.fileField.setText(path);
		}
	}

}

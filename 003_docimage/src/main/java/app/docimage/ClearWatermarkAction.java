/*
 * Resets watermarking when triggered: both dialog checkboxes are cleared, the viewer's color modes
 * become "C", watermarking on save and print is switched off, page step returns to 1, thumbnails
 * to four columns and the file name is emptied.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearWatermarkAction implements ActionListener {
	private WatermarkDialog wDialog;
	
	ClearWatermarkAction(final WatermarkDialog dialog, final DocumentViewerPanel panel) {
		this.wDialog = dialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent ev) {
		wDialog.savingCheckBox.setSelected(false);
		wDialog.printingCheckBox.setSelected(false);
		 
		wDialog.fileField.cut();
		wDialog.owner.colorMode = "C";
		wDialog.owner.defaultColorMode = "C";
		wDialog.owner.watermarkOnSave = false;
		wDialog.owner.watermarkOnPrint = false;
		wDialog.owner.pageStep = 1;
		wDialog.owner.thumbnailColumns = 4;
		wDialog.owner.currentFileName = "";
				
		// The handler is told about the cleared watermark, with empty arguments, before the modal
		// window is disposed.
		wDialog.owner.handleEvent("EIS_setImageWatermark", "", "", "", 0, 0, 0);
		wDialog.modalDialog.dispose();
	}

}

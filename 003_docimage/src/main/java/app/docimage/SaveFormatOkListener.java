/*
 * Copies the preference dialog's format, compression and quality choices into the owner viewer's
 * save settings, logs them and closes the dialog.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveFormatOkListener implements ActionListener {
	private SaveDocPrefDialog dialog;

	SaveFormatOkListener(SaveDocPrefDialog dialog, DocumentViewerPanel viewer) {
		this.dialog = dialog; // reference to calling dialog
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.owner.singlePageFormat = dialog.singleFormatCombo.getSelectedItem()
				.toString();
		// Combo indices are zero-based, so adding 1 stores the first entry as 1, the second as 2,
		// and so on.
		dialog.owner.singlePageCompType = dialog.singleCompressionCombo
				.getSelectedIndex() + 1;
		dialog.owner.singlePageCompQuality = dialog.singleQualityCombo
				.getSelectedIndex() + 1;

		// Multi-page saves always use "tif"; only their compression and quality come from the
		// dialog.
		dialog.owner.multiPageFormat = "tif";
		dialog.owner.multiPageCompType = dialog.multiCompressionCombo
				.getSelectedIndex() + 1;
		dialog.owner.multiPageCompQuality = dialog.multiQualityCombo
				.getSelectedIndex() + 1;

		ImageUtils.log(dialog.owner.indent + "Set saveSingleImgFormat: "
				+ dialog.owner.singlePageFormat + ", saveSingleCompType: "
				+ dialog.owner.singlePageCompType + ", saveSingleCompQlty: "
				+ dialog.owner.singlePageCompQuality + ", saveManyImgFormat: "
				+ dialog.owner.multiPageFormat + ", saveManyCompType: "
				+ dialog.owner.multiPageCompType + ", saveManyCompQlty: "
				+ dialog.owner.multiPageCompQuality);

		dialog.dialog.dispose();
	}
};

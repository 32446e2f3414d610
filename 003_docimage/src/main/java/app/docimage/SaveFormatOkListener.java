package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Copies the preference dialog's combo selections into the owner, then closes the dialog.
 */
final class SaveFormatOkListener implements ActionListener {
	private SaveDocPrefDialog dialog;

	SaveFormatOkListener(SaveDocPrefDialog dialog, DocumentViewerPanel viewer) {
		this.dialog = dialog; // reference to calling dialog
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.owner.jpegExtension = dialog.singleFormatCombo.getSelectedItem()
				.toString();
		// Combo indexes start at 0 but the stored values start at 1, so the first entry becomes 1.
		dialog.owner.mergeMode = dialog.singleCompressionCombo
				.getSelectedIndex() + 1;
		dialog.owner.pageFormatScale = dialog.singleQualityCombo
				.getSelectedIndex() + 1;

		// The multi-page format is always "tif", whatever the dialog shows.
		dialog.owner.tiffFormat = "tif";
		dialog.owner.defaultCompType = dialog.multiCompressionCombo
				.getSelectedIndex() + 1;
		dialog.owner.defaultCompQuality = dialog.multiQualityCombo
				.getSelectedIndex() + 1;

		ImageUtils.log(dialog.owner.indent + "Set saveSingleImgFormat: "
				+ dialog.owner.jpegExtension + ", saveSingleCompType: "
				+ dialog.owner.mergeMode + ", saveSingleCompQlty: "
				+ dialog.owner.pageFormatScale + ", saveManyImgFormat: "
				+ dialog.owner.tiffFormat + ", saveManyCompType: "
				+ dialog.owner.defaultCompType + ", saveManyCompQlty: "
				+ dialog.owner.defaultCompQuality);

		dialog.dialog.dispose();
	}
};

/*
 * Handles the Set button by writing pdf and the chosen compression back to the ScanPanel, then
 * disposing the dialog.
 */
package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveOkListener implements ActionListener {

   SaveOkListener(SaveDialog aBox, ScanPanel owner) {
      dialog = aBox;
   }

   @Override
   public final void actionPerformed(ActionEvent ae) {
      dialog.owner.docFormat = "pdf"; // fixed
      // Stored 1-based, reversing SaveDialog's minus one.
      dialog.owner.docFormatIndex = dialog.compressionCombo.getSelectedIndex() + 1;
      ImageWatermark.logLine(dialog.owner.indent + "Set saveImgFormat: " + dialog.owner.docFormat + ", saveManyCompQlty: " + dialog.owner.docFormatIndex);
      dialog.dialog.dispose();
   }

   private SaveDialog dialog;
}

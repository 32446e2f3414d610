/*
 * Keeps the resize dialog's padding choice in step with its checkbox: selecting it sets padEnabled
 * to "Y" and enables the size and color combos, while deselecting sets "N" and disables both.
 */
package app.docimage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PadToggleListener implements ItemListener {
	private ResizeDialog rDialog;
	
	PadToggleListener(final ResizeDialog dialog, final DocumentViewerPanel panel) {
		this.rDialog = dialog;
	}
	
	@Override
	public final void itemStateChanged(final ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				  rDialog.padEnabled = "Y";
				  rDialog.paddingCombo.setEnabled(true);
				  rDialog.colorCombo.setEnabled(true);
			  
			  } else { 
				  rDialog.padEnabled = "N";
				  rDialog.paddingCombo.setEnabled(false);
				  rDialog.colorCombo.setEnabled(false);
			  }
	}

}

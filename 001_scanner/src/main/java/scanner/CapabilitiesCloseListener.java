/*
 * Closes the Device Capabilities dialog without reading its checkboxes, so no flag on the owner
 * panel changes and nothing reaches the device.
 */
package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CapabilitiesCloseListener implements ActionListener {
	private DeviceCapabilitiesDialog parentDialog;	

    /* Device Capabilities dialog's Close button listener */
	CapabilitiesCloseListener(DeviceCapabilitiesDialog parentDialog) {
		this.parentDialog= parentDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
	    parentDialog.dialog.dispose();
	}
	
}

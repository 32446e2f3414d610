/*
 * Copies each checkbox of the Device Capabilities dialog into the matching enabled flag on the
 * owner panel. It then pushes that setting to the device only when the owner's matching supported
 * flag equals "Y", ignoring case. The dialog is disposed only after all six pairs have run, so one
 * click applies every change together.
 */
package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CapabilitiesApplyListener implements ActionListener {
	private DeviceCapabilitiesDialog parentDialog;	

    /* Device Capabilities dialog's Apply button listener */
	CapabilitiesApplyListener(DeviceCapabilitiesDialog parentDialog) {
		this.parentDialog= parentDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		// The flag is stored even when the device lacks the feature, so the next build of the
		// dialog shows it. Only the device setter call is skipped in that case.
		parentDialog.owner.adfEnabled= parentDialog.adfBox.isSelected();
	      if(parentDialog.owner.adfSupported.equalsIgnoreCase("Y")) parentDialog.owner.setFeeder();
	    
		parentDialog.owner.autoDiscardBlank= parentDialog.discardBlankBox.isSelected();
	      if(parentDialog.owner.autoDiscardSupported.equalsIgnoreCase("Y")) parentDialog.owner.setAutoDiscardBlank();
	    
		parentDialog.owner.duplexEnabled= parentDialog.duplexBox.isSelected();
	      if(parentDialog.owner.duplexSupported.equalsIgnoreCase("Y")) parentDialog.owner.setDuplex();
	    
		parentDialog.owner.autoBrightEnabled= parentDialog.brightnessBox.isSelected();
	      if(parentDialog.owner.autoBrightSupported.equalsIgnoreCase("Y")) parentDialog.owner.setAutoBright();
	    
		parentDialog.owner.autoRotateEnabled= parentDialog.rotateBox.isSelected();
	      if(parentDialog.owner.autoRotateSupported.equalsIgnoreCase("Y")) parentDialog.owner.setAutoRotate();
	    
		parentDialog.owner.autoDeskewEnabled= parentDialog.skewBox.isSelected();
	      if(parentDialog.owner.autoDeskewSupported.equalsIgnoreCase("Y")) parentDialog.owner.setAutoDeskew();
	    
		parentDialog.dialog.dispose();
	}
}

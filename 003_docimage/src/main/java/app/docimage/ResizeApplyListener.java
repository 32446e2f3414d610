/*
 * Validates the resize dialog's width and height and, when both pass, sends padding and scaling
 * requests to the viewer and closes the dialog. Width is checked before height, each for being
 * present, an integer, above 0 and at most 99999. The first failure writes a message with the
 * error icon and color to the dialog's status label, focuses the field and returns without sending
 * anything.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResizeApplyListener implements ActionListener {
	// The handler's names of the method and mode choices, in the order of the dialog's combos.
	private static final String[] METHODS = { "AUTOMATIC", "BALANCED", "QUALITY", "SPEED", "ULTRA_QUALITY" };
	private static final String[] MODES = { "AUTOMATIC", "FIT_TO_HEIGHT", "FIT_TO_WIDTH", "FIT_EXACT" };
	private ResizeDialog rDialog;
	
	ResizeApplyListener(final ResizeDialog dialog, final DocumentViewerPanel panel) {
		this.rDialog = dialog;
	}
	
	@Override 
	public final void actionPerformed(final ActionEvent ev) {
		
			String newWidth = rDialog.widthField.getText().trim();
			String newHeight = rDialog.heightField.getText().trim();
			
			// An empty field is reported without clearing it, while each later check also empties
			// the field so the value is typed again.
			if (newWidth.isEmpty()) { 
				  rDialog.statusLabel.setText(" New Width MUST be specified."); 
				  rDialog.statusLabel.setIcon(rDialog.owner.errorIcon);  
				  rDialog.statusLabel.setForeground(rDialog.owner.errorColor);	
				  rDialog.widthField.requestFocus();
				  return;
			}
			
			if (!rDialog.owner.isInteger(newWidth)) {
				 rDialog.statusLabel.setText(" New Width MUST be an Integer between 1 and 99999."); 
				 rDialog.statusLabel.setIcon(rDialog.owner.errorIcon);  
				 rDialog.statusLabel.setForeground(rDialog.owner.errorColor);	
				 rDialog.widthField.setText("");
				 rDialog.widthField.requestFocus();
				 return;
			}
		
			// For example "0" fails here and "100000" fails the next check, while "1" and "99999"
			// pass both.
			if (Integer.parseInt(newWidth) <= 0) {
				rDialog.statusLabel.setText(" New Width MUST be greater than 0."); 
				rDialog.statusLabel.setIcon(rDialog.owner.errorIcon);  
				rDialog.statusLabel.setForeground(rDialog.owner.errorColor);	
				rDialog.widthField.setText("");
				rDialog.widthField.requestFocus();
				return;
			}
			
			if (Integer.parseInt(newWidth) > 99999) {
				rDialog.statusLabel.setText(" New Width MUST be less than or equal to 99999."); 
				rDialog.statusLabel.setIcon(rDialog.owner.errorIcon);  
				rDialog.statusLabel.setForeground(rDialog.owner.errorColor);	
				rDialog.widthField.setText("");
				rDialog.widthField.requestFocus();
				return;
			}
			
			if (newHeight.isEmpty()) { 
				  rDialog.statusLabel.setText(" New Height MUST be specified."); 
				  rDialog.statusLabel.setIcon(rDialog.owner.errorIcon);  
				  rDialog.statusLabel.setForeground(rDialog.owner.errorColor);	
				  rDialog.heightField.requestFocus();
				  return;
			}
			
			if (!rDialog.owner.isInteger(newHeight)) {
				 rDialog.statusLabel.setText(" New Height MUST be an Integer between 1 and 99999."); 
				 rDialog.statusLabel.setIcon(rDialog.owner.errorIcon);  
				 rDialog.statusLabel.setForeground(rDialog.owner.errorColor);	
				 rDialog.heightField.setText("");
				 rDialog.heightField.requestFocus();
				 return;
			}
		
			if (Integer.parseInt(newHeight) <= 0) {
				rDialog.statusLabel.setText(" New Height MUST be greater than 0."); 
				rDialog.statusLabel.setIcon(rDialog.owner.errorIcon);  
				rDialog.statusLabel.setForeground(rDialog.owner.errorColor);	
				rDialog.heightField.setText("");
				rDialog.heightField.requestFocus();
				return;
			}
			
			if (Integer.parseInt(newHeight) > 99999) {
				rDialog.statusLabel.setText(" New Height MUST be less than or equal to 99999."); 
				rDialog.statusLabel.setIcon(rDialog.owner.errorIcon);  
				rDialog.statusLabel.setForeground(rDialog.owner.errorColor);	
				rDialog.heightField.setText("");
				rDialog.heightField.requestFocus();
				return;
			}
			
			// Padding is sent before the scale request; the size is the combo's text "1" to "5"
			// parsed to an int, and the color is the selected display name such as "Dark Gray".
			rDialog.owner.handleEvent("IE_setImagePadding", rDialog.padEnabled, rDialog.colorCombo.getSelectedItem().toString(), "", 
								   Integer.parseInt(rDialog.paddingCombo.getSelectedItem().toString()), 0); 
			
			// Combo indexes map to handler names by position, so "Ultra Quality" at index 4
			// becomes "ULTRA_QUALITY" and "Exact Fit" at index 3 becomes "FIT_EXACT".
			rDialog.owner.handleEvent("IE_scaleImage", METHODS[rDialog.methodCombo.getSelectedIndex()], MODES[rDialog.modeCombo.getSelectedIndex()], "", Integer.parseInt(newWidth), Integer.parseInt(newHeight));
			rDialog.resizeDialog.dispose();
	}

}

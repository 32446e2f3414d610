/*
 * Disposes the inner dialog held by the given SaveDialog whenever the button this listener is
 * attached to is pressed.
 */
package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveCloseListener implements ActionListener
{
	private SaveDialog saveDialog;
			
    SaveCloseListener(SaveDialog dialog, ScanPanel owner)
    {
    	this.saveDialog = dialog;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) 
    {
    	this.saveDialog.dialog.dispose();
    }
}

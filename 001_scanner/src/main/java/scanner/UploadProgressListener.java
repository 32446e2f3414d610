/*
 * Reacts to property changes from a background upload task. Progress events move the upload
 * dialog's progress bar; when the state becomes DONE, the shared ScanPanel message is shown as an
 * error or as information, the cursor is reset, and the owner deletes the PDF files in the shared
 * temp folder.
 */
package scanner;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class UploadProgressListener implements PropertyChangeListener
{
	private UploadListener listener;
	
	UploadProgressListener(UploadListener listener)
    {
		this.listener = listener;
	}
	  
	@Override
	public final void propertyChange(PropertyChangeEvent evt) 
	{
	   if ("progress".equals(evt.getPropertyName())) 
	   {
		   // The new value is cast to Integer, so a progress event must carry an Integer.
		   this.listener.uploadDialog.progressBar.setValue((Integer) evt.getNewValue());
	   }
	    
	    if ("state".equals(evt.getPropertyName())) 
		{
	       String s  = evt.getNewValue().toString();
	       
	       if (s.equals("DONE"))
	       {	    	   
	    	   // A message starting with either error prefix gets the error icon and color, any
	    	   // other non-empty message the info style, and an empty message leaves the label as
	    	   // it was.
	    	   if (ScanPanel.message.startsWith("Error Uploading") ||
	    		   ScanPanel.message.startsWith("ERROR: "))
	    	   {
	    		   this.listener.uploadDialog.statusLabel.setText(ScanPanel.message);
	    		   this.listener.uploadDialog.statusLabel.setIcon(this.listener.uploadDialog.errorIcon);
	    		   this.listener.uploadDialog.statusLabel.setForeground(this.listener.uploadDialog.errorColor);
	    	   } 
	    	   else if (!ScanPanel.message.isEmpty())
	    	   {
	    		   this.listener.uploadDialog.statusLabel.setText(ScanPanel.message);
	    		   this.listener.uploadDialog.statusLabel.setIcon(this.listener.uploadDialog.infoIcon);
	    		   this.listener.uploadDialog.statusLabel.setForeground(this.listener.uploadDialog.infoColor);
	    	   }
	    	   
	    	   this.listener.uploadDialog.dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		    	   
	    	   try
	    	   {
	    		   // Cleanup runs after every finished upload, whether it failed or not; any
	    		   // exception here is printed and the cursor reset again.
	    		   this.listener.uploadDialog.owner.deleteFiles(ScanPanel.tempDir, "pdf", "");
	    		   Thread.sleep(100);	    		   
	    	   }
	    	   catch (Exception ex) { System.err.println("Exception: " + ex); 
	    		   this.listener.uploadDialog.dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));}
	       }
		}
	 }
}

/*
 * Follows an upload task's property changes for the upload dialog: "progress" values go straight
 * to the progress bar, and when "state" reaches DONE the text in DocumentViewerPanel.statusText
 * sets the status label and the wait cursor is restored.
 */
package app.docimage;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class UploadProgressListener implements PropertyChangeListener   
 {
	private UploadAction uploadAction;
	
	UploadProgressListener(final UploadAction uploadAction) {
		this.uploadAction = uploadAction;
	}
	
	@Override
	public final void propertyChange(final PropertyChangeEvent ev) {
		if ("progress".equals(ev.getPropertyName())) {
	        // The cast expects the event's new value to be an Integer.
	        uploadAction.uploadDialog.progressBar.setValue((Integer)ev.getNewValue());
	    }
	   
		if ("state".equals(ev.getPropertyName())) {
			  final String status = ev.getNewValue().toString();	    	
	    	  if (status.equals("DONE")) {
	    	      
	    	      // Display Summary Results upon Completion
	    	    
	    	      if (DocumentViewerPanel.statusText.startsWith("Error Uploading") || DocumentViewerPanel.statusText.startsWith("ERROR: ")) {
	    	    	  // Text starting "Error Uploading" or "ERROR: " is shown as a warning; other
	    	    	  // non-empty text counts as success and also clears the temp files, while
	    	    	  // empty text leaves the label unchanged.
	    	    	  uploadAction.uploadDialog.statusLabel.setText(DocumentViewerPanel.statusText);
	    	    	  uploadAction.uploadDialog.statusLabel.setIcon(uploadAction.uploadDialog.errorIcon);
	    	    	  uploadAction.uploadDialog.statusLabel.setForeground(uploadAction.uploadDialog.warnColor);				   
	    	      } else {
	    	    	  if (!DocumentViewerPanel.statusText.isEmpty()) {
	    	    		  uploadAction.uploadDialog.statusLabel.setText(DocumentViewerPanel.statusText);
	    	    		  uploadAction.uploadDialog.statusLabel.setIcon(uploadAction.uploadDialog.infoIcon);
	    	    		  uploadAction.uploadDialog.statusLabel.setForeground(uploadAction.uploadDialog.accentColor);
	    	    		 
	    	    		try {
	    	    		  			uploadAction.uploadDialog.owner.deleteFiles2(DocumentViewerPanel.tempFilesDir, "nonpdf", "");
	    							Thread.sleep(100);
	    						} catch (Exception ex) { 
	    							System.err.println("Exception: " + ex); 
	    							uploadAction.uploadDialog.dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    						}
				    		  
	    	    	  }
	    	      }
	    	      
	    	      // Runs for every DONE outcome, so the wait cursor set by UploadAction returns to
	    	      // normal on success and failure alike.
	    	      uploadAction.uploadDialog.dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    	  }
	    	}
	 }
}

/*
 * Uploads the viewer's document when triggered from the upload dialog. It checks the URL and
 * destination folder fields, saves every page to a temp file named after the document, then starts
 * an UploadTask whose UploadProgressListener reports progress and the result. Failures before the
 * task starts show a message and return, with the wait cursor reset on most of those paths;
 * DocumentViewerPanel.appName and lastOperationError carry the save state.
 */
package app.docimage;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class UploadAction implements ActionListener {
	final UploadDialog uploadDialog;
	
	UploadAction(final UploadDialog uploadDialog, final DocumentViewerPanel panel) {
		this.uploadDialog = uploadDialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent ev) {
		
		uploadDialog.statusLabel.setText("                                                                    ");
		uploadDialog.statusLabel.setIcon(null);
		uploadDialog.statusLabel.setForeground(uploadDialog.accentColor);
			
		  // Both fields are checked after trimming, so input of only spaces counts as missing; the
		  // URL is checked first.
		  if(uploadDialog.urlField.getText().trim().isEmpty()) {
			  uploadDialog.owner.clearStatusLabel();
			  uploadDialog.urlField.requestFocus();
			  uploadDialog.statusLabel.setText(" Upload URL MUST be specified.");
			  uploadDialog.statusLabel.setIcon(uploadDialog.errorIcon);
			  uploadDialog.statusLabel.setForeground(uploadDialog.warnColor);
			  return;
		}
		  
			if (uploadDialog.folderField.getText().trim().isEmpty()) { 
				uploadDialog.owner.clearStatusLabel();
				uploadDialog.folderField.requestFocus();
				uploadDialog.statusLabel.setText(" Destination Folder MUST be specified."); 
				uploadDialog.statusLabel.setIcon(uploadDialog.errorIcon);  
				uploadDialog.statusLabel.setForeground(uploadDialog.warnColor);	
				return;
			}
			
			uploadDialog.dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			uploadDialog.owner.setUrlFormValues(uploadDialog.urlField.getText().trim(), uploadDialog.folderField.getText().trim());
			
			// appName is "N" while the temp save runs and returns to "Y" only after it succeeds.
			// lastOperationError is cleared so a message left by an earlier run cannot stop this one.
			DocumentViewerPanel.appName = "N";
			uploadDialog.owner.appServerTempFile = null;
			uploadDialog.owner.lastOperationError = "";
			
			final String outputFormat = uploadDialog.owner.docName;
			
			// Strip File Extension
			String strippedOutputFormat = (outputFormat.replaceAll("(?i)\\.bmp$", ""));
				   // The replacements run one after another, so stacked extensions can fall in
				   // turn: "a.png.jpg" loses ".jpg" and then ".png", giving "a".
				   strippedOutputFormat = (strippedOutputFormat.replaceAll("(?i)\\.gif$", ""));
				   strippedOutputFormat = (strippedOutputFormat.replaceAll("(?i)\\.jpg$", ""));
				   strippedOutputFormat = (strippedOutputFormat.replaceAll("(?i)\\.jpeg$", ""));
				   strippedOutputFormat = (strippedOutputFormat.replaceAll("(?i)\\.png$", ""));
				   // Only a trailing extension is stripped, so "scan.TIFF" becomes "scan" and
				   // "ajpgfile.tif" becomes "ajpgfile".
				   strippedOutputFormat = (strippedOutputFormat.replaceAll("(?i)\\.tiff$", ""));
				   strippedOutputFormat = (strippedOutputFormat.replaceAll("(?i)\\.tif$", "")); 
				  	
				   uploadDialog.owner.appServerTempFile = strippedOutputFormat;
				   
				   try {
					// Old temp files are cleared first; an exception here is only logged and the
					// cursor reset, and the upload still goes on.
					uploadDialog.owner.deleteFiles2(DocumentViewerPanel.tempFilesDir, "nonpdf", "");
					Thread.sleep(100);
						
			} catch (Exception ex) { 
				System.err.println("Exception: " + ex);
				uploadDialog.dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
				
			// Save Document To App Server Temp Directory
			final int savedPage = uploadDialog.owner.currentIndex;
			// Pages 1 through totalPages are saved, so the upload carries the whole document.
			uploadDialog.owner.setSaveOptions(1, uploadDialog.owner.totalPages);
			
			// The full temp path is tempFilesDir, the stripped name and the lowercased extension:
			// name "Scan" with extension "TIF" becomes tempFilesDir + "Scan.tif".
			uploadDialog.owner.appServerTempFile = DocumentViewerPanel.tempFilesDir + uploadDialog.owner.appServerTempFile + "." + uploadDialog.owner.docExtension.toLowerCase();
			uploadDialog.owner.handleEvent("EIS_setSaveDest", "APPSVR", "", "", 0, 0);
			uploadDialog.owner.handleEvent("EIS_setFullFilePath", uploadDialog.owner.appServerTempFile, "", "", 0, 0);
			// The save reports failure only through lastOperationError, which is checked next.
			uploadDialog.owner.handleEvent("EIS_saveDocument", uploadDialog.owner.saveType, "", "", 0, 0);
		
		    // A non-empty error is shown through displayErrMsg and nothing is uploaded.
		    if(!uploadDialog.owner.lastOperationError.trim().isEmpty()) { 
		    	uploadDialog.owner.displayErrMsg(uploadDialog.owner.lastOperationError); 
		    	uploadDialog.dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		    	return; 
		    }
				
			ImageUtils.log("FileUploadHTTP(), Document has been temporarily saved to " + uploadDialog.owner.appServerTempFile + ", isProcessComplete: Y");
							
			uploadDialog.owner.currentIndex = savedPage;
			DocumentViewerPanel.appName = "Y";
				
			final String uploadFileName = uploadDialog.owner.appServerTempFile;
			   	
				try {	
					final File fileToUpload = new File(uploadFileName);
					ImageUtils.log("uploadFile: " + fileToUpload.getName());
					
					// The bar starts at 0; the task receives the bar, target URL, temp file and
					// folder path, and the listener reports its progress and result.
					uploadDialog.progressBar.setValue(0);
					final UploadTask task = new UploadTask(uploadDialog.progressBar, uploadDialog.owner.uploadTargetUrl, fileToUpload, uploadDialog.owner.uploadFolderPath);
					task.addPropertyChangeListener(new UploadProgressListener(this));
					task.execute();
			} catch (Exception ex) {  
				uploadDialog.statusLabel.setText(" " + ex.getMessage());
				uploadDialog.statusLabel.setIcon(null);
				uploadDialog.statusLabel.setForeground(uploadDialog.warnColor);	
				uploadDialog.dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				return;
			}
	}

}

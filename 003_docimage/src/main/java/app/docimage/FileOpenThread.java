/*
 * Opens a document by calling the viewer's showLoadedDocument on its own thread; any exception
 * only prints its message to standard error.
 */
package app.docimage;

final class FileOpenThread extends Thread {
	private DocumentViewerPanel docViewer;
	private String fileName;
	
	FileOpenThread(final DocumentViewerPanel docViewer, final String filename) { 
		super();
		this.docViewer = docViewer;
		this.fileName = filename;
	}
	
	@Override
	public final void run() {
		try {
			 docViewer.showLoadedDocument(fileName);
 		} catch (Exception e) { System.err.println(e.getMessage()); }
	}

}

package app.docimage;

final class RefreshThread extends Thread {
    private DocumentViewerPanel owner;

	RefreshThread(DocumentViewerPanel owner) {
		super();
		this.owner = owner;
	} // end constructor
	
	@Override
	public final void run() {
	    // Refreshes the owner's image on this thread, not the caller's.
	    DocumentViewerPanel.getTotalPages(owner);
    } // end run
      
} // end RefreshThread

package app.docimage;

final class TotalPagesThread extends Thread {
    private DocumentViewerPanel owner;

	TotalPagesThread(DocumentViewerPanel owner) {
		super();
		this.owner = owner;
	} // end constructor
	
	@Override
	public final void run() {
	    // Runs getTotalPages for the owner on this thread, not the caller's.
	    DocumentViewerPanel.getTotalPages(owner);
    } // end run
      
} // end TotalPagesThread

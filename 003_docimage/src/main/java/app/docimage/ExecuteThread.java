package app.docimage;

final class ExecuteThread extends Thread {
    private DocumentViewerPanel owner;
    private String argument;

	ExecuteThread(DocumentViewerPanel owner,String arg) {
		super();
		this.owner     = owner;
		this.argument = arg;
	}
	
	@Override
	public final void run() {
		try {
			owner.showLoadedDocument(this.argument);
		} catch(Exception e) {
			// Exceptions from showLoadedDocument end here. Only the message is printed, and the thread
			// exits.
			System.err.println( e.getMessage() );
		}
    } // end run
    
} // end ExecuteThread

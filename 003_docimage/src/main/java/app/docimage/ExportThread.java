package app.docimage;

final class ExportThread extends Thread {
    private DocumentViewerPanel owner;
	private String argument1;
	private String argument2;
	
	ExportThread(DocumentViewerPanel owner, String argument1, String argument2) {
		super();

		this.owner     = owner;
		this.argument1 = argument1;
		this.argument2 = argument2;  
	}

	@Override
	public final void run() {
		// Runs openDBBLOBInternal on this thread, passing both arguments through unchanged.
		DocumentViewerPanel.openDBBLOBInternal(owner, argument1, argument2);
	}
}

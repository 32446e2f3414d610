package app.docimage;

final class DbBlobOpenThread extends Thread {
    private DocumentViewerPanel owner;
	private String key;
	private String reloadFlag;
	
	DbBlobOpenThread(DocumentViewerPanel owner, String key, String reloadFlag) {
		super();

		this.owner     = owner;
		this.key = key;
		this.reloadFlag = reloadFlag;  
	}

	@Override
	public final void run() {
		// Runs openDBBLOBInternal on this thread, passing both arguments through unchanged.
		DocumentViewerPanel.openDBBLOBInternal(owner, key, reloadFlag);
	}
}

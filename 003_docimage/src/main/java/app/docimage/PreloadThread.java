package app.docimage;

final class PreloadThread extends Thread {
	final DocumentViewerPanel owner;
	
	PreloadThread(final DocumentViewerPanel panel) {
		super();
		this.owner = panel;
	}
	
	@Override
	public final void run() {
		//Load first 5 pages only
		  if (owner.minY <= 5) {
			  // minX becomes the smaller of minY and 5, so a 3-page document starts 3 loaders and
			  // a 40-page one starts 5.
			  owner.minX = owner.minY;
		  } else {
			  owner.minX = 5;
		  }
		  
		  for (int i = 1; i <= owner.minX; i++) {
			    // Each page gets its own thread, and nothing here waits for them to finish.
			    new PageLoaderThread(owner, i).start();
		  } 
		  	
	}
	  
}

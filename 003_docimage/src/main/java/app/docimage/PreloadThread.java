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
		  if (owner.pagesLeftToLoad <= 5) {
			  // preloadCount becomes the smaller of pagesLeftToLoad and 5, so a 3-page document starts 3 loaders and
			  // a 40-page one starts 5.
			  owner.preloadCount = owner.pagesLeftToLoad;
		  } else {
			  owner.preloadCount = 5;
		  }
		  
		  for (int i = 1; i <= owner.preloadCount; i++) {
			    // Each page gets its own thread, and nothing here waits for them to finish.
			    new PageLoaderThread(owner, i).start();
		  } 
		  	
	}
	  
}

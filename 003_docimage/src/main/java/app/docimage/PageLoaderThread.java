package app.docimage;

/**
 * Loads one page image at the panel's current view size. An exception is logged with the page
 * number and does not stop other loaders.
 */
final class PageLoaderThread extends Thread {
	private PreloadThread preload;
	private int pageNumber;
	
	PageLoaderThread(final PreloadThread loader, final int pageNum) {
		super();
		this.preload = loader;
		this.pageNumber = pageNum;
	}
	
	@Override
	public final void run() {
		try {
			preload.owner.loadPageImage(pageNumber, preload.owner.viewWidth, preload.owner.viewHeight, preload.owner.fileExtension2);
		} catch (Exception ex) { ImageUtils.log("Getting bufImg Page: " + pageNumber + " EXCEPTION: " + ex.getMessage()); }
	}	

}

/*
 * Loads one page image on its own thread, with the viewer's current view width, height and
 * document extension; PreloadThread and BatchLoaderThread start one per page.
 */
package app.docimage;

final class PageLoaderThread extends Thread {
	private DocumentViewerPanel owner;
	private int pageNumber;
	
	PageLoaderThread(final DocumentViewerPanel panel, final int pageNum) {
		super();
		this.owner = panel;
		this.pageNumber = pageNum;
	}
	
	@Override
	public final void run() {
		// A failure is logged with its page number and ends only this thread.
		try {
			owner.loadPageImage(pageNumber, owner.viewWidth, owner.viewHeight, owner.docExtension);
		} catch (Exception ex) { ImageUtils.log("Getting bufImg Page: " + pageNumber + " EXCEPTION: " + ex.getMessage()); }
	}	

}

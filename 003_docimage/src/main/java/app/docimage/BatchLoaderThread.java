package app.docimage;

import java.util.Date;

/**
 * Loads the pages after the first 5, which PreloadThread starts. pagesLeftToLoad is the page count used by
 * both.
 */
final class BatchLoaderThread extends Thread {
	final DocumentViewerPanel owner;
    
    BatchLoaderThread(final DocumentViewerPanel panel) {
        super();
        this.owner = panel;
    }
    
    @Override
    public final void run() {
        // Exit early if no additional pages to load beyond initial 5
        if (owner.pagesLeftToLoad <= 5) {
            return;
        }
        
        // Wait for initial 5 pages to be loaded before proceeding
        while (owner.imagesLoaded != 5) {
            try {
                // Polls every 25 ms with no timeout, and proceeds only once imagesLoaded equals
                // exactly 5.
                Thread.sleep(25);
            } catch (Exception e) { 
                System.err.println("Exception: " + e);  
            }
        }
        
        ImageUtils.log("\n" + DocumentViewerPanel.dateFormat.format(new Date()) + owner.indent + "Balance Pages to Load: " + (owner.pagesLeftToLoad-5));
        
        // Handle large files synchronously
        if (owner.fileSizeBytes > 100_000_000) { 
            ImageUtils.log("Synchronous Images Loading due to Filesize > 100MB");
            for (int ii = 6; ii <= owner.pagesLeftToLoad; ii++) {
                try {    
                    owner.loadPageImage(ii, owner.viewWidth, owner.viewHeight, owner.docExtension);                               
                } catch(Exception ex) { 
                    ImageUtils.log("Getting bufImg Page: " + ii + " EXCEPTION: " + ex.getMessage()); 
                }
            } 
            return;
        }
        
        // Load remaining pages in batches of 5
        int startPg = 6;
        // The first batch covers pages 6 to 10, and each pass moves both bounds up by 5 (11 to 15,
        // 16 to 20).
        int batchCount = 10;
        boolean moreLoads = true;
        
        while (moreLoads) {  
            ImageUtils.log("Images to load, startPg: " + startPg + ", batchCount: " + batchCount);
            
            for (int i = startPg; i <= batchCount; i++) {
                new PageLoaderThread(owner, i).start();
                // Reaching the last page stops batching and gives the canvas keyboard focus. This
                // happens when that page's thread is started, not when it finishes.
                if (i == owner.pagesLeftToLoad) {
                    owner.canvas.setFocusable(true);
                    owner.canvas.requestFocusInWindow();
                    moreLoads = false;
                    break;
                }
            }
            
            // Pause between batches
            if (moreLoads) {
                try { 
                    // The pause spaces out thread starts between batches; it does not wait for the
                    // previous batch to finish.
                    Thread.sleep(50); 
                } catch (InterruptedException ex) { }
                
                startPg += 5;
                batchCount += 5;
            }
        }
    }
}

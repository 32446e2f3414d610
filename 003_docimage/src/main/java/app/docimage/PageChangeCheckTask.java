package app.docimage;

import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.concurrent.ExecutorService;

final class PageChangeCheckTask implements Runnable {
    private int index;
    private ExecutorService executor;
    private DocumentViewerPanel owner;

    PageChangeCheckTask(DocumentViewerPanel viewerPanel, int i, ExecutorService executor) {
        owner = viewerPanel;
        index = i;
        this.executor = executor;
    }

    @Override
    public final void run() {
        BufferedImage image = owner.originalImages.get(index);
        // A page with no edited image is compared against its own original.
        BufferedImage editedImg = owner.editedImages.get(index) != null ? owner.editedImages.get(index) : image;

        // Compare original with the edited page
        if (!owner.isSamePage(index, image, editedImg)) {
            owner.changedFlag = "Y";
            ImageUtils.log(DocumentViewerPanel.dateFormat.format(new Date()) + owner.indent + "isDocChanged(), Document Changed on Page: " + index);

            // Display the "Document has been Changed" notice
            owner.showDocChanged(true);
            // shutdownNow interrupts running comparisons and drops queued ones, so later pages are
            // skipped once a change is found. Tasks already running may still report.
            executor.shutdownNow(); // force immediate shutdown of the Executor
            ImageUtils.log(DocumentViewerPanel.dateFormat.format(new Date()) + owner.indent + "Forcing Executor for Immediate SHUTDOWN");
        }
        // Counted once the page's result is in, so the waiting update never reads a count ahead of
        // the change flag.
        synchronized (owner) {
            ++owner.comparedCount;
        }
    }
}

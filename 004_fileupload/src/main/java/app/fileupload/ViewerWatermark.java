/*
 * Draws a mark image near the top and bottom edge of each page the viewer paints. The image is
 * read from the owning panel on the first draw and then kept. If reading fails, the error is
 * printed, the page is left unmarked, and the next draw tries again.
 */
package app.fileupload;

import com.qoppa.pdf.IWatermark;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Paints the trial mark (/icons/EPM_WM.png) on each page the viewer shows, at the top and the
 * bottom, 90 % of the page width, see-through.
 */
final class ViewerWatermark implements IWatermark {

    private final PdfViewerPanel owner;
    private BufferedImage mark;

    ViewerWatermark(PdfViewerPanel owner) {
        this.owner = owner;
    }

    @Override
    public void drawWatermark(Graphics2D g, int type, int pageIndex, int pageWidth, int pageHeight) {
        if (mark == null) {
            try {
                mark = owner.readPngImage();
            } catch (IOException e) {
                System.err.println("Watermark: " + e.getMessage());
            }
            if (mark == null) {
                return;
            }
        }
        // Multiplying before dividing keeps integer precision. For example, pageWidth 600 gives w
        // = 540 and x = 30, and a 1000×200 mark gives h = 200·540/1000 = 108, so the aspect ratio
        // is kept.
        int w = pageWidth * 90 / 100;
        int h = mark.getHeight() * w / mark.getWidth();
        int x = (pageWidth - w) / 2;
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
        g.drawImage(mark, x, 0, w, h, null);
        g.drawImage(mark, x, pageHeight - h, w, h, null);
    }
}

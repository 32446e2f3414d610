/*
 * Paints the current page of a DocumentViewerPanel centred on the canvas and remembers the offset
 * it drew at, which the crop and lens code use to turn canvas points into page points. Press, drag
 * and release build the crop rectangle; cropSelection maps it through the ratio of full-size to
 * shown page, on the page as rotated, and leaves either croppedImage or cropError. Magnifier state
 * is split between this canvas (position, size, scale) and the viewer (magnifierActive,
 * magnifierSize), and a paint draws the lens or the crop rectangle, never both.
 */
package app.docimage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import javax.swing.JPanel;

/**
 * The page canvas of a DocumentViewerPanel: paints the shown page centred, draws the crop
 * rectangle and cuts it out of the full-size page, shows the magnifier lens, and prints one page.
 */
final class ImageCanvas extends JPanel implements Printable, MouseListener, MouseMotionListener {
    /**
     * Source of the shared page state: current index, original and edited pages, rotations and
     * magnifier settings.
     */
    final DocumentViewerPanel viewer;
    /**
     * The page as shown; its size may differ from the full-size page, which cropSelection scales
     * back to.
     */
    private BufferedImage image;
    /**
     * Top-left of the drawn page, updated only by paintComponent, so crop and lens use the offsets
     * of the last paint.
     */
    private int imageX, imageY;

    // crop state
    private boolean cropEnabled = false;
    private int startX, startY;
    /**
     * In canvas coordinates, always with non-negative width and height.
     */
    private Rectangle selection;
    /**
     * True only after a release that left a rectangle with positive width and height.
     */
    boolean rectDrawn = false;
    boolean cropCurrent = false;
    boolean isChanged = false;
    /**
     * Empty after a successful crop; croppedImage is null whenever this holds a message.
     */
    String cropError = "";
    BufferedImage croppedImage;
    int currentRotDegree = 0;

    // magnifier state
    Rectangle magnifierBounds = new Rectangle();
    /**
     * Top-left corner of the lens square on the canvas; paintLens samples the page under its
     * centre.
     */
    int magnifierX, magnifierY;
    /**
     * Side of the square lens in pixels.
     */
    private int lensSize;
    private float lensScale;

    ImageCanvas(final DocumentViewerPanel viewer) {
        this.viewer = viewer;
        // Falls back to 300 pixels when the viewer gives no positive size.
        lensSize = viewer.magnifierSize > 0 ? viewer.magnifierSize : 300;
        lensScale = viewer.magnifierScale;
        // The canvas handles the crop rectangle itself; the viewer's handler, when present,
        // receives the same events as well.
        addMouseListener(this);
        addMouseMotionListener(this);
        // The pan and magnifier handler exists once the viewer's UI is built.
        if (viewer.mouseHandler != null) {
            addMouseListener(viewer.mouseHandler);
            addMouseMotionListener(viewer.mouseHandler);
        }
    }

    final void setImage(BufferedImage image) {
        this.image = image;
        revalidate();
        repaint();
    }

    /**
     * "default" gives the system cursor; any other name is built by the viewer's createCursor.
     */
    final void setCursor(String cursorName) {
        if ("default".equals(cursorName)) {
            setCursor(Cursor.getDefaultCursor());
        } else {
            setCursor(viewer.createCursor(cursorName));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // With no page, the offsets keep their last values.
        if (image == null) {
            return;
        }
        // Example: canvas 800 wide, page 600 gives imageX 100; a 1000 wide page gives a negative
        // value, clamped to 0 so it starts at the left edge.
        imageX = Math.max(0, (getWidth() - image.getWidth()) / 2);
        imageY = Math.max(0, (getHeight() - image.getHeight()) / 2);
        g.drawImage(image, imageX, imageY, null);
        Graphics2D g2 = (Graphics2D) g;
        // The lens takes precedence, so the crop rectangle is hidden while the magnifier is
        // active.
        if (viewer.magnifierActive) {
            paintLens(g2);
        } else if (cropEnabled && selection != null) {
            // Translucent blue fill (alpha 30 of 255), then a dashed outline of 3 on, 3 off.
            g2.setColor(new Color(0, 0, 255, 30));
            g2.fill(selection);
            g2.setColor(Color.BLUE);
            g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 3.0f, new float[] {3.0f}, 0f));
            g2.draw(selection);
        }
    }

    // The lens shows the part of the page under it, enlarged by the magnifier scale.
    private void paintLens(Graphics2D g2) {
        // Page pixels covered by the lens: size 300 at scale 2 samples a 150 pixel square,
        // enlarged back to 300; the minimum of 1 keeps the square non-empty.
        int srcSize = Math.max(1, (int) (lensSize / lensScale));
        // Lens centre moved from canvas into page coordinates by removing the draw offset.
        int cx = magnifierX + lensSize / 2 - imageX;
        int cy = magnifierY + lensSize / 2 - imageY;
        // Keeps the sampled square inside the page: width 600, square 150 and centre 580 give 505,
        // capped to 450; a page narrower than the square clamps to 0.
        int sx = Math.max(0, Math.min(image.getWidth() - srcSize, cx - srcSize / 2));
        int sy = Math.max(0, Math.min(image.getHeight() - srcSize, cy - srcSize / 2));
        // On a page smaller than the square, the sample shrinks to the page and the enlargement
        // fills less than the frame.
        int sw = Math.min(srcSize, image.getWidth());
        int sh = Math.min(srcSize, image.getHeight());
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.drawImage(image, magnifierX, magnifierY, magnifierX + (int) (sw * lensScale), magnifierY + (int) (sh * lensScale),
                sx, sy, sx + sw, sy + sh, null);
        g2.setColor(Color.RED);
        g2.setStroke(new BasicStroke(2.0f));
        // The frame is always drawn at the full lens size, whatever area the enlargement filled.
        g2.drawRect(magnifierX, magnifierY, lensSize, lensSize);
    }

    // ---------------------------------------------------------------- crop

    final void enableCrop() {
        // Starts a fresh selection; any earlier rectangle is dropped.
        cropEnabled = true;
        rectDrawn = false;
        selection = null;
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    final void cancelCrop() {
        cropEnabled = false;
        rectDrawn = false;
        selection = null;
        // Returns to the hand cursor when viewer.pageExceedsView is set, otherwise to the default.
        setCursor(viewer.pageExceedsView ? "cursor_hand" : "default");
        repaint();
    }

    /**
     * Cuts the drawn rectangle out of the full-size page (its edited copy if there is one), turned
     * by the page's rotation as shown. Sets croppedImage, or cropError when it cannot.
     */
    final void cropSelection() {
        // Cleared first so a result from an earlier call is never reported.
        cropError = "";
        croppedImage = null;
        try {
            int index = viewer.currentIndex;
            BufferedImage page = viewer.editedImages.get(index) != null ? viewer.editedImages.get(index) : viewer.originalImages.get(index);
            // A missing rotation fails on unboxing and ends in the catch as cropError.
            double rotation = (Double) viewer.pageRotations.get(index);
            // Turns the full-size page to the orientation shown, so shown coordinates map onto it
            // directly.
            page = rotate(page, rotation);
            Rectangle shown = new Rectangle(imageX, imageY, image.getWidth(), image.getHeight());
            // Clips the rectangle to the drawn page; one lying wholly outside it gives an empty
            // area.
            Rectangle area = selection.intersection(shown);
            if (area.isEmpty()) {
                cropError = "Crop Area is outside the Image coordinates. Redraw within the image itself.";
                return;
            }
            // Example: a 2400 wide page shown at 600 gives fx 4, so a selection starting 50 pixels
            // into the shown page starts at x 200.
            double fx = (double) page.getWidth() / image.getWidth();
            double fy = (double) page.getHeight() / image.getHeight();
            int x = (int) ((area.x - imageX) * fx);
            int y = (int) ((area.y - imageY) * fy);
            // Width and height are cut to what remains of the page from x and y, with 1 pixel at
            // least.
            int w = Math.max(1, Math.min(page.getWidth() - x, (int) (area.width * fx)));
            int h = Math.max(1, Math.min(page.getHeight() - y, (int) (area.height * fy)));
            BufferedImage sub = page.getSubimage(x, y, w, h);
            // getSubimage shares the page's data, so the pixels are copied into a new image;
            // TYPE_CUSTOM is not accepted by this constructor, so TYPE_INT_RGB is used instead.
            croppedImage = new BufferedImage(w, h, page.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : page.getType());
            Graphics2D g = croppedImage.createGraphics();
            g.drawImage(sub, 0, 0, null);
            g.dispose();
            // On success the canvas leaves crop mode and drops the rectangle.
            cropCurrent = true;
            isChanged = true;
            cropEnabled = false;
            rectDrawn = false;
            selection = null;
        } catch (Exception e) {
            // Any failure, such as a subimage outside the page, ends here with croppedImage still
            // null.
            cropError = "Unable to crop image: " + e.getMessage();
        }
    }

    private static BufferedImage rotate(BufferedImage page, double degrees) {
        // Rounds to the nearest quarter turn in 0 to 3: -90 gives -1, made 3; 450 gives 5, made 1.
        int quarter = (((int) Math.round(degrees / 90)) % 4 + 4) % 4;
        if (quarter == 0) {
            return page;
        }
        int w = page.getWidth(), h = page.getHeight();
        // An odd number of quarter turns swaps width and height.
        int nw = quarter % 2 == 0 ? w : h, nh = quarter % 2 == 0 ? h : w;
        BufferedImage out = new BufferedImage(nw, nh, page.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : page.getType());
        Graphics2D g = out.createGraphics();
        // Applied to points in reverse order: page centre to the origin, rotate, then onto the
        // centre of the new image.
        AffineTransform at = new AffineTransform();
        at.translate(nw / 2.0, nh / 2.0);
        at.rotate(Math.toRadians(quarter * 90));
        at.translate(-w / 2.0, -h / 2.0);
        g.drawImage(page, at, null);
        g.dispose();
        return out;
    }

    // ---------------------------------------------------------------- magnifier

    final void showMagnifier() {
        // A non-positive viewer size keeps the current lens size; the lens opens centred on the
        // canvas.
        viewer.magnifierActive = true;
        lensSize = viewer.magnifierSize > 0 ? viewer.magnifierSize : lensSize;
        magnifierX = Math.max(0, (getWidth() - lensSize) / 2);
        magnifierY = Math.max(0, (getHeight() - lensSize) / 2);
        magnifierBounds = new Rectangle(magnifierX, magnifierY, lensSize, lensSize);
        repaint();
    }

    /**
     * Repaints with whatever magnifierX and magnifierY now hold.
     */
    final void refreshMagnifier() {
        repaint();
    }

    final void resizeMagnifier() {
        // Takes the viewer's size as it is, without the positive check showMagnifier makes.
        lensSize = viewer.magnifierSize;
        repaint();
    }

    final void setMagnifierScale(float scale) {
        // A larger scale shrinks the sampled square at the next paint: doubling it halves the
        // square.
        lensScale = scale;
        repaint();
    }

    // ---------------------------------------------------------------- printing

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (image == null) {
            // Without a shown page nothing is printed.
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        // Moves the origin to the printable area, then scales by the smaller ratio so the whole
        // page fits with its proportions kept.
        g2.translate(pf.getImageableX(), pf.getImageableY());
        // Example: a 468 by 648 area and a 936 by 1000 page give ratios 0.5 and 0.648, so 0.5.
        double scale = Math.min(pf.getImageableWidth() / image.getWidth(), pf.getImageableHeight() / image.getHeight());
        g2.scale(scale, scale);
        g2.drawImage(image, 0, 0, null);
        return PAGE_EXISTS;
    }

    // ---------------------------------------------------------------- mouse (crop rectangle)

    @Override
    public void mousePressed(MouseEvent e) {
        // Outside crop mode the press is left to the viewer's handler.
        if (!cropEnabled) {
            return;
        }
        startX = e.getX();
        startY = e.getY();
        selection = new Rectangle(startX, startY, 0, 0);
        rectDrawn = false;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!cropEnabled || selection == null) {
            return;
        }
        // Normalised so a drag up or to the left still yields positive width and height.
        selection = new Rectangle(Math.min(startX, e.getX()), Math.min(startY, e.getY()),
                Math.abs(e.getX() - startX), Math.abs(e.getY() - startY));
        repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!cropEnabled || selection == null) {
            return;
        }
        // Applies the release point; a click without a drag leaves zero area and rectDrawn false.
        mouseDragged(e);
        rectDrawn = selection.width > 0 && selection.height > 0;
        if (rectDrawn && viewer.cropOnRelease) {
            // Sends the IE_cropImage command through a new ToolbarActionListener, so the crop runs
            // as soon as the rectangle is finished.
            new ToolbarActionListener(viewer).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "IE_cropImage"));
        }
    }

    /**
     * The remaining handlers are required by the listener interfaces and do nothing.
     */
    @Override
    public void mouseClicked(MouseEvent e) { }

    @Override
    public void mouseEntered(MouseEvent e) { }

    @Override
    public void mouseExited(MouseEvent e) { }

    @Override
    public void mouseMoved(MouseEvent e) { }
}

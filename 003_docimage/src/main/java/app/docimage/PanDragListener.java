/*
 * Three mouse callbacks share dragStart. A press sets it only when the magnifier is off, the page
 * exceeds the view and cropMode is "ENABLE". A drag then shifts the enclosing viewport, and a
 * release clears it, so a drag that follows no such press moves nothing.
 */
package app.docimage;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JViewport;

/**
 * Mouse handler of the page canvas: with the magnifier on, a press or drag moves the lens;
 * otherwise a page larger than the view (pageExceedsView) is dragged to pan it.
 */
final class PanDragListener extends MouseAdapter {
    private final DocumentViewerPanel viewer;
    private Point dragStart;

    PanDragListener(final DocumentViewerPanel viewer) {
        this.viewer = viewer;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (viewer.magnifierActive) {
            moveLens(e);
        } else if (viewer.pageExceedsView && "ENABLE".equals(viewer.cropMode)) {
            dragStart = e.getPoint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (viewer.magnifierActive) {
            moveLens(e);
        } else if (dragStart != null && viewer.canvas.getParent() instanceof JViewport) {
            JViewport viewPort = (JViewport) viewer.canvas.getParent();
            Point p = viewPort.getViewPosition();
            // Subtracting the pointer's offset from the press point moves the view against the
            // pointer, so the page follows the mouse; e.g. view x 200, press x 50, pointer x 80
            // gives 170.
            p.x -= e.getX() - dragStart.x;
            p.y -= e.getY() - dragStart.y;
            // Clamps into 0 to view size minus viewport size; width 1000 in a 600 viewport allows
            // 0 to 400, and a smaller page yields a negative bound that max lifts to 0.
            p.x = Math.max(0, Math.min(viewPort.getViewSize().width - viewPort.getWidth(), p.x));
            p.y = Math.max(0, Math.min(viewPort.getViewSize().height - viewPort.getHeight(), p.y));
            viewPort.setViewPosition(p);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dragStart = null;
    }

    private void moveLens(MouseEvent e) {
        ImageCanvas canvas = viewer.canvas;
        // Centres the lens square on the pointer: size 100 at pointer x 300 gives magnifierX 250.
        canvas.magnifierX = e.getX() - viewer.magnifierSize / 2;
        canvas.magnifierY = e.getY() - viewer.magnifierSize / 2;
        canvas.refreshMagnifier();
    }
}

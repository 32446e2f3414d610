/*
 * Shows one page image centred in a Swing panel and lets the user draw, move and resize a crop
 * rectangle over it, pan the enclosing viewport by dragging, change pages with keys, print the
 * page and view a magnifier lens. A selection state drives the mouse handlers: 0 means no
 * cropping, 1 means a new rectangle is being drawn, and 2 means a rectangle exists and can be
 * moved or resized. paint draws according to that state and the mouseDown flag. The image bounds
 * are captured on the first paint after setPageImage, and the handlers clamp to them. The owning
 * ScanPanel changes the state through the static helpers, and saveTmpCropImg maps the selection
 * onto the page's full-size image and stores the cut in croppedImage.
 */
package scanner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RasterFormatException;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Crop, pan and magnifier surface for one page, acting as its own mouse, motion and key listener
 * and as a one-page Printable.
 */
public final class CropPanel extends JPanel implements KeyListener, MouseListener,
		MouseMotionListener, Printable {

	final ScanPanel owner;

	/**
	 * Starts as a 1x1 image so paint, print and getPreferredSize have an image to measure before
	 * setPageImage supplies the real page.
	 */
	BufferedImage pageImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	private Point dragStart;

	BufferedImage croppedImage;
	
	String message;
	
	/**
	 * selectionState holds 0, 1 or 2 as set by the handlers and static helpers. panelWidth and
	 * panelHeight hold the panel size in paint, and in paint state 1 and saveTmpCropImg they are
	 * reused for the selection width and height. imageX and imageY are recomputed on every paint
	 * as the centred image origin.
	 */
	int selectionState=0, cropX, cropY, cropRight, cropBottom, panelWidth, panelHeight,
		currentX, currentY, startX, startY, imageX, imageY, shiftX, shiftY, 
		imageLeft, imageTop;
	
	/**
	 * The bounds fields are copied from the image edges once per page and are the limits that
	 * drawing, moving and resizing clamp to.
	 */
	private int deltaX, deltaY, grabOffsetX, grabOffsetY,
		imageRight, imageBottom, imageTopAlt,
		boundsTop, boundsLeft, boundsBottom, boundsRight, imageBottomAlt;
	
	/**
	 * boundsSet is cleared by setPageImage so that the next paint recaptures the edges for the new
	 * image size.
	 */
	boolean hasSelection = false, boundsSet = false, mouseDown = false;

	/**
	 * The current crop rectangle in panel coordinates; resizing and moving edit this object in
	 * place.
	 */
	Rectangle selection;
	
	/**
	 * One-shot flag: when set, the next non-magnifier paint draws only the page and then clears
	 * the flag, so no selection is drawn.
	 */
	boolean skipPaint = false;
	
	private float[] dashPattern = { 1.5f };
	
	/**
	 * A dashed 3 px border with 1.5 px dashes and gaps, used for the selection outline.
	 */
	private BasicStroke dashStroke = new BasicStroke(3.0f,
	     BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 3.0f, dashPattern, 0f);
	
	/**
	 * Both end points are (0,0) and the paint is cyclic, so the border colour comes from this
	 * degenerate blue-to-white gradient.
	 */
	private GradientPaint gradientPaint;
	
	/**
	 * magnifierRect is the on-screen lens box; imageRect is where the page sits in panel
	 * coordinates while the magnifier runs.
	 */
	public Rectangle magnifierRect, imageRect;
	
	/**
	 * Size of the source region that the lens enlarges, which is the lens size divided by the
	 * scale.
	 */
	private Dimension scaledSize;

	CropPanel(final ScanPanel owner) {
		this.owner = owner;
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		magnifierRect = new Rectangle(0, 0, owner.magnifierSize, owner.magnifierSize);
		imageRect = new Rectangle(0, 0, 0, 0);
		// setScale reads magnifierRect, so it must run after the lens box is created on the line
		// above.
		setScale(owner.magnifierScale);
		addComponentListener(new ResizeListener(this, owner));
		this.gradientPaint = new GradientPaint(0.0f, 0.0f, Color.blue, 0.0f, 0.0f, Color.white, true);
	}

	public final void startMagnifier() {
		// Adds owner.magnifierListener alongside this panel's own listeners; mouseDragged returns
		// early while the magnifier is on, so the lens handles drags.
		owner.isAssistMsg = true;
		owner.refreshStatusLabel(owner.defaultColor, "Change Size and Scale as required. Press 'Hide Magnifier' button to return back to Normal mode", owner.blankIcon);
		owner.magnifierOn = true;
		this.addMouseListener(owner.magnifierListener);
		this.addMouseMotionListener(owner.magnifierListener);
		// The position comes from imageLeft and imageTop captured at the first paint, and the size
		// from the displayed image; updateLayout then recentres the box.
		imageRect = new Rectangle(owner.imagePanel.imageLeft, owner.imagePanel.imageTop,
				owner.imagePanel.pageImage.getWidth(), owner.imagePanel.pageImage.getHeight());
		updateLayout();
	}

	public final void stopMagnifier() {
		owner.clearStatusLabel();
		owner.magnifierOn = false;
		this.removeMouseListener(owner.magnifierListener);
		this.removeMouseMotionListener(owner.magnifierListener);
		// Asks the owner to reset the view with its current fit mode after the lens listeners are
		// removed.
		owner.processCommand("reset", owner.fitMode, "", "", 0, 0);
		owner.isAssistMsg = false;
		validate();
		repaint();
	}

	/**
	 * Truncates to whole pixels. For example, a 150 px lens at scale 2.5 samples a 60x60 region,
	 * and a 200 px lens at 2.0 samples 100x100.
	 */
	public final void setScale(final float magnifierScale) {
		int capturedWidth = (int) (magnifierRect.width / magnifierScale);
		int capturedHeight = (int) (magnifierRect.height / magnifierScale);
		scaledSize = new Dimension(capturedWidth, capturedHeight);
		revalidate();
		repaint();
	}

	public final void resetMagnifier() {
		magnifierRect = new Rectangle(0, 0, owner.magnifierSize, owner.magnifierSize);
		updateLayout();
	}

	final void updateLayout() {
		// Layout only matters while the lens is shown.
		if (!owner.magnifierOn) return;
		int w = owner.imagePanel.getWidth(), h = owner.imagePanel.getHeight();
		// An owner offsetX of 0 counts as not yet placed, and the lens is centred. For example, an
		// 800 px wide panel and a 200 px lens give offsetX 300.
		if (owner.offsetX == 0) {
			owner.offsetX = (w - magnifierRect.width) / 2;
			owner.offsetY = (h - magnifierRect.height) / 2;
		}
		magnifierRect.setLocation(owner.offsetX, owner.offsetY);
		// Uses the same centring formula as paint, so imageRect matches where the page is drawn.
		int imageOffsetX = (w - owner.imagePanel.pageImage.getWidth()) / 2;
		int imageOffsetY = (h - owner.imagePanel.pageImage.getHeight()) / 2;
		imageRect.setLocation(imageOffsetX, imageOffsetY);
		revalidate();
		repaint();
	}

	private BufferedImage captureMagnified() {
		int zoomWidth = scaledSize.width, zoomHeight = scaledSize.height;
		// Converts the lens position to image coordinates and moves inward by half the size
		// difference, so the sampled region is the centre of what the lens covers. For example, a
		// lens at x 300, an image at x 100, a lens 200 wide and a source 100 wide give x 250.
		int x = magnifierRect.x - imageRect.x + (magnifierRect.width - zoomWidth) / 2;
		int y = magnifierRect.y - imageRect.y + (magnifierRect.height - zoomHeight) / 2;
		// Only the far edges are pulled back here. A negative x or y reaches getSubimage, which
		// throws, and the method then returns null so paint skips the zoomed image.
		if (x + zoomWidth > pageImage.getWidth())
			x = pageImage.getWidth() - zoomWidth;
		if (y + zoomHeight > pageImage.getHeight())
			y = pageImage.getHeight() - zoomHeight;
		BufferedImage croppedImage;
		try {
			croppedImage = pageImage.getSubimage(x, y, zoomWidth, zoomHeight);
		}
		catch (RasterFormatException rfe) {
			return null;
		}
		int magBoxWidth = magnifierRect.width;
		int magBoxHeight = magnifierRect.height;
		// Construct a new image the size of the magnifier box
		BufferedImage screenshot = new BufferedImage(magBoxWidth, magBoxHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screenshot.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
		RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// Draw the cropped area of the page image
		// into the new image upsampled to fill the magnification window
		g.drawRenderedImage(croppedImage, AffineTransform.getScaleInstance(owner.magnifierScale, owner.magnifierScale));
		g.dispose();
		return screenshot;
	}

	/**
	 * Keeps the sampled centre region inside the image while letting the lens itself overhang by
	 * the margin. For example, with a 200 px lens, a 100 px source and imageRect.x 100, the margin
	 * is 50 and the smallest x is 50.
	 */
	public final void clampMagnifier(int x, int y) {
		int offsetX = (magnifierRect.width-scaledSize.width)/2;
		int offsetY = (magnifierRect.height-scaledSize.height)/2;
		if (x+offsetX < imageRect.x) {
			x = imageRect.x - offsetX;
		}
		// The left edge plus the lens width minus the margin is the right edge of the sampled
		// region, which is clamped to the image's right edge.
		if (x+magnifierRect.width-offsetX > imageRect.x + imageRect.width) {
			x = (imageRect.x + imageRect.width) - magnifierRect.width + offsetX;
		}
		if (y+offsetY < imageRect.y) {
			y = imageRect.y - offsetY;
		}
		if (y+magnifierRect.height-offsetY > imageRect.y + imageRect.height) {
			y = (imageRect.y + imageRect.height) - magnifierRect.height + offsetY;
		}
		magnifierRect.setLocation(x, y);
		repaint();
	}

	/**
	 * paint is overridden directly; calling super.paintComponent first clears the background
	 * before the image is drawn.
	 */
	public final void paint(final Graphics g) {
		if (pageImage != null) {
			// Paint Image with Selection Line
			super.paintComponent(g);
			panelWidth = getWidth();
			panelHeight = getHeight();
			// Centres the image. The offset goes negative when the image is larger than the panel.
			imageX = (panelWidth - pageImage.getWidth()) / 2;
			imageY = (panelHeight - pageImage.getHeight()) / 2;
			g.drawImage(pageImage, imageX, imageY, null);
			// The edge and bounds fields are set only on the first paint after setPageImage. Later
			// paints at another panel size move imageX and imageY but keep these edges.
			if (!boundsSet) {
				imageLeft = imageX;
				imageTop = imageY;
				imageRight = imageLeft+pageImage.getWidth();
				imageTopAlt = imageTop;
				imageBottom = imageTop+pageImage.getHeight();
				imageBottomAlt = imageTopAlt+pageImage.getHeight();
				boundsLeft = imageLeft;
				boundsTop = imageTop;
				boundsRight = imageRight;
				boundsBottom = imageBottom;
				boundsSet = true;
			}
			// While the magnifier is on, the lens is drawn instead of any selection.
			if (owner.magnifierOn) {
				setCursor(Cursor.getDefaultCursor());
				Graphics2D g2d = (Graphics2D) g; // Taking Screen shot of selected Area to
				// magnify
				// Set Upsampling
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				// Get the sub-image based on the position and size of the
				// overlay window
				BufferedImage zoomImage = captureMagnified();
				// Display the result
				if (zoomImage != null)
					g2d.drawImage(zoomImage, magnifierRect.x, magnifierRect.y, null);
				// Draw the red rectangle around the resulting image
				g2d.setPaint(Color.red);
				g2d.setStroke(new BasicStroke(2.0f));
				g2d.draw(magnifierRect);
			}
			else {
				// Consumes a pending skipPaint, so this paint shows the page without a selection.
				if (skipPaint) {
					skipPaint = false;
					return;
				}
				if (selectionState == 1 && mouseDown) {
					// Draw new Selection
					if (currentX > boundsRight) currentX = boundsRight;
					if (currentY > boundsBottom) currentY = boundsBottom;
					if (currentX < boundsLeft) currentX = boundsLeft;
					if (currentY < boundsTop) currentY = boundsTop;
					// The rectangle takes its minimum corner and absolute extents, so it can be
					// dragged in any direction. For example, a start at (300,200) and a pointer at
					// (250,260) give (250,200,50,60).
					deltaX = (startX - currentX);
					deltaY = (startY - currentY);
					panelWidth = -deltaX;
					panelHeight = -deltaY;
					if (panelWidth < 0) panelWidth = -panelWidth;
					if (panelHeight < 0) panelHeight = -panelHeight;
					selection = new Rectangle(Math.min(startX, currentX), Math.min(startY, currentY), panelWidth, panelHeight);
					Graphics2D g2 = (Graphics2D)g;
					// An alpha of 15 gives a faint blue tint that leaves the page visible under
					// the selection.
					g2.setColor(new Color(0, 0, 255, 15));
					g2.fill(selection);
					g2.setStroke(dashStroke);
					g2.setPaint(gradientPaint);
					g2.draw(selection);
				}
				else if (selectionState == 2 && mouseDown) {
					// Display the current selection
					Graphics2D g2 = (Graphics2D)g;
					
					g2.setColor(new Color(0, 0, 255, 15));
					g2.fill(selection);
					g2.setStroke(dashStroke);
					g2.setPaint(gradientPaint);
					g2.draw(selection);
				}
			}
		}
	}

	public final void mouseClicked(MouseEvent e) {}

	public final void mouseEntered(MouseEvent e) {
		// Focus is taken when the pointer enters, so the page keys in keyPressed work without a
		// click.
		this.setFocusable(true);
		this.requestFocusInWindow(true);
	}

	public final void mousePressed(MouseEvent e) {
		// Initialize the drag
		owner.clearStatusLabel();
		startX = e.getX();
		startY = e.getY();
		// A press counts as a drag only when it lies within the captured image bounds, edges
		// included. A press outside drops hasSelection.
		if (startX >= boundsLeft && startY >= boundsTop
			&& startY <= boundsBottom && startX <= boundsRight) {
			mouseDown = true;
		}
		else {
			mouseDown = false;
			hasSelection = false;
		}
		// With an existing selection, the press is taken as a grab. The offsets keep the
		// rectangle's corner at the same distance from the pointer during a move.
		if (selectionState == 2 && mouseDown && hasSelection) {
			// Lets MOVE the Selection with the mouse press instead
			Point p;
			grabOffsetX = selection.x - e.getX();
			grabOffsetY = selection.y - e.getY();
			p = e.getPoint();
			// A press that is neither inside the rectangle nor within 3 px of it starts a new
			// rectangle from this point.
			if (!selection.contains(e.getX(), e.getY()) && !isNearSelection(p)) {
				selectionState = 1;
				startX = e.getX();
				startY = e.getY();
			}
		}
		else if (owner.scrollable) {
			dragStart = e.getPoint();
			setCursorByName("cursor_drag_hand");
		}
	}

	private boolean isNearSelection(Point point) {
		// Works on a clone grown by 3 px on each side, so the selection is unchanged. The margin
		// matches the 3 px edge tests in mouseMoved.
		Rectangle grow = (Rectangle)selection.clone();
		grow.grow(3, 3);
		return grow.contains(point);
	}

	public final void mouseReleased(MouseEvent e) {
		// A release at the press point counts as a click, and the selection becomes empty.
		// selectionState is left as it was.
		if (startX == e.getX() && startY == e.getY()) {
			mouseDown = false;
			hasSelection = false;
			selection = new Rectangle(0, 0, 0, 0);
		}
		else if (selectionState == 1) {
			// Entering state 2 with mouseDown true makes paint keep drawing the finished
			// rectangle.
			if (mouseDown || hasSelection) {
				ImageWatermark.logLine("mouseReleased, Rectangle is valid as it is within the Image Coordinates");
				selectionState = 2;
				hasSelection = true;
				mouseDown = true;
				message = "";
				// With crop-on-release, the crop command runs at once and the toolbar returns to
				// its enable-crop state. The logged text is the string processCommand returns.
				if (owner.cropOnRelease && mouseDown) {
					ImageWatermark.logLine(owner.processCommand("IE_cropImage", "", "", "", 0, 0, 0));
                    owner.cropOnReleaseBox.setEnabled(false);
					owner.setButtonsEnabled("ON","OFF");
                    owner.enableCropButton.setToolTipText("Enable Crop");
                    URL imageURL = ScanPanel.class.getResource("/icons/enableCrop.gif");
                    Icon icon = new ImageIcon(imageURL);
                    owner.enableCropButton.setIcon(icon);
                    owner.cropAction = "ENABLE";					
					if (owner.devMgrCtrlsFlag.equals("Y")) {
						owner.selectDeviceButton.setEnabled(true);
						owner.updateDeviceControls();
					}
                    if (owner.customWmBtnFlag.equals("Y")) {
                        owner.customWmSeparator.setEnabled(true);
                        owner.customWmButton.setEnabled(true);
                    }
                    owner.isAssistMsg = false;
                    owner.clearStatusLabel();
				}
			}
			else {
				owner.errorMessage = "Crop Area is outside the Image coordinates. Redraw within the image itself.";
				owner.displayErrorMessage(owner.errorMessage);
			}
		}
		else if (selectionState == 2) {
			return;
		}
		else if (owner.scrollable) {
			setCursorByName("cursor_hand");
		}
	}

	public final void mouseExited(MouseEvent e) {}

	/**
	 * The magnifier listener handles drags while the lens is shown.
	 */
	public final void mouseDragged(MouseEvent e) {
		if (owner.magnifierOn) return;
		if (selectionState == 1) { // Rectangle Selection
			currentX = e.getX();
			currentY = e.getY();
			// Repaints once the pointer has left the press point, in any direction; paint builds
			// the rectangle from the two corners.
			if (currentX != startX && currentY != startY) {
				repaint();
			}
		}
		else if (selectionState == 2) { // existing selection
			// oldBounds, bounds and selection all refer to the same rectangle. Each branch reads
			// its fields before setRect overwrites them, which makes the resize edit the selection
			// in place.
			Rectangle oldBounds = selection;
			selection.getFrame();
			Rectangle bounds = oldBounds;
			int cursor = getCursor().getType();
			int x = e.getX();
			int y = e.getY();
			// The pointer is clamped to the image bounds, so a resized edge cannot leave the page.
			if (y < boundsTop) y = boundsTop;
			if (x < boundsLeft) x = boundsLeft;
			if (y > boundsBottom) y = boundsBottom;
			if (x > boundsRight) x = boundsRight;
			// The resize cursor chosen in mouseMoved decides which edge or corner follows the
			// pointer.
			if (cursor == Cursor.N_RESIZE_CURSOR) {
				// For example, a top at 100 with a height of 50 and a pointer at y 90 gives dy -10
				// and a height of 60, so the bottom stays at 150.
				int dy = y-bounds.y;
				int resizedHeight = bounds.height-dy;
				oldBounds.setRect(bounds.x, y, bounds.width, resizedHeight);
			}
			else if (cursor == Cursor.NW_RESIZE_CURSOR) {
				int dy = y - bounds.y;
				int resizedHeight = bounds.height - dy;
				int dx = x - bounds.x;
				int resizedWidth = bounds.width - dx;
				oldBounds.setRect(x, y, resizedWidth, resizedHeight);
			}
			else if (cursor == Cursor.W_RESIZE_CURSOR) {
				int dx = x - bounds.x;
				int resizedWidth = bounds.width - dx;
				oldBounds.setRect(x, bounds.y, resizedWidth, bounds.height);
			}
			else if (cursor == Cursor.SW_RESIZE_CURSOR) {
				int dy = y - bounds.y;
				int dx = x - bounds.x;
				int resizedWidth = bounds.width - dx;
				// The left edge follows x as in the west case, and the height becomes the distance
				// from the fixed top to the pointer.
				oldBounds.setRect(bounds.x + dx, bounds.y, resizedWidth, dy);
			}
			else if (cursor == Cursor.S_RESIZE_CURSOR) {
				int resizedHeight = y - bounds.y;
				oldBounds.setRect(bounds.x, bounds.y, bounds.width, resizedHeight);
			}
			else if (cursor == Cursor.SE_RESIZE_CURSOR) {
				int dy = y - bounds.y;
				int dx = x - bounds.x;
				oldBounds.setRect(bounds.x, bounds.y, dx, dy);
			}
			else if (cursor == Cursor.E_RESIZE_CURSOR) {
				int resizedWidth = x - bounds.x;
				oldBounds.setRect(bounds.x, bounds.y, resizedWidth, bounds.height);
			}
			else if (cursor == Cursor.NE_RESIZE_CURSOR) {
				int resizedWidth = x - bounds.x;
				int dy = y - bounds.y;
				int resizedHeight = bounds.height - dy;
				oldBounds.setRect(bounds.x, bounds.y + dy, resizedWidth, resizedHeight);
			}
			else if (cursor == Cursor.MOVE_CURSOR) {
				// The move uses the raw pointer and the grab offsets, then pushes the rectangle
				// back inside the bounds. For example, with boundsRight 700, a width of 100 and a
				// right end at 720, x becomes 600.
				selection.setLocation(e.getX()+grabOffsetX, e.getY()+grabOffsetY);
				repaint();
				int oldX = selection.x;
				int oldY = selection.y;
				int x2 = oldX+selection.width;
				int y2 = oldY+selection.height;
				boolean change = false;
				if (oldX < boundsLeft) {
					oldX = boundsLeft;
					change = true;
				}
				if (oldY < boundsTop) {
					oldY = boundsTop;
					change = true;
				}
				if (x2 > boundsRight) {
					oldX = boundsRight-selection.width;
					change = true;
				}
				if (y2 > boundsBottom) {
					oldY = boundsBottom-selection.height;
					change = true;
				}
				if (change)
					selection.setLocation(oldX, oldY);
			}
			repaint();
		}
		else if (owner.scrollable) {
			setCursorByName("cursor_drag_hand");
			// The image panel's parent must be a JViewport for panning.
			JViewport viewPort = (JViewport)owner.imagePanel.getParent();
			Point p = viewPort.getViewPosition();
			// The view moves opposite to the pointer and is clamped between 0 and the view size
			// minus the visible extent.
			p.x -= e.getPoint().x - dragStart.x;
			p.y -= e.getPoint().y - dragStart.y;
			p.x = Math.max(0, Math.min(viewPort.getViewSize().width - viewPort.getWidth(), p.x));
			p.y = Math.max(0, Math.min(viewPort.getViewSize().height - viewPort.getHeight(), p.y));
			int deltaX = p.x - viewPort.getViewPosition().x;
			int deltaY = p.y - viewPort.getViewPosition().y;
			viewPort.setViewPosition(p);
			// Panning shifts the panel under the pointer, so the start is moved by the scroll
			// actually applied. For example, with a view at 100 and a drag from x 50 to 40, the
			// view goes to 110, delta is 10 and the next start is 50.
			dragStart = e.getPoint();
			dragStart.x += deltaX;
			dragStart.y += deltaY;
		}
	}

	public final void mouseMoved(MouseEvent e) {
		Point p;
		// No cursor changes happen while cropping is off.
		if (selectionState == 0) return;
		// The crosshair shows over the image edges captured at the first paint.
		if (e.getX() >= imageLeft && e.getX() <= imageRight
			&& e.getY() >= imageTop && e.getY() <= imageBottomAlt) {
			setCursorByName("cross");
		}
		else {
			setCursorByName("default");
		}
		if (selectionState == 1) return;
		// Points inside the rectangle get the move cursor. Resize cursors are therefore only for
		// points just outside it, within the 3 px margin.
		if (selection.contains(e.getX(), e.getY())) {
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			return;
		}
		p = e.getPoint();
		try {
			if (!isNearSelection(p)) {
				if (getCursor() != Cursor.getDefaultCursor()) {
					if (hasSelection)
						setCursorByName("cross");
					else
						setCursorByName("default");
				}
				return;
			}
		}
		catch (Exception ex) {
			return;
		}
		Rectangle shrink = (Rectangle)selection.clone();
		shrink.grow(-3, -3);
		// Outcode against the shrunken rectangle gives the side or corner the point lies beyond.
		// The OUT_ constants are distinct bits, so the sums in the cases equal combined codes.
		int direction = shrink.outcode(p.x, p.y);
		switch (direction) {
		case (java.awt.Rectangle.OUT_LEFT):
			// Each case sets a resize cursor only when the point is within 3 px of the matching
			// edge or of both corner edges.
			if (3 > Math.abs(p.x-selection.x))
				setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			break;
		case (java.awt.Rectangle.OUT_TOP):
			if (3 > Math.abs(p.y-selection.y))
				setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			break;
		case (java.awt.Rectangle.OUT_TOP + java.awt.Rectangle.OUT_LEFT):
			if (3 > Math.abs(p.y-selection.y)
				&& 3 > Math.abs(p.x-selection.x))
				setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			break;
		case (java.awt.Rectangle.OUT_RIGHT):
			if (3 > Math.abs(p.x-(selection.x+selection.width)))
				setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			break;
		case (java.awt.Rectangle.OUT_TOP + java.awt.Rectangle.OUT_RIGHT):
			if (3 > Math.abs(p.x-(selection.x+selection.width))
				&& 3 > Math.abs(p.y-selection.y))
				setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			break;
		case (java.awt.Rectangle.OUT_BOTTOM):
			if (3 > Math.abs(p.y-(selection.y+selection.height)))
				setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			break;
		case (java.awt.Rectangle.OUT_LEFT + java.awt.Rectangle.OUT_BOTTOM):
			if (3 > Math.abs(p.x-selection.x)
				&& 3 > Math.abs(p.y-(selection.y+selection.height)))
				setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			break;
		case (java.awt.Rectangle.OUT_RIGHT + java.awt.Rectangle.OUT_BOTTOM):
			if (3 > Math.abs(p.x-(selection.x+selection.width))
				&& 3 > Math.abs(p.y-(selection.y+selection.height)))
				setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			break;
		// Any other point resets the cursor to the cross or the default, depending on whether a
		// selection exists.
		default:
			if (hasSelection)
				setCursorByName("cross");
			else
				setCursorByName("default");
		}
 
	}

	public final Dimension getPreferredSize() {
		if (owner.magnifierOn) {
			// When the scale is above 1, a margin equal to the lens size minus the source size is
			// added, matching the overhang clampMagnifier allows. For example, an 800 px image
			// with a 200 px lens and a 100 px source gives 900.
			int width = pageImage.getWidth()+ (owner.magnifierScale > 1.00f ? (magnifierRect.width-scaledSize.width) : 0);
			int height = pageImage.getHeight()+ (owner.magnifierScale > 1.00f ? (magnifierRect.height-scaledSize.height) : 0);
			return new Dimension(width, height);
		}
		return new Dimension(pageImage.getWidth(), pageImage.getHeight());
	}

	public final int print(final Graphics graphics, final PageFormat pf, final int index) {
		Graphics2D g2 = (Graphics2D) graphics;
		// The panel prints its one page, index 0.
		if (index > 0)
			return Printable.NO_SUCH_PAGE;
		
		// Taking the smaller ratio fits the whole page into the imageable area while keeping its
		// aspect. For example, a 468x648 area and a 1000x1000 image give 0.468, a 468x468 image
		// and offsetY 90.
		double wratio = pf.getImageableWidth() / pageImage.getWidth();
		double hratio = pf.getImageableHeight() / pageImage.getHeight();
		
		double scalingFactor = Math.min(wratio, hratio);
		double newWidth = pf.getImageableWidth();
		double newHeight = pf.getImageableHeight();
		int sWidth = (int) (pageImage.getWidth() * scalingFactor);
		int sHeight = (int) (pageImage.getHeight() * scalingFactor);
		int offsetX = (int) (newWidth - sWidth) / 2;
		int offsetY = (int) (newHeight - sHeight) / 2;
		// Offsets are relative to the imageable origin, which is applied by this translate.
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.drawImage(pageImage, offsetX, offsetY, (int) (pageImage.getWidth() * scalingFactor), (int) (pageImage.getHeight() * scalingFactor), this);
		return Printable.PAGE_EXISTS;
	}
	
	private void setCursorByName(final String name) {
		// Only "hand", "cross" and "default" map to built-in cursors, with case ignored. Any other
		// name is loaded through the owner and kept in owner.customCursor.
		if (name.equalsIgnoreCase("hand")) {
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		else if (name.equalsIgnoreCase("cross")) {
			setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		}
		else if (name.equalsIgnoreCase("default")) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		else {
			owner.customCursor = owner.loadCursor(name);
			setCursor(owner.customCursor);
		}
	}

	public final void keyTyped(KeyEvent e) {}

	public final void keyPressed(KeyEvent e) {
		String keyString, modString, tmpString, locString;
		int id = e.getID();
		if (id == KeyEvent.KEY_TYPED) {
			char c = e.getKeyChar();
			keyString = "key character = '" + c + "'";
		}
		else {
			int keyCode = e.getKeyCode();
			keyString = "key code = " + keyCode + " (" + KeyEvent.getKeyText(keyCode) + ")";
			// Page Up and Up go to the previous page, Page Down and Down to the next, and Home to
			// the first. Each needs at least one displayed image.
			if ((keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_UP) && owner.dispImages.size() > 0) {
					owner.previousPage();
			} else if ((keyCode == KeyEvent.VK_PAGE_DOWN || keyCode == KeyEvent.VK_DOWN) && owner.dispImages.size() > 0) {
					owner.nextPage();
			} else if (keyCode == KeyEvent.VK_HOME  && owner.dispImages.size() > 0) {
					owner.firstPage();
			} else if (keyCode == KeyEvent.VK_END  && owner.dispImages.size() > 0) {
				// End goes to the last page only once the owner reports acquisition finished;
				// otherwise the status shows a loading warning.
				if (owner.acquired)
					owner.lastPage();
				else
					owner.refreshStatusLabel(owner.warnColor, "Still Loading Pages. Please Wait.....", owner.loadingIcon);
			}
		}
		int modifiersEx = e.getModifiersEx();
		modString = "modifiers = " + modifiersEx;
		tmpString = KeyEvent.getModifiersExText(modifiersEx);
		if (tmpString.length() > 0) {
			modString += " (" + tmpString + ")";
	    }
	    else {
	        modString += " (no modifiers)";
	    }
	    tmpString = "action key? ";
	    if (e.isActionKey()) {
	        tmpString += "YES";
	    }
	    else {
	        tmpString += "NO";
	    }
	    locString = "key location: ";
	    int location = e.getKeyLocation();
	    if (location == KeyEvent.KEY_LOCATION_STANDARD) {
	        locString += "standard";
	    }
	    else if (location == KeyEvent.KEY_LOCATION_LEFT) {
	        locString += "left";
	    }
	    else if (location == KeyEvent.KEY_LOCATION_RIGHT) {
	        locString += "right";
	    }
	    else if (location == KeyEvent.KEY_LOCATION_NUMPAD) {
	        locString += "numpad";
	    }
	    else {
	        locString += "unknown";
	    }
	}

	public final void keyReleased(KeyEvent e) {}

	/**
	 * Sets skipPaint to false whatever value is passed and returns false.
	 */
	static boolean clearSkipPaint(CropPanel panel, boolean value) {
		panel.skipPaint = false;
		return false;
	}

	// Cuts the selection out of the current page's full-size image,
	// scaling the selection from display to image coordinates
	static void saveTmpCropImg(CropPanel panel) {
		// The crop corners are taken relative to the image origin computed at the last paint.
		panel.cropX = panel.selection.x - panel.imageX;
		panel.cropY = panel.selection.y - panel.imageY;
		panel.cropRight = panel.selection.x + panel.selection.width - panel.imageX;
		panel.cropBottom = panel.selection.y + panel.selection.height - panel.imageY;
		try {
			// Absolute differences give the width and height in display pixels.
			panel.panelWidth = panel.cropX - panel.cropRight;
			panel.panelHeight = panel.cropY - panel.cropBottom;
			panel.panelWidth = -panel.panelWidth;
			panel.panelHeight = -panel.panelHeight;
			if (panel.panelWidth < 0) panel.panelWidth = -panel.panelWidth;
			if (panel.panelHeight < 0) panel.panelHeight = -panel.panelHeight;
			// An edited version of the page is preferred to the original when one is stored for
			// this index.
			if (panel.owner.editedImages.get(panel.owner.pageIndex) != null)
				panel.owner.currentImage = (BufferedImage) panel.owner.editedImages.get(panel.owner.pageIndex);
			else
				panel.owner.currentImage = (BufferedImage) panel.owner.images.get(panel.owner.pageIndex);
			ImageWatermark.logLine("saveTmpCropImg(), Rotation Degrees: " + panel.owner.rotations.get(panel.owner.pageIndex)
					+ ", Orig/Alt W/H: " + panel.owner.currentImage.getWidth() + "/" + panel.owner.currentImage.getHeight()
					+ ", ip Image W/H: " + panel.pageImage.getWidth() + "/" + panel.pageImage.getHeight());
			// A non-zero stored rotation goes to the owner's setRotatedImage, and the log on the
			// next line reports the current image's size after that call.
			if (((Double) panel.owner.rotations.get(panel.owner.pageIndex)).doubleValue() != 0.0) {
				panel.owner.setRotatedImage((Double) panel.owner.rotations.get(panel.owner.pageIndex));
				ImageWatermark.logLine("After rotation, Orig/Alt W/H: " + panel.owner.currentImage.getWidth() + "/" + panel.owner.currentImage.getHeight());
			}
			double heightRatio, widthRatio;
			// Both branches end with the ratio of full-size to displayed size, with display over
			// full used only when the sizes are equal, where both give 1. For example, a 600 px
			// display of a 2400 px image gives 4.0, so cropX 50 becomes srcX 200.
			if (panel.owner.currentImage.getHeight() <= panel.pageImage.getHeight()
				&& panel.owner.currentImage.getWidth() <= panel.pageImage.getWidth()) {
				if (panel.owner.currentImage.getHeight() >= panel.pageImage.getHeight()
					&& panel.owner.currentImage.getWidth() >= panel.pageImage.getWidth()) {
					heightRatio = (double) panel.pageImage.getHeight() / panel.owner.currentImage.getHeight();
					widthRatio = (double) panel.pageImage.getWidth() / panel.owner.currentImage.getWidth();
				}
				else {
					heightRatio = (double) panel.owner.currentImage.getHeight() / panel.pageImage.getHeight();
					widthRatio = (double) panel.owner.currentImage.getWidth() / panel.pageImage.getWidth();
				}
			}
			else {
				heightRatio = (double) panel.owner.currentImage.getHeight() / panel.pageImage.getHeight();
				widthRatio = (double) panel.owner.currentImage.getWidth() / panel.pageImage.getWidth();
			}
			// shiftX and shiftY keep the display-space size, because panelWidth and panelHeight
			// are overwritten with the image-space size next.
			panel.shiftX = panel.panelWidth;
			panel.shiftY = panel.panelHeight;
			int srcX = (int) Math.round(widthRatio * panel.cropX);
			int srcY = (int) Math.round(heightRatio * panel.cropY);
			panel.panelWidth = (int) Math.round(widthRatio * panel.shiftX);
			panel.panelHeight = (int) Math.round(heightRatio * panel.shiftY);
			try {
				BufferedImage source = panel.owner.toBufferedImage(panel.owner.currentImage);
				// getSubimage throws when the scaled region passes the source edges. The handler
				// stores a message, empties the selection and repaints.
				panel.croppedImage = source.getSubimage(srcX, srcY, panel.panelWidth, panel.panelHeight);
				ImageWatermark.logLine(panel.owner.indent + "New Cropped Img W/H: " + panel.croppedImage.getWidth() + "/" + panel.croppedImage.getHeight());
			}
			catch (Exception ex) {
				panel.message = "Selected Area is OUT of Image's Page Size! \n\nRedraw the Selection Area within the Page's Coordinates.";
				panel.selection = new Rectangle(0, 0, 0, 0);
				panel.repaint();
			}
		}
		catch (Exception ex) {
			System.err.println("saveTmpCropImg Exception: " + ex);
		}
		// The working image is flushed and released after the crop attempt, whether it succeeded
		// or not.
		panel.owner.currentImage.flush();
		panel.owner.currentImage = null;
	}

	/**
	 * Clears hasSelection and returns false.
	 */
	static boolean clearHasSelection(CropPanel panel, boolean value) {
		panel.hasSelection = false;
		return false;
	}

	/**
	 * Clears mouseDown and returns false.
	 */
	static boolean clearMouseDown(CropPanel panel, boolean value) {
		panel.mouseDown = false;
		return false;
	}

	/**
	 * Sets the state to 0, no cropping, and returns 0.
	 */
	static int clearSelectionState(CropPanel panel, int state) {
		panel.selectionState = 0;
		return 0;
	}

	/**
	 * Enters state 1 with no selection and no drag, so the next press inside the image starts a
	 * new rectangle.
	 */
	static void enableCrop(CropPanel panel) {
		panel.skipPaint = false;
		panel.selectionState = 1;
		panel.hasSelection = false;
		panel.mouseDown = false;
		panel.setCursorByName("cross");
	}

	/**
	 * Returns to state 0, zeroes the drag points and restores the pan or default cursor. The
	 * repaint then draws no selection.
	 */
	static void resetCrop(CropPanel panel) {
		panel.selectionState = 0;
		panel.startX = 0;
		panel.startY = 0;
		panel.currentX = 0;
		panel.currentY = 0;
		panel.hasSelection = false;
		panel.mouseDown = false;
		if (panel.owner.scrollable)
			panel.setCursorByName("cursor_hand");
		else
			panel.setCursorByName("default");
		panel.repaint();
	}

	static void applyCursor(CropPanel panel, String name) {
		panel.setCursorByName(name);
	}

	/**
	 * Clearing boundsSet makes the next paint recapture the edges and bounds for the new image
	 * size.
	 */
	static void setPageImage(CropPanel panel, BufferedImage image) {
		panel.boundsSet = false;
		panel.pageImage = image;
		panel.validate();
		panel.repaint();
	}

}

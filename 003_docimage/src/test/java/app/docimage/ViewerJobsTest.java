/*
 * Exercises the viewer's jobs one per test on a fresh panel from ViewerFixture, pressing toolbar
 * buttons, setting combos and lists on the event thread and dispatching synthetic mouse events,
 * then checking the panel's fields. Documents are written by the fixture into a per-test temporary
 * folder, so widths such as 400 + 10 i for TIFF page i and 300 for a single image tell pages
 * apart. JUnit closes only the registered fixture; tests that build a second one with other page
 * parameters close it in a finally block.
 */
package app.docimage;

import static app.docimage.ViewerFixture.byText;
import static app.docimage.ViewerFixture.onEdt;
import static app.docimage.ViewerFixture.press;
import static app.docimage.ViewerFixture.pressLater;
import static app.docimage.ViewerFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.swing.JTextField;
import javax.swing.JViewport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import testsupport.DialogCloser;

/** One short test per viewer job, run from the panel as EIM_Applet builds it. */
class ViewerJobsTest {
    /**
     * A new folder for each test, so files written by one test are not seen by another.
     */
    @TempDir
    File dir;
    /**
     * Created with each test instance, so each test gets a newly built panel, and afterEach
     * disposes it.
     */
    @RegisterExtension
    final ViewerFixture v = new ViewerFixture();
    /**
     * Read in the field initializer, after the fixture's constructor has finished building the
     * panel.
     */
    final DocumentViewerPanel p = v.panel;

    private void openTiff(int pages) throws Exception {
        // Page i of the TIFF is (400 + 10 i) x 600, so page widths identify pages in the checks
        // below.
        v.open(ViewerFixture.tiff(dir, "doc.tif", pages));
    }

    private void drag(java.awt.Component c, int x1, int y1, int x2, int y2) throws Exception {
        // Press, one drag and release are dispatched on the event thread with one timestamp;
        // dispatchEvent runs the listeners before it returns, so the gesture is complete when
        // onEdt returns.
        onEdt(() -> {
            long t = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    @Test
    void singleImageOpensAsOnePage() throws Exception {
        v.open(ViewerFixture.image(dir, "one.png", "png"));
        // A PNG opens as a one-page document whose original image keeps its 300 pixel width and
        // whose extension is taken as png.
        assertEquals(1, p.totalPages);
        assertEquals(300, p.originalImages.get(0).getWidth());
        assertEquals("png", p.docExtension);
    }

    @Test
    void navigationByButtonsComboAndThumbnails() throws Exception {
        openTiff(4);
        // currentIndex is zero-based: next from page 1 gives 1, and last gives 3 in a four-page
        // document.
        press(v.button("EIS_next"));
        assertEquals(1, p.currentIndex);
        press(v.button("EIS_last"));
        assertEquals(3, p.currentIndex);
        press(v.button("EIS_prev"));
        assertEquals(2, p.currentIndex);
        press(v.button("EIS_first"));
        assertEquals(0, p.currentIndex);
        // The combo holds one-based page numbers: selecting item 3 shows index 2, and picking
        // thumbnail 1 selects combo item 2.
        onEdt(() -> { p.pageNumberCombo.setSelectedItem(3); return null; });
        assertEquals(2, p.currentIndex);
        onEdt(() -> { p.pageList.setSelectedIndex(1); return null; });
        assertEquals(1, p.currentIndex);
        assertEquals(2, onEdt(() -> p.pageNumberCombo.getSelectedItem()));
    }

    @Test
    void zoomZoomByFitAndActualSize() throws Exception {
        openTiff(2);
        // The width after opening is the fitted width, the baseline for the zoom checks.
        int fitted = p.displayImages.get(0).getWidth();
        press(v.button("EIS_zoomin"));
        int zoomed = p.displayImages.get(0).getWidth();
        assertTrue(zoomed > fitted);
        onEdt(() -> { p.zoomStepCombo.setSelectedItem(10); return null; });
        assertEquals(1.0, p.zoomRatio);
        press(v.button("EIS_zoomout"));
        assertTrue(p.displayImages.get(0).getWidth() < zoomed);
        press(v.button("EIS_actualSize"));
        // At actual size the shown width equals page 1's own width of 400.
        assertEquals(400, p.displayImages.get(0).getWidth());
        press(v.button("EIS_fitPage"));
        assertEquals(fitted, p.displayImages.get(0).getWidth());
        press(v.button("EIS_fitWidth"));
        assertTrue(p.displayImages.get(0).getWidth() > fitted);
    }

    @Test
    void dragPansAPageLargerThanTheView() throws Exception {
        v.open(ViewerFixture.tiff(dir, "big.tif", 1) );
        // Set directly on the test thread so both zoom steps start from actual size rather than
        // the fitted ratio.
        p.zoomRatio = 1.0;
        press(v.button("EIS_zoomin"));
        press(v.button("EIS_zoomin"));
        assertTrue(p.pageExceedsView);
        JViewport port = (JViewport) p.canvas.getParent();
        // Starting from the origin makes the expected position after the drag absolute.
        onEdt(() -> { port.setViewPosition(new Point(0, 0)); return null; });
        // The drag goes 100 left and 50 up, from (300, 300) to (200, 250); the view moves the
        // other way, from (0, 0) to (100, 50).
        drag(p.canvas, 300, 300, 200, 250);
        Point at = onEdt(port::getViewPosition);
        assertEquals(new Point(100, 50), at);
    }

    @Test
    void rotateTurnsTheShownPage() throws Exception {
        openTiff(2);
        // Page 1 is 400 x 600, portrait; a quarter turn leaves a landscape display image.
        BufferedImage before = p.displayImages.get(0);
        press(v.button("EIS_rotateCW"));
        assertEquals(90.0, p.pageRotations.get(0));
        BufferedImage after = p.displayImages.get(0);
        assertTrue(after.getWidth() > after.getHeight() && before.getWidth() < before.getHeight());
        // The anticlockwise turn brings the recorded rotation back to 0.
        press(v.button("EIS_rotateACW"));
        assertEquals(0.0, p.pageRotations.get(0));
    }

    @Test
    void deleteCurrentPageAndARangeWithItsChecks() throws Exception {
        openTiff(6);
        // The DPI lists are counted first, since the checks are on how many entries each delete
        // removes.
        int dpiEntries = p.xDpiPerPage.size();
        press(v.button("EIS_next"));
        // Pressed after next, this removes page 2, leaving 5 pages, 5 thumbnails and one DPI entry
        // fewer.
        press(v.button("EIS_delCurrPage"));
        assertEquals(5, p.totalPages);
        assertEquals(5, p.pageListModel.size());
        assertEquals(dpiEntries - 1, p.xDpiPerPage.size());

        // pressLater, since the Delete Pages dialog is modal and would block press.
        pressLater(v.button("EIS_delPages"));
        Window dlg = ViewerFixture.window("Delete Pages");
        List<JTextField> f = ViewerFixture.components((Container) dlg, JTextField.class);
        // An end page of 9 is past the 5 pages left, so the dialog refuses it and the dialog
        // closer collects the message.
        onEdt(() -> { f.get(0).setText("2"); f.get(1).setText("9"); return null; });
        press(byText((Container) dlg, "OK"));
        waitFor(() -> DialogCloser.messages.size() > 0);
        assertTrue(DialogCloser.take().contains("End Page MUST be less than or equal to 5"));
        // Pages 2 to 4 remove three more, leaving 2 pages and four DPI entries fewer than at the
        // start.
        onEdt(() -> { f.get(0).setText("2"); f.get(1).setText("4"); return null; });
        press(byText((Container) dlg, "OK"));
        assertEquals(2, p.totalPages);
        assertEquals(2, p.pageListModel.size());
        assertEquals(dpiEntries - 4, p.yDpiPerPage.size());
    }

    @Test
    void addPageFromFileBeforeAndAfter() throws Exception {
        openTiff(2);
        File png = ViewerFixture.image(dir, "extra.png", "png");
        // EIS_+addO puts the chosen page before the current page: the 300-wide PNG becomes page 1
        // of 3 and is the page shown.
        pressLater(v.button("EIS_+addO"));
        ViewerFixture.chooseFile(png);
        waitFor(() -> p.totalPages == 3);
        // Lets the display updates queued by the add run before the canvas and combo are read.
        onEdt(() -> null);
        assertEquals(0, p.currentIndex);
        assertEquals(300, p.originalImages.get(0).getWidth());
        // the added page is the one shown, and the page combo counts it
        assertEquals(p.displayImages.get(0).getWidth(), p.canvas.getPreferredSize().width);
        assertEquals(3, onEdt(() -> p.pageNumberCombo.getItemCount()));
        // EIS_addO+ puts the page after the current one, so it lands at index 1 and is shown; two
        // 300-wide pages are then in the document.
        pressLater(v.button("EIS_addO+"));
        ViewerFixture.chooseFile(png);
        waitFor(() -> p.totalPages == 4);
        onEdt(() -> null);
        assertEquals(1, p.currentIndex);
        assertEquals(4, p.pageListModel.size());
        assertEquals(2, p.originalImages.stream().filter(i -> i != null && i.getWidth() == 300).count());
        // Two steps from index 1 reach index 3, shown as combo item 4.
        press(v.button("EIS_next"));
        press(v.button("EIS_next"));
        assertEquals(3, p.currentIndex);
        assertEquals(4, onEdt(() -> p.pageNumberCombo.getSelectedItem()));
    }

    // canvas point of a point of the shown page (the page is centred on the canvas)
    private int cx(int x) {
        // The page is centred when narrower than the canvas: with an 800-wide canvas and a
        // 400-wide page the offset is 200, so cx(10) is 210; Math.max keeps the offset at 0 when
        // the page is wider.
        return Math.max(0, (p.canvas.getWidth() - p.displayImages.get(p.currentIndex).getWidth()) / 2) + x;
    }

    /**
     * The same centring applied vertically, from the canvas and page heights.
     */
    private int cy(int y) {
        return Math.max(0, (p.canvas.getHeight() - p.displayImages.get(p.currentIndex).getHeight()) / 2) + y;
    }

    @Test
    void cropByButtonAndOnMouseRelease() throws Exception {
        openTiff(2);
        // The selection is dragged between page points (10, 10) and (110, 60) and then cropped by
        // the button; crop mode stays ENABLE after the crop.
        press(v.button("IE_enableCrop"));
        drag(p.canvas, cx(10), cy(10), cx(110), cy(60));
        press(v.button("IE_cropImage"));
        BufferedImage cropped = p.editedImages.get(0);
        assertTrue(cropped.getWidth() < 400 && cropped.getHeight() < 600);
        assertEquals("ENABLE", p.cropMode);

        press(v.button("EIS_next"));
        // The check box is enabled before it is selected, so the crop runs on the mouse release
        // without the crop button.
        onEdt(() -> { p.cropOnReleaseCheckBox.setEnabled(true); p.cropOnReleaseCheckBox.setSelected(true); return null; });
        press(v.button("IE_enableCrop"));
        drag(p.canvas, cx(20), cy(20), cx(80), cy(90));
        // Page 2 is 410 wide, so a narrower edited image shows the release crop took place.
        assertTrue(p.editedImages.get(1) != null && p.editedImages.get(1).getWidth() < 410);
        assertEquals("ENABLE", p.cropMode);
    }

    @Test
    void mirrorFlipGreyscaleAndRestore() throws Exception {
        // the 300 x 200 page has its red block at x 75..111, y 133..148
        v.open(ViewerFixture.image(dir, "edit.png", "png"));
        // (90, 140) lies inside the red block; (209, 140) is its mirror across the 300-pixel
        // width, 299 - 90, and is white.
        int red = p.originalImages.get(0).getRGB(90, 140);
        int white = p.originalImages.get(0).getRGB(209, 140);
        press(v.button("IE_convGrayscale"));
        // The grey pixel differs from both red and white, so it still marks the block after the
        // moves below.
        int grey = p.editedImages.get(0).getRGB(90, 140);
        assertNotEquals(red, grey);
        assertNotEquals(white, grey);
        press(v.button("IE_mirrorImage"));
        // Mirroring moves the block from x 90 to x 209 and leaves white where it was.
        assertEquals(grey, p.editedImages.get(0).getRGB(299 - 90, 140));
        assertEquals(white, p.editedImages.get(0).getRGB(90, 140));
        press(v.button("IE_flipImage"));
        // The flip then moves it from y 140 to 199 - 140 = 59.
        assertEquals(grey, p.editedImages.get(0).getRGB(299 - 90, 199 - 140));
        assertEquals(white, p.editedImages.get(0).getRGB(299 - 90, 140));
        press(v.button("IE_restoreOrigImage"));
        // Either result of the restore is accepted: no edited image, or an edited image holding
        // the original pixels.
        BufferedImage restored = p.editedImages.get(0) == null ? p.originalImages.get(0) : p.editedImages.get(0);
        assertEquals(red, restored.getRGB(90, 140));
    }

    @Test
    void magnifierWithSizeAndScale() throws Exception {
        openTiff(2);
        press(v.button("EIS_useMagnifier"));
        assertTrue(p.magnifierActive);
        // The combos hold strings; choosing 400 and 3.0 sets the panel's integer size and float
        // scale.
        onEdt(() -> { p.magnifierSizeBox.setSelectedItem("400"); p.magnifierScaleBox.setSelectedItem("3.0"); return null; });
        assertEquals(400, p.magnifierSize);
        assertEquals(3.0f, p.magnifierScale);
        drag(p.canvas, 100, 100, 150, 160);
        // The drag ends at x 150 and the expected magnifier x is that less 200, that is -50.
        assertEquals(150 - 200, p.canvas.magnifierX);
        press(v.button("EIS_useMagnifier"));
        assertFalse(p.magnifierActive);
    }

    @Test
    void closeAndReload() throws Exception {
        openTiff(3);
        press(v.button("IE_convGrayscale"));
        // Reload discards the grey edit; the wait accepts both an emptied list and a cleared first
        // entry.
        press(v.button("EIS_reloadDoc"));
        ViewerFixture.waitFor(() -> p.editedImages.isEmpty() || p.editedImages.get(0) == null);
        v.waitLoaded();
        assertEquals(3, p.totalPages);
        // Closing empties the pages and thumbnails and leaves the Document Manager button enabled.
        press(v.button("EIS_close"));
        assertEquals(0, p.totalPages);
        assertEquals(0, p.pageListModel.size());
        assertTrue(onEdt(() -> v.button("EIS_open").isEnabled()), "Document Manager opens the next document");
    }

    @Test
    void pageParametersHideThumbnails() throws Exception {
        // A second viewer built with both parameters set to N; only the registered fixture is
        // closed by JUnit, so this one is closed in finally.
        ViewerFixture hidden = new ViewerFixture("showThumbnails=N", "showZoomCtrls=N");
        try {
            assertFalse(onEdt(() -> hidden.panel.pageList.isShowing()));
            assertFalse(onEdt(() -> hidden.button("EIS_zoomin").isShowing()));
            // The print button and the canvas stay shown while thumbnails and zoom controls are
            // hidden.
            assertTrue(onEdt(() -> hidden.button("EIS_printDoc").isShowing() && hidden.panel.canvas.isShowing()));
        } finally {
            hidden.close();
        }
    }

    @Test
    void settingsCallsAndProperties() throws Exception {
        openTiff(3);
        // currentPage is one-based, so it reads 1 on the first page.
        assertEquals(3, p.getIntProperty("totalPages"));
        assertEquals(1, p.getIntProperty("currentPage"));
        assertEquals(DocumentViewerPanel.tempFilesDir, p.getStringProperty("getTempDir"));
        assertTrue(p.getStringProperty("getFileSize").trim().length() > 0);
        // The option reaches the layout only after refresh, both when hiding and when showing the
        // thumbnails again.
        onEdt(() -> { p.setToolbarOption("showThumbnails", "N"); p.refresh(); return null; });
        assertFalse(onEdt(() -> p.pageList.isShowing()));
        onEdt(() -> { p.setToolbarOption("showThumbnails", "Y"); p.refresh(); return null; });
        assertTrue(onEdt(() -> p.pageList.isShowing()));
        // the vertical layout stacks the toolbar in a scroll pane beside the page
        ViewerFixture vertical = new ViewerFixture("layout=VERTICAL");
        try {
            // Bounds are converted to panel coordinates because the two buttons can sit in
            // different parents; zoom below print and within 40 pixels across means they are
            // stacked.
            java.awt.Rectangle zoom = onEdt(() -> javax.swing.SwingUtilities.convertRectangle(
                    vertical.button("EIS_zoomin").getParent(), vertical.button("EIS_zoomin").getBounds(), vertical.panel));
            java.awt.Rectangle print = onEdt(() -> javax.swing.SwingUtilities.convertRectangle(
                    vertical.button("EIS_printDoc").getParent(), vertical.button("EIS_printDoc").getBounds(), vertical.panel));
            assertTrue(zoom.y > print.y && Math.abs(zoom.x - print.x) < 40);
        } finally {
            vertical.close();
        }
    }

    @Test
    void trialFooterAndViewWatermarkShow() throws Exception {
        v.open(ViewerFixture.image(dir, "plain.png", "png"));
        assertTrue(onEdt(() -> {
            // The footer is looked for among the labels of the panel's last component, by the
            // version text it carries.
            for (java.awt.Component c : ((Container) p.getComponent(p.getComponentCount() - 1)).getComponents()) {
                if (c instanceof javax.swing.JLabel && ((javax.swing.JLabel) c).getText().contains(scanner.AppConfig.getVersion())) {
                    return true;
                }
            }
            return false;
        }));
        // Waits until the canvas has been sized for the shown page, so the painted copy below has
        // the page's width.
        ViewerFixture.waitFor(() -> p.canvas.getPreferredSize().width == p.displayImages.get(0).getWidth());
        ImageCanvas canvas = p.canvas;
        // The canvas is given its preferred size, the page's own, so the page sits at (0, 0) and
        // x0, y0 stay zero.
        onEdt(() -> { canvas.setSize(canvas.getPreferredSize()); return null; });
        BufferedImage shown = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> { canvas.paint(shown.getGraphics()); return null; });
        BufferedImage page = p.displayImages.get(0);
        int x0 = 0, y0 = 0;
        int differing = 0;
        // Every fifth pixel of row 5 is compared between the painted canvas and the page image;
        // one difference is enough to show something drawn over the page.
        for (int x = 0; x < page.getWidth(); x += 5) {
            if (shown.getRGB(x0 + x, y0 + 5) != page.getRGB(x, 5)) {
                differing++;
            }
        }
        assertTrue(differing > 0, "trial mark drawn over the page");
    }

    @Test
    void deletePagesTakesNumbersTypedWithSpaces() throws Exception {
        openTiff(4);
        pressLater(v.button("EIS_delPages"));
        Window dlg = ViewerFixture.window("Delete Pages");
        List<JTextField> f = ViewerFixture.components((Container) dlg, JTextField.class);
        // The spaces around 2 and 3 are accepted: pages 2 and 3 of 4 go, leaving 2.
        onEdt(() -> { f.get(0).setText(" 2"); f.get(1).setText("3 "); return null; });
        press(byText((Container) dlg, "OK"));
        assertEquals(2, p.totalPages);
    }

    @Test
    void toolbarRowsShowAgainAfterAllWereHidden() throws Exception {
        ViewerFixture vertical = new ViewerFixture("layout=VERTICAL");
        DocumentViewerPanel q = vertical.panel;
        try {
            onEdt(() -> {
                // The fourteen rows named here are hidden before zoom alone is shown again.
                for (String row : new String[] { "showPrintCtrls", "showSaveDocPrefsBtn", "showSaveDocBtn", "showZoomCtrls",
                        "showPageDispCtrls", "showRotationCtrls", "showDelPageCtrls", "showAddPgDocCtrls", "showMagnifierCtrls",
                        "showCropCtrls", "showImageEditCtrls", "showRestoreOrigBtn", "showClearDocBtn", "showReloadDocBtn" }) {
                    q.setToolbarOption(row, "N");
                }
                q.refresh();
                return null;
            });
            assertFalse(onEdt(() -> vertical.button("EIS_zoomin").isShowing()));
            onEdt(() -> { q.setToolbarOption("showZoomCtrls", "Y"); q.refresh(); return null; });
            assertTrue(onEdt(() -> vertical.button("EIS_zoomin").isShowing()));
        } finally {
            vertical.close();
        }
    }

    @Test
    void updateBackKeepsTheFileWhenItsFormatHasNoWriter() throws Exception {
        File dat = new File(dir, "page.dat");
        // PNG bytes under a .dat name: opening reads the content, while saving back looks for a
        // writer by the dat extension.
        assertTrue(ViewerFixture.image(dir, "page.png", "png").renameTo(dat));
        v.open(dat);
        press(v.button("IE_mirrorImage"));
        p.startSaveThread();
        waitFor(() -> v.shows("No image writer") || v.shows("successfully updated"));
        assertTrue(v.shows("No image writer for format dat"));
        // The file still reads as the original 300-wide page after the refused save.
        assertEquals(300, javax.imageio.ImageIO.read(dat).getWidth());
    }

    @Test
    void topToolbarShownAgainBringsTheBottomToolbarBack() throws Exception {
        onEdt(() -> { p.setToolbarOption("showTopToolbar", "N"); p.refresh(); return null; });
        // With the top toolbar hidden the open button leaves the component tree, so button returns
        // null, while the zoom button stays shown.
        assertTrue(onEdt(() -> v.button("EIS_open") == null && v.button("EIS_zoomin").isShowing()));
        onEdt(() -> { p.setToolbarOption("showTopToolbar", "Y"); p.refresh(); return null; });
        assertTrue(onEdt(() -> v.button("EIS_open").isShowing() && v.button("EIS_zoomin") != null && v.button("EIS_zoomin").isShowing()));
    }
}

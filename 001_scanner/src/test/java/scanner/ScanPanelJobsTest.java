/*
 * Runs the panel's jobs end to end in a visible JFrame. start() builds each panel through
 * EPC_Applet.startPanel with "name=value" applet parameters, and the three PNG pages written once
 * into a temp folder reach the scanner through the "twain.pages" system property. Commands are
 * fired either straight through ActionDispatcher (click) or through the real buttons (press). Each
 * onDialog call comes before the command that opens its dialog, and DialogCloser.take reads what
 * message dialogs showed.
 */
package scanner;

import static org.junit.jupiter.api.Assertions.*;
import static testsupport.UiHelpers.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testsupport.DialogCloser;

/**
 * The scanner panel's jobs, each run on a panel built as EPC_Applet.init() builds it once the
 * licence check has answered OK, with the image-folder device of stubs/ as the scanner.
 */
class ScanPanelJobsTest {
    /**
     * Static, so one folder serves every test, and the pages are written to it only once.
     */
    @TempDir
    static Path dir;
    /**
     * The page folder is kept so a test that repoints "twain.pages" can restore it.
     */
    static File pages;
    /**
     * Each test gets its own frame, which close() disposes.
     */
    private JFrame frame;

    @BeforeAll
    static void pages() throws Exception {
        // What the licence check's folder step makes before the panel is built.
        new File(System.getProperty("user.home"), ".EPC/tempfiles").mkdirs();
        pages = dir.resolve("pages").toFile();
        pages.mkdirs();
        // White A-size pages, each with a block at (100+10i, 200) of (390+10i) x 500 pixels.
        for (int i = 1; i <= 3; i++)
            ImageIO.write(page(850, 1100, 100 + 10 * i, 200, 390 + 10 * i), "png", new File(pages, "p" + i + ".png"));
        // The scanner device reads its pages from this folder; tests that change the property set
        // it back in a finally block.
        System.setProperty("twain.pages", pages.getPath());
        DialogCloser.start();
    }

    /** A white page with a blue block of bw x 500 at (x, y), a red mark in the block's bottom-right corner. */
    static BufferedImage page(int w, int h, int x, int y, int bw) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(30, 60, 160));
        g.fillRect(x, y, bw, 500);
        g.setColor(Color.RED);
        // For p1 (x 110, width 400) the 50 x 50 mark spans x 460 to 510 and y 650 to 700, so it is
        // inside the block and stays in the corner after an auto-crop.
        g.fillRect(x + bw - 50, y + 450, 50, 50);
        g.dispose();
        return img;
    }

    /**
     * Builds the frame on the event thread, then calls startPanel directly, which skips init()'s
     * licence check, and drains any dialog text raised while the panel was built.
     */
    ScanPanel start(String... params) throws Exception {
        EPC_Applet applet = new EPC_Applet();
        applet.setStub(appletStub(params));
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            frame.setSize(1280, 900);
            frame.add(applet);
            frame.setVisible(true);
        });
        applet.startPanel();
        DialogCloser.take();
        return applet.imageManager;
    }

    /**
     * The three files in the page folder give three pages for each acquire.
     */
    ScanPanel captured(String... params) throws Exception {
        ScanPanel sp = start(params);
        sp.selectDefaultDevice();
        click(sp, "acquire");
        assertEquals(3, sp.getIntProperty("totalPages"));
        return sp;
    }

    /** Fires a toolbar command on the event thread, where the buttons fire it. */
    static void click(ScanPanel sp, String command) throws Exception {
        // This bypasses the buttons, so it works even when a control is hidden or disabled;
        // press() is the stricter path that goes through the visible button.
        SwingUtilities.invokeAndWait(() -> new ActionDispatcher(sp).actionPerformed(new ActionEvent(sp, ActionEvent.ACTION_PERFORMED, command)));
    }

    /** Clicks the toolbar button that carries the command, as the user does. */
    static void press(ScanPanel sp, String command) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton b = button(sp, command);
            assertTrue(b.isShowing() && b.isEnabled(), command);
            b.doClick();
        });
    }

    static AbstractButton button(Container c, String command) {
        // Matches on the action command, not the label, so it finds a button whatever text or icon
        // it shows.
        return (AbstractButton) find(c, k -> k instanceof AbstractButton && command.equals(((AbstractButton) k).getActionCommand()));
    }

    /** The page panel once it has been painted where it stands, so its image bounds are known. */
    static CropPanel shownPage(ScanPanel sp) throws Exception {
        // Each empty invokeAndWait returns only after the events queued before it have run, so up
        // to 100 rounds let the layout and paint set boundsSet.
        for (int i = 0; i < 100 && !(sp.imagePanel.isShowing() && sp.imagePanel.boundsSet); i++)
            SwingUtilities.invokeAndWait(() -> { });
        assertTrue(sp.imagePanel.boundsSet, "page painted");
        return sp.imagePanel;
    }

    /** Press, drag and release on the page, each its own event with the repaints between, as a user draws a crop rectangle. */
    static void drawRectangle(CropPanel ip, int x, int y, int w, int h) throws Exception {
        // Each step is a type with its x and y; the drag and the release land on the far corner,
        // so w and h may be negative.
        int[][] steps = { { MouseEvent.MOUSE_PRESSED, x, y }, { MouseEvent.MOUSE_DRAGGED, x + w, y + h }, { MouseEvent.MOUSE_RELEASED, x + w, y + h } };
        for (int[] e : steps) {
            // The release carries no button-down mask, because the button is already up at that
            // point.
            int mask = e[0] == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
            // Arguments after the position: one click, not a popup trigger, and the left button.
            SwingUtilities.invokeAndWait(() -> ip.dispatchEvent(new MouseEvent(ip, e[0], 0, mask, e[1], e[2], 1, false, MouseEvent.BUTTON1)));
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    @AfterEach
    void close() throws Exception {
        // Any dialog handlers that went unused are dropped, so they cannot act on a later test's
        // dialog.
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        stopDialogHandlers();
    }

    @Test
    void selectsTheDeviceAndReadsItsCapabilities() throws Exception {
        ScanPanel sp = start();
        // With one source the device's own chooser shows no dialog.
        click(sp, "selectDevice");
        assertEquals("Image Folder Scanner", sp.deviceName);
        assertEquals("ONLINE", sp.getStringProperty("getDeviceStatus"));
        // The name is cleared so the next assertion shows that selectDefaultDevice set it again.
        sp.deviceName = null;
        sp.selectDefaultDevice();
        assertEquals("Image Folder Scanner", sp.deviceName);
        // The combo shows A4, and A4 is what captures are sent with.
        assertEquals("A4", sp.pageSizeCombo.getSelectedItem());
    }

    @Test
    void offlineDeviceIsRefused() throws Exception {
        ScanPanel sp = start();
        // A folder that does not exist makes the device report OFFLINE.
        System.setProperty("twain.pages", dir.resolve("none").toString());
        try {
            sp.selectDefaultDevice();
        } finally {
            System.setProperty("twain.pages", pages.getPath());
        }
        assertNull(sp.deviceName);
        assertEquals("OFFLINE", sp.getStringProperty("getDeviceStatus"));
    }

    @Test
    void capabilitiesDialogSetsTheSource() throws Exception {
        ScanPanel sp = start();
        sp.selectDefaultDevice();
        SK.gnome.twain.TwainSource source = SK.gnome.twain.TwainManager.getDefaultSource();
        // The source starts in the opposite states to the expected ones, so both assertions prove
        // the dialog changed them.
        source.setDuplexEnabled(false);
        source.setFeederEnabled(true);
        onDialog(d -> {
            find(d.getContentPane(), AbstractButton.class, " Use Duplex Scan? ").setSelected(true);
            find(d.getContentPane(), AbstractButton.class, "Set Capabilities").doClick();
        });
        click(sp, "setDevProps");
        // What the dialog shows is what the device receives: duplex on, the feeder (unticked) off.
        assertTrue(source.getDuplexEnabled());
        assertFalse(source.getFeederEnabled());
    }

    @Test
    void captureAutoCropsEveryEdge() throws Exception {
        ScanPanel sp = captured();
        BufferedImage first = (BufferedImage) sp.images.get(0);
        // The 400 x 500 block at (110, 200) on a white page: left and top are trimmed too.
        assertTrue(first.getWidth() <= 401 && first.getWidth() >= 398, "width " + first.getWidth());
        assertTrue(first.getHeight() <= 501 && first.getHeight() >= 498, "height " + first.getHeight());
        // currentPage is one-based, and pageIndex is its zero-based twin.
        assertEquals(1, sp.getIntProperty("currentPage"));
    }

    @Test
    void captureWithCropWhenMouseReleased() throws Exception {
        ScanPanel sp = captured("cropWhenMouseReleased=Y", "autoCropOnAcquire=Y");
        assertTrue(sp.autoCropBox.isSelected());
        assertTrue(sp.cropOnReleaseBox.isSelected());
        assertFalse(button(sp, "IE_cropImage").isVisible(), "no Crop button: the release crops");
        // cropAction reads "CANCEL" while crop mode is on and "ENABLE" once it has been left.
        assertEquals("CANCEL", sp.cropAction, "the capture ends in crop mode");
        CropPanel ip = shownPage(sp);
        // A 60 x 60 square starting 10 pixels inside the shown image's top-left corner, which is
        // on the blue block of the auto-cropped page.
        drawRectangle(ip, ip.imageLeft + 10, ip.imageTop + 10, 60, 60);
        BufferedImage cropped = (BufferedImage) sp.editedImages.get(0);
        assertNotNull(cropped, "cropped on release");
        assertEquals(new Color(30, 60, 160).getRGB(), cropped.getRGB(cropped.getWidth() / 2, cropped.getHeight() / 2));
        // A square drawn on screen gives a square crop, within 5 percent.
        assertEquals(1.0, (double) cropped.getWidth() / cropped.getHeight(), 0.05);
        assertEquals("ENABLE", sp.cropAction, "crop mode left");
    }

    @Test
    void addsDevicePagesBeforeAndAfter() throws Exception {
        ScanPanel sp = captured();
        click(sp, "next");
        // Here the pages are 400, 410, 420, and the current page is index 1; +add inserts the
        // batch before it, giving 400, 400, 410, 420, 410, 420.
        click(sp, "+add");
        assertEquals(1, sp.pageIndex, "the batch's first page is shown where page 2 stood");
        assertEquals(2, sp.getIntProperty("currentPage"));
        click(sp, "last");
        // From the last page, index 5, add+ appends the batch after it and shows its first page,
        // index 6.
        click(sp, "add+");
        assertEquals(6, sp.pageIndex);
        // Each batch keeps the device's order: pages 400, 410 and 420 wide.
        int[] widths = { 400, 400, 410, 420, 410, 420, 400, 410, 420 };
        assertEquals(widths.length, sp.getIntProperty("totalPages"));
        for (int i = 0; i < widths.length; i++)
            assertEquals(widths[i], ((BufferedImage) sp.images.get(i)).getWidth(), 2, "page " + (i + 1));
        // The host's call, without the toolbar's refresh, leaves the current page on the batch's first.
        sp.processCommand("+add", "ImageManager", "", "", 0, 0);
        // Inserting before index 6 leaves index 6 on the new batch's first page, whose width is
        // 400.
        assertEquals(6, sp.pageIndex);
        assertEquals(400, ((BufferedImage) sp.images.get(6)).getWidth(), 2);
    }

    @Test
    void addsOneFilePageBeforeAndAfter() throws Exception {
        ScanPanel sp = captured();
        File extra = dir.resolve("extra.png").toFile();
        // The block is wider than the 300-pixel page, so this page is blue nearly throughout, and
        // its width of 300 identifies it.
        ImageIO.write(page(300, 200, 0, 0, 400), "png", extra);
        // The originals are kept so assertSame can show that the adds only shift these page
        // objects.
        Object p1 = sp.images.get(0), p2 = sp.images.get(1), p3 = sp.images.get(2);
        click(sp, "next");
        // Before page 2, then after page 4 (the old page 3).
        String[][] adds = { { "+addO", "2" }, { "last", null }, { "addO+", "5" } };
        for (String[] a : adds) {
            if (a[1] != null)
                onDialog(d -> {
                    JFileChooser fc = find(d.getContentPane(), JFileChooser.class, null);
                    fc.setSelectedFile(extra);
                    fc.approveSelection();
                });
            click(sp, a[0]);
            if (a[1] != null)
                assertEquals(Integer.parseInt(a[1]), sp.getIntProperty("currentPage"), a[0] + " shows the added page");
        }
        assertEquals(5, sp.getIntProperty("totalPages"));
        assertSame(p1, sp.images.get(0));
        assertEquals(300, ((BufferedImage) sp.images.get(1)).getWidth());
        assertSame(p2, sp.images.get(2));
        assertSame(p3, sp.images.get(3));
        assertEquals(300, ((BufferedImage) sp.images.get(4)).getWidth());
        // The host's call leaves the current page on the page it added.
        sp.processCommand("+addO", extra.getPath(), "", "before", 0, 0);
        assertEquals(4, sp.pageIndex);
    }

    @Test
    void thumbnailListHasTheViewerHeightBeforeAnyCapture() throws Exception {
        ScanPanel sp = start();
        File first = dir.resolve("first.png").toFile();
        ImageIO.write(page(300, 200, 0, 0, 400), "png", first);
        sp.processCommand("+addO", first.getPath(), "", "before", 0, 0);
        SwingUtilities.invokeAndWait(() -> sp.validate());
        // Before any capture the page list must already have taken the viewer's height, more than
        // 300 pixels, and not collapsed.
        SwingUtilities.invokeAndWait(() -> assertTrue(sp.pageList.getVisibleRect().height > 300, "list height " + sp.pageList.getVisibleRect()));
    }

    @Test
    void navigatesByButtonsComboThumbnailsAndKeys() throws Exception {
        ScanPanel sp = captured();
        click(sp, "next");
        assertEquals(2, sp.getIntProperty("currentPage"));
        click(sp, "last");
        assertEquals(3, sp.getIntProperty("currentPage"));
        click(sp, "prev");
        click(sp, "first");
        assertEquals(1, sp.getIntProperty("currentPage"));
        SwingUtilities.invokeAndWait(() -> sp.pageCombo.setSelectedIndex(2));
        assertEquals(2, sp.pageIndex);
        SwingUtilities.invokeAndWait(() -> sp.pageList.setSelectedIndex(1));
        assertEquals(1, sp.pageIndex);
        // The keys as typed, reaching whatever has the focus: the page shown takes it.
        java.awt.Robot robot = new java.awt.Robot();
        // Each entry is a key and the pageIndex expected after it, starting from index 1: Page
        // Down gives 2, Page Up 1, End 2, the last of three, and Home 0.
        int[][] keys = { { KeyEvent.VK_PAGE_DOWN, 2 }, { KeyEvent.VK_PAGE_UP, 1 }, { KeyEvent.VK_END, 2 }, { KeyEvent.VK_HOME, 0 } };
        for (int[] k : keys) {
            CropPanel ip = shownPage(sp);
            // Robot keys go to whatever owns the focus, so the loop waits up to 100 x 20 ms for
            // the page panel to get it.
            for (int i = 0; i < 100 && java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != ip; i++)
                Thread.sleep(20);
            assertSame(ip, java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), "the page has the focus");
            robot.keyPress(k[0]);
            robot.keyRelease(k[0]);
            // waitForIdle lets the key events get queued, and the empty invokeAndWait lets them be
            // handled before pageIndex is read.
            robot.waitForIdle();
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(k[1], sp.pageIndex, KeyEvent.getKeyText(k[0]));
        }
    }

    @Test
    void zoomsAndFits() throws Exception {
        ScanPanel sp = captured();
        int w = ((BufferedImage) sp.dispImages.get(0)).getWidth();
        click(sp, "zoomin");
        int zoomed = ((BufferedImage) sp.dispImages.get(0)).getWidth();
        assertTrue(zoomed > w);
        click(sp, "zoomout");
        assertTrue(((BufferedImage) sp.dispImages.get(0)).getWidth() < zoomed);
        click(sp, "actualSize");
        assertEquals(((BufferedImage) sp.images.get(0)).getWidth(), ((BufferedImage) sp.dispImages.get(0)).getWidth());
        click(sp, "fitWidth");
        assertEquals("FIT_WIDTH", sp.fitMode);
        click(sp, "fitPage");
        assertEquals("FIT_PAGE", sp.fitMode);
        // In fit-page mode the shown height must fit the viewport that holds the page panel.
        assertTrue(((BufferedImage) sp.dispImages.get(0)).getHeight() <= sp.imagePanel.getParent().getHeight());
    }

    @Test
    void magnifierFollowsTheMouseAndGoesOff() throws Exception {
        ScanPanel sp = captured();
        sp.processCommand("setMagnifierSize", "200", "", "", 0, 0);
        sp.processCommand("setMagnifierScale", "3", "", "", 0, 0);
        click(sp, "useMagnifier");
        assertTrue(sp.magnifierOn);
        CropPanel ip = sp.imagePanel;
        // 150 pixels inside the image is more than half of the 200-pixel box, so the box's left
        // edge stays within the image.
        int x = ip.imageLeft + 150, y = ip.imageTop + 150;
        SwingUtilities.invokeAndWait(() -> ip.dispatchEvent(new MouseEvent(ip, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
        assertEquals(200, ip.magnifierRect.width);
        // The listener centres the box on the pointer: 200 / 2 = 100 to the left of x.
        assertEquals(x - 100, sp.offsetX);
        click(sp, "useMagnifier");
        assertFalse(sp.magnifierOn);
    }

    @Test
    void rotatesBothWays() throws Exception {
        ScanPanel sp = captured();
        BufferedImage before = (BufferedImage) sp.dispImages.get(0);
        click(sp, "rotateCW");
        // Angles are kept per page as Double; one clockwise turn stores 90, and two anticlockwise
        // turns then give -90.
        assertEquals(90.0, (Double) sp.rotations.get(0));
        // A quarter turn swaps the shown page's orientation: a tall page becomes wide.
        assertEquals(before.getHeight() > before.getWidth(), ((BufferedImage) sp.dispImages.get(0)).getWidth() > ((BufferedImage) sp.dispImages.get(0)).getHeight());
        click(sp, "rotateACW");
        click(sp, "rotateACW");
        assertEquals(-90.0, (Double) sp.rotations.get(0), 0.0, "angle kept per page");
    }

    @Test
    void manualCropTakesTheDisplayedPage() throws Exception {
        ScanPanel sp = captured();
        // press goes through the real buttons, so each one must be showing and enabled at that
        // point.
        press(sp, "next");
        press(sp, "IE_enableCrop");
        CropPanel ip = shownPage(sp);
        drawRectangle(ip, ip.imageLeft + 10, ip.imageTop + 10, 60, 60);
        press(sp, "IE_cropImage");
        // An empty string from take means no message dialog appeared during the crop.
        assertEquals("", DialogCloser.take(), "no error shown");
        assertEquals("ENABLE", sp.cropAction, "crop mode left");
        BufferedImage shown = (BufferedImage) sp.dispImages.get(1);
        assertEquals(1.0, (double) shown.getWidth() / shown.getHeight(), 0.05, "the square crop is shown");
        // The crop changes only the page shown; the edited slots of pages 1 and 3 stay empty.
        assertNull(sp.editedImages.get(0));
        assertNull(sp.editedImages.get(2));
        BufferedImage cropped = (BufferedImage) sp.editedImages.get(1);
        assertNotNull(cropped);
        // The crop is taken from page 2's own full image, whose pixels are the block colour.
        assertEquals(new Color(30, 60, 160).getRGB(), cropped.getRGB(cropped.getWidth() / 2, cropped.getHeight() / 2));
    }

    @Test
    void cropRectangleDrawnUpAndToTheLeft() throws Exception {
        ScanPanel sp = captured("cropWhenMouseReleased=Y", "autoCropOnAcquire=Y");
        CropPanel ip = shownPage(sp);
        // Pressing at +70 and dragging back to +10 must give the same square as drawing down and
        // to the right.
        drawRectangle(ip, ip.imageLeft + 70, ip.imageTop + 70, -60, -60);
        BufferedImage cropped = (BufferedImage) sp.editedImages.get(0);
        assertNotNull(cropped, "cropped on release");
        assertEquals(1.0, (double) cropped.getWidth() / cropped.getHeight(), 0.05);
    }

    @Test
    void printsThePageOnceInsideTheMargins() throws Exception {
        CropPanel ip = shownPage(captured());
        java.awt.print.Paper paper = new java.awt.print.Paper();
        paper.setSize(600, 800);
        // The imageable area is 400 x 600 at (50, 50), so the right margin starts at x 450.
        paper.setImageableArea(50, 50, 400, 600);
        java.awt.print.PageFormat pf = new java.awt.print.PageFormat();
        pf.setPaper(paper);
        BufferedImage sheet = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 800);
        assertEquals(java.awt.print.Printable.PAGE_EXISTS, ip.print(g, pf, 0));
        assertEquals(java.awt.print.Printable.NO_SUCH_PAGE, ip.print(g, pf, 1), "one page");
        // The page fills the 400 wide area from its left margin; nothing lands in the right margin.
        assertEquals(new Color(30, 60, 160).getRGB(), sheet.getRGB(60, 400));
        // Column 460 lies 10 pixels into the right margin, so it must be white on every row.
        for (int y = 0; y < 800; y++)
            assertEquals(Color.WHITE.getRGB(), sheet.getRGB(460, y), "right margin at y " + y);
    }

    @Test
    void mirrorFlipGreyAndRestore() throws Exception {
        ScanPanel sp = captured();
        // The captured page is auto-cropped to the block, so the red mark sits in the image's own
        // bottom-right corner.
        int w = ((BufferedImage) sp.images.get(0)).getWidth(), h = ((BufferedImage) sp.images.get(0)).getHeight();
        // The red mark sits in the page's bottom-right corner; mirror takes it left, flip to the top.
        assertTrue(red(sp.images.get(0), w - 15, h - 15));
        click(sp, "IE_mirrorImage");
        assertTrue(red(sp.editedImages.get(0), 15, h - 15) && !red(sp.editedImages.get(0), w - 15, h - 15), "mirrored");
        click(sp, "IE_flipImage");
        assertTrue(red(sp.editedImages.get(0), 15, 15) && !red(sp.editedImages.get(0), 15, h - 15), "flipped");
        click(sp, "IE_convGrayscale");
        Color c = new Color(((BufferedImage) sp.editedImages.get(0)).getRGB(15, 15));
        // After the flip the mark is at (15, 15); in greyscale its red, green and blue must be
        // equal there.
        assertTrue(c.getRed() == c.getGreen() && c.getGreen() == c.getBlue(), "grey: " + c);
        click(sp, "IE_restoreOrigImage");
        // Restore drops the edited copy, so the page goes back to its captured image.
        assertNull(sp.editedImages.get(0));
    }

    static boolean red(Object page, int x, int y) {
        Color c = new Color(((BufferedImage) page).getRGB(x, y));
        return c.getRed() > 200 && c.getBlue() < 80;
    }

    @Test
    void deletesTheCurrentPageAndARangeWithItsChecks() throws Exception {
        ScanPanel sp = captured();
        // Adding the batch before page 1 gives 6 pages, and the delete of the current page leaves
        // 5.
        click(sp, "+add");
        click(sp, "delCurrPage");
        assertEquals(5, sp.getIntProperty("totalPages"));
        // Each pair is a start and end page: a blank start is refused, an end of 9 is past page 5,
        // and 2 to 3 deletes two pages, leaving 3.
        String[][] entries = { { "", "2" }, { "2", "9" }, { "2", "3" } };
        for (String[] e : entries) {
            onDialog(d -> {
                nth(d.getContentPane(), JTextField.class, 0).setText(e[0]);
                nth(d.getContentPane(), JTextField.class, 1).setText(e[1]);
                find(d.getContentPane(), AbstractButton.class, "OK").doClick();
                // A refused entry keeps the dialog open, so the handler closes it itself.
                if (d.isShowing()) d.dispose();
            });
            click(sp, "delPages");
        }
        // take returns the text of every dialog shown since the last take, so both messages appear
        // in one string.
        String shown = DialogCloser.take();
        assertTrue(shown.contains("Start Page MUST be specified."), shown);
        assertTrue(shown.contains("End Page MUST be less than or equal to 5"), shown);
        assertEquals(3, sp.getIntProperty("totalPages"));
    }

    @Test
    void closesTheDocument() throws Exception {
        ScanPanel sp = captured();
        click(sp, "close");
        assertEquals(0, sp.getIntProperty("totalPages"));
        assertFalse(sp.hasDocument());
    }

    @Test
    void hostSettingsLayoutsAndProperties() throws Exception {
        for (String layout : new String[] { "HORIZONTAL", "VERTICAL" }) {
            // Each pass builds a new panel; close() at the end of the loop disposes its frame
            // before the next one.
            ScanPanel sp = start("layoutMode=" + layout, "showThumbnails=N", "showZoomCtrls=N", "resolution=75",
                    "imageType=G", "autoCropOnAcquire=Y", "docFormat=2");
            // The vertical layout stacks the toolbar in a column; the horizontal one puts it in a row.
            java.awt.Rectangle[] r = new java.awt.Rectangle[2];
            SwingUtilities.invokeAndWait(() -> {
                r[0] = SwingUtilities.convertRectangle(button(sp, "saveDocPrefs").getParent(), button(sp, "saveDocPrefs").getBounds(), sp);
                r[1] = SwingUtilities.convertRectangle(button(sp, "saveDoc").getParent(), button(sp, "saveDoc").getBounds(), sp);
            });
            boolean vertical = layout.equals("VERTICAL");
            // Vertical means saveDoc sits below saveDocPrefs within 40 pixels across; horizontal
            // means it sits to the right on the same row.
            assertEquals(vertical, r[1].y > r[0].y && Math.abs(r[1].x - r[0].x) < 40, layout);
            assertEquals(!vertical, r[1].x > r[0].x && r[1].y == r[0].y, layout);
            assertFalse(sp.pageList.isShowing());
            assertEquals("75.0", sp.getStringProperty("getResolution"));
            assertEquals("200", sp.resolutionCombo.getSelectedItem(), "an unlisted dpi leaves the combo");
            // The "G" parameter selects the second image type, index 1.
            assertEquals(1, sp.imageTypeCombo.getSelectedIndex());
            assertTrue(sp.autoCropBox.isSelected());
            assertEquals(0, sp.getIntProperty("totalPages"));
            close();
        }
    }

    /** The host's later settings, as the page gives them: each setting, then showPanel. */
    static void reconfigure(ScanPanel sp, String... settings) throws Exception {
        // Settings and showPanel run on the event thread, as when the page reconfigures the panel.
        SwingUtilities.invokeAndWait(() -> {
            for (String s : settings)
                sp.applySetting(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
            sp.showPanel();
        });
    }

    /** Whether the toolbar button of the command is in the panel and showing. */
    static boolean shows(ScanPanel sp, String command) {
        // It is null when no button carries the command, which counts as not shown.
        AbstractButton b = button(sp, command);
        return b != null && b.isShowing();
    }

    @Test
    void laterSettingsShowTheToolbarsAgain() throws Exception {
        for (String layout : new String[] { "HORIZONTAL", "VERTICAL" }) {
            // The top toolbar, hidden at the start, comes back with its own controls as set.
            ScanPanel sp = start("layoutMode=" + layout, "showTopToolbar=N", "showDevPropsBtn=N");
            reconfigure(sp, "showTopToolbar=Y");
            assertTrue(shows(sp, "acquire"), layout);
            // The device-properties button keeps its start setting of N when its toolbar comes
            // back.
            assertFalse(shows(sp, "setDevProps"), layout);
            assertTrue(shows(sp, "zoomin"), layout);
            close();
            // Every bottom control off at the start, then one switched on.
            sp = start("layoutMode=" + layout, "showSaveDocPrefsBtn=N", "showSaveDocBtn=N", "showZoomCtrls=N",
                    "showPageDispCtrls=N", "showRotationCtrls=N", "showDelPageCtrls=N", "showAddPgDocCtrls=N",
                    "showMagnifierCtrls=N", "showCropCtrls=N", "showImageEditCtrls=N", "showRestoreOrigBtn=N", "showClearDocBtn=N");
            // With every bottom control off, turning one group back on must bring its buttons
            // back.
            assertFalse(shows(sp, "zoomin"), layout);
            reconfigure(sp, "showZoomCtrls=Y");
            assertTrue(shows(sp, "zoomin"), layout);
            close();
        }
    }

    @Test
    void selectFolderReturnsTheChosenFolder() throws Exception {
        ScanPanel sp = start();
        onDialog(d -> {
            JFileChooser fc = find(d.getContentPane(), JFileChooser.class, null);
            fc.setSelectedFile(pages);
            fc.approveSelection();
        });
        // This is called on the test thread, and the queued handler picks the page folder in the
        // chooser that opens.
        String chosen = sp.selectFolder();
        assertEquals(pages.getPath(), chosen);
    }

    @Test
    void trialEditionShowsBannerAndViewWatermark() throws Exception {
        // Whole pages, not auto-cropped: white above the block.
        ScanPanel sp = captured("autoCropOnAcquire=N");
        assertEquals("TV", AppConfig.getVersionCode());
        assertNotNull(((java.awt.BorderLayout) sp.getLayout()).getLayoutComponent(java.awt.BorderLayout.SOUTH), "trial banner at the bottom");
        // A width of 850 is the full page: with auto-crop off the white margins are kept.
        assertEquals(850, ((BufferedImage) sp.images.get(0)).getWidth());
        // The page as shown carries the grey trial mark in its top band, where the scan is white.
        BufferedImage shown = sp.imagePanel.pageImage;
        boolean marked = false;
        // The band scales 150 of the page's 1100 rows to the shown height; in the scan these rows
        // lie above the block at y 200 and are white, so any other colour comes from the mark.
        for (int y = 0; y < shown.getHeight() * 150 / 1100; y++)
            for (int x = 0; x < shown.getWidth(); x++)
                marked |= shown.getRGB(x, y) != Color.WHITE.getRGB();
        assertTrue(marked, "trial mark at the top");
    }
}

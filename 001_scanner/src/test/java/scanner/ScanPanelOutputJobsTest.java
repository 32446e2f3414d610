/*
 * Drives the scanner's output jobs end to end against real local servers. A one-time setup writes
 * three page images, starts an H2 TCP database loaded from the schema script and starts a stub
 * upload server. Every test then gets an applet through applet(), which starts the panel, selects
 * the default device and captures three pages. Tests act either through dialogs, whose actions are
 * given to onDialog before the command that opens them, or through host-style calls, and then
 * check the written PDFs, database rows and status labels. The static servers, ports and temp
 * directory are shared by all tests, while windows and dialog handlers are torn down after each
 * one.
 */
package scanner;

import static org.junit.jupiter.api.Assertions.*;
import static testsupport.UiHelpers.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testsupport.DialogCloser;

/**
 * The scanner's output jobs (save preferences, save to a folder, custom and trial watermark,
 * resize, upload, BLOB insert and copy, upload through the sequence), each on a panel built as
 * EPC_Applet.init() builds it once the licence check has answered OK, with the image-folder
 * device, the upload server and the H2-backed database of stubs/.
 */
class ScanPanelOutputJobsTest {
    /**
     * Static so that the database base directory, page images and upload root made once in
     * servers() outlive the individual tests.
     */
    @TempDir
    static Path dir;
    static Server db;
    /**
     * Kept as a string because it is passed as a server argument and spliced into both the JDBC
     * URL and the applet's dbPort parameter.
     */
    static String dbPort;
    static HttpServer web;
    static int webPort;
    /**
     * The colour of the block on every page; tests compare page pixels against its RGB to tell
     * whether a watermark covered a spot.
     */
    static final Color BLUE = new Color(30, 60, 160);
    /**
     * Set on the event thread in applet() and disposed along with every other window in close().
     */
    private JFrame frame;

    /**
     * Runs once before any test; the page folder is published through the twain.pages system
     * property before any applet captures, and the schema is loaded before the BLOB tests query
     * LB_BLOB_DOCS and USER_DOCS.
     */
    @BeforeAll
    static void servers() throws Exception {
        // What the licence check's folder step makes before the panel is built.
        new File(ScanPanel.tempDir).mkdirs();
        File pages = dir.resolve("pages").toFile();
        pages.mkdirs();
        // Three white pages, each with a 400 x 500 blue block, which the capture crops to.
        for (int i = 1; i <= 3; i++) {
            // Each page is 850 x 1100 with the block at x 100 to 499 and y 200 to 699, so after
            // cropping (200, 10) lies in the block's top strip and (200, 250) at its centre.
            BufferedImage img = new BufferedImage(850, 1100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 850, 1100);
            g.setColor(BLUE);
            g.fillRect(100, 200, 400, 500);
            g.dispose();
            ImageIO.write(img, "png", new File(pages, "p" + i + ".png"));
        }
        System.setProperty("twain.pages", pages.getPath());
        dbPort = Integer.toString(freePort());
        // The -ifNotExists flag lets the first JDBC connection create the ORCL database under the
        // db folder of the temp directory.
        db = Server.createTcpServer("-tcpPort", dbPort, "-baseDir", dir.resolve("db").toString(), "-ifNotExists").start();
        try (Connection c = sql()) {
            // The script path is relative, so it resolves against the working directory, which
            // must be the one holding 001_scanner.
            RunScript.execute(c, new FileReader("001_scanner/src/main/resources/db/schema.sql"));
        }
        webPort = freePort();
        dir.resolve("www/uploads").toFile().mkdirs();
        // Only the uploads folder is created under www, which is why the later upload to the
        // folder named missing is refused.
        web = stubs.UploadServer.start(webPort, dir.resolve("www").toFile());
        DialogCloser.start();
    }

    /**
     * A zero delay on the upload server stops it without waiting for exchanges still in progress.
     */
    @AfterAll
    static void stop() {
        web.stop(0);
        db.stop();
    }

    /**
     * Opens a new connection on every call, so callers close it with try-with-resources; the
     * database name and credentials match the parameters that applet() hands the panel.
     */
    static Connection sql() throws Exception {
        return DriverManager.getConnection("jdbc:h2:tcp://localhost:" + dbPort + "/./ORCL;MODE=Oracle", "scott", "tiger");
    }

    /** The applet's start after the licence check, with the page's parameters, and a captured 3-page document. */
    EPC_Applet applet(String... params) throws Exception {
        // Defaults come first and params are appended after them, so an extra dbPort entry follows
        // the default one; the database-down test expects that later value to take effect.
        java.util.List<String> p = new java.util.ArrayList<>(java.util.List.of("dbHost=localhost", "dbPort=" + dbPort, "dbSid=ORCL",
                "dbUser=scott", "dbPassword=tiger", "blobTable=LB_BLOB_DOCS", "blobColumn=DOC_BLOB", "blobPk=DOC_ID",
                "uploadUrl=http://127.0.0.1:" + webPort + "/upload", "uploadFolder=uploads"));
        p.addAll(java.util.List.of(params));
        EPC_Applet applet = new EPC_Applet();
        applet.setStub(appletStub(p.toArray(new String[0])));
        // invokeAndWait blocks until the frame is built and shown on the event thread, so
        // startPanel runs against a displayed applet.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            frame.setSize(1280, 900);
            frame.add(applet);
            frame.setVisible(true);
        });
        applet.startPanel();
        applet.imageManager.selectDefaultDevice();
        click(applet.imageManager, "acquire");
        // Fails fast if the capture did not pick up all three images written in servers().
        assertEquals(3, applet.imageManager.getIntProperty("totalPages"));
        DialogCloser.take();
        return applet;
    }

    ScanPanel panel() throws Exception {
        return applet().imageManager;
    }

    /**
     * Sends a command string through an ActionDispatcher as a button press would, with the panel
     * as the event source, so tests reach commands without finding their buttons.
     */
    static void click(ScanPanel sp, String command) {
        new ActionDispatcher(sp).actionPerformed(new ActionEvent(sp, ActionEvent.ACTION_PERFORMED, command));
    }

    /** The first label in the container whose text starts with prefix, or null. */
    static JLabel label(Container c, String prefix) {
        // Labels without text are skipped rather than throwing on startsWith.
        return (JLabel) find(c, k -> k instanceof JLabel && ((JLabel) k).getText() != null && ((JLabel) k).getText().startsWith(prefix));
    }

    /** The images of the saved PDF's pages. */
    static BufferedImage[] pdfPages(File pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            BufferedImage[] out = new BufferedImage[doc.getNumberOfPages()];
            for (int i = 0; i < out.length; i++) {
                PDPage page = doc.getPage(i);
                // Reads only the first image XObject of each page, so the pixel checks in the
                // watermark test look at that image alone.
                COSName name = page.getResources().getXObjectNames().iterator().next();
                out[i] = ((PDImageXObject) page.getResources().getXObject(name)).getImage();
            }
            return out;
        }
    }

    /**
     * Polls up to 200 times at 50 ms intervals, about ten seconds, then checks once more, so a
     * late success still passes and a timeout fails with a message.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /**
     * Disposes every window on the event thread, including dialogs the panel opened, and then
     * drops the dialog handlers so none carries over into the next test; tests that build a second
     * applet call this themselves first.
     */
    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
        stopDialogHandlers();
    }

    @Test
    void savePreferencesSetTheCompression() throws Exception {
        ScanPanel sp = panel();
        onDialog(d -> {
            // Index 0 of this combo box yields docFormatIndex 1 and the pdf format, as the
            // assertions below check.
            find(d.getContentPane(), JComboBox.class, null).setSelectedIndex(0);
            find(d.getContentPane(), AbstractButton.class, "Set").doClick();
        });
        // The dialog actions given to onDialog above must have run by the time openSettings
        // returns, or the assertions below see the old format.
        sp.openSettings();
        assertEquals(1, sp.docFormatIndex);
        assertEquals("pdf", sp.docFormat);
    }

    @Test
    void savesAPageRangeAsPdfFromTheDialogAndTheHost() throws Exception {
        ScanPanel sp = panel();
        File out = dir.resolve("out").toFile();
        out.mkdirs();
        onDialog(d -> {
            Container c = d.getContentPane();
            // The four fields are, in order, the file name, the folder, the first page and the
            // last page; pages 2 to 3 give a two-page PDF.
            nth(c, JTextField.class, 0).setText("range");
            nth(c, JTextField.class, 1).setText(out.getPath());
            nth(c, JTextField.class, 2).setText("2");
            nth(c, JTextField.class, 3).setText("3");
            find(c, AbstractButton.class, "Save").doClick();
        });
        click(sp, "saveDoc");
        assertEquals(2, pdfPages(new File(out, "range.pdf")).length);

        // The host call; only the extension at the end is cut from the name.
        sp.saveDocumentToFolder(out.getPath(), "a.pdfx_b.PDF", "1", "3");
        // The upper-case .PDF ending is dropped and .pdf added again, while the inner .pdfx stays
        // in the name.
        assertEquals(3, pdfPages(new File(out, "a.pdfx_b.pdf")).length);
    }

    @Test
    void saveRefusesAnEmptyNameAndABadRange() throws Exception {
        ScanPanel sp = panel();
        String out = dir.toString();
        // A blank name counts as empty, so it is caught before the page range is checked.
        sp.saveDocumentToFolder(out, " ", "1", "3");
        assertEquals("Filename must be provided.", sp.errorMessage);
        // A start of 3 after an end of 2 is refused, and an end of 4 exceeds the three captured
        // pages; neither call writes bad.pdf.
        sp.saveDocumentToFolder(out, "bad", "3", "2");
        assertEquals(" Start Page MUST NOT be greater than 2", sp.errorMessage);
        sp.saveDocumentToFolder(out, "bad", "1", "4");
        assertEquals(" End Page MUST be less than or equal to 3", sp.errorMessage);
        assertFalse(new File(out, "bad.pdf").exists());
        DialogCloser.take();
    }

    @Test
    void saveReportsAFileItCannotWrite() throws Exception {
        ScanPanel sp = panel();
        // The host's save of type I writes no file, so it needs no full file path.
        sp.processCommand("setSaveDest", "LN", "", "", 0, 0);
        sp.processCommand("setFolder", dir.toString(), "", "", 0, 0);
        sp.processCommand("saveDocument", "I", "", "", 0, 0);
        assertEquals("", sp.errorMessage);
        // A folder holds the file's name, so the PDF cannot be written.
        dir.resolve("taken.pdf").toFile().mkdirs();
        sp.saveDocumentToFolder(dir.toString(), "taken", "1", "3");
        // The message must name the file that failed rather than report a generic error.
        assertTrue(sp.errorMessage.contains("taken.pdf"), "the failure is reported: " + sp.errorMessage);
    }

    @Test
    void customWatermarkTakesThePlaceOfTheTrialMarkInTheSavedPdf() throws Exception {
        ScanPanel sp = panel();
        // Without a custom mark the trial mark is stamped at the top of the page.
        sp.saveDocumentToFolder(dir.toString(), "trial", "1", "1");
        // Point (200, 10) sits in the top strip of the cropped block, so anything but blue there
        // means the trial mark covered it.
        assertNotEquals(BLUE.getRGB(), pdfPages(dir.resolve("trial.pdf").toFile())[0].getRGB(200, 10));

        // A solid red 400 x 100 image serves as the custom mark, so any pixel it covers cannot be
        // blue.
        BufferedImage red = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 400, 100);
        g.dispose();
        File wm = dir.resolve("wm.png").toFile();
        ImageIO.write(red, "png", wm);
        onDialog(d -> {
            Container c = d.getContentPane();
            // A missing file is refused and the dialog stays open.
            find(c, JTextField.class, null).setText(dir.resolve("none.png").toString());
            find(c, AbstractButton.class, " Use Watermark").setSelected(true);
            find(c, AbstractButton.class, "Set").doClick();
            assertNotNull(label(c, " Watermark File does NOT Exist."));
            find(c, JTextField.class, null).setText(wm.getPath());
            nth(c, JComboBox.class, 0).setSelectedIndex(1); // centre
            nth(c, JComboBox.class, 1).setSelectedIndex(1);
            nth(c, JComboBox.class, 2).setSelectedItem("50");
            nth(c, JComboBox.class, 3).setSelectedIndex(0); // the faintest opacity offered
            find(c, AbstractButton.class, "Set").doClick();
        });
        // customWM opens the watermark dialog, and the valid file and Set click above leave
        // useCustomWatermark on.
        click(sp, "customWM");
        assertTrue(sp.useCustomWatermark);
        sp.saveDocumentToFolder(dir.toString(), "custom", "1", "1");
        BufferedImage page = pdfPages(dir.resolve("custom.pdf").toFile())[0];
        // With the mark centred, (200, 250), the middle of the 400 x 500 page, is covered, while
        // (200, 10) stays blue because the trial mark is no longer drawn.
        assertNotEquals(BLUE.getRGB(), page.getRGB(200, 250), "the custom mark shows");
        assertEquals(BLUE.getRGB(), page.getRGB(200, 10));
    }

    @Test
    void resizesThePageWithAndWithoutPadding() throws Exception {
        ScanPanel sp = panel();
        onDialog(d -> {
            Container c = d.getContentPane();
            // A width of 0 is refused and the dialog must still be showing, so only the second
            // click, with 200 x 250, resizes.
            find(c, AbstractButton.class, "Pixels").doClick();
            nth(c, JTextField.class, 0).setText("0");
            find(c, AbstractButton.class, "Resize Image").doClick();
            assertTrue(d.isShowing());
            nth(c, JTextField.class, 0).setText("200");
            nth(c, JTextField.class, 1).setText("250");
            find(c, AbstractButton.class, "Resize Image").doClick();
        });
        click(sp, "IE_scaleImage");
        // The resized copy of the first page is read from index 0 of editedImages; 200 x 250 is
        // half the cropped 400 x 500.
        BufferedImage edited = (BufferedImage) sp.editedImages.get(0);
        assertEquals(200, edited.getWidth());
        assertEquals(250, edited.getHeight());

        onDialog(d -> {
            Container c = d.getContentPane();
            find(c, AbstractButton.class, " Pad Edges of Image?").doClick();
            find(c, AbstractButton.class, "Pixels").doClick();
            nth(c, JTextField.class, 0).setText("100");
            nth(c, JTextField.class, 1).setText("125");
            find(c, AbstractButton.class, "Resize Image").doClick();
        });
        // Asking for 100 x 125 with padding gives 104 x 129, four pixels more on each axis, and
        // the corner pixel at (0, 0) belongs to the pad.
        click(sp, "IE_scaleImage");
        edited = (BufferedImage) sp.editedImages.get(0);
        // 2 pixels of black on every edge
        assertEquals(104, edited.getWidth());
        assertEquals(129, edited.getHeight());
        assertEquals(Color.BLACK.getRGB(), edited.getRGB(0, 0));
    }

    /** The upload dialog's status line once it shows a text starting with prefix. */
    static JLabel uploadStatus(String prefix) {
        // Searches all open windows because the panel creates the upload dialog itself; both the
        // title prefix and the status text must match, and null means the status has not appeared
        // yet.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith("Document Upload")
                    && label(((JDialog) w).getContentPane(), prefix) != null)
                return label(((JDialog) w).getContentPane(), prefix);
        return null;
    }

    @Test
    void uploadsTheDocumentThroughEisSaveDocUrl() throws Exception {
        EPC_Applet applet = applet();
        // processCompleted is already Y when the call returns, but the status text and the
        // uploaded file appear later, so the checks below wait for them.
        applet.EIS_saveDocURL("uploads", "a.pdfx_scan.pdf", "1", "3");
        assertEquals("Y", applet.processCompleted);
        waitFor(() -> uploadStatus("File (a.pdfx_scan.pdf) has been successfully uploaded") != null);
        assertEquals(3, pdfPages(dir.resolve("www/uploads/a.pdfx_scan.pdf").toFile()).length);
        // the temp PDF is cleaned up after the upload
        waitFor(() -> !new File(ScanPanel.tempDir, "a.pdfx_scan.pdf").exists());
        Window progress = SwingUtilities.getWindowAncestor(uploadStatus("File (a.pdfx_scan.pdf)"));
        // The Close button is pressed on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> find(progress, AbstractButton.class, "Close").doClick());
        assertFalse(progress.isShowing(), "Close shuts the progress window");
        // Tearing down before the next applet() keeps the first upload's dialog out of the next
        // status search.
        close();

        // A folder the server does not have is reported in the dialog.
        applet = applet();
        applet.EIS_saveDocURL("missing", "scan", "1", "1");
        waitFor(() -> uploadStatus("ERROR: Destination folder (missing/)") != null);

        // A call that fails still ends the process flag.
        applet.imageManager = null;
        applet.EIS_saveDocURL("uploads", "scan", "1", "1");
        assertEquals("Y", applet.processCompleted);
    }

    @Test
    void insertsTheDocumentAsABlobThroughEisInsertBlob() throws Exception {
        EPC_Applet applet = applet();
        // Document 41 gets pages 1 to 2, so the stored BLOB must parse as a two-page PDF.
        applet.EIS_InsertBLOB("41", "1", "2");
        assertEquals("Y", applet.processCompleted);
        try (Connection c = sql(); ResultSet rs = c.createStatement().executeQuery("select DOC_BLOB from LB_BLOB_DOCS where DOC_ID = 41")) {
            assertTrue(rs.next());
            File pdf = dir.resolve("blob41.pdf").toFile();
            Files.write(pdf.toPath(), rs.getBytes(1));
            assertEquals(2, pdfPages(pdf).length);
        }
        // The staging file is named Doc_ plus the key, and it must be gone once the insert is
        // done.
        assertFalse(new File(ScanPanel.tempDir, "Doc_41.pdf").exists());
    }

    @Test
    void copiesTheBlobIntoTheUserTable() throws Exception {
        // Both rows share DOC_ID 7 and differ only in DOC_TYPE, so the copy must match both key
        // columns to fill just the INV row.
        try (Connection c = sql()) {
            c.createStatement().executeUpdate("insert into USER_DOCS (DOC_ID, DOC_TYPE, DOC_NAME) values (7, 'INV', 'invoice')");
            c.createStatement().executeUpdate("insert into USER_DOCS (DOC_ID, DOC_TYPE, DOC_NAME) values (7, 'ORD', 'order')");
        }
        EPC_Applet applet = applet();
        applet.EIS_InsertBLOB("42", "1", "3");
        applet.EIS_InsertBLOB("43", "1", "1");
        // Key columns and their values pair up by position across the pipe-separated lists, with
        // the string value quoted; 42 names the source row in LB_BLOB_DOCS.
        applet.imageManager.saveIntoActualTable2("USER_DOCS", "DOC", "DOC_ID|DOC_TYPE", "7|'INV'", 42);
        assertEquals("", applet.imageManager.errorMessage);
        try (Connection c = sql()) {
            ResultSet rs = c.createStatement().executeQuery("select DOC_TYPE, DOC from USER_DOCS where DOC_ID = 7 order by DOC_TYPE");
            assertTrue(rs.next());
            assertEquals("INV", rs.getString(1));
            assertTrue(new String(rs.getBytes(2), 0, 4).startsWith("%PDF"));
            assertTrue(rs.next());
            // The ORD row, ordered after INV, still has a null DOC.
            assertNull(rs.getBytes(2));
            // The copied row leaves the temporary table; the later insert stays.
            assertFalse(c.createStatement().executeQuery("select 1 from LB_BLOB_DOCS where DOC_ID = 42").next());
            assertTrue(c.createStatement().executeQuery("select 1 from LB_BLOB_DOCS where DOC_ID = 43").next());
        }
    }

    @Test
    void uploadsTheDocumentThroughTheSequence() throws Exception {
        ScanPanel sp = panel();
        // The query takes the largest DOC_ID below 40 to skip the keys 41 to 43 that the BLOB
        // tests write into the same shared database.
        sp.uploadDocumentToDb("key-7", "doc9", 0);
        assertEquals("", sp.errorMessage);
        try (Connection c = sql(); ResultSet rs = c.createStatement().executeQuery(
                "select DOC_BLOB from LB_BLOB_DOCS where DOC_ID = (select max(DOC_ID) from LB_BLOB_DOCS where DOC_ID < 40)")) {
            assertTrue(rs.next());
            File pdf = dir.resolve("seq.pdf").toFile();
            Files.write(pdf.toPath(), rs.getBytes(1));
            assertEquals(3, pdfPages(pdf).length);
        }
        close();

        // With the database down the failure is reported, not a success.
        sp = applet("dbPort=" + freePort()).imageManager;
        sp.uploadDocumentToDb("key-7", "doc10", 0);
        assertNotNull(label(sp, " Connection Failed!"));
        assertNull(label(sp, "Document doc10.pdf has been uploaded"));
    }
}

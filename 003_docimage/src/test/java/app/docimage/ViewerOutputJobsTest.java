/*
 * Tests the viewer's output jobs end to end against local servers: an H2 database over TCP in
 * Oracle mode, loaded with the schema's document tables, and an HTTP server that serves files from
 * a www folder and takes uploads into it. The servers, the SQL connection and the temporary folder
 * are shared by all tests of the class; build gives each test its own panel pointed at that
 * database, and dispose closes it and resets the static applet access mode. Results are read back
 * from saved files, database rows, the upload folder, a printer's PDF output and the panel's
 * labels.
 */
package app.docimage;

import static app.docimage.ViewerFixture.components;
import static app.docimage.ViewerFixture.onEdt;
import static app.docimage.ViewerFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.fileupload.DbConnection;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testsupport.DialogCloser;
import testsupport.UiHelpers;

/** Save, print, custom watermark, database, upload and thumbnail-bean jobs of the viewer. */
class ViewerOutputJobsTest {
    /**
     * Picked free once for the class; both servers keep them until stop.
     */
    static int dbPort, httpPort;
    /**
     * Static, so one folder serves every test of the class; each test writes its files under its
     * own names.
     */
    @TempDir
    static File dir;
    static Server db;
    static HttpServer web;
    static Connection sql;
    JFrame frame;
    ViewerFixture v;
    DocumentViewerPanel p;

    @BeforeAll
    static void servers() throws Exception {
        // Started once, before any viewer is built.
        DialogCloser.start();
        // The upload folder exists from the start; uploads to any other folder name, such as
        // nofolder, meet a missing folder.
        new File(dir, "www/uploads").mkdirs();
        dbPort = UiHelpers.freePort();
        httpPort = UiHelpers.freePort();
        web = stubs.UploadServer.start(httpPort, new File(dir, "www"));
        // ifNotExists lets the client create the ORCL database on first connect, under the
        // temporary db folder.
        db = Server.createTcpServer("-tcpPort", "" + dbPort, "-baseDir", new File(dir, "db").getPath(), "-ifNotExists").start();
        sql = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + dbPort + "/./ORCL;MODE=Oracle", "scott", "tiger");
        // The schema path is relative to the working directory, so the tests run from the folder
        // that holds 001_scanner.
        RunScript.execute(sql, new FileReader("001_scanner/src/main/resources/db/schema.sql"));
    }

    @AfterAll
    static void stop() throws Exception {
        // The connection closes before the server that holds it stops.
        sql.close();
        db.stop();
        web.stop(0);
    }

    @AfterEach
    void dispose() throws Exception {
        // appletAccess is static; resetting it keeps the DIRECT mode of one test from reaching the
        // next panel built.
        EIM_Applet.appletAccess = "";
        if (v != null) {
            v.close();
        }
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** The panel as EIM_Applet.init() builds it once the licence check has answered OK. */
    void build(String blobTable) throws Exception {
        // USER_DOCS keeps its document in DOC under the two-column key DOC_ID|DOC_TYPE; any other
        // table here uses DOC_BLOB under DOC_ID alone.
        DbConnection config = new DbConnection();
        config.setConnectionParams("localhost", "" + dbPort, "ORCL", "scott", "tiger");
        config.setBlobLocation(blobTable, blobTable.equals("USER_DOCS") ? "DOC" : "DOC_BLOB",
                blobTable.equals("USER_DOCS") ? "DOC_ID|DOC_TYPE" : "DOC_ID");
        // This fixture is not registered with JUnit, so dispose closes it.
        v = new ViewerFixture(config);
        p = v.panel;
    }

    void edit(int page, String command) throws Exception {
        onEdt(() -> {
            // EIS_goto takes a one-based page number, so edit(2, ...) works on the second page.
            p.handleEvent("EIS_goto", "", "", "", page, 0);
            // The command runs with "true" on the page just shown; both steps run in one
            // event-thread call.
            p.handleEvent(command, "true", "", "", 0, 0);
            return null;
        });
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void savePreferencesDialogAndSetFormat() throws Exception {
        build("USER_DOCS");
        // invokeLater, since the preferences dialog is modal; the shown dialog's owner is the
        // SaveDocPrefDialog whose fields are set.
        SwingUtilities.invokeLater(p::showDialog);
        SaveDocPrefDialog d = (SaveDocPrefDialog) ViewerFixture.window("Save Document Preferences").getOwner();
        onEdt(() -> {
            d.singleFormatCombo.setSelectedItem("png");
            // Index 1 of the compression combo gives compression type 2, as the assert below
            // shows.
            d.multiCompressionCombo.setSelectedIndex(1);
            return null;
        });
        click(d.dialog, "Set");
        assertEquals("png", p.singlePageFormat);
        assertEquals(2, p.multiPageCompType);
        // setFormat sets compression type and quality directly: ("A", "tif", 1, 4) gives type 1
        // and quality 4.
        p.setFormat("A", "tif", 1, 4);
        assertEquals(1, p.multiPageCompType);
        assertEquals(4, p.multiPageCompQuality);
    }

    @Test
    void eisSaveDocLnfWritesRangeAsTiffWithRotationDpiAndTrialMark() throws Exception {
        build("USER_DOCS");
        // four.tif pages are 400, 410, 420 and 430 wide; page 2 is turned, then pages 1 to 3 are
        // saved as one TIFF.
        v.open(ViewerFixture.tiff(dir, "four.tif", 4));
        edit(2, "EIS_rotate");
        p.setFormat("A", "tif", 2, 4);
        String folder = new File(dir, "out").getAbsolutePath() + "/";
        new File(folder).mkdirs();
        // EIS_saveDocLNF answers Y on success and writes folder + name + ".tif".
        assertEquals("Y", v.applet.EIS_saveDocLNF(folder, "range", "1", "3"));
        File out = new File(folder + "range.tif");
        // The reader is chosen from the file's content; try-with-resources closes the input
        // stream.
        try (ImageInputStream in = ImageIO.createImageInputStream(out)) {
            ImageReader r = ImageIO.getImageReaders(in).next();
            r.setInput(in);
            // getNumImages(true) reads the whole file to count its pages.
            assertEquals(3, r.getNumImages(true));
            BufferedImage second = r.read(1);
            assertEquals(600, second.getWidth());  // page 2 (410 x 600) turned a quarter
            assertNotEquals(Color.WHITE.getRGB(), second.getRGB(300, 30));  // then marked, at its new top
            assertEquals(420, r.read(2).getWidth());
            TIFFDirectory tags = TIFFDirectory.createFromMetadata(r.getImageMetadata(0));
            assertEquals(5, tags.getTIFFField(259).getAsInt(0));   // LZW
            assertEquals(200, tags.getTIFFField(282).getAsInt(0)); // XResolution of page 1 too
            assertEquals(2, tags.getTIFFField(296).getAsInt(0));   // ResolutionUnit inch
            assertNotEquals(Color.WHITE.getRGB(), r.read(2).getRGB(210, 30));  // trial mark at the top
        }
    }

    @Test
    void saveDialogChecksNameAndRangeThenSavesOnePage() throws Exception {
        // three.tif pages are 400, 410 and 420 wide; a single-page GIF format is chosen for the
        // save.
        build("USER_DOCS");
        v.open(ViewerFixture.tiff(dir, "three.tif", 3));
        p.setFormat("P", "gif", 1, 1);
        // The save dialog is modal, so it is opened with invokeLater and found by its title.
        SwingUtilities.invokeLater(() -> new SaveDocumentDialog(p));
        SaveDocumentDialog d = (SaveDocumentDialog) ViewerFixture.window("Save Document into Local or Network Folder").getOwner();
        onEdt(() -> {
            d.folderField.setText(dir.getAbsolutePath() + "/");
            return null;
        });
        // Each click runs the validation on the event thread and waits, so the status label is
        // read right after it; the checks come in order: name, end page, folder.
        click(d.saveDialog, "Save");
        assertEquals(" Document Name MUST be specified.", d.statusLabel.getText());
        onEdt(() -> {
            d.nameField.setText("one");
            // Start 3 and end 9: the end is past the document's 3 pages.
            d.startPageField.setText("3");
            d.endPageField.setText("9");
            return null;
        });
        click(d.saveDialog, "Save");
        assertEquals(" End Page MUST be less than or equal to 3", d.statusLabel.getText());
        onEdt(() -> {
            d.endPageField.setText("3");
            d.folderField.setText(new File(dir, "absent").getAbsolutePath() + "/");
            return null;
        });
        click(d.saveDialog, "Save");
        assertEquals(" Folder Location does NOT Exist!", d.statusLabel.getText());
        // No success message appears while a check fails.
        assertFalse(v.shows("saved successfully"));
        onEdt(() -> {
            d.folderField.setText(dir.getAbsolutePath() + "/");
            return null;
        });
        // The fourth click passes all checks and saves page 3, 420 wide, as one GIF.
        click(d.saveDialog, "Save");
        click(d.saveDialog, "Close");
        BufferedImage saved = ImageIO.read(new File(dir, "one.gif"));
        assertEquals(420, saved.getWidth());
    }

    @Test
    void customWatermarkDialogMarksSavedAndPrintedPagesUntilCleared() throws Exception {
        // The page is a white 400 x 300 PNG and the mark a red 100 x 100 PNG.
        build("USER_DOCS");
        v.open(white(dir, "white.png"));
        File mark = new File(dir, "mark.png");
        BufferedImage red = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 100, 100);
        g.dispose();
        ImageIO.write(red, "png", mark);
        // Single-page PNG output for the saves below.
        p.setFormat("P", "png", 1, 1);

        Window w = openWatermarkDialog();
        onEdt(() -> {
            // The dialog's fields are picked by their order in its component tree.
            components(w, JTextField.class).get(0).setText(mark.getPath());
            components(w, JComboBox.class).get(0).setSelectedIndex(0);  // top
            components(w, JComboBox.class).get(1).setSelectedIndex(0);  // left
            components(w, JComboBox.class).get(2).setSelectedIndex(2);  // size 30 %
            components(w, JComboBox.class).get(3).setSelectedIndex(9);  // opacity 100 %
            checkBox(w, "Apply Watermark when Saving").setSelected(true);
            return null;
        });
        click(w, "Apply");
        // Apply closes the dialog.
        assertFalse(w.isShowing());
        onEdt(() -> { p.handleEvent("IE_cancelCrop", "", "", "", 0, 0); return null; });  // leaves the mark on
        p.saveDocumentPages(dir.getAbsolutePath() + "/", "custom", "1", "1");
        BufferedImage saved = ImageIO.read(new File(dir, "custom.png"));
        // (30, 30) lies inside the mark placed at the page's top left.
        assertEquals(Color.RED.getRGB(), saved.getRGB(30, 30));
        assertEquals(Color.WHITE.getRGB(), saved.getRGB(200, 20));  // replaces the trial mark
        // a turned page is turned first, then marked at its own top left
        edit(1, "EIS_rotate");
        p.saveDocumentPages(dir.getAbsolutePath() + "/", "turned", "1", "1");
        saved = ImageIO.read(new File(dir, "turned.png"));
        // The 400 x 300 page turned a quarter is 300 wide; the mark sits at the turned page's top
        // left, so (30, 30) is red and (270, 30) near the top right is not.
        assertEquals(300, saved.getWidth());
        assertEquals(Color.RED.getRGB(), saved.getRGB(30, 30));
        assertNotEquals(Color.RED.getRGB(), saved.getRGB(270, 30));
        // Turning back with "false" restores the page for the clearing check.
        onEdt(() -> { p.handleEvent("EIS_rotate", "false", "", "", 0, 0); return null; });

        Window again = openWatermarkDialog();
        // The dialog opens again with the mark path it was given.
        assertEquals(mark.getPath(), components(again, JTextField.class).get(0).getText());
        click(again, "Clear");
        assertFalse(again.isShowing());
        // Clear closes the dialog, turns off marking on save and empties currentFileName.
        assertFalse(p.watermarkOnSave);
        assertEquals("", p.currentFileName);
        p.saveDocumentPages(dir.getAbsolutePath() + "/", "cleared", "1", "1");
        saved = ImageIO.read(new File(dir, "cleared.png"));
        assertNotEquals(Color.RED.getRGB(), saved.getRGB(30, 30));
        assertNotEquals(Color.WHITE.getRGB(), saved.getRGB(200, 20));  // the trial mark is back
    }

    @Test
    void printsPageRangeToThePdfPrinterWithCustomMark() throws Exception {
        // Skipped when no default print service exists; the default printer is expected to write
        // PDF files into a PDF folder under the user's home.
        Assumptions.assumeTrue(PrintServiceLookup.lookupDefaultPrintService() != null, "no print service");
        build("USER_DOCS");
        v.open(ViewerFixture.tiff(dir, "print.tif", 4));
        File mark = new File(dir, "print-mark.png");
        ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", mark);  // black
        // The image mark is set by command, which answers an empty string on success;
        // watermarkOnPrint makes printing apply it.
        assertEquals("", onEdt(() -> p.handleEvent("EIS_setImageWatermark", mark.getPath(), "C", "C", 1, 50, 10)));
        p.watermarkOnPrint = true;
        File pdfDir = new File(System.getProperty("user.home"), "PDF");
        // One second of slack, so a PDF written in this test still passes the timestamp filter
        // when file times are coarser than the clock.
        long since = System.currentTimeMillis() - 1000;

        // The print dialog is modal, so the print command is sent with invokeLater.
        SwingUtilities.invokeLater(() -> p.handleEvent("EIS_print", "", "", "", 0, 0));
        Window w = ViewerFixture.window("Print");
        onEdt(() -> {
            // Choosing Pages and posting an action on both formatted fields commits the typed
            // range 2 to 3, so two pages print.
            for (AbstractButton b : components(w, AbstractButton.class)) {
                if ("Pages".equals(b.getText())) {
                    b.doClick();
                }
            }
            List<JFormattedTextField> range = components(w, JFormattedTextField.class);
            range.get(0).setText("2");
            range.get(1).setText("3");
            range.get(0).postActionEvent();
            range.get(1).postActionEvent();
            return null;
        });
        click(w, "Print");
        AtomicReference<File> pdf = new AtomicReference<>();
        // Polls up to 60 seconds for a non-empty PDF no older than since; the first matching file
        // is taken.
        waitFor(() -> {
            File[] files = pdfDir.listFiles((d, n) -> n.endsWith(".pdf") && new File(d, n).lastModified() >= since);
            if (files != null && files.length > 0) {
                pdf.set(files[0]);
            }
            return pdf.get() != null && pdf.get().length() > 0;
        }, 60000);
        // A half-second pause before lastError and the PDF are read.
        Thread.sleep(500);
        assertEquals("OK", p.lastError);
        try (PDDocument doc = PDDocument.load(pdf.get())) {
            assertEquals(2, doc.getNumberOfPages());
            // Rendered at 36 DPI; the pixel 48 % across and half way down must have a red part
            // below 80.
            BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(0, 36);
            Color centre = new Color(page.getRGB(page.getWidth() * 48 / 100, page.getHeight() / 2));
            assertTrue(centre.getRed() < 80, "custom mark printed: " + centre);
        }
    }

    @Test
    void eisOpenDbBlobWithCompositeKeyAndUpdateBack() throws Exception {
        // Row 7 holds a 12-page TIFF, pages 400 to 510 wide; the values follow the table's column
        // order.
        try (PreparedStatement st = sql.prepareStatement("INSERT INTO USER_DOCS VALUES (7, 'TIF', 'db.tif', ?)")) {
            st.setBytes(1, Files.readAllBytes(ViewerFixture.tiff(dir, "db.tif", 12).toPath()));
            st.executeUpdate();
        }
        build("USER_DOCS");
        EIM_Applet applet = v.applet;
        // Row 6 is absent, so the open reports NOT FOUND.
        applet.EIS_openDBBLOB("6|'TIF'");
        waitFor(() -> v.shows("NOT FOUND"));
        // the failed open ends (a thread left waiting would load the next document once more)
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DbBlobOpenThread));
        assertTrue(onEdt(() -> v.button("EIS_open").isEnabled()), "Document Manager after a failed open");
        // The text key value is given quoted here; eisOpenDbBlobWithAPlainTextKey opens one given
        // bare.
        applet.EIS_openDBBLOB("7|'TIF'");
        v.waitLoaded();
        assertEquals("DB", applet.docSource);
        assertEquals(12, p.totalPages);
        // Page 12 is 400 + 10 x 11 = 510 wide.
        assertEquals(510, p.originalImages.get(11).getWidth());

        edit(1, "IE_mirrorImage");
        p.startSaveThread();
        // Page 1's 50 x 50 block at (100, 400) mirrors to x 250 to 299 of the 400 width, so (260,
        // 420) falls inside it once the update reaches the row.
        waitFor(() -> colour(() -> {
            try (ResultSet rs = sql.createStatement().executeQuery("SELECT DOC FROM USER_DOCS WHERE DOC_ID = 7")) {
                rs.next();
                return ImageIO.read(new ByteArrayInputStream(rs.getBytes(1)));
            }
        }, 260, 420) != Color.WHITE.getRGB());

        // the page names the origin of its next file again
        applet.docSource = "LF";
        File file = ViewerFixture.image(dir, "after-db.png", "png");
        applet.EIS_openFilename(file.getPath());
        waitFor(() -> file.getPath().equals(p.openFilename));
        v.waitLoaded();
        assertEquals(300, p.originalImages.get(0).getWidth());
    }

    @Test
    void uploadDocumentInsertsUnderTheNextSequenceId() throws Exception {
        build("LB_BLOB_DOCS");
        v.open(white(dir, "seq.png"));
        // Uploads the open page as PNG under the name seq into LB_BLOB_DOCS; the new row's DOC_ID
        // is the sequenceId the config records.
        p.uploadDocument("P", "seq", "png", 1, 4);
        int id = p.config.sequenceId;
        assertTrue(id > 0);
        try (ResultSet rs = sql.createStatement().executeQuery("SELECT DOC_BLOB FROM LB_BLOB_DOCS WHERE DOC_ID = " + id)) {
            assertTrue(rs.next());
            // The stored bytes read back as the 400-wide page.
            assertEquals(400, ImageIO.read(new ByteArrayInputStream(rs.getBytes(1))).getWidth());
        }
        p.config.port = "" + UiHelpers.freePort();  // no database answers there
        p.uploadDocument("P", "lost", "png", 1, 4);
        assertTrue(v.shows("Connection Failed!"));
    }

    @Test
    void directLoadDocumentAndHttpUploadOfALocalDocument() throws Exception {
        // Set before build, and reset by dispose.
        EIM_Applet.appletAccess = "DIRECT";
        build("USER_DOCS");
        File local = white(dir, "ajpgfile.png");
        // The file chooser is modal; its approval opens the PNG, read back at its 400 width.
        SwingUtilities.invokeLater(() -> v.button("openFile").doClick());
        Window chooser = ViewerFixture.window("Open");
        onEdt(() -> {
            JFileChooser fc = components(chooser, JFileChooser.class).get(0);
            fc.setSelectedFile(local);
            fc.approveSelection();
            return null;
        });
        v.waitLoaded();
        assertEquals(400, p.originalImages.get(0).getWidth());

        SwingUtilities.invokeLater(() -> v.button("updateDocument").doClick());
        UploadDialog d = (UploadDialog) ViewerFixture.window("Document Upload to Web/Application Server").getOwner();
        onEdt(() -> {
            // The dialog posts to the test server's upload path into the uploads folder; success
            // shows 100 on the bar and the file under www/uploads.
            d.urlField.setText("http://localhost:" + httpPort + "/upload");
            d.folderField.setText("uploads");
            return null;
        });
        click(d.dialog, "Upload");
        waitFor(() -> d.statusLabel.getText().contains("successfully uploaded"));
        assertEquals(100, d.progressBar.getValue());
        assertEquals(400, ImageIO.read(new File(dir, "www/uploads/ajpgfile.png")).getWidth());
        click(d.dialog, "Close");
    }

    @Test
    void updateBackToLocalFileAndToUrlThroughTheUploadDialog() throws Exception {
        build("USER_DOCS");
        // The red square at 20..59 mirrors to x 340..379 of the 400 width, clearing (30, 30).
        File local = marked(dir, "local.png");
        v.open(local);
        edit(1, "IE_mirrorImage");
        p.startSaveThread();
        // the red square has left the top left corner (the trial mark greys it a little)
        waitFor(() -> new Color(colour(() -> ImageIO.read(local), 30, 30)).getGreen() > 100);

        marked(new File(dir, "www"), "remote.png");
        // remote.png is served from www; opening it by URL makes the save go through the upload
        // dialog.
        p.openFilename2("http://localhost:" + httpPort + "/remote.png", "N", "URL");
        waitFor(() -> p.openFilename.startsWith("http"));
        v.waitLoaded();
        edit(1, "IE_mirrorImage");
        onEdt(() -> {
            // The upload form values are set before the save starts.
            p.setUrlFormValues("http://localhost:" + httpPort + "/upload", "uploads");
            return null;
        });
        p.startSaveThread();
        UploadDialog d = (UploadDialog) ViewerFixture.window("Document Upload to Web/Application Server").getOwner();
        click(d.dialog, "Upload");
        waitFor(() -> d.statusLabel.getText().contains("successfully uploaded"));
        // The uploaded copy was mirrored too: (30, 30) is no longer red.
        assertTrue(new Color(ImageIO.read(new File(dir, "www/uploads/remote.png")).getRGB(30, 30)).getGreen() > 100);
        click(d.dialog, "Close");
    }

    @Test
    void uploadBarFollowsTheBytesOnTheWire() throws Exception {
        // The server has the request while the file is still being sent, not after all of it was buffered.
        File big = Files.write(new File(dir, "big.png").toPath(), new byte[2 << 20]).toFile();
        JProgressBar bar = new JProgressBar();
        // Records the bar's value at the moment the server receives the request at /measure.
        AtomicInteger barAtRequest = UiHelpers.barAtRequest(web, "/measure", bar);
        UploadTask task = new UploadTask(bar, "http://localhost:" + httpPort + "/measure", big, "uploads/");
        task.execute();
        // get() waits for the whole upload before the bar value seen at request time is checked.
        task.get();
        assertTrue(barAtRequest.get() < 50, "bar at request: " + barAtRequest.get());
        waitFor(() -> bar.getValue() == 100);
    }

    @Test
    void uploadToAFolderTheServerLacksShowsTheServersAnswer() throws Exception {
        // Over 64 KB: the server reads the body before it answers, so the client's write does not fail first.
        File doc = Files.write(new File(dir, "lost.tif").toPath(), new byte[200 << 10]).toFile();
        UploadTask task = new UploadTask(new JProgressBar(), "http://localhost:" + httpPort + "/upload", doc, "nofolder/");
        task.execute();
        waitFor(task::isDone);
        // The server's error text reaches the panel's static statusText.
        assertEquals("ERROR: Destination folder (nofolder/) does not exist on the server.", DocumentViewerPanel.statusText);
    }

    @Test
    void thumbnailPanelLoadsFromFileUrlAndDatabase() throws Exception {
        try (PreparedStatement st = sql.prepareStatement("INSERT INTO USER_DOCS VALUES (8, 'PNG', 'thumb.png', ?)")) {
            st.setBytes(1, Files.readAllBytes(white(dir, "thumb.png").toPath()));
            st.executeUpdate();
        }
        DbConnection config = new DbConnection();
        config.setConnectionParams("localhost", "" + dbPort, "ORCL", "scott", "tiger");
        // Same composite key as the viewer's USER_DOCS setup, so "8|PNG" names row 8.
        config.setBlobLocation("USER_DOCS", "DOC", "DOC_ID|DOC_TYPE");
        AtomicReference<ThumbnailPanel> ref = new AtomicReference<>();
        // The panel is built and shown in this test's own frame, which dispose closes.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("thumbnail");
            ref.set(new ThumbnailPanel(config));
            frame.getContentPane().add(ref.get());
            frame.pack();
            frame.setVisible(true);
        });
        ThumbnailPanel t = ref.get();
        // A copy in www lets the URL load find the same image.
        white(new File(dir, "www"), "thumb.png");
        String[][] loads = { { new File(dir, "thumb.png").getPath(), "LF" },
            { "http://localhost:" + httpPort + "/thumb.png", "URL" }, { "8|PNG", "DB" } };
        for (String[] load : loads) {
            // Cleared before each load so the wait sees the image of this load, not the previous
            // one.
            t.thumbImage = null;
            t.loadImage(load[0], load[1]);
            // Done when one label holding the image is the panel's only child and the message is
            // set and no longer a loading message.
            waitFor(() -> t.imageLabel != null && t.thumbImage != null && t.imagePanel.getComponentCount() == 1
                    && t.imagePanel.getComponent(0) == t.imageLabel
                    && !t.messageLabel.getText().isBlank() && !t.messageLabel.getText().startsWith("Loading"));
        }
        // After the last load, from the database, the message names the row's key values.
        assertEquals("DOC_ID: 8, DOC_TYPE: PNG", t.messageLabel.getText());
    }

    // ---------------------------------------------------------------- helpers

    Window openWatermarkDialog() throws Exception {
        // invokeLater, as the watermark dialog is modal.
        SwingUtilities.invokeLater(() -> v.button("EIS_customWM").doClick());
        return ViewerFixture.window("Custom Watermark");
    }

    static JCheckBox checkBox(Container c, String text) {
        // The first check box with exactly this text; a missing one fails the test.
        for (JCheckBox b : components(c, JCheckBox.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no check box " + text);
    }

    /** Presses the button with this text and waits until the press has run on the EDT. */
    static void click(Container c, String text) throws Exception {
        // Depth-first, the first button with this exact text is pressed; since the press waits, a
        // button that opens a modal dialog would hold the caller until that dialog closes.
        onEdt(() -> {
            for (AbstractButton b : components(c, AbstractButton.class)) {
                if (text.equals(b.getText())) {
                    b.doClick();
                    return null;
                }
            }
            throw new AssertionError("no button " + text);
        });
    }

    /** Colour of a pixel of the image read, or 0 while it cannot be read. */
    static int colour(Callable<BufferedImage> read, int x, int y) {
        // Any failure, including a null image from ImageIO.read, gives 0, so a polling wait can
        // retry a file that is still being written.
        try {
            return read.call().getRGB(x, y);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A white 400 x 300 PNG with a red square near its top left corner. */
    static File marked(File folder, String name) throws Exception {
        File f = white(folder, name);
        BufferedImage img = ImageIO.read(f);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.RED);
        // The square spans 20..59 on both axes.
        g.fillRect(20, 20, 40, 40);
        g.dispose();
        ImageIO.write(img, "png", f);
        return f;
    }

    /**
     * A 400 x 300 all-white PNG written under the given name.
     */
    static File white(File folder, String name) throws Exception {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 300);
        g.dispose();
        File f = new File(folder, name);
        ImageIO.write(img, "png", f);
        return f;
    }

    @Test
    void eisOpenDbBlobWithAPlainTextKey() throws Exception {
        try (PreparedStatement st = sql.prepareStatement("INSERT INTO USER_DOCS VALUES (9, 'PNG', 'key.png', ?)")) {
            // Row 9 is keyed (9, PNG); the key is given unquoted.
            st.setBytes(1, Files.readAllBytes(white(dir, "key.png").toPath()));
            st.executeUpdate();
        }
        build("USER_DOCS");
        v.applet.EIS_openDBBLOB("9|PNG");
        v.waitLoaded();
        assertEquals(400, p.originalImages.get(0).getWidth());
        // a key with fewer values than key columns matches no row
        v.applet.EIS_openDBBLOB("9");
        waitFor(() -> v.shows("NOT FOUND"));
    }

    @Test
    void eisOpenDbBlobWhileNoDatabaseAnswersShowsTheConnectFailure() throws Exception {
        build("USER_DOCS");
        // Pointing the config at an unused port makes the open thread's connect fail.
        p.config.port = "" + UiHelpers.freePort();  // no database answers there
        v.applet.EIS_openDBBLOB("1");
        // Waits until the open thread has ended before the status is read.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DbBlobOpenThread));
        assertTrue(v.shows("Connection Failed!"));
    }

    @Test
    void thumbnailPanelNotYetLaidOutShowsItsError() throws Exception {
        // Created on the event thread but never added to a shown window, so it has no size when
        // the load runs.
        ThumbnailPanel t = onEdt(() -> new ThumbnailPanel(new DbConnection()));
        t.loadImage(white(dir, "early.png").getPath(), "LF");
        waitFor(() -> t.imagePanel.getComponentCount() == 1);
        assertTrue(((javax.swing.JLabel) t.imagePanel.getComponent(0)).getText().contains("ERROR"));
    }

    @Test
    void addedPageAndDatabaseUploadLeaveNoFileOpen() throws Exception {
        build("LB_BLOB_DOCS");
        v.open(white(dir, "held.png"));
        File added = white(dir, "added.png");
        // The file path is passed as the command's argument, so no chooser opens.
        onEdt(() -> { p.handleEvent("EIS_+addO", added.getPath(), "", "", 0, 0); return null; });
        assertEquals(2, p.totalPages);
        assertFalse(heldOpen(added));
        p.uploadDocument("P", "held", "png", 1, 4);
        assertTrue(v.shows("uploaded into D/B Repository successfully"));
        // config.tag names the file the upload used.
        assertFalse(heldOpen(new File(p.config.tag)));
    }

    @Test
    void updateBackToARemovedFolderShowsTheFailure() throws Exception {
        build("USER_DOCS");
        File folder = new File(dir, "removed");
        folder.mkdirs();
        File tif = ViewerFixture.tiff(folder, "doc.tif", 2);
        v.open(tif);
        edit(1, "IE_mirrorImage");
        // The file and its folder are removed after the edit, so the update back has nowhere to
        // write.
        assertTrue(tif.delete() && folder.delete());
        p.startSaveThread();
        // Waits for either the writer's failure text or the success text, then requires the
        // failure.
        waitFor(() -> v.shows("getOutput() == null") || v.shows("successfully updated"));
        assertFalse(v.shows("successfully updated"));
    }

    @Test
    void thumbnailKeyWithFewerValuesThanKeyColumnsIsNotFound() throws Exception {
        DbConnection config = new DbConnection();
        config.setConnectionParams("localhost", "" + dbPort, "ORCL", "scott", "tiger");
        config.setBlobLocation("USER_DOCS", "DOC", "DOC_ID|DOC_TYPE");
        ThumbnailPanel t = onEdt(() -> new ThumbnailPanel(config));
        // One key value against two key columns finds no row.
        t.loadImage("8", "DB");
        waitFor(() -> components(t.imagePanel, javax.swing.JLabel.class).stream().anyMatch(l -> l.getText().contains("NOT FOUND")));
    }

    /** Whether this process holds the file open (Linux: a link in /proc/self/fd names it). */
    static boolean heldOpen(File file) throws Exception {
        // Canonical path, since the /proc/self/fd links point at resolved paths.
        String path = file.getCanonicalPath();
        try (java.util.stream.Stream<java.nio.file.Path> fds = Files.list(new File("/proc/self/fd").toPath())) {
            // Each descriptor link is read and compared with the path; this works only on Linux.
            return fds.anyMatch(fd -> {
                try {
                    return path.equals(Files.readSymbolicLink(fd).toString());
                } catch (java.io.IOException e) {
                    return false;  // closed meanwhile
                }
            });
        }
    }
}

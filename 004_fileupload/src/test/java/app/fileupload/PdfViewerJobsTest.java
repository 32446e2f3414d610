/*
 * Drives the PDF viewer panel end to end through the applet's parameters, toolbar buttons and host
 * methods. setUp builds a few PDFs and starts an HTTP upload server over a temporary www folder.
 * It also starts an H2 TCP database seeded with two rows. Each test builds a fresh applet with
 * start(), clicks buttons on the event thread through click() and onEdt(), and polls with
 * waitFor() for results that arrive asynchronously. The ports, files, server handles and the JDBC
 * connection are static and shared by all tests, so rows added by one test stay for the rest.
 */
package app.fileupload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.UiHelpers.find;
import static testsupport.UiHelpers.freePort;

import java.awt.Container;
import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.awt.image.BufferedImage;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.qoppa.pdfNotes.PDFNotesBean;
import com.sun.net.httpserver.HttpServer;

import testsupport.DialogCloser;
import testsupport.UiHelpers;

/**
 * The PDF viewer's jobs, run through EPM_Applet.init() (this part has no licence check) against
 * the stand-ins: the PDF bean over PDFBox, H2 behind the Oracle driver, the upload server.
 */
class PdfViewerJobsTest {

    /**
     * Set once in setUp and read by helpers such as served() and dbParams().
     */
    static int dbPort, httpPort;
    /**
     * Static, so JUnit makes one folder for the whole class; every file and the database live
     * under it.
     */
    @TempDir
    static Path dir;
    /**
     * doc3 has 3 pages and doc1 has 1, which lets assertOpen tell them apart by page count. www is
     * the root the upload server serves.
     */
    static Path doc3, doc1, notPdf, www;
    static Server db;
    static HttpServer web;
    /**
     * The test's own session on the same database, used to seed rows, hold a row lock and read
     * saved blobs back.
     */
    static Connection conn;

    @BeforeAll
    static void setUp() throws Exception {
        // Started before any applet exists; openTyped reads the dialog messages it collects
        // through DialogCloser.take() and DialogCloser.messages.
        DialogCloser.start();
        doc3 = makePdf(dir.resolve("doc3.pdf"), 3);
        doc1 = makePdf(dir.resolve("one.pdf"), 1);
        notPdf = Files.writeString(dir.resolve("notes.txt"), "not a pdf");
        // createDirectories returns www/uploads, so getParent() gives www; the uploads folder
        // already exists for the upload test.
        www = Files.createDirectories(dir.resolve("www/uploads")).getParent();
        Files.copy(doc3, www.resolve("served.pdf"));
        httpPort = freePort();
        web = stubs.UploadServer.start(httpPort, www.toFile());
        dbPort = freePort();
        // -ifNotExists lets the first connection create database ORCL under dir/db.
        db = Server.createTcpServer("-tcpPort", "" + dbPort, "-baseDir", dir.resolve("db").toString(), "-ifNotExists").start();
        conn = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + dbPort + "/./ORCL;MODE=Oracle", "scott", "tiger");
        // The schema path is relative, so it resolves against the working directory; the tests
        // must run from the folder that holds 001_scanner.
        RunScript.execute(conn, new FileReader("001_scanner/src/main/resources/db/schema.sql"));
        // Row (1,'INV') holds doc3's bytes. Row (2,'INV') has a null DOC, which drives the "Image
        // Document is EMPTY" case.
        PreparedStatement ps = conn.prepareStatement("insert into USER_DOCS (DOC_ID, DOC_TYPE, DOC_NAME, DOC) values (?, ?, ?, ?)");
        ps.setInt(1, 1);
        ps.setString(2, "INV");
        ps.setString(3, "invoice");
        ps.setBytes(4, Files.readAllBytes(doc3));
        ps.executeUpdate();
        ps.setInt(1, 2);
        ps.setString(2, "INV");
        ps.setString(3, "empty");
        ps.setNull(4, java.sql.Types.BLOB);
        ps.executeUpdate();
    }

    @AfterAll
    static void tearDown() throws Exception {
        // The connection is closed before its server stops; web.stop(0) stops at once without a
        // grace delay.
        conn.close();
        db.stop();
        web.stop(0);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void documentManagerOpensTypedLocalNetworkAndUrlPathsWithItsChecks() throws Exception {
        PdfViewerPanel p = start("showDocMgrBtn", "Y").viewer;
        // Failure cases first: a missing local file, a wrong extension, an SNF path without a
        // leading \\, a missing URL and a non-http scheme. Each returns the message shown.
        assertEquals("Error opening file! Ensure that file exists.", openTyped(p, "LCM", dir.resolve("missing.pdf").toString()));
        assertEquals("File extension has to be 'pdf'", openTyped(p, "LCM", notPdf.toString()));
        assertTrue(openTyped(p, "SNF", doc3.toString()).startsWith("Filepath MUST begin with \\\\"));
        assertEquals("Unknown Host or File NOT found on Remote Server.", openTyped(p, "URL", served("missing.pdf")));
        assertTrue(openTyped(p, "URL", "ftp://x/a.pdf").startsWith("Filepath MUST begin with http://"));

        // An empty string means no message dialog appeared, so the open succeeded.
        assertEquals("", openTyped(p, "LCM", doc3.toString()));
        assertOpen(p, "doc3.pdf", 3, "LF");
        assertEquals("", openTyped(p, "URL", served("served.pdf").replace("http:", "HTTP:")));
        assertOpen(p, "served.pdf", 3, "URL");
        // A UNC path is relative to the working folder here, where '\' is a plain name character.
        File unc = new File("\\\\epm-test-share.pdf");
        // REPLACE_EXISTING keeps a file left over from an earlier run from failing the copy;
        // finally removes it from the working folder.
        Files.copy(doc1, unc.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try {
            assertEquals("", openTyped(p, "SNF", unc.getName()));
            assertOpen(p, "epm-test-share.pdf", 1, "SNF");
        } finally {
            unc.delete();
        }
    }

    @Test
    void documentManagerOpensByFileChooser() throws Exception {
        // With docOrigins "FBC", Open shows a file chooser rather than the typed-path dialog.
        PdfViewerPanel p = start("showDocMgrBtn", "Y", "docOrigins", "FBC").viewer;
        click(button(p, b -> "EIS_open".equals(b.getActionCommand())));
        chooseFile(doc1.toFile());
        // Loading finishes after the chooser closes, so the name is polled before assertOpen.
        waitFor(() -> "one.pdf".equals(p.docNameField.getText()));
        assertOpen(p, "one.pdf", 1, "LF");
    }

    @Test
    void hostOpensFileAndUrlServedByTheUploadServer() throws Exception {
        EPM_Applet a = start();
        a.loadDocument(doc3.toString());
        assertOpen(a.viewer, "doc3.pdf", 3, "LF");
        a.loadDocument(served("served.pdf"));
        assertOpen(a.viewer, "served.pdf", 3, "URL");
        a.loadDocument(notPdf.toString());
        // A non-PDF is reported in the status label, not by opening anything.
        assertTrue(a.viewer.statusLabel.getText().contains("Document is NOT a PDF Document."));
    }

    @Test
    void databaseOpenWithCompositeKeyAndItsMessages() throws Exception {
        EPM_Applet a = start(dbParams(dbPort));
        PdfViewerPanel p = a.viewer;
        // The key is "id|'type'", matching blobPk DOC_ID|DOC_TYPE; the shown name is built from
        // it, e.g. "1|'INV'" gives Doc_1_INV.pdf.
        a.loadDbDocument("1|'INV'");
        waitFor(() -> "Doc_1_INV.pdf".equals(p.docNameField.getText()));
        assertOpen(p, "Doc_1_INV.pdf", 3, "DB");
        a.loadDbDocument("9|'INV'");
        waitFor(() -> p.statusLabel.getText().contains("Database PDF Document NOT FOUND, DOC_ID|DOC_TYPE: 9|'INV'"));
        a.loadDbDocument("2|'INV'");
        waitFor(() -> p.statusLabel.getText().contains("Image Document is EMPTY"));
    }

    @Test
    void failedDatabaseConnectionIsReportedAsSuch() throws Exception {
        // First use: loadStatus is still null. Then after a file load, when it is "OK".
        EPM_Applet a = start(dbParams(freePort()));
        // The loader thread is run directly so an uncaught exception would be caught by the
        // handler. A null result shows the failure is reported in the status label, not thrown.
        // The join waits up to 20 s.
        Thread t = new DocumentLoaderThread(a.viewer, "1|'INV'");
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        t.setUncaughtExceptionHandler((th, e) -> thrown.set(e));
        t.start();
        t.join(20000);
        assertEquals(null, thrown.get());
        assertTrue(a.viewer.statusLabel.getText().contains("Connection Failed!"));
        a.loadDocument(doc1.toString());
        // Called on the test thread, so the status is set before the next line reads it.
        a.viewer.openDbBlobInternal("1|'INV'");
        assertTrue(a.viewer.statusLabel.getText().contains("Connection Failed!"), a.viewer.statusLabel.getText());
    }

    @Test
    void fourPageModesFromToolbarAndHost() throws Exception {
        EPM_Applet a = start();
        String[] commands = {"EIS_singlePgView", "EIS_singlePgContView", "EIS_twoPgsView", "EIS_twoPgsContView"};
        // modes[i] is the bean's pageMode expected after clicking commands[i]; e.g.
        // EIS_singlePgContView expects 0.
        int[] modes = {1, 0, 2, 3};
        for (int i = 0; i < commands.length; i++) {
            String command = commands[i];
            click(button(a.viewer, b -> command.equals(b.getActionCommand())));
            assertEquals(modes[i], pageMode(a.viewer));
        }
        onEdt(() -> a.setPageMode("SINGLEPAGE"));
        assertEquals(1, pageMode(a.viewer));
    }

    @Test
    void closeAndReload() throws Exception {
        EPM_Applet a = start();
        PdfViewerPanel p = a.viewer;
        a.loadDocument(doc3.toString());
        click(button(p, b -> "EIS_close".equals(b.getActionCommand())));
        // Close empties the viewer, but Reload still reopens doc3, so the panel keeps the last
        // document's path after closing.
        assertEquals(0, p.pdfViewer.getPageCount());
        assertEquals("", p.docNameField.getText());
        click(button(p, b -> "EIS_reloadDoc".equals(b.getActionCommand())));
        assertOpen(p, "doc3.pdf", 3, "LF");
    }

    @Test
    void beanToolbarAsTheSettingsShowIt() throws Exception {
        // Print is hidden and Save shown; the annotation toolbar is visible but its pencil button
        // is not.
        EPM_Applet a = start("showPrintBtn", "N", "showSaveBtn", "Y", "showAnnotCtrls", "Y");
        PdfViewerPanel p = a.viewer;
        assertFalse(p.pdfViewer.getToolbar().getjbPrint().isVisible());
        assertTrue(p.pdfViewer.getEditToolbar().getjbSave().isVisible());
        assertTrue(p.pdfViewer.getAnnotToolbar().isVisible());
        assertFalse(p.pdfViewer.getAnnotToolbar().getjbPencil().isVisible());
        // At runtime the parameter is set under its EIS_ name, not the plain name used in start().
        onEdt(() -> a.setParamValue("EIS_showAnnotCtrls", "N"));
        assertFalse(p.pdfViewer.getAnnotToolbar().isVisible());
    }

    @Test
    void editedDocumentSavesBackToItsFile() throws Exception {
        EPM_Applet a = start();
        PdfViewerPanel p = a.viewer;
        // A copy is edited so doc3, which other tests open, stays unchanged.
        Path file = Files.copy(doc3, dir.resolve("edit-me.pdf"), StandardCopyOption.REPLACE_EXISTING);
        a.loadDocument(file.toString());
        // Saving before any edit only reports "not modified".
        onEdt(a::updateDocument);
        assertEquals("Document has NOT been modified.", p.statusLabel.getText());
        addNote(p);
        onEdt(a::updateDocument);
        assertEquals("PDF Document successfully updated in Local Folder", p.statusLabel.getText());
        assertEquals(1, notes(file.toFile()));
    }

    @Test
    void editedDatabaseDocumentSavesBackToItsBlob() throws Exception {
        EPM_Applet a = start(dbParams(dbPort));
        PdfViewerPanel p = a.viewer;
        try (PreparedStatement ps = conn.prepareStatement("insert into USER_DOCS (DOC_ID, DOC_TYPE, DOC) values (3, 'MEMO', ?)")) {
            ps.setBytes(1, Files.readAllBytes(doc3));
            ps.executeUpdate();
        }
        a.loadDbDocument("3|'MEMO'");
        waitFor(() -> "Doc_3_MEMO.pdf".equals(p.docNameField.getText()));
        addNote(p);
        // While another session holds the row the save fails, and the edited document stays open.
        conn.setAutoCommit(false);
        conn.createStatement().executeUpdate("update USER_DOCS set DOC_NAME = 'held' where DOC_ID = 3");
        onEdt(a::updateDocument);
        conn.rollback();
        conn.setAutoCommit(true);
        // On failure the assertion message shows the status text.
        assertTrue(p.pdfViewer.isModified() && p.pdfViewer.getPageCount() == 3, p.statusLabel.getText());
        onEdt(a::updateDocument);
        assertEquals("PDF Document has been successfully updated in the Database", p.statusLabel.getText());
        File back = dir.resolve("back.pdf").toFile();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select DOC from USER_DOCS where DOC_ID = 3")) {
            assertTrue(rs.next());
            Files.write(back.toPath(), rs.getBytes(1));
        }
        assertEquals(1, notes(back));
        // Reload shows the saved document.
        click(button(p, b -> "EIS_reloadDoc".equals(b.getActionCommand())));
        // After reload the document is unmodified. Saving it again and still finding one note
        // shows the reload read the saved blob, not the original bytes.
        waitFor(() -> !p.pdfViewer.isModified() && p.pdfViewer.getPageCount() == 3);
        p.pdfViewer.saveDocument(back.getPath());
        assertEquals(1, notes(back));
    }

    @Test
    void printedPagesCarryTheTrialMark() throws Exception {
        // Skipped where no default print service exists.
        Assumptions.assumeTrue(PrintServiceLookup.lookupDefaultPrintService() != null, "no print service");
        PdfViewerPanel p = start().viewer;
        p.loadDocument(doc1.toString());
        // The printed output is looked for as a PDF in the home folder's PDF directory. Any file
        // modified from one second before the click counts, which allows for coarse file
        // timestamps.
        File pdfDir = new File(System.getProperty("user.home"), "PDF");
        long since = System.currentTimeMillis() - 1000;
        click(p.pdfViewer.getToolbar().getjbPrint());
        click(button(waitForWindow("Print"), b -> "Print".equals(b.getText())));
        AtomicReference<File> printed = new AtomicReference<>();
        waitFor(() -> {
            File[] files = pdfDir.listFiles((d, n) -> n.endsWith(".pdf") && new File(d, n).lastModified() >= since);
            if (files != null && files.length > 0) {
                printed.set(files[0]);
            }
            return printed.get() != null && printed.get().length() > 0;
        });
        // A non-empty file may still be being written, so there is a short pause before parsing.
        Thread.sleep(500);
        try (PDDocument d = PDDocument.load(printed.get())) {
            // At 36 dpi an A4 page is about 298×421 px. Rows at 1/50 and 49/50 of the height fall
            // in the top and bottom bands, and the middle row must stay white.
            BufferedImage page = new PDFRenderer(d).renderImageWithDPI(0, 36);
            // The blank page is grey where the mark is, at its top and its bottom.
            assertTrue(new Color(page.getRGB(page.getWidth() / 2, page.getHeight() / 50)).getRed() < 240);
            assertTrue(new Color(page.getRGB(page.getWidth() / 2, page.getHeight() * 49 / 50)).getRed() < 240);
            assertEquals(Color.WHITE.getRGB(), page.getRGB(page.getWidth() / 2, page.getHeight() / 2));
        }
    }

    @Test
    void editedUrlDocumentUploadsThroughTheDialog() throws Exception {
        // Uploads go to the server root with folder "uploads", which the dialog shows with a
        // trailing slash.
        EPM_Applet a = start("uploadUrl", served(""), "uploadFolder", "uploads");
        PdfViewerPanel p = a.viewer;
        a.loadDocument(served("served.pdf"));
        addNote(p);
        a.updateDocument();
        // The titled dialog is owned by the UploadDialog window, whose fields give the folder,
        // status and progress bar.
        UploadDialog d = (UploadDialog) waitForWindow("Document Upload to Web/Application Server").getOwner();
        assertEquals("uploads/", d.folderField.getText());
        click(button(d.uploadDialog, b -> "Upload".equals(b.getText())));
        waitFor(() -> d.statusLabel.getText().contains("successfully uploaded"));
        assertEquals(100, d.progressBar.getValue());
        assertEquals(1, notes(www.resolve("uploads/served.pdf").toFile()));
        click(button(d.uploadDialog, b -> "Close".equals(b.getText())));
    }

    @Test
    void uploadBarFollowsTheBytesOnTheWire() throws Exception {
        // The server has the request while the file is still being sent, not after all of it was buffered.
        File big = Files.write(dir.resolve("big.pdf"), new byte[2 << 20]).toFile();
        JProgressBar bar = new JProgressBar();
        // Records the bar's value at the moment the server receives /measure; below 50 means the
        // request arrived before half the bytes were reported sent.
        AtomicInteger barAtRequest = UiHelpers.barAtRequest(web, "/measure", bar);
        UploadTask task = new UploadTask(bar, served("measure"), big, "uploads/");
        task.execute();
        // get() waits for the task and rethrows any failure; the final 100 is polled rather than
        // read at once.
        task.get();
        assertTrue(barAtRequest.get() < 50, "bar at request: " + barAtRequest.get());
        waitFor(() -> bar.getValue() == 100);
    }

    @Test
    void selectFileReturnsTheChosenPathOrEmpty() throws Exception {
        EPM_Applet a = start();
        AtomicReference<String> chosen = new AtomicReference<>();
        // selectFile blocks until the chooser closes, so it runs on its own thread while this
        // thread drives the chooser.
        Thread t = new Thread(() -> chosen.set(a.selectFile()));
        t.start();
        chooseFile(doc1.toFile());
        t.join(10000);
        assertEquals(doc1.toString(), chosen.get());
        t = new Thread(() -> chosen.set(a.selectFile()));
        t.start();
        JFileChooser fc = waitForChooser();
        onEdt(fc::cancelSelection);
        t.join(10000);
        // A cancelled chooser yields "", not null.
        assertEquals("", chosen.get());
    }

    // ---------------------------------------------------------------- helpers

    static Path makePdf(Path path, int pages) throws Exception {
        try (PDDocument d = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                d.addPage(new PDPage(PDRectangle.A4));
            }
            d.save(path.toFile());
        }
        return path;
    }

    static String served(String name) {
        return "http://127.0.0.1:" + httpPort + "/" + name;
    }

    static String[] dbParams(int port) {
        // Name/value pairs for start(); only the port varies, so a test can point at a port with
        // no server.
        return new String[] {"dbHost", "localhost", "dbPort", "" + port, "dbSid", "ORCL", "dbUser", "scott", "dbPassword", "tiger",
                "blobTable", "USER_DOCS", "blobColumn", "DOC", "blobPk", "DOC_ID|DOC_TYPE"};
    }

    /** Starts the applet as the applet host does: parameters through an AppletStub, then init(). */
    @SuppressWarnings("removal")
    static EPM_Applet start(String... params) throws Exception {
        Map<String, String> map = new HashMap<>();
        // Parameters come as alternating name, value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        EPM_Applet a = onEdt(EPM_Applet::new);
        a.setStub(UiHelpers.appletStub(map));
        a.init();
        onEdt(() -> {
            JDialog frame = new JDialog();
            frame.add(a);
            frame.setSize(1000, 800);
            frame.setVisible(true);
        });
        return a;
    }

    static void assertOpen(PdfViewerPanel p, String name, int pages, String origin) throws Exception {
        // An empty invokeAndWait lets queued event-thread updates run before the fields are read.
        // docOrigin is static, so it reflects the last load of any applet.
        onEdt(() -> { });
        assertEquals(name, p.docNameField.getText());
        assertEquals(pages, p.pdfViewer.getPageCount());
        assertEquals(origin, EPM_Applet.docOrigin);
    }

    /** Opens the Document Manager, picks the option, types the path and presses Open; returns the error shown, or "". */
    static String openTyped(PdfViewerPanel p, String option, String path) throws Exception {
        // Drops older messages so the returned text belongs only to this attempt.
        DialogCloser.take();
        click(button(p, b -> "EIS_open".equals(b.getActionCommand())));
        JDialog dlg = waitForWindow("Document Manager");
        onEdt(() -> {
            ((JRadioButton) find(dlg, c -> c instanceof JRadioButton && option.equals(((JRadioButton) c).getActionCommand()))).doClick();
            p.docManagerDialog.pathField.setText(path);
        });
        click(button(dlg, b -> "Open Document".equals(b.getText())));
        // Success closes the dialog; an error leaves it open with a message collected, and it is
        // then closed with its Close button.
        waitFor(() -> !dlg.isShowing() || !DialogCloser.messages.isEmpty());
        if (dlg.isShowing()) {
            click(button(dlg, b -> "Close".equals(b.getText())));
            waitFor(() -> !dlg.isShowing());
        }
        onEdt(() -> { });
        return DialogCloser.take();
    }

    static void addNote(PdfViewerPanel p) throws Exception {
        click((JButton) find(p.pdfViewer.getAnnotToolbar(), c -> c instanceof JButton && "Note".equals(((JButton) c).getText())));
    }

    /** The page mode the bean was last given. */
    static int pageMode(PdfViewerPanel p) throws Exception {
        // pageMode is a private field of the bean class, read by reflection.
        Field mode = PDFNotesBean.class.getDeclaredField("pageMode");
        mode.setAccessible(true);
        return mode.getInt(p.pdfViewer);
    }

    static int notes(File pdf) throws Exception {
        try (PDDocument d = PDDocument.load(pdf)) {
            // Only page 0's annotations are counted; a Note added by addNote is expected there.
            return d.getPage(0).getAnnotations().size();
        }
    }

    static void chooseFile(File file) throws Exception {
        JFileChooser fc = waitForChooser();
        onEdt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    static JFileChooser waitForChooser() throws Exception {
        AtomicReference<JFileChooser> fc = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    // find gives null for dialogs without a chooser, and the search goes on to the
                    // next window.
                    fc.set((JFileChooser) find(w, c -> c instanceof JFileChooser));
                    if (fc.get() != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        return fc.get();
    }

    static JDialog waitForWindow(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    static JButton button(Container root, Predicate<AbstractButton> which) {
        // The first matching JButton; assertNotNull fails at once instead of a later
        // NullPointerException.
        JButton b = (JButton) find(root, c -> c instanceof JButton && which.test((JButton) c));
        assertNotNull(b);
        return b;
    }

    /** Clicks on the event thread without waiting, since a click may open a modal dialog. */
    static void click(AbstractButton b) throws Exception {
        // invokeLater returns at once, and the sleep gives a modal dialog time to open. A modal
        // dialog pumps events itself, so the following invokeAndWait still returns.
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(200);
        onEdt(() -> { });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions; invokeAndWait rethrows this one
                // wrapped in InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Polls every 50 ms for up to 15 s, then fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}

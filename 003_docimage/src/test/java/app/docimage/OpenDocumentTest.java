/*
 * Each test drives a ViewerFixture panel: it presses toolbar buttons later, waits on conditions,
 * then checks the viewer's fields. Dialog messages are collected in DialogCloser.messages and read
 * one at a time with take.
 */
package app.docimage;

import static app.docimage.ViewerFixture.byText;
import static app.docimage.ViewerFixture.onEdt;
import static app.docimage.ViewerFixture.pressLater;
import static app.docimage.ViewerFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import stubs.UploadServer;
import testsupport.DialogCloser;
import testsupport.UiHelpers;

/** Opening documents: the Document Manager dialog, the host call EIS_openFilename, a URL. */
class OpenDocumentTest {
    @TempDir
    File dir;
    @RegisterExtension
    final ViewerFixture v = new ViewerFixture();
    final DocumentViewerPanel p = v.panel;

    /**
     * The toolbar press is made later because the Document Manager dialog is modal and would
     * block; the dialog is then looked up by its title.
     */
    private Window documentManager() throws Exception {
        pressLater(v.button("EIS_open"));
        return ViewerFixture.window("Document Manager");
    }

    /**
     * On the event thread, clicks the radio button whose action command equals the option code,
     * the same codes ToolbarActionListener maps, and types the path into the first text field.
     * Open Document is pressed later, since it may block.
     */
    private void choose(Window dlg, String option, String path) throws Exception {
        onEdt(() -> {
            for (JRadioButton r : ViewerFixture.components((Container) dlg, JRadioButton.class)) {
                if (option.equals(r.getActionCommand())) {
                    r.doClick();
                }
            }
            ViewerFixture.components((Container) dlg, JTextField.class).get(0).setText(path);
            return null;
        });
        pressLater(byText((Container) dlg, "Open Document"));
    }

    @Test
    void documentManagerTypedPathWithItsChecks() throws Exception {
        File tif = ViewerFixture.tiff(dir, "typed.tif", 8);
        Window dlg = documentManager();
        // Each bad entry yields one message and leaves the dialog open, so the same dialog is
        // reused for the next choice.
        choose(dlg, "LCM", new File(dir, "missing.tif").getPath());
        waitFor(() -> DialogCloser.messages.size() > 0);
        assertTrue(DialogCloser.take().contains("Ensure that file exists"));
        choose(dlg, "URL", "ftp://host/doc.tif");
        waitFor(() -> DialogCloser.messages.size() > 0);
        assertTrue(DialogCloser.take().contains("MUST begin with http:// or https://"));
        choose(dlg, "SNF", tif.getPath());
        waitFor(() -> DialogCloser.messages.size() > 0);
        assertTrue(DialogCloser.take().contains("MUST begin with \\\\"));
        choose(dlg, "LCM", tif.getPath());
        // openFilename is set by the loader thread, so the test waits for it before waiting for
        // the pages.
        waitFor(() -> tif.getPath().equals(p.openFilename));
        v.waitLoaded();
        assertEquals(8, p.totalPages);
        assertEquals(470, p.originalImages.get(7).getWidth());  // past the first five, the batch loader's
        assertTrue(onEdt(() -> p.lastPageButton.isEnabled()));
        // The "LCM" choice arrives as "LF", the mapping ToolbarActionListener applies.
        assertEquals("LF", p.repositoryLoc);
    }

    @Test
    void documentManagerFileChooser() throws Exception {
        File png = ViewerFixture.image(dir, "browsed.png", "png");
        Window dlg = documentManager();
        // An empty event-thread task returns only after the events queued before it have run.
        onEdt(() -> null);
        pressLater(byText((Container) dlg, "Open Document"));
        // With the dialog's default choice, Open Document brings up a file chooser, which
        // chooseFile answers with the PNG.
        ViewerFixture.chooseFile(png);
        waitFor(() -> png.getPath().equals(p.openFilename));
        v.waitLoaded();
        assertEquals(1, p.totalPages);
    }

    @Test
    void documentManagerUrlFromTheHttpServer() throws Exception {
        ViewerFixture.tiff(dir, "served.tif", 2);
        int port = UiHelpers.freePort();
        HttpServer server = UploadServer.start(port, dir);
        try {
            String url = "http://127.0.0.1:" + port + "/served.tif";
            Window dlg = documentManager();
            // A path the server does not have must report "NOT found" before the real URL is
            // tried.
            choose(dlg, "URL", "http://127.0.0.1:" + port + "/absent.tif");
            waitFor(() -> DialogCloser.messages.size() > 0);
            assertTrue(DialogCloser.take().contains("NOT found"));
            choose(dlg, "URL", url);
            waitFor(() -> url.equals(p.openFilename));
            v.waitLoaded();
            assertEquals(2, p.totalPages);
            assertEquals("URL", p.repositoryLoc);
            assertEquals(410, p.originalImages.get(1).getWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void hostCallOpenFilename() throws Exception {
        File tif = ViewerFixture.tiff(dir, "host.tif", 2);
        EIM_Applet applet = v.applet;
        applet.EIS_openFilename(tif.getPath());
        waitFor(() -> tif.getPath().equals(p.openFilename));
        v.waitLoaded();
        assertEquals(2, p.totalPages);
        // the loading message, posted from its own thread, does not cover the error
        for (int i = 0; i < 3; i++) {
            onEdt(() -> { p.clearStatusLabel(); return null; });
            applet.EIS_openFilename(new File(dir, "none.tif").getPath());
            waitFor(() -> v.shows("Unknown File."));
            // The pause gives a late loading message time to replace the error, and the loop
            // repeats the check three times because that race may not occur on every try.
            Thread.sleep(300);
            assertTrue(v.shows("Unknown File."));
        }
    }

    @Test
    void hostOpenChecksTheUrlWhenItsFlagIsNoLiteral() throws Exception {
        String url = "http://127.0.0.1:" + UiHelpers.freePort() + "/absent.tif";
        // Building "Y" at run time yields a String object distinct from the literal, so the flag
        // must be compared by its content.
        String check = new StringBuilder("Y").toString();  // as a page's script passes it
        String answer = onEdt(() -> p.handleEvent("EIS_open", url, "", check, 0, 0, 0));
        // Nothing listens on the free port, so any answer other than "OK" passes.
        assertTrue(!answer.equals("OK"), answer);
    }

    @Test
    void damagedTiffEndsTheLoadWithItsError() throws Exception {
        byte[] whole = java.nio.file.Files.readAllBytes(ViewerFixture.tiff(dir, "whole.tif", 2).toPath());
        File cut = new File(dir, "cut.tif");
        // Only the first 100 bytes of a valid two-page TIFF are kept.
        java.nio.file.Files.write(cut.toPath(), java.util.Arrays.copyOf(whole, 100));
        v.applet.EIS_openFilename(cut.getPath());
        // The load must still finish, with allPagesLoaded set, and leave the page 1 error shown.
        waitFor(() -> p.allPagesLoaded && v.shows("Unable to read page 1"));
    }
}

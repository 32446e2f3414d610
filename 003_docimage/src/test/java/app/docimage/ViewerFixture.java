/*
 * Builds the document viewer panel the way the applet does and gives viewer tests the means to
 * drive it: polled waits, calls run on the Swing event thread, component searches, answers to
 * modal dialogs and file choosers, and generated test pages. The constructor builds the panel on
 * the event thread and takes it from the applet's imageManager, so every instance method relies on
 * the constructor having finished. Opening a file waits for the new file name, then for the page
 * lists to fill, then for this panel's open threads to end. A fixture made inside a test must be
 * closed by that test.
 */
package app.docimage;

import app.fileupload.DbConnection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import testsupport.DialogCloser;
import testsupport.UiHelpers;

/**
 * Builds the viewer through EIM_Applet.buildPanel, as init() does once the licence check has
 * answered OK, with an applet stub that answers the page's parameters. A test class that registers
 * one (@RegisterExtension) gets a new panel for each test, closed after it.
 */
final class ViewerFixture implements AfterEachCallback {
    /**
     * Owned by the fixture and disposed in close, which takes down the applet and panel shown in
     * it.
     */
    final JFrame frame = new JFrame("viewer");
    final EIM_Applet applet = new EIM_Applet();
    /**
     * Null until the constructor's second event-thread task sets it; invokeAndWait makes that
     * assignment visible to the test thread before the constructor returns.
     */
    DocumentViewerPanel panel;

    /** Params are the page's, each "name=value", beside the top toolbar with its buttons. */
    ViewerFixture(String... params) {
        this(new DbConnection(), params);
    }

    /**
     * Every viewer starts with the top toolbar, the Document Manager button and the custom
     * watermark button requested; the caller's parameters are appended after these three.
     */
    ViewerFixture(DbConnection config, String... params) {
        // Starts the dialog closer and calls take() once, dropping its result, before this viewer
        // can raise a message.
        DialogCloser.start();
        DialogCloser.take();
        // The panel's temporary folder is made up front; mkdirs just returns false when it already
        // exists.
        new File(DocumentViewerPanel.tempFilesDir).mkdirs();
        List<String> page = new ArrayList<>(List.of("showTopToolbar=Y", "showDocMgrBtn=Y", "showCustomWMBtn=Y"));
        page.addAll(List.of(params));
        applet.setStub(UiHelpers.appletStub(page.toArray(new String[0])));
        try {
            // Both tasks run on the event thread and invokeAndWait blocks until each ends, so the
            // build is complete before imageManager is read in the second task.
            SwingUtilities.invokeAndWait(new PanelBuildTask(applet, config));
            SwingUtilities.invokeAndWait(() -> {
                panel = applet.imageManager;
                frame.getContentPane().add(applet);
                frame.setSize(1200, 850);
                frame.setVisible(true);
                // Runs after the frame has its 1200 x 850 size and is showing.
                panel.resizeViewerPanels("EIM_Bean");
            });
        } catch (Exception e) {
            // Turns the checked exceptions of invokeAndWait into an unchecked one, so a test class
            // can create the fixture in a field initializer.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void afterEach(ExtensionContext context) throws Exception {
        close();
    }

    void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** Opens a local file the way the Document Manager does and waits until every page is in. */
    void open(File file) throws Exception {
        // Waiting for openFilename to name this file first keeps waitLoaded from being satisfied
        // by the pages of the document opened before.
        panel.openFilename2(file.getPath(), "N", "LF");
        waitFor(() -> file.getPath().equals(panel.openFilename));
        waitLoaded();
    }

    void waitLoaded() throws Exception {
        // All of these must hold at once; for a four-page TIFF that is totalPages 4, four non-null
        // display images, four thumbnail entries and allPagesCached set, while a single page needs
        // no cache flag.
        waitFor(() -> panel.totalPages > 0 && panel.displayImages.size() == panel.totalPages
                && !panel.displayImages.contains(null) && panel.pageListModel.size() == panel.totalPages
                && (panel.totalPages == 1 || panel.allPagesCached));
        // The empty event-thread call returns only after the events the finished threads queued
        // have run, so the panel's Swing state is settled.
        joinOpenThreads();
        onEdt(() -> null);
    }

    /**
     * An open goes on after its pages are in: the worker (WorkerThread, or DbBlobOpenThread for the
     * database) then starts the FileOpenThread that shows the first page. Waits for this panel's.
     */
    private void joinOpenThreads() throws Exception {
        // Two passes, because a worker seen in the first pass can start its FileOpenThread while
        // that pass runs, and the second pass then finds and joins it.
        for (int pass = 0; pass < 2; pass++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // The field holding the panel is named docViewer in a FileOpenThread and owner in
                // the other two thread types; any other thread gets null and is skipped.
                String owner = t instanceof FileOpenThread ? "docViewer"
                        : t instanceof WorkerThread || t instanceof DbBlobOpenThread ? "owner" : null;
                if (owner != null) {
                    java.lang.reflect.Field field = t.getClass().getDeclaredField(owner);
                    field.setAccessible(true);
                    // Only threads working for this fixture's panel are joined, so threads of
                    // another viewer are left alone.
                    if (field.get(t) == panel) {
                        // Waits at most 20 seconds per thread and goes on without failing when the
                        // thread is still alive.
                        t.join(20000);
                    }
                }
            }
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 20000);
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Polls every 20 ms; a condition already true returns at once, and one still false past
        // the deadline fails the test with an AssertionError.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs the call on the event thread and returns its value to the calling thread; an exception
     * thrown by the call is caught there and rethrown here as itself rather than wrapped by
     * invokeAndWait.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** A toolbar button of the panel found by its action command. */
    AbstractButton button(String command) {
        return find(panel, command);
    }

    /**
     * Depth-first search in component order; returns the first button with this action command, or
     * null when the tree has none.
     */
    static AbstractButton find(Container c, String command) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = find((Container) child, command);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Only showing dialogs whose title matches exactly count, so a frame with the same title is
     * ignored; waits up to 20 seconds for one to appear.
     */
    static Window window(String title) throws InterruptedException {
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle())) {
                    found.set(w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** A white page with a block of the colour in its lower left part, so turns, mirrors and flips show. */
    static BufferedImage page(int w, int h, Color color) {
        // TYPE_INT_RGB has no alpha, so the pixel comparisons in the tests see opaque colours
        // only.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(color);
        g.fillRect(w / 4, h * 2 / 3, w / 8, h / 12);
        g.dispose();
        return img;
    }

    /** A multi-page LZW TIFF whose page i is (400 + 10 i) x 600 with a 50 x 50 block at (100, 400). */
    static File tiff(File dir, String name, int pages) throws Exception {
        File f = new File(dir, name);
        // Takes the first TIFF writer ImageIO finds; next() throws NoSuchElementException when
        // none is registered.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
        ImageWriteParam lzw = writer.getDefaultWriteParam();
        // Explicit mode must be set before setCompressionType, which otherwise throws
        // IllegalStateException.
        lzw.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        lzw.setCompressionType("LZW");
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            writer.setOutput(out);
            // Opens a multi-page sequence with no stream metadata; each writeToSequence call then
            // appends one page.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < pages; i++) {
                // Page i is coloured (20 i, 40, 200 - 10 i); Color rejects components above 255,
                // so at most 13 pages can be made, the last of them (240, 40, 80) and 520 wide.
                writer.writeToSequence(new IIOImage(page(400 + 10 * i, 600, new Color(20 * i, 40, 200 - 10 * i)), null, null), lzw);
            }
            // Ends the sequence while the stream is still open, so the file is complete when the
            // try block closes it.
            writer.endWriteSequence();
        }
        writer.dispose();
        return f;
    }

    static File image(File dir, String name, String format) throws Exception {
        File f = new File(dir, name);
        ImageIO.write(page(300, 200, Color.RED), format, f);
        return f;
    }

    /** Presses a button later on the EDT (its action may open a modal dialog). */
    static void pressLater(AbstractButton b) {
        // invokeLater returns at once, so the test thread is free to find and answer the modal
        // dialog the action opens.
        SwingUtilities.invokeLater(b::doClick);
    }

    static void press(AbstractButton b) throws Exception {
        // Blocks until the action has run; a button that opens a modal dialog would hold the
        // caller until that dialog closes, which is the case pressLater covers.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** Answers the next file chooser with the given file. */
    static void chooseFile(File file) throws Exception {
        // Takes the first file chooser inside any showing dialog; setting the file and approving
        // it on the event thread acts like choosing the file and pressing the approve button.
        AtomicReference<javax.swing.JFileChooser> chooser = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof java.awt.Dialog) {
                    for (javax.swing.JFileChooser c : components((Container) w, javax.swing.JFileChooser.class)) {
                        chooser.set(c);
                        return true;
                    }
                }
            }
            return false;
        });
        SwingUtilities.invokeAndWait(() -> {
            chooser.get().setSelectedFile(file);
            chooser.get().approveSelection();
        });
    }

    /**
     * Same depth-first search as find, matching the button's label text instead of its action
     * command.
     */
    static AbstractButton byText(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = byText((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Collects matches depth-first in component order, nested ones included but not the container
     * itself; tests pick fields by index from this order.
     */
    static <T> List<T> components(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(components((Container) child, type));
            }
        }
        return found;
    }

    /** Whether a label of the panel (the status bar's among them) shows this text. */
    boolean shows(String text) {
        try {
            // String.valueOf turns a null label text into "null", so contains is never called on
            // null; the exception is made unchecked so this can run inside waitFor's
            // BooleanSupplier.
            return onEdt(() -> components(panel, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains(text)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

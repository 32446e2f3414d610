/*
 * Drives the image resize dialog end to end: opens a PNG, presses the scale button, finds the open
 * ResizeDialog and sets its fields on the event thread. A width of 0 must leave a "greater than 0"
 * status. Dialog choices of 150×60 must reach the first edited image. A direct handleEvent call
 * with the handler's own method and mode names must then refit the height to 50.
 */
package app.docimage;

import static app.docimage.ViewerFixture.byText;
import static app.docimage.ViewerFixture.onEdt;
import static app.docimage.ViewerFixture.press;
import static app.docimage.ViewerFixture.pressLater;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/** Rules the jobs rest on: the resize dialog's size check and the names its choices reach the handler by. */
class ViewerRulesTest {
    @TempDir
    File dir;
    @RegisterExtension
    final ViewerFixture v = new ViewerFixture();
    final DocumentViewerPanel p = v.panel;

    @Test
    void resizeDialogSizeCheckAndChoicesUnderTheHandlersNames() throws Exception {
        v.open(ViewerFixture.image(dir, "r.png", "png"));
        pressLater(v.button("IE_scaleImage"));
        Window dlg = ViewerFixture.window("Resize Image");
        // Scans every open window on the event thread for the ResizeDialog, so the test can set
        // its fields and read its status directly.
        ResizeDialog rd = (ResizeDialog) onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ResizeDialog) {
                    return w;
                }
            }
            return null;
        });
        onEdt(() -> { rd.widthField.setText("0"); rd.heightField.setText("100"); return null; });
        press(byText((Container) dlg, "Resize Image"));
        assertTrue(rd.statusLabel.getText().contains("greater than 0"));
        onEdt(() -> {
            rd.methodCombo.setSelectedItem("Ultra Quality");
            rd.modeCombo.setSelectedItem("Exact Fit");
            rd.widthField.setText("150");
            rd.heightField.setText("60");
            return null;
        });
        pressLater(byText((Container) dlg, "Resize Image"));
        // The resized image appears only after the dialog's press is handled, so this polls until
        // the first edited image exists before its size is read.
        ViewerFixture.waitFor(() -> p.editedImages.get(0) != null);
        assertEquals(150, p.editedImages.get(0).getWidth());
        assertEquals(60, p.editedImages.get(0).getHeight());
        // a host passes the handler's own names
        onEdt(() -> { p.handleEvent("IE_scaleImage", "SPEED", "FIT_TO_HEIGHT", "", 80, 50); return null; });
        assertEquals(50, p.editedImages.get(0).getHeight());
    }
}

/*
 * Closes the save dialog and hands keyboard focus back to the panel's image area. The image area
 * is made focusable first, because requestFocusInWindow does not move focus to a component that
 * isn't focusable.
 */
package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveDocCloseListener implements ActionListener {

    private SaveDocDialog dialog;

    SaveDocCloseListener(final SaveDocDialog dialog, final ScanPanel window) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.dialog.dispose();
        dialog.window.imagePanel.setFocusable(true);
        dialog.window.imagePanel.requestFocusInWindow();
    }
}

/*
 * Maps the zoom combo's selected index to scaleFactor, where index i gives 0.(i+1): index 2 gives
 * 0.3, and index 9 gives 1.0. With no selection the index is -1, and the text ".0" gives 0.0.
 */
package scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ScaleSelectionListener implements ActionListener {

    private ScanPanel window;

    ScaleSelectionListener(final ScanPanel window) {
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        int scaleValue = window.zoomCombo.getSelectedIndex() + 1;
        if (scaleValue == 10)
            window.scaleFactor = Double.parseDouble("1");
        else
            window.scaleFactor = Double.parseDouble("." + scaleValue);
    }
}

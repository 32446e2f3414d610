/*
 * The renderer returns the list value itself rather than the label its superclass prepares. Each
 * value must therefore nest panel, panel, heading panel and JLabel, each as the first child of the
 * one before, or the casts throw ClassCastException.
 */
package app.docimage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Each page list value is itself a JPanel (page number heading over the thumbnail); this renderer
 * restyles that panel for the selected or unselected state and returns it.
 */
final class ThumbnailCellRenderer extends DefaultListCellRenderer {

    ThumbnailCellRenderer(DocumentViewerPanel owner) {
    }

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        JPanel pnl = (JPanel) value;
        JPanel bgPanel = (JPanel) pnl.getComponent(0);
        JPanel heading = (JPanel) bgPanel.getComponent(0);
        JLabel pageNum = (JLabel) heading.getComponent(0);
        // Both branches set the same six properties, because a value panel keeps its colours,
        // border and font between paints and would otherwise keep the look of its last state.
        if (isSelected) {
            pnl.setBorder(BorderFactory.createEtchedBorder());
            pnl.setBackground(Color.BLUE);
            bgPanel.setBackground(new Color(204, 204, 255));
            pageNum.setForeground(Color.WHITE);
            pageNum.setFont(new Font("Tahoma", Font.BOLD, 14));
            heading.setBackground(new Color(0, 51, 102));
        } else {
            pnl.setBorder(BorderFactory.createEmptyBorder());
            pnl.setBackground(Color.WHITE);
            bgPanel.setBackground(Color.WHITE);
            pageNum.setForeground(Color.DARK_GRAY);
            pageNum.setFont(new Font("Tahoma", Font.PLAIN, 12));
            heading.setBackground(Color.LIGHT_GRAY);
        }
        return pnl;
    }
}

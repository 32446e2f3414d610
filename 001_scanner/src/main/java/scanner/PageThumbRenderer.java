package scanner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Each list value is itself a JPanel; this renderer restyles that panel and returns it instead of
 * the label.
 */
final class PageThumbRenderer extends DefaultListCellRenderer {
    /**
     * Default thumb size is 100 pixels.
     */
    PageThumbRenderer(ScanPanel owner) {
        this(owner, 100);
    }

    /**
     * @param size number of pixels to make both the width and height.
     */
    private PageThumbRenderer(ScanPanel owner, int size) {
       	 this.size= size;
         new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
     }


    /*
     * This is the only method defined by ListCellRenderer.  
     * We just reconfigure the thumb panel each time we're called.
     */
    @Override
	public final Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus) {
		/*
		 * The DefaultListCellRenderer class will take care of the JLabels text
		 * property, it's foreground and background colors, and so on.
		 */
		super.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);
		// Every list element must be a JPanel; any other value throws ClassCastException here.
		JPanel pnl = (JPanel) value;
		JLabel pageNum = null;
		JPanel pnlBg = null;
		/* The following for loop will locate the page number label and the pnlBg for use below */
		Component[] pnlComps = pnl.getComponents();
		// Expects a child JPanel whose first child is a panel holding the page number label first;
		// the last matching child wins. With no such child, pageNum and pnlBg stay null and the
		// styling below throws.
		for (int m = 0; m < pnlComps.length; m++) {
			if (pnlComps[m] instanceof JPanel) {
				JPanel pnlItem = (JPanel) pnlComps[m];
				pnlBg = (JPanel) pnlItem.getComponent(0);
				pageNum = (JLabel) pnlBg.getComponent(0);
			}
		}
		if (isSelected) {
			/* The following sets parameters applicable to the selected thumb */
			pnl.setBorder(BorderFactory.createEtchedBorder());
			pnl.setBackground(Color.BLUE);
			pnl.getComponent(0).setBackground(new Color(204, 204, 255));
			pageNum.setForeground(Color.WHITE);
			pageNum.setFont(new Font("Tahoma", Font.BOLD, 14));
			pnlBg.setBackground(new Color(0, 51, 102));
		} else {
			/* The following sets parameters applicable to normal (non-selected) thumb */
			pnl.setBorder(BorderFactory.createEmptyBorder());
			pnl.setBackground(Color.WHITE);
			pnl.getComponent(0).setBackground(Color.WHITE);
			pageNum.setForeground(Color.DARK_GRAY);
			pageNum.setFont(new Font("Tahoma", Font.PLAIN, 12));
			pnlBg.setBackground(Color.WHITE);
		}
		return pnl;
	}

    
    @Override
	public final Dimension getPreferredSize() {
		// Height is 20 more than width, e.g. 100 x 120 at the default size.
		return new Dimension(size, size + 20);
	}
    
    private int size;
}

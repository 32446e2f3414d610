package com.qoppa.pdf;

import java.awt.Graphics2D;

/**
 * STAND-IN for the PDF viewer bean's watermark callback. The bean calls it after it paints or
 * prints each page, with the graphics moved to the page's top-left corner; type 0 is the screen,
 * 1 the printer.
 */
public interface IWatermark
{
	void drawWatermark(Graphics2D g, int type, int pageIndex, int pageWidth, int pageHeight);
}

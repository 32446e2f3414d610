/*
 * Loads the whole PDF into memory, rejects it when its first 1024 bytes hold no "%PDF-", parses it
 * with PDFBox outside the lock, and only then swaps it in under the shared lock, closing the old
 * document and starting again at the first page. That lock guards the document, its renderer and
 * the page image cache, and sizing, painting, saving, printing and adding a note all take it. Page
 * layout comes from pageSlots, a list of {page, x, y, width, height} entries that drives the
 * canvas size, the painting and the choice of the page on show. Rendered images are cached by page
 * index; the whole cache is dropped when the scale changes, and a page's entry is dropped when a
 * note is added to it. Resizing the viewport revalidates and repaints the canvas, so a fit
 * magnification is worked out again for the new size.
 */
package com.qoppa.pdfNotes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.qoppa.pdf.IWatermark;
import com.qoppa.pdf.PDFException;

/**
 * STAND-IN for the commercial PDF viewer/annotator bean. PDFBox does the work: it loads a PDF from
 * a path or a URL, renders the pages in the page mode (0 continuous, 1 single page, 2 facing,
 * 3 facing continuous) at fit magnification, prints (PDFPageable), paints the watermark through
 * the IWatermark on each page shown or printed, saves, saves as, counts pages, and adds a note
 * annotation, the one edit, which marks the document modified. PAGE UP / PAGE DOWN turn pages in
 * the single and facing modes.
 * Its toolbars hold the buttons the host shows and hides; pencil, cloud, typewriter and signature
 * field are not offered (the host always hides them).
 */
public class PDFNotesBean extends JPanel
{
	private static final long serialVersionUID = 1L;
	private static final int GAP = 10;

	private final Toolbar toolbar = new Toolbar();
	private final EditToolbar editToolbar = new EditToolbar();
	private final AnnotToolbar annotToolbar = new AnnotToolbar();
	private final ViewSettings viewSettings = new ViewSettings();
	private final PageCanvas canvas = new PageCanvas();
	private final JScrollPane scrollPane = new JScrollPane(canvas);
	private final Object lock = new Object();
	private final Map<Integer, BufferedImage> pageImages = new HashMap<>();
	private float imageScale;

	private PDDocument document;
	private PDFRenderer renderer;
	private String filePath;	// source file of save(); null for a URL document
	private boolean modified;
	private int pageMode = 0;
	private int currentPage;
	private IWatermark watermark;

	public PDFNotesBean()
	{
		super(new BorderLayout());
		JPanel bars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bars.add(toolbar);
		bars.add(editToolbar);
		bars.add(annotToolbar);
		add(bars, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		canvas.setBackground(Color.GRAY);
		canvas.setOpaque(true);
		scrollPane.getViewport().addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				refresh();
			}
		});
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "nextPage");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "prevPage");
		getActionMap().put("nextPage", action(() -> turnPage(1)));
		getActionMap().put("prevPage", action(() -> turnPage(-1)));
		toolbar.jbOpen.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter("PDF files", "pdf"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					loadPDF(chooser.getSelectedFile().getPath());
				}
				catch (PDFException ex)
				{
					JOptionPane.showMessageDialog(this, ex.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		toolbar.jbPrint.addActionListener(e -> print());
		editToolbar.jbSave.addActionListener(e -> saveAs());
		annotToolbar.jbNote.addActionListener(e -> addNote());
	}

	private static AbstractAction action(Runnable r)
	{
		return new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				r.run();
			}
		};
	}

	/** The stand-in needs no unlock key. */
	public void setKey(String key)
	{
	}

	public Toolbar getToolbar()
	{
		return toolbar;
	}

	public EditToolbar getEditToolbar()
	{
		return editToolbar;
	}

	public AnnotToolbar getAnnotToolbar()
	{
		return annotToolbar;
	}

	public ViewSettings getInitialViewSettings()
	{
		return viewSettings;
	}

	public void setWatermark(IWatermark watermark)
	{
		this.watermark = watermark;
		refresh();
	}

	public void loadPDF(String path) throws PDFException
	{
		try (InputStream in = new FileInputStream(path))
		{
			open(in.readAllBytes(), path);
		}
		catch (IOException e)
		{
			throw new PDFException(e.getMessage());
		}
	}

	public void loadPDF(URL url) throws PDFException
	{
		try (InputStream in = url.openStream())
		{
			open(in.readAllBytes(), null);
		}
		catch (IOException e)
		{
			throw new PDFException(e.getMessage());
		}
	}

	private void open(byte[] bytes, String path) throws PDFException, IOException
	{
		String head = new String(bytes, 0, Math.min(bytes.length, 1024), StandardCharsets.ISO_8859_1);
		if (!head.contains("%PDF-"))
			throw new PDFException("Unable to find PDF trailer.");
		PDDocument doc = PDDocument.load(bytes);
		synchronized (lock)
		{
			closeDocument();
			document = doc;
			renderer = new PDFRenderer(doc);
			filePath = path;
			modified = false;
			currentPage = 0;
		}
		refresh();
		SwingUtilities.invokeLater(() -> scrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0)));
	}

	public void clearDocument()
	{
		synchronized (lock)
		{
			closeDocument();
		}
		refresh();
	}

	private void closeDocument()
	{
		if (document != null)
		{
			try
			{
				document.close();
			}
			catch (IOException e)
			{
				System.err.println("PDFNotesBean close: " + e.getMessage());
			}
		}
		document = null;
		renderer = null;
		filePath = null;
		modified = false;
		pageImages.clear();
	}

	public int getPageCount()
	{
		synchronized (lock)
		{
			return document == null ? 0 : document.getNumberOfPages();
		}
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setPageMode(int mode)
	{
		pageMode = mode;
		refresh();
	}

	/** Saves a copy to the path; the document stays the one it was. */
	public void saveDocument(String path) throws IOException
	{
		synchronized (lock)
		{
			if (document == null)
				throw new IOException("No document is open.");
			document.save(new File(path));
		}
	}

	/** Saves the document back to the file it was loaded from; false for a URL document or an error. */
	public boolean save()
	{
		synchronized (lock)
		{
			if (document == null || filePath == null)
				return false;
			try
			{
				document.save(new File(filePath));
				modified = false;
				return true;
			}
			catch (IOException e)
			{
				System.err.println("PDFNotesBean save: " + e.getMessage());
				return false;
			}
		}
	}

	private void saveAs()
	{
		if (getPageCount() == 0)
			return;
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("PDF files", "pdf"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		String path = chooser.getSelectedFile().getPath();
		if (!path.toLowerCase().endsWith(".pdf"))
			path += ".pdf";
		try
		{
			saveDocument(path);
			filePath = path;
			modified = false;
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Save As", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void print()
	{
		if (getPageCount() == 0)
			return;
		PrinterJob job = PrinterJob.getPrinterJob();
		try
		{
			synchronized (lock)
			{
				job.setPageable(watermarked(new PDFPageable(document)));
			}
			if (job.printDialog())
				job.print();
		}
		catch (PrinterException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The pages as PDFBox prints them (shrunk to fit the paper and centred), each marked after
	 * through the IWatermark, type 1 (print).
	 */
	private Pageable watermarked(PDFPageable pages)
	{
		return new Pageable()
		{
			public int getNumberOfPages()
			{
				return pages.getNumberOfPages();
			}

			public PageFormat getPageFormat(int index)
			{
				return pages.getPageFormat(index);
			}

			public Printable getPrintable(int index)
			{
				return (g, format, page) -> {
					int result = pages.getPrintable(page).print(g.create(), format, page);
					if (result == Printable.PAGE_EXISTS && watermark != null)
					{
						PDRectangle box = pageBox(page);
						double scale = Math.min(1, Math.min(format.getImageableWidth() / box.getWidth(),
								format.getImageableHeight() / box.getHeight()));
						int w = (int) Math.round(box.getWidth() * scale), h = (int) Math.round(box.getHeight() * scale);
						Graphics2D pg = (Graphics2D) g.create((int) Math.round(format.getImageableX() + (format.getImageableWidth() - w) / 2),
								(int) Math.round(format.getImageableY() + (format.getImageableHeight() - h) / 2), w, h);
						watermark.drawWatermark(pg, 1, page, w, h);
						pg.dispose();
					}
					return result;
				};
			}
		};
	}

	/** Adds a note annotation at the top left of the page on show. */
	private void addNote()
	{
		synchronized (lock)
		{
			if (document == null)
				return;
			int index = pageOnShow();
			PDPage page = document.getPage(index);
			PDRectangle box = page.getMediaBox();
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(box.getLowerLeftX() + 20, box.getUpperRightY() - 44, 24, 24));
			note.setContents("Note");
			note.setTitlePopup(System.getProperty("user.name"));
			note.constructAppearances(document);
			try
			{
				page.getAnnotations().add(note);
			}
			catch (IOException e)
			{
				System.err.println("PDFNotesBean note: " + e.getMessage());
				return;
			}
			modified = true;
			pageImages.remove(index);
		}
		canvas.repaint();
	}

	private int pageOnShow()
	{
		if (pageMode == 1 || pageMode == 2)
			return currentPage;
		Rectangle view = scrollPane.getViewport().getViewRect();
		for (int[] slot : pageSlots())
			if (slot[2] + slot[4] > view.y)
				return slot[0];
		return 0;
	}

	private void turnPage(int step)
	{
		int count = getPageCount();
		if (count == 0 || pageMode == 0 || pageMode == 3)
			return;
		int by = pageMode == 2 ? 2 * step : step;
		int page = currentPage - (pageMode == 2 ? currentPage % 2 : 0) + by;
		if (page >= 0 && page < count)
		{
			currentPage = page;
			refresh();
		}
	}

	private void refresh()
	{
		canvas.revalidate();
		canvas.repaint();
	}

	/** Pixels per point: the page (or page pair) fits the view at "Fit", else the percentage. */
	private float scale()
	{
		if (!"Fit".equalsIgnoreCase(viewSettings.magnification))
		{
			try
			{
				return Float.parseFloat(viewSettings.magnification.replace("%", "")) / 100f;
			}
			catch (RuntimeException e)
			{
				return 1f;
			}
		}
		PDRectangle box = pageBox(currentPage);
		Dimension view = scrollPane.getViewport().getExtentSize();
		int across = pageMode >= 2 ? 2 : 1;
		float sx = (view.width - GAP * (across + 1)) / (box.getWidth() * across);
		float sy = (view.height - GAP * 2) / box.getHeight();
		return Math.max(0.05f, Math.min(sx, sy));
	}

	private PDRectangle pageBox(int index)
	{
		PDPage page = document.getPage(index);
		PDRectangle box = page.getCropBox();
		if (page.getRotation() % 180 != 0)
			return new PDRectangle(box.getHeight(), box.getWidth());
		return box;
	}

	/** The pages on show as {page, x, y, width, height}, in the page mode's order. */
	private List<int[]> pageSlots()
	{
		List<int[]> slots = new ArrayList<>();
		if (document == null)
			return slots;
		int count = document.getNumberOfPages();
		currentPage = Math.min(currentPage, count - 1);
		int first = 0, last = count - 1, across = 1;
		if (pageMode == 1)
			first = last = currentPage;
		else if (pageMode == 2)
		{
			first = currentPage - currentPage % 2;
			last = Math.min(first + 1, count - 1);
		}
		if (pageMode >= 2)
			across = 2;
		float scale = scale();
		int y = GAP;
		for (int i = first; i <= last; i += across)
		{
			int x = GAP, rowHeight = 0;
			for (int j = i; j < i + across && j <= last; j++)
			{
				PDRectangle box = pageBox(j);
				int w = Math.round(box.getWidth() * scale), h = Math.round(box.getHeight() * scale);
				slots.add(new int[] { j, x, y, w, h });
				x += w + GAP;
				rowHeight = Math.max(rowHeight, h);
			}
			y += rowHeight + GAP;
		}
		return slots;
	}

	private BufferedImage pageImage(int index, float scale) throws IOException
	{
		if (scale != imageScale)
		{
			pageImages.clear();
			imageScale = scale;
		}
		BufferedImage image = pageImages.get(index);
		if (image == null)
		{
			image = renderer.renderImage(index, scale);
			pageImages.put(index, image);
		}
		return image;
	}

	/** The component the pages are painted on. */
	private final class PageCanvas extends JComponent
	{
		private static final long serialVersionUID = 1L;

		public Dimension getPreferredSize()
		{
			synchronized (lock)
			{
				int w = 0, h = 0;
				for (int[] slot : pageSlots())
				{
					w = Math.max(w, slot[1] + slot[3] + GAP);
					h = Math.max(h, slot[2] + slot[4] + GAP);
				}
				return new Dimension(w, h);
			}
		}

		protected void paintComponent(Graphics g)
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			synchronized (lock)
			{
				List<int[]> slots = pageSlots();
				float scale = slots.isEmpty() ? 1f : scale();
				int offset = Math.max(0, (getWidth() - getPreferredSize().width) / 2);
				Rectangle clip = g.getClipBounds();
				for (int[] slot : slots)
				{
					Rectangle r = new Rectangle(slot[1] + offset, slot[2], slot[3], slot[4]);
					if (clip != null && !clip.intersects(r))
						continue;
					try
					{
						g.drawImage(pageImage(slot[0], scale), r.x, r.y, r.width, r.height, null);
					}
					catch (IOException e)
					{
						g.setColor(Color.WHITE);
						g.fillRect(r.x, r.y, r.width, r.height);
						System.err.println("PDFNotesBean render: " + e.getMessage());
					}
					if (watermark != null)
					{
						Graphics2D pg = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
						watermark.drawWatermark(pg, 0, slot[0], r.width, r.height);
						pg.dispose();
					}
				}
			}
		}
	}

	/** The main toolbar: open and print. */
	public static class Toolbar extends JToolBar
	{
		private static final long serialVersionUID = 1L;
		private final JButton jbOpen = new JButton("Open");
		private final JButton jbPrint = new JButton("Print");

		Toolbar()
		{
			setFloatable(false);
			add(jbOpen);
			add(jbPrint);
		}

		public JButton getjbOpen()
		{
			return jbOpen;
		}

		public JButton getjbPrint()
		{
			return jbPrint;
		}
	}

	/** The edit toolbar: save as. */
	public static class EditToolbar extends JToolBar
	{
		private static final long serialVersionUID = 1L;
		private final JButton jbSave = new JButton("Save As");

		EditToolbar()
		{
			setFloatable(false);
			add(jbSave);
		}

		public JButton getjbSave()
		{
			return jbSave;
		}
	}

	/** The annotation toolbar: note (the one edit offered) and the tools the host hides. */
	public static class AnnotToolbar extends JToolBar
	{
		private static final long serialVersionUID = 1L;
		private final JButton jbNote = new JButton("Note");
		private final JButton jbPencil = unsupported("Pencil");
		private final JButton jbCloud = unsupported("Cloud");
		private final JButton jbTypeWriter = unsupported("Typewriter");
		private final JButton jbCreateSignField = unsupported("Signature Field");

		AnnotToolbar()
		{
			setFloatable(false);
			jbNote.setToolTipText("Add a note to the page on show");
			add(jbNote);
			add(jbPencil);
			add(jbCloud);
			add(jbTypeWriter);
			add(jbCreateSignField);
		}

		private static JButton unsupported(String name)
		{
			JButton b = new JButton(name);
			b.setEnabled(false);
			return b;
		}

		public JButton getjbPencil()
		{
			return jbPencil;
		}

		public JButton getjbCloud()
		{
			return jbCloud;
		}

		public JButton getjbTypeWriter()
		{
			return jbTypeWriter;
		}

		public JButton getjbCreateSignField()
		{
			return jbCreateSignField;
		}
	}

	/** How a document shows when it opens. */
	public static class ViewSettings
	{
		private String magnification = "Fit";

		public void setMagnification(String magnification)
		{
			this.magnification = magnification;
		}
	}
}

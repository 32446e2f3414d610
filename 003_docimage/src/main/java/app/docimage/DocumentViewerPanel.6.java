package app.docimage;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.filters.Flip;

import org.imgscalr.Scalr;

/**
 * Document viewer panel. Besides viewing/navigating through the pages of a Document, it allows you to:
 * a) Add Pages at the selected page, delete Pages & save the Document / Page/s.
 * b) Perform Simple Edits such as Rotate, Crop, Zoom, Flip, Grayscale & Resize.
 */

public final class DocumentViewerPanel extends JPanel implements ItemListener
{
	public static String sharedText = "";

	// ********************************************************************************************************************************
	// *                                                          V A R I A B L E S                                                   *
	// ********************************************************************************************************************************

	ArrayList pageWidths = new ArrayList();
	/**
	 * These lists and pageWidths above are indexed by page. Inserting or removing a page must
	 * change all of them at the same index to keep them aligned.
	 */
	ArrayList pageHeights = new ArrayList();
	ArrayList pageRotations = new ArrayList();
	ArrayList displayImages = new ArrayList();
	ArrayList originalImages = new ArrayList();
	ArrayList editedImages = new ArrayList();
	ArrayList documentHistory = new ArrayList();
	ArrayList items = new ArrayList();

	static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	private static final Insets noInsets = new Insets(0, 0, 0, 0);
	int currentIndex;
	private int insertIndex;
	private JScrollPane imageScrollPane;
	String action;
	int restoredWidth;
	int restoredHeight;
	private int zoomStepWidth;
	private int zoomStepHeight;
	BufferedImage currentImage;
	int totalPages;
	int currentExternalPage = 0;
	String selectedPath = null;
	/**
	 * The default zoom step is three tenths of the panel size. EIS_zoomF replaces it.
	 */
	Double zoomRatio = Double.parseDouble("0.3");
	private int modifiedPages = 0;
	private int startPage = 0;
	private int endPage = 0;
	String indent = "     ";
	String deepIndent = "           ";
	private String saveDestination;
	private String fullFilePath;
	private String folderLocation;
	private String fileName;
	String saveType = "A";
	String saveFormat = "tif";
	private int compressionType = 1;
	private int compressionQuality = 2;
	private String compressionName;
	private Float compressionQualityValue;
	ImageCanvas canvas = new ImageCanvas(this);
	String docFormat = "";
	BufferedImage previewImage;
	private String padFlag;
	private String padColor;
	private int padSize;
	String errorMessage = "";

	/** Flag for setting editing mode (Viewing Mode = V; Collection Mode=C). */

	private String editMode = "V";

	JComboBox leftCombo;
	JComboBox magnifierScaleBox;
	boolean magnifierActive = false;
	PanDragListener mouseHandler;
	private String fitMode = "FIT_PAGE";
	JPanel viewerPanel;
	private JScrollPane listScrollPane;
	DefaultListModel pageListModel;
	private JButton zoomInButton = null;
	private JButton zoomOutButton = null;
	private JButton actualSizeButton = null;
	JButton cropButton = null;
	JButton magnifierButton = null;
	boolean hasSelection = false;
	JComboBox documentCombo;
	float magnifierScale = 2.0f;
	JTextField docNameField;
	private JTextField fileSizeField;
	private JTextField pageCountField;
	private JTextField docWidthField;
	private JTextField docHeightField;
	private int viewWidth;
	private int viewHeight;
	public String b = "FBC,LCM,SNF,URL";
	private String currentEvent;
	String cropAllowed;
	boolean cropActive;
	int magnifierSize;

	// ********************************************************************************************************************************
	// *                                               C O N T R O L   V A R I A B L E S                                              *
	// ********************************************************************************************************************************

	/** flag to indicate whether the open document has been closed or not. */

	boolean docClosed;

	String printerName;

	boolean allPagesLoaded;

	boolean allPagesCached;

	/** flag set when pages of the open document have been deleted. */

	private boolean isModified;

	private boolean isCanceled;

	public static int sharedCount;
	public static int sharedTotal;

	/**
	 * Dispatches a viewer command identified by its event name.
	 */
	@SuppressWarnings("unchecked")
	public final void handleEvent(String identifier, String args1, String args2, String args3, int args4, int args5)
	{
		// Dispatches one viewer command. args1 to args3 carry text arguments and args4/args5 carry
		// numbers, whose meaning depends on the command. Unknown identifiers do nothing.
		try
		{
			currentEvent = identifier;
			AppLog.log(indent + "\nEvent: " + currentEvent);

			// ********************************************************************************************************************************
			// *                                          N A V I G A T E    T H R O U G H    P A G E S                                         *
			// ********************************************************************************************************************************

			if ("EIS_prev".equals(identifier))
			{
				AppLog.log(deepIndent + "Navigate to Prev Page, indx: " + currentIndex + ", dispImageList Array Size: " + displayImages.size());

				// On the first page this returns without redisplaying.
				if (currentIndex == 0)
				{
					return;
				}

				if (currentIndex > 0)
				{
					-- currentIndex;
				}
				AppLog.log(deepIndent + "indx: " + currentIndex);
				display2();
			}
			else if ("EIS_next".equals(identifier))
			{
				AppLog.log(deepIndent + "B4 Navigate to Next Page, indx: " + currentIndex + ", dispImageList Array Size: " + displayImages.size());

				// Stops once the external page counter reaches the page total, before the index is
				// touched.
				if(currentExternalPage == totalPages)
				{
					AppLog.log(deepIndent + "Current Page (currExternalPage): " + currentExternalPage + " = Total Pages (totPages): " + totalPages);
					return;
				}

				if (currentIndex < (displayImages.size() - 1))
				{
					++ currentIndex;
				}
				AppLog.log(deepIndent + "EIS_next(), indx: " + currentIndex);
				display2();
			}
			else if ("EIS_first".equals(identifier))
			{
				currentIndex = 0;

				AppLog.log(deepIndent + "EIS_first(), dispImageList Array Size: " + displayImages.size() + ", indx: " + currentIndex);
				display2();
			}
			else if ("EIS_last".equals(identifier))
			{
				currentIndex = displayImages.size() - 1;

				AppLog.log(deepIndent + "EIS_last(), dispImageList Array Size: " + displayImages.size() + " indx: " + currentIndex);
				display2();
			}
			else if ("EIS_goto".equals(identifier))
			{
				// args4 is a one-based page number, with 0 treated as the first page.
				if (args4 == 0)
				{
					handleEvent("EIS_first", "", "", "", 0, 0);
				}
				else if (args4 == totalPages)
				{
					handleEvent("EIS_last", "", "", "", 0, 0);
				}
				else
				{
					currentIndex = (args4 - 1);
					AppLog.log(deepIndent + "Navigate to Page No.: " + currentIndex + ", dispImageList Array Size: " + displayImages.size());
					display2();
				}
			}

			// ********************************************************************************************************************************
			// *                                                Z O O M   I N / O U T   M E T H O D S                                           *
			// ********************************************************************************************************************************

			// ZOOM IN =============================================

			else if ("EIS_zoomin".equals(identifier))
			{
				AppLog.log(indent + "Zoomin, Processing indx: " + currentIndex);

				// The step is a fraction of the panel size less a 20 pixel margin. Example: a 1000
				// pixel wide panel at the default 0.3 adds 280 pixels to the page width.
				zoomStepWidth = (int) ( (zoomRatio * viewerPanel.getWidth()) - 20);
				zoomStepHeight = (int) ( (zoomRatio * viewerPanel.getHeight()) - 20);

				// Edits build on the latest edited version when there is one, otherwise on the
				// original. Working at full resolution keeps repeated zooms from compounding
				// scaling loss.
				if(editedImages.get(currentIndex) != null)
				{
					currentImage = (BufferedImage)editedImages.get(currentIndex);
				}
				else
				{
					currentImage = (BufferedImage)originalImages.get(currentIndex);
				}

				// Zoom grows from the size stored for this page, not from the image's own size.
				// Storing the new size below makes each click build on the one before.
				viewWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue() + zoomStepWidth;
				viewHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue() + zoomStepHeight;

				// Multi-page documents are resized as TIFF and single pages as PNG. Only FIT_PAGE
				// prefers docFormat once it has been set.
				currentImage = resizePage(currentIndex, currentImage, viewWidth, viewHeight, (totalPages > 1 ? "tif" : "png"), "Y");
				displayImages.set(currentIndex, currentImage);

				display2();

				pageWidths.set(currentIndex, viewWidth);
				pageHeights.set(currentIndex, viewHeight);
			}

			// ZOOM OUT =============================================

			else if ("EIS_zoomout".equals(identifier))
			{
				zoomStepWidth = (int) ( (zoomRatio * viewerPanel.getWidth()) - 20);
				zoomStepHeight = (int) ( (zoomRatio * viewerPanel.getHeight()) - 20);

				if(editedImages.get(currentIndex) != null)
				{
					currentImage = (BufferedImage)editedImages.get(currentIndex);
				}
				else
				{
					currentImage = (BufferedImage)originalImages.get(currentIndex);
				}

				viewWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue() - zoomStepWidth;
				viewHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue() - zoomStepHeight;

				// Zooming out is floored at 100 pixels on each side, so repeated clicks cannot
				// shrink the page to nothing or to a negative size.
				if (viewWidth < 100)
				{
					viewWidth = 100;
				}
				if (viewHeight < 100)
				{
					viewHeight = 100;
				}

				currentImage = resizePage(currentIndex, currentImage, viewWidth, viewHeight, (totalPages > 1 ? "tif" : "png"), "Y");
				displayImages.set(currentIndex, currentImage);

				display2();

				pageWidths.set(currentIndex, viewWidth);
				pageHeights.set(currentIndex, viewHeight);
			}

			// SET REQUIRED ZOOM FACTOR ============================

			else if ("EIS_zoomF".equals(identifier))
			{
				AppLog.log(indent + "Zoom Ratio: " + args4);

				if (args4 == 10)
				{
					zoomRatio = Double.parseDouble("1");
				}
				else
				{
					// Builds a decimal from the digit, so 3 gives 0.3. Only single-digit values
					// map to tenths: 25 would give 0.25. The value 10 is handled above and gives
					// 1.0.
					zoomRatio = Double.parseDouble("." + args4);
				}
				return;
			}

			// FIT TO PAGE / ACTUAL SIZE / FIT TO WIDTH

			else if ("EIS_reset".equals(identifier))
			{
				AppLog.log(indent + "EIS_reset, arg: " + args1);

				fitMode = args1;

				if (editedImages.get(currentIndex) != null)
				{
					currentImage = (BufferedImage)editedImages.get(currentIndex);
				}
				else
				{
					currentImage = (BufferedImage)originalImages.get(currentIndex);
				}

				/**
				 * Compute the required size to accommodate content.
				 * If the doc's page rotation is either 0 degree or 180 degree, Width and Height are taken as they are.
				 * Otherwise, Width and Height are swapped.
				 */

				if ("FIT_PAGE".equals(args1))
				{
					// At 90 or 270 degrees the page lies sideways, so the panel's width and height
					// are swapped before fitting.
					if ( ( (Double) pageRotations.get(currentIndex) ).doubleValue() == 0 || Math.abs( ( (Double) pageRotations.get(currentIndex) ).doubleValue()) == 180)
					{
						viewWidth = viewerPanel.getWidth() - 20;
						viewHeight = viewerPanel.getHeight() - 20;
					}
					else
					{
						viewWidth = (viewerPanel.getHeight() - 20);
						viewHeight = (viewerPanel.getWidth() - 20);
					}

					AppLog.log(deepIndent + "Fit to Page, W/H: " + viewWidth + "/" + viewHeight);

					currentImage = resizePage(currentIndex, currentImage, viewWidth, viewHeight, docFormat.isEmpty() ? (totalPages > 1 ? "tif" : "png") : docFormat, "Y");
					displayImages.set(currentIndex, currentImage);

					display2();
				}
				else if ("ACTUAL_SIZE".equals(args1))
				{
					if ( ( (Double) pageRotations.get(currentIndex) ).doubleValue() == 0 || Math.abs( ( (Double) pageRotations.get(currentIndex) ).doubleValue()) == 180)
					{
						viewWidth = currentImage.getWidth();
						viewHeight = currentImage.getHeight();
					}
					else
					{
						viewWidth = currentImage.getHeight();
						viewHeight = currentImage.getWidth();
					}

					AppLog.log(deepIndent + "Actual Size, W/H: " + viewWidth + "/" + viewHeight);

					currentImage = resizePage(currentIndex, currentImage, viewWidth, viewHeight, (totalPages > 1 ? "tif" : "png"), "Y");
					displayImages.set(currentIndex, currentImage);

					display2();
				}
				else if ("FIT_WIDTH".equals(args1))
				{
					if ( ( (Double) pageRotations.get(currentIndex) ).doubleValue() == 0 || Math.abs( ( (Double) pageRotations.get(currentIndex) ).doubleValue()) == 180)
					{
						// The height bound is ten times the image height, so the width is the
						// bound that is expected to limit the fit. Here the width has 40 pixels
						// taken off rather than the usual 20.
						viewWidth = viewerPanel.getWidth() - 20 - 20;
						viewHeight = currentImage.getHeight() * 10;
					}
					else
					{
						viewWidth = currentImage.getHeight() * 10;
						viewHeight = viewerPanel.getWidth() - 20 - 20;
					}

					AppLog.log(deepIndent + "Fit to Width, W/H: " + viewWidth + "/" + viewHeight);

					currentImage = resizePage(currentIndex, currentImage, viewWidth, viewHeight, (totalPages > 1 ? "tif" : "png"), "Y");
					displayImages.set(currentIndex, currentImage);

					display2();
				}

				BufferedImage img = currentImage;

				if (magnifierActive)
				{
					// The handler is removed before it is added again, so that repeated resets
					// never leave it registered twice on the canvas.
					canvas.removeMouseListener(mouseHandler);
					canvas.removeMouseMotionListener(mouseHandler);

					canvas.addMouseListener(mouseHandler);
					canvas.addMouseMotionListener(mouseHandler);
					canvas.magnifierBounds = new Rectangle(canvas.magnifierX, canvas.magnifierY, img.getWidth(), img.getHeight());
					canvas.refreshMagnifier();

					revalidate();
					repaint();
				}

				pageWidths.set(currentIndex, viewWidth);
				pageHeights.set(currentIndex, viewHeight);
			}

			// ********************************************************************************************************************************
			// *                                       C L O S E   O P E N   D O C U M E N T   M E T H O D                                      *
			// ********************************************************************************************************************************

			else if ("EIS_close".equals(identifier))
			{
				AppLog.log("EIS_close(), docClosed: " + docClosed);

				// A collection is requested first so that the memory figures logged below show
				// what is still reachable.
				System.gc();

				long totalMemory = Runtime.getRuntime().totalMemory();
				long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				AppLog.log("Memory: Total - " + totalMemory + " / Used - " + usedMemory);

				// A second close is a no-op, so close can be sent even when no document is open.
				if (docClosed)
				{
					return;
				}

				AppLog.log(dateFormat.format(new Date()) + indent + "Closing ANY Existing Open Document & initialize variables.");

				docClosed = true;

				// ******************************* I N I T I A L I Z E   C O N T R O L   V A R I A B L E S ************************************

				isModified = false;
				isCanceled = false;

				totalPages = 0;
				currentIndex = 0;
				insertIndex = 0;
				modifiedPages = 0;

				hasSelection = false;
				allPagesLoaded = false;
				allPagesCached = false;
				docFormat = "";

				documentCombo.removeAllItems();

				// *************************************** R E S E T   C O N T R O L S ****************************************************

				pageListModel.removeAllElements();
				docNameField.setText("");

				if (magnifierActive)
				{
					// The magnifier handler is removed from the old canvas before that canvas is
					// replaced, which also drops its last use.
					canvas.removeMouseListener(mouseHandler);
					canvas.removeMouseMotionListener(mouseHandler);

					magnifierActive = false;
				}

				// A fresh canvas and scroll pane replace the old ones, so no state from the
				// previous document is carried into the next.
				canvas = new ImageCanvas(this);

				viewerPanel.removeAll();

				imageScrollPane = new JScrollPane(canvas);

				imageScrollPane.getVerticalScrollBar().setUnitIncrement(100);
				imageScrollPane.getHorizontalScrollBar().setUnitIncrement(100);

				viewerPanel.add(imageScrollPane, BorderLayout.CENTER);

				viewerPanel.validate();
				viewerPanel.repaint();

				listScrollPane.getViewport().setViewPosition(new Point(0, 0));
				listScrollPane.validate();
				listScrollPane.repaint();

				// *************************************** C L E A R   O L D   D A T A ****************************************************

				pageWidths.clear();
				pageHeights.clear();
				pageRotations.clear();
				editedImages.clear();
				documentHistory.clear();
				items.clear();
				displayImages.clear();
				originalImages.clear();

				fileSizeField.setText("");
				pageCountField.setText("");
				docWidthField.setText("");
				docHeightField.setText("");

				// ********************************* D I S A B L E   V I E W E R   B U T T O N S ***********************************************

				setButtonsEnabled("OFF", "OFF");

				clearStatusLabel2();
			}

			// ********************************************************************************************************************************
			// *                                                       P R I N T   M E T H O D                                                *
			// ********************************************************************************************************************************

			else if ("EIS_print".equals(identifier))
			{
				print3();
			}

			// ********************************************************************************************************************************
			// *                                                 D E L E T E   P A G E   M E T H O D                                          *
			// ********************************************************************************************************************************

			else if ("EIS_delete".equals(identifier))
			{
				AppLog.log(indent + "EIS_delete, Start Pg: " + args4 + ", End Page: " + args5 + ", dispImageList.size(): " + displayImages.size() + ", indx: "
						+ currentIndex);

				-- args4;
				-- args5;
				AppLog.log(indent + "subtract 1, arg3: " + args4 + ", arg4: " + args5);

				for (int i = args4; i <= args5; ++i)
				{
					// Both ends arrive one-based and inclusive and were just made zero-based.
					// Every pass removes at the same start index because each removal shifts the
					// later pages down one. Example: pages 3 to 5 become 2..4, so index 2 is
					// removed three times. All six parallel lists and the list model must lose the
					// same entry on each pass, or they stop lining up by page.
					pageWidths.remove(args4);
					pageHeights.remove(args4);
					displayImages.remove(args4);
					editedImages.remove(args4);
					pageRotations.remove(args4);
					originalImages.remove(args4);

					isModified = true;

					pageListModel.remove(args4);
					AppLog.log(deepIndent + "remove from JList model, delIndx: " + args4 + ", New model Size: " + pageListModel.size());

					--totalPages;
					AppLog.log(deepIndent + "Removed Page: " + (i + 1) + ", Total Pages: " + totalPages);
				}

				AppLog.log(indent + "Total Pages: " + totalPages + ", indx: " + currentIndex);

				// If the current page was deleted, the view moves to the page just before the
				// deleted range. If it now lies past the end, it is moved back by the number of
				// pages removed, which is (args5 - args4) + 1. Example: 6 pages, delete 2..4
				// (zero-based 1..3), current index 5: totalPages becomes 3, and 5 - 2 - 1 = 2.
				if (currentIndex >= args4 && currentIndex <= args5)
				{
					currentIndex = args4 - 1;
				}
				else if (currentIndex > totalPages - 1)
				{
					currentIndex = currentIndex - (args5 - args4) - 1;
				}

				// Deleting from the first page gives args4 - 1 = -1, so the index is clamped to
				// the first page.
				if (currentIndex < 0)
				{
					currentIndex = 0;
				}

				AppLog.log(indent + "New indx: " + currentIndex);

				renumberThumbnails();

				// When every page has been deleted, there is nothing to display, so display2 is
				// skipped.
				if (totalPages == 0)
				{
					return;
				}

				display2();
			}

			// ********************************************************************************************************************************
			// *                                   A D D   D O C   T O   C U R R E N T   P A G E   /   N E X T                                *
			// ********************************************************************************************************************************

			else if ("EIS_+addO".equals(identifier))
			{
				action = "+add";
				// Adding a page switches the panel from viewing mode "V" to collection mode "C".
				editMode = "C";

				currentImage = loadSingleImage(args1);
				// Transparency is flattened before the page is added.
				currentImage = flattenTransparency(currentImage);

				addImage2(currentImage, viewerPanel.getWidth() - 20, (viewerPanel.getHeight() - 20), "File");

				AppLog.log(indent + "EIS_+addO, after addition, currExternalPage: " + currentExternalPage);		
			}
			else if ("EIS_addO+".equals(identifier))
			{
				action = "add+";
				editMode = "C";

				currentImage = loadSingleImage(args1);
				currentImage = flattenTransparency(currentImage);

				addImage2(currentImage, viewerPanel.getWidth() - 20, (viewerPanel.getHeight() - 20), "File");
				// Only add-after advances the external page counter. +addO inserts without moving
				// it.
				++currentExternalPage;

				AppLog.log(indent + "EIS_addO+, after addition, currExternalPage: " + currentExternalPage);
			}

			// ********************************************************************************************************************************
			// *                                               R O T A T E   P A G E   M E T H O D                                            *
			// ********************************************************************************************************************************

			else if ("EIS_rotate".equals(identifier))
			{
				Double rotDeg = ( (Double) pageRotations.get(currentIndex) );
				AppLog.log(indent + "EIS_rotate, rotDeg intial value: " + rotDeg);

				Scalr.Rotation rotation;

				if (args1.equalsIgnoreCase("true"))
				{
					rotation = Scalr.Rotation.CW_90;
					rotDeg = rotDeg + 90;
				}
				else
				{
					rotation = Scalr.Rotation.CW_270;
					rotDeg = rotDeg - 90;
				}

				// The stored angle moves in steps of 90 and goes back to 0 at plus or minus 360,
				// so it always stays within -270..270. The fit checks treat 0 and plus or minus
				// 180 as upright and anything else as sideways.
				if (rotDeg == 360 || rotDeg == -360)
				{
					rotDeg = 0.0;
				}

				AppLog.log(deepIndent + "Rotate Image? " + rotation + ", rotDeg: " + rotDeg + ", indx: " + currentIndex);

				pageRotations.set(currentIndex, rotDeg);

				currentImage = (BufferedImage) displayImages.get(currentIndex);
				// Only the displayed image is rotated. The edited and original images keep their
				// orientation, and the angle is recorded in pageRotations instead.
				currentImage = Scalr.rotate(currentImage, rotation, new java.awt.image.BufferedImageOp[0]);
				displayImages.set(currentIndex, currentImage);

				pageWidths.set(currentIndex, Integer.valueOf(currentImage.getWidth()));
				pageHeights.set(currentIndex, Integer.valueOf(currentImage.getHeight()));

				AppLog.log(deepIndent + "after rotate new dispWidth: " + currentImage.getWidth() + ", dispHeight: " + currentImage.getHeight());

				display2();

				updateThumbnail2(currentIndex, currentImage);
			}

			// START PAGE ===========================================================================

			else if ("EIS_setStartEndPage".equals(identifier))
			{
				startPage = args4;
				endPage = args5;

				AppLog.log(indent + "startPage: " + startPage + ", endPage: " + endPage);
			}

			// SAVE DESTINATION  =============================================================

			else if ("EIS_setSaveDest".equals(identifier))
			{
				saveDestination = args1;

				AppLog.log(indent + "save Destination: " + saveDestination);
			}

			// SAVE FULL FILE PATH ==========================================================

			else if ("EIS_setFullFilePath".equals(identifier))
			{
				fullFilePath = args1;

				AppLog.log(indent + "Full File Path: " + fullFilePath);
			}

			// SAVE FOLDER LOCATION ============================================================

			else if ("EIS_setFolder".equals(identifier))
			{
				folderLocation = args1;

				AppLog.log(indent + "Folder Location: " + folderLocation);
			}

			// SAVE FILE NAME ================================================================

			else if ("EIS_setFilename".equals(identifier))
			{
				fileName = args1;

				AppLog.log(indent + "Filename: " + fileName);
			}

			// SAVE COMPRESSION TYPE  ================================================================

			else if ("EIS_setCompType".equals(identifier))
			{
				compressionType = args4;

				// Types 1..3 name the compression. Any other value keeps the previous name.
				if (compressionType == 1)
				{
					compressionName = "JPEG";
				}
				else if (compressionType == 2)
				{
					compressionName = "LZW";
				}
				else if (compressionType == 3)
				{
					compressionName = "CCITT T.6";
				}

				AppLog.log(indent + "Compression Type: " + compressionName);
			}

			// SAVE COMPRESSION QUALITY  ================================================================

			else if ("EIS_setCompQlty".equals(identifier))
			{
				compressionQuality = args4;

				if (!saveFormat.equalsIgnoreCase("pdf"))
				{
					// Quality levels 1..4 map to 0.35, 0.55, 0.75 and 1.0. For PDF, or any other
					// level, the previous value is kept.
					if (compressionQuality == 1)
					{
						compressionQualityValue = Float.valueOf(0.35f);
					}
					else if (compressionQuality == 2)
					{
						compressionQualityValue = Float.valueOf(0.55f);
					}
					else if (compressionQuality == 3)
					{
						compressionQualityValue = Float.valueOf(0.75f);
					}
					else if (compressionQuality == 4)
					{
						compressionQualityValue = Float.valueOf(1.0f);
					}
				}

				AppLog.log(indent + "saveCompQlty: " + compressionQuality + ", Compression Quality: " + compressionQualityValue);
			}

			// ********************************************************************************************************************************
			// *                                              S A V E   D O C U M E N T   M E T H O D                                         *
			// ********************************************************************************************************************************

			else if ("EIS_saveDocument".equals(identifier))
			{
				String filePath = "";

				errorMessage = "";
				saveType = args1;

				AppLog.log("\n" + indent + "EIS_saveDocument Routine, Save Type: " + saveType);

				if ("A".equalsIgnoreCase(saveType) || "P".equalsIgnoreCase(saveType) || "R".equalsIgnoreCase(saveType))
				{
					filePath = new File(fullFilePath).getParent();
				}
				else if ("I".equalsIgnoreCase(saveType))
				{
					filePath = folderLocation;
				}

				if((null == filePath) || (filePath.trim().isEmpty()))
				{
					errorMessage = "Filename's directory has NOT been specified";

					AppLog.log(indent + errorMessage);

					return;
				}
				else if (!new File(filePath).exists())
				{
					errorMessage = "Folder Location does NOT Exist!";

					AppLog.log(indent + errorMessage);
					return;
				}

				if (!"I".equalsIgnoreCase(saveType))
				{
					String fullFileNamePath = fullFilePath;

					AppLog.log(indent + "saveSelection(), saveType: " + saveType + ", saveCompQlty: " + compressionQuality + ", Save File Format: " + saveFormat);

					if (saveType.equalsIgnoreCase("P"))
					{
						// Type P saves just the current page, so the one-based range is set to
						// that single page.
						startPage = currentIndex + 1;
						endPage = currentIndex + 1;
						System.err.println("Print ANY Single Page, startPage: " + startPage + ", endPage: " + endPage);
					}

					// Both spellings of TIFF go to the TIFF writer. Every other format goes to the
					// generic image writer.
					if (saveFormat.equalsIgnoreCase("tiff") || saveFormat.equalsIgnoreCase("tif"))
					{
						saveTif(fullFileNamePath);
					}
					else
					{
						saveImageFile(fullFileNamePath);
					}
				}

				AppLog.log(indent + "Save Destination: " + saveDestination);

				if(saveDestination.equals("DB"))
				{
					saveBlobToDb();
				}

				// A missing output file directly under the C:\ root is reported as a permissions
				// failure instead of being left silent.
				if (!new File(fullFilePath).exists() && new File(fullFilePath).getParent().equals("C:\\"))
				{
					errorMessage = "Unable to create document in C:\\ Root Drive due to Security Access Privilege";

					AppLog.log(indent + errorMessage);
					displayErrorMessage(errorMessage);
				}

				return;
			}

			// ********************************************************************************************************************************
			// *                                               S C R O L L   M E T H O D                                                      *
			// ********************************************************************************************************************************

			else if ("EIS_setScroll".equals(identifier))
			{
				AppLog.log(indent + "Calling EIS_setScroll method, X-Pos: " + args2 + ", Y-Pos: " + args3);

				// args2 and args3 must be integer strings. The 10 by 10 rectangle asks the
				// viewport to bring that point into view.
				JViewport jv = imageScrollPane.getViewport();
				( (ImageCanvas) jv.getView() ).scrollRectToVisible(new Rectangle(Integer.parseInt(args2), Integer.parseInt(args3), 10, 10));

				return;
			}

			// ********************************************************************************************************************************

			else if ("EIS_setPrinter".equals(identifier))
			{
				AppLog.log(indent + "Set Printer to: " + args1);
				this.printerName = args1;
			}

			// ********************************************************************************************************************************
			// *                                               C R O P   M E T H O D S                                                        *
			// ********************************************************************************************************************************

			else if("IE_enableCrop".equals(identifier))
			{
				AppLog.log(indent + "Performing Enable Crop function.....");
				canvas.enableCrop();
			}
			else if("IE_cancelCrop".equals(identifier))
			{
				AppLog.log(indent + "Performing Cancel Crop function.....");
				canvas.cancelCrop();
				cropActive = false;

				clearStatusLabel2();
			}

			// ********************************************************************************************************************************
			// *                                             R E S T O R E   O R I G   I M A G E   M E T H O D                                *
			// ********************************************************************************************************************************

			else if ("IE_restoreOrigImage".equals(identifier))
			{
				currentImage = (BufferedImage)originalImages.get(currentIndex);

				restoredWidth = (viewerPanel.getWidth() - 20);
				restoredHeight = (viewerPanel.getHeight() - 20);

				// List.set returns the element it replaces, so viewWidth and viewHeight get the
				// page's previous size, not the restored size.
				viewWidth = (Integer) pageWidths.set(currentIndex, Integer.valueOf(restoredWidth));
				viewHeight = (Integer) pageHeights.set(currentIndex, Integer.valueOf(restoredHeight));

				// A null edited entry means the page has no edits. Every edit branch then falls
				// back to originalImages.
				editedImages.set(currentIndex, null);

				pageRotations.set(currentIndex, Double.valueOf(0.0));

				currentImage = resizePage(currentIndex, currentImage, restoredWidth, restoredHeight, (totalPages > 1 ? "tif" : "png"), "Y");

				displayImages.set(currentIndex, currentImage);

				display2();

				updateThumbnail2(currentIndex, currentImage);
			}

			// ********************************************************************************************************************************
			// *                                     M I R R O R   I M A G E   M E T H O D                                                    *
			// ********************************************************************************************************************************

			else if ("IE_mirrorImage".equals(identifier))
			{
				AppLog.log(indent + "Performing Mirror Image function, indx: " + currentIndex);

				if (editedImages.get(currentIndex) != null)
				{
					currentImage = (BufferedImage)editedImages.get(currentIndex);
				}
				else
				{
					currentImage = (BufferedImage)originalImages.get(currentIndex);
				}

				// Flipping works on the full-size image and stores the result as the new edit. The
				// preview is then scaled to the page's current display size, so the zoom level is
				// kept.
				currentImage = Thumbnails.of(currentImage).addFilter(Flip.HORIZONTAL).scale(1.0).asBufferedImage();
				editedImages.set(currentIndex, currentImage);

				viewWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue();
				viewHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue();

				AppLog.log(indent + "Display W/H: " + viewWidth + "/" + viewHeight);

				previewImage = resizePage(currentIndex, currentImage, viewWidth, viewHeight, (totalPages > 1 ? "tif" : "png"), "Y");

				AppLog.log(indent + "Resized Img Pg W/H: " + previewImage.getWidth() + "/" + previewImage.getHeight());

				displayImages.set(currentIndex, previewImage);

				display2();

				updateThumbnail2(currentIndex, currentImage);

				// The preview is flushed after display2 and updateThumbnail2 have used it.
				// displayImages still refers to it.
				previewImage.flush();
				previewImage = null;
			}

			// ********************************************************************************************************************************
			// *                                            F L I P   I M A G E   M E T H O D                                                   *
			// ********************************************************************************************************************************

			else if ("IE_flipImage".equals(identifier))
			{
				AppLog.log(indent + "Performing Flip Image function, indx: " + currentIndex);

				if (editedImages.get(currentIndex) != null)
				{
					currentImage = (BufferedImage)editedImages.get(currentIndex);
				}
				else
				{
					currentImage = (BufferedImage)originalImages.get(currentIndex);
				}

				currentImage = Thumbnails.of(currentImage).addFilter(Flip.VERTICAL).scale(1.0).asBufferedImage();
				editedImages.set(currentIndex, currentImage);

				viewWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue();
				viewHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue();

				AppLog.log(indent + "Display W/H: " + viewWidth + "/" + viewHeight);

				previewImage = resizePage(currentIndex, currentImage, viewWidth, viewHeight, (totalPages > 1 ? "tif" : "png"), "Y");

				AppLog.log(indent + "Resized Img Pg W/H: " + previewImage.getWidth() + "/" + previewImage.getHeight());

				displayImages.set(currentIndex, previewImage);

				display2();

				updateThumbnail2(currentIndex, currentImage);

				previewImage.flush();
				previewImage = null;
			}

			// ********************************************************************************************************************************
			// *                                  G R A Y S C A L E   I M A G E   M E T H O D                                                 *
			// ********************************************************************************************************************************

			else if ("IE_convGrayscale".equals(identifier))
			{
				if (editedImages.get(currentIndex) != null)
				{
					currentImage = (BufferedImage)editedImages.get(currentIndex);
				}
				else
				{
					currentImage = (BufferedImage)originalImages.get(currentIndex);
				}

				AppLog.log(indent + "Performing Convert Image to Grayscale function.....");
				currentImage = Scalr.apply(currentImage, new BufferedImageOp[] { Scalr.OP_GRAYSCALE });
				editedImages.set(currentIndex, currentImage);

				viewWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue();
				viewHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue();

				AppLog.log(indent + "Display W/H: " + viewWidth + "/" + viewHeight);

				previewImage = resizePage(currentIndex, currentImage, viewWidth, viewHeight, (totalPages > 1 ? "tif" : "png"), "Y");

				AppLog.log(indent + "Resized Img Pg W/H: " + previewImage.getWidth() + "/" + previewImage.getHeight());

				displayImages.set(currentIndex, previewImage);

				display2();

				updateThumbnail2(currentIndex, currentImage);

				previewImage.flush();
				previewImage = null;
			}

			// ********************************************************************************************************************************
			// *                                       R E S I Z E   I M A G E   M E T H O D                                                    *
			// ********************************************************************************************************************************

			else if ("IE_scaleImage".equals(identifier))
			{
				String scaleMethod = args1;
				String scaleMode = args2;

				Scalr.Method method = null;
				Scalr.Mode mode = null;

				if (editedImages.get(currentIndex) != null)
				{
					currentImage = (BufferedImage)editedImages.get(currentIndex);
				}
				else
				{
					currentImage = (BufferedImage)originalImages.get(currentIndex);
				}

				AppLog.log(indent + "Performing Resize Image function. Scaling Method: " + scaleMethod + ", Resize Mode: " + scaleMode + ", indx: " + currentIndex);
				AppLog.log(indent + "Orig Width: " + currentImage.getWidth() + ", Orig Height: " + currentImage.getHeight() + ", New Width: " + args4 + ", New Height: " + args5);

				if (scaleMethod.equalsIgnoreCase("AUTOMATIC"))
				{
					method = Scalr.Method.AUTOMATIC;
				}
				else if (scaleMethod.equalsIgnoreCase("BALANCED"))
				{
					method = Scalr.Method.BALANCED;
				}
				else if (scaleMethod.equalsIgnoreCase("QUALITY"))
				{
					method = Scalr.Method.QUALITY;
				}
				else if (scaleMethod.equalsIgnoreCase("SPEED"))
				{
					method = Scalr.Method.SPEED;
				}
				else if (scaleMethod.equalsIgnoreCase("ULTRA_QUALITY"))
				{
					method = Scalr.Method.ULTRA_QUALITY;
				}

				// Each mode is tested separately. A method or mode name that is not recognised
				// leaves its value null when it is passed to Scalr.resize.
				if (scaleMode.equalsIgnoreCase("AUTOMATIC"))
				{
					mode = Scalr.Mode.AUTOMATIC;
				}

				if (scaleMode.equalsIgnoreCase("FIT_EXACT"))
				{
					mode = Scalr.Mode.FIT_EXACT;
				}

				if (scaleMode.equalsIgnoreCase("FIT_TO_HEIGHT"))
				{
					mode = Scalr.Mode.FIT_TO_HEIGHT;
				}

				if (scaleMode.equalsIgnoreCase("FIT_TO_WIDTH"))
				{
					mode = Scalr.Mode.FIT_TO_WIDTH;
				}

				currentImage = Scalr.resize(currentImage, method, mode, args4, args5, new BufferedImageOp[0]);

				// padFlag is null until IE_setImagePadding has been handled, so that event must
				// come before any resize.
				if(padFlag.equals("Y"))
				{
					// the pad colour is looked up by its java.awt.Color constant name
					Field field = Class.forName("java.awt.Color").getField(padColor);
					Color color = (Color) field.get(null);

					currentImage = Scalr.pad(currentImage, padSize, color, new BufferedImageOp[0]);
				}

				editedImages.set(currentIndex, currentImage);
				AppLog.log(indent + "Image Resized Successfully, editImage W/H: " + currentImage.getWidth() + "/" + currentImage.getHeight());

				// The resized image is kept at full size in editedImages. Only a panel-fitted copy
				// is shown, and its size becomes the page's stored size.
				previewImage = resizePage(currentIndex, currentImage, viewerPanel.getWidth() - 20, viewerPanel.getHeight() - 20, (totalPages > 1 ? "tif" : "png"), "Y");

				displayImages.set(currentIndex, previewImage);

				pageWidths.set(currentIndex, previewImage.getWidth());
				pageHeights.set(currentIndex, previewImage.getHeight());

				display2();

				updateThumbnail2(currentIndex, currentImage);

				previewImage.flush();
				previewImage = null;
			}

			// Set Image Padding ===========================================================================================

			else if("IE_setImagePadding".equals(identifier))
			{
				padFlag = args1;
				// Turns a display name into the form of a java.awt.Color constant, for example
				// "light gray" becomes "LIGHT_GRAY". A name with no matching constant makes
				// getField throw.
				padColor = args2.toUpperCase().replace(" ", "_");
				padSize = args4;

				AppLog.log(indent + "Setting Image Padding. Pad Flag: " + padFlag + ", Pad Color: " + padColor + ", Pad Size: " + padSize);
			}

			// ********************************************************************************************************************************
			// *                                             T O O L   P A N E L   M A G N I F I E R                                          *
			// ********************************************************************************************************************************

			// use Magnifier ===========================================================================

			else if("EIS_useMagnifier".equals(identifier))
			{
				if(args1.equals("true"))
				{
					AppLog.log(indent + "Magnifier has been selected");

					canvas.showMagnifier();
					setButtonsEnabled("OFF","OFF");
					magnifierButton.setEnabled(true);
					magnifierButton.setToolTipText("Hide Magnifier");

					URL imageURL = DocumentViewerPanel.class.getResource("/icons/hideMagnifier.gif");
					magnifierButton.setIcon(new ImageIcon(imageURL));

					zoomInButton.setEnabled(true);
					zoomOutButton.setEnabled(true);
					actualSizeButton.setEnabled(true);

					leftCombo.setEnabled(true);
					magnifierScaleBox.setEnabled(true);

					if(cropAllowed.equals("Y"))
					{
						cropButton.setEnabled(false);
					}
				}
				else if(args1.equalsIgnoreCase("false"))
				{
					AppLog.log(indent + "Magnifier has been deselected");

					ImageCanvas magnifierCanvas = canvas;
					magnifierCanvas.viewer.clearStatusLabel2();
					// magnifierActive is cleared before the reset call below, so that call does
					// not attach the mouse handler again.
					magnifierCanvas.viewer.magnifierActive = false;

					magnifierCanvas.removeMouseListener(magnifierCanvas.viewer.mouseHandler);
					magnifierCanvas.removeMouseMotionListener(magnifierCanvas.viewer.mouseHandler);

					// Re-applies the last fit mode so the page returns to its normal view once the
					// magnifier is gone.
					magnifierCanvas.viewer.handleEvent("EIS_reset", magnifierCanvas.viewer.fitMode, "", "", 0, 0);

					magnifierCanvas.viewer.cropActive = false;
					magnifierCanvas.validate();
					magnifierCanvas.repaint();

					setButtonsEnabled("ON","OFF");
					initMagnifierButton();

					if(cropAllowed.equals("Y"))
					{
						cropButton.setEnabled(true);
					}
				}
				AppLog.log(indent + "Use Magnifier: " + magnifierActive);
			}

			// Magnifier Scale ===========================================================================

			else if("EIS_setMagnifierScale".equals(identifier))
			{
				magnifierScale = Float.parseFloat(args1);
				AppLog.log(indent + "Magnifier Scale: " + args1);

				canvas.setMagnifierScale(magnifierScale);
			}

			// Magnifier Size =============================================================================

			else if("EIS_setMagnifierSize".equals(identifier))
			{
				magnifierSize = Integer.parseInt(args1);
				AppLog.log(indent + "Magnifier Size: " + magnifierSize);

				// The scale is set again after resizing so the new magnifier keeps the current
				// magnification.
				canvas.resizeMagnifier();
				canvas.setMagnifierScale(magnifierScale);
			}
		}
		catch (Throwable thrown)
		{
			// Every failure, checked or not, leaves through rethrow, so callers see one path for
			// all errors.
			throw rethrow(thrown);
		}
	}

}

package scanner;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;
import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.filters.Flip;
import org.imgscalr.Scalr;

/**
 * Swing panel that keeps the pages of one document in parallel lists and carries out string
 * commands passed to processCommand.
 */
public class ScanPanel extends JPanel implements ItemListener {

	public static String message = "";

	/**
	 * dispWidths, dispHeights, rotations, dispImages, images and editedImages are parallel lists
	 * indexed by page. Every add or remove must touch all six, or later pages pair with the wrong
	 * entries.
	 */
	private ArrayList dispWidths = new ArrayList();
	private ArrayList dispHeights = new ArrayList();
	ArrayList rotations = new ArrayList();

	ArrayList dispImages = new ArrayList(); // Display Image Pages
	ArrayList images = new ArrayList(); // Original Image Pages
	/**
	 * A null entry means the page is unedited, and readers fall back to images at the same index.
	 */
	ArrayList editedImages = new ArrayList(); // Edited Image Pages

	private ArrayList pageList2 = new ArrayList();
	private ArrayList pageNames = new ArrayList();

	private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private String acquireResult;

	int pageIndex;
	private int docIndex;
	private JScrollPane imageScroll;
	private JScrollPane imageScroll2;
	private String scanType;
	private int newWidth, newHeight, sourceIndex;
	private int captureMode;

	BufferedImage currentImage;
	int totalPages;
	int currentPage = 0;

	/**
	 * Zoom step as a fraction of the panel size. zoomF replaces it, and 0.3 stays in force until
	 * then.
	 */
	Double scaleFactor = Double.parseDouble("0.3");
	private int scanCounter = 0;
	private String componentName = "EPC_Component";
	private int startPage = 0;
	private int endPage = 0;

	public String deviceName = null;

	String indent = "     ";
	String errorIndent = "           ";

	private String saveDestination;
	private String fullFilePath;
	private String folderPath;
	private String fileName;
	String saveType = "A";

	private int compressionQuality = 3;

	CropPanel imagePanel = new CropPanel(this);
	BufferedImage resizedImage;
	private String padEnabled;
	private String padColorName;
	private int padSize;

	String errorMessage = "";
	private String eventType = "V";

	private TwainSource[] sources;
	private String captureFrame = "AUTOCROP";

	JComboBox magnifierSizeCombo;
	JComboBox alignCombo;

	boolean magnifierOn = false;

	CropMouseListener cropListener;

	String fitMode = "FIT_PAGE";

	private JPanel contentPanel;
	private JScrollPane listScroll;
	private DefaultListModel listModel;

	JButton cropButton2 = null;
	private JButton fitWidthBtn = null;
	private JButton centerAlignButton = null;
	private JButton actualSizeBtn = null;

	JButton previewButton = null;
	JButton magnifierButton = null;

	boolean gotoBlocked = false;
	JComboBox pageCombo;

	float magnifierScale = 2.0f;
	static URL errorIconUrl = ScanPanel.class.getResource(ScanPanel.resourceName);

	private JTextField pageCountField;
	private JTextField widthField;
	private JTextField heightField;

	private int cropWidth;
	private int cropHeight;
	private String currentEvent;

	JLabel magnifierLabel;

	String cropFlag;
	String previewEnabled;
	boolean atPageEdge;
	int magnifierSize;
	private boolean docClosed;
	boolean acquired;
	public static int counter;

	/**
	 * Single entry point for every command. srNo and zoomRatio carry page numbers, sizes or a
	 * ratio depending on the command, and originType and the scroll strings carry options.
	 */
	public final void processCommand(String eventType2, String originType, String scrollPosX, String scrollPosY,
			int srNo, int zoomRatio) {
		try {
			currentEvent = eventType2;

			String magFlag = "Y";
			// Multi-page documents use "tif" and single pages use "png". The branches below
			// recompute this because totalPages can change between commands.
			String imgType = (totalPages > 1) ? "tif" : "png";

			Log.logLine(indent + "\n" + "Event: " + currentEvent);

			if ("listDevices".equals(eventType2)) {
				Log.logLine(indent + "Calling listDevices to list available TWAIN Imaging Devices.....");

				int count_sources = 0;
				acquireResult = "";

				sources = TwainManager.listSources();
				Log.logLine(indent + "TWAIN Imaging Devices: " + sources.length);

				// acquireResult becomes "ERROR" when no source exists. Otherwise it holds the
				// sources' toString values joined by commas, with no trailing comma.
				if (sources.length == 0) {
					acquireResult = "ERROR";

					Log.logLine(indent + "No TWAIN Imaging Devices are available !");
					TwainManager.close();
				} else {
					for (int i = 0; i < sources.length; i++) {
						count_sources += 1;
						Log.logLine(errorIndent + "Device " + count_sources + ": " + sources[i]);

						acquireResult += sources[i].toString();

						if (i != sources.length - 1) {
							acquireResult += ",";
						}
					}
					TwainManager.close();
				}
			} else if ("prev".equals(eventType2)) {
				Log.logLine(errorIndent + "Navigate to Prev Page, indx: " + pageIndex + ", dispImageList Array Size: "
						+ dispImages.size());
				// Already on the first page, so nothing is redrawn.
				if (pageIndex == 0)
					return;
				if (pageIndex > 0)
					pageIndex--;

				Log.logLine(errorIndent + "indx: " + pageIndex);
				display2();

				// flush() only drops cached resources. Any list still holding this image can draw
				// it again.
				currentImage.flush();
				currentImage = null;

			} else if ("next".equals(eventType2)) {
				Log.logLine(errorIndent + "B4 Navigate to Next Page, indx: " + pageIndex + ", dispImageList Array Size: "
						+ dispImages.size());
				// Stops once currentPage reaches totalPages. Otherwise the index advances but
				// never past the last entry of dispImages.
				if (currentPage == totalPages) {
					Log.logLine(errorIndent + "Current Page (currExternalPage): " + currentPage + " = Total Pages (totPages): "
							+ totalPages);
					return;
				} else {
					if (pageIndex < dispImages.size() - 1)
						pageIndex++;
				}

				Log.logLine(errorIndent + "next(), indx: " + pageIndex);
				display2();

				currentImage.flush();
				currentImage = null;

			} else if ("first".equals(eventType2)) {

				pageIndex = 0;

				Log.logLine(errorIndent + "first(), dispImageList Array Size: " + dispImages.size() + ", indx: " + pageIndex);
				display2();

				currentImage.flush();
				currentImage = null;

			} else if ("last".equals(eventType2)) {

				pageIndex = dispImages.size() - 1;

				Log.logLine(errorIndent + "last(), dispImageList Array Size: " + dispImages.size() + " indx: " + pageIndex);

				display2();

				currentImage.flush();
				currentImage = null;

			} else if ("goto".equals(eventType2)) {

				// srNo is 1-based. 0 is treated as "first", a value equal to totalPages as "last",
				// and any other value selects index srNo - 1.
				if (srNo == 0) {
					eventType2 = "first";
					srNo = 0;
					scrollPosX = scrollPosY = originType = "";
					zoomRatio = 0;
					srNo = 0;
					processCommand(eventType2, originType, scrollPosX, scrollPosY, srNo, zoomRatio);
				} else if (srNo == totalPages){
					eventType2 = "last";
					srNo = 0;
					scrollPosX = scrollPosY = originType = "";
					zoomRatio = 0;
					srNo = 0;
					processCommand(eventType2, originType, scrollPosX, scrollPosY, srNo, zoomRatio);

				} else {
					pageIndex = srNo - 1;

					Log.logLine(errorIndent + "Navigate to Page No.: " + pageIndex + ", dispImageList Array Size: "
							+ dispImages.size());
					display2();

					currentImage.flush();
					currentImage = null;
				}
			} else if ("zoomin".equals(eventType2)) {
				Log.logLine(indent + "Zoomin, Processing indx: " + pageIndex);
				// The zoom step is scaleFactor times the panel size less 20. With 0.3 and an 1100
				// px wide panel, the step is 0.3 * 1100 - 20 = 310 px. sourceIndex and captureMode
				// hold the step width and height here.
				sourceIndex = (int) (scaleFactor * contentPanel.getWidth() - 20);
				captureMode = (int) (scaleFactor * contentPanel.getHeight() - 20);

				// The step is applied to the edited page if one exists, so zooming never drops
				// edits.
				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				cropWidth = ((Integer) dispWidths.get(pageIndex)).intValue() + sourceIndex;
				cropHeight = ((Integer) dispHeights.get(pageIndex)).intValue() + captureMode;
				imgType = (totalPages > 1) ? "tif" : "png";
				currentImage = resizeImagePage2(pageIndex, currentImage, cropWidth, cropHeight, imgType, magFlag);
				dispImages.set(pageIndex, currentImage);

				display2();

				// The new size is stored only after display2 has run with the resized image.
				dispWidths.set(pageIndex, cropWidth);
				dispHeights.set(pageIndex, cropHeight);

				currentImage.flush();
				currentImage = null;

			} else if ("zoomout".equals(eventType2)) {
				sourceIndex = (int) (scaleFactor * contentPanel.getWidth() - 20);
				captureMode = (int) (scaleFactor * contentPanel.getHeight() - 20);

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				cropWidth = ((Integer) dispWidths.get(pageIndex)).intValue() - sourceIndex;
				cropHeight = ((Integer) dispHeights.get(pageIndex)).intValue() - captureMode;

				// Zooming out never goes below 100 px on either side, however many times it
				// repeats.
				if (cropWidth < 100)
					cropWidth = 100;
				if (cropHeight < 100)
					cropHeight = 100;

				imgType = (totalPages > 1) ? "tif" : "png";
				currentImage = resizeImagePage2(pageIndex, currentImage, cropWidth, cropHeight, imgType, magFlag);
				dispImages.set(pageIndex, currentImage);

				display2();

				dispWidths.set(pageIndex, cropWidth);
				dispHeights.set(pageIndex, cropHeight);

				currentImage.flush();
				currentImage = null;

			} else if ("zoomF".equals(eventType2)) {
				Log.logLine(indent + "Zoom Ratio: " + srNo);
				// 10 maps to 1.0, and any other value n becomes ".n". For example, 3 gives 0.3 and
				// 25 gives 0.25. Nothing is redrawn until the next zoom command.
				if (srNo == 10) {
					scaleFactor = Double.parseDouble("1");
				} else {
					scaleFactor = Double.parseDouble("." + srNo);
				}

				return;

			} else if ("reset".equals(eventType2)) {
				Log.logLine(indent + "reset, arg: " + originType);
				// The mode is kept even if it matches none of the three branches below.
				fitMode = originType;

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				// Stored rotations are 0, ±90, ±180 or ±270. 0 and ±180 keep the page upright or
				// upside down. Quarter turns swap the width and height bounds.
				if ("FIT_PAGE".equals(originType)) {
					if ((((Double) rotations.get(pageIndex)).doubleValue() == 0.0)
							|| (Math.abs(((Double) rotations.get(pageIndex)).doubleValue()) == 180.0)) {
						cropWidth = contentPanel.getWidth() - 20;
						cropHeight = contentPanel.getHeight() - 20;
					} else {
						cropWidth = contentPanel.getHeight() - 20;
						cropHeight = contentPanel.getWidth() - 20;
					}

					Log.logLine(errorIndent + "Fit to Page, W/H: " + cropWidth + "/" + cropHeight);

					imgType = (totalPages > 1) ? "tif" : "png";
					currentImage = resizeImagePage2(pageIndex, currentImage, cropWidth, cropHeight, imgType, magFlag);
					dispImages.set(pageIndex, currentImage);

					display2();

				} else if ("ACTUAL_SIZE".equals(originType)) {
					if ((((Double) rotations.get(pageIndex)).doubleValue() == 0.0)
							|| (Math.abs(((Double) rotations.get(pageIndex)).doubleValue()) == 180.0)) {
						cropWidth = currentImage.getWidth();
						cropHeight = currentImage.getHeight();
					} else {
						cropWidth = currentImage.getHeight();
						cropHeight = currentImage.getWidth();
					}

					Log.logLine(errorIndent + "Actual Size, W/H: " + cropWidth + "/" + cropHeight);

					imgType = (totalPages > 1) ? "tif" : "png";

					currentImage = resizeImagePage2(pageIndex, currentImage, cropWidth, cropHeight, imgType, magFlag);
					dispImages.set(pageIndex, currentImage);

					display2();

				} else if ("FIT_WIDTH".equals(originType)) {
					if ((((Double) rotations.get(pageIndex)).doubleValue() == 0.0)
							|| (Math.abs(((Double) rotations.get(pageIndex)).doubleValue()) == 180.0)) {
						// The width bound is the panel width less 40. The height bound is ten
						// times the image height, which keeps it from being the tighter limit. A
						// 1000 px tall page gets 10000.
						cropWidth = contentPanel.getWidth() - 20 - 20;
						cropHeight = currentImage.getHeight() * 10;
					} else {
						cropWidth = currentImage.getHeight() * 10;
						cropHeight = contentPanel.getWidth() - 20 - 20;
					}

					Log.logLine(errorIndent + "Fit to Width, W/H: " + cropWidth + "/" + cropHeight);

					imgType = (totalPages > 1) ? "tif" : "png";

					currentImage = resizeImagePage2(pageIndex, currentImage, cropWidth, cropHeight, imgType, magFlag);
					dispImages.set(pageIndex, currentImage);

					display2();

				}

				// The crop area and the stored display size are updated for every mode, including
				// one that matched no branch above.
				refreshCropArea(currentImage);

				dispWidths.set(pageIndex, cropWidth);
				dispHeights.set(pageIndex, cropHeight);

				currentImage.flush();
				currentImage = null;

				return;

			} else if ("close".equals(eventType2)) {
				Log.logLine("close(), docClosed: " + docClosed);

				// Collecting garbage first makes the logged used-memory figure closer to live data
				// only.
				System.gc();
				long totMem = Runtime.getRuntime().totalMemory();
				long usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

				Log.logLine("Memory: Total - " + totMem + " / Used - " + usedMem);

				// docClosed keeps a second close from repeating the reset.
				if (docClosed) // No Previous Document is OPEN, no need to CLOSE
					return;

				Log.logLine(dateFormat.format(new Date()) + indent + "Closing ANY Existing Open Document & initialize variables.");
				docClosed = true;
				totalPages = 0;
				pageIndex = 0;
				docIndex = 0;
				scanCounter = 0;

				gotoBlocked = false;
				acquired = false;

				pageCombo.removeAllItems();
				listModel.removeAllElements();

				pageCountField.setText("");

				if (magnifierOn) {
					imagePanel.removeMouseListener(cropListener);
					imagePanel.removeMouseMotionListener(cropListener);
					magnifierOn = false;
				}

				// A new CropPanel and scroll pane replace the old ones, so no state from the
				// previous document carries over. Listeners were removed above only while the
				// magnifier was on.
				imagePanel = new CropPanel(this);

				contentPanel.removeAll();

				imageScroll = new JScrollPane(imagePanel);
				imageScroll.getVerticalScrollBar().setUnitIncrement(100);
				imageScroll.getHorizontalScrollBar().setUnitIncrement(100);
				contentPanel.add(imageScroll, BorderLayout.CENTER);

				contentPanel.validate();
				contentPanel.repaint();

				listScroll.getViewport().setViewPosition(new Point(0, 0));
				listScroll.validate();
				listScroll.repaint();

				dispWidths.clear();
				dispHeights.clear();
				rotations.clear();
				editedImages.clear();

				pageList2.clear();
				pageNames.clear();

				dispImages.clear();

				images.clear();

				widthField.setText("");
				heightField.setText("");

				clearStatusLabel2();
				setButtonsEnabled("OFF", "OFF");

				return;

			} else if ("delete".equals(eventType2)) {
				// srNo and zoomRatio are the 1-based first and last pages to delete, inclusive.
				Log.logLine(indent + "delete, Start Pg: " + srNo + ", End Page: " + zoomRatio + ", dispImageList.size(): "
						+ dispImages.size() + ", indx: " + pageIndex);

				srNo = srNo - 1;
				zoomRatio = zoomRatio - 1;

				Log.logLine(indent + "subtract 1, arg3: " + srNo + ", arg4: " + zoomRatio);

				// Each pass removes at the same index srNo because later entries shift down.
				// Deleting pages 3 to 5 removes index 2 three times.
				for (int i = srNo; i <= zoomRatio; i++) {
					dispWidths.remove(srNo);
					dispHeights.remove(srNo);
					dispImages.remove(srNo);
					editedImages.remove(srNo);
					rotations.remove(srNo);
					images.remove(srNo);

					listModel.remove(srNo);

					Log.logLine(errorIndent + "remove from JList model, delIndx: " + srNo + ", New model Size: "
							+ listModel.size());

					totalPages = totalPages - 1;
					Log.logLine(errorIndent + "Removed Page: " + (i + 1) + ", Total Pages: " + totalPages);
				}

				Log.logLine(indent + "Total Pages: " + totalPages + ", indx: " + pageIndex);

				// If the current page was deleted, the view moves to the page before the range,
				// clamped to 0. An index past the new end moves back by the number of pages
				// removed.
				if ((pageIndex >= srNo) && (pageIndex <= zoomRatio))
					pageIndex = srNo - 1;
				else if (pageIndex > totalPages - 1)
					pageIndex -= zoomRatio - srNo + 1;
				if (pageIndex < 0)
					pageIndex = 0;
				Log.logLine(indent + "New indx: " + pageIndex);

				renumberPageLabels();

				// With no pages left, nothing is drawn.
				if (totalPages != 0) {
					display2();
				}

				return;

			} else if ("+add".equals(eventType2)) {
				Log.logLine(indent + "+add - Images Origin: " + originType);
				componentName = originType;
				scanType = "+add";

				// The origin "Thumbnails", in any case, gives event type "S". Every other origin
				// gives "C".
				if (componentName.equalsIgnoreCase("Thumbnails"))
					eventType = "S";
				else
					eventType = "C";

				acquireImage2();
				// In this mode errors are only logged. add+ below shows them in a dialog.
				if (!errorMessage.trim().isEmpty())
					Log.logLine(errorIndent + "EIS Error Msg: " + errorMessage);
			} else if ("add+".equals(eventType2)) {
				Log.logLine(indent + "add+ - Images Origin: " + originType);
				componentName = originType;
				scanType = "add+";

				if (componentName.equalsIgnoreCase("Thumbnails"))
					eventType = "S";
				else
					eventType = "C";

				acquireImage2();
				if (!errorMessage.trim().isEmpty())
					JOptionPane.showMessageDialog(null, errorMessage, "Image Acquisition", 0, new ImageIcon(errorIconUrl));

				currentPage++;

			} else if ("+addO".equals(eventType2)) {
				scanType = "+add";
				eventType = "C";

				currentImage = getSingleImage(originType);
				// Transparency is removed before the page is added, and the page is sized to the
				// panel less 20.
				currentImage = removeTransparency(currentImage);
				addImage2(currentImage, contentPanel.getWidth() - 20, contentPanel.getHeight() - 20, "File");
				Log.logLine(indent + "+addO, after addition, currExternalPage: " + currentPage);

			} else if ("addO+".equals(eventType2)) {
				scanType = "add+";
				eventType = "C";

				currentImage = getSingleImage(originType);
				currentImage = removeTransparency(currentImage);
				addImage2(currentImage, contentPanel.getWidth() - 20, contentPanel.getHeight() - 20, "File");

				currentPage++;
				Log.logLine(indent + "addO+, after addition, currExternalPage: " + currentPage);

			} else if ("rotate".equals(eventType2)) {
				Double rotDeg = (Double) rotations.get(pageIndex);

				Log.logLine(indent + "rotate, rotDeg intial value: " + rotDeg);
				Scalr.Rotation rotPage;

				// Only "true", in any case, turns right by 90. Anything else turns left by 90.
				if (originType.equalsIgnoreCase("true")) {
					rotPage = Scalr.Rotation.CW_90; // to Right / clockwise
					rotDeg = rotDeg + 90d;
				} else {
					rotPage = Scalr.Rotation.CW_270; // to Left /counterclockwise
					rotDeg = rotDeg - 90d;
				}

				// Reaching ±360 resets to 0, so the stored angle stays between -270 and 270.
				if ((rotDeg.doubleValue() == 360.0) || (rotDeg.doubleValue() == -360.0))
					rotDeg = 0.0;

				Log.logLine(errorIndent + "Rotate Image? " + rotPage + ", rotDeg: " + rotDeg + ", indx: " + pageIndex);
				rotations.set(pageIndex, rotDeg);
				// Only the display image is rotated. images and editedImages keep their
				// orientation, and the angle is tracked in rotations.
				currentImage = (BufferedImage) dispImages.get(pageIndex);

				currentImage = Scalr.rotate(currentImage, rotPage);
				dispImages.set(pageIndex, currentImage);

				// Storing the rotated size lets later zooms step from the swapped dimensions.
				dispWidths.set(pageIndex, currentImage.getWidth());
				dispHeights.set(pageIndex, currentImage.getHeight());

				Log.logLine(errorIndent + "after rotate new dispWidth: " + currentImage.getWidth() + ", dispHeight: "
						+ currentImage.getHeight());

				display2();

				replaceThumbnailIcon(currentImage);

				currentImage.flush();
				currentImage = null;

			} else if ("setStartEndPage".equals(eventType2)) {
				startPage = srNo;
				endPage = zoomRatio;
				Log.logLine(indent + "startPage: " + startPage + ", endPage: " + endPage);
				return;

			} else if ("setSaveDest".equals(eventType2)) {
				saveDestination = originType;
				Log.logLine(indent + "save Destination: " + saveDestination);

				return;

			} else if ("setFullFilePath".equals(eventType2)) {
				fullFilePath = originType;
				Log.logLine(indent + "Full File Path: " + fullFilePath);

				return;

			} else if ("setFolder".equals(eventType2)) {
				folderPath = originType;
				Log.logLine(indent + "Folder Location: " + folderPath);

				return;

			} else if ("setFilename".equals(eventType2)) {
				fileName = originType;
				Log.logLine(indent + "Filename: " + fileName);

				return;

			} else if ("setCompQlty".equals(eventType2)) {
				compressionQuality = srNo;

				Log.logLine(indent + "saveCompQlty: " + compressionQuality + ", Compression Quality: " + null);
				return;

			} else if ("saveDocument".equals(eventType2)) {
				String parentDir = "";
				errorMessage = "";
				saveType = originType;
				Log.logLine("\n" + indent + "saveDocument Routine, Save Type: " + saveType);

				if (("A".equalsIgnoreCase(saveType)) || ("P".equalsIgnoreCase(saveType))
						|| ("R".equalsIgnoreCase(saveType))) {
					File selFile = new File(fullFilePath);

					parentDir = selFile.getParent();
				} else if ("I".equalsIgnoreCase(saveType)) {
					parentDir = folderPath;
				}

				if ((parentDir == null) || (parentDir.trim().isEmpty())) {
					errorMessage = "Filename's directory has NOT been specified";
					Log.logLine(indent + errorMessage);
					return;
				} else if (!new File(parentDir).exists()) {
					errorMessage = "Folder Location does NOT Exist!";
					Log.logLine(indent + errorMessage);
					return;
				} else {
					if (!"I".equalsIgnoreCase(saveType))
						saveSelection2(fullFilePath);

					Log.logLine(indent + "Save Destination: " + saveDestination);

					if (saveDestination.equals("DB"))
						saveBlob();

					// A file that is still missing after saving directly under C:\ is reported as
					// an access problem.
					if ((!new File(fullFilePath).exists()) && (new File(fullFilePath).getParent().equals("C:\\"))) {

						errorMessage = "Unable to create document in C:\\ Root Drive due to Security Access Privilege";
						Log.logLine(indent + errorMessage);

						displayErrorMessage(errorMessage);

						return;
					}
				}

			} else if ("setScroll".equals(eventType2)) {
				Log.logLine(indent + "Calling setScroll method, X-Pos: " + scrollPosX + ", Y-Pos: " + scrollPosY);
				JViewport viewport = imageScroll.getViewport();
				CropPanel view = (CropPanel) viewport.getView();
				// The coordinates must be integer strings. A parse failure reaches the catch
				// below. The 10x10 rectangle only marks a point to scroll to.
				view.scrollRectToVisible(new Rectangle(Integer.parseInt(scrollPosX), Integer.parseInt(scrollPosY), 10, 10));

				return;

			} else if ("IE_enableCrop".equals(eventType2)) {
				Log.logLine(indent + "Performing Enable Crop function.....");
				imagePanel.enableCrop();

				return;

			} else if ("IE_cancelCrop".equals(eventType2)) {
				Log.logLine(indent + "Performing Cancel Crop function.....");
				imagePanel.cancelCrop();
				atPageEdge = false;
				clearStatusLabel2();

				return;

			} else if ("IE_restoreOrigImage".equals(eventType2)) {
				currentImage = (BufferedImage) images.get(pageIndex);

				newWidth = contentPanel.getWidth() - 20;
				newHeight = contentPanel.getHeight() - 20;

				// List.set returns the previous element, so cropWidth and cropHeight get the old
				// display size, not newWidth and newHeight.
				cropWidth = ((Integer) dispWidths.set(pageIndex, Integer.valueOf(newWidth))).intValue();
				cropHeight = ((Integer) dispHeights.set(pageIndex, Integer.valueOf(newHeight))).intValue();

				// Restoring discards the edit and rotation and rebuilds the display from images.
				editedImages.set(pageIndex, null); // clear the edit Image page
				rotations.set(pageIndex, 0.0); // reset the rotation angle to 0 degree

				imgType = (totalPages > 1) ? "tif" : "png";

				currentImage = resizeImagePage2(pageIndex, currentImage, newWidth, newHeight, imgType, magFlag);
				dispImages.set(pageIndex, currentImage);

				display2();

				replaceThumbnailIcon(currentImage);

				currentImage.flush();
				currentImage = null;

			} else if ("IE_mirrorImage".equals(eventType2)) {
				Log.logLine(indent + "Performing Mirror Image function, indx: " + pageIndex);

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				// scale(1.0) keeps the pixel size and only applies the filter. The result goes
				// into editedImages, so later edits start from it.
				currentImage = Thumbnails.of(currentImage).addFilter(Flip.HORIZONTAL).scale(1.0d).asBufferedImage();
				editedImages.set(pageIndex, currentImage);
				// The display copy keeps its current bounds rather than being refit to the panel.
				cropWidth = ((Integer) dispWidths.get(pageIndex)).intValue();
				cropHeight = ((Integer) dispHeights.get(pageIndex)).intValue();
				Log.logLine(indent + "Display W/H: " + cropWidth + "/" + cropHeight);

				imgType = (totalPages > 1) ? "tif" : "png";
				resizedImage = resizeImagePage2(pageIndex, currentImage, cropWidth, cropHeight, imgType, magFlag);
				Log.logLine(indent + "Resized Img Pg W/H: " + resizedImage.getWidth() + "/" + resizedImage.getHeight());
				dispImages.set(pageIndex, resizedImage);

				display2();

				replaceThumbnailIcon(currentImage);

				resizedImage.flush();
				resizedImage = null;
				currentImage.flush();
				currentImage = null;

			} else if ("IE_flipImage".equals(eventType2)) {
				Log.logLine(indent + "Performing Flip Image function, indx: " + pageIndex);

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				currentImage = Thumbnails.of(currentImage).addFilter(Flip.VERTICAL).scale(1.0d).asBufferedImage();
				editedImages.set(pageIndex, currentImage);
				cropWidth = ((Integer) dispWidths.get(pageIndex)).intValue();
				cropHeight = ((Integer) dispHeights.get(pageIndex)).intValue();
				Log.logLine(indent + "Display W/H: " + cropWidth + "/" + cropHeight);

				imgType = (totalPages > 1) ? "tif" : "png";
				resizedImage = resizeImagePage2(pageIndex, currentImage, cropWidth, cropHeight, imgType, magFlag);
				Log.logLine(indent + "Resized Img Pg W/H: " + resizedImage.getWidth() + "/" + resizedImage.getHeight());
				dispImages.set(pageIndex, resizedImage);

				display2();

				replaceThumbnailIcon(currentImage);

				resizedImage.flush();
				resizedImage = null;
				currentImage.flush();
				currentImage = null;

			} else if ("IE_convGrayscale".equals(eventType2)) {
				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				Log.logLine(indent + "Performing Convert Image to Grayscale function.....");

				// The grayscale result replaces the edit, so later edits start from it.
				currentImage = Scalr.apply(currentImage, new BufferedImageOp[] { Scalr.OP_GRAYSCALE });
				editedImages.set(pageIndex, currentImage);
				cropWidth = ((Integer) dispWidths.get(pageIndex)).intValue();
				cropHeight = ((Integer) dispHeights.get(pageIndex)).intValue();
				Log.logLine(indent + "Display W/H: " + cropWidth + "/" + cropHeight);

				imgType = (totalPages > 1) ? "tif" : "png";
				resizedImage = resizeImagePage2(pageIndex, currentImage, cropWidth, cropHeight, imgType, magFlag);
				Log.logLine(indent + "Resized Img Pg W/H: " + resizedImage.getWidth() + "/" + resizedImage.getHeight());
				dispImages.set(pageIndex, resizedImage);

				display2();

				replaceThumbnailIcon(currentImage);

				resizedImage.flush();
				resizedImage = null;
				currentImage.flush();
				currentImage = null;

			} else if ("IE_scaleImage".equals(eventType2)) {
				// originType names the scaling method and scrollPosX names the resize mode. A name
				// that matches nothing leaves that argument null.
				String scalingEdit = originType;
				String resizeEdit = scrollPosX;
				Scalr.Method imgScaling = null;
				Scalr.Mode imgResize = null;

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				Log.logLine(indent + "Performing Resize Image function. Scaling Method: " + scalingEdit + ", Resize Mode: "
						+ resizeEdit + ", indx: " + pageIndex);
				Log.logLine(indent + "Orig Width: " + currentImage.getWidth() + ", Orig Height: " + currentImage.getHeight()
						+ ", New Width: " + srNo + ", New Height: " + zoomRatio);

				if (scalingEdit.equalsIgnoreCase("AUTOMATIC"))
					imgScaling = Scalr.Method.AUTOMATIC;
				else if (scalingEdit.equalsIgnoreCase("BALANCED"))
					imgScaling = Scalr.Method.BALANCED;
				else if (scalingEdit.equalsIgnoreCase("QUALITY"))
					imgScaling = Scalr.Method.QUALITY;
				else if (scalingEdit.equalsIgnoreCase("SPEED"))
					imgScaling = Scalr.Method.SPEED;
				else if (scalingEdit.equalsIgnoreCase("ULTRA_QUALITY"))
					imgScaling = Scalr.Method.ULTRA_QUALITY;

				if (resizeEdit.equalsIgnoreCase("AUTOMATIC"))
					imgResize = Scalr.Mode.AUTOMATIC;
				if (resizeEdit.equalsIgnoreCase("FIT_EXACT"))
					imgResize = Scalr.Mode.FIT_EXACT;
				if (resizeEdit.equalsIgnoreCase("FIT_TO_HEIGHT"))
					imgResize = Scalr.Mode.FIT_TO_HEIGHT;
				if (resizeEdit.equalsIgnoreCase("FIT_TO_WIDTH"))
					imgResize = Scalr.Mode.FIT_TO_WIDTH;

				// srNo and zoomRatio are the target width and height in pixels.
				currentImage = Scalr.resize(currentImage, imgScaling, imgResize, srNo, zoomRatio,
						new BufferedImageOp[0]);

				// padEnabled is set only by IE_setImagePadding, so that command must run first.
				if (padEnabled.equals("Y")) {
					Class clazz = null;

					// pad colour is looked up by its constant name on java.awt.Color
					clazz = Class.forName("java.awt.Color");
					// getField needs an exact public static field name on Color. An unknown name
					// throws NoSuchFieldException, which reaches the catch below.
					Field field = clazz.getField(padColorName);
					Color color = (Color) field.get(null);
					currentImage = Scalr.pad(currentImage, padSize, color, new BufferedImageOp[0]);
				}

				editedImages.set(pageIndex, currentImage);

				Log.logLine(indent + "Image Resized Successfully, editImage W/H: " + currentImage.getWidth() + "/"
						+ currentImage.getHeight());

				// Unlike mirror and flip, the display copy is refit to the panel less 20. Its
				// actual size is then stored.
				resizedImage = resizeImagePage2(pageIndex, currentImage, contentPanel.getWidth() - 20,
						contentPanel.getHeight() - 20, imgType, magFlag);
				dispImages.set(pageIndex, resizedImage);

				dispWidths.set(pageIndex, resizedImage.getWidth());
				dispHeights.set(pageIndex, resizedImage.getHeight());

				display2();

				replaceThumbnailIcon(currentImage);

				resizedImage.flush();
				resizedImage = null;
				currentImage.flush();
				currentImage = null;

			} else if ("IE_setImagePadding".equals(eventType2)) {
				padEnabled = originType;
				// The colour name is upper-cased with spaces turned into underscores, so "light
				// gray" becomes "LIGHT_GRAY" to match Color's field names.
				padColorName = scrollPosX.toUpperCase().replace(" ", "_");
				padSize = srNo;

				Log.logLine(indent + "Setting Image Padding. Pad Flag: " + padEnabled + ", Pad Color: " + padColorName
						+ ", Pad Size: " + padSize);

				return;

			} else if ("setAutoCropOnAcquire".equals(eventType2)) {
				// Only the exact string "true" selects AUTOCROP. Any other value gives PAGESIZE.
				if ("true".equals(originType))
					captureFrame = "AUTOCROP";
				else
					captureFrame = "PAGESIZE";

				Log.logLine(indent + "Image Capture Frame Option: " + captureFrame);

				return;

			} else if ("useMagnifier".equals(eventType2)) {
				// "true" must match exactly, while "false" ignores case. Any other value changes
				// nothing. cropFlag and previewEnabled must be set before this command runs.
				if (originType.equals("true")) {
					Log.logLine(indent + "Magnifier has been selected");

					imagePanel.startCropMode();

					// All buttons are switched off first, then only those usable with the
					// magnifier are re-enabled. Swapping the order would leave them disabled.
					setButtonsEnabled("OFF", "OFF");

					magnifierButton.setEnabled(true);
					magnifierButton.setToolTipText("Hide Magnifier");
					URL urlMag = ScanPanel.class.getResource("/icons/hideMagnifier.gif");
					magnifierButton.setIcon(new ImageIcon(urlMag));


					fitWidthBtn.setEnabled(true);
					centerAlignButton.setEnabled(true);
					actualSizeBtn.setEnabled(true);

					magnifierSizeCombo.setEnabled(true);
					alignCombo.setEnabled(true);

					if (cropFlag.equals("Y"))
						cropButton2.setEnabled(false);

					if (previewEnabled.equals("Y")) {
						magnifierLabel.setEnabled(false);
						previewButton.setEnabled(false);
					}

				} else if (originType.equalsIgnoreCase("false")) {
					Log.logLine(indent + "Magnifier has been deselected");

					imagePanel.stopCropMode();

					setButtonsEnabled("ON", "OFF");

					initMagnifierButton();

					if (cropFlag.equals("Y"))
						cropButton2.setEnabled(true);

					if (previewEnabled.equals("Y")) {
						magnifierLabel.setEnabled(true);
						previewButton.setEnabled(true);
					}

				}

				Log.logLine(indent + "Use Magnifier: " + magnifierOn);
				return;

			} else if ("setMagnifierScale".equals(eventType2)) {
				magnifierScale = Float.parseFloat(originType);
				Log.logLine(indent + "Magnifier Scale: " + originType);
				imagePanel.setScale(magnifierScale);

				return;

			} else if ("setMagnifierSize".equals(eventType2)) {

				magnifierSize = Integer.parseInt(originType);
				Log.logLine(indent + "Magnifier Size: " + magnifierSize);
				// setScale runs after resetMagnifier so the current scale applies to the resized
				// magnifier.
				imagePanel.resetMagnifier();

				imagePanel.setScale(magnifierScale);

				return;
			}
		} catch (Throwable t) {
			// Every failure, checked or not, leaves through rethrowUnchecked. The throw keyword
			// tells the compiler this path ends here.
			throw rethrowUnchecked(t);
		}
	}

}

package app.docimage;
import com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.TIFFDirectory;
import com.sun.media.imageio.plugins.tiff.TIFFField;
import com.sun.media.imageio.plugins.tiff.TIFFTag;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.imgscalr.Scalr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// This file is one section of the class DocumentViewerPanel, covering image rotation, TIFF saving,
// event handling and toolbar and format settings. It uses these members declared in other sections:
//   final void showLoadingMessage()
//   final void display2()
//   private void configureToolbar2()
//   private void refreshStatusLabel2(Color color, String message, Icon icon)
//   private BufferedImage addWatermark(BufferedImage image)
//   private BufferedImage resizePage(int index, BufferedImage image, int width, int height, String format, String option)
//   private void updateThumbnail2(int index, BufferedImage image)
//   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
public final class DocumentViewerPanel extends JPanel implements ItemListener {

	public static String statusText = "";

	// List Objects
	ArrayList pageWidths = new ArrayList();
	ArrayList pageHeights = new ArrayList();
	ArrayList pageRotations = new ArrayList();
	ArrayList displayImages = new ArrayList();
	ArrayList originalImages = new ArrayList();
	ArrayList editedImages = new ArrayList();
	ArrayList documentHistory = new ArrayList();
	ArrayList items = new ArrayList();

	static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
	int currentIndex;
	private int insertIndex;
	private JScrollPane imageScrollPane;
	String action;
	int viewWidth;
	int viewHeight;
	BufferedImage currentImage;
	int totalPages;
	int currentExternalPage = 0;
	String openFilename = null;
	Paper printPaper;
	boolean isRemote = false;
	private ImageWriter imageWriter;
	private ImageWriteParam writeParam;
	private String tempDirectory = System.getProperty("java.io.tmpdir");
	private String imageManagerName = "ImageManager";
	private int startPage = 0;
	private int endPage = 0;
	String indent = "     ";
	String deepIndent = "           ";
	String errorMessage;
	String saveType = "A";
	String jpegExtension = "jpg";
	int mergeMode = 1;
	int pageFormatScale = 1;
	String tiffFormat = "tif";
	int defaultCompType = 1;
	int defaultCompQuality = 2;
	private String compressionName;
	private Float compressionQuality2;
	ImageCanvas canvas = new ImageCanvas(this);
	String fileExtension2 = "";
	BufferedImage previewImage;
	String errorMessage3 = "";
	private int watermarkMode = 0;
	private String dateText = "";
	private String passwordHint;
	private String outputDirectory;
	private int watermarkScalePercent;
	private int watermarkOpacity;
	private String editMode = "V";
	String pendingMessage = "";
	private JFileChooser fileChooser;
	JList pageList;
	private JPanel bottomPanel;
	JPanel viewerPanel;
	private JPanel lastPanel;
	private JScrollPane listScrollPane;
	ImageIcon infoIcon = new ImageIcon(getClass().getResource("/icons/infoStatus.gif"));
	private JTextField docNameField;
	private FileNameExtensionFilter nonPdfFilter = new FileNameExtensionFilter("Non-PDF Image files", "jpg", "jpeg", "gif", "bmp",
			"png", "tif", "tiff");
	private FileNameExtensionFilter singlePageFilter = new FileNameExtensionFilter("Single Page Image files", "jpg", "jpeg", "gif",
			"bmp", "png");
	private FileNameExtensionFilter watermarkFilter = new FileNameExtensionFilter("Watermark Image files", "jpg", "jpeg", "gif",
			"bmp", "png");
	private int cropWidth;
	private int cropHeight;

	public String supportedFormats = "FBC,LCM,SNF,URL";
	boolean cropActive;
	private String currentEvent;
	private String currentStatus;
	private String autoRotate;
	private String autoCrop;
	String cropAllowed;
	private String layoutMode;
	private String bottomToolbarVisible;
	private String formatRow1;
	private String formatRow2;
	private String formatRow3;
	private String fontRow;
	private String listRow;
	private String alignRow;
	private String delPageCtrlsVisible;
	private String addPgDocCtrlsVisible;
	private String magnifierCtrlsVisible;
	private String cropCtrlsVisible;
	private String cropWhenMouseRelVisible;
	private String imageEditCtrlsVisible;
	private String restoreOrigVisible;
	private String clearDocVisible;
	private String helpRow;
	private String docPanelVisible;
	private String docFieldVisible;
	private String enableDeskew;
	private String docInfoVisible;
	private String enableEncryption;
	private String enableBookmarks;
	private String assistMsgVisible;
	private String enableSigning;
	Color infoColor;

	URL repositoryUrl;
	String repositoryLoc;
	boolean busy;
	boolean dataReady;

	int imageXResolution;
	int imageYResolution;

	private ImageTypeSpecifier imageTypeSpec;

	private static URL overlayUrl;

	public static int defaultWidth;

	String docName;

	/**
	 * Dispatches on eventName. The meaning of the other arguments depends on the event. The return
	 * value is an error text for open, crop and watermark, the chosen path (or null) for file
	 * selection, and "" otherwise.
	 */
	public final String handleEvent(String eventName, String eveName1, String eventValue, String eventValue1, int eventValue2,
			int eventValue3, int eventValue4) {
		currentEvent = eventName;
		ImageUtils.log(indent + "\nEvent: " + currentEvent);
		if ("EIS_open".equals(currentEvent)) {
			ImageUtils.log("btnActionMsg open...");
			showLoadingMessage();
			listScrollPane.setPreferredSize(new Dimension(170, bottomPanel.getHeight() - 10));
			ImageUtils.log(dateFormat.format(new Date()) + indent + "open(), repositoryLoc: " + repositoryLoc + ", Is Doc Reloaded? "
					+ dataReady);
			openFilename = eveName1;
			isRemote = false;
			if (eveName1.toLowerCase().startsWith("http://") || eveName1.toLowerCase().startsWith("https://")) {
				isRemote = true;
			}
			// A name already in the field is kept. The field is filled from the path only when it
			// is empty.
			if (docNameField.getText().isEmpty())
				populateDocName(eveName1);
			// The view size keeps a 20 pixel margin, so an 820 by 620 panel gives 800 by 600.
			viewWidth = viewerPanel.getWidth() - 20;
			viewHeight = viewerPanel.getHeight() - 20;
			ImageUtils.log(indent + "imagePanel W/H: " + viewWidth + "/" + viewHeight);

			try {
				// resetState leaves errorMessage as "OK". The open therefore proceeds unless an
				// existence check below replaces that value.
				resetState();
				if (repositoryLoc != "DB") {

					openFilename = eveName1;
					// The extension is the text after the last dot, so "scan.page1.tif" gives
					// "tif". A name without a dot yields the whole name.
					fileExtension2 = openFilename.substring(openFilename.lastIndexOf(".") + 1);

					if (repositoryLoc.equals("URL")) {
						if (eventValue1 == "Y") {
							errorMessage = ImageUtils.checkUrlExists(eveName1);
							ImageUtils.log(indent + "errMsg: " + errorMessage);
						}
						isRemote = true;
						// A malformed address throws here and is reported as "Error opening file."
						// by the catch below.
						repositoryUrl = new URL(eveName1);
					} else {
						// Paths starting with http or https skip the local existence check even
						// when the repository is not "URL".
						if (!isRemote && eventValue1.equalsIgnoreCase("Y")) {
							errorMessage = ImageUtils.checkFileExists(eveName1);
							ImageUtils.log(indent + "errMsg: " + errorMessage);
						}
					}
				} else {
					errorMessage = "OK"; // assuming that file is existing in Database
				}
				LoadingThread loadingThread = new LoadingThread(this);
				loadingThread.start();
				if (errorMessage.equals("OK") && repositoryLoc != "DB") {
					ImageUtils.log(indent + "openFile, openFilenameStr: " + openFilename);
					ImageUtils.log("\n" + dateFormat.format(new Date()) + indent + "openFile, filename: " + openFilename);
					new OpenFileThread(this, openFilename).start();
					pendingMessage = "";
					busy = false;
					pageList.requestFocusInWindow();
				} else
					errorMessage3 = errorMessage;
			}

			catch (Exception e) {
				System.err.println(indent + "Exception: " + e);
				errorMessage = "Error opening file.";
			}

			return errorMessage;

		} else if ("EIS_selectFile".equals(currentEvent)) {
			ImageUtils.log(indent + "EIS_selectFile: " + eveName1);
			int returnVal;
			String filename = null;
			// The chooser is a field, so its mode and filter persist between calls. An
			// unrecognised key reuses whatever the previous call set.
			if ("dir".equals(eveName1)) {
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fileChooser.setFileFilter(null);
				fileChooser.setAcceptAllFileFilterUsed(false);
			} else if ("nonPDFImageFiles".equals(eveName1)) {
				fileChooser.setFileFilter(nonPdfFilter);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			} else if ("singlePageImageFiles".equals(eveName1)) {
				fileChooser.setFileFilter(singlePageFilter);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			} else if ("WMImageFiles".equals(eveName1)) {
				fileChooser.setFileFilter(watermarkFilter);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			}
			// filename stays null when the dialog is cancelled or closed.
			returnVal = fileChooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION)
				filename = fileChooser.getSelectedFile().toString();
			ImageUtils.log(indent + "Selected File/Folder: " + filename);
			return filename;

		} else if ("IE_cropImage".equals(currentEvent)) {
			ImageUtils.log(indent + "IE_cropImage(), rectDrawn: " + canvas.rectDrawn);
			// No state changes until a rectangle has been drawn.
			if (!canvas.rectDrawn) {
				errorMessage3 = "Rectangular Area for Cropping Image has not been drawn yet.";
				return errorMessage3;

			} else {
				canvas.cropImage2();
				errorMessage = canvas.cropError;
				// An empty cropError means the crop succeeded.
				if (!errorMessage.equals("")) {
					ImageUtils.log(indent + "Error during Cropping Image action: " + errorMessage);
					return errorMessage;
				} else {
					currentImage = canvas.croppedImage;

					cropWidth = viewerPanel.getWidth() - 20;
					cropHeight = viewerPanel.getHeight() - 20;
					// Only the edited list takes the cropped image. originalImages is left
					// untouched.
					editedImages.set(currentIndex, currentImage);

					// The cropped image becomes the new baseline, so the canvas flags, the canvas
					// rotation and the stored page rotation all return to zero.
					canvas.cropCurrent = false;
					canvas.isChanged = false;
					canvas.currentRotDegree = 0;

					// Multi-page documents are resized as "tif" and single pages as "png".
					previewImage = resizePage(currentIndex, currentImage, cropWidth, cropHeight, (totalPages > 1) ? "tif" : "png", "N");

					displayImages.set(currentIndex, previewImage);

					pageWidths.set(currentIndex, previewImage.getWidth());
					pageHeights.set(currentIndex, previewImage.getHeight());
					pageRotations.set(currentIndex, 0.0);
					ImageUtils.log(indent + "Resized Cropped Image W/H: " + previewImage.getWidth() + "/" + previewImage.getHeight());
					display2();
					updateThumbnail2(currentIndex, currentImage);
					previewImage.flush();
					previewImage = null;

					return "";
				}
			}

		} else if ("EIS_setImageWatermark".equals(currentEvent)) {
			ImageUtils.log(indent + "EIS_setImageWatermark, Watermark Needed: " + eventValue2);
			errorMessage3 = "";
			dateText = eveName1;
			watermarkMode = eventValue2;
			// The file must exist only in mode 1. On this early return, dateText and watermarkMode
			// have already been updated, but the remaining settings keep their old values.
			if (!(new File(dateText).exists()) && watermarkMode == 1) {
				errorMessage3 = "Watermark File does NOT Exist.";
				ImageUtils.log(indent + errorMessage3);
				return errorMessage3;
			}
			passwordHint = eventValue;
			outputDirectory = eventValue1;
			watermarkScalePercent = eventValue3;
			watermarkOpacity = eventValue4;
			ImageUtils.log(indent + "setImageWatermark, Watermark File: " + eveName1 + ", VP: " + eventValue + ", HP: " + eventValue1
					+ ", WM Size: " + eventValue3 + ", Opacity: " + eventValue4);

		}
		return "";

	}

	public final void showMessage(String errorMessage) {
		refreshStatusLabel2(infoColor, errorMessage, infoIcon);

	}

	public final void showDialog() {
		new SaveDocPrefDialog(this);
	}

	public final void setHeaderText(String headerText) {

		layoutMode = headerText;
	}

	public final void refresh() {

		configureToolbar2();
	}

	public final void setToolbarOption(String toolbarOption, String showYesNo) {
		// currentStatus is cleared on every call. It is then set only by the thumbnail, page
		// navigation and status bar options.
		currentStatus = "";
		if ("showTopToolbar".equals(toolbarOption))
			autoRotate = showYesNo;
		if ("showDocMgrBtn".equals(toolbarOption))
			autoCrop = showYesNo;
		else if ("showCustomWMBtn".equals(toolbarOption))
			cropAllowed = showYesNo;
		else if ("showBottomToolbar".equals(toolbarOption))
			bottomToolbarVisible = showYesNo;
		else if ("showPrintCtrls".equals(toolbarOption))
			formatRow1 = showYesNo;
		else if ("showSaveDocPrefsBtn".equals(toolbarOption))
			formatRow2 = showYesNo;
		else if ("showSaveDocBtn".equals(toolbarOption))
			formatRow3 = showYesNo;
		else if ("showZoomCtrls".equals(toolbarOption))
			fontRow = showYesNo;
		else if ("showPageDispCtrls".equals(toolbarOption))
			listRow = showYesNo;
		else if ("showRotationCtrls".equals(toolbarOption))
			alignRow = showYesNo;
		else if ("showDelPageCtrls".equals(toolbarOption))
			delPageCtrlsVisible = showYesNo;
		else if ("showAddPgDocCtrls".equals(toolbarOption))
			addPgDocCtrlsVisible = showYesNo;
		else if ("showMagnifierCtrls".equals(toolbarOption))
			magnifierCtrlsVisible = showYesNo;
		else if ("showMagnifierCtrls".equals(toolbarOption))
			magnifierCtrlsVisible = showYesNo;
		else if ("showCropCtrls".equals(toolbarOption))
			cropCtrlsVisible = showYesNo;
		else if ("showCropWhenMouseRel".equals(toolbarOption))
			cropWhenMouseRelVisible = showYesNo;
		else if ("showImageEditCtrls".equals(toolbarOption))
			imageEditCtrlsVisible = showYesNo;
		else if ("showRestoreOrigBtn".equals(toolbarOption))
			restoreOrigVisible = showYesNo;
		else if ("showClearDocBtn".equals(toolbarOption))
			clearDocVisible = showYesNo;
		else if ("showReloadDocBtn".equals(toolbarOption))
			helpRow = showYesNo;
		else if ("showThumbnails".equals(toolbarOption)) {
			enableSigning = showYesNo;
			currentStatus = "showThumbnails";

			// The thumbnail panel changes visibility immediately, with no refresh needed.
			if (enableSigning.equals("Y"))
				lastPanel.setVisible(true);
			else
				lastPanel.setVisible(false);
		} else if ("showDocPanel".equals(toolbarOption)) {
			docPanelVisible = showYesNo;
			// Hiding the document panel also hides the field, the navigation controls and the info
			// area. Showing it again does not restore them.
			if (showYesNo.equalsIgnoreCase("N")) {
				docFieldVisible = "N";
				enableDeskew = "N";
				docInfoVisible = "N";
			}
		} else if ("showDocField".equals(toolbarOption))
			docFieldVisible = showYesNo;
		else if ("showPageNavCtrls".equals(toolbarOption)) {
			enableDeskew = showYesNo;
			currentStatus = "showPageNavCtrls";
		} else if ("showDocInfo".equals(toolbarOption))
			docInfoVisible = showYesNo;
		else if ("showStatusBar".equals(toolbarOption)) {
			enableEncryption = showYesNo;
			currentStatus = "showStatusBar";
		} else if ("showInfoWarnMsg".equals(toolbarOption))
			enableBookmarks = showYesNo;
		else if ("showAssistMsg".equals(toolbarOption))
			assistMsgVisible = showYesNo;
	}

	/**
	 * This is a public method that can be used to set JPEG and tiff characteristics before saving the documents.
	 * <p>
	 *
	 * @param fileType
	 *            Type - String should be either A (All), P (Page) or R (Range).
	 * @param compressionType
	 *            Specifies the compression type to be used.
	 * @param compressionQuality
	 *            Sets the compression quality to be used.
	 * @see #setToolbarOption(String,String)
	 */
	public final void setFormat(String fileType, String compressionType, int compressionQuality, int compressionQuality2) {
		// The type is matched case-insensitively. "P" sets the single page settings, "A" and "R"
		// share the multi-page settings, and any other type changes nothing.
		if (fileType.equalsIgnoreCase("P")) {
			jpegExtension = compressionType;
			mergeMode = compressionQuality;
			this.pageFormatScale = compressionQuality2;
		} else if (fileType.equalsIgnoreCase("A") || fileType.equalsIgnoreCase("R")) {
			tiffFormat = compressionType;
			defaultCompType = compressionQuality;
			defaultCompQuality = compressionQuality2;
		}
	}

	private void rotateImage(Double rotDegree) {

		ImageUtils.log(indent + "setRotatedImage, rot: " + rotDegree);
		Scalr.Rotation rotation = null;

		// Only the multiples of 90 from -270 to 270 are matched. Negative angles map to the
		// equivalent clockwise turn.
		if (rotDegree == 90 || rotDegree == -270) {
			rotation = Scalr.Rotation.CW_90;
		} else if (rotDegree == 180 || rotDegree == -180) {
			rotation = Scalr.Rotation.CW_180;
		} else if (rotDegree == 270 || rotDegree == -90) {
			rotation = Scalr.Rotation.CW_270;
		}

		currentImage = Scalr.rotate(currentImage, rotation);

	}

	private void readImageDpi(ImageReader ir, int pageIndex) throws IOException {

		ImageUtils.log(dateFormat.format(new Date()) + indent + "getXYdpi(), imgIndx: " + pageIndex);
		errorMessage3 = "";
		// if doc already exists then get the X and Y dpi values else set it to default 200 dpi

		IIOMetadata metadata = ir.getImageMetadata(pageIndex);
		// The standard metadata tree gives pixel size in millimetres, so dots per inch is 25.4
		// divided by that size. For example, 0.127 mm gives 200 and 0.0847 mm gives 300.
		IIOMetadataNode uncompNode = (IIOMetadataNode) metadata.getAsTree("javax_imageio_1.0");
		NodeList nodeList = uncompNode.getElementsByTagName("HorizontalPixelSize");
		Node horPixel, verPixel;
		if (nodeList.getLength() > 0) {
			NamedNodeMap horAttr = nodeList.item(0).getAttributes();
			horPixel = horAttr.item(0);
			imageXResolution = Math.round(25.4f / Float.parseFloat(horPixel.getNodeValue()));
			ImageUtils.log(indent + "Existing Image xDPI: " + imageXResolution);
		} else {
			// 200 dpi is assumed when the image has no pixel size.
			imageXResolution = 200;
			ImageUtils.log(indent + "Default xDPI: " + imageXResolution);
		}

		// the vertical size is read only when a horizontal size was found
		if (nodeList.getLength() > 0) {
			nodeList = uncompNode.getElementsByTagName("VerticalPixelSize");
			NamedNodeMap verAttr = nodeList.item(0).getAttributes();
			verPixel = verAttr.item(0);
			imageYResolution = Math.round(25.4f / Float.parseFloat(verPixel.getNodeValue()));
			System.out.println(indent + "Existing Image yDPI: " + imageYResolution);
		} else {
			imageYResolution = 200;
			System.out.println(indent + "Default yDPI: " + imageYResolution);
		}
	}

	final void saveTif(String saveAsFile) {
		try {
			ImageUtils.log("\n" + indent + dateFormat.format(new Date()) + indent + "saveTIF(), saveType: " + saveType + ", startPage: "
					+ startPage + ", endPage: " + endPage);

			// The collection and memory figures give context for the OutOfMemoryError handler
			// below when large documents are saved.
			System.gc();

			long totalMem = Runtime.getRuntime().totalMemory();
			long usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			ImageUtils.log("Memory: Total - " + totalMem + " / Used - " + usedMem);

			errorMessage3 = "";

			Iterator writers = ImageIO.getImageWritersByFormatName("TIFF");
			if (!writers.hasNext())
				throw new IOException("save:\n\tNo writer for format TIF/TIFF available.");

			imageWriter = (ImageWriter) writers.next();
			writeParam = imageWriter.getDefaultWriteParam();

			try {
				// Explicit mode must be set before a compression type or quality. ImageWriteParam
				// throws IllegalStateException otherwise. On failure, the text after the first
				// colon of the message is kept with an "ERROR: " prefix, and the method returns
				// before any output file is opened.
				writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

				writeParam.setCompressionType(compressionName);
				writeParam.setCompressionQuality(compressionQuality2);
			}

			catch (Exception e) {
				errorMessage3 = e.getMessage();
				System.err.println(deepIndent + "EXCEPTION: " + errorMessage3);
				int ix = errorMessage3.indexOf(':');
				errorMessage3 = "ERROR: " + errorMessage3.substring(ix + 1);
				return;
			}

			int i;
			String tmpFile = saveAsFile;

			ImageUtils.log(indent + "tmpFile: " + tmpFile);

			// Saving under the name of the open file deletes that file first, so the new file
			// replaces it.
			if (openFilename.equalsIgnoreCase(saveAsFile)) {
				File f1 = new File(openFilename);
				if (f1.exists()) {
					boolean isSuccess = f1.delete();
					ImageUtils.log(indent + "Original file deletion successful : " + isSuccess);
				}
			}

			ImageOutputStream ios = null;
			File outputFile = new File(tmpFile);

			try {
				ios = ImageIO.createImageOutputStream(outputFile);
				imageWriter.setOutput(ios);

				if (imageWriter.canWriteSequence()) {
					imageWriter.prepareWriteSequence(null);
					previewImage = null;
					ImageUtils.log(indent + "No. of Images in Array: " + displayImages.size());
					for (i = 0; i < displayImages.size(); i++) {
						// Page selection works as follows. With saveType "A" and a manager other
						// than "thumbnails", every page is written. Otherwise only pages startPage
						// to endPage are written, counted from 1 and inclusive, so 2 to 4 writes
						// list indices 1, 2 and 3. The && binds before the ||.
						if ((!imageManagerName.equalsIgnoreCase("thumbnails") && saveType.equalsIgnoreCase("A"))
								|| i >= (startPage - 1) && i <= (endPage - 1)) {

							// An edited copy of a page takes precedence over its original.
							if (editedImages.get(i) != null) {
								previewImage = (BufferedImage) editedImages.get(i);

							} else {
								previewImage = (BufferedImage) originalImages.get(i);
							}

							// Each page's resolution comes from documentHistory (X) and items (Y),
							// which are indexed like the page lists. This overwrites whatever
							// readImageDpi last left in these fields.
							imageXResolution = ((Integer) documentHistory.get(i)).intValue();
							imageYResolution = ((Integer) items.get(i)).intValue();

							totalMem = Runtime.getRuntime().totalMemory();
							usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
							ImageUtils.log("Memory: Total - " + totalMem + " / Used - " + usedMem);

							// The custom watermark is used only when watermarkMode is 1 and
							// cropActive is set. Every other page gets the ImageUtils overlay from
							// overlayUrl.
							if (watermarkMode == 1 && cropActive)
								previewImage = addWatermark(previewImage);
							else
								previewImage = ImageUtils.addWatermark(previewImage, overlayUrl);

							ImageUtils.log(deepIndent + "After waterMarker, Image Page: " + i + ", rotDegList: " + pageRotations.get(i));
							// A rotation of zero leaves the page as it is.
							if ((Double) pageRotations.get(i) != 0) {
								rotateImage((Double) pageRotations.get(i));
								ImageUtils.log(deepIndent + "Image Rotation? " + pageRotations.get(i));
							}
							// Metadata is built from each page's own image type, so pages of
							// different types each get a matching directory.
							imageTypeSpec = ImageTypeSpecifier.createFromRenderedImage(previewImage);
							IIOMetadata imageMetaData = imageWriter.getDefaultImageMetadata(imageTypeSpec, writeParam);

							int dpiW = imageXResolution;
							int dpiH = imageYResolution;

							// Set the resolution in the metadata.

							TIFFDirectory tif = TIFFDirectory.createFromMetadata(imageMetaData);
							// Specify the DPI.

							BaselineTIFFTagSet base = BaselineTIFFTagSet.getInstance();
							TIFFTag varxr = base.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION);
							TIFFTag varyr = base.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION);

							// Resolution is stored as a TIFF RATIONAL of dpi over 1, so 300 dpi
							// becomes 300/1. No ResolutionUnit field is added here, so readers
							// apply the TIFF default unit of inch.
							TIFFField xres = new TIFFField(varxr, TIFFTag.TIFF_RATIONAL, 1, new long[][] { { dpiW, 1 } });
							TIFFField yres = new TIFFField(varyr, TIFFTag.TIFF_RATIONAL, 1, new long[][] { { dpiH, 1 } });

							tif.addTIFFField(xres);
							tif.addTIFFField(yres);
							// Now, save the metadata to an IIOMetadata object.

							IIOMetadata imageMetaDataTIF = tif.getAsMetadata();

							totalMem = Runtime.getRuntime().totalMemory();
							usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
							ImageUtils.log("Memory: Total - " + totalMem + " / Used - " + usedMem);

							imageWriter.writeToSequence(new IIOImage(previewImage, null, imageMetaDataTIF), writeParam);

							// Save types "I" and "P" stop after the first page that matches the
							// selection.
							if (saveType.equalsIgnoreCase("I") || saveType.equalsIgnoreCase("P")) {
								break;
							}
						}
					}
					imageWriter.endWriteSequence();
					previewImage.flush();
					previewImage = null;
				}
			}

			catch (OutOfMemoryError e) {
				totalMem = Runtime.getRuntime().totalMemory();
				usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				ImageUtils.log("OOME Memory: Total - " + totalMem + " / Used - " + usedMem);

				errorMessage3 = e.getMessage() + "..... Retry again by increasing JVM Memory";
				System.err.println(deepIndent + "OOME EXCEPTION in saveTIF(): \n\t" + errorMessage3);
				System.gc();
				return;
			}
			catch (Exception e) {
				errorMessage3 = e.getMessage();
				System.err.println(deepIndent + "EXCEPTION in saveTIF(): \n\t" + errorMessage3);
			} finally {
				if (ios != null) {
					ios.flush();
					ios.close();
					imageWriter.dispose();
					// Any recorded error deletes the output file, so no partial TIFF is left. This
					// also covers the OutOfMemoryError path, because that path sets errorMessage3
					// before the finally block runs.
					if (!errorMessage3.trim().isEmpty())
						outputFile.delete();
				}
			}

			return;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Reads only the first image of the file and records its dpi in the resolution fields. Returns
	 * null if opening or reading fails.
	 */
	private BufferedImage loadSingleImage(String inputFile) {

		String imageExt;
		BufferedImage loadedImage = null;

		int m = inputFile.lastIndexOf(".");
		imageExt = inputFile.substring(m + 1);

		ImageUtils.log(indent + "getSingleImage: " + "ext: " + imageExt);

		try {

			FileInputStream imageFileInputStream = new FileInputStream(inputFile);
			ImageInputStream imageInputStream = ImageIO.createImageInputStream(imageFileInputStream);
			Iterator imageReadersIterator = ImageIO.getImageReaders(imageInputStream);
			// The first reader reported for the stream is used.
			ImageReader ir = (ImageReader) imageReadersIterator.next();

			ir.setInput(imageInputStream);
			loadedImage = ir.read(0);
			readImageDpi(ir, 0);

		} catch (Exception e) {
		}
		return loadedImage;
	}

	/**
	 * Restores view mode and the first page. errorMessage ends as "OK".
	 */
	private void resetState() {
		editMode = "V";
		action = "open";
		errorMessage = "";
		insertIndex = 0;
		currentIndex = 0;
		currentExternalPage = 0;
		errorMessage = "OK";
	}

	private void populateDocName(String fileName) {
		ImageUtils.log(indent + "poplDocNameFld(), Filename: " + fileName);

		// Backslashes are turned into slashes so Windows paths and URLs both split at the last
		// "/". For example, "C:\scans\a.tif" gives "a.tif".
		String fileName1 = fileName.replace("\\", "/");

		int j = fileName1.lastIndexOf("/");
		String docNameStr = fileName1.substring(j + 1);
		docNameField.setText(docNameStr);
		// Only URL repositories also keep the name in docName.
		if (repositoryLoc.equals("URL"))
			docName = docNameStr;
	}

}

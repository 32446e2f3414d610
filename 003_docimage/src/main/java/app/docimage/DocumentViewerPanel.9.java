package app.docimage;

import app.fileupload.DbConnection;

import com.idrsolutions.image.tiff.TiffDecoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public final class DocumentViewerPanel extends JPanel
	implements ItemListener {

public static String statusText = "";
ArrayList pageWidths = new ArrayList();		// Widths (in pixels) of images for each page
ArrayList pageHeights = new ArrayList();		// Heights (in pixels) of images for each page
ArrayList pageRotations = new ArrayList();
ArrayList displayImages = new ArrayList();		// Images for display
ArrayList originalImages = new ArrayList();
ArrayList editedImages = new ArrayList();
ArrayList documentHistory = new ArrayList();
ArrayList items = new ArrayList();
static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

private static final Insets noInsets = new Insets(0,0,0,0);

int currentIndex;							// Index of page currently being viewed
private JScrollPane rightScrollPane;
String action;
int viewWidth;							// Image viewing area width
int viewHeight;							// Image viewing area height
BufferedImage currentImage;
int totalPages;							// Total pages in document
  String openFilename = null;
PrintJobThread printJobThread;
boolean isRemote = false;
static String tempFilesDir = DocumentViewerPanel.appDataDir + "/tempfiles/";
String indent = "     ";
String deepIndent = "           ";
String errorMessage;
private String errorMessage2;
String saveType = "A";
String fileExtension = "tif";
private int compressionQuality = 2;
int mergeMode = 1;
String fileExtension2 = "";
BufferedImage previewImage;
String errorMessage3 = "";
JPanel pagePanel;
JPanel viewerPanel;
DefaultListModel pageListModel;
Border cellBorder = BorderFactory.createEmptyBorder(8,8,8,8);
JButton lastPageButton = null;
ImageIcon infoIcon = new ImageIcon(this.getClass().getResource("/icons/infoStatus.gif"));
ImageIcon warnIcon = new ImageIcon(this.getClass().getResource("/icons/warnStatus.gif"));
ImageIcon errorIcon = new ImageIcon(this.getClass().getResource("/icons/errorStatus.gif"));
JTextField pageCountField;
DbConnection config;
public String supportedFormats = "FBC,LCM,SNF,URL";
String changedFlag;
String whereClause;
String keyValue;
String docBaseName;
Color infoColor;
Color errorColor;
Color errorColor2;
URL repositoryUrl;
String repositoryLoc;
boolean busy;
String tableName;
String idColumn;
String blobColumn;
Blob blobData;
int blobLength;
boolean isReloading;
int cachedPageCount;
boolean allPagesLoaded;
boolean allPagesCached;
public static int defaultWidth;
public static int defaultHeight;
int pagesToCache;
int imagesLoaded;
boolean isResizing;
boolean compareFinished;
String documentKey;

public static String processComplete;
BufferedImage firstImage;

	static void getTotalPages(DocumentViewerPanel panel) {
		AppLog.log("\n" + dateFormat.format(new Date()) + panel.indent + "getTotalPages(), repositoryLoc: " + panel.repositoryLoc + ", isReloading: " + panel.isReloading
				+ ", isURL: " + panel.isRemote);
		panel.errorMessage3 = "";
		panel.viewWidth = panel.viewerPanel.getWidth() - 20;
		panel.viewHeight = panel.viewerPanel.getHeight() - 20;
		if (!panel.isReloading) {
			panel.firstImage = null;
			panel.totalPages = 0;
			try {
				TiffDecoder decoder;
				if (panel.repositoryLoc.equals("DB")) {
					panel.fetchBlob();
					if (panel.errorMessage.equals("NODATA")) {
						panel.showError("Database Image Document NOT FOUND, " + panel.config.blobPk + ": " + panel.documentKey);
						return;
					}
					if (panel.errorMessage.equals("EMPTYBLOB")) {
						panel.showError("Image Document is EMPTY");
						return;
					}
					if (panel.errorMessage.equals("SQLERROR") || panel.errorMessage.equals("EXCEPTION")) {
						panel.showError(panel.errorMessage3);
						return;
					}
					if (panel.blobLength == 0) {
						panel.showError(panel.errorMessage);
						return;
					}
					decoder = new TiffDecoder(panel.blobData.getBytes(1L, panel.blobLength));
				} else if (panel.repositoryLoc.equals("URL")) {
					decoder = new TiffDecoder(readUrlBytes(panel.repositoryUrl));
				} else {
					RandomAccessFile file = new RandomAccessFile(panel.openFilename, "r");
					decoder = new TiffDecoder(file);
				}
				long startMillis = System.currentTimeMillis();
				panel.totalPages = decoder.getPageCount();
				long elapsed = System.currentTimeMillis() - startMillis;
				AppLog.log(panel.indent + "Time used to create dec & get " + panel.totalPages + " Pages: " + elapsed + " msecs");
				panel.firstImage = decoder.read(1);
			} catch (Exception ex) {
				String message = ex.getMessage();
				System.err.println("getTotalPages() EXCEPTION: " + message + " .... File NOT in TIF Format!");
				panel.totalPages = 0;
				if (message.startsWith("PageNumber should not be greater than Total page count")) {
					panel.errorMessage3 = "Document appears to be damaged, corrupted or is too large!";
					panel.allPagesLoaded = true;
					return;
				}
				if (message.startsWith("This is not a valid Tiff File")) {
					// Not a TIFF: fall back to ImageIO as a single-page image
					try {
						if (panel.repositoryLoc.equals("URL")) {
							ImageIO.setUseCache(false);
							AppLog.log(panel.indent + "ImageIO Uses Cache: " + ImageIO.getUseCache());
							panel.firstImage = ImageIO.read(new URL(panel.openFilename));
						} else if (!panel.repositoryLoc.equals("SNF") && !panel.repositoryLoc.equals("LF")) {
							panel.firstImage = ImageIO.read(panel.blobData.getBinaryStream());
						} else {
							panel.firstImage = ImageIO.read(new File(panel.openFilename));
						}
					} catch (Exception readEx) {
						panel.errorMessage3 = readEx.getMessage();
						panel.allPagesLoaded = true;
						return;
					}
					try {
						panel.firstImage.getWidth();
					} catch (Exception readEx) {
						panel.errorMessage3 = "Document is NOT in one of BMP, GIF, JPG, JPEG, PNG, TIF or TIFF File Format. Unable to load Imaging Document.";
						panel.showError(panel.errorMessage3);
						panel.allPagesLoaded = true;
						return;
					}
					panel.totalPages = 1;
				}
			} finally {
				panel.cachedPageCount = panel.totalPages;
				panel.pageCountField.setText(Integer.toString(panel.totalPages));
				if (panel.repositoryLoc.equals("DB")) {
					panel.config.imageExtension = panel.totalPages > 1 ? "tif" : "png";
				}
			}
		} else {
			panel.totalPages = panel.cachedPageCount;
			panel.pageCountField.setText(Integer.toString(panel.totalPages));
			AppLog.log(panel.indent + "Quick retrieval of totPages from previous read: " + panel.cachedPageCount);
			if (!panel.repositoryLoc.equals("DB")) {
				panel.fileExtension2 = panel.openFilename.substring(panel.openFilename.lastIndexOf(".") + 1);
			} else {
				panel.fileExtension2 = panel.totalPages > 1 ? "tif" : "gif";
			}
		}
		for (int i = 0; i < panel.totalPages; i++) {
			AppLog.log(panel.indent + dateFormat.format(new Date()) + panel.indent + "Initializing Arrays for Page: " + i);
			// Thumbnail cell: page number header above an empty image area
			panel.pagePanel = new JPanel(new BorderLayout());
			panel.pagePanel.setBorder(BorderFactory.createEmptyBorder());
			JPanel cell = new JPanel(new BorderLayout());
			cell.setBorder(panel.cellBorder);
			JPanel header = new JPanel(new FlowLayout());
			header.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			header.setPreferredSize(new Dimension(100, 30));
			header.setMinimumSize(new Dimension(100, 30));
			header.setMaximumSize(new Dimension(100, 30));
			JLabel pageLabel = new JLabel(Integer.toString(i + 1));
			pageLabel.setForeground(Color.DARK_GRAY);
			header.add(pageLabel);
			header.setBackground(Color.LIGHT_GRAY);
			JPanel imageArea = new JPanel(new BorderLayout());
			imageArea.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			imageArea.setPreferredSize(new Dimension(100, 100));
			imageArea.setMinimumSize(new Dimension(100, 100));
			imageArea.setMaximumSize(new Dimension(100, 100));
			imageArea.setBackground(Color.WHITE);
			ImageIcon icon = new ImageIcon();
			imageArea.add(new JLabel(icon));
			cell.add(header, "North");
			cell.add(imageArea, "Center");
			panel.pagePanel.add(cell);
			panel.pageListModel.addElement(panel.pagePanel);
			panel.originalImages.add(i, null);
			panel.displayImages.add(i, null);
			panel.pageRotations.add(i, Double.valueOf(0.0));
			panel.documentHistory.add(i, Integer.valueOf(0));
			panel.items.add(i, Integer.valueOf(0));
			panel.editedImages.add(i, null);
			panel.pageWidths.add(i, Integer.valueOf(panel.viewWidth));
			panel.pageHeights.add(i, Integer.valueOf(panel.viewHeight));
		}
		panel.originalImages.add(0, panel.firstImage);
		panel.currentImage = panel.scaleImage(0, panel.firstImage, panel.viewWidth, panel.viewHeight, panel.fileExtension2, "Y");
		panel.displayImages.set(0, panel.currentImage);
		panel.allPagesLoaded = true;
	}

	static void loadDocument(DocumentViewerPanel panel, String filename) {
		AppLog.log("\n" + dateFormat.format(new Date()) + panel.indent + "loadDocument, filename: " + filename);
		new DocumentLoaderThread(panel, filename).start();
	}

	static void openFilenameInternal(DocumentViewerPanel panel, String filename, String reloadFlag, String location) {
		AppLog.log("\n" + dateFormat.format(new Date()) + panel.indent + "openFilenameInternal()...");
		panel.repositoryLoc = location;
		panel.allPagesLoaded = false;
		panel.isResizing = false;
		panel.errorMessage = "OK";
		if (reloadFlag.equals("N")) {
			panel.isReloading = false;
		}
		panel.sendCommand("EIS_close", "", "", "", 0, 0);
		if (filename.isEmpty()) {
			panel.showError("Filename MUST be provided to retrieve the Imaging Document.");
			return;
		}
		panel.setControls("ON", "OFF");
		panel.sendCommandWithIndex("EIS_open", filename, "", "Y", 0, 0, 0);
		if (panel.errorMessage != "OK") {
			panel.setStatus(panel.errorColor, " " + panel.errorMessage, panel.errorIcon);
		}
	}

	static void openDBBLOBInternal(DocumentViewerPanel panel, String key, String reloadFlag) {
		AppLog.log("openDBBLOBInternal()");
		panel.sendCommand("EIS_close", "", "", "", 0, 0);
		if (!panel.config.host.isEmpty() && !panel.config.port.isEmpty() && !panel.config.instance.isEmpty() && !panel.config.blobTable.isEmpty() && !panel.config.blobColumn.isEmpty()
				&& !panel.config.blobPk.isEmpty() && !key.isEmpty()) {
			panel.resetDocument();
			panel.whereClause = "";
			panel.action = "open";
			panel.allPagesLoaded = false;
			panel.isResizing = false;
			panel.busy = false;
			panel.repositoryLoc = "DB";
			panel.documentKey = key;
			if (reloadFlag.equals("N")) {
				panel.isReloading = false;
			}
			new DbDocumentThread(panel).start();
			if (key.indexOf("|") == 0) {
				panel.whereClause = panel.config.blobPk + " = " + key;
				panel.docBaseName = "Doc_" + key;
			} else {
				panel.buildWhereClause(panel.config.blobPk, key);
			}
			// Wait for the loader thread to finish
			while (!panel.allPagesLoaded) {
				try {
					Thread.sleep(25L);
				} catch (InterruptedException ex) {}
			}
			if (panel.errorMessage3.trim().isEmpty()) {
				String tempFile = tempFilesDir + panel.docBaseName + ".tif";
				panel.config.tag = tempFile;
				panel.openFilename = panel.config.tag;
				panel.fileExtension2 = panel.config.imageExtension;
				panel.loadFile(panel.config.tag);
				if (panel.errorMessage != "OK") {
					panel.setStatus(panel.errorColor, " " + panel.errorMessage, panel.errorIcon);
				}
			}
			return;
		}
		panel.showError("Database Connection and Table Data MUST all be provided to retrieve the Imaging Document.");
	}

	static boolean bufferedImagesEqual(DocumentViewerPanel panel, int page, BufferedImage first, BufferedImage second) {
		AppLog.log(panel.indent + "bufferedImagesEqual(), Page: " + page);
		if (first.getWidth() == second.getWidth() && first.getHeight() == second.getHeight()) {
			for (int x = 0; x < first.getWidth(); x++) {
				for (int y = 0; y < first.getHeight(); y++) {
					if (first.getRGB(x, y) != second.getRGB(x, y)) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	static boolean markCompareFinished(DocumentViewerPanel panel, boolean flag) {
		panel.compareFinished = true;
		return true;
	}

	static void updateDocumentInternal(DocumentViewerPanel panel) {
		AppLog.log(panel.indent + "UpdateDocumentInternal(), isProcessComplete: " + processComplete + ", Processing Document Changed Check....");
		panel.errorMessage3 = "";
		panel.compareFinished = false;
		if (panel.displayImages.size() == 0) {
			panel.setStatus(panel.errorColor, "Document has not been loaded or has been cleared. Reload or load another document.", panel.errorIcon);
			return;
		}
		new ChangeCheckThread(panel).start();
		try {
			Thread.sleep(200L);
		} catch (InterruptedException ex) {}
		upload: {
			if (panel.repositoryLoc.equals("DB")) {
				panel.checkForChanges();
				if (panel.changedFlag == "Y") {
					String uploadAction = "update";
					AppLog.log("\nuploadBLOB(), action: " + uploadAction);
					try {
						String connectError;
						if (!(connectError = panel.config.connect()).isEmpty()) {
							panel.setStatus(panel.errorColor, " " + connectError, panel.errorIcon);
							break upload;
						}
						String sql;
						if (uploadAction.equals("insert")) {
							panel.tableName = panel.config.blobTable;
							panel.idColumn = panel.config.blobPk;
							panel.blobColumn = panel.config.blobColumn;
							sql = new StringBuilder().append("insert into ").append(panel.tableName).append("(").append(panel.idColumn)
									.append(", ").append(panel.blobColumn).append(")").append(" values (").append(panel.keyValue)
									.append(", ?)").toString();
						} else {
							sql = "update " + panel.config.blobTable + " set " + panel.config.blobColumn + " = ? where " + panel.whereClause;
						}
						AppLog.log(panel.indent + "SQL: " + sql);
						PreparedStatement statement = panel.config.connection.prepareStatement(sql);
						panel.updatePageStatus(1, panel.totalPages);
						if (panel.saveType.equalsIgnoreCase("P") && !panel.fileExtension.equalsIgnoreCase("pdf")
								&& !panel.fileExtension.equalsIgnoreCase("tif")) {
							AppLog.log(panel.indent + "ONLY 1 Page that is Non-PDF or non-TIF document");
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							ImageIO.write(panel.editedImages.get(panel.currentIndex) == null ? (BufferedImage) panel.originalImages.get(panel.currentIndex)
									: (BufferedImage) panel.editedImages.get(panel.currentIndex), panel.fileExtension, stream);
							ByteArrayInputStream input = new ByteArrayInputStream(stream.toByteArray());
							AppLog.log(panel.indent + "Input Stream ByteArray Length: " + stream.toByteArray().length);
							statement.setBinaryStream(1, input, stream.toByteArray().length);
						} else {
							AppLog.log(panel.indent + "ANY 1 Page that is TIF OR Multiple Images document");
							try {
								if (panel.fileExtension.equalsIgnoreCase("tif")) {
									panel.saveTiff(panel.config.tag);
								}
								if (!panel.errorMessage3.trim().isEmpty()) {
									panel.showError(panel.errorMessage3);
									break upload;
								}
							} catch (Exception ex) {
								panel.errorMessage3 = ex.getMessage();
								panel.showError(panel.errorMessage3);
							}
							File file = new File(panel.config.tag);
							statement.setBinaryStream(1, new FileInputStream(panel.config.tag), (int) file.length());
						}
						statement.executeUpdate();
						panel.config.connection.commit();
						if (uploadAction.equalsIgnoreCase("update")) {
							String message = "Image Document has been successfully updated in the Database";
							AppLog.log(panel.indent + message);
							panel.setStatus(panel.infoColor, message, panel.infoIcon);
						} else {
							AppLog.log(panel.indent + "Image Document has been successfully inserted into Temporary D/B Table");
						}
					} catch (Exception ex) {
						panel.errorMessage3 = ex.getMessage();
						System.err.println("uploadBLOB() EXCEPTION: " + panel.errorMessage3);
						panel.showError(panel.errorMessage3);
					}
					try {
						panel.deleteTempFiles(tempFilesDir, "nonpdf", "");
						Thread.sleep(100L);
					} catch (Exception ex) {
						System.err.println("Exception: " + ex);
					}
				}
			} else if (panel.repositoryLoc.equals("URL")) {
				panel.checkForChanges();
				if (!panel.changedFlag.equals("N")) {
					new UrlDocumentUploader(panel);
				}
			} else {
				panel.checkForChanges();
			}
		}
		panel.compareFinished = true;
		processComplete = "Y";
		AppLog.log(panel.indent + "isProcessComplete: Y");
	}

	static void readImagePage(DocumentViewerPanel panel, ImageReader reader, int page) throws IOException {
		panel.readPage(reader, page);
	}

	static void cacheImagePageInternal(DocumentViewerPanel panel, int page, int width, int height, String ext) {
		AppLog.log(dateFormat.format(new Date()) + panel.indent + "START cacheImagePageInternal(), Page: " + page + ", ext: " + ext);
		try {
			BufferedImage image;
			if (!panel.repositoryLoc.equals("SNF") && !panel.repositoryLoc.equals("LF")) {
				if (panel.repositoryLoc.equals("URL")) {
					image = new TiffDecoder(readUrlBytes(panel.repositoryUrl)).read(page + 1);
				} else {
					image = new TiffDecoder(panel.blobData.getBytes(1L, panel.blobLength)).read(page + 1);
				}
			} else {
				RandomAccessFile file = new RandomAccessFile(panel.openFilename, "r");
				image = new TiffDecoder(file).read(page + 1);
				file.close();
			}
			panel.originalImages.set(page, image);
			BufferedImage scaled = panel.scaleImage(page, image, width, height, panel.fileExtension2, "Y");
			panel.displayImages.set(page, scaled);
			panel.updateThumbnail(page, scaled);
			panel.imagesLoaded++;
			if (panel.imagesLoaded == panel.pagesToCache) {
				panel.allPagesCached = true;
				panel.lastPageButton.setEnabled(true);
				if (panel.isResizing) {
					panel.applyPendingResize();
					panel.isResizing = false;
				}
				panel.validate();
				panel.repaint();
				AppLog.log(dateFormat.format(new Date()) + panel.indent + "END cacheImagePageInternal(), imagesLoaded: " + panel.imagesLoaded);
				new CacheCompleteThread(panel).start();
			}
		} catch (Exception ex) {
			panel.errorMessage3 = "Unable to load certain page(s). Document may be corrupted.";
			panel.setStatus(panel.errorColor2, panel.errorMessage3, panel.warnIcon);
			System.err.println(panel.deepIndent + "Error in Reading Page: " + page + "\n\t" + ex.getMessage());
		}
	}

	static void applyScale(DocumentViewerPanel panel, Double scale) {
		panel.setScale(scale);
	}

	static BufferedImage toBufferedImage(DocumentViewerPanel panel, Image image) {
		BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics graphics = result.getGraphics();
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();
		return result;
	}

	static boolean markResizing(DocumentViewerPanel panel, boolean flag) {
		panel.isResizing = true;
		return true;
	}

	static boolean isValidEntryFor(DocumentViewerPanel panel, String value) {
		return isValidEntry(value);
	}

	static void beep(DocumentViewerPanel panel) {
		Toolkit.getDefaultToolkit().beep();
	}

	static void updatePageStatusFor(DocumentViewerPanel panel, int first, int second) {
		panel.updatePageStatus(1, second);
	}
}

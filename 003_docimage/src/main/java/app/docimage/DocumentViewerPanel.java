/*
 * Views and edits paged documents inside a Swing panel. It builds the toolbars, the thumbnail
 * list, the scrolling canvas and the status line, then loads a document from a folder, a URL or a
 * database BLOB. TIFF pages are decoded with TiffDecoder and other images with ImageIO. Everything
 * about a page lives in parallel lists indexed by zero-based page number: original, edited and
 * display images, display sizes, rotations and DPI. Nearly every command reads or writes those
 * lists at currentIndex. String identifiers sent to the two handleEvent overloads drive
 * navigation, zoom, rotation, crop, edits, page deletion and insertion, and saving. Loading runs
 * on helper threads that set firstImage and allPagesLoaded, and callers poll those flags in short
 * sleep loops before they read the lists.
 */
package app.docimage;

import app.fileupload.DbConnection;
import app.fileupload.FileOpenDialog;
import com.idrsolutions.image.tiff.TiffDecoder;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;
import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.filters.Flip;
import net.coobird.thumbnailator.geometry.Positions;
import net.coobird.thumbnailator.resizers.configurations.Antialiasing;
import net.coobird.thumbnailator.resizers.configurations.Rendering;
import org.imgscalr.Scalr.Method;
import org.imgscalr.Scalr.Mode;
import org.imgscalr.Scalr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import scanner.AppConfig;

/**
 * Viewer panel holding the document toolbar, the thumbnail page list, the scrolling image canvas
 * and a status line. It listens for item changes on the page combo.
 * Panel of the document viewer with its toolbars.
 * Toolbar panel for a paged document viewer. It also listens for item events from the
 * crop-on-release check box and the page-number combo.
 * Document viewer panel. Besides viewing/navigating through the pages of a Document, it allows you to:
 * a) Add Pages at the selected page, delete Pages & save the Document / Page/s.
 * b) Perform Simple Edits such as Rotate, Crop, Zoom, Flip, Grayscale & Resize.
 */
public final class DocumentViewerPanel extends JPanel implements ItemListener {
    public static String statusText = "";
    /**
     * These are raw lists, so elements come back as Object and need a cast when read.
     */
	// List Objects
	// ********************************************************************************************************************************
	// *                                                          V A R I A B L E S                                                   *
	// ********************************************************************************************************************************
    /**
     * These lists run in parallel, one entry per page at the same index. Any insert or append has
     * to touch all of them at that index, or pages get paired with the wrong size, rotation, edit
     * or resolution.
     */
    // Widths (in pixels) of images for each page
    ArrayList pageWidths = new ArrayList<>();
	/**
	 * These lists and pageWidths above are indexed by page. Inserting or removing a page must
	 * change all of them at the same index to keep them aligned.
	 */
    // Heights (in pixels) of images for each page
    ArrayList pageHeights = new ArrayList<>();
    /**
     * Rotation of each page in degrees, stored as a boxed Double and cast on every read. 0.0 means
     * unrotated. EIS_rotate moves it in 90-degree steps and folds plus or minus 360 back to 0.
     * resizePage, saveTif and saveImageFile apply it to the full-size image, and the FIT modes
     * swap width and height when it is 90 or 270.
     */
    ArrayList pageRotations = new ArrayList<>();
    // Images for display
    ArrayList<BufferedImage> displayImages = new ArrayList<>();
    /**
     * Full-resolution page exactly as decoded or inserted. Entries stay null until a loader fills
     * them. IE_restoreOrigImage goes back to this image, and every reader falls back to it when
     * the matching editedImages entry is null.
     */
    ArrayList<BufferedImage> originalImages = new ArrayList<>();
    /**
     * Full-resolution page after mirror, flip, grayscale, resize or crop. A null entry means the
     * page is unedited. Save, print and the edit commands all pick the edited image first and fall
     * back to originalImages, so an edit is kept across later zooms.
     */
    ArrayList<BufferedImage> editedImages = new ArrayList<>();
    /**
     * Horizontal resolution of each page, as an Integer. getTotalPages seeds 0 for every page,
     * loadImageDocInfo sets page 0, and inserted pages take imageXResolution. saveTif casts each
     * entry to Integer and writes it into the TIFF XResolution tag.
     */
    ArrayList xDpiPerPage = new ArrayList<>();
    /**
     * Vertical partner of xDpiPerPage, filled the same way. saveTif writes it into the YResolution
     * tag.
     */
    ArrayList yDpiPerPage = new ArrayList<>();

/**
 * This is utilized to print date & time format.
 */
    static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Zero margins shared by the toolbar buttons, so each button is sized to its icon alone.
     */
    private static final Insets noInsets = new Insets(0, 0, 0, 0);

    // 'current Image Page from ZERO - n'
    // Index of page currently being viewed
    int currentIndex;
    /**
     * Page index picked by saveImageFile and used by addPageImage as the slot just after the
     * current page for "add+" inserts.
     */
    private int insertIndex;
    /**
     * Replaced by a fresh scroll pane every time displayPage or EIS_close builds a new canvas.
     * Code that keeps an old reference ends up scrolling a pane that is no longer on screen.
     */
    private JScrollPane imageScrollPane;
    /**
     * Only built when layoutMode is not "HORIZONTAL". resizeViewerPanels reads its height only in
     * the VERTICAL branch, so the other layouts never touch it while it is null.
     */
    private JScrollPane rightScrollPane;
    /**
     * Add mode read by addPageImage: "open" appends a page, "+add" inserts before the current page
     * and "add+" inserts after it. resetState sets it back to "open".
     */
    String action;
    // Image viewing area width
    int viewWidth;
    // Image viewing area height
    int viewHeight;
    /**
     * Size of one zoom step, worked out as zoomRatio times the viewer width minus 20. For example,
     * ratio 0.3 and a 1020-pixel viewer give a step of 286.
     */
    private int zoomStepWidth;
    private int zoomStepHeight;
    /**
     * Full-size working image of the current page. Most handlers overwrite it as scratch space.
     * getIntProperty takes its width and height from it, and displayPage shows those in the width
     * and height fields.
     */
    BufferedImage currentImage;

 /**
 * No. of pages of the Open File.
 */
    // Total pages in document
    int totalPages;
/**
 * Current Page of the Open File.
 */
    // 'current Image Page from ONE - n
    int currentExternalPage = 0;
    /**
     * Path or URL of the open document. saveTif and saveImageFile compare the save target with it
     * and delete the old file first when both name the same file.
     */
    String openFilename = null;
    /**
     * Fraction of the viewer size added or removed per zoom step. EIS_zoomF and setScale change
     * it, and it starts at 0.3.
     */
    Double zoomRatio = Double.parseDouble("0.3");
 /**
 * Printing helper; supplies the printer list and the default printer.
 */
    PrintJobThread printHelper;
    /**
     * Paper taken from the print page format. printPages widens its imageable area to the whole
     * sheet before pages are added to the book.
     */
    Paper paper;
    boolean isRemote = false;

    /**
     * Reader that loadImageDocInfo leaves open on the whole document stream, so later DPI reads
     * can reach any page index.
     */
    ImageReader imageReader;
    /**
     * TIFF writer fetched again on every saveTif call and disposed in its finally block.
     */
    private ImageWriter imageWriter;
    /**
     * Write parameters for the current saveTif call. Compression is set explicitly from
     * compressionName and compressionQualityFactor.
     */
    private ImageWriteParam writeParam;
 /**
 * This is temporary working directory at users workstation.
 */
    private String tempDir = System.getProperty("java.io.tmpdir");
    /**
     * Home folder of the user running the viewer. The application data folder is built on top of
     * it.
     */
    private static String userHome = System.getProperty("user.home");
    /**
     * Application data folder under the user's home. tempFilesDir below sits inside it.
     */
    private static String appDataDir = userHome + "/.EIM";
 /**
 * This is temporary working directory to store temporary file(s).
 */
    static String tempFilesDir = appDataDir + "/tempfiles/";
    /**
     * Reset to 0 when a document is closed.
     */
    private int modifiedPages = 0;
    /**
     * With the value "ImageManager" (case ignored), saveImageFile saves the current page. Any
     * other value makes it take startPage instead. saveTif treats the value "thumbnails" as a
     * reason not to save all pages.
     */
    private String imageManagerName = "ImageManager";
    /**
     * One-based first page of a save range, set by EIS_setStartEndPage, or by a "P" save to the
     * current page.
     */
    private int startPage = 0;
    /**
     * One-based last page of a save range, inclusive. saveTif keeps pages whose zero-based index
     * lies between startPage - 1 and endPage - 1.
     */
    private int endPage = 0;
    /**
     * Start time in milliseconds for the timing lines written to the log.
     */
    private long startTime;
    private long elapsedTime;
    // nesting level for log messages
    String indent = "     ";
    String deepIndent = "           ";
/**
 * Result status of the last BLOB read.
 */
    String errorMessage;
    /**
     * Where a save ends up. "DB" makes EIS_saveDocument insert the written file into the BLOB
     * table, while "LN" keeps it local.
     */
    private String saveDestination;
    /**
     * Full target path for "A", "P" and "R" saves. Its parent folder must exist or
     * EIS_saveDocument stops with an error.
     */
    private String fullFilePath;
    /**
     * Folder checked by EIS_saveDocument for the "I" save type.
     */
    private String folderLocation;
    private String fileName;
    //Append
    String saveType = "A";
    /**
     * Target format of a save. "tif" or "tiff" goes through saveTif, and every other value through
     * saveImageFile as a single image.
     */
    String fileExtension = "tif";
    /**
     * Compression code set by EIS_setCompType: 1 selects JPEG, 2 LZW and 3 CCITT T.6.
     */
    private int compressionType = 1;
    /**
     * Quality code from 1 to 4, mapped by EIS_setCompQlty to the factors 0.35, 0.55, 0.75 and 1.0.
     */
    private int compressionQuality = 2;
    /**
     * Format used when a save covers one page. setFormat("P", ...) sets it and setSaveOptions
     * applies it.
     */
    String singlePageFormat = "jpg";
    int singlePageCompType = 1;
    int singlePageCompQuality = 1;
    /**
     * Format used when a save covers several pages or all of them. setFormat("A" or "R", ...) sets
     * it.
     */
    String multiPageFormat = "tif";
    int multiPageCompType = 1;
    int multiPageCompQuality = 2;
    /**
     * Compression name handed to the TIFF write parameters, for example "JPEG", "LZW", "PackBits"
     * or "Deflate".
     */
    private String compressionName;
    /**
     * Quality passed to setCompressionQuality. It stays null until EIS_setCompQlty or the folder
     * update path gives it a value.
     */
    private Float compressionQualityFactor;
/**
 * It indicates the error message in case the print job fails.
 */
    String lastError;
 /**
 * Compression code used to pick the TIFF compression when the document is updated.
 */
    private int selectedPageIndex = -1;

    /**
     * Canvas now on screen. displayPage and EIS_close replace it with a new ImageCanvas, so
     * callers must read the field again and not keep an earlier reference.
     */
    ImageCanvas canvas = new ImageCanvas(this);
    /**
     * True when the current display image is wider or taller than the viewer minus 20. The canvas
     * then shows the hand cursor for dragging.
     */
    boolean pageExceedsView = false;
    /**
     * Extension of the open document. It stays empty until it is known, and only FIT_PAGE prefers
     * it over the "tif"/"png" guess when choosing a resizer.
     */
    String docExtension = "";
    private String imageFormat;
    /**
     * Scratch preview image. The edit handlers flush and null it once the display and thumbnail
     * have been updated.
     */
    BufferedImage previewImage;

    /**
     * "Y" turns on padding after IE_scaleImage. It starts null, so IE_setImagePadding must run
     * before the first resize.
     */
    private String padFlag;
    /**
     * Name of a java.awt.Color constant, upper-cased with spaces turned into underscores, for
     * example "LIGHT_GRAY". IE_scaleImage looks it up by reflection.
     */
    private String padColor;
    /**
     * Border width in pixels that Scalr.pad adds around a resized image.
     */
    private int padSize;
    /**
     * Result of the last operation. An empty or blank value means success. Most operations clear
     * it first, and callers test it with trim().isEmpty().
     */
    String lastOperationError = "";
    /**
     * 1 selects the custom watermark file. Any other value makes save and print use the overlay
     * from overlayUrl.
     */
    private int watermarkMode = 0;
    private String customWatermarkFile = "";

    /**
     * Vertical placement letter: "T", "C" or "B".
     */
    private String watermarkVerticalPos;
    /**
     * Horizontal placement letter: "L", "C" or "R".
     */
    private String watermarkHorizontalPos;
    /**
     * Width and height of the custom watermark as a percentage of the page.
     */
    private int watermarkScalePercent;
    /**
     * Opacity in tenths. addWatermark divides it by 10, so 5 gives 0.5.
     */
    private int watermarkOpacity;
	/** Flag for setting editing mode (Viewing Mode = V; Collection Mode=C). */
    private String editMode = "V";
    /**
     * Created in buildToolbar, unselected and disabled. setButtonsEnabled with a crop argument of
     * "ON" enables it, and its item events reach itemStateChanged.
     */
    JCheckBox cropOnReleaseCheckBox;
    /**
     * Check box that sent the most recent item event.
     */
    private JCheckBox changedCheckBox;
    /**
     * Combo box that sent the most recent item event.
     */
    private JComboBox changedCombo;
    JComboBox magnifierSizeBox;
    JComboBox magnifierScaleBox;
    /**
     * Set from the check box in itemStateChanged. True means a drawn crop is applied on mouse
     * release without the Crop Image button.
     */
    boolean cropOnRelease = false;
    /**
     * While true, EIS_reset re-registers the pan listener and refreshes the magnifier after each
     * fit.
     */
    boolean magnifierActive = false;
    PanDragListener mouseHandler;
    /**
     * Last fit mode given to EIS_reset: "FIT_PAGE", "FIT_WIDTH" or "ACTUAL_SIZE".
     * resizeViewerPanels, the magnifier and applyPendingResize replay it.
     */
    private String fitMode = "FIT_PAGE";
    /**
     * "LOADDOC" and values starting with "DELPAGE" make itemStateChanged ignore combo changes.
     * "SELTHUMB" stops it from moving the list back. The navigation methods set "NAVPAGE" around
     * their calls.
     */
    String lastAction = "";
    int imageCount = 0;
    private JFileChooser fileChooser;
    private String fileSizeText = " ";
    private JPanel toolbarPanel;
    private JPanel documentButtonsPanel;
    private JPanel footerPanel;
    JList pageList;
    JPanel pagePanel;
    private JPanel bottomPanel;
    JPanel viewerPanel;
    private JPanel thumbnailListPanel;
    private JPanel buttonPanel;
    private JPanel formatPanel;
    private JPanel versionFooterPanel;
    private JPanel mainPanel;
    private JScrollPane listScrollPane;
    /**
     * Holds one nested JPanel per page. renumberPages and replaceThumbnail reach into those panels
     * by component position, so entries must keep the layout that addThumbnail and getTotalPages
     * build.
     */
    DefaultListModel pageListModel;
    private JLabel infoLabel;
    /**
     * Empty border around each thumbnail cell. getTotalPages reuses it for its placeholder cells.
     */
    Border cellBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    private Border rowBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
    private Border looseBorder = BorderFactory.createEmptyBorder(3, 0, 3, 0);
    private Border paddingBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private Border etchedBorder = BorderFactory.createEtchedBorder();
    JButton openButton = null;
    private JButton closeButton = null;
    JButton reloadDocButton = null;
    private JButton printDocButton = null;
    private JButton saveDocPrefsButton = null;
    private JButton saveDocButton = null;
    private JButton zoomInButton = null;
    private JButton zoomOutButton = null;
    private JButton fitWidthButton = null;
    private JButton fitPageButton = null;
    private JButton actualSizeButton = null;
    private JButton rotateACWButton = null;
    private JButton rotateCWButton = null;
    private JButton delCurrPageButton = null;
    private JButton deletePagesButton = null;
    private JButton addBeforeButton = null;
    private JButton addAfterButton = null;
    private JButton firstPageButton = null;
    private JButton prevPageButton = null;
    private JButton nextPageButton = null;
    JButton lastPageButton = null;
    private JButton cropButton = null;
    private JButton mirrorButton = null;
    private JButton flipButton = null;
    private JButton grayscaleButton = null;
    private JButton resizeImageButton = null;
    private JButton restoreButton = null;
    JButton customWMButton = null;
 /**
 * Button that switches the Magnifier tool.
 */
    JButton magnifierButton = null;
    JButton enableCropButton = null;
    /**
     * "ENABLE" or "CANCEL", matching the icon and tooltip on enableCropButton.
     */
    String cropMode = "ENABLE";
    /**
     * Cleared while the page combo is refilled or selected from code, and set again afterwards.
     */
    boolean hasSelection = false;
    /**
     * Items are Integer page numbers from 1 to n. At start-up it holds a single empty String, so
     * the combo has a size before any document loads.
     */
    JComboBox pageNumberCombo;
    /**
     * Zoom step choices from 1 to 10. The default selection is index 2, which is the value 3.
     */
    JComboBox zoomStepCombo;
    /**
     * Magnifier zoom factor. Its default of 2.0 matches the default selection in
     * magnifierScaleBox.
     */
    float magnifierScale = 2.0f;
    ImageIcon workingIcon = new ImageIcon(getClass().getResource("/icons/workingWarn.gif"));
    ImageIcon infoIcon = new ImageIcon(getClass().getResource("/icons/infoStatus.gif"));
    ImageIcon warnIcon = new ImageIcon(getClass().getResource("/icons/warnStatus.gif"));
    ImageIcon errorIcon = new ImageIcon(getClass().getResource("/icons/errorStatus.gif"));
    private static String infoIconPath = "/icons/infoStatus.gif";
    private static URL infoIconUrl = DocumentViewerPanel.class.getResource(infoIconPath);
    private static String errorIconPath = "/icons/errorStatus.gif";
    static URL errorIconUrl = DocumentViewerPanel.class.getResource(errorIconPath);
    private static String warnIconPath = "/icons/warnStatus.gif";
    JTextField pageCountField;
    private JTextField docNameField;
    private JTextField fileSizeField;
    private JTextField widthField;
    private JTextField heightField;
    private Action actionListener;
    /**
     * Chooser filter for EIS_selectFile "nonPDFImageFiles". It accepts the listed raster
     * extensions.
     */
    private FileNameExtensionFilter nonPdfFilter = new FileNameExtensionFilter("Non-PDF Image files", "jpg", "jpeg", "gif", "bmp", "png", "tif", "tiff");
    /**
     * Chooser filter for "singlePageImageFiles". It leaves out tif and tiff.
     */
    private FileNameExtensionFilter singlePageFilter = new FileNameExtensionFilter("Single Page Image files", "jpg", "jpeg", "gif", "bmp", "png");
    /**
     * Chooser filter for "WMImageFiles", used to pick a watermark image.
     */
    private FileNameExtensionFilter watermarkFilter = new FileNameExtensionFilter("Watermark Image files", "jpg", "jpeg", "gif", "bmp", "png");

    /**
     * Width that resizePage worked out on its last call.
     */
    private int newWidth;
    private int newHeight;
    /**
     * Viewer size minus 20, recorded when a crop is applied.
     */
    private int cropWidth;
    private int cropHeight;
    FileOpenDialog docManagerDialog = new FileOpenDialog("nonPDF");

    Font labelFont = new Font("Tahoma", Font.BOLD, 12);

    Cursor customCursor;
    DbConnection config;


    /**
     * Comma-separated source codes accepted by the viewer.
     */
    public String supportedFormats = "FBC,LCM,SNF,URL";
    String bitmapFormats[] = {"bmp", "gif", "jpg", "png", "tif"};
    String notApplicable[] = {"N/A"};
    String[] compressionOptions = {
            "Lossy (JPEG)",
            "Lossless (LZW)"
    };
    String qualityOptions[] = {
            "Low / Highest",
            "Good / High",
            "High / Good",
            "Highest / None"
    };
    String ocrOptions[] = {
            "No",
            "Default",
            "Full"
    };


    /**
     * Colour mode code, starting at "C".
     */
    String colorMode = "C";
    String defaultColorMode = "C";

    boolean watermarkOnSave = false;
    boolean watermarkOnPrint = false;
    int pageStep = 1;
    int thumbnailColumns = 4;
    String currentFileName = "";
    private String pendingFileName;

    /**
     * Placeholder labels. buildToolbar replaces some of them with captioned labels in HORIZONTAL,
     * and applyToolbarSettings toggles them either way.
     */
    private JLabel zoomByLabel = new JLabel(" ");
    private JLabel colorLabel = new JLabel(" ");
    private JLabel sizeLabel = new JLabel(" ");
    private JLabel scaleLabel = new JLabel(" ");
    private JLabel formatLabel = new JLabel(" ");
    private JLabel documentLabel = new JLabel(" ");
    private JLabel fileLabel = new JLabel(" ");
    private JLabel pageCaptionLabel = new JLabel(" ");
    private JLabel ofLabel = new JLabel(" ");
    private JLabel fileSizeLabel = new JLabel(" ");
    private JLabel pageWidthLabel = new JLabel(" ");
    private JLabel pageHeightLabel = new JLabel(" ");
    private JLabel widthUnitLabel = new JLabel(" ");
    private JLabel heightUnitLabel = new JLabel(" ");

    /**
     * Placeholder fields. In VERTICAL, buildToolbar replaces them with captions or dashed
     * separator fields. In HORIZONTAL they stay off screen, but applyToolbarSettings still sets
     * their visibility.
     */
    private JTextField zoomByField = new JTextField(" ");
    private JTextField printDashField = new JTextField(" ");
    private JTextField saveDashField = new JTextField(" ");
    private JTextField zoomDashField = new JTextField(" ");
    private JTextField fitDashField = new JTextField(" ");
    private JTextField rotateDashField = new JTextField(" ");
    private JTextField deleteDashField = new JTextField(" ");
    private JTextField addDashField = new JTextField(" ");
    private JTextField sizeCaptionField = new JTextField(" ");
    private JTextField scaleCaptionField = new JTextField(" ");
    private JTextField magnifierDashField = new JTextField(" ");
    private JTextField cropReleaseCaptionField = new JTextField(" ");
    private JTextField cropDashField = new JTextField(" ");
    private JTextField editDashField = new JTextField(" ");

    private String separatorIconPath = "/icons/vertSep.gif";
    private URL separatorIconUrl = DocumentViewerPanel.class.getResource(separatorIconPath);
    /**
     * One icon shared by every separator label in the HORIZONTAL toolbar.
     */
    private ImageIcon separatorIcon = new ImageIcon(separatorIconUrl);
    private JLabel leftSeparator = new JLabel(separatorIcon);
    private JLabel rightSeparator = new JLabel(separatorIcon);
    private JLabel printSeparatorLabel = new JLabel(separatorIcon);
    private JLabel saveSeparatorLabel = new JLabel(separatorIcon);
    private JLabel zoomSeparatorLabel = new JLabel(separatorIcon);
    private JLabel fitSeparatorLabel = new JLabel(separatorIcon);
    private JLabel rotateSeparatorLabel = new JLabel(separatorIcon);
    private JLabel deleteSeparatorLabel = new JLabel(separatorIcon);
    private JLabel addSeparatorLabel = new JLabel(separatorIcon);
    private JLabel magnifierSeparatorLabel = new JLabel(separatorIcon);
    private JLabel cropSeparatorLabel = new JLabel(separatorIcon);
    private JLabel editSeparatorLabel = new JLabel(separatorIcon);

    /**
     * Set by setToolbarOption for the thumbnail, page navigation and status bar options.
     * resizeViewerPanels reads it to decide whether to refit the page, then clears it.
     */
    private String lastToolbarOption = "";
	   /**
	    * True while toolbarPanel has been taken out of this panel by applyToolbarSettings(). It is a
	    * field, so the state carries over to the next call. Later steps read it to decide whether
	    * to re-add the toolbar or only change what is inside it.
	    */
    private boolean toolbarDetached = false;
    /**
     * "Y" shows the top row with the Document Manager and watermark buttons. It must not be null,
     * because it is compared with equals.
     */
    private String topToolbarVisible = "N";
    private String docMgrBtnVisible = "N";

    String customWMBtnVisible = "N";

    /**
     * Footer panel size read right after the toolbars are built, used only for logging.
     */
    private int toolbarWidth;
    private int toolbarHeight;
    /**
     * Width of the VERTICAL toolbar column: 130 or 90 pixels, chosen in resizeViewerPanels.
     */
    private int toolbarColumnWidth;
	   /**
	    * Holds the summed preferred height of the shown toolbar controls, with the gaps between
	    * them. It is rebuilt from zero on each applyToolbarSettings() call that reaches the end.
	    */
    private int toolbarHeightSum = 0;

    /**
     * "HORIZONTAL" puts the control rows under the document buttons. "VERTICAL" puts them in a
     * scrolling column on the left. It must be set through setHeaderText before initImageManager.
     */
    private String layoutMode = "HORIZONTAL";
    /**
     * True when every control-row flag is "N", or after hideToolbars has run.
     */
    private boolean allRowsHidden = false;
    /**
     * Each of these flags is "Y" or "N" and is set through setToolbarOption. applyToolbarSettings
     * reads them on its next run. Values other than "Y" and "N" leave the matching controls as
     * they are.
     */
    private String bottomToolbarVisible = "Y";
    private String printCtrlsVisible = "Y";
    private String saveDocPrefsBtnVisible = "Y";
    private String saveDocBtnVisible = "Y";
    private String zoomCtrlsVisible = "Y";
    private String pageDispCtrlsVisible = "Y";
    private String rotationCtrlsVisible = "Y";
    private String delPageCtrlsVisible = "Y";
    private String addPgDocCtrlsVisible = "Y";
    private String magnifierCtrlsVisible = "Y";
    private String cropCtrlsVisible = "Y";
    private String cropWhenMouseRelVisible = "Y";
    private String imageEditCtrlsVisible = "Y";
    private String restoreOrigVisible = "Y";
    private String clearDocVisible = "Y";
    private String reloadDocBtnVisible = "Y";
    private String docPanelVisible = "Y";
    private String docFieldVisible = "N";
    private String pageNavCtrlsVisible = "Y";
    private String docInfoVisible = "Y";
    private String statusBarVisible = "Y";
    private String infoWarnMsgVisible = "Y";
    private String assistMsgVisible = "Y";

    /**
     * True when the last page-info message was an assist message about the first, last or only
     * page. refreshStatusLabel drops such messages when assist messages are turned off.
     */
    boolean atPageBoundary = false;
    private String thumbnailsVisible = "Y";

    /**
     * "Y" once any page is found to differ, or when pages were added or deleted. Otherwise "N".
     */
    String changedFlag = "N";
    /**
     * SQL condition with one "?" per key column, for example "ID = ? and TYPE = ?". whereValues
     * holds the values to bind, in the same order.
     */
    String whereClause = "";
    ArrayList<String> whereValues = new ArrayList<String>();
    /**
     * Key value put into the SQL text of the insert path in updateDocumentInternal.
     */
    String keyValue = "";
    /**
     * "Doc_" followed by the key values joined with "_". openDBBLOBInternal uses it to name the
     * temporary TIFF.
     */
    String docBaseName = "";
    /**
     * Horizontal scroll offset, reset to 0 by each page navigation.
     */
    int scrollOffsetX = 0;

    int endPage3 = 0;
    /**
     * DPI to use when none is known.
     */
    int defaultDpi = 300;
    /**
     * refreshStatusLabel compares the RGB value of a message colour with infoColor and errorColor
     * to choose the dialog type. A warningColor message gets no dialog when the status bar is
     * hidden.
     */
    Color infoColor = Color.BLUE;
    Color errorColor = new Color(153, 0, 0);
    Color warningColor = new Color(166, 83, 0);


    /**
     * URL of the open document when repositoryLoc is "URL". The TIFF decoders download it again on
     * every use.
     */
    URL repositoryUrl = null;
    //From Database
    String repositoryLoc = "URL";
	// ********************************************************************************************************************************
	// *                                               C O N T R O L   V A R I A B L E S                                              *
	// ********************************************************************************************************************************
	/** flag to indicate whether the open document has been closed or not. */
    boolean docClosed = false;
    /**
     * Table and column names used only by the insert path of updateDocumentInternal.
     */
    String tableName;
    String idColumn;
    String blobColumn;
    /**
     * BLOB read by the last openBlob. The page loaders and the non-TIFF fallback read its bytes or
     * stream again each time.
     */
    Blob blobData = null;
    /**
     * BLOB length cast to int. 0 makes getTotalPages stop with an error.
     */
    int blobLength = 0;
    /**
     * True for a reload. getTotalPages then reuses cachedPageCount instead of decoding the
     * document again.
     */
    boolean isReloading = false;
    /**
     * Page count saved by the last full getTotalPages, for reuse on reload.
     */
    int cachedPageCount = 0;
    /**
     * DPI from the last readImageDpi call. It is 200 when the metadata has no pixel size. Inserted
     * pages copy it into xDpiPerPage.
     */
    int imageXResolution = 200;
    int imageYResolution = 200;
    private ImageTypeSpecifier imageTypeSpec;
    /**
     * Print orientation, kept from the last print dialog and offered again next time.
     */
    OrientationRequested orientation = OrientationRequested.PORTRAIT;
    /**
     * One-based first page chosen in the print dialog. printPages starts at index printStartPage -
     * 1.
     */
    int printStartPage;
    int printEndPage;
    /**
     * Print request attributes: page range, orientation and A4 media.
     */
    PrintRequestAttributeSet printAttributes;
    String printerName = "";
    // Variable(s) used for reading all the pages of the image currently being reviewed
    boolean allPagesLoaded = false;
    /**
     * True once the background loaders have cached every page after the first. Only then do the
     * navigation methods enable the Last Page button.
     */
    boolean allPagesCached = false;
    // File path for the restricted mark Overlay Image
    private static URL overlayUrl; // URL of the bundled watermark image
	/** flag set when pages of the open document have been deleted. */
    private boolean pagesWereDeleted = false;
    /**
     * Set by addPageImage. checkDocChanged then treats the document as changed without comparing
     * pixels.
     */
    private boolean pagesWereAdded = false;
    private int listHeight = 0;
    /**
     * Preferred panel size, set in the constructor.
     */
    public static int defaultWidth = 1500;
    public static int defaultHeight = 900;
    int preloadCount = 0;
    /**
     * Number of pages after the first still to cache, for example 4 for a five-page file.
     * cacheImagePageInternal compares imagesLoaded with it to spot the final page.
     */
    int pagesLeftToLoad = 0;
    int maxX = 0;
    int maxY = 0;
    /**
     * Set by markResizing while pages are still caching. When the last page arrives,
     * applyPendingResize runs and the flag is cleared.
     */
    boolean isResizing = false;
    /**
     * True when no change check is running. waitAndUpdateDocument polls it, and
     * getStringProperty("compareDocFinished") reports it.
     */
    boolean compareFinished = false;
    /**
     * Size of the open document in bytes, from the file, the URL content length or the BLOB
     * length.
     */
    long fileSizeBytes = 0;
    String defaultUrl = "http://imagehost.example:8088/URL/sample.tiff";
    /**
     * File name part of the open path, shown in the document field.
     */
    String docName = "";
    String appServerTempFile = "";
    //Temp Buffers for First Page
    BufferedImage firstImage = null;
    /**
     * Upload target and folder set by setUrlFormValues. The folder is normalised to end in one
     * slash.
     */
    String uploadTargetUrl = "";
    String uploadFolderPath = "";
    /**
     * Set to "Y" when updateDocumentInternal finishes, and logged as the completion flag.
     */
    public static String appName = "N";
    /** Side of the magnifier lens in pixels; EIS_setMagnifierSize sets it. */
    int magnifierSize;
    /** The dispatcher's crop-mode flag; cancel crop and magnifier off clear it. */
    boolean cropModeActive;
    /** Pages compared so far by the change check tasks. */
    int comparedCount;
    /** Pages loaded so far by the background page loaders. */
    int imagesLoaded;
    /**
     * Key of the document read from the database, shown in the not-found message.
     */
    String documentKey;
    /**
     * Identifier of the command handleEvent is running now, kept for logging.
     */
    private String currentEvent;
    /** Zoom target size of the current page; the shared view size stays in viewWidth/viewHeight. */
    private int targetWidth;
    /**
     * Zoom target height of the current page.
     */
    private int targetHeight;
    /** Parent of the message boxes; null centres them on the screen. */
    static java.awt.Component mainFrame;

    static {
        DocumentViewerPanel.class.getResource(warnIconPath);
        String[] singlePageFormats = {"BMP", "GIF", "JPG", "JPEG", "PNG"};
    }


    /**
     * Initializes the document viewer panel and its core state.
     */
    public DocumentViewerPanel(DbConnection ct) {
        // BorderLayout lets initImageManager put the toolbar at NORTH, thumbnails at WEST, the
        // viewer body at CENTER and the version footer at SOUTH.
        super(new BorderLayout());
        String[] multiPageFormats = {"pdf", "tif"};
        (new String[1])[0] = "tif";
        String[] allFormats = {"bmp", "gif", "jpg", "pdf", "png", "tif"};

        try {
            // If the system look and feel cannot be set, the exception is ignored and the current
            // look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
        setPreferredSize(new Dimension(defaultWidth, defaultHeight));
        setBorder(BorderFactory.createLineBorder(Color.GRAY));

        // Database settings used by openBlob, saveBlobToDb, openDBBLOBInternal and
        // updateDocumentInternal.
        this.config = ct;

        try {
            // overlayUrl is static, so every new panel sets it again from the same bundled
            // resource.
            overlayUrl = getClass().getResource("/icons/EIM_WM.png");
        } catch (Exception e) {
            System.err.println("WatermarkImage URL Creation EXCEPTION: " + "\n\t" + e.getMessage());
        }

        validate();
        repaint();
        // The listener is made here because createButton and initImageManager attach it.
        // initImageManager must therefore run after this constructor.
        actionListener = new ToolbarActionListener(this);
    }


    /**
     * Builds the whole viewer and must run once, on the event thread, before anything else here.
     * layoutMode, docMgrBtnVisible and topToolbarVisible must already be non-null, because their equals calls
     * throw otherwise. layoutMode chooses between two toolbar layouts: "HORIZONTAL" puts the
     * toolbar under the document buttons. Any other value stacks it in a scroll pane on the left,
     * and only "VERTICAL" makes that pane visible.
     */
    public final void initImageManager(){                					
		// Each step below builds on the fields created by the steps before it, so reordering them
		// can leave later steps reading null components.
		ImageUtils.log("\n" + indent + "imageMgr_init()");

		// Registers every ImageIO plugin on the class path, so the format lookups later in this
		// panel can find TIFF and the other readers and writers.
		ImageIO.scanForPlugins();
		fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(false);

		// Thumbnails go into this model. ThumbnailCellRenderer draws the panels stored in it, and
		// PageSelectionListener follows the selection.
		pageListModel = new DefaultListModel();     
		pageList = new JList(this.pageListModel);
		pageList.setCellRenderer( new ThumbnailCellRenderer(this) );
		pageList.setOpaque (true);
		
		PageSelectionListener selectionListener = new PageSelectionListener(this);
		pageList.addListSelectionListener(selectionListener);
		
		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setBorder(BorderFactory.createEtchedBorder()); 
		thumbnailListPanel = new JPanel(new BorderLayout());
		thumbnailListPanel.setBorder( BorderFactory.createCompoundBorder( etchedBorder, paddingBorder ) );
		thumbnailListPanel.setBackground(Color.WHITE);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
	
		documentLabel = new JLabel("Document:", SwingConstants.LEFT);
		buttonPanel.add(documentLabel);
		
		docNameField = new JTextField(20);
		docNameField.setEditable(false);
		docNameField.setMaximumSize(docNameField.getPreferredSize());
		docNameField.setHorizontalAlignment(SwingConstants.LEFT);
		docNameField.setFont(new Font("Tahoma", Font.BOLD, 14));
		buttonPanel.add(docNameField);
		
		fileLabel = new JLabel("         ", SwingConstants.LEFT);
		buttonPanel.add(fileLabel);		
		
		// createButton loads "goFirst.gif" and "goFirst_off.gif" from /icons and wires the
		// EIS_first command to the shared listener.
		firstPageButton = createButton("goFirst", "EIS_first", KeyEvent.VK_HOME, "First Page (home)");
		buttonPanel.add(firstPageButton);	
		prevPageButton = createButton("prev", "EIS_prev", KeyEvent.VK_PAGE_UP, "Previous Page (pgup)");
		buttonPanel.add(prevPageButton);	
				
		pageCaptionLabel = new JLabel(" Page: ");
		buttonPanel.add(pageCaptionLabel);		
	
		// The page combo sends EIS_goto through the action listener, and its selection changes
		// also come to itemStateChanged to keep the thumbnail list in step.
		pageNumberCombo = new JComboBox();
		// The prototype "1000" sizes the box for four-digit page numbers, so it keeps the same
		// width when the items change.
		pageNumberCombo.setPrototypeDisplayValue("1000");
		pageNumberCombo.setMaximumSize(pageNumberCombo.getPreferredSize());				
		pageNumberCombo.addItem("");		
		pageNumberCombo.setMaximumRowCount(10);
		pageNumberCombo.setFont(labelFont);
		buttonPanel.add(pageNumberCombo);
		// hasSelection stays false until the combo holds real page numbers.
		hasSelection = false;
		pageNumberCombo.setActionCommand("EIS_goto");		
		pageNumberCombo.addActionListener(actionListener);
		pageNumberCombo.addItemListener(this);

		ofLabel = new JLabel(" of ");
		buttonPanel.add(ofLabel);			
		
		pageCountField = new JTextField(4);
		pageCountField.setEditable(false);
		pageCountField.setMaximumSize(pageCountField.getPreferredSize());				
		pageCountField.setHorizontalAlignment(SwingConstants.CENTER);
		pageCountField.setFont(labelFont);
		buttonPanel.add(pageCountField);

		JLabel midLabel = new JLabel(" ");
		buttonPanel.add(midLabel);
		
		nextPageButton = createButton("next", "EIS_next", KeyEvent.VK_PAGE_DOWN, "Next Page (pgdn)");
		buttonPanel.add(nextPageButton);	
		lastPageButton = createButton("goLast", "EIS_last", KeyEvent.VK_END, "Last Page (end)");
		buttonPanel.add(lastPageButton);
		
		midLabel = new JLabel("         ");
		buttonPanel.add(midLabel);	

		fileSizeLabel = new JLabel("Filesize:", SwingConstants.LEFT);
		buttonPanel.add(fileSizeLabel);			
		
		fileSizeField = new JTextField(8);
		fileSizeField.setEditable(false);
		fileSizeField.setMaximumSize(fileSizeField.getPreferredSize());				
		fileSizeField.setHorizontalAlignment(SwingConstants.CENTER);
		fileSizeField.setFont(labelFont);
		buttonPanel.add(fileSizeField);
		
		midLabel = new JLabel(" ");
		buttonPanel.add(midLabel);	
		
		pageWidthLabel = new JLabel("Width:", SwingConstants.LEFT);
		buttonPanel.add(pageWidthLabel);	
		
		widthField = new JTextField(4);
		widthField.setEditable(false);
		widthField.setMaximumSize(widthField.getPreferredSize());				
		widthField.setHorizontalAlignment(SwingConstants.CENTER);
		widthField.setFont(labelFont);
		buttonPanel.add(widthField);	
		
		widthUnitLabel = new JLabel("pixels  ", SwingConstants.LEFT);
		buttonPanel.add(widthUnitLabel);	
		
		pageHeightLabel = new JLabel("Height:", SwingConstants.LEFT);
		buttonPanel.add(pageHeightLabel);	
		
		heightField = new JTextField(4);
		heightField.setEditable(false);
		heightField.setMaximumSize(heightField.getPreferredSize());				
		heightField.setHorizontalAlignment(SwingConstants.CENTER);
		heightField.setFont(labelFont);
		buttonPanel.add(heightField);	
		
		heightUnitLabel = new JLabel("pixels  ", SwingConstants.LEFT);
		buttonPanel.add(heightUnitLabel);			
		
		buttonPanel.setVisible(true);
		
		// Many size calculations take this panel's width and height minus 20 as the usable view
		// area.
		viewerPanel = new JPanel();   
		viewerPanel.setLayout(new BorderLayout());					
		imageScrollPane = new JScrollPane(canvas, 
		ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Scroll steps of 50 pixels. The canvases made by displayPage and EIS_close use 100
		// instead.
		imageScrollPane.getVerticalScrollBar().setUnitIncrement(50);
		imageScrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		viewerPanel.add(imageScrollPane, BorderLayout.CENTER);
		
		listScrollPane = new JScrollPane(pageList, 
		ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		listScrollPane.getVerticalScrollBar().setUnitIncrement(50);
		listScrollPane.setBorder(BorderFactory.createEmptyBorder());
		// The list column is fixed at 170 pixels. Its height is set again from bottomPanel once
		// layout has happened.
		listScrollPane.setPreferredSize( new Dimension(170,0) );
		thumbnailListPanel.add(listScrollPane, BorderLayout.NORTH);
		thumbnailListPanel.setVisible(true);
				
		formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		formatPanel.setBackground(new Color(230,230,230));	
		formatPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		formatPanel.setVisible(true);
		infoLabel = new JLabel();	
		// The long run of spaces gives the label a wide preferred size, so the status strip keeps
		// its width when no message is shown.
		infoLabel.setSize(2000,24);	
		infoLabel.setForeground(Color.BLUE);
		infoLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		infoLabel.setText( "                                                                                                                           " ); 		
		infoLabel.setIcon( null );
		formatPanel.add(infoLabel);

		mainPanel = new JPanel();		
		mainPanel.setLayout( new BoxLayout(mainPanel, BoxLayout.Y_AXIS) );
		
		// bottomPanel puts the document info row on top, the viewer in the centre, the VERTICAL
		// toolbar column on the left and the status strip at the bottom.
		bottomPanel.add(buttonPanel, BorderLayout.NORTH);
		bottomPanel.add(viewerPanel, BorderLayout.CENTER);
		bottomPanel.add(mainPanel, BorderLayout.WEST);
		bottomPanel.add(formatPanel, BorderLayout.SOUTH);
		bottomPanel.setVisible(true);

		// The footer with the version and run date is built only when AppConfig reports version
		// code "TV".
		if (AppConfig.getVersionCode().equals("TV")) {
			JLabel lbl;
			versionFooterPanel = new JPanel();	
			versionFooterPanel.setBorder(BorderFactory.createEtchedBorder());    
			versionFooterPanel.setLayout(new BorderLayout());
			versionFooterPanel.setBackground(Color.WHITE);
				
			lbl = new JLabel();
			lbl.setFont(new Font("Tahoma", Font.BOLD, 12));
			lbl.setForeground(Color.DARK_GRAY);
			lbl.setHorizontalAlignment(SwingConstants.RIGHT);
			lbl.setText("Ezy Image Manager " + AppConfig.getVersion() + ", " + AppConfig.getRunDate() + " ");
			versionFooterPanel.add(lbl);
			
		}
			
		mainPanel.validate();		
		mainPanel.repaint();
		bottomPanel.validate();		
		bottomPanel.repaint();
		
		// The left column is shown only for "VERTICAL". In HORIZONTAL the control rows live in
		// toolbarPanel instead.
		if (layoutMode.equals("VERTICAL") ) {
			mainPanel.setVisible( true );
		}
		else {
			mainPanel.setVisible( false );
		}

		// create the toolbars
		ImageUtils.log(indent + "createToolbars()");
		toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new BorderLayout());
		documentButtonsPanel = new JPanel();
		documentButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		footerPanel = new JPanel();
		footerPanel.setVisible(true);
		// In HORIZONTAL, controls flow left to right. Otherwise they stack in a 130-pixel column
		// inside rightScrollPane.
		if (layoutMode.equals("HORIZONTAL")) {
			footerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		}
		else {
			footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.Y_AXIS));
			footerPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
			rightScrollPane = new JScrollPane(footerPanel,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			rightScrollPane.getVerticalScrollBar().setUnitIncrement(50);
			rightScrollPane.setPreferredSize(new Dimension(130, 10));
			mainPanel.setPreferredSize(new Dimension(130, 10));
		}
		footerPanel.setMinimumSize(new Dimension(130, 10));

		// Document Manager button. It sends EIS_open with Alt+O as its mnemonic.
		openButton = new JButton("Document Manager... ");
		openButton.setActionCommand("EIS_open");
		openButton.setMnemonic(KeyEvent.VK_O);
		openButton.setIconTextGap(5);
		openButton.setMargin(noInsets);
		openButton.setBackground(new Color(233, 233, 233));
		openButton.setForeground(Color.DARK_GRAY);
		URL openIconURL = DocumentViewerPanel.class.getResource("/icons/openFile.gif");
		openButton.setIcon(new ImageIcon(openIconURL));
		URL openOffIconURL = DocumentViewerPanel.class.getResource("/icons/openFile_off.gif");
		openButton.setDisabledIcon(new ImageIcon(openOffIconURL));
		openButton.addActionListener(actionListener);
		documentButtonsPanel.add(openButton);

		// Custom watermark button. applyToolbarSettings shows it only when customWMBtnVisible is
		// "Y".
		customWMButton = new JButton("Custom Watermark... ");
		customWMButton.setActionCommand("EIS_customWM");
		customWMButton.setIconTextGap(5);
		customWMButton.setMargin(noInsets);
		customWMButton.setBackground(new Color(233, 233, 233));
		customWMButton.setForeground(Color.DARK_GRAY);
		URL watermarkIconURL = DocumentViewerPanel.class.getResource("/icons/imageWM.gif");
		customWMButton.setIcon(new ImageIcon(watermarkIconURL));
		URL watermarkOffIconURL = DocumentViewerPanel.class.getResource("/icons/imageWM_off.gif");
		customWMButton.setDisabledIcon(new ImageIcon(watermarkOffIconURL));
		customWMButton.addActionListener(actionListener);
		documentButtonsPanel.add(customWMButton);

		// buildToolbar fills footerPanel, so footerPanel must exist first. applyToolbarSettings
		// below needs every button it creates.
		buildToolbar();
		footerPanel.setVisible(true);
		toolbarPanel.add(documentButtonsPanel);
		add(toolbarPanel, BorderLayout.NORTH);
		// In HORIZONTAL the control rows sit under the document buttons. Otherwise the column is
		// placed on the left.
		if (layoutMode.equals("HORIZONTAL")) {
			toolbarPanel.add(footerPanel, BorderLayout.SOUTH);
		}
		else {
			mainPanel.add(rightScrollPane);
		}
		footerPanel.validate();
		footerPanel.repaint();
		mainPanel.validate();
		mainPanel.repaint();
		bottomPanel.validate();
		bottomPanel.repaint();
		validate();
		repaint();
		// The size is read after validate, so it reflects the layout at this moment.
		toolbarWidth = footerPanel.getWidth();
		toolbarHeight = footerPanel.getHeight();
		ImageUtils.log(indent + "END of createToolbars() Full ImgVwrTBar W/H: " + toolbarWidth + "/" + toolbarHeight);

		// Applies the "Y"/"N" flags now that every control exists, and finishes with
		// resizeViewerPanels.
		applyToolbarSettings();

		listHeight = bottomPanel.getHeight() - 10;
		listScrollPane.setPreferredSize( new Dimension(170,listHeight) );
		validate();
		repaint();

		// Pan and drag handler. EIS_reset and the magnifier add it to and remove it from the
		// canvas.
		mouseHandler = new PanDragListener(this);
		
		printHelper = new PrintJobThread(this);

		// Starts the image loading thread as soon as the panel is built.
		new ImageLoadThread(this).start();
		
		add(thumbnailListPanel, BorderLayout.WEST);		
		add(bottomPanel, BorderLayout.CENTER);
		if (versionFooterPanel != null) add(versionFooterPanel, BorderLayout.SOUTH);
		
		setVisible(true);
		
		// The list height is worked out again after setVisible, once bottomPanel has its final
		// height.
		listHeight = bottomPanel.getHeight() - 10;
		listScrollPane.setPreferredSize( new Dimension(170,listHeight) );
		validate();
		repaint();
		// Everything starts disabled because no document is loaded yet. This also disables
		// openButton, which the next step may enable again.
		setButtonsEnabled("OFF", "OFF");   

		// re-enable the document manager button when both flags are set
		if (docMgrBtnVisible.equals("Y") && topToolbarVisible.equals("Y")) {
			openButton.setEnabled(true);				
		}  

    }
    
    /**
     * Normalises folderValue into a folder path ending in one slash. Backslashes become slashes first,
     * then each non-overlapping "//" becomes "/" in a single pass. For example "C:\logs\\out"
     * gives "C:/logs/out/", but "a///b" only shrinks to "a//b". An empty folderValue fails at
     * charAt(-1), and a null one fails on replace.
     */
    public final void setUrlFormValues( String value, String folderValue) {						
		// Upload target URL, kept as it was given.
		this.uploadTargetUrl = value;		
		uploadFolderPath = folderValue.replace("\\", "/");
		// Backslashes were turned into slashes before "//" is collapsed, so Windows paths with
		// doubled separators shrink too.
		uploadFolderPath = uploadFolderPath.replace("//", "/");
	    // Adds a trailing slash only when one is missing, so "C:/up/" stays as it is and "C:/up"
	    // becomes "C:/up/".
	    String lastCharText = Character.toString( uploadFolderPath.charAt(uploadFolderPath.length() - 1) );		    
		if (!lastCharText.equals("/")) {uploadFolderPath =  (uploadFolderPath + "/");}
						
		ImageUtils.log(indent + "EIS_setURLFormValues(), uploadURL: " + uploadTargetUrl + ", uploadDestFolder: " + uploadFolderPath );
	}

    /**
     * Only VERTICAL layouts are resized. The toolbar column is 130 pixels wide when toolbarHeightSum is
     * taller than the scroll pane and 90 otherwise. The toolbar is kept one pixel shorter than its
     * holder. lastToolbarOption must be non-null.
     */
    public final void resizeViewerPanels( String origin ) {						
	  	
		// origin names the caller. "EIM_Bean" forces the page refit and may enable the Document
		// Manager button again.
		ImageUtils.log(indent + "EIS_resizeViewerPanels(), origin: " +origin);

		if (layoutMode.equals("VERTICAL") ) {
			// A column taller than its scroll pane makes the vertical scroll bar appear, so the
			// wider width of 130 keeps room for it.
			if (toolbarHeightSum > rightScrollPane.getHeight() ) {
				toolbarColumnWidth = 130;
				ImageUtils.log(indent + "Adjusting to New W/H: " + toolbarColumnWidth +  "/" + toolbarHeightSum);				
				// footerPanel is one pixel shorter than mainPanel, so the scroll pane holding it
				// fits inside mainPanel.
				footerPanel.setPreferredSize(new Dimension(toolbarColumnWidth, toolbarHeightSum-1));
				mainPanel.setPreferredSize(new Dimension(toolbarColumnWidth, toolbarHeightSum));				
			}
			else {
				toolbarColumnWidth = 90;
				footerPanel.setPreferredSize(new Dimension(toolbarColumnWidth, toolbarHeightSum-1));
				mainPanel.setPreferredSize(new Dimension(toolbarColumnWidth, toolbarHeightSum));				
			}			
			footerPanel.revalidate();
			footerPanel.validate();
			rightScrollPane.revalidate();
			rightScrollPane.validate();			
			mainPanel.revalidate();
			mainPanel.validate();
			footerPanel.repaint();
			rightScrollPane.repaint();
			mainPanel.repaint();
			ImageUtils.log(indent + "Adjusted ImgVwrPanel W/H: " +toolbarColumnWidth +  "/" + toolbarHeightSum);
		}
				
		// re-enable the document manager button when called from the bean
		if (origin.equals("EIM_Bean")) {
			if (docMgrBtnVisible.equals("Y") && topToolbarVisible.equals("Y")) {
				openButton.setEnabled(true);				
			} 
		}		
		
		ImageUtils.log(indent + "lastImgMgrAction: " + lastToolbarOption + ", totPages: " + totalPages);
		// Showing or hiding thumbnails, page navigation or the status bar changes the viewer size,
		// so the page is fitted again with the saved fitMode.
		if (lastToolbarOption.equals("EIS_showThumbnails") || lastToolbarOption.equals("EIS_showPageNavCtrls") || lastToolbarOption.equals("EIS_showStatusBar") || origin.equals("EIM_Bean") ) {

			listScrollPane.validate();
			listScrollPane.repaint(); 
			
			final String msg = indent + "resizeViewerPanels(), outerPanel H: " + bottomPanel.getHeight() + ", listScroller W/H: "
			+ listScrollPane.getWidth() + "/" + listScrollPane.getHeight();
			ImageUtils.log(msg);

			// only when pages are loaded
			if ( totalPages > 0) {  		
			   	// EIS_reset reads the page lists at currentIndex, so it only runs once pages
			   	// exist.
			   	handleEvent("EIS_reset", fitMode, "", "", 0, 0);
			}
			// Cleared so that a later unrelated resize does not refit the page again.
			lastToolbarOption = "";
		}

		revalidate();	
		repaint();
		  
    }

	/**
	 * cropButton is changed only while enableCropButton is visible, and then it shows only when
	 * cropOnReleaseCheckBox is unselected. Otherwise its visibility is left unchanged.
	 */
	void setCropImageButtonVisibility() {
		// Reads enableCropButton and cropOnReleaseCheckBox, so buildToolbar must already have run.
		ImageUtils.log("\n" + indent + "setCropImageButtonVisibility(), "
				+ "enableCropBtn Visible: " + enableCropButton.isVisible()
				+ ", cb_cropMouseRelease Selected: " + cropOnReleaseCheckBox.isSelected());
				
		if (enableCropButton.isVisible()) {
			if (cropOnReleaseCheckBox.isSelected()) {				
				cropButton.setVisible(false);
			} 
			else {
				cropButton.setVisible(true);
			}
		}
		// The layout runs again whether or not the visibility changed.
		footerPanel.revalidate();
		footerPanel.validate();
		footerPanel.repaint();
	}
	    
	final void resetCropButton() {
		
		// Returns the crop toggle to its enable state: the enable tooltip, the enable icon and
		// cropMode "ENABLE".
		enableCropButton.setToolTipText("Enable Crop");
		URL myURL = DocumentViewerPanel.class.getResource("/icons/enableCrop.gif");
		enableCropButton.setIcon( new ImageIcon(myURL));						
		cropMode = "ENABLE";		
	}

	final void displayErrMsg( String msg) {
			
		ImageUtils.log(indent + "displayErrMsg(), Msg: " + msg);				
		// Blank messages return before the beep, so nothing is heard or shown.
		if (msg.trim().isEmpty()) { return; } // nothing to show for blank messages
		Toolkit.getDefaultToolkit().beep();
		// A leading space separates the text from the error icon. refreshStatusLabel may still
		// send the message to a dialog when the status bar is hidden.
		refreshStatusLabel(errorColor, " " + msg, errorIcon);

	}

	final void clearStatusLabel() {
		
		ImageUtils.log(indent + "clearStatusLabel()");
		
		// Spaces in place of empty text keep the label's width. The colour goes back to infoColor
		// and the icon is removed.
		infoLabel.setText( "                                                                                                                           " ); 		
		infoLabel.setForeground( infoColor );
		infoLabel.setIcon( null );	
		  
		infoLabel.revalidate();
		infoLabel.repaint();    
		revalidate();
		repaint();
	 }

	/**
	 * Routes a message either to the status label or to a dialog. statusBarVisible equal to "Y"
	 * (any case) selects the label. statusBarVisible, infoWarnMsgVisible and assistMsgVisible must
	 * all be non-null before the first call.
	 */
	void refreshStatusLabel(Color color, String statusMsg, Icon icon) {  
		ImageUtils.log(indent + "refreshStatusLabel(), color: " + color + ", statusMsg: " + statusMsg + ", showStatusBar: " + statusBarVisible );

		// status bar shown: message goes to the label
		if (statusBarVisible.equalsIgnoreCase("Y") ) {			
			// A null colour skips the info filter, and the label foreground is then set to null.
			if (color != null) {
				// Only info-coloured messages can be dropped. Warnings and errors always reach the
				// label.
				if (color.equals(infoColor)) {
					
					// info/warn messages disabled, or assist messages disabled for an assist message
					if ( (infoWarnMsgVisible.equalsIgnoreCase("N")) 
							|| (assistMsgVisible.equalsIgnoreCase("N") && atPageBoundary) ) {
						return;
					}
				}
			}
			infoLabel.setForeground(color);
			infoLabel.setText(statusMsg);
			infoLabel.setIcon( icon );	
			infoLabel.revalidate();
			infoLabel.repaint();
			revalidate();
			repaint();
		}
		else {	 
			// no status bar: message goes to a dialog
			if (statusMsg.trim().isEmpty() || statusMsg == " " || statusMsg == "  " ) {
				return;
			} 
			
			ImageUtils.log(indent + "showAssistMsg: " + assistMsgVisible + ", showInfoWarnMsg: " + infoWarnMsgVisible + ", isItAssistMsg: " + atPageBoundary);									
			if (color != null) {
				// Colours are compared by RGB value. An error colour opens an error dialog, an
				// info colour opens an info dialog unless it is an assist message, and any other
				// colour opens nothing.
				if (color.getRGB() == errorColor.getRGB()) {
					JOptionPane.showMessageDialog(null, statusMsg, "ERROR",
					JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));					
				}
				else if (color.getRGB() == infoColor.getRGB()) {					
					if (atPageBoundary) {
						return;
					}
					JOptionPane.showMessageDialog(null, statusMsg, "INFO",
					JOptionPane.INFORMATION_MESSAGE, new ImageIcon(infoIconUrl));
				}	
			}
		}
	}

final Cursor createCursor( String cursorName) {
		
		// Cursor images are GIF files read from the /icons folder on the class path.
		final String cursorDir = "/icons/";
			
		Image cursorImage = null;
		String imagePath = cursorDir + cursorName + ".gif";
		URL imageURL = DocumentViewerPanel.class.getResource(imagePath);	
		try {
			cursorImage = Toolkit.getDefaultToolkit().getImage(imageURL);
		}
		catch(Exception e) {
			System.err.println("Error loading image from JAR: " + e.toString());
		}
		// hotspot at the top-left corner of the cursor image
		Point cursorHotspot = new Point(0, 0);
		// The cursor name doubles as the accessible name, and the result is also kept in
		// customCursor.
		customCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, cursorHotspot, cursorName);
		return customCursor;					
}
	
	static boolean isInteger( String value)
	{
		try
		{
			// Only the parse outcome matters. A null value or " 3" fails, because parseInt accepts
			// neither.
			Integer.parseInt( value );
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}

    private void renumberPages() {
     
		// After a page is deleted, each remaining entry gets its new position plus 1 as its label.
		// For example, deleting page 2 of 4 relabels the last two entries 2 and 3.
		for (int i=0; i < pageList.getModel().getSize(); i++) {	
	
			final Object result = pageList.getModel().getElementAt(i);	
			
			// only panel entries carry a page number label
			if (result instanceof JPanel) {
				// The chain follows the layout addThumbnail builds: outer panel, then cell panel,
				// then heading panel, then the number label. Each level is the first component of
				// the one above it.
				final JPanel outerPanel = (JPanel)result;
				final JPanel thumbEntryPanel = (JPanel) outerPanel.getComponent(0);
				final JPanel panel = (JPanel) thumbEntryPanel.getComponent(0);	
				final JLabel textLabel = (JLabel) panel.getComponent(0);		
				
				textLabel.setText(Integer.toString(i + 1));				
			}		
		}
     }	
     	
	private void hideToolbars() {	
	
		// Takes the whole toolbar out of this panel. In VERTICAL the left column is hidden as
		// well.
		remove(toolbarPanel);
		
		if (layoutMode.equals("VERTICAL") ) {
			mainPanel.setVisible( false );
		}
		
		bottomPanel.validate();
		bottomPanel.repaint();
		validate();
		repaint();		
		
		// Both flags are set so the next applyToolbarSettings call knows it has to put the toolbar
		// back.
		toolbarDetached = true;
		allRowsHidden = true;	 
	}

	
			 
	// Shows or hides the toolbar controls by the "Y"/"N" settings and sums the height of the shown vertical toolbar controls.
			 	private void applyToolbarSettings()
	{
		ImageUtils.log(indent + "configureToolbar()");
		
		    // Starts from zero because the sum is rebuilt from the controls shown on this run.
		    toolbarHeightSum = 0;
		
		    // The document row shows when docPanelVisible is not "N" and at least one of its three
		    // parts is "Y". It is hidden when docPanelVisible is "N" or all three parts are "N".
		    if(!docPanelVisible.equalsIgnoreCase("N") && (!docFieldVisible.equalsIgnoreCase("N") || !pageNavCtrlsVisible.equalsIgnoreCase("N") || !docInfoVisible.equalsIgnoreCase("N")) ){
			if(docFieldVisible.equalsIgnoreCase("Y") || pageNavCtrlsVisible.equalsIgnoreCase("Y") || docInfoVisible.equalsIgnoreCase("Y") )
			   {buttonPanel.setVisible(true);}
		    }else{
		    	buttonPanel.setVisible(false);}
				
				// The status strip follows statusBarVisible, compared case-sensitively here.
				if(statusBarVisible.equals("Y") ){
					formatPanel.setVisible(true);}else{
			formatPanel.setVisible(false);}
					
					if( thumbnailsVisible.equals("Y")){thumbnailListPanel.setVisible(true);}else
							{thumbnailListPanel.setVisible(false);}	

				// With both toolbars off, everything is removed and the method returns early. The
				// controls inside keep their old visibility, toolbarHeightSum stays 0 and no
				// resize runs.
				if (topToolbarVisible.equals("N") && bottomToolbarVisible.equals("N"))
				{
				hideToolbars();
					return;
				}
		
				// This detaches the toolbar when the top toolbar is off or both its button settings are off.
				// When topToolbarVisible is "Y", this branch needs both button settings "N", and the
				// re-attach branch below needs one of them "Y". So a toolbar detached here is only
				// put back on a later call.
				if((docMgrBtnVisible.equals("N")&& customWMBtnVisible.equals("N")) || (topToolbarVisible.equals("N") ) )
				{   
				   
					toolbarPanel.remove(documentButtonsPanel);
					toolbarPanel.remove(footerPanel);
					remove(toolbarPanel);
					validate();
					repaint();
					toolbarDetached = true;
				}

				// Button visibility is set only while the toolbar is attached. A detached toolbar
				// gets it once it is put back on a later call.
				if (!toolbarDetached)
				{
					if( docMgrBtnVisible.equals("Y"))
					{
						openButton.setVisible(true);
						leftSeparator.setVisible(true);
					}
					else if( docMgrBtnVisible.equals("N"))
					{
						openButton.setVisible(false);
						leftSeparator.setVisible(false);
					}
					if(customWMBtnVisible.equals("Y"))
					{
						rightSeparator.setVisible(true);
						customWMButton.setVisible(true);
					}
					else
					{
						rightSeparator.setVisible(false);
						customWMButton.setVisible(false);
					}
				}

			
				// This re-attaches a toolbar detached on an earlier call. In HORIZONTAL, both
				// sub-panels are removed and put back in their places, and the branch further down
				// drops footerPanel again when the bottom toolbar is off.
				if((docMgrBtnVisible.equals("Y")|| customWMBtnVisible.equals("Y")) && toolbarDetached && topToolbarVisible.equals("Y"))
				{       
			
					if(layoutMode.equals("HORIZONTAL"))
					{
						toolbarPanel.remove(documentButtonsPanel);
						toolbarPanel.remove(footerPanel);
						toolbarPanel.add(documentButtonsPanel);
						toolbarPanel.add(footerPanel, BorderLayout.SOUTH);
						
					}
				add(toolbarPanel,BorderLayout.NORTH);
					toolbarPanel.validate();
					toolbarPanel.repaint();
					validate();
					repaint();
					toolbarDetached = false;
				}
				
				// Reset each run. It becomes true only when every control-row flag below is "N".
				allRowsHidden = false;
				if(printCtrlsVisible.equals("N") && saveDocPrefsBtnVisible.equals("N") && saveDocBtnVisible.equals("N")&& zoomCtrlsVisible.equals("N") && pageDispCtrlsVisible.equals("N") && rotationCtrlsVisible.equals("N")&& delPageCtrlsVisible.equals("N") && addPgDocCtrlsVisible.equals("N") && magnifierCtrlsVisible.equals("N") && magnifierCtrlsVisible.equals("N") && cropCtrlsVisible.equals("N") && imageEditCtrlsVisible.equals("N") && restoreOrigVisible.equals("N") && clearDocVisible.equals("N") && reloadDocBtnVisible.equals("N"))
				{
					allRowsHidden = true;
				}
				
				// A detached toolbar with no rows to show has nothing to return for, so everything
				// is hidden.
				if (toolbarDetached && allRowsHidden)
				{
					hideToolbars();
					return;
				}
				
				// An attached toolbar loses its control rows when the bottom toolbar is off or all
				// rows are hidden. In VERTICAL only the column is hidden.
				if (!toolbarDetached
						&& (bottomToolbarVisible.equals("N") || allRowsHidden))
				{ 
					if(layoutMode.equals("HORIZONTAL"))
					{
					toolbarPanel.remove(footerPanel);
					}else
					{
					
					mainPanel.setVisible(false);}
				}
				else if (toolbarDetached
						&& (bottomToolbarVisible.equals("Y") || !allRowsHidden))
				{         
					// A detached toolbar is attached again with footerPanel inside it, so the
					// control rows come back even when the top row stays off.
					if(layoutMode.equals("HORIZONTAL"))
					{
						
					  remove(toolbarPanel);
					toolbarPanel.add(footerPanel);
					add(toolbarPanel,BorderLayout.NORTH);
					}else
					{
						mainPanel.setVisible(true);
						mainPanel.validate();
						mainPanel.repaint();
					
					}
					
					
				}
				
				// The layout runs again before the heights are summed, so each component reports
				// its current preferred size.
				bottomPanel.validate();
				bottomPanel.repaint();
			
				validate();
				repaint();

				// Each shown button adds its preferred height plus 1. In VERTICAL, each extra
				// field adds its height plus 2. Worked example: with printCtrlsVisible "Y", a 24-pixel
				// button and a 10-pixel field, VERTICAL gives 24+1+10+2 = 37. HORIZONTAL gives 25,
				// since its labels add nothing.
				if ( !allRowsHidden)
				{
					if (printCtrlsVisible.equals("Y"))
						{
						printDocButton.setVisible(true);
							toolbarHeightSum = toolbarHeightSum + (1 * printDocButton.getPreferredSize().height) + 1;
						if (layoutMode.equals("HORIZONTAL"))
							{
							printSeparatorLabel.setVisible(true);
							}
						else
						  {
							printDashField.setVisible(true);
							toolbarHeightSum = toolbarHeightSum + printDashField.getPreferredSize().height + 2;
						  }
						}
					else if (printCtrlsVisible.equals("N"))
					         {
						      // Hides the button together with both separator kinds, because only
						      // one of them was ever added for the current layout.
						      printDocButton.setVisible(false);
						      printSeparatorLabel.setVisible(false);
						      printDashField.setVisible(false);
					         }
					
					if (saveDocPrefsBtnVisible.equals("Y"))
							{
						      saveDocPrefsButton.setVisible(true);
							toolbarHeightSum = toolbarHeightSum + ( saveDocPrefsButton.getPreferredSize().height) + 1;
							}
							else if (saveDocPrefsBtnVisible.equals("N"))
							         {
								        saveDocPrefsButton.setVisible(false);
							         }
					
					
					if (saveDocBtnVisible.equals("Y"))
					{
						saveDocButton.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + ( saveDocButton.getPreferredSize().height) + 1;
					}
					else if (saveDocBtnVisible.equals("N"))
					         {
						      saveDocButton.setVisible(false);
					         }
					
					// The save separator shows when either save button shows and hides when both
					// are "N".
					if (saveDocPrefsBtnVisible.equals("N") && saveDocBtnVisible.equals("N"))
							{
						saveSeparatorLabel.setVisible(false);
						
							saveDashField.setVisible(false);
							}
					else if (saveDocPrefsBtnVisible.equals("Y") || saveDocBtnVisible.equals("Y"))
					         {
						if (layoutMode.equals("HORIZONTAL"))
							{
							saveSeparatorLabel.setVisible(true);}
						else
						  {saveDashField.setVisible(true);
							toolbarHeightSum = toolbarHeightSum + saveDashField.getPreferredSize().height + 2;}
					         }
					
					if (zoomCtrlsVisible.equals("Y"))
					{
						zoomStepCombo.setVisible(true);
						// The zoom combo adds 6 pixels of gap, matching the 5-pixel rigid area
						// plus one that buildToolbar puts after it in VERTICAL.
						toolbarHeightSum = toolbarHeightSum + zoomStepCombo.getPreferredSize().height
								+ 6;
						zoomInButton.setVisible(true);
						zoomOutButton.setVisible(true);
						// Two buttons are counted from the height of the first. This assumes
						// zoomOutButton is as tall as zoomInButton. The other groups below use the
						// same pattern.
						toolbarHeightSum = toolbarHeightSum + (2 * zoomInButton.getPreferredSize().height) + 2;
						
						
						
						if (layoutMode.equals("HORIZONTAL"))
						{
							zoomByLabel.setVisible(true);
							zoomSeparatorLabel.setVisible(true);
						}
						else
						{
							zoomByField.setVisible(true);
							toolbarHeightSum = toolbarHeightSum + zoomByField.getPreferredSize().height
									+ 1;
							zoomDashField.setVisible(true);
							toolbarHeightSum = toolbarHeightSum + zoomDashField.getPreferredSize().height
									+ 2;
						
						}
					}else if (zoomCtrlsVisible.equals("N"))
					         {
						      zoomByLabel.setVisible(false);
						      zoomByField.setVisible(false);
						      zoomStepCombo.setVisible(false);
						      zoomInButton.setVisible(false);
						      zoomOutButton.setVisible(false);
						      zoomSeparatorLabel.setVisible(false);
						    zoomDashField.setVisible(false);
					         }
					
					
					
					if (pageDispCtrlsVisible.equals("Y"))
					{
						fitWidthButton.setVisible(true);
						fitPageButton.setVisible(true);
						actualSizeButton.setVisible(true);
						// Three display buttons are counted from the height of the first, plus one
						// pixel each.
						toolbarHeightSum = toolbarHeightSum + (3 * fitWidthButton.getPreferredSize().height) + 3;
						
						
						if (layoutMode.equals("HORIZONTAL"))
						fitSeparatorLabel.setVisible(true);
						else
						{ fitDashField.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + fitDashField.getPreferredSize().height + 2;
						}
					}else if (pageDispCtrlsVisible.equals("N"))
					         {
						      fitWidthButton.setVisible(false);
						      fitPageButton.setVisible(false);
						      actualSizeButton.setVisible(false);
						      fitSeparatorLabel.setVisible(false);
						      fitDashField.setVisible(false);
					         }
					
					
					if (rotationCtrlsVisible.equals("Y"))
					{
						rotateACWButton.setVisible(true);
						rotateCWButton.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + (2 * rotateACWButton.getPreferredSize().height) + 2;
						if (layoutMode.equals("HORIZONTAL"))
						rotateSeparatorLabel.setVisible(true);
						else
						{rotateDashField.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + rotateDashField.getPreferredSize().height + 2;
						}
					}
					else if (rotationCtrlsVisible.equals("N"))
					         {
						      rotateACWButton.setVisible(false);
						      rotateCWButton.setVisible(false);
						      rotateSeparatorLabel.setVisible(false);
						      rotateDashField.setVisible(false);
					         }
					
					if (delPageCtrlsVisible.equals("Y"))
					{
						delCurrPageButton.setVisible(true);
						deletePagesButton.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + (2 * delCurrPageButton.getPreferredSize().height) + 2;
						if (layoutMode.equals("HORIZONTAL"))
						deleteSeparatorLabel.setVisible(true);
						else {
						deleteDashField.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + deleteDashField.getPreferredSize().height + 2;
						}
					}
					else if (delPageCtrlsVisible.equals("N"))
					         {
						      delCurrPageButton.setVisible(false);
						      deletePagesButton.setVisible(false);
						      deleteSeparatorLabel.setVisible(false);
						      deleteDashField.setVisible(false);
					         }
					
					
					if (addPgDocCtrlsVisible.equals("Y"))
					{
						addBeforeButton.setVisible(true);
						addAfterButton.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + (2 * addBeforeButton.getPreferredSize().height) + 2;
						if (layoutMode.equals("HORIZONTAL"))
						addSeparatorLabel.setVisible(true);
						else{
						addDashField.setVisible(true);}
					}
					else if (addPgDocCtrlsVisible.equals("N"))
					         {
						      addBeforeButton.setVisible(false);
						      addAfterButton.setVisible(false);
						      addSeparatorLabel.setVisible(false);
						      addDashField.setVisible(false);
					         }
					
					
					
					if (magnifierCtrlsVisible.equals("Y"))
					{
						magnifierButton.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + magnifierButton.getPreferredSize().height + 1;
						magnifierScaleBox.setVisible(true);
						magnifierSizeBox.setVisible(true);
						// The size and scale boxes are counted as two of the same height, plus the
						// magnifier button above them.
						toolbarHeightSum = toolbarHeightSum + (2 * magnifierSizeBox.getPreferredSize().height) + 2;
						if (layoutMode.equals("HORIZONTAL"))
						{
						sizeLabel.setVisible(true);
						scaleLabel.setVisible(true);
						magnifierSeparatorLabel.setVisible(true);
						}else
						{
						sizeCaptionField.setVisible(true);
						scaleCaptionField.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + (2 * sizeCaptionField.getPreferredSize().height) + 2;
						magnifierDashField.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + magnifierDashField.getPreferredSize().height + 2;
						}
					}
					else if (magnifierCtrlsVisible.equals("N"))
					         {
						      magnifierButton.setVisible(false);
						      sizeLabel.setVisible(false);
						      scaleLabel.setVisible(false);
						      sizeCaptionField.setVisible(false);
						      scaleCaptionField.setVisible(false);
						      magnifierSizeBox.setVisible(false);
						      magnifierScaleBox.setVisible(false);
						      magnifierSeparatorLabel.setVisible(false);
						      magnifierDashField.setVisible(false);
					         }
					
					if (cropCtrlsVisible.equals("Y"))
					{
						enableCropButton.setVisible(true);
						cropOnReleaseCheckBox.setVisible(true);
						cropButton.setVisible(true);
						// enableCropButton and cropButton are counted as two buttons. The check
						// box adds its own height.
						toolbarHeightSum = toolbarHeightSum + (2 * enableCropButton.getPreferredSize().height) + 2;
						toolbarHeightSum = toolbarHeightSum + cropOnReleaseCheckBox.getPreferredSize().height
								+ 1;
						if (layoutMode.equals("HORIZONTAL"))
						{
							colorLabel.setVisible(true);
							formatLabel.setVisible(true);
							cropSeparatorLabel.setVisible(true);
						}
						else
						{
							cropReleaseCaptionField.setVisible(true);
							cropDashField.setVisible(true);
							}
					}
					else if (cropCtrlsVisible.equals("N"))
					         {
						      colorLabel.setVisible(false);
						      formatLabel.setVisible(false);
						      cropReleaseCaptionField.setVisible(false);
						      enableCropButton.setVisible(false);
						      cropOnReleaseCheckBox.setVisible(false);
						      cropButton.setVisible(false);
						      cropSeparatorLabel.setVisible(false);
						      cropDashField.setVisible(false);
					         }
					
				
					// This runs after the crop group and overrides the visibility it set for
					// formatLabel, cropReleaseCaptionField and cropOnReleaseCheckBox. It has an effect only when
					// cropCtrlsVisible is "Y". In VERTICAL, cropReleaseCaptionField's height is added here, not
					// in the crop group.
					if (cropCtrlsVisible.equals("Y") && cropWhenMouseRelVisible.equals("Y"))
					         {
									if (layoutMode.equals("HORIZONTAL"))
									{
										formatLabel.setVisible(true);}else{
									cropReleaseCaptionField.setVisible(true);
									toolbarHeightSum = toolbarHeightSum + cropReleaseCaptionField.getPreferredSize().height
											+ 1;}
								
								cropOnReleaseCheckBox.setVisible(true);
						         }
					else if (cropCtrlsVisible.equals("Y") && cropWhenMouseRelVisible.equals("N"))
			         {
								
										formatLabel.setVisible(false);
								cropReleaseCaptionField.setVisible(false);
								cropOnReleaseCheckBox.setVisible(false);
								}
				
					if (imageEditCtrlsVisible.equals("Y"))
					         {
								mirrorButton.setVisible(true);
								flipButton.setVisible(true);
								grayscaleButton.setVisible(true);
								resizeImageButton.setVisible(true);
								restoreButton.setVisible(true);
								toolbarHeightSum = toolbarHeightSum + (4 * mirrorButton.getPreferredSize().height) + 4;
								if (layoutMode.equals("HORIZONTAL"))
									editSeparatorLabel.setVisible(true);
                                 else{editDashField.setVisible(true);
								toolbarHeightSum = toolbarHeightSum + editDashField.getPreferredSize().height + 2;}
						         }
					else if (imageEditCtrlsVisible.equals("N"))
			         {
								mirrorButton.setVisible(false);
								flipButton.setVisible(false);
								grayscaleButton.setVisible(false);
								resizeImageButton.setVisible(false);
								restoreButton.setVisible(false);
								editSeparatorLabel.setVisible(false);
								editDashField.setVisible(false);
								}
					// This comes after the image edit group, so this setting decides
					// restoreButton's final visibility.
					if (restoreOrigVisible.equals("Y"))
			         {
								restoreButton.setVisible(true);
								toolbarHeightSum = toolbarHeightSum + restoreButton.getPreferredSize().height + 1;
						         }
						else if (restoreOrigVisible.equals("N"))
			         {
								restoreButton.setVisible(false);
								}
					// The close button follows its own flag and takes 1 extra pixel when shown.
					if (clearDocVisible.equals("Y"))
			         {
						closeButton.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + closeButton.getPreferredSize().height + 1;
						         }
					else {closeButton.setVisible(false);}
					  
					if (reloadDocBtnVisible.equals("Y"))
			         {
						reloadDocButton.setVisible(true);
						toolbarHeightSum = toolbarHeightSum + reloadDocButton.getPreferredSize().height + 1;
						        
					}else  reloadDocButton.setVisible(false);
					  }
						
				// The document name parts are shown or hidden whatever the control-row settings
				// are.
				if(docFieldVisible.equals("Y")  )
				{
				 
					documentLabel.setVisible(true);
					docNameField.setVisible(true);
					fileLabel.setVisible(true);
				}
				else
				{
				
					documentLabel.setVisible(false);
					docNameField.setVisible(false);
					fileLabel.setVisible(false);
				}
				
				// All eight page-navigation controls are switched together.
				if( pageNavCtrlsVisible.equals("Y"))
				{
					 
					firstPageButton.setVisible(true);
					prevPageButton.setVisible(true);
					nextPageButton.setVisible(true);
					lastPageButton.setVisible(true);
					pageNumberCombo.setVisible(true);
					pageCaptionLabel.setVisible(true);
						ofLabel.setVisible(true);
						pageCountField.setVisible(true);
				}
				else
				{
					
					firstPageButton.setVisible(false);
					prevPageButton.setVisible(false);
					nextPageButton.setVisible(false);
					lastPageButton.setVisible(false);
					pageNumberCombo.setVisible(false);
					 pageCaptionLabel.setVisible(false);
						ofLabel.setVisible(false);
						
						 pageCountField.setVisible(false);
				}
				
				if( docInfoVisible.equals("Y"))
				{
					fileSizeLabel.setVisible(true);
					fileSizeField.setVisible(true);
					pageWidthLabel.setVisible(true);
						widthField.setVisible(true);
						widthUnitLabel.setVisible(true);
						pageHeightLabel.setVisible(true);
						heightField.setVisible(true);
						heightUnitLabel.setVisible(true);
				}
				else
				{
					fileSizeLabel.setVisible(false);
					fileSizeField.setVisible(false);
					pageWidthLabel.setVisible(false);
					widthField.setVisible(false);
					widthUnitLabel.setVisible(false);
					pageHeightLabel.setVisible(false);
					heightField.setVisible(false);
					heightUnitLabel.setVisible(false);}
				
				   // The VERTICAL column shows only when some control row is visible. Other
				   // layouts always hide it.
				   if( layoutMode.equals("VERTICAL") && !allRowsHidden  ){
					   mainPanel.setVisible(true);
					   footerPanel.validate();
						footerPanel.repaint();
						mainPanel.validate();
						mainPanel.repaint();
					   }else{mainPanel.setVisible(false);}

				// A final pixel finishes the sum, so a column with nothing in it still measures 1.
				toolbarHeightSum = toolbarHeightSum + 1;
				ImageUtils.log(indent + "Actual VertTbar Height of shown controls: "
						+ toolbarHeightSum);
			
			
				// This must come after the height sum, so the panels are sized from the final
				// toolbarHeightSum.
				resizeViewerPanels("configureToolbar()");
		
	}
	
	/**
	 * anImageOff names both icons: "/icons/<name>.gif" for the normal state and
	 * "/icons/<name>_off.gif" for the disabled state. A mnemonic of -1 means none.
	 */
	private JButton createButton(String anImageOff, String aCommand, int mnemonic, String aToolTip)
    {
        // Create and initialize the button.
        JButton aButton = new JButton();
        aButton.setActionCommand(aCommand);
        aButton.setToolTipText(aToolTip);
        aButton.setMargin(noInsets);
        aButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Passing -1 leaves the button with no keyboard mnemonic.
        if (mnemonic != -1) {
            aButton.setMnemonic(mnemonic);
        }

        aButton.addActionListener(actionListener);
      
        String res = "/icons/"+anImageOff+".gif";
        URL imgURL = DocumentViewerPanel.class.getResource(res);
        // Both icon resources must exist, because the looked-up URL goes straight into ImageIcon.
        aButton.setIcon(new ImageIcon(imgURL));
        
        res = "/icons/"+anImageOff+"_off.gif";
        imgURL = DocumentViewerPanel.class.getResource(res);
        aButton.setDisabledIcon(new ImageIcon(imgURL));
        
        return aButton;
    }

    // Fills the toolbar panel; separators are text fields in vertical layout, labels otherwise
    private void buildToolbar() {
        // Controls appear in the order they are added, since footerPanel uses a flow or box
        // layout. The visibility code in applyToolbarSettings follows the same groups.
        this.printDocButton = createButton("printDoc", "EIS_printDoc", KeyEvent.VK_P, "Print Document");
        this.footerPanel.add(this.printDocButton);
        // In VERTICAL, each group ends with a grey dashed field. In other layouts a separator icon
        // label is used.
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.printDashField = new JTextField(12);
            this.printDashField.setBorder(this.rowBorder);
            this.printDashField.setEditable(false);
            this.printDashField.setMaximumSize(this.printDashField.getPreferredSize());
            this.printDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.printDashField.setText("--------");
            this.printDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.printDashField);
            this.footerPanel.validate();
            this.footerPanel.repaint();
        } else {
            this.footerPanel.add(this.printSeparatorLabel);
        }
        this.saveDocPrefsButton = createButton("save", "EIS_saveDocPrefs", KeyEvent.VK_S, "Save Document Preferences");
        this.footerPanel.add(this.saveDocPrefsButton);
        this.saveDocButton = createButton("saveDoc", "EIS_saveDoc", KeyEvent.VK_S, "Save Document");
        this.footerPanel.add(this.saveDocButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.saveDashField = new JTextField(12);
            this.saveDashField.setBorder(this.rowBorder);
            this.saveDashField.setEditable(false);
            this.saveDashField.setMaximumSize(this.saveDashField.getPreferredSize());
            this.saveDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.saveDashField.setText("--------");
            this.saveDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.saveDashField);
        } else {
            this.footerPanel.add(this.saveSeparatorLabel);
        }
        this.zoomStepCombo = new JComboBox<>();
        this.zoomStepCombo.setPrototypeDisplayValue("100");
        this.zoomStepCombo.setMaximumSize(this.zoomStepCombo.getPreferredSize());

        // Zoom step choices 1 to 10. EIS_zoomF turns a choice n into a ratio of 0.n, and 10 into
        // 1.0.
        int zoomLevelValues[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        int selectedReduction = 0;

        // selectedReduction moves forward with j, so the items are added in order as Integers.
        for (int j = 0; j < zoomLevelValues.length; j++) {
            this.zoomStepCombo.addItem(zoomLevelValues[selectedReduction++]);
        }
        this.zoomStepCombo.setMaximumRowCount(10);
        this.zoomStepCombo.setFont(this.labelFont);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.zoomByField = new JTextField(5);
            this.zoomByField.setBorder(this.looseBorder);
            this.zoomByField.setEditable(false);
            this.zoomByField.setMaximumSize(this.zoomByField.getPreferredSize());
            this.zoomByField.setHorizontalAlignment(SwingConstants.CENTER);
            this.zoomByField.setText("Zoom By");
            this.footerPanel.add(this.zoomByField);
        } else {
            this.zoomByLabel = new JLabel("Zoom By:");
            this.footerPanel.add(this.zoomByLabel);
        }
        this.footerPanel.add(this.zoomStepCombo);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            // A 5-pixel gap under the combo in VERTICAL. applyToolbarSettings counts it in its
            // extra 6 pixels.
            this.footerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        } else {
            if (this.layoutMode.equalsIgnoreCase("HORIZONTAL")) {
                this.footerPanel.add(new JLabel(" "));
            }
        }

        // The default is chosen before ZoomSelectionListener is attached, so it causes no zoom
        // event.
        this.zoomStepCombo.setSelectedIndex(2);
        this.zoomStepCombo.addActionListener(new ZoomSelectionListener(this));

        this.zoomInButton = createButton("zoomIn", "EIS_zoomin", KeyEvent.VK_PLUS, "Zoom In");
        this.footerPanel.add(this.zoomInButton);
        this.zoomOutButton = createButton("zoomOut", "EIS_zoomout", KeyEvent.VK_MINUS, "Zoom Out");
        this.footerPanel.add(this.zoomOutButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.zoomDashField = new JTextField(12);
            this.zoomDashField.setBorder(this.rowBorder);
            this.zoomDashField.setEditable(false);
            this.zoomDashField.setMaximumSize(this.zoomDashField.getPreferredSize());
            this.zoomDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.zoomDashField.setText("--------");
            this.zoomDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.zoomDashField);
        } else {
            this.footerPanel.add(this.zoomSeparatorLabel);
        }
        this.fitWidthButton = createButton("fitWidth", "EIS_fitWidth", KeyEvent.VK_W, "Fit to Width");
        this.footerPanel.add(this.fitWidthButton);
        this.fitPageButton = createButton("fitPage", "EIS_fitPage", KeyEvent.VK_H, "Fit to Page");
        this.footerPanel.add(this.fitPageButton);
        this.actualSizeButton = createButton("actualSize", "EIS_actualSize", KeyEvent.VK_A, "Display Actual Size");
        this.footerPanel.add(this.actualSizeButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.fitDashField = new JTextField(12);
            this.fitDashField.setBorder(this.rowBorder);
            this.fitDashField.setEditable(false);
            this.fitDashField.setMaximumSize(this.fitDashField.getPreferredSize());
            this.fitDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.fitDashField.setText("--------");
            this.fitDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.fitDashField);
        } else {
            this.footerPanel.add(this.fitSeparatorLabel);
        }
        this.rotateACWButton = createButton("rotateACW", "EIS_rotateACW", -1, "Rotate Anti-Clockwise");
        this.footerPanel.add(this.rotateACWButton);
        this.rotateCWButton = createButton("rotateCW", "EIS_rotateCW", -1, "Rotate Clockwise");
        this.footerPanel.add(this.rotateCWButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.rotateDashField = new JTextField(12);
            this.rotateDashField.setBorder(this.rowBorder);
            this.rotateDashField.setEditable(false);
            this.rotateDashField.setMaximumSize(this.rotateDashField.getPreferredSize());
            this.rotateDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.rotateDashField.setText("--------");
            this.rotateDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.rotateDashField);
        } else {
            this.footerPanel.add(this.rotateSeparatorLabel);
        }
        this.delCurrPageButton = createButton("deletePage", "EIS_delCurrPage", KeyEvent.VK_DELETE, "Delete Current Page");
        this.footerPanel.add(this.delCurrPageButton);
        this.deletePagesButton = createButton("deletePages", "EIS_delPages", -1, "Delete Pages");
        this.footerPanel.add(this.deletePagesButton);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.deleteDashField = new JTextField(12);
            this.deleteDashField.setBorder(this.rowBorder);
            this.deleteDashField.setEditable(false);
            this.deleteDashField.setMaximumSize(this.deleteDashField.getPreferredSize());
            this.deleteDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.deleteDashField.setText("--------");
            this.deleteDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.deleteDashField);
        } else {
            this.footerPanel.add(this.deleteSeparatorLabel);
        }

        // The commands "EIS_+addO" and "EIS_addO+" map to the handlers that insert a page before
        // or after the current page.
        this.addBeforeButton = createButton("addDocBefore", "EIS_+addO", -1, "Add 1 Page Before Current Page from Document");
        this.footerPanel.add(this.addBeforeButton);
        this.addAfterButton = createButton("addDocAfter", "EIS_addO+", -1, "Add 1 Page After Current Page from Document");
        this.footerPanel.add(this.addAfterButton);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.addDashField = new JTextField(12);
            this.addDashField.setBorder(this.rowBorder);
            this.addDashField.setEditable(false);
            this.addDashField.setMaximumSize(this.addDashField.getPreferredSize());
            this.addDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.addDashField.setText("--------");
            this.addDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.addDashField);
        } else {
            this.footerPanel.add(this.addSeparatorLabel);
        }

        this.magnifierButton = createButton("useMagnifier", "EIS_useMagnifier", -1, "Use Magnifier");
        this.footerPanel.add(this.magnifierButton);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            // Caption fields stand in for labels in VERTICAL so they look like the dashed
            // separators.
            this.sizeCaptionField = new JTextField(4);
            this.sizeCaptionField.setBorder(this.looseBorder);
            this.sizeCaptionField.setEditable(false);
            // The width comes from zoomByField, which is created only in the earlier VERTICAL
            // zoom-label step. That step must stay ahead of this one.
            this.sizeCaptionField.setMaximumSize(this.zoomByField.getPreferredSize());
            this.sizeCaptionField.setHorizontalAlignment(SwingConstants.CENTER);
            this.sizeCaptionField.setText("Size");
            this.footerPanel.add(this.sizeCaptionField);
        } else {
            this.sizeLabel = new JLabel(" Size:");
            this.footerPanel.add(this.sizeLabel);
        }

        // Lens sizes in pixels. Index 2, "300", is chosen before the listener is added, so no
        // EIS_setMagnifierSize event fires.
        String imageSizes[] = { "200", "250", "300", "350", "400" };
        this.magnifierSizeBox = new JComboBox<>(imageSizes);
        this.magnifierSizeBox.setSelectedIndex(2);
        this.magnifierSizeBox.setActionCommand("EIS_setMagnifierSize");
        this.magnifierSizeBox.addActionListener(this.actionListener);
        this.magnifierSizeBox.setPrototypeDisplayValue("2000");
        this.magnifierSizeBox.setMaximumSize(this.magnifierSizeBox.getPreferredSize());
        this.magnifierSizeBox.setFont(this.labelFont);
        this.footerPanel.add(this.magnifierSizeBox);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.scaleCaptionField = new JTextField(4);
            this.scaleCaptionField.setBorder(this.looseBorder);
            this.scaleCaptionField.setEditable(false);
            // Uses zoomByField's size for the same reason as the Size label above, so it shares
            // the same ordering dependency.
            this.scaleCaptionField.setMaximumSize(this.zoomByField.getPreferredSize());
            this.scaleCaptionField.setHorizontalAlignment(SwingConstants.CENTER);
            this.scaleCaptionField.setText("Scale");
            this.footerPanel.add(this.scaleCaptionField);
        } else {
            this.scaleLabel = new JLabel(" Scale:");
            this.footerPanel.add(this.scaleLabel);
        }

        // Magnifier factors. Index 1, "2.0", matches magnifierScale and is also chosen before the
        // listener is attached.
        String qualityValues[] = { "1.5", "2.0", "2.5", "3.0", "3.5", "4.0" };
        this.magnifierScaleBox = new JComboBox<>(qualityValues);
        this.magnifierScaleBox.setSelectedIndex(1);
        this.magnifierScaleBox.setActionCommand("EIS_setMagnifierScale");
        this.magnifierScaleBox.addActionListener(this.actionListener);
        this.magnifierScaleBox.setPrototypeDisplayValue("1.50");
        this.magnifierScaleBox.setMaximumSize(this.magnifierScaleBox.getPreferredSize());
        this.magnifierScaleBox.setFont(this.labelFont);
        this.footerPanel.add(this.magnifierScaleBox);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.magnifierDashField = new JTextField(12);
            this.magnifierDashField.setBorder(this.rowBorder);
            this.magnifierDashField.setEditable(false);
            this.magnifierDashField.setMaximumSize(this.magnifierDashField.getPreferredSize());
            this.magnifierDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.magnifierDashField.setText("--------");
            this.magnifierDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.magnifierDashField);
        } else {
            this.footerPanel.add(this.magnifierSeparatorLabel);
        }

        this.enableCropButton = createButton("enableCrop", "IE_enableCrop", -1, "Enable Crop");
        this.footerPanel.add(this.enableCropButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.cropReleaseCaptionField = new JTextField(10);
            this.cropReleaseCaptionField.setBorder(this.looseBorder);
            this.cropReleaseCaptionField.setEditable(false);
            this.cropReleaseCaptionField.setMaximumSize(this.cropReleaseCaptionField.getPreferredSize());
            this.cropReleaseCaptionField.setHorizontalAlignment(SwingConstants.CENTER);
            this.cropReleaseCaptionField.setText("Crop Mse Rel");
            this.footerPanel.add(this.cropReleaseCaptionField);
            this.cropOnReleaseCheckBox = new JCheckBox();
            this.cropOnReleaseCheckBox.setToolTipText("Crop on Mouse Released?");
            this.cropOnReleaseCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
            this.cropOnReleaseCheckBox.setBorder(this.looseBorder);
            this.cropOnReleaseCheckBox.setIcon(null);
            this.cropOnReleaseCheckBox.setIconTextGap(0);
        } else {
            // In HORIZONTAL the check box carries its own caption. VERTICAL uses the separate
            // caption field instead.
            this.cropOnReleaseCheckBox = new JCheckBox("Crop on Mouse Released?");
        }
        // The check box starts unselected and disabled. setButtonsEnabled with a crop argument of
        // "ON" enables it once cropping starts.
        this.cropOnReleaseCheckBox.setSelected(false);
        this.cropOnReleaseCheckBox.setEnabled(false);
        this.cropOnReleaseCheckBox.addItemListener(this);
        this.footerPanel.add(this.cropOnReleaseCheckBox);
        // The Crop Image button starts disabled, like the check box. Only a crop argument of "ON"
        // enables it.
        this.cropButton = createButton("cropImage", "IE_cropImage", -1, "Crop Image");
        this.cropButton.setEnabled(false);
        this.footerPanel.add(this.cropButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.cropDashField = new JTextField(12);
            this.cropDashField.setBorder(this.rowBorder);
            this.cropDashField.setEditable(false);
            this.cropDashField.setMaximumSize(this.cropDashField.getPreferredSize());
            this.cropDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.cropDashField.setText("--------");
            this.cropDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.cropDashField);
        } else {
            this.footerPanel.add(this.cropSeparatorLabel);
        }
        this.mirrorButton = createButton("mirrorImage", "IE_mirrorImage", KeyEvent.VK_H, "Flip Image Horizontally");
        this.footerPanel.add(this.mirrorButton);
        this.flipButton = createButton("flipImage", "IE_flipImage", KeyEvent.VK_V, "Flip Image Vertically");
        this.footerPanel.add(this.flipButton);
        this.grayscaleButton = createButton("convGrayscale", "IE_convGrayscale", KeyEvent.VK_G, "Convert to Grayscale");
        this.footerPanel.add(this.grayscaleButton);
        this.resizeImageButton = createButton("resizeImage", "IE_scaleImage", KeyEvent.VK_Z, "Resize Image");
        this.footerPanel.add(this.resizeImageButton);
        this.restoreButton = createButton("restoreImage", "IE_restoreOrigImage", -1, "Restore Original Image");
        this.footerPanel.add(this.restoreButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.editDashField = new JTextField(12);
            this.editDashField.setBorder(this.rowBorder);
            this.editDashField.setEditable(false);
            this.editDashField.setMaximumSize(this.editDashField.getPreferredSize());
            this.editDashField.setHorizontalAlignment(SwingConstants.CENTER);
            this.editDashField.setText("--------");
            this.editDashField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.editDashField);
        } else {
            this.footerPanel.add(this.editSeparatorLabel);
        }
        this.closeButton = createButton("clearDoc", "EIS_close", KeyEvent.VK_C, "Close Document");
        this.footerPanel.add(this.closeButton);
        this.reloadDocButton = createButton("reloadDoc", "EIS_reloadDoc", KeyEvent.VK_R, "Reload Last Opened Document");
        this.footerPanel.add(this.reloadDocButton);
        // With direct access, two more buttons are added, both showing the openFile icon. They are
        // not stored in fields, so setButtonsEnabled and applyToolbarSettings never change them.
        if (EIM_Applet.appletAccess.equals("DIRECT")) {
            JButton button = createButton("openFile", "openFile", -1, "Load Document");

            this.footerPanel.add(button);
            JButton httpUploadButton = createButton("openFile", "updateDocument", -1, "HTTP Upload");

            this.footerPanel.add(httpUploadButton);
        }
    }

    /**
     * Enables page navigation buttons from the page count and the selected index in
     * pageNumberCombo. Checks run in order: a single page or "OFF" disables all four. Index 0 of
     * several pages disables first and previous. The last index disables next and last. The
     * last-page button is only ever enabled when allPagesCached is true. Otherwise it keeps its
     * current state.
     */
    final void updatePageNavButtons(String navEnabled) {
        ImageUtils.log(deepIndent + "pageNavigation(), Setting pageNavigation buttons, totPages: " + this.totalPages);
        // States are chosen in order: OFF, then NONFIRST, then NONLAST. Example: with 5 pages and
        // index 4 selected, the state is NONLAST, so next and last are disabled.
        String enabledStatus = "ON";
        if (this.totalPages == 1 || navEnabled == "OFF") {
            enabledStatus = "OFF";
        } else if ((this.totalPages > 1) && (this.pageNumberCombo.getSelectedIndex() == 0)) {
            enabledStatus = "NONFIRST";
        } else if (this.pageNumberCombo.getSelectedIndex() == this.totalPages - 1 && this.totalPages > 0) {
            enabledStatus = "NONLAST";
        }
        switch (enabledStatus) {
            case "ON":
                this.firstPageButton.setEnabled(true);
                this.prevPageButton.setEnabled(true);
                this.nextPageButton.setEnabled(true);
                // Last Page is enabled only once every page is cached. Otherwise it keeps whatever
                // state it had.
                if (this.allPagesCached) {
                    this.lastPageButton.setEnabled(true);
                }
                break;
            case "NONFIRST":
                this.firstPageButton.setEnabled(false);
                this.prevPageButton.setEnabled(false);
                this.nextPageButton.setEnabled(true);
                if (this.allPagesCached) {
                    this.lastPageButton.setEnabled(true);
                }
                break;
            case "NONLAST":
                this.firstPageButton.setEnabled(true);
                this.prevPageButton.setEnabled(true);
                this.nextPageButton.setEnabled(false);
                // On the last page both forward buttons are disabled whatever allPagesCached is.
                this.lastPageButton.setEnabled(false);
                break;
            default:
                this.firstPageButton.setEnabled(false);
                this.prevPageButton.setEnabled(false);
                this.nextPageButton.setEnabled(false);
                this.lastPageButton.setEnabled(false);
                break;
        }
    }

    void refreshPageInfo(String actionType, int pageIndex) {
        ImageUtils.log(deepIndent + "refreshPageInfo(), action: " + actionType + ", PageVal: " + pageIndex);
        // The page count is written first, so it shows even when the document is about to close.
        this.pageCountField.setText(Integer.toString(this.totalPages));
        // && binds tighter than ||, so the combo is refilled after a delete that left pages, or
        // after any AddPage or Acquire.
        if (actionType.equals("Delete") && this.totalPages > 0 || actionType.equals("AddPage") || actionType.equals("Acquire")) {
            populatePageList();
        }
        // Deleting the last page closes the document, then enables the open and reload buttons so
        // another one can be loaded.
        if (this.totalPages == 0 && actionType.equalsIgnoreCase("Delete")) {
            this.pageCountField.setText("");
            ImageUtils.log("totPages = 0, docClosed: " + this.docClosed + ", clearing Image Viewer...");
            handleEvent("EIS_close", "", "", "", 0, 0);
            this.openButton.setEnabled(true);
            this.reloadDocButton.setEnabled(true);
        } else {
            this.hasSelection = false;
            // The combo is zero-based and currentExternalPage one-based, so page 3 selects index
            // 2.
            int currPageIndex = this.currentExternalPage - 1;
            // hasSelection is false while the combo is set from code, then true again.
            this.pageNumberCombo.setSelectedIndex(currPageIndex);
            this.hasSelection = true;

            ImageUtils.log(deepIndent + "Calling pageNavigation from refreshPageInfo");
            updatePageNavButtons("ON");
            ImageUtils.log(deepIndent + "END of refreshPageInfo\n");

            String message;
            ImageIcon statusIcon;
            // Example: with 5 pages, index 0 gives "At first page.", index 4 "At last page." and
            // index 2 a blank message with atPageBoundary false.
            if (currPageIndex == 0 && this.totalPages == 1) {
                message = "This is the ONLY page.";
                statusIcon = this.infoIcon;
                this.atPageBoundary = true;
            } else if (currPageIndex == 0 && this.totalPages != 1) {
                message = "At first page.";
                statusIcon = this.infoIcon;
                this.atPageBoundary = true;
            } else if (currPageIndex == this.totalPages - 1) {
                message = "At last page.";
                statusIcon = this.infoIcon;
                this.atPageBoundary = true;
            } else {
                message = " ";
                statusIcon = null;
                this.atPageBoundary = false;
            }
            // A boundary message appears only when the status bar, info messages and assist
            // messages are all "Y". Otherwise the label is cleared.
            if (this.statusBarVisible.equalsIgnoreCase("Y") && this.infoWarnMsgVisible.equalsIgnoreCase("Y") && this.assistMsgVisible.equalsIgnoreCase("Y")) {
                refreshStatusLabel(this.infoColor, message, statusIcon);
            } else {
                clearStatusLabel();
            }
        }
    }

    /**
     * Returns false and shows a modal error dialog when no pages are loaded. The message is also
     * kept in lastOperationError.
     */
    final boolean checkDocumentOpen() {
        if (this.totalPages == 0) {
            this.errorMessage = "No Document has been opened yet.";
            JOptionPane.showMessageDialog(null, this.errorMessage, "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
            this.lastOperationError = this.errorMessage;
            return false;
        } else {
            return true;
        }
    }

    private void populatePageList() {
        ImageUtils.log(deepIndent + "poplgotoPageFldList(), totPages: " + this.totalPages);
        this.hasSelection = false;
        // An empty document still gets one combo item, because the count is forced to 1.
        // totalPages itself is changed, not just the combo.
        if (this.totalPages == 0) {
            this.totalPages = 1;
        }
        this.pageNumberCombo.removeAllItems();
        for (int i = 0; i < this.totalPages; i++) {
            // Items are Integer page numbers from 1 to totalPages, so selecting index i means page
            // i + 1.
            this.pageNumberCombo.addItem(i + 1);
        }
        this.hasSelection = true;
    }

    /**
     * onOff and cropEnabled work independently. Values other than "ON" or "OFF" leave that group
     * unchanged.
     */
    final void setButtonsEnabled(String onOff, String cropEnabled) {
        ImageUtils.log(indent + "btnsEnableDisable(), stdBtnsOnOff: " + onOff + ", cropOnOff: " + cropEnabled);
        // "OFF" disables every standard control, including the Document Manager, crop and
        // magnifier controls.
        if (onOff == "OFF") {
            this.openButton.setEnabled(false);
            this.reloadDocButton.setEnabled(false);
            this.closeButton.setEnabled(false);
            this.printDocButton.setEnabled(false);
            this.saveDocPrefsButton.setEnabled(false);
            this.saveDocButton.setEnabled(false);
            this.zoomInButton.setEnabled(false);
            this.zoomOutButton.setEnabled(false);
            this.fitWidthButton.setEnabled(false);
            this.fitPageButton.setEnabled(false);
            this.actualSizeButton.setEnabled(false);
            this.rotateACWButton.setEnabled(false);
            this.rotateCWButton.setEnabled(false);
            this.delCurrPageButton.setEnabled(false);
            this.deletePagesButton.setEnabled(false);
            this.addBeforeButton.setEnabled(false);
            this.addAfterButton.setEnabled(false);
            this.firstPageButton.setEnabled(false);
            this.prevPageButton.setEnabled(false);
            this.nextPageButton.setEnabled(false);
            this.lastPageButton.setEnabled(false);
            this.cropButton.setEnabled(false);
            this.mirrorButton.setEnabled(false);
            this.flipButton.setEnabled(false);
            this.grayscaleButton.setEnabled(false);
            this.resizeImageButton.setEnabled(false);
            this.restoreButton.setEnabled(false);
            this.magnifierButton.setEnabled(false);
            this.enableCropButton.setEnabled(false);
            this.zoomStepCombo.setEnabled(false);
            this.magnifierSizeBox.setEnabled(false);
            this.magnifierScaleBox.setEnabled(false);
        } else if (onOff == "ON") {
            this.openButton.setEnabled(true);
            this.reloadDocButton.setEnabled(true);
            this.closeButton.setEnabled(true);
            this.printDocButton.setEnabled(true);
            this.saveDocPrefsButton.setEnabled(true);
            this.saveDocButton.setEnabled(true);
            this.zoomInButton.setEnabled(true);
            this.zoomOutButton.setEnabled(true);
            this.fitWidthButton.setEnabled(true);
            this.fitPageButton.setEnabled(true);
            this.actualSizeButton.setEnabled(true);
            this.rotateACWButton.setEnabled(true);
            this.rotateCWButton.setEnabled(true);
            this.delCurrPageButton.setEnabled(true);
            this.deletePagesButton.setEnabled(true);
            this.addBeforeButton.setEnabled(true);
            this.addAfterButton.setEnabled(true);
            this.firstPageButton.setEnabled(true);
            this.prevPageButton.setEnabled(true);
            this.nextPageButton.setEnabled(true);
            this.mirrorButton.setEnabled(true);
            this.flipButton.setEnabled(true);
            this.grayscaleButton.setEnabled(true);
            this.resizeImageButton.setEnabled(true);
            this.magnifierButton.setEnabled(true);
            this.enableCropButton.setEnabled(true);
            // "ON" leaves cropButton alone. Only a crop argument of "ON" can enable it.
            this.restoreButton.setEnabled(true);
            this.zoomStepCombo.setEnabled(true);
            this.magnifierSizeBox.setEnabled(true);
            this.magnifierScaleBox.setEnabled(true);
            // Last Page is enabled only once all pages are cached, as in updatePageNavButtons.
            if (this.allPagesCached) {
                this.lastPageButton.setEnabled(true);
            }
        }
        if (cropEnabled == "ON") {
            this.cropOnReleaseCheckBox.setEnabled(true);
            this.cropButton.setEnabled(true);
        } else if (cropEnabled == "OFF") {
            this.cropOnReleaseCheckBox.setEnabled(false);
            this.cropButton.setEnabled(false);
        }
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        ItemSelectable itemSelectable;
        // Only the crop check box and combo boxes are handled. Item events from other sources are
        // ignored.
        if ((itemSelectable = event.getItemSelectable()) instanceof JCheckBox) {
            this.changedCheckBox = (JCheckBox) event.getSource();
            if (this.changedCheckBox == this.cropOnReleaseCheckBox) {
                ImageUtils.log(indent + "Crop when Mouse Release Selected? " + cropOnReleaseCheckBox.isSelected());
                // When deselected, cropping needs the Crop Image button, so
                // it is shown. When selected, the crop happens on mouse release and the button is
                // hidden.
                if (event.getStateChange() == ItemEvent.DESELECTED) {
                    this.cropOnRelease = false;
                    this.cropButton.setVisible(true);
                } else {
                    this.cropOnRelease = true;
                    this.cropButton.setVisible(false);
                }
                // Applies the shared visibility rule, which only acts while enableCropButton is
                // visible.
                setCropImageButtonVisibility();
                ImageUtils.log(indent + "Crop when Mouse Released set to: " + this.cropOnRelease);
                return;
            }
        } else if (itemSelectable instanceof JComboBox) {
            this.changedCombo = (JComboBox) event.getSource();
            // While a document is loading or pages are being deleted, combo changes come from
            // code, so they are ignored.
            if (this.lastAction == "LOADDOC" || this.lastAction.startsWith("DELPAGE")) {
                return;
            }
            if (this.changedCombo == this.pageNumberCombo) {
                // Only selections count. The deselect event that precedes each change is
                // skipped.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    // A selection that started in the thumbnail list is not copied back to it, so
                    // the two never loop.
                    if (this.lastAction != "SELTHUMB") {
                        int selIndex = this.pageNumberCombo.getSelectedIndex();
                        // Keeps the thumbnail list on the same page as the combo and scrolls it
                        // into view.
                        this.pageList.setSelectedIndex(selIndex);
                        this.pageList.ensureIndexIsVisible(selIndex);
                    }
                }
            }
        }
    }

    // Draws a translucent image onto an opaque RGB canvas
    private static BufferedImage flattenTransparency(BufferedImage originalImg) {
        // Only translucent images are flattened. Opaque and bitmask images are returned unchanged.
        if (originalImg.getTransparency() == Transparency.TRANSLUCENT) {
            // TYPE_INT_RGB has no alpha channel.
            BufferedImage editedImg = new BufferedImage(originalImg.getWidth(), originalImg.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = (Graphics2D) editedImg.getGraphics();
            // The opaque copy is painted with the Graphics default colour first, so transparent
            // pixels take that colour and not black.
            g2d.fillRect(0, 0, originalImg.getWidth(), originalImg.getHeight());
            g2d.drawImage(originalImg, null, 0, 0);
            originalImg = editedImg;
            editedImg.flush();
            g2d.dispose();
        }

        return originalImg;
    }

    private void saveImageFile(String destinationFilename) {
        ImageUtils.log(indent + "saveOthers(), startPage: " + startPage + ", endPage: " + endPage + ", indx: " + this.currentIndex);

        // The format is the text after the last dot. For "out/page.png" it is "png".
        String fileExt = destinationFilename.substring(destinationFilename.lastIndexOf('.') + 1);
        ImageUtils.log(indent + "ext: " + fileExt + ", openFilenameStr: " + this.openFilename + ", filename: " + destinationFilename + ", addImagesOrigin: " + this.imageManagerName);
        // Under the "ImageManager" name the current page is saved. Otherwise it is the first page
        // of the save range.
        if (this.imageManagerName.equalsIgnoreCase("imagemanager")) {
            this.insertIndex = currentIndex;
        } else {
            this.insertIndex = (startPage - 1);
        }
        // The edited image wins over the original, as in the other readers of these lists.
        if (editedImages.get(this.insertIndex) != null) {
            this.currentImage = editedImages.get(this.insertIndex);
        } else {
            this.currentImage = originalImages.get(this.insertIndex);
        }
        // Rotations are stored as Double per page, and 0 means unrotated. A non-zero value is
        // applied before the watermark, so the mark stands upright on the turned page.
        if ((Double) this.pageRotations.get(this.insertIndex) != 0) {
            this.currentImage = rotateImage(this.currentImage, (Double) this.pageRotations.get(this.insertIndex));
            ImageUtils.log(deepIndent + "Image Rotation? " + pageRotations.get(this.insertIndex));
        }
        // The custom watermark is used only when watermarkMode is 1 and watermarkOnSave is set.
        // Otherwise the bundled overlay is applied.
        if (this.watermarkMode == 1 && this.watermarkOnSave) {
            this.currentImage = addWatermark(this.currentImage);
        } else {
            this.currentImage = ImageUtils.addWatermark(this.currentImage, overlayUrl);
        }

        // Cleared here so the caller's check sees only this save's outcome.
        lastOperationError = "";
        // When saving over the opened file (the same file as the file system names it), the old
        // file is deleted first, and only once a writer for the format takes this page. The result
        // of the delete is only logged.
        if (new File(this.openFilename).equals(new File(destinationFilename))
                && ImageIO.getImageWriters(ImageTypeSpecifier.createFromRenderedImage(this.currentImage), fileExt).hasNext()) {
            File originFile = new File(this.openFilename);
            if (originFile.exists()) {
                boolean success = originFile.delete();
                ImageUtils.log(indent + "Original file deletion successful : " + success);
            }
        }
        // A write failure is printed to stderr and left in lastOperationError for the caller.
        try {
            // ImageIO.write returns false when no writer takes the image and format, so that case
            // is recorded as an error too.
            if (!ImageIO.write(this.currentImage, fileExt, new File(destinationFilename))) {
                lastOperationError = "No image writer for format " + fileExt;
            }
        } catch (IOException ex) {
            System.err.println("ImageIO.write Exception: " + ex);
            lastOperationError = ex.toString();
        }
    }

	public final String handleEvent(String eventName, String firstText, String secondText, String thirdText, int firstNumber,
			int secondNumber, int thirdNumber) {
		currentEvent = eventName;
		ImageUtils.log(indent + "\nEvent: " + currentEvent);
		// firstText is the path or URL. A thirdText of "Y" asks for an existence check before
		// loading. The returned errorMessage is "OK" on success.
		if ("EIS_open".equals(currentEvent)) {
			ImageUtils.log("btnActionMsg open...");
			showLoadingMessage();
			// The thumbnail column is resized to the current body height, less a 10-pixel margin.
			listScrollPane.setPreferredSize(new Dimension(170, bottomPanel.getHeight() - 10));
			ImageUtils.log(dateFormat.format(new Date()) + indent + "open(), repositoryLoc: " + repositoryLoc + ", Is Doc Reloaded? "
					+ isReloading);
			openFilename = firstText;
			isRemote = false;
			if (firstText.toLowerCase().startsWith("http://") || firstText.toLowerCase().startsWith("https://")) {
				isRemote = true;
			}
			// The name field is filled only when it is empty, so a name set earlier stays.
			if (docNameField.getText().isEmpty())
				populateDocName(firstText);
			// The view size is taken before loading starts, because getTotalPages and resizePage
			// size pages from it.
			viewWidth = viewerPanel.getWidth() - 20;
			viewHeight = viewerPanel.getHeight() - 20;
			ImageUtils.log(indent + "imagePanel W/H: " + viewWidth + "/" + viewHeight);

			try {
				// resetState sets errorMessage to "OK", so the checks below only replace it on
				// failure.
				resetState();
				if (repositoryLoc != "DB") {

					openFilename = firstText;
					// The extension is the text after the last dot. It is also used later to
					// decide whether background page loading runs.
					docExtension = openFilename.substring(openFilename.lastIndexOf(".") + 1);

					if (repositoryLoc.equals("URL")) {
						// For a URL source the check asks ImageUtils whether the address answers.
						// Its result replaces "OK".
						if ("Y".equals(thirdText)) {
							errorMessage = ImageUtils.checkUrlExists(firstText);
							ImageUtils.log(indent + "errMsg: " + errorMessage);
						}
						isRemote = true;
						repositoryUrl = new URL(firstText);
					} else {
						// Local and shared-folder paths are checked on disk, but only when not
						// remote and when asked.
						if (!isRemote && thirdText.equalsIgnoreCase("Y")) {
							errorMessage = ImageUtils.checkFileExists(firstText);
							ImageUtils.log(indent + "errMsg: " + errorMessage);
						}
					}
				} else {
					errorMessage = "OK"; // assuming that file is existing in Database
				}
				// Two threads start together: one counts pages and decodes the first page, the
				// other opens the file. The opener waits for the first thread's flags.
				TotalPagesThread loadingThread = new TotalPagesThread(this);
				if (errorMessage.equals("OK") && repositoryLoc != "DB") {
					loadingThread.start();
					ImageUtils.log(indent + "openFile, openFilenameStr: " + openFilename);
					ImageUtils.log("\n" + dateFormat.format(new Date()) + indent + "openFile, filename: " + openFilename);
					new FileOpenThread(this, openFilename).start();
					lastAction = "";
					docClosed = false;
					pageList.requestFocusInWindow();
				} else
					lastOperationError = errorMessage;
			}

			catch (Exception e) {
				System.err.println(indent + "Exception: " + e);
				// A thrown exception replaces the message. lastOperationError is left as it was.
				errorMessage = "Error opening file.";
			}

			return errorMessage;

		} else if ("EIS_selectFile".equals(currentEvent)) {
			ImageUtils.log(indent + "EIS_selectFile: " + firstText);
			int returnVal;
			String filename = null;
			// "dir" picks folders only and removes the accept-all filter. No other branch here
			// restores that filter.
			if ("dir".equals(firstText)) {
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fileChooser.setFileFilter(null);
				fileChooser.setAcceptAllFileFilterUsed(false);
			} else if ("nonPDFImageFiles".equals(firstText)) {
				fileChooser.setFileFilter(nonPdfFilter);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			} else if ("singlePageImageFiles".equals(firstText)) {
				fileChooser.setFileFilter(singlePageFilter);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			} else if ("WMImageFiles".equals(firstText)) {
				fileChooser.setFileFilter(watermarkFilter);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			}
			// Returns null when the dialog is cancelled or closed.
			returnVal = fileChooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION)
				filename = fileChooser.getSelectedFile().toString();
			ImageUtils.log(indent + "Selected File/Folder: " + filename);
			return filename;

		} else if ("IE_cropImage".equals(currentEvent)) {
			ImageUtils.log(indent + "IE_cropImage(), rectDrawn: " + canvas.rectDrawn);
			// A crop needs a rectangle drawn on the canvas first. Otherwise the message is
			// returned and nothing changes.
			if (!canvas.rectDrawn) {
				lastOperationError = "Rectangular Area for Cropping Image has not been drawn yet.";
				return lastOperationError;

			} else {
				canvas.cropSelection();
				errorMessage = canvas.cropError;
				// An empty cropError means success. Any other text is returned to the caller
				// unchanged.
				if (!errorMessage.equals("")) {
					ImageUtils.log(indent + "Error during Cropping Image action: " + errorMessage);
					return errorMessage;
				} else {
					currentImage = canvas.croppedImage;

					cropWidth = viewerPanel.getWidth() - 20;
					cropHeight = viewerPanel.getHeight() - 20;
					// The cropped image becomes the edited page, so later saves and edits start
					// from it.
					editedImages.set(currentIndex, currentImage);

					canvas.cropCurrent = false;
					canvas.isChanged = false;
					canvas.currentRotDegree = 0;

					// Rotation is not applied here, and the stored rotation is reset to 0 below,
					// so the cropped image counts as unrotated from now on.
					previewImage = resizePage(currentIndex, currentImage, cropWidth, cropHeight, (totalPages > 1) ? "tif" : "png", "N");

					displayImages.set(currentIndex, previewImage);

					// The stored display size becomes the preview's real size, so later zoom steps
					// start from it.
					pageWidths.set(currentIndex, previewImage.getWidth());
					pageHeights.set(currentIndex, previewImage.getHeight());
					pageRotations.set(currentIndex, 0.0);
					ImageUtils.log(indent + "Resized Cropped Image W/H: " + previewImage.getWidth() + "/" + previewImage.getHeight());
					displayPage();
					// The thumbnail is built from the full cropped image, not from the preview.
					replaceThumbnail(currentIndex, currentImage);
					previewImage.flush();
					previewImage = null;

					return "";
				}
			}

		} else if ("EIS_setImageWatermark".equals(currentEvent)) {
			ImageUtils.log(indent + "EIS_setImageWatermark, Watermark Needed: " + firstNumber);
			lastOperationError = "";
			customWatermarkFile = firstText;
			watermarkMode = firstNumber;
			// The file must exist only in mode 1. On this early return, customWatermarkFile and watermarkMode
			// have already been updated, but the remaining settings keep their old values.
			if (!(new File(customWatermarkFile).exists()) && watermarkMode == 1) {
				lastOperationError = "Watermark File does NOT Exist.";
				ImageUtils.log(indent + lastOperationError);
				return lastOperationError;
			}
			// Position, scale and opacity are stored only after the file check passes.
			watermarkVerticalPos = secondText;
			watermarkHorizontalPos = thirdText;
			watermarkScalePercent = secondNumber;
			watermarkOpacity = thirdNumber;
			ImageUtils.log(indent + "setImageWatermark, Watermark File: " + firstText + ", VP: " + secondText + ", HP: " + thirdText
					+ ", WM Size: " + secondNumber + ", Opacity: " + thirdNumber);

		}
		return "";

	}

	public final void showMessage(String errorMessage) {
		// The message is shown as information, through the same status label or dialog routing as
		// other info messages.
		refreshStatusLabel(infoColor, errorMessage, infoIcon);

	}

	public final void showDialog() {
		new SaveDocPrefDialog(this);
	}

	public final void setHeaderText(String headerText) {

		// Sets layoutMode. It must run before initImageManager, which builds the panels for the
		// chosen layout.
		layoutMode = headerText;
	}

	public final void refresh() {

		// Applies all flags set through setToolbarOption since the last refresh.
		applyToolbarSettings();
	}

	public final void setToolbarOption(String toolbarOption, String showYesNo) {
		// lastToolbarOption is cleared on every call. It is then set only by the thumbnail, page
		// navigation and status bar options.
		lastToolbarOption = "";
		// showTopToolbar is tested on its own, outside the else chain below, so it never blocks
		// the other options.
		if ("showTopToolbar".equals(toolbarOption))
			topToolbarVisible = showYesNo;
		if ("showDocMgrBtn".equals(toolbarOption))
			docMgrBtnVisible = showYesNo;
		else if ("showCustomWMBtn".equals(toolbarOption))
			customWMBtnVisible = showYesNo;
		else if ("showBottomToolbar".equals(toolbarOption))
			bottomToolbarVisible = showYesNo;
		else if ("showPrintCtrls".equals(toolbarOption))
			printCtrlsVisible = showYesNo;
		else if ("showSaveDocPrefsBtn".equals(toolbarOption))
			saveDocPrefsBtnVisible = showYesNo;
		else if ("showSaveDocBtn".equals(toolbarOption))
			saveDocBtnVisible = showYesNo;
		else if ("showZoomCtrls".equals(toolbarOption))
			zoomCtrlsVisible = showYesNo;
		else if ("showPageDispCtrls".equals(toolbarOption))
			pageDispCtrlsVisible = showYesNo;
		else if ("showRotationCtrls".equals(toolbarOption))
			rotationCtrlsVisible = showYesNo;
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
			reloadDocBtnVisible = showYesNo;
		else if ("showThumbnails".equals(toolbarOption)) {
			thumbnailsVisible = showYesNo;
			lastToolbarOption = "showThumbnails";

			// The thumbnail column is shown or hidden at once. The other options wait for refresh.
			if (thumbnailsVisible.equals("Y"))
				thumbnailListPanel.setVisible(true);
			else
				thumbnailListPanel.setVisible(false);
		} else if ("showDocPanel".equals(toolbarOption)) {
			docPanelVisible = showYesNo;
			// Turning the document panel off also turns off its three parts. Turning it on does
			// not turn them back on.
			if (showYesNo.equalsIgnoreCase("N")) {
				docFieldVisible = "N";
				pageNavCtrlsVisible = "N";
				docInfoVisible = "N";
			}
		} else if ("showDocField".equals(toolbarOption))
			docFieldVisible = showYesNo;
		else if ("showPageNavCtrls".equals(toolbarOption)) {
			pageNavCtrlsVisible = showYesNo;
			lastToolbarOption = "showPageNavCtrls";
		} else if ("showDocInfo".equals(toolbarOption))
			docInfoVisible = showYesNo;
		else if ("showStatusBar".equals(toolbarOption)) {
			statusBarVisible = showYesNo;
			lastToolbarOption = "showStatusBar";
		} else if ("showInfoWarnMsg".equals(toolbarOption))
			infoWarnMsgVisible = showYesNo;
		else if ("showAssistMsg".equals(toolbarOption))
			assistMsgVisible = showYesNo;
	}

	/**
	 * This is a public method that can be used to set JPEG and tiff characteristics before saving the documents.
	 * <p>
	 *
	 * @param fileType
	 *            Type - String should be either A (All), P (Page) or R (Range).
	 * @param formatName
	 *            The image format (extension) to save in.
	 * @param compTypeIndex
	 *            Specifies the compression type to be used.
	 * @param compQualityIndex
	 *            Sets the compression quality to be used.
	 * @see #setToolbarOption(String,String)
	 */
	public final void setFormat(String fileType, String formatName, int compTypeIndex, int compQualityIndex) {
		// "P" sets the one-page format. "A" and "R" set the multi-page format. Any other type is
		// ignored.
		if (fileType.equalsIgnoreCase("P")) {
			singlePageFormat = formatName;
			singlePageCompType = compTypeIndex;
			this.singlePageCompQuality = compQualityIndex;
		} else if (fileType.equalsIgnoreCase("A") || fileType.equalsIgnoreCase("R")) {
			multiPageFormat = formatName;
			multiPageCompType = compTypeIndex;
			multiPageCompQuality = compQualityIndex;
		}
	}

	private BufferedImage rotateImage(BufferedImage image, Double rotDegree) {

		ImageUtils.log(indent + "setRotatedImage, rot: " + rotDegree);
		Scalr.Rotation rotation = null;

		// The stored Double is unboxed for each comparison. Example: -90 and 270 both mean a
		// quarter turn anticlockwise, so both map to CW_270.
		if (rotDegree == 90 || rotDegree == -270) {
			rotation = Scalr.Rotation.CW_90;
		} else if (rotDegree == 180 || rotDegree == -180) {
			rotation = Scalr.Rotation.CW_180;
		} else if (rotDegree == 270 || rotDegree == -90) {
			rotation = Scalr.Rotation.CW_270;
		}

		// Callers only pass non-zero rotations, so one of the three cases above always applies.
		return Scalr.rotate(image, rotation);

	}

	void readImageDpi(ImageReader ir, int pageIndex) throws IOException {

		ImageUtils.log(dateFormat.format(new Date()) + indent + "getXYdpi(), imgIndx: " + pageIndex);
		// Cleared at the start, so a failure elsewhere does not look like a DPI error.
		lastOperationError = "";
		// if doc already exists then get the X and Y dpi values else set it to default 200 dpi

		IIOMetadata metadata = ir.getImageMetadata(pageIndex);
		// The standard metadata tree stores pixel size in millimetres. 25.4 divided by that size
		// gives dots per inch. Example: 0.0847 mm gives 299.9, rounded to 300.
		IIOMetadataNode uncompNode = (IIOMetadataNode) metadata.getAsTree("javax_imageio_1.0");
		NodeList nodeList = uncompNode.getElementsByTagName("HorizontalPixelSize");
		Node horPixel, verPixel;
		if (nodeList.getLength() > 0) {
			NamedNodeMap horAttr = nodeList.item(0).getAttributes();
			// The first attribute of the node is taken as its value.
			horPixel = horAttr.item(0);
			imageXResolution = Math.round(25.4f / Float.parseFloat(horPixel.getNodeValue()));
			ImageUtils.log(indent + "Existing Image xDPI: " + imageXResolution);
		} else {
			// With no pixel size, 200 DPI is assumed.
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

			// A collection is requested before a memory-heavy write, and the memory use is logged.
			System.gc();

			long totalMem = Runtime.getRuntime().totalMemory();
			long usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			ImageUtils.log("Memory: Total - " + totalMem + " / Used - " + usedMem);

			lastOperationError = "";

			// A missing TIFF writer is thrown as an IOException and handled as a save error.
			Iterator writers = ImageIO.getImageWritersByFormatName("TIFF");
			if (!writers.hasNext())
				throw new IOException("save:\n\tNo writer for format TIF/TIFF available.");

			imageWriter = (ImageWriter) writers.next();
			writeParam = imageWriter.getDefaultWriteParam();

			try {
				// Explicit mode is needed before a compression type and quality can be set.
				writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

				writeParam.setCompressionType(compressionName);
				writeParam.setCompressionQuality(compressionQualityFactor);
			}

			catch (Exception e) {
				lastOperationError = e.getMessage();
				System.err.println(deepIndent + "EXCEPTION: " + lastOperationError);
				// Only the text after the first colon of the exception message is kept.
				// "Unsupported: JPEG" becomes "ERROR:  JPEG".
				int ix = lastOperationError.indexOf(':');
				lastOperationError = "ERROR: " + lastOperationError.substring(ix + 1);
				return;
			}

			int i;
			String tmpFile = saveAsFile;

			ImageUtils.log(indent + "tmpFile: " + tmpFile);

			// Saving under the name of the open file (the same file as the file system names it)
			// deletes that file first, so the new file replaces it.
			if (new File(openFilename).equals(new File(saveAsFile))) {
				File openedFile = new File(openFilename);
				if (openedFile.exists()) {
					boolean isSuccess = openedFile.delete();
					ImageUtils.log(indent + "Original file deletion successful : " + isSuccess);
				}
			}

			ImageOutputStream ios = null;
			// The output is written straight to the target path, with no separate temporary file.
			File outputFile = new File(tmpFile);

			try {
				ios = ImageIO.createImageOutputStream(outputFile);
				imageWriter.setOutput(ios);

				// Nothing is written unless the writer supports sequences, which multi-page output
				// needs.
				if (imageWriter.canWriteSequence()) {
					imageWriter.prepareWriteSequence(null);
					previewImage = null;
					ImageUtils.log(indent + "No. of Images in Array: " + displayImages.size());
					for (i = 0; i < displayImages.size(); i++) {
						// A page is kept when saving all pages (and the panel name is not
						// "thumbnails"), or when its index lies in the range. Example: startPage 2
						// and endPage 3 keep indices 1 and 2.
						if ((!imageManagerName.equalsIgnoreCase("thumbnails") && saveType.equalsIgnoreCase("A"))
								|| i >= (startPage - 1) && i <= (endPage - 1)) {

							if (editedImages.get(i) != null) {
								previewImage = editedImages.get(i);

							} else {
								previewImage = originalImages.get(i);
							}

							// Each page's resolution comes from xDpiPerPage (X) and yDpiPerPage (Y),
							// which are indexed like the page lists. This overwrites whatever
							// readImageDpi last left in these fields.
							imageXResolution = ((Integer) xDpiPerPage.get(i)).intValue();
							imageYResolution = ((Integer) yDpiPerPage.get(i)).intValue();

							totalMem = Runtime.getRuntime().totalMemory();
							usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
							ImageUtils.log("Memory: Total - " + totalMem + " / Used - " + usedMem);

							// A rotation of zero leaves the page as it is. The page is turned
							// before it is marked, so the mark stands upright.
							if ((Double) pageRotations.get(i) != 0) {
								previewImage = rotateImage(previewImage, (Double) pageRotations.get(i));
								ImageUtils.log(deepIndent + "Image Rotation? " + pageRotations.get(i));
							}
							// The custom watermark is used only when watermarkMode is 1 and
							// watermarkOnSave is set. Every other page gets the ImageUtils overlay from
							// overlayUrl.
							if (watermarkMode == 1 && watermarkOnSave)
								previewImage = addWatermark(previewImage);
							else
								previewImage = ImageUtils.addWatermark(previewImage, overlayUrl);

							ImageUtils.log(deepIndent + "After waterMarker, Image Page: " + i + ", rotDegList: " + pageRotations.get(i));
							imageTypeSpec = ImageTypeSpecifier.createFromRenderedImage(previewImage);
							// Default metadata for this image type and these parameters is the
							// base, and the resolution tags are added to it.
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
							// becomes 300/1, with ResolutionUnit inch so readers take it as dpi.
							TIFFField xres = new TIFFField(varxr, TIFFTag.TIFF_RATIONAL, 1, new long[][] { { dpiW, 1 } });
							TIFFField yres = new TIFFField(varyr, TIFFTag.TIFF_RATIONAL, 1, new long[][] { { dpiH, 1 } });

							tif.addTIFFField(xres);
							tif.addTIFFField(yres);
							tif.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
									BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
							// Now, save the metadata to an IIOMetadata object.

							IIOMetadata imageMetaDataTIF = tif.getAsMetadata();

							totalMem = Runtime.getRuntime().totalMemory();
							usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
							ImageUtils.log("Memory: Total - " + totalMem + " / Used - " + usedMem);

							// Each page is added to the open sequence with its own metadata, so
							// pages may have different resolutions.
							imageWriter.writeToSequence(new IIOImage(previewImage, null, imageMetaDataTIF), writeParam);

							// A one-page save stops after its first page is written.
							if (saveType.equalsIgnoreCase("I") || saveType.equalsIgnoreCase("P")) {
								break;
							}
						}
					}
					// Ends the sequence before the stream is closed in the finally block.
					imageWriter.endWriteSequence();
					previewImage.flush();
					previewImage = null;
				}
			}

			catch (OutOfMemoryError e) {
				// Memory use is logged so the failed allocation can be compared with the heap
				// size.
				totalMem = Runtime.getRuntime().totalMemory();
				usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				ImageUtils.log("OOME Memory: Total - " + totalMem + " / Used - " + usedMem);

				lastOperationError = e.getMessage() + "..... Retry again by increasing JVM Memory";
				System.err.println(deepIndent + "OOME EXCEPTION in saveTIF(): \n\t" + lastOperationError);
				System.gc();
				return;
			}
			catch (Exception e) {
				lastOperationError = e.getMessage() != null ? e.getMessage() : e.toString();
				System.err.println(deepIndent + "EXCEPTION in saveTIF(): \n\t" + lastOperationError);
			} finally {
				if (ios != null) {
					ios.flush();
					ios.close();
					// The writer is disposed together with the stream, and saveTif fetches a new
					// one next time.
					imageWriter.dispose();
					// Any recorded error deletes the output file, so no partial TIFF is left. This
					// also covers the OutOfMemoryError path, because that path sets lastOperationError
					// before the finally block runs.
					if (!lastOperationError.trim().isEmpty())
						outputFile.delete();
				}
			}

			return;
		} catch (Throwable undeclared) {
			// Any throwable is passed on unwrapped through rethrow.
			throw rethrow(undeclared);
		}
	}

	private BufferedImage loadSingleImage(String inputFile) {

		String imageExt;
		BufferedImage loadedImage = null;

		// The extension is logged only. The reader is picked from the stream contents, not from
		// the name.
		int m = inputFile.lastIndexOf(".");
		imageExt = inputFile.substring(m + 1);

		ImageUtils.log(indent + "getSingleImage: " + "ext: " + imageExt);

		try (FileInputStream imageFileInputStream = new FileInputStream(inputFile);
				ImageInputStream imageInputStream = ImageIO.createImageInputStream(imageFileInputStream)) {

			Iterator imageReadersIterator = ImageIO.getImageReaders(imageInputStream);
			// The first reader that recognises the stream is used.
			ImageReader ir = (ImageReader) imageReadersIterator.next();

			ir.setInput(imageInputStream);
			loadedImage = ir.read(0);
			// Reads DPI for page 0 into imageXResolution and imageYResolution. addPageImage copies
			// them into the per-page lists.
			readImageDpi(ir, 0);
			ir.dispose();

		} catch (Exception e) {
		}
		// null is returned when the file cannot be opened or read, because the exception is
		// ignored.
		return loadedImage;
	}

	private void resetState() {
		// Back to viewing mode, with action "open" and page index 0. errorMessage ends as "OK".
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

		// Slashes are normalised first, so "C:\docs\a.tif" and "C:/docs/a.tif" both give "a.tif".
		String slashedPath = fileName.replace("\\", "/");

		int j = slashedPath.lastIndexOf("/");
		String docNameStr = slashedPath.substring(j + 1);
		docNameField.setText(docNameStr);
		docName = docNameStr;
	}


	/**
	 * Dispatches a viewer command identified by its event name.
	 */
	@SuppressWarnings("unchecked")
	public final void handleEvent(String identifier, String firstText, String secondText, String thirdText, int firstNumber, int secondNumber)
	{
		// Dispatches one viewer command. firstText to thirdText carry text arguments and firstNumber/secondNumber carry
		// numbers, whose meaning depends on the command. Unknown identifiers do nothing.
		try
		{
			currentEvent = identifier;
			ImageUtils.log(indent + "\nEvent: " + currentEvent);

			// ********************************************************************************************************************************
			// *                                          N A V I G A T E    T H R O U G H    P A G E S                                         *
			// ********************************************************************************************************************************

			if ("EIS_prev".equals(identifier))
			{
				ImageUtils.log(deepIndent + "Navigate to Prev Page, indx: " + currentIndex + ", dispImageList Array Size: " + displayImages.size());

				// On the first page there is nothing earlier to go to, so the call returns without
				// redrawing.
				if (currentIndex == 0)
				{
					return;
				}

				if (currentIndex > 0)
				{
					-- currentIndex;
				}
				ImageUtils.log(deepIndent + "indx: " + currentIndex);
				displayPage();
			}
			else if ("EIS_next".equals(identifier))
			{
				ImageUtils.log(deepIndent + "B4 Navigate to Next Page, indx: " + currentIndex + ", dispImageList Array Size: " + displayImages.size());

				// On the last page the call returns without moving.
				if(currentExternalPage == totalPages)
				{
					ImageUtils.log(deepIndent + "Current Page (currExternalPage): " + currentExternalPage + " = Total Pages (totPages): " + totalPages);
					return;
				}

				// The index stays below the end of displayImages even when the page counts
				// disagree.
				if (currentIndex < (displayImages.size() - 1))
				{
					++ currentIndex;
				}
				ImageUtils.log(deepIndent + "EIS_next(), indx: " + currentIndex);
				displayPage();
			}
			else if ("EIS_first".equals(identifier))
			{
				currentIndex = 0;

				ImageUtils.log(deepIndent + "EIS_first(), dispImageList Array Size: " + displayImages.size() + ", indx: " + currentIndex);
				displayPage();
			}
			else if ("EIS_last".equals(identifier))
			{
				// The last loaded entry is shown. displayPage returns early if that page is not
				// cached yet.
				currentIndex = displayImages.size() - 1;

				ImageUtils.log(deepIndent + "EIS_last(), dispImageList Array Size: " + displayImages.size() + " indx: " + currentIndex);
				displayPage();
			}
			else if ("EIS_goto".equals(identifier))
			{
				// firstNumber is a one-based page number, with 0 treated as the first page.
				if (firstNumber == 0)
				{
					handleEvent("EIS_first", "", "", "", 0, 0);
				}
				else if (firstNumber == totalPages)
				{
					handleEvent("EIS_last", "", "", "", 0, 0);
				}
				else
				{
					// Example: page 3 becomes index 2.
					currentIndex = (firstNumber - 1);
					ImageUtils.log(deepIndent + "Navigate to Page No.: " + currentIndex + ", dispImageList Array Size: " + displayImages.size());
					displayPage();
				}
			}

			// ********************************************************************************************************************************
			// *                                                Z O O M   I N / O U T   M E T H O D S                                           *
			// ********************************************************************************************************************************

			// ZOOM IN =============================================

			else if ("EIS_zoomin".equals(identifier))
			{
				ImageUtils.log(indent + "Zoomin, Processing indx: " + currentIndex);

				// Example: ratio 0.3 and a 1020 by 720 viewer give steps of 286 by 196.
				zoomStepWidth = (int) ( (zoomRatio * viewerPanel.getWidth()) - 20);
				zoomStepHeight = (int) ( (zoomRatio * viewerPanel.getHeight()) - 20);

				if(editedImages.get(currentIndex) != null)
				{
					currentImage = editedImages.get(currentIndex);
				}
				else
				{
					currentImage = originalImages.get(currentIndex);
				}

				// The new target is the stored display size plus one step. Example: 800 + 286 =
				// 1086.
				targetWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue() + zoomStepWidth;
				targetHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue() + zoomStepHeight;

				// Multi-page documents are resized as TIFF and single pages as PNG. Only FIT_PAGE
				// prefers docExtension once it has been set.
				currentImage = resizePage(currentIndex, currentImage, targetWidth, targetHeight, (totalPages > 1 ? "tif" : "png"), "Y");
				displayImages.set(currentIndex, currentImage);

				displayPage();

				// The new size is stored only after display, so the next step grows from it.
				pageWidths.set(currentIndex, targetWidth);
				pageHeights.set(currentIndex, targetHeight);
			}

			// ZOOM OUT =============================================

			else if ("EIS_zoomout".equals(identifier))
			{
				zoomStepWidth = (int) ( (zoomRatio * viewerPanel.getWidth()) - 20);
				zoomStepHeight = (int) ( (zoomRatio * viewerPanel.getHeight()) - 20);

				if(editedImages.get(currentIndex) != null)
				{
					currentImage = editedImages.get(currentIndex);
				}
				else
				{
					currentImage = originalImages.get(currentIndex);
				}

				targetWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue() - zoomStepWidth;
				targetHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue() - zoomStepHeight;

				// Zooming out never goes below 100 pixels in either direction.
				if (targetWidth < 100)
				{
					targetWidth = 100;
				}
				if (targetHeight < 100)
				{
					targetHeight = 100;
				}

				currentImage = resizePage(currentIndex, currentImage, targetWidth, targetHeight, (totalPages > 1 ? "tif" : "png"), "Y");
				displayImages.set(currentIndex, currentImage);

				displayPage();

				pageWidths.set(currentIndex, targetWidth);
				pageHeights.set(currentIndex, targetHeight);
			}

			// SET REQUIRED ZOOM FACTOR ============================

			else if ("EIS_zoomF".equals(identifier))
			{
				ImageUtils.log(indent + "Zoom Ratio: " + firstNumber);

				// Example: 3 gives "." + 3 = 0.3. 10 is special-cased to 1.0, because ".10" would
				// give 0.1.
				if (firstNumber == 10)
				{
					zoomRatio = Double.parseDouble("1");
				}
				else
				{
					zoomRatio = Double.parseDouble("." + firstNumber);
				}
				// Only the ratio changes here. The next zoom step uses it.
				return;
			}

			// FIT TO PAGE / ACTUAL SIZE / FIT TO WIDTH

			else if ("EIS_reset".equals(identifier))
			{
				ImageUtils.log(indent + "EIS_reset, arg: " + firstText);

				// The mode is kept so resizes and the magnifier can apply it again.
				fitMode = firstText;

				if (editedImages.get(currentIndex) != null)
				{
					currentImage = editedImages.get(currentIndex);
				}
				else
				{
					currentImage = originalImages.get(currentIndex);
				}

				/**
				 * Compute the required size to accommodate content.
				 * If the doc's page rotation is either 0 degree or 180 degree, Width and Height are taken as they are.
				 * Otherwise, Width and Height are swapped.
				 */

				if ("FIT_PAGE".equals(firstText))
				{
					// resizePage rotates after scaling, so at 90 or 270 degrees the target box is
					// swapped. Example: a 980 by 680 view becomes a 680 by 980 target, and
					// rotation brings the result back to 980 by 680.
					if ( ( (Double) pageRotations.get(currentIndex) ).doubleValue() == 0 || Math.abs( ( (Double) pageRotations.get(currentIndex) ).doubleValue()) == 180)
					{
						targetWidth = viewerPanel.getWidth() - 20;
						targetHeight = viewerPanel.getHeight() - 20;
					}
					else
					{
						targetWidth = (viewerPanel.getHeight() - 20);
						targetHeight = (viewerPanel.getWidth() - 20);
					}

					ImageUtils.log(deepIndent + "Fit to Page, W/H: " + targetWidth + "/" + targetHeight);

					// Only this mode prefers the document's own extension for choosing the
					// resizer.
					currentImage = resizePage(currentIndex, currentImage, targetWidth, targetHeight, docExtension.isEmpty() ? (totalPages > 1 ? "tif" : "png") : docExtension, "Y");
					displayImages.set(currentIndex, currentImage);

					displayPage();
				}
				else if ("ACTUAL_SIZE".equals(firstText))
				{
					if ( ( (Double) pageRotations.get(currentIndex) ).doubleValue() == 0 || Math.abs( ( (Double) pageRotations.get(currentIndex) ).doubleValue()) == 180)
					{
						// The full image's own size is the target. It is swapped at 90 or 270
						// degrees, like the fit modes.
						targetWidth = currentImage.getWidth();
						targetHeight = currentImage.getHeight();
					}
					else
					{
						targetWidth = currentImage.getHeight();
						targetHeight = currentImage.getWidth();
					}

					ImageUtils.log(deepIndent + "Actual Size, W/H: " + targetWidth + "/" + targetHeight);

					currentImage = resizePage(currentIndex, currentImage, targetWidth, targetHeight, (totalPages > 1 ? "tif" : "png"), "Y");
					displayImages.set(currentIndex, currentImage);

					displayPage();
				}
				else if ("FIT_WIDTH".equals(firstText))
				{
					if ( ( (Double) pageRotations.get(currentIndex) ).doubleValue() == 0 || Math.abs( ( (Double) pageRotations.get(currentIndex) ).doubleValue()) == 180)
					{
						// The height bound is set to ten times the image height, so the width
						// bound is the one that limits a fit-inside scale. 20 more pixels are kept
						// for the vertical scroll bar.
						targetWidth = viewerPanel.getWidth() - 20 - 20;
						targetHeight = currentImage.getHeight() * 10;
					}
					else
					{
						targetWidth = currentImage.getHeight() * 10;
						targetHeight = viewerPanel.getWidth() - 20 - 20;
					}

					ImageUtils.log(deepIndent + "Fit to Width, W/H: " + targetWidth + "/" + targetHeight);

					currentImage = resizePage(currentIndex, currentImage, targetWidth, targetHeight, (totalPages > 1 ? "tif" : "png"), "Y");
					displayImages.set(currentIndex, currentImage);

					displayPage();
				}

				BufferedImage img = currentImage;

				// With the magnifier on, its listeners are removed and added again so each is
				// registered only once, and the lens bounds follow the new image size.
				if (magnifierActive)
				{
					canvas.removeMouseListener(mouseHandler);
					canvas.removeMouseMotionListener(mouseHandler);

					canvas.addMouseListener(mouseHandler);
					canvas.addMouseMotionListener(mouseHandler);
					canvas.magnifierBounds = new Rectangle(canvas.magnifierX, canvas.magnifierY, img.getWidth(), img.getHeight());
					canvas.refreshMagnifier();

					revalidate();
					repaint();
				}

				// The requested target size is stored, not the size of the resized image.
				pageWidths.set(currentIndex, targetWidth);
				pageHeights.set(currentIndex, targetHeight);
			}

			// ********************************************************************************************************************************
			// *                                       C L O S E   O P E N   D O C U M E N T   M E T H O D                                      *
			// ********************************************************************************************************************************

			else if ("EIS_close".equals(identifier))
			{
				ImageUtils.log("EIS_close(), docClosed: " + docClosed);

				// Memory is collected and logged before the document's images are released.
				System.gc();

				long totalMemory = Runtime.getRuntime().totalMemory();
				long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				ImageUtils.log("Memory: Total - " + totalMemory + " / Used - " + usedMemory);

				// A second close does nothing, because the first one already reset everything.
				if (docClosed)
				{
					return;
				}

				ImageUtils.log(dateFormat.format(new Date()) + indent + "Closing ANY Existing Open Document & initialize variables.");

				docClosed = true;

				// ******************************* I N I T I A L I Z E   C O N T R O L   V A R I A B L E S ************************************

				pagesWereDeleted = false;
				pagesWereAdded = false;

				totalPages = 0;
				currentIndex = 0;
				insertIndex = 0;
				modifiedPages = 0;

				hasSelection = false;
				allPagesLoaded = false;
				allPagesCached = false;
				docExtension = "";

				// The combo is emptied before the list model, and the lists are cleared further
				// down.
				pageNumberCombo.removeAllItems();

				// *************************************** R E S E T   C O N T R O L S ****************************************************

				pageListModel.removeAllElements();
				docNameField.setText("");

				if (magnifierActive)
				{
					canvas.removeMouseListener(mouseHandler);
					canvas.removeMouseMotionListener(mouseHandler);

					magnifierActive = false;
				}

				// A new canvas drops any crop selection and magnifier state from the old page.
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
				xDpiPerPage.clear();
				yDpiPerPage.clear();
				displayImages.clear();
				originalImages.clear();

				fileSizeField.setText("");
				pageCountField.setText("");
				widthField.setText("");
				heightField.setText("");

				// ********************************* D I S A B L E   V I E W E R   B U T T O N S ***********************************************

				setButtonsEnabled("OFF", "OFF");
				// The Document Manager stays enabled, as initImageManager leaves it, to open the next document.
				if (docMgrBtnVisible.equals("Y") && topToolbarVisible.equals("Y"))
				{
					openButton.setEnabled(true);
				}

				clearStatusLabel();
			}

			// ********************************************************************************************************************************
			// *                                                       P R I N T   M E T H O D                                                *
			// ********************************************************************************************************************************

			else if ("EIS_print".equals(identifier))
			{
				// Opens the print dialog and prints the chosen range.
				printDocument();
			}

			// ********************************************************************************************************************************
			// *                                                 D E L E T E   P A G E   M E T H O D                                          *
			// ********************************************************************************************************************************

			else if ("EIS_delete".equals(identifier))
			{
				ImageUtils.log(indent + "EIS_delete, Start Pg: " + firstNumber + ", End Page: " + secondNumber + ", dispImageList.size(): " + displayImages.size() + ", indx: "
						+ currentIndex);

				-- firstNumber;
				-- secondNumber;
				ImageUtils.log(indent + "subtract 1, arg3: " + firstNumber + ", arg4: " + secondNumber);

				for (int i = firstNumber; i <= secondNumber; ++i)
				{
					// Both ends arrive one-based and inclusive and were just made zero-based.
					// Every pass removes at the same start index because each removal shifts the
					// later pages down one. Example: pages 3 to 5 become 2..4, so index 2 is
					// removed three times. All the parallel page lists (with the DPI lists) and the list model must lose the
					// same entry on each pass, or they stop lining up by page.
					pageWidths.remove(firstNumber);
					pageHeights.remove(firstNumber);
					displayImages.remove(firstNumber);
					editedImages.remove(firstNumber);
					pageRotations.remove(firstNumber);
					originalImages.remove(firstNumber);
					xDpiPerPage.remove(firstNumber);
					yDpiPerPage.remove(firstNumber);

					pagesWereDeleted = true;

					// The thumbnail entry goes with the page data, so the list positions still
					// match the page indices.
					pageListModel.remove(firstNumber);
					ImageUtils.log(deepIndent + "remove from JList model, delIndx: " + firstNumber + ", New model Size: " + pageListModel.size());

					// The count goes down once per page removed.
					--totalPages;
					ImageUtils.log(deepIndent + "Removed Page: " + (i + 1) + ", Total Pages: " + totalPages);
				}

				ImageUtils.log(indent + "Total Pages: " + totalPages + ", indx: " + currentIndex);

				// If the current page was deleted, the view moves to the page just before the
				// deleted range. If it now lies past the end, it is moved back by the number of
				// pages removed, which is (secondNumber - firstNumber) + 1. Example: 6 pages, delete 2..4
				// (zero-based 1..3), current index 5: totalPages becomes 3, and 5 - 2 - 1 = 2.
				if (currentIndex >= firstNumber && currentIndex <= secondNumber)
				{
					currentIndex = firstNumber - 1;
				}
				else if (currentIndex > totalPages - 1)
				{
					currentIndex = currentIndex - (secondNumber - firstNumber) - 1;
				}

				// Deleting from the first page gives firstNumber - 1 = -1, so the index is clamped to
				// the first page.
				if (currentIndex < 0)
				{
					currentIndex = 0;
				}

				ImageUtils.log(indent + "New indx: " + currentIndex);

				// The remaining thumbnails get new labels so their numbers match their positions.
				renumberPages();

				// When every page has been deleted, there is nothing to display, so displayPage is
				// skipped.
				if (totalPages == 0)
				{
					return;
				}

				displayPage();
			}

			// ********************************************************************************************************************************
			// *                                   A D D   D O C   T O   C U R R E N T   P A G E   /   N E X T                                *
			// ********************************************************************************************************************************

			else if ("EIS_+addO".equals(identifier))
			{
				// "+add" with editMode "C" makes addPageImage insert the file before the current
				// page.
				action = "+add";
				editMode = "C";

				currentImage = loadSingleImage(firstText);
				// A translucent image is flattened onto an opaque background before it is
				// inserted.
				currentImage = flattenTransparency(currentImage);

				// The new page's display size is the view area, the viewer size minus 20.
				addPageImage(currentImage, viewerPanel.getWidth() - 20, (viewerPanel.getHeight() - 20), "File");

				ImageUtils.log(indent + "EIS_+addO, after addition, currExternalPage: " + currentExternalPage);		
			}
			else if ("EIS_addO+".equals(identifier))
			{
				// "add+" inserts after the current page. addPageImage also moves currentIndex to
				// the new page.
				action = "add+";
				editMode = "C";

				currentImage = loadSingleImage(firstText);
				currentImage = flattenTransparency(currentImage);

				addPageImage(currentImage, viewerPanel.getWidth() - 20, (viewerPanel.getHeight() - 20), "File");
				// The one-based page follows currentIndex, which addPageImage has already moved
				// forward.
				++currentExternalPage;

				ImageUtils.log(indent + "EIS_addO+, after addition, currExternalPage: " + currentExternalPage);
			}

			// ********************************************************************************************************************************
			// *                                               R O T A T E   P A G E   M E T H O D                                            *
			// ********************************************************************************************************************************

			else if ("EIS_rotate".equals(identifier))
			{
				Double rotDeg = ( (Double) pageRotations.get(currentIndex) );
				ImageUtils.log(indent + "EIS_rotate, rotDeg intial value: " + rotDeg);

				Scalr.Rotation rotation;

				// "true" turns clockwise and any other value anticlockwise. Example: 270 + 90 =
				// 360, which is stored as 0.
				if (firstText.equalsIgnoreCase("true"))
				{
					rotation = Scalr.Rotation.CW_90;
					rotDeg = rotDeg + 90;
				}
				else
				{
					rotation = Scalr.Rotation.CW_270;
					rotDeg = rotDeg - 90;
				}

				// Only exact full turns fold to 0. -270 stays -270, which rotateImage treats as
				// 90.
				if (rotDeg == 360 || rotDeg == -360)
				{
					rotDeg = 0.0;
				}

				ImageUtils.log(deepIndent + "Rotate Image? " + rotation + ", rotDeg: " + rotDeg + ", indx: " + currentIndex);

				pageRotations.set(currentIndex, rotDeg);

				// Only the display image is turned here. The full image is turned from
				// pageRotations when it is saved or resized.
				currentImage = displayImages.get(currentIndex);
				currentImage = Scalr.rotate(currentImage, rotation, new java.awt.image.BufferedImageOp[0]);
				displayImages.set(currentIndex, currentImage);

				// The stored size follows the turned image, so width and height swap.
				pageWidths.set(currentIndex, Integer.valueOf(currentImage.getWidth()));
				pageHeights.set(currentIndex, Integer.valueOf(currentImage.getHeight()));

				ImageUtils.log(deepIndent + "after rotate new dispWidth: " + currentImage.getWidth() + ", dispHeight: " + currentImage.getHeight());

				displayPage();

				// The thumbnail shows the turned display image.
				replaceThumbnail(currentIndex, currentImage);
			}

			// START PAGE ===========================================================================

			else if ("EIS_setStartEndPage".equals(identifier))
			{
				// One-based inclusive page range used by saveTif and saveImageFile.
				startPage = firstNumber;
				endPage = secondNumber;

				ImageUtils.log(indent + "startPage: " + startPage + ", endPage: " + endPage);
			}

			// SAVE DESTINATION  =============================================================

			else if ("EIS_setSaveDest".equals(identifier))
			{
				saveDestination = firstText;

				ImageUtils.log(indent + "save Destination: " + saveDestination);
			}

			// SAVE FULL FILE PATH ==========================================================

			else if ("EIS_setFullFilePath".equals(identifier))
			{
				fullFilePath = firstText;

				ImageUtils.log(indent + "Full File Path: " + fullFilePath);
			}

			// SAVE FOLDER LOCATION ============================================================

			else if ("EIS_setFolder".equals(identifier))
			{
				folderLocation = firstText;

				ImageUtils.log(indent + "Folder Location: " + folderLocation);
			}

			// SAVE FILE NAME ================================================================

			else if ("EIS_setFilename".equals(identifier))
			{
				fileName = firstText;

				ImageUtils.log(indent + "Filename: " + fileName);
			}
			else if ("EIS_setImageFormat".equals(identifier))
			{
				fileExtension = firstText;
			}

			// SAVE COMPRESSION TYPE  ================================================================

			else if ("EIS_setCompType".equals(identifier))
			{
				compressionType = firstNumber;

				// Codes other than 1, 2 and 3 leave compressionName unchanged.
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

				ImageUtils.log(indent + "Compression Type: " + compressionName);
			}

			// SAVE COMPRESSION QUALITY  ================================================================

			else if ("EIS_setCompQlty".equals(identifier))
			{
				compressionQuality = firstNumber;

				// For a PDF target the factor stays as it was.
				if (!fileExtension.equalsIgnoreCase("pdf"))
				{
					if (compressionQuality == 1)
					{
						compressionQualityFactor = Float.valueOf(0.35f);
					}
					else if (compressionQuality == 2)
					{
						compressionQualityFactor = Float.valueOf(0.55f);
					}
					else if (compressionQuality == 3)
					{
						compressionQualityFactor = Float.valueOf(0.75f);
					}
					else if (compressionQuality == 4)
					{
						compressionQualityFactor = Float.valueOf(1.0f);
					}
				}

				ImageUtils.log(indent + "saveCompQlty: " + compressionQuality + ", Compression Quality: " + compressionQualityFactor);
			}

			// ********************************************************************************************************************************
			// *                                              S A V E   D O C U M E N T   M E T H O D                                         *
			// ********************************************************************************************************************************

			else if ("EIS_saveDocument".equals(identifier))
			{
				String filePath = "";

				errorMessage = "";
				// The save type comes from firstText and is kept in saveType for saveTif.
				saveType = firstText;

				ImageUtils.log("\n" + indent + "EIS_saveDocument Routine, Save Type: " + saveType);

				if ("A".equalsIgnoreCase(saveType) || "P".equalsIgnoreCase(saveType) || "R".equalsIgnoreCase(saveType))
				{
					// The parent folder of the target path is checked. It is null when the path
					// has no parent.
					filePath = new File(fullFilePath).getParent();
				}
				else if ("I".equalsIgnoreCase(saveType))
				{
					filePath = folderLocation;
				}

				// A missing folder stops the save with an error and writes nothing.
				if((null == filePath) || (filePath.trim().isEmpty()))
				{
					lastOperationError = "Filename's directory has NOT been specified";

					ImageUtils.log(indent + lastOperationError);

					return;
				}
				else if (!new File(filePath).exists())
				{
					lastOperationError = "Folder Location does NOT Exist!";

					ImageUtils.log(indent + lastOperationError);
					return;
				}

				// "I" passes the folder check but writes no file here.
				if (!"I".equalsIgnoreCase(saveType))
				{
					String fullFileNamePath = fullFilePath;

					ImageUtils.log(indent + "saveSelection(), saveType: " + saveType + ", saveCompQlty: " + compressionQuality + ", Save File Format: " + fileExtension);

					if (saveType.equalsIgnoreCase("P"))
					{
						// A one-page save uses the current page. Example: index 4 gives startPage
						// and endPage 5.
						startPage = currentIndex + 1;
						endPage = currentIndex + 1;
						System.err.println("Print ANY Single Page, startPage: " + startPage + ", endPage: " + endPage);
					}

					if (fileExtension.equalsIgnoreCase("tiff") || fileExtension.equalsIgnoreCase("tif"))
					{
						saveTif(fullFileNamePath);
					}
					else
					{
						saveImageFile(fullFileNamePath);
					}
				}

				ImageUtils.log(indent + "Save Destination: " + saveDestination);

				// "DB" uploads the file whose path is in config.tag, which uploadDocument sets to
				// the same path as fullFilePath.
				if(saveDestination.equals("DB"))
				{
					saveBlobToDb();
				}

				// A file that could not be created directly under the C:\ root gets an explicit
				// message.
				if (!new File(fullFilePath).exists() && new File(fullFilePath).getParent().equals("C:\\"))
				{
					errorMessage = "Unable to create document in C:\\ Root Drive due to Security Access Privilege";

					ImageUtils.log(indent + errorMessage);
					displayErrMsg(errorMessage);
				}

				return;
			}

			// ********************************************************************************************************************************
			// *                                               S C R O L L   M E T H O D                                                      *
			// ********************************************************************************************************************************

			else if ("EIS_setScroll".equals(identifier))
			{
				ImageUtils.log(indent + "Calling EIS_setScroll method, X-Pos: " + secondText + ", Y-Pos: " + thirdText);

				// secondText and thirdText must be integer strings. The 10 by 10 rectangle asks the
				// viewport to bring that point into view.
				JViewport jv = imageScrollPane.getViewport();
				( (ImageCanvas) jv.getView() ).scrollRectToVisible(new Rectangle(Integer.parseInt(secondText), Integer.parseInt(thirdText), 10, 10));

				return;
			}

			// ********************************************************************************************************************************

			else if ("EIS_setPrinter".equals(identifier))
			{
				ImageUtils.log(indent + "Set Printer to: " + firstText);
				this.printerName = firstText;
			}

			// ********************************************************************************************************************************
			// *                                               C R O P   M E T H O D S                                                        *
			// ********************************************************************************************************************************

			else if("IE_enableCrop".equals(identifier))
			{
				ImageUtils.log(indent + "Performing Enable Crop function.....");
				// The canvas switches into rectangle drawing for cropping.
				canvas.enableCrop();
			}
			else if("IE_cancelCrop".equals(identifier))
			{
				ImageUtils.log(indent + "Performing Cancel Crop function.....");
				canvas.cancelCrop();
				// Leaving crop mode clears the dispatcher flag and the status line.
				cropModeActive = false;

				clearStatusLabel();
			}

			// ********************************************************************************************************************************
			// *                                             R E S T O R E   O R I G   I M A G E   M E T H O D                                *
			// ********************************************************************************************************************************

			else if ("IE_restoreOrigImage".equals(identifier))
			{
				// The original image of the page is the source for a restore.
				currentImage = originalImages.get(currentIndex);

				viewWidth = (viewerPanel.getWidth() - 20);
				viewHeight = (viewerPanel.getHeight() - 20);

				// List.set returns the element it replaces, so targetWidth and targetHeight get the
				// page's previous size, not the restored size.
				targetWidth = (Integer) pageWidths.set(currentIndex, Integer.valueOf(viewWidth));
				targetHeight = (Integer) pageHeights.set(currentIndex, Integer.valueOf(viewHeight));

				// The edit is dropped, so later reads fall back to the original.
				editedImages.set(currentIndex, null);

				// Rotation is reset, so the restored page shows unrotated.
				pageRotations.set(currentIndex, Double.valueOf(0.0));

				// The restored image is fitted to the view area. Its rotation is now 0, so none is
				// applied.
				currentImage = resizePage(currentIndex, currentImage, viewWidth, viewHeight, (totalPages > 1 ? "tif" : "png"), "Y");

				displayImages.set(currentIndex, currentImage);

				displayPage();

				replaceThumbnail(currentIndex, currentImage);
			}

			// ********************************************************************************************************************************
			// *                                     M I R R O R   I M A G E   M E T H O D                                                    *
			// ********************************************************************************************************************************

			else if ("IE_mirrorImage".equals(identifier))
			{
				ImageUtils.log(indent + "Performing Mirror Image function, indx: " + currentIndex);

				if (editedImages.get(currentIndex) != null)
				{
					currentImage = editedImages.get(currentIndex);
				}
				else
				{
					currentImage = originalImages.get(currentIndex);
				}

				// scale(1.0) keeps the size, and the filter mirrors the image left to right.
				currentImage = Thumbnails.of(currentImage).addFilter(Flip.HORIZONTAL).scale(1.0).asBufferedImage();
				editedImages.set(currentIndex, currentImage);

				targetWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue();
				targetHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue();

				ImageUtils.log(indent + "Display W/H: " + targetWidth + "/" + targetHeight);

				// The preview is sized to the page's stored display size with its stored rotation
				// applied, so the view does not jump.
				previewImage = resizePage(currentIndex, currentImage, targetWidth, targetHeight, (totalPages > 1 ? "tif" : "png"), "Y");

				ImageUtils.log(indent + "Resized Img Pg W/H: " + previewImage.getWidth() + "/" + previewImage.getHeight());

				displayImages.set(currentIndex, previewImage);

				displayPage();

				// The thumbnail is made from the full mirrored image, not from the preview.
				replaceThumbnail(currentIndex, currentImage);

				// The preview is flushed after displayPage and replaceThumbnail have used it.
				// displayImages still refers to it.
				previewImage.flush();
				previewImage = null;
			}

			// ********************************************************************************************************************************
			// *                                            F L I P   I M A G E   M E T H O D                                                   *
			// ********************************************************************************************************************************

			else if ("IE_flipImage".equals(identifier))
			{
				ImageUtils.log(indent + "Performing Flip Image function, indx: " + currentIndex);

				if (editedImages.get(currentIndex) != null)
				{
					currentImage = editedImages.get(currentIndex);
				}
				else
				{
					currentImage = originalImages.get(currentIndex);
				}

				// scale(1.0) keeps the size, and the filter turns the image upside down.
				currentImage = Thumbnails.of(currentImage).addFilter(Flip.VERTICAL).scale(1.0).asBufferedImage();
				editedImages.set(currentIndex, currentImage);

				targetWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue();
				targetHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue();

				ImageUtils.log(indent + "Display W/H: " + targetWidth + "/" + targetHeight);

				previewImage = resizePage(currentIndex, currentImage, targetWidth, targetHeight, (totalPages > 1 ? "tif" : "png"), "Y");

				ImageUtils.log(indent + "Resized Img Pg W/H: " + previewImage.getWidth() + "/" + previewImage.getHeight());

				displayImages.set(currentIndex, previewImage);

				displayPage();

				replaceThumbnail(currentIndex, currentImage);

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
					currentImage = editedImages.get(currentIndex);
				}
				else
				{
					currentImage = originalImages.get(currentIndex);
				}

				ImageUtils.log(indent + "Performing Convert Image to Grayscale function.....");
				// The grayscale operation gives a new image, which becomes the edited page.
				currentImage = Scalr.apply(currentImage, new BufferedImageOp[] { Scalr.OP_GRAYSCALE });
				editedImages.set(currentIndex, currentImage);

				targetWidth = ( (Integer) pageWidths.get(currentIndex) ).intValue();
				targetHeight = ( (Integer) pageHeights.get(currentIndex) ).intValue();

				ImageUtils.log(indent + "Display W/H: " + targetWidth + "/" + targetHeight);

				previewImage = resizePage(currentIndex, currentImage, targetWidth, targetHeight, (totalPages > 1 ? "tif" : "png"), "Y");

				ImageUtils.log(indent + "Resized Img Pg W/H: " + previewImage.getWidth() + "/" + previewImage.getHeight());

				displayImages.set(currentIndex, previewImage);

				displayPage();

				replaceThumbnail(currentIndex, currentImage);

				previewImage.flush();
				previewImage = null;
			}

			// ********************************************************************************************************************************
			// *                                       R E S I Z E   I M A G E   M E T H O D                                                    *
			// ********************************************************************************************************************************

			else if ("IE_scaleImage".equals(identifier))
			{
				// firstText names the Scalr method and secondText the fit mode. firstNumber and
				// secondNumber give the target size in pixels.
				String scaleMethod = firstText;
				String scaleMode = secondText;

				Scalr.Method method = null;
				Scalr.Mode mode = null;

				if (editedImages.get(currentIndex) != null)
				{
					currentImage = editedImages.get(currentIndex);
				}
				else
				{
					currentImage = originalImages.get(currentIndex);
				}

				ImageUtils.log(indent + "Performing Resize Image function. Scaling Method: " + scaleMethod + ", Resize Mode: " + scaleMode + ", indx: " + currentIndex);
				ImageUtils.log(indent + "Orig Width: " + currentImage.getWidth() + ", Orig Height: " + currentImage.getHeight() + ", New Width: " + firstNumber + ", New Height: " + secondNumber);

				// Names are matched ignoring case. An unknown name leaves method null for
				// Scalr.resize.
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

				// Each mode is tested separately. An unknown name leaves mode null.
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

				currentImage = Scalr.resize(currentImage, method, mode, firstNumber, secondNumber, new BufferedImageOp[0]);

				// padFlag starts null, so IE_setImagePadding must run before the first resize.
				if(padFlag.equals("Y"))
				{
					// the pad colour is looked up by its java.awt.Color constant name
					Field field = Class.forName("java.awt.Color").getField(padColor);
					Color color = (Color) field.get(null);

					currentImage = Scalr.pad(currentImage, padSize, color, new BufferedImageOp[0]);
				}

				editedImages.set(currentIndex, currentImage);
				ImageUtils.log(indent + "Image Resized Successfully, editImage W/H: " + currentImage.getWidth() + "/" + currentImage.getHeight());

				// The preview is fitted to the view area, with the stored rotation applied.
				previewImage = resizePage(currentIndex, currentImage, viewerPanel.getWidth() - 20, viewerPanel.getHeight() - 20, (totalPages > 1 ? "tif" : "png"), "Y");

				displayImages.set(currentIndex, previewImage);

				// The stored display size becomes the preview's real size.
				pageWidths.set(currentIndex, previewImage.getWidth());
				pageHeights.set(currentIndex, previewImage.getHeight());

				displayPage();

				replaceThumbnail(currentIndex, currentImage);

				previewImage.flush();
				previewImage = null;
			}

			// Set Image Padding ===========================================================================================

			else if("IE_setImagePadding".equals(identifier))
			{
				padFlag = firstText;
				// Upper-casing and turning spaces into underscores gives the form of
				// java.awt.Color constant names.
				padColor = secondText.toUpperCase().replace(" ", "_");
				padSize = firstNumber;

				ImageUtils.log(indent + "Setting Image Padding. Pad Flag: " + padFlag + ", Pad Color: " + padColor + ", Pad Size: " + padSize);
			}

			// ********************************************************************************************************************************
			// *                                             T O O L   P A N E L   M A G N I F I E R                                          *
			// ********************************************************************************************************************************

			// use Magnifier ===========================================================================

			else if("EIS_useMagnifier".equals(identifier))
			{
				// "true" shows the lens. All controls are disabled, then only the magnifier and
				// fit controls are enabled again.
				if(firstText.equals("true"))
				{
					ImageUtils.log(indent + "Magnifier has been selected");

					canvas.showMagnifier();
					setButtonsEnabled("OFF","OFF");
					magnifierButton.setEnabled(true);
					magnifierButton.setToolTipText("Hide Magnifier");

					URL imageURL = DocumentViewerPanel.class.getResource("/icons/hideMagnifier.gif");
					magnifierButton.setIcon(new ImageIcon(imageURL));

					fitWidthButton.setEnabled(true);
					fitPageButton.setEnabled(true);
					actualSizeButton.setEnabled(true);

					magnifierSizeBox.setEnabled(true);
					magnifierScaleBox.setEnabled(true);

					if(customWMBtnVisible.equals("Y"))
					{
						customWMButton.setEnabled(false);
					}
				}
				else if(firstText.equalsIgnoreCase("false"))
				{
					ImageUtils.log(indent + "Magnifier has been deselected");

					ImageCanvas magnifierCanvas = canvas;
					magnifierCanvas.viewer.clearStatusLabel();
					magnifierCanvas.viewer.magnifierActive = false;

					magnifierCanvas.removeMouseListener(magnifierCanvas.viewer.mouseHandler);
					magnifierCanvas.removeMouseMotionListener(magnifierCanvas.viewer.mouseHandler);

					// Fits the page again with the saved mode, so the view leaves the magnifier
					// layout.
					magnifierCanvas.viewer.handleEvent("EIS_reset", magnifierCanvas.viewer.fitMode, "", "", 0, 0);

					magnifierCanvas.viewer.cropModeActive = false;
					magnifierCanvas.validate();
					magnifierCanvas.repaint();

					// Standard controls come back while crop stays off. The magnifier button gets
					// its "Use" look again.
					setButtonsEnabled("ON","OFF");
					initMagnifierButton();

					if(customWMBtnVisible.equals("Y"))
					{
						customWMButton.setEnabled(true);
					}
				}
				ImageUtils.log(indent + "Use Magnifier: " + magnifierActive);
			}

			// Magnifier Scale ===========================================================================

			else if("EIS_setMagnifierScale".equals(identifier))
			{
				// The scale text comes from magnifierScaleBox, for example "2.5".
				magnifierScale = Float.parseFloat(firstText);
				ImageUtils.log(indent + "Magnifier Scale: " + firstText);

				canvas.setMagnifierScale(magnifierScale);
			}

			// Magnifier Size =============================================================================

			else if("EIS_setMagnifierSize".equals(identifier))
			{
				// The size text comes from magnifierSizeBox, for example "300". The lens is
				// resized, then its scale is applied again.
				magnifierSize = Integer.parseInt(firstText);
				ImageUtils.log(indent + "Magnifier Size: " + magnifierSize);

				canvas.resizeMagnifier();
				canvas.setMagnifierScale(magnifierScale);
			}
		}
		catch (Throwable thrown)
		{
			// Checked and unchecked failures are passed on unwrapped.
			throw rethrow(thrown);
		}
	}

/** 
 * Replaces the thumbnail image of the page list entry at the given index.
 */
    private void replaceThumbnail(int indx, BufferedImage image) 
    {
        JPanel updPanel, panel;
        ImageUtils.log(dateFormat.format(new Date()) + indent + "updateThumbnail(), index: " + indx);
        // The thumbnail is scaled to fit 100 by 100 pixels, keeping its proportions.
        BufferedImage bImage = Scalr.resize(image, Scalr.Method.SPEED, Scalr.Mode.AUTOMATIC, 100, 100);
        
        ImageIcon updImageIcon = new ImageIcon(bImage);
        JLabel imageLabel = new JLabel(updImageIcon);
        imageLabel.setPreferredSize(new Dimension(bImage.getWidth(this), (bImage.getHeight(this))));
        // The path is entry panel, then cell panel (first child), then image area (second child),
        // the layout addThumbnail and getTotalPages build.
        JPanel element = (JPanel) pageListModel.getElementAt(indx);
        panel = (JPanel) element.getComponent(0);
        updPanel = (JPanel) panel.getComponent(1);
        // The old image label is replaced by one built from the new thumbnail.
        updPanel.removeAll();
        updPanel.add(imageLabel);
        updPanel.validate();
        updPanel.repaint();
        validate();
        repaint();
    }
  
  

/** 
 * Sets the tooltip and icon of the Magnifier button.
 */
    final void initMagnifierButton() 
    {
        // The magnifier button goes back to its "Use Magnifier" tooltip and icon.
        magnifierButton.setToolTipText("Use Magnifier");
        URL magnifier2Button = DocumentViewerPanel.class.getResource("/icons/useMagnifier.gif");
        magnifierButton.setIcon(new ImageIcon(magnifier2Button));
    }
/** 
 * Waits until all pages are loaded, then displays the first page.
 */
    private void showFirstPageWhenLoaded(String param, String origin) 
    {
        startTime = System.currentTimeMillis();
        ImageUtils.log(dateFormat.format(new Date()) + indent + "setFirstPageDisplay(), repositoryLoc: " + repositoryLoc + ", origin: " + origin);
        // The page index and error state are reset before waiting, so the first page is index 0.
        resetState();
        // Blocks the calling thread in 25 ms steps until the page-count thread sets
        // allPagesLoaded.
        while (true) 
        {
            if (allPagesLoaded) 
            {
                break;
            }
            try 
            {
                Thread.sleep(25);
            } 
            catch (InterruptedException ie) 
            {
            }
        }
        // The first page always opens in fit-to-page mode.
        fitMode = "FIT_PAGE";
        showFirstPage(param);
        pageList.requestFocusInWindow();
        lastAction = "";
        if (docNameField.getText().isEmpty()) 
        {
            populateDocName(param);
        }
        elapsedTime = System.currentTimeMillis();
        long executionTime = elapsedTime - startTime;
        ImageUtils.log(indent + "Time used to display 1st Page: " + executionTime + " msecs");
    }

/** 
 * Opens the given file on a worker thread.
 */
    public final void openFilename2(String param, String isItReload,
            String docOrigin) 
    {
        ImageUtils.log("\n" + dateFormat.format(new Date()) + indent + "openFilename(), filename: " + param + ", isItReload: " + isItReload + ", docOrigin: " + docOrigin);
        // The load runs on WorkerThread, so this call returns at once.
        new WorkerThread(this, param, isItReload, docOrigin).start();
    }

/**
 * Based on the input key fields build a dynamic WHERE clause
 * for the Select DB statement and set a base filename (for Save)
 * using the passed key field values.
 */
    final void buildWhereClause(String columnKeys, String keyValues) 
    {
        // Keys and values are split on "|" and matched by position. Example: keys "ID|TYPE" and
        // values "'42'|X" give "ID = ? and TYPE = ?", values [42, X] and docBaseName "Doc_42_X".
        boolean isFirstToken = true;
        StringTokenizer keySource = new StringTokenizer(columnKeys, "|");
        StringTokenizer valSource = new StringTokenizer(keyValues, "|");
        while (keySource.hasMoreTokens()) 
        {
            String tempVal;
            if (isFirstToken) 
            {
                // A missing value becomes an empty string, so each key column still gets a
                // placeholder.
                tempVal = valSource.hasMoreTokens() ? valSource.nextToken().trim() : "";
                whereClause = keySource.nextToken().trim() + " = ?";
                // The first key starts a new clause, so values from an earlier call are cleared.
                whereValues.clear();
                whereValues.add(literalValue(tempVal));
                // Single quotes are removed so the base name can be used in a file name.
                docBaseName = "Doc_" + tempVal.replace("'", "");
            } 
            else 
            {
                tempVal = valSource.hasMoreTokens() ? valSource.nextToken().trim() : "";
                whereClause = whereClause + " and " + keySource.nextToken().trim() + " = ?";
                whereValues.add(literalValue(tempVal));
                docBaseName = docBaseName + "_" + tempVal.replace("'", "");
            }
            isFirstToken = false;
        }
        ImageUtils.log(indent + "WHERE Clause: " + whereClause + ", values: " + whereValues);
    }

    /** A key value as bound to its "?": a quoted SQL text such as 'O''B' gives O'B; any other value is bound as given. */
    private static String literalValue(String value) {
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        return value;
    }
    

    private static byte[] readUrlBytes(URL url) 
    {
        // Downloads the whole resource into memory in 1 KB chunks. null is returned on an IO
        // failure.
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        try 
        {
            byte[] buffer = new byte[1024];
            InputStream is = url.openStream();
            int bytesRead;
            // The loop ends when read returns 0 or less.
            while ((bytesRead = is.read(buffer)) > 0) 
            {
                bytestream.write(buffer, 0, bytesRead);
            }
        } 
        catch (IOException ex) 
        {
            ex.printStackTrace();
            return null;
        }
        return bytestream.toByteArray();
    }

/**
 * Starts a background thread for the given file and load mode.
 */
    public final void openFileAsync(String param, String loadMode) 
    {
        // The BLOB open runs on DbBlobOpenThread, so this call returns at once.
        new DbBlobOpenThread(this, param, loadMode).start();
    }
/**
 * Reads the document BLOB selected by the WHERE clause from the database.
 */
    final void openBlob() 
    {
        ImageUtils.log(indent + "EIS_OpenBLOB()");
        // The previous BLOB is dropped, so a failed read leaves null and not old data.
        blobData = null;
        lastOperationError = "";
   	try 
        {
            startTime = System.currentTimeMillis();
            // connect returns an empty string on success and error text otherwise.
            lastOperationError = config.connect();
            if (!lastOperationError.trim().isEmpty()) 
            { 
                errorMessage = "EXCEPTION";
                refreshStatusLabel(errorColor, " " + lastOperationError, errorIcon);
                return; 
            }
            // Table and column names come from config and go into the text. Key values are bound
            // separately below.
            String sqlStr = "SELECT " + config.blobColumn + " FROM " + config.blobTable + " where " + whereClause;
            ImageUtils.log(indent + "SQL: " + sqlStr);
            errorMessage = "OK";
            try (PreparedStatement pstmt = config.connection.prepareStatement(sqlStr))
            {
                ResultSet reader;
                // Parameters are numbered from 1, so whereValues[i] fills the (i+1)th "?".
                for (int i = 0; i < whereValues.size(); i++) {
                    pstmt.setString(i + 1, whereValues.get(i));
                }
                reader = pstmt.executeQuery();
                // isBeforeFirst returns false when there are no rows, which is reported as
                // "NODATA".
                if (!reader.isBeforeFirst()) 
                { 
                    ImageUtils.log(indent + "NO DATA FOUND");
                    errorMessage = "NODATA";
                    return; 
                }
                // When several rows match, the last one's BLOB is kept.
                while (reader.next()) 
                {
                    blobData = reader.getBlob(config.blobColumn);
                    if (blobData == null) 
                    {
                        ImageUtils.log(indent + "EMPTY BLOB Column");
                        errorMessage = "EMPTYBLOB";
                        return;
                    }
                    // The length is cast to int. getTotalPages reads that many bytes from position
                    // 1.
                    blobLength = (int) blobData.length();
                    ImageUtils.log(indent + "Image Data Length: " + blobLength);
                    elapsedTime = System.currentTimeMillis();
                    long executionTime = elapsedTime - startTime;
                    ImageUtils.log(indent + "Time used to get BLOBdata: " + executionTime + " msecs");
                }
            } 
            catch (SQLException e) 
            {
                errorMessage = "SQLERROR";
                lastOperationError = e.getMessage();
                System.err.println("openBLOB EXCEPTION: " + lastOperationError);
            }
        } 
        catch (Exception ex) 
        {
            errorMessage = "EXCEPTION";
            lastOperationError = ex.getMessage();
            System.err.println("openBLOB EXCEPTION: " + lastOperationError);
        }
    }

    public final void saveDocumentPages(String basePath, String filename, String startPage, String endPage) 
    {
        int savedIndex;
        String filePath = null;
            
        lastOperationError = "";
        clearStatusLabel();
        
        // Nothing can be saved before a document loads, so this check comes first.
        if (displayImages.size() == 0) 
        { 
            lastOperationError = "No Image(s) have been loaded yet."; 
            displayErrMsg(lastOperationError); 
            return; 
        }
        if (basePath == null || basePath.trim().isEmpty()) 
        { 
            lastOperationError = "Folder must be provided."; 
            displayErrMsg(lastOperationError); 
            return; 
        }
        // A file name starting with a slash is refused, because it would double the separator
        // after basePath.
        if (filename == null || filename.trim().isEmpty() || filename.startsWith("/") || filename.startsWith("\\")) 
        { 
            lastOperationError = "Filename must be provided."; 
            displayErrMsg(lastOperationError); 
            return; 
        }
        // Validate the requested page range
        ImageUtils.log("\n" + indent + "validatePageRange(), startPage: " + startPage + ", endPage: " + endPage + ", totPages: " + totalPages);
        lastOperationError = "";
        // Range checks run in order and only the first failure is reported. Example: start "0"
        // fails "greater than 0" before the end value is checked.
        if (startPage.trim().isEmpty()) 
        { 
            lastOperationError = " Start Page MUST be entered"; 
        } 
        else if (endPage.trim().isEmpty()) 
        { 
            lastOperationError = " End Page MUST be entered"; 
        } 
        else if (!isInteger(startPage)) 
        { 
            lastOperationError = " Start Page MUST be an Integer between 1 and " + totalPages; 
        } 
        else if (Integer.parseInt(startPage) < 1) 
        { 
            lastOperationError = " Start Page MUST be greater than 0"; 
        } 
        else if (!isInteger(endPage)) 
        { 
            lastOperationError = " End Page MUST be an Integer between 1 and " + totalPages; 
        } 
        else if (Integer.parseInt(endPage) < 1) 
        { 
            lastOperationError = " End Page MUST be greater than 0"; 
        } 
        else if (Integer.parseInt(endPage) > totalPages) 
        { 
            lastOperationError = " End Page MUST be less than or equal to " + totalPages; 
        } 
        else if (Integer.parseInt(startPage) > Integer.parseInt(endPage)) 
        { 
            lastOperationError = " Start Page MUST NOT be greater than " + endPage; 
        }
        if (!lastOperationError.trim().isEmpty()) { displayErrMsg(lastOperationError); return; }
        // setSaveOptions moves currentIndex for a one-page save, so the current page is saved
        // first.
        savedIndex = currentIndex;
        setSaveOptions(Integer.parseInt(startPage), Integer.parseInt(endPage));
        // basePath and filename are joined directly, so basePath must end with a separator.
        // Example: "C:/out/" + "doc" + ".tif".
        filePath = basePath + filename + "." + fileExtension.toLowerCase();
        // "LN" keeps the result local, so no database upload happens.
        handleEvent("EIS_setSaveDest", "LN", "", "", 0, 0);
        handleEvent("EIS_setFullFilePath", filePath, "", "", 0, 0);
        handleEvent("EIS_saveDocument", saveType, "", "", 0, 0);
        if (!lastOperationError.trim().isEmpty()) { displayErrMsg(lastOperationError); return; }
        refreshStatusLabel(infoColor, "Document has been saved successfully", infoIcon);
        // The original page index is restored after a successful save.
        currentIndex = savedIndex;
    }
    
    public final void uploadDocument(String imageOption, String fileName, String fileFormat, int compression, int imageQuality) 
    {
        // The file is written under the application temp folder. config.tag holds that path for
        // saveBlobToDb.
        String filePath = tempFilesDir + fileName.trim() + "." + fileFormat.trim();
        config.tag = filePath;
        // Saving with destination "DB" writes the file, then inserts it into the BLOB table.
        handleEvent("EIS_setSaveDest", "DB", "", "", 0, 0);
        handleEvent("EIS_setFullFilePath", filePath, "", "", 0, 0);
        handleEvent("EIS_setFilename", fileName.trim(), "", "", 0, 0);
        handleEvent("EIS_setImageFormat", fileFormat.trim().toLowerCase(), "", "", 0, 0);
        handleEvent("EIS_setCompType", "", "", "", compression, 0);
        handleEvent("EIS_setCompQlty", "", "", "", imageQuality, 0);
        handleEvent("EIS_saveDocument", imageOption.trim(), "", "", 0, 0);
        // A beep signals the end, whether the upload worked or not.
        Toolkit.getDefaultToolkit().beep();
        if (!lastOperationError.trim().isEmpty()) 
        { 
            displayErrMsg(lastOperationError); 
            return; 
        }
        refreshStatusLabel(infoColor, "Document " + fileName.trim() + "." + fileFormat.trim() + " has been uploaded into D/B Repository successfully", infoIcon);
    }
    
    /** 
     * Sets the save type, file format and compression for the given page range.
     * A single page is saved on its own, otherwise all pages or a range.
     */
    void setSaveOptions(int startPage, int endPage) 
    {
        // Example: 3..3 saves one page ("P") in the single-page format with currentIndex 2. 1..5
        // of 5 pages saves all ("A"). 2..4 saves a range ("R").
        handleEvent("EIS_setStartEndPage", "", "", "", startPage, endPage);
        if (startPage == endPage) 
        {
            fileExtension = singlePageFormat;
            saveType = "P";
            fileExtension = singlePageFormat;
            handleEvent("EIS_setCompType", "", "", "", singlePageCompType, 0);
            handleEvent("EIS_setCompQlty", "", "", "", singlePageCompQuality, 0);
            // A one-page save reads currentIndex, so it is moved to that page.
            currentIndex = startPage - 1;
            ImageUtils.log(indent + "Temporarily set indx to: " + currentIndex + " for Saving specific single page");
        } 
        else 
        {
            if (startPage == 1 && endPage == totalPages) 
            { 
                saveType = "A"; 
            } 
            else 
            { 
                saveType = "R"; 
            }
            // Ranges and whole documents use the multi-page format and compression.
            fileExtension = multiPageFormat;
            handleEvent("EIS_setCompType", "", "", "", multiPageCompType, 0);
            handleEvent("EIS_setCompQlty", "", "", "", multiPageCompQuality, 0);
        }
        ImageUtils.log(indent + "fileFormat: " + fileExtension);
    }

/**
 * Checks whether the displayed document differs from the original one.<br>
 * Deleted or added pages mark it as changed; otherwise the pages are
 * compared on worker threads. Afterwards the document is updated if needed.
 */
    final void checkDocChanged() 
    {
        ImageUtils.log(indent + "isDocChanged(), pagesDeleted? " + pagesWereDeleted + ", pagesAdded? " + pagesWereAdded);
        // The result and the counter start fresh for each check.
        changedFlag = "N";
        comparedCount = 0;
        // Adding or deleting pages counts as a change, so no pixels need comparing.
        if (pagesWereDeleted || pagesWereAdded) 
        { 
            changedFlag = "Y";
            compareFinished = true;
            ImageUtils.log(indent + "isDocChanged(): " + changedFlag);
            waitAndUpdateDocument();
        } 
        else 
        {
            compareFinished = false;
            // Pages are compared on up to five threads. Each PageChangeCheckTask compares one page
            // and updates comparedCount and changedFlag.
            ExecutorService executor = Executors.newFixedThreadPool(5);
            for (int i = 0; i < displayImages.size(); i++) 
            {
                ImageUtils.log(dateFormat.format(new Date()) + indent + "isDocChanged(), Comparing Page: " + i);
                // Once a task has set "Y", no more pages are queued.
                if (changedFlag.equals("Y")) { break; }
                Runnable worker = new PageChangeCheckTask(this, i, executor);
                executor.execute(worker);
            }
            ImageUtils.log("Executor Shutdown? " + executor.isShutdown());
            // shutdown lets the queued tasks finish but accepts no new ones.
            executor.shutdown();
            waitAndUpdateDocument();
        }
    }
/**
 * Waits for the page comparison to finish and then
 * updates the document in its folder if it has changed.
 */
    @SuppressWarnings("SleepWhileInLoop")
    private void waitAndUpdateDocument() 
    {
        while (true) 
        {
            try 
            {
                // Waits in 50 ms steps until compareFinished is set or every page has been
                // compared.
                while (!compareFinished) 
                {
                    if (comparedCount == totalPages) { break; }
                    Thread.sleep(50);
                }
                compareFinished = true;
                break;
            } 
            catch (Exception ex) 
            {
                System.err.println("Exception: " + ex);
            }
        }
        clearStatusLabel(); 
        if (changedFlag.equals("N")) 
        {
            lastOperationError = "No changes made to document."; 
            refreshStatusLabel(infoColor, lastOperationError, infoIcon);
            // For a URL source no file is written here. The caller decides what happens next.
            if (repositoryLoc.equals("URL")) 
            { 
                return; 
            }
        }  
        else 
        {
            if (repositoryLoc.equals("URL")) 
            { 
                return; 
            }
            clearStatusLabel();
            refreshStatusLabel(warningColor, "Updating document. Please Wait...", workingIcon);
            // For a folder source the open file is written again in place.
            if (!repositoryLoc.equals("DB")) 
            {
                try 
                {
					if (docExtension.equalsIgnoreCase("tif") || docExtension.equalsIgnoreCase("tiff")) 
					{
					    saveType = "A";
					    startPage = 0;
					    endPage = 0;
					    // The code maps 7 to JPEG, 32773 to PackBits, 32946 or 8 to Deflate, and
					    // anything else to LZW.
					    if (selectedPageIndex == 7) 
					    { 
					        compressionName = "JPEG"; 
					    } 
					    else if (selectedPageIndex == 32773) 
					    {
					        compressionName = "PackBits";
					    } 
					    else if (selectedPageIndex == 32946 || selectedPageIndex == 8) 
					    { 
					        compressionName = "Deflate"; 
					    } 
					    else 
					    {
					        compressionName = "LZW";
					    }
					    // Full quality, so an in-place update loses nothing from compression
					    // quality.
					    compressionQualityFactor = 1f;
					    saveTif(openFilename);
					} 
					else 
					{
					    saveImageFile (openFilename);
					}
					// A save error is shown and the success message skipped.
					if (!lastOperationError.trim().isEmpty()) { displayErrMsg(lastOperationError); return; }
					String returnMsg = "Image Document successfully updated in ";
					if ("SNF".equals(repositoryLoc)) 
					{ 
					    returnMsg += "Shared Network Folder";
					} 
					else 
					{
					    returnMsg += "Local Folder"; 
					}
					ImageUtils.log(indent + returnMsg);
					refreshStatusLabel(infoColor, returnMsg, infoIcon);
				} 
                catch (Exception ex) 
                {
                    System.err.println("UpdateFolderDoc EXCEPTION: " + ex.getMessage());
                    lastOperationError = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                    displayErrMsg(lastOperationError);
                }
            }
        }
    }

/**
 * Starts a background processing thread.
 */
    public final void startSaveThread() 
    {
        // Saving runs on ProcessThread.
        new ProcessThread(this).start();
    }
    

/**
 * Using database connection, save the document file into the BLOB table.
 */
    private void saveBlobToDb() 
    {
        ImageUtils.log(indent + "EIS_saveBLOB()");
        // The status line is cleared to a blank info message first.
        refreshStatusLabel(infoColor, " ", infoIcon);
        String s;
        try 
        {
            s = config.connect();
            if (!s.isEmpty()) 
            { 
                refreshStatusLabel(errorColor, " " + s, errorIcon);
                lastOperationError = s;
                return; 
            }
            Statement st; 
            ResultSet rs; 
            st = config.connection.createStatement();
            // The next id comes from a database sequence queried through dual.
            String query = "SELECT LB_BLOB_DOCS_SEQ.NEXTVAL FROM dual";
            rs = st.executeQuery(query);
            if (rs != null && rs.next()) 
            {
                config.sequenceId = rs.getInt(1);
                ImageUtils.log(indent + "Next Unique Table Seq#: " + config.sequenceId);
                rs.close();
            }
            st.close();
            // The uploaded file is the one named in config.tag, streamed with its length on disk.
            File file = new File(config.tag);
            try (FileInputStream fis = new FileInputStream(config.tag);
                 PreparedStatement pstmt = config.connection.prepareStatement("insert into " + config.blobTable + " values(?,?)"))
            {
            // The table is expected to have two columns in order: the id and the BLOB.
            pstmt.setInt(1, config.sequenceId);
            pstmt.setBinaryStream(2, fis, (int) file.length());
            pstmt.executeUpdate();
            }
            // Committed explicitly after the insert.
            config.connection.commit();
            ImageUtils.log(indent + "Imaging Document has been successfully saved in the Database");
        }
        catch (Exception e) 
        { 
            // Any failure, including a SQL error, is kept as the operation error for the caller.
            lastOperationError = e.getMessage(); 
        }
    }
/**
 * Get an integer property from specified property key.<br>
 * 1. Get the Total No. of Pages of the open document.<br>
 * 2. Get the Current Page of the open document.<br>
 * 3. Get the no. of image pages scanned (always 0).<br>
 * 4. Get the width of the current page.<br>
 * 5. Get the height of the current page.<br>
 */
    public final int getIntProperty(String property) 
    {
        int returnPage;
        // Unknown property names give -1.
        if ("totalPages".equals(property)) 
        {
            returnPage = totalPages;
            ImageUtils.log(indent + "Total No. of Pages (totPages): " + totalPages);
            return returnPage;
        } 
        else if ("currentPage".equals(property)) 
        {
            returnPage = currentExternalPage;
            ImageUtils.log(indent + "Current Page (currExternalPage): " + currentExternalPage);
            return returnPage;
        } 
        else if ("ScannedImagesCount".equals(property)) 
        {
            returnPage = 0;
            ImageUtils.log(indent + "No. of Image Pages Scanned: " + returnPage);
            return returnPage;
        }
        if ("getImageWidth".equals(property)) 
        {
            // Width of the full-size working image, not the display image. It throws when no page
            // has been loaded.
            returnPage = currentImage.getWidth();
            return returnPage;
        }
        if ("getImageHeight".equals(property)) 
        {
            returnPage = currentImage.getHeight();
            return returnPage;
        }
        return -1;
    }
/**
 * Get a string property from specified property key.<br>
 * 1. Get the full path of the Application Server temp file<br>
 * 2. Get the document file extension<br>
 * 3. Get the full path of the document file<br>
 * 4. Flag to indicate whether Open Image was modified/changed<br>
 * 5. Flag to indicate whether the document comparison has finished<br>
 * 6. Get the list of Printers configured into Users Workstation<br>
 * 7. Get the default Printer in Users Workstation<br>
 * 8. Get any error returned during a Print Job<br>
 * 9. Get the full path of the User Workstation temp folder<br>
 * 10. Get the latest Error message<br>
 * 11. Get the size of the open Document File<br>
 * 12. Get the full path of ImageViewer temp folder on Users Workstation<br>
 * 13. Get the Image Format<br>
 */
    public final String getStringProperty(String property) 
    {
        String returnValue;
        // Each name gives one field. Unknown names give an empty string.
        if ("getAppSvrTmpFile".equals(property)) 
        {
            returnValue = appServerTempFile;
            return returnValue;
        } 
        else if ("getFileExtension".equals(property)) 
        {
            returnValue = fileExtension;
            return returnValue;
        } 
        else if ("getFullFilepath".equals(property)) 
        {
            returnValue = fullFilePath;
            return returnValue;
        } 
        else if ("isDocChanged".equals(property)) 
        {
            ImageUtils.log(indent + "Original and Displayed Document Different? " + changedFlag);
            returnValue = changedFlag;
            return returnValue;
        } 
        else if ("compareDocFinished".equals(property)) 
        {
            returnValue = "N";
            if (compareFinished) 
            { 
                returnValue = "Y"; 
            }
            return returnValue;
        } 
        else if ("printerList".equals(property)) 
        {
            // Printer names come from the print helper as one string.
            returnValue = printHelper.getPrinterNames();
            ImageUtils.log(indent + "Printer List : " + returnValue);
            return returnValue;
        } 
        else if ("getDefaultPrinter".equals(property)) 
        {
            returnValue = printHelper.findDefaultPrinter();
            return returnValue;
        } 
        else if ("getPrinterError".equals(property)) 
        {
            ImageUtils.log(indent + "Printer Error: " + lastError);
            returnValue = lastError; 
            return returnValue; 
        } 
        else if ("getUserTempFolder".equals(property)) 
        {
            returnValue = tempDir;
            return returnValue;
        } 
        else if ("getProcErrMsg".equals(property)) 
        {
            ImageUtils.log(indent + "Latest Process Error Message: " + lastOperationError);
            returnValue = lastOperationError;
            return returnValue; 
        } 
        else if ("getFileSize".equals(property)) 
        {
            ImageUtils.log(indent + "File Size: " + fileSizeText);
            returnValue = fileSizeText;
            return returnValue; 
        } 
        else if ("getTempDir".equals(property)) 
        {
            returnValue = tempFilesDir;
            return returnValue;
        } 
        else if ("getImageFormat".equals(property)) 
        {
            // Reports the multi-page format setting, not the open document's format.
            returnValue = multiPageFormat;
            return returnValue;
        }
        return "";
    }
    
    
    /** 
     * Scales a page to fit the given size, keeping its aspect ratio.<br>
     * TIFF and GIF pages are resized with Scalr, others with Thumbnailator.
     * When asked, the page is also rotated by its stored rotation.
     */
    private BufferedImage resizePage(int indx, BufferedImage bImage, int newImgWidth, int newImgHeight, String docExtension, String isRotateNeeded) 
    {
        try 
        {
            int bImageWidth = bImage.getWidth();
            int bImageHeight = bImage.getHeight();
            // ImageUtils.computeScale gives the factor and the result is truncated. Example:
            // factor 0.5 on 2000 by 3000 gives 1000 by 1500.
            double prevScale = ImageUtils.computeScale(bImageWidth, bImageHeight, newImgWidth, newImgHeight);
            newWidth = (int) (prevScale * bImageWidth);
            newHeight = (int) (prevScale * bImageHeight);
            ImageUtils.log(dateFormat.format(new Date()) + indent + "resizeImagePage(" + indx + "), factor: " + prevScale + ", newW: " + newWidth + ", newH: " + newHeight + ", ext: " + docExtension);
            // TIFF and GIF pages use Scalr's quality resize. Other formats use Thumbnailator with
            // antialiasing.
            if (docExtension.equalsIgnoreCase("tif") || docExtension.equalsIgnoreCase("tiff") || docExtension.equalsIgnoreCase("gif")) 
            {
                bImage = Scalr.resize(bImage, Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC, newWidth, newHeight);
            } 
            else 
            {
                bImage = Thumbnails.of(bImage).size(newWidth, newHeight).rendering(Rendering.QUALITY).antialiasing(Antialiasing.ON).outputQuality(1.0f).asBufferedImage();
            }
            if (isRotateNeeded.equals("Y")) 
            {
                // Rotation is applied after scaling, so a 90-degree page ends with width and
                // height swapped.
                double rotation = (double) pageRotations.get(indx);
                if (rotation != 0) { bImage = Thumbnails.of(bImage).scale(1.0).rotate(rotation).asBufferedImage(); }
            }
        } 
        catch (Exception ex) 
        { 
            // On failure the image is returned as far as it got, unscaled or scaled but not
            // rotated.
            System.err.println("resizeImagePage(): Exception in reconstructing image: " + ex.getMessage()); 
        }
        return bImage;
    }
    
    /** 
     * Builds a thumbnail entry with the page number and appends it to the page list.
     */
    private void addThumbnail(int indx, BufferedImage bufferedImage) 
    {
        // The layout here is what renumberPages and replaceThumbnail rely on: outer panel, then
        // cell panel, then heading panel with its label and an image area.
        pagePanel = new JPanel(new BorderLayout());
        pagePanel.setBorder(BorderFactory.createEmptyBorder());
        JPanel bgPanel = new JPanel(new BorderLayout());
        bgPanel.setBorder(cellBorder);
        JPanel headingPanel = new JPanel(new FlowLayout());
        headingPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        headingPanel.setPreferredSize(new Dimension(100, 30));
        headingPanel.setMinimumSize(new Dimension(100, 30));
        headingPanel.setMaximumSize(new Dimension(100, 30));
        // The label shows indx + 1, so index 0 is labelled 1.
        String labelText = Integer.toString(indx + 1);
        JLabel pageNo = new JLabel(labelText);
        pageNo.setForeground(Color.DARK_GRAY);
        headingPanel.add(pageNo);
        headingPanel.setBackground(Color.LIGHT_GRAY);
        JPanel imagePanel = new JPanel(new BorderLayout());
        imagePanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        imagePanel.setPreferredSize(new Dimension(100, 100));
        imagePanel.setMinimumSize(new Dimension(100, 100));
        imagePanel.setMaximumSize(new Dimension(100, 100));
        imagePanel.setBackground(Color.WHITE);
        /* Scale the page down to a 100x100 thumbnail. */
        BufferedImage bImage = Scalr.resize(bufferedImage, Scalr.Method.BALANCED, Scalr.Mode.AUTOMATIC, 100, 100);
        // A second pass at scale 1.0 smooths the thumbnail. If it fails, the Scalr result is kept.
        try { bImage = Thumbnails.of(bImage).scale(1.0).rendering(Rendering.QUALITY).antialiasing(Antialiasing.ON).outputQuality(1.0f).asBufferedImage(); } catch (IOException e) {}
        ImageIcon imageIcon = new ImageIcon(bImage);
        JLabel imageLabel = new JLabel(imageIcon);
        Dimension labelSize = new Dimension(bImage.getWidth(this), bImage.getHeight(this));
        imageLabel.setPreferredSize(labelSize);
        imageLabel.setMaximumSize(labelSize);
        imageLabel.setMinimumSize(labelSize);
        imagePanel.add(imageLabel);
        bgPanel.add(headingPanel, BorderLayout.NORTH);
        bgPanel.add(imagePanel, BorderLayout.CENTER);
        pagePanel.add(bgPanel);
        // Entries are always added at the end. An insert needs rebuildThumbnails so positions
        // match.
        pageListModel.addElement(pagePanel);
    }
    
/** 
 * Rebuilds the whole page list, adding a thumbnail
 * for each displayed page image.
 */
    private void rebuildThumbnails() 
    {
        // The whole list is rebuilt from displayImages, so numbering and order match the page
        // lists after an insert.
        pageListModel.removeAllElements();
        int numPages = displayImages.size();
        ImageUtils.log(indent + "rebuildThumbnailsList(), No. of pages: " + numPages);
        for (int i = 0; i < numPages; i++) 
        {
            addThumbnail(i, displayImages.get(i));
        }
    }
    
    

    private void showFirstPage(String filename) {
        ImageUtils.log("\n" + this.indent + "displayFirstPage(), filename: " + filename + ", repositoryLoc: " + this.repositoryLoc);

        initMagnifierButton();
        resetCropButton();
        // The list column height follows the body height, less 10 pixels.
        this.listHeight = this.bottomPanel.getHeight() - 10;
        this.listScrollPane.setPreferredSize(new Dimension(170, listHeight));
        this.listScrollPane.setMinimumSize(new Dimension(170, listHeight));
        this.listScrollPane.setMaximumSize(new Dimension(170, listHeight));
        this.scrollOffsetX = 0;
        this.endPage3 = 0;

        // "LOADDOC" makes itemStateChanged ignore the combo while it is refilled.
        this.lastAction = "LOADDOC";

        this.pageRotations.add(0.0);
        this.editedImages.add(null);
        this.viewWidth = this.viewerPanel.getWidth() - 20;
        this.viewHeight = this.viewerPanel.getHeight() - 20;

        pageWidths.add(this.viewWidth); //default, should be taken from first imgDoc page
        pageHeights.add(this.viewHeight);

        // Wait until the first page has been prefetched
        while (firstImage == null) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
            }
        }

        // The first thumbnail is made from the full first page.
        cacheFirstPage(firstImage);
        displayPage();
        // Controls are enabled for the loaded document, with crop still off.
        setButtonsEnabled("ON", "OFF");
        setCurrentFileSize(filename);
        populatePageList();
        this.pageList.setSelectedIndex(0);
        // Fills in the page count, selects page 1 and shows the first-page status message.
        refreshPageInfo("Open", 0);
        setCropImageButtonVisibility();
        // Opens the reader and reads page 0's DPI, which xDpiPerPage needs for saving.
        loadImageDocInfo(filename);
        firstImage.flush();
    }

    private void cacheFirstPage(BufferedImage image) {
        ImageUtils.log(this.deepIndent + "cacheFirstPage(), First Page, completedTotalPages: " + this.allPagesLoaded);
        replaceThumbnail(0, image);
    }

    private void setCurrentFileSize(String filename) {
        try {
            ImageUtils.log(this.indent + "setCurrentFileSize(), filename: " + filename);
            if (this.isRemote) {
                // The size of a remote file comes from the URL's content length. A BLOB uses its
                // length.
                this.fileSizeBytes = ImageUtils.getContentLength(new URL(filename));
            } else if (this.repositoryLoc.equals("DB")) {
                this.fileSizeBytes = this.blobLength;
            } else {
                this.fileSizeBytes = new File(filename).length();
            }
            DecimalFormat format = new DecimalFormat("0.00");
            float kiloByte = 1024.0F;
            float megaByte = 1024.0F * kiloByte;
            float gigaByte = megaByte * kiloByte;
            float teraByte = gigaByte * kiloByte;
            // Units of 1024 bytes. Example: 1,572,864 bytes is 1.50 MB and 512,000 bytes is 500.00
            // KB. Sizes of 1 TB or more leave fileSizeText unchanged.
            if (this.fileSizeBytes < megaByte) {
                this.fileSizeText = format.format(this.fileSizeBytes / kiloByte) + " KB";
            } else if (this.fileSizeBytes < gigaByte) {
                this.fileSizeText = format.format(this.fileSizeBytes / megaByte) + " MB";
            } else if (this.fileSizeBytes < teraByte) {
                this.fileSizeText = format.format(this.fileSizeBytes / gigaByte) + " GB";
            }
            ImageUtils.log(this.indent + "File Size: " + this.fileSizeText + ", sizeInBytes: " + this.fileSizeBytes);
            this.fileSizeField.setText(this.fileSizeText);
        } catch (Exception e) {
            ImageUtils.log(this.indent + "setCurrentFileSize() Exception: " + e);
            this.fileSizeText = " ";
        }
    }

    private void loadImageDocInfo(String filename) {
        long startTime = System.currentTimeMillis();
        try {
            ImageInputStream stream;
            // The stream comes from the BLOB, the URL or the local file, depending on the source.
            if (this.repositoryLoc.equals("DB")) {
                stream = ImageIO.createImageInputStream(this.blobData.getBinaryStream());
            } else if (this.isRemote) {
                InputStream inputStream = new URL(filename).openStream();
                stream = ImageIO.createImageInputStream(inputStream);
            } else {
                FileInputStream inputStream = new FileInputStream(filename);
                stream = ImageIO.createImageInputStream(inputStream);
            }
            // Uses the first reader ImageIO offers. If none matches, next() throws, the exception
            // is caught below and lastOperationError is set. The reader stays open in imageReader for
            // later page reads.
            this.imageReader = ImageIO.getImageReaders(stream).next();
            this.imageReader.setInput(stream);
            long elapsed = System.currentTimeMillis() - startTime;
            ImageUtils.log(this.indent + "Time used to setup imageDocReader: " + elapsed + " msecs");
            readImageDpi(this.imageReader, 0);
            // xDpiPerPage holds each page's X resolution and yDpiPerPage its Y resolution, both
            // indexed like the page lists. This sets the entry for page 0.
            this.xDpiPerPage.set(0, imageXResolution);
            this.yDpiPerPage.set(0, imageYResolution);
        } catch (Exception e) {
            this.lastOperationError = e.getMessage();
            System.err.println("EXCEPTION: " + this.lastOperationError);
        }
    }

    final void showLoadingMessage() {
        // Display a message that reviewing is currently in progress
        ImageUtils.log("loadingImage Message....");
        // The loading message is shown from LoadingThread.
        new LoadingThread(this).start();
    }

    final void showLoadedDocument(String filename) {
        ImageUtils.log("\n" + dateFormat.format(new Date()) + this.indent + "loadDocumentInternal()...");
        // Blocks in 25 ms steps until allPagesLoaded is set elsewhere. The error check below
        // depends on this wait, because lastOperationError is only final once loading has finished.
        while (!allPagesLoaded) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
            }
        }
        if (!lastOperationError.isEmpty()) {
            displayErrMsg(lastOperationError);
            return;
        }
        showFirstPageWhenLoaded(filename, "Normal");
        // Only multi-page TIFF files start the background threads. pagesLeftToLoad holds the number of pages
        // still to load, for example 4 for a 5-page file.
        if (this.totalPages != 1 && this.docExtension.startsWith("tif")) {
            pagesLeftToLoad = totalPages - 1;
            imagesLoaded = 0;
            ImageUtils.log(indent + "Balance of Pages to load: " + this.pagesLeftToLoad);

            PreloadThread preloadThread = new PreloadThread(this);
            preloadThread.start();

            BatchLoaderThread bLoader = new BatchLoaderThread(this);
            bLoader.start();
        } else {
            ImageUtils.log(this.indent + "ONLY 1 Page.... exiting loadDocument routine");
        }
    }

    /**
     * With an empty fileName and fileType "*", every file in the folder is deleted. With "nonpdf",
     * every file not ending in ".pdf" is deleted. Other types delete nothing.
     */
    public final void deleteFiles2(String deltDir, String fileType, String fileName) {
        int filesDeltd = 0;
        ImageUtils.log(this.deepIndent + "deleteFiles(), filePattern: " + fileName + ", ext: " + fileType);
        File dirToDeleteContents = new File(deltDir);
        File[] filesToDelete = dirToDeleteContents.listFiles();

        for (File file : filesToDelete) {
            if (fileName.isEmpty() && fileType.equals("*")) {
                ++filesDeltd;
                file.delete();
            } else {
                if (fileType.equalsIgnoreCase("nonpdf")) {
                    if (!file.getName().endsWith(".pdf")) {
                        ++filesDeltd;
                        file.delete();
                    }
                }

            }
        }
        ImageUtils.log(this.deepIndent + "No. of files deleted: " + filesDeltd);
    }

    private void printDocument() {
        // Print the current file via the print dialog
        ImageUtils.log("print()");

        try {
            // A new printer job is made for each print.
            this.printHelper.printerJob = PrinterJob.getPrinterJob();
        } catch (Exception e) {
            System.err.println("print() EXCEPTION: " + e.getMessage());
        }

        // Set the default ranges for the page range, paper orientation, and paper size
        this.printAttributes = new HashPrintRequestAttributeSet();
        // The dialog starts with all pages, the previous orientation and A4.
        this.printAttributes.add(new PageRanges(1, this.displayImages.size()));
        this.printAttributes.add(orientation);
        this.printAttributes.add(MediaSizeName.ISO_A4);

        // Show print dialog
        boolean okToPrint = false;
        // printDialog returns false when the user cancels, and then nothing prints.
        okToPrint = this.printHelper.printerJob.printDialog(this.printAttributes);

        if (okToPrint) {

            try {

                // The page format follows the attributes chosen in the dialog.
                this.printHelper.pageFormat = this.printHelper.printerJob.getPageFormat(this.printAttributes);
                paper = this.printHelper.pageFormat.getPaper();

                // Get the output details that were chosen in the dialog box
                int[][] myRanges = ((PageRanges) printAttributes
                        .get(PageRanges.class)).getMembers();
                // Only the first range the user picked is used. Its start lands in printStartPage and
                // its end in printEndPage, and printPages() reads both as page bounds.
                printStartPage = myRanges[0][0];
                printEndPage = myRanges[0][1];

                // The chosen orientation is kept for the next print.
                orientation = (OrientationRequested) printAttributes.get(OrientationRequested.class);
                System.err.println("Orientation: " + orientation
                        + ", Printer: " + this.printHelper.printerJob.getPrintService().getName() + ", Paper W/H: " + paper.getWidth() + "/" + paper.getHeight()
                        + ", StartPg: " + printStartPage + ", EndPg: " + printEndPage);

                printPages();

            } catch (Exception e) {
                lastError = e.getMessage();
                System.err.println(this.indent + "Printer Exception: " + this.lastError);
            }
        } else {
            System.err.println("Cancel Print");
        }
    }

    private void printPages() {
        // Append the selected page range to the print book and print it

        double w = paper.getWidth();
        double h = paper.getHeight();

        try {
            lastError = "OK";
            printHelper.resetBook();

            // The whole sheet becomes printable, so pages print with no margins.
            paper.setSize(w, h);
            paper.setImageableArea(0.0, 0.0, w, h);
            printHelper.pageFormat.setPaper(paper);

            // Turns the one-based inclusive range into indices. Example: pages 2 to 4 print
            // indices 1, 2 and 3.
            for (int i = printStartPage - 1; i < printEndPage; i++) {
                final ImageCanvas pageCanvas = new ImageCanvas(this);
                BufferedImage wmarkImage = null;
                // The edited page is printed when there is one, otherwise the original.
                if (this.editedImages.get(i) != null) {
                    wmarkImage = this.editedImages.get(i);
                } else {
                    wmarkImage = this.originalImages.get(i);
                }

                // Watermarks follow the same rule as saving, with watermarkOnPrint as the switch.
                if (watermarkMode == 1 && this.watermarkOnPrint) {
                    wmarkImage = addWatermark(wmarkImage);
                } else {
                    wmarkImage = ImageUtils.addWatermark(wmarkImage, overlayUrl);
                }
                pageCanvas.setImage(wmarkImage);
                // Each page gets a page format the printer has checked before it joins the book.
                printHelper.pageFormat = printHelper.printerJob.validatePage(printHelper.pageFormat);
                printHelper.book.append(pageCanvas, printHelper.pageFormat);
            }

            // The book holds only the chosen pages, so the job prints the whole book.
            printAttributes.add(new PageRanges(1, Math.max(1, printHelper.book.getNumberOfPages())));
            if (printHelper.book.getNumberOfPages() > 0) {
                printHelper.printBook();
            }

        } catch (Exception e) {
            lastError = e.getMessage();
            System.err.println(this.indent + "Printer Exception: " + this.lastError);
        }

    }

    private BufferedImage addWatermark(BufferedImage img) {
        ImageUtils.log(indent + "imageWaterMarker(), imageWatermarkVP: " + this.watermarkVerticalPos + ", imageWatermarkHP: " + this.watermarkHorizontalPos);

        Positions positions = null;
        BufferedImage imgWithWaterMark = null;
        BufferedImage wm_Img = null;
        // The page is copied onto an opaque RGB image before the mark is drawn, so transparency is
        // lost.
        imgWithWaterMark = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = (Graphics2D) imgWithWaterMark.getGraphics();
        g2d.drawImage(img, 0, 0, null);

        // The first letter picks T, C or B and watermarkHorizontalPos picks L, C or R. Any other
        // combination leaves positions null.
        if (this.watermarkVerticalPos.equals("T") && watermarkHorizontalPos.equals("L")) {
            positions = Positions.TOP_LEFT;
        } else if (this.watermarkVerticalPos.equals("T") && watermarkHorizontalPos.equals("C")) {
            positions = Positions.TOP_CENTER;
        } else if (this.watermarkVerticalPos.equals("T") && watermarkHorizontalPos.equals("R")) {
            positions = Positions.TOP_RIGHT;
        } else if (this.watermarkVerticalPos.equals("C") && watermarkHorizontalPos.equals("L")) {
            positions = Positions.CENTER_LEFT;
        } else if (this.watermarkVerticalPos.equals("C") && watermarkHorizontalPos.equals("C")) {
            positions = Positions.CENTER;
        } else if (this.watermarkVerticalPos.equals("C") && watermarkHorizontalPos.equals("R")) {
            positions = Positions.CENTER_RIGHT;
        } else if (this.watermarkVerticalPos.equals("B") && watermarkHorizontalPos.equals("L")) {
            positions = Positions.BOTTOM_LEFT;
        } else if (this.watermarkVerticalPos.equals("B") && watermarkHorizontalPos.equals("C")) {
            positions = Positions.BOTTOM_CENTER;
        } else if (this.watermarkVerticalPos.equals("B") && watermarkHorizontalPos.equals("R")) {
            positions = Positions.BOTTOM_RIGHT;
        }
        try {
            wm_Img = ImageUtils.readWatermarkImage("CUSTOM", customWatermarkFile, overlayUrl);

            // Watermark size as a percentage of the page size
            int wmarkWidth = img.getWidth() / 100 * this.watermarkScalePercent;
            int wmarkHeight = img.getHeight() / 100 * this.watermarkScalePercent;
            wm_Img = Scalr.resize(wm_Img, Method.QUALITY, Mode.AUTOMATIC, wmarkWidth, wmarkHeight);

            try {
                // Opacity is stored in tenths. Example: 7 gives 0.7.
                imgWithWaterMark = Thumbnails.of((imgWithWaterMark)).scale(1).watermark(positions, wm_Img, watermarkOpacity / 10f).asBufferedImage();
            } catch (Exception e) {
                System.err.println(deepIndent + "imageWaterMarker(), wm_Img Creation EXCEPTION: \n\t" + e);
            }

        } catch (Exception e) {
            // If the watermark cannot be read or scaled, the plain copy is returned.
            System.err.println(deepIndent + "imageWaterMarker(), wm_Img Creation EXCEPTION: \n\t" + e);
        }
        if (wm_Img != null) {
            wm_Img.flush();
        }
        wm_Img = null;
        g2d.dispose();
        g2d = null;
        return imgWithWaterMark;
    }

    final void displayPage() {
        ImageUtils.log(this.indent + "display() rtn, indx: " + this.currentIndex);
        // A new canvas is made for every page shown, which drops any crop or magnifier state.
        canvas = new ImageCanvas(this);
        canvas.setFocusable(true);
        canvas.requestFocusInWindow();
        BufferedImage wmarkImage = null;

        // An uncached page leaves the previous page on screen, because the viewer has not been
        // cleared yet.
        if (this.displayImages.get(currentIndex) == null) {
            System.err.println("Image Page " + (currentIndex + 1) + " has not been loaded yet...");
            return;
        }

        wmarkImage = this.displayImages.get(currentIndex);
        int imgWidth = wmarkImage.getWidth();
        int imgHeight = wmarkImage.getHeight();

        ImageUtils.log(this.deepIndent + "Cached Image W/H: " + imgWidth + "/" + imgHeight);

        // The overlay is added only to the image shown. The stored display image stays unmarked.
        wmarkImage = ImageUtils.addWatermark(wmarkImage, overlayUrl);
        viewerPanel.removeAll();

        imageScrollPane = new JScrollPane(canvas);
        imageScrollPane.getVerticalScrollBar().setUnitIncrement(100);
        imageScrollPane.getHorizontalScrollBar().setUnitIncrement(100);

        viewerPanel.add(imageScrollPane, BorderLayout.CENTER);
        // A page larger than the viewer can be dragged around
        if (imgWidth > viewerPanel.getWidth() - 20 || imgHeight > viewerPanel.getHeight() - 20) {
            pageExceedsView = true;
            canvas.setCursor("cursor_hand");
        } else {
            pageExceedsView = false;
            canvas.setCursor("default");
        }
        Dimension size = new Dimension(imgWidth, imgHeight);

        canvas.setPreferredSize(size);

        canvas.setImage(wmarkImage);
        canvas.setFocusable(true);
        canvas.requestFocusInWindow();

        viewerPanel.validate();
        viewerPanel.repaint();

        // The one-based page follows the index, so page 1 is index 0.
        this.currentExternalPage = this.currentIndex + 1;

        // The width and height fields show the full-size working image, not the scaled display
        // image.
        widthField.setText(Integer.toString(getIntProperty("getImageWidth")));
        heightField.setText(Integer.toString(getIntProperty("getImageHeight")));

        ImageUtils.log(this.deepIndent + "after for loop, currExternalPage: " + this.currentExternalPage + ", indx: " + this.currentIndex);
        long memTot = 0;
        long memUsed = 0;
        memTot = Runtime.getRuntime().totalMemory();
        memUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        ImageUtils.log(this.deepIndent + "Memory: Total - " + memTot + " / Used - " + memUsed);
    }

    private void addPageImage(BufferedImage srcImage, int imgWidth, int imgHeight, String extDevice) {

        ImageUtils.log(this.deepIndent
                + "addImage(), addImagesOrigin: " + this.imageManagerName
                + ", sType: " + this.action
                + ", indx: " + this.currentIndex
                + ", currExternalPage: " + this.currentExternalPage
                + ", Scan Option: " + this.editMode
                + ", Scan Counter: " + 0
                + ", ImgPanel W/H: " + imgWidth + "/" + imgHeight
                + ", addFrom: " + extDevice);

        // New pages are resized with the PNG resizer.
        this.imageFormat = "png";
        try {
            // "add+" inserts at currentIndex + 1 in every page list, so the pages after it move up
            // one.
            if (this.action.equals("add+") && this.editMode.equals("C")) {

                this.insertIndex = this.currentIndex + 1;
                ImageUtils.log(this.deepIndent + "Adding to Array Element: " + this.insertIndex);

                //Expand and Insert custom size 
                //Slide the other elements up
                pageWidths.add(this.insertIndex, imgWidth);
                pageHeights.add(this.insertIndex, imgHeight);
                originalImages.add(this.insertIndex, srcImage);
                pageRotations.add(this.insertIndex, 0.0);

                BufferedImage tempImage = this.resizePage(this.insertIndex, srcImage, imgWidth, imgHeight, this.imageFormat, "Y");
                this.displayImages.add(this.insertIndex, tempImage);

                this.editedImages.add(this.insertIndex, null);
                this.xDpiPerPage.add(this.insertIndex, imageXResolution);
                this.yDpiPerPage.add(this.insertIndex, imageYResolution);

                // The list is rebuilt because addThumbnail only adds entries at the end.
                rebuildThumbnails();

                // The view moves to the inserted page.
                ++this.currentIndex;  //Indx starts at zero
                ++this.totalPages;
                this.pagesWereAdded = true;
                ImageUtils.log(this.deepIndent + "After adding Array Elements, indx: " + this.currentIndex + ", totPages: " + totalPages
                        + ", X/Y Resolution: " + this.xDpiPerPage.get(insertIndex) + "/" + this.yDpiPerPage.get(insertIndex));
                long memTot = 0;
                long memUsed = 0;
                memTot = Runtime.getRuntime().totalMemory();
                memUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                ImageUtils.log("Memory: Total - " + memTot + " / Used - " + memUsed);
            } else if (this.action.equals("+add") && this.editMode.equals("C")) {

                ImageUtils.log(this.deepIndent + "Adding to Array Element: " + this.currentIndex);

                //Expand and Insert custom size 
                //Slide the other elements up
                pageWidths.add(this.currentIndex, imgWidth);
                pageHeights.add(this.currentIndex, imgHeight);
                originalImages.add(this.currentIndex, srcImage);
                pageRotations.add(this.currentIndex, 0.0);

                BufferedImage tempImage = this.resizePage(this.currentIndex, srcImage, imgWidth, imgHeight, this.imageFormat, "Y");
                this.displayImages.add(this.currentIndex, tempImage);

                this.editedImages.add(this.currentIndex, null);
                this.xDpiPerPage.add(this.currentIndex, imageXResolution);
                this.yDpiPerPage.add(this.currentIndex, imageYResolution);

                rebuildThumbnails();

                ++this.totalPages;
                this.pagesWereAdded = true;
                ImageUtils.log(this.deepIndent + "After adding Array Elements, indx: " + this.currentIndex + ", totPages: " + totalPages
                        + ", X/Y Resolution: " + this.xDpiPerPage.get(currentIndex) + "/" + this.yDpiPerPage.get(currentIndex));
                long memTot = 0;
                long memUsed = 0;
                memTot = Runtime.getRuntime().totalMemory();
                memUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                ImageUtils.log("Memory: Total - " + memTot + " / Used - " + memUsed);
            } else if ((this.action.equals("open")) || (this.action.equals("new")) || this.editMode.equals("S")) {
                if ((this.action.equals("open")) || (this.action.equals("new") && this.editMode.equals("C")) || this.editMode.equals("F")) {
                    this.editMode.equals("F");
                    this.pageWidths.add(imgWidth);
                    this.pageHeights.add(imgHeight);

                    this.originalImages.add(srcImage);
                    this.pageRotations.add(0.0);

                    BufferedImage tempImage = this.resizePage(currentIndex, srcImage, imgWidth, imgHeight, this.imageFormat, "Y");
                    this.displayImages.add(tempImage);
                    addThumbnail(-1, tempImage);
                    this.editedImages.add(null);
                    ++this.totalPages;

                    // Only pages from a device add their DPI here. Other sources fill the DPI
                    // lists elsewhere.
                    if (extDevice.equalsIgnoreCase("Device")) {
                        this.xDpiPerPage.add(imageXResolution);
                        this.yDpiPerPage.add(imageYResolution);
                    }

                    ImageUtils.log(this.deepIndent + "dispImageList Array Size: " + this.displayImages.size()
                            + ", totPages: " + totalPages
                            + ", X/Y Resolution: " + this.xDpiPerPage.get(0) + "/" + this.yDpiPerPage.get(0));
                }
            }

            // Opening shows the new page straight away. Inserts leave the display to the caller.
            if ((this.action.equals("open")) || ((this.action.equals("new")) && (this.editMode.equals("C")))) {
                ImageUtils.log(this.deepIndent + "Loading Page...");
                displayPage();
            }

            this.lastAction = "";
            ImageUtils.log(this.deepIndent + "EXIT addImage routine");

        } catch (OutOfMemoryError ome) {
            System.err.println("===============================================================");
            System.err.println("Docuview Error:  System memory full. Unable to process.");
            System.err.println("===============================================================");
            System.gc();
            lastOperationError = ome.getMessage();
        } catch (Exception e) {
            System.err.println("Exception: " + e);
            lastOperationError = e.getMessage();
            System.gc();
        }
        // The page count field is updated even after an error.
        this.pageCountField.setText(Integer.toString(totalPages));
    }

    void previousPage() {
        // Navigation needs an open document. Otherwise an error dialog appears.
        if (checkDocumentOpen()) {
            this.scrollOffsetX = 0;
            this.endPage3 = 0;
            this.lastAction = "NAVPAGE";
            handleEvent("EIS_prev", "", "", "", 0, 0);
            // refreshPageInfo updates the combo, the navigation buttons and the boundary message.
            refreshPageInfo("", this.currentIndex);
            this.lastAction = "";
        }
    }

    void nextPage() {
        if (checkDocumentOpen()) {
            this.scrollOffsetX = 0;
            this.endPage3 = 0;
            this.lastAction = "NAVPAGE";
            handleEvent("EIS_next", "", "", "", 0, 0);
            refreshPageInfo("", this.currentIndex);
            this.lastAction = "";
        }
    }

    void firstPage() {
        if (checkDocumentOpen()) {
            this.scrollOffsetX = 0;
            this.endPage3 = 0;
            this.lastAction = "NAVPAGE";
            handleEvent("EIS_first", "", "", "", 0, 0);
            // 0 is passed because the first page is always index 0.
            refreshPageInfo("", 0);
            this.lastAction = "";
        }
    }

    void lastPage() {
        if (checkDocumentOpen()) {
            this.scrollOffsetX = 0;
            this.endPage3 = 0;
            this.lastAction = "NAVPAGE";
            handleEvent("EIS_last", "", "", "", 0, 0);
            refreshPageInfo("", this.currentIndex);
            this.lastAction = "";
        }
    }

    void enableCrop() {
        ImageUtils.log("\nenableCrop()");
        handleEvent("IE_enableCrop", "", "", "", 0, 0);
        // During crop only the crop controls are active. Everything else is disabled.
        setButtonsEnabled("OFF", "ON");
        if (this.customWMBtnVisible.equals("Y")) {
            this.customWMButton.setEnabled(false);
        }
        // The crop button now cancels, and its icon changes to match.
        this.cropMode = "CANCEL";
        if (this.enableCropButton.isVisible()) {
            this.enableCropButton.setEnabled(true);
            this.enableCropButton.setToolTipText("Cancel Crop");
            URL resource = DocumentViewerPanel.class.getResource("/icons/cancelCrop.gif");
            this.enableCropButton.setIcon(new ImageIcon(resource));
        }
    }

    private void initPrintSettings() {
        // Same setup as printDocument(), for a single page and without the print dialog
        try {
            this.printHelper.printerJob = PrinterJob.getPrinterJob();
        } catch (Exception e) {
            System.err.println("print() EXCEPTION: " + e.getMessage());
        }
        this.printAttributes = new HashPrintRequestAttributeSet();
        // Fixed to a single page with no dialog, so printStartPage and printEndPage both end up as 1.
        this.printAttributes.add(new PageRanges(1, 1));
        this.printAttributes.add(orientation);
        this.printAttributes.add(MediaSizeName.ISO_A4);
        try {
            this.printHelper.pageFormat = this.printHelper.printerJob.getPageFormat(this.printAttributes);
            paper = this.printHelper.pageFormat.getPaper();
            int[][] myRanges = ((PageRanges) printAttributes
                    .get(PageRanges.class)).getMembers();
            printStartPage = myRanges[0][0];
            printEndPage = myRanges[0][1];
            orientation = (OrientationRequested) printAttributes.get(OrientationRequested.class);
        } catch (Exception e) {
            lastError = e.getMessage();
            System.err.println(this.indent + "Printer Exception: " + this.lastError);
        }
    }

	static void getTotalPages(DocumentViewerPanel panel) {
		// Runs on the page-count thread. Every path sets allPagesLoaded, because openers wait for
		// it.
		ImageUtils.log("\n" + dateFormat.format(new Date()) + panel.indent + "getTotalPages(), repositoryLoc: " + panel.repositoryLoc + ", isReloading: " + panel.isReloading
				+ ", isURL: " + panel.isRemote);
		panel.lastOperationError = "";
		panel.viewWidth = panel.viewerPanel.getWidth() - 20;
		panel.viewHeight = panel.viewerPanel.getHeight() - 20;
		// A reload reuses the saved page count instead of decoding again.
		if (!panel.isReloading) {
			panel.firstImage = null;
			panel.totalPages = 0;
			try {
				TiffDecoder decoder;
				if (panel.repositoryLoc.equals("DB")) {
					// Reads the BLOB first. Its outcome is in errorMessage.
					panel.openBlob();
					// Each failure ends the wait in openDBBLOBInternal, whose non-empty lastOperationError stops it loading.
					if (panel.errorMessage.equals("NODATA")) {
						panel.lastOperationError = "Database Image Document NOT FOUND, " + panel.config.blobPk + ": " + panel.documentKey;
						panel.displayErrMsg(panel.lastOperationError);
						panel.allPagesLoaded = true;
						return;
					}
					if (panel.errorMessage.equals("EMPTYBLOB")) {
						panel.lastOperationError = "Image Document is EMPTY";
						panel.displayErrMsg(panel.lastOperationError);
						panel.allPagesLoaded = true;
						return;
					}
					if (panel.errorMessage.equals("SQLERROR") || panel.errorMessage.equals("EXCEPTION")) {
						panel.displayErrMsg(panel.lastOperationError);
						panel.allPagesLoaded = true;
						return;
					}
					// An empty BLOB cannot be decoded, so loading stops.
					if (panel.blobLength == 0) {
						panel.displayErrMsg(panel.errorMessage);
						panel.allPagesLoaded = true;
						return;
					}
					// JDBC Blob positions start at 1, so this reads the whole BLOB.
					decoder = new TiffDecoder(panel.blobData.getBytes(1L, panel.blobLength));
				} else if (panel.repositoryLoc.equals("URL")) {
					// A URL source is downloaded completely before decoding.
					decoder = new TiffDecoder(readUrlBytes(panel.repositoryUrl));
				} else {
					RandomAccessFile file = new RandomAccessFile(panel.openFilename, "r");
					decoder = new TiffDecoder(file);
				}
				long startMillis = System.currentTimeMillis();
				// The decoder gives the page count, and page 1 (one-based) becomes the first
				// image.
				panel.totalPages = decoder.getPageCount();
				long elapsed = System.currentTimeMillis() - startMillis;
				ImageUtils.log(panel.indent + "Time used to create dec & get " + panel.totalPages + " Pages: " + elapsed + " msecs");
				panel.firstImage = decoder.read(1);
			} catch (Exception ex) {
				String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
				System.err.println("getTotalPages() EXCEPTION: " + message + " .... File NOT in TIF Format!");
				panel.totalPages = 0;
				// Exceptions are told apart by the start of their message. This one means the file
				// is damaged or too large.
				if (message.startsWith("PageNumber should not be greater than Total page count")) {
					panel.lastOperationError = "Document appears to be damaged, corrupted or is too large!";
					panel.allPagesLoaded = true;
					return;
				}
				// A file that is not a TIFF is read as a single image from the same source.
				if (message.startsWith("This is not a valid Tiff File")) {
					// Not a TIFF: fall back to ImageIO as a single-page image
					try {
						if (panel.repositoryLoc.equals("URL")) {
							ImageIO.setUseCache(false);
							ImageUtils.log(panel.indent + "ImageIO Uses Cache: " + ImageIO.getUseCache());
							panel.firstImage = ImageIO.read(new URL(panel.openFilename));
						} else if (!panel.repositoryLoc.equals("SNF") && !panel.repositoryLoc.equals("LF")) {
							panel.firstImage = ImageIO.read(panel.blobData.getBinaryStream());
						} else {
							panel.firstImage = ImageIO.read(new File(panel.openFilename));
						}
					} catch (Exception readEx) {
						panel.lastOperationError = readEx.getMessage();
						panel.allPagesLoaded = true;
						return;
					}
					try {
						// ImageIO.read gives null when no reader takes the data. getWidth then
						// fails, and that is reported as an unsupported format.
						panel.firstImage.getWidth();
					} catch (Exception readEx) {
						panel.lastOperationError = "Document is NOT in one of BMP, GIF, JPG, JPEG, PNG, TIF or TIFF File Format. Unable to load Imaging Document.";
						panel.displayErrMsg(panel.lastOperationError);
						panel.allPagesLoaded = true;
						return;
					}
					// A non-TIFF image always has one page.
					panel.totalPages = 1;
				} else {
					// Any other failure (a damaged TIFF, a read error) leaves no page to show.
					panel.lastOperationError = message;
					panel.displayErrMsg(panel.lastOperationError);
					panel.allPagesLoaded = true;
					return;
				}
			} finally {
				// Runs on every path, early returns included, so the count field and cache always
				// match the result.
				panel.cachedPageCount = panel.totalPages;
				panel.pageCountField.setText(Integer.toString(panel.totalPages));
				if (panel.repositoryLoc.equals("DB")) {
					// For a database source the extension depends on the page count: "tif" for
					// several pages, "png" for one.
					panel.config.imageExtension = panel.totalPages > 1 ? "tif" : "png";
				}
			}
		} else {
			panel.totalPages = panel.cachedPageCount;
			panel.pageCountField.setText(Integer.toString(panel.totalPages));
			ImageUtils.log(panel.indent + "Quick retrieval of totPages from previous read: " + panel.cachedPageCount);
			if (!panel.repositoryLoc.equals("DB")) {
				// On reload the extension comes from the file name, or from the page count for a
				// database source.
				panel.docExtension = panel.openFilename.substring(panel.openFilename.lastIndexOf(".") + 1);
			} else {
				panel.docExtension = panel.totalPages > 1 ? "tif" : "gif";
			}
		}
		// One empty thumbnail and one placeholder per list is added for each page, so loaders can
		// fill any index later.
		for (int i = 0; i < panel.totalPages; i++) {
			ImageUtils.log(panel.indent + dateFormat.format(new Date()) + panel.indent + "Initializing Arrays for Page: " + i);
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
			panel.xDpiPerPage.add(i, Integer.valueOf(0));
			panel.yDpiPerPage.add(i, Integer.valueOf(0));
			panel.editedImages.add(i, null);
			// Each page's display size starts as the view area.
			panel.pageWidths.add(i, Integer.valueOf(panel.viewWidth));
			panel.pageHeights.add(i, Integer.valueOf(panel.viewHeight));
		}
		// Page 0 gets the decoded first image and its fitted display copy.
		panel.originalImages.set(0, panel.firstImage);
		panel.currentImage = panel.resizePage(0, panel.firstImage, panel.viewWidth, panel.viewHeight, panel.docExtension, "Y");
		panel.displayImages.set(0, panel.currentImage);
		// Opening can continue now that every page list has its entries.
		panel.allPagesLoaded = true;
	}

	static void loadDocument(DocumentViewerPanel panel, String filename) {
		ImageUtils.log("\n" + dateFormat.format(new Date()) + panel.indent + "loadDocument, filename: " + filename);
		// The file opens on FileOpenThread.
		new FileOpenThread(panel, filename).start();
	}

	static void openFilenameInternal(DocumentViewerPanel panel, String filename, String reloadFlag, String location) {
		ImageUtils.log("\n" + dateFormat.format(new Date()) + panel.indent + "openFilenameInternal()...");
		// The source code is stored first, because closing and opening both read it.
		panel.repositoryLoc = location;
		panel.allPagesLoaded = false;
		panel.isResizing = false;
		panel.errorMessage = "OK";
		if (reloadFlag.equals("N")) {
			panel.isReloading = false;
		}
		// Any open document is closed before the new one is opened.
		panel.handleEvent("EIS_close", "", "", "", 0, 0);
		if (filename.isEmpty()) {
			panel.displayErrMsg("Filename MUST be provided to retrieve the Imaging Document.");
			return;
		}
		panel.setButtonsEnabled("ON", "OFF");
		// "Y" as thirdText asks EIS_open to check that the file exists.
		panel.handleEvent("EIS_open", filename, "", "Y", 0, 0, 0);
		// Only a result other than "OK" is shown in the status line.
		if (panel.errorMessage != "OK") {
			synchronized (panel) {
				panel.refreshStatusLabel(panel.errorColor, " " + panel.errorMessage, panel.errorIcon);
			}
		}
	}

	static void openDBBLOBInternal(DocumentViewerPanel panel, String key, String reloadFlag) {
		ImageUtils.log("openDBBLOBInternal()");
		// Any open document is closed before the database read.
		panel.handleEvent("EIS_close", "", "", "", 0, 0);
		// All connection and table settings and the key must be non-empty. Otherwise an error is
		// shown.
		if (!panel.config.host.isEmpty() && !panel.config.port.isEmpty() && !panel.config.instance.isEmpty() && !panel.config.blobTable.isEmpty() && !panel.config.blobColumn.isEmpty()
				&& !panel.config.blobPk.isEmpty() && !key.isEmpty()) {
			panel.resetState();
			panel.whereClause = "";
			panel.action = "open";
			panel.allPagesLoaded = false;
			panel.isResizing = false;
			panel.docClosed = false;
			panel.repositoryLoc = "DB";
			panel.documentKey = key;
			if (reloadFlag.equals("N")) {
				panel.isReloading = false;
			}
			// A key starting with "|" is bound whole to the primary key column. Example: "|123"
			// binds "|123".
			if (key.indexOf("|") == 0) {
				panel.whereClause = panel.config.blobPk + " = ?";
				panel.whereValues.clear();
				panel.whereValues.add(key);
				panel.docBaseName = "Doc_" + key;
			} else {
				// Any other key is split on "|" across the key columns.
				panel.buildWhereClause(panel.config.blobPk, key);
			}
			// Counting pages also reads the BLOB. This waits until that thread finishes.
			new TotalPagesThread(panel).start();
			// Wait for the loader thread to finish
			while (!panel.allPagesLoaded) {
				try {
					Thread.sleep(25L);
				} catch (InterruptedException ex) {}
			}
			if (panel.lastOperationError.trim().isEmpty()) {
				// The temporary file is named from the key. Example: "Doc_42.tif" in the temp
				// folder.
				String tempFile = tempFilesDir + panel.docBaseName + ".tif";
				panel.config.tag = tempFile;
				panel.openFilename = panel.config.tag;
				panel.docExtension = panel.config.imageExtension;
				panel.loadFile(panel.config.tag);
				if (panel.errorMessage != "OK") {
					panel.refreshStatusLabel(panel.errorColor, " " + panel.errorMessage, panel.errorIcon);
				}
			}
			return;
		}
		panel.displayErrMsg("Database Connection and Table Data MUST all be provided to retrieve the Imaging Document.");
	}

	static boolean bufferedImagesEqual(DocumentViewerPanel panel, int page, BufferedImage first, BufferedImage second) {
		ImageUtils.log(panel.indent + "bufferedImagesEqual(), Page: " + page);
		// Images of different sizes are never equal. Same-sized images are compared pixel by pixel
		// and the first difference returns false.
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
		// flag is ignored. The comparison is always marked finished.
		panel.compareFinished = true;
		return true;
	}

	static void updateDocumentInternal(DocumentViewerPanel panel) {
		ImageUtils.log(panel.indent + "UpdateDocumentInternal(), isProcessComplete: " + appName + ", Processing Document Changed Check....");
		panel.lastOperationError = "";
		// Cleared so the change check below can run before the upload.
		panel.compareFinished = false;
		if (panel.displayImages.size() == 0) {
			panel.refreshStatusLabel(panel.errorColor, "Document has not been loaded or has been cleared. Reload or load another document.", panel.errorIcon);
			return;
		}
		// ChangeCheckThread starts first, then this waits 200 ms before continuing.
		new ChangeCheckThread(panel).start();
		try {
			Thread.sleep(200L);
		} catch (InterruptedException ex) {}
		// A labelled block, so each failure can break out and still reach the final flags.
		upload: {
			if (panel.repositoryLoc.equals("DB")) {
				panel.checkDocChanged();
				if (panel.changedFlag == "Y") {
					String uploadAction = "update";
					ImageUtils.log("\nuploadBLOB(), action: " + uploadAction);
					FileInputStream blobStream = null;
					try {
						String connectError;
						if (!(connectError = panel.config.connect()).isEmpty()) {
							panel.refreshStatusLabel(panel.errorColor, " " + connectError, panel.errorIcon);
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
							// The BLOB is the first "?" and the key values follow it.
							sql = "update " + panel.config.blobTable + " set " + panel.config.blobColumn + " = ? where " + panel.whereClause;
						}
						ImageUtils.log(panel.indent + "SQL: " + sql);
						try (PreparedStatement statement = panel.config.connection.prepareStatement(sql)) {
						for (int i = 0; i < panel.whereValues.size(); i++) {
							// Key values start at parameter 2, because the BLOB is parameter 1.
							statement.setString(i + 2, panel.whereValues.get(i));
						}
						// A whole-document save: one page gives "P" and several pages give "A".
						panel.setSaveOptions(1, panel.totalPages);
						// A single non-TIFF page is encoded in memory and sent without a file.
						if (panel.saveType.equalsIgnoreCase("P") && !panel.fileExtension.equalsIgnoreCase("pdf")
								&& !panel.fileExtension.equalsIgnoreCase("tif")) {
							ImageUtils.log(panel.indent + "ONLY 1 Page that is Non-PDF or non-TIF document");
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							ImageIO.write(panel.editedImages.get(panel.currentIndex) == null ? panel.originalImages.get(panel.currentIndex)
									: panel.editedImages.get(panel.currentIndex), panel.fileExtension, stream);
							ByteArrayInputStream input = new ByteArrayInputStream(stream.toByteArray());
							ImageUtils.log(panel.indent + "Input Stream ByteArray Length: " + stream.toByteArray().length);
							statement.setBinaryStream(1, input, stream.toByteArray().length);
						} else {
							ImageUtils.log(panel.indent + "ANY 1 Page that is TIF OR Multiple Images document");
							try {
								if (panel.fileExtension.equalsIgnoreCase("tif")) {
									// A TIFF is written to the temporary file in config.tag, then
									// streamed from disk.
									panel.saveTif(panel.config.tag);
								}
								if (!panel.lastOperationError.trim().isEmpty()) {
									panel.displayErrMsg(panel.lastOperationError);
									break upload;
								}
							} catch (Exception ex) {
								panel.lastOperationError = ex.getMessage();
								panel.displayErrMsg(panel.lastOperationError);
								break upload;
							}
							File file = new File(panel.config.tag);
							blobStream = new FileInputStream(panel.config.tag);
							statement.setBinaryStream(1, blobStream, (int) file.length());
						}
						statement.executeUpdate();
						// Committed after the update, then reported in the status line.
						panel.config.connection.commit();
						if (uploadAction.equalsIgnoreCase("update")) {
							String message = "Image Document has been successfully updated in the Database";
							ImageUtils.log(panel.indent + message);
							panel.refreshStatusLabel(panel.infoColor, message, panel.infoIcon);
						} else {
							ImageUtils.log(panel.indent + "Image Document has been successfully inserted into Temporary D/B Table");
						}
						} finally {
							if (blobStream != null) blobStream.close();
						}
					} catch (Exception ex) {
						panel.lastOperationError = ex.getMessage();
						System.err.println("uploadBLOB() EXCEPTION: " + panel.lastOperationError);
						panel.displayErrMsg(panel.lastOperationError);
					}
					try {
						// Temporary files are removed after the upload. PDFs are kept.
						panel.deleteFiles2(tempFilesDir, "nonpdf", "");
						Thread.sleep(100L);
					} catch (Exception ex) {
						System.err.println("Exception: " + ex);
					}
				}
			} else if (panel.repositoryLoc.equals("URL")) {
				panel.checkDocChanged();
				if (!panel.changedFlag.equals("N")) {
					// A changed URL document opens the upload dialog.
					new UploadDialog(panel);
				}
			} else {
				// A folder document is written again in place by checkDocChanged when it has
				// changed.
				panel.checkDocChanged();
			}
		}
		// Marks the whole process complete for callers polling compareFinished or appName.
		panel.compareFinished = true;
		appName = "Y";
		ImageUtils.log(panel.indent + "isProcessComplete: Y");
	}

	static void readImagePage(DocumentViewerPanel panel, ImageReader reader, int page) throws IOException {
		panel.readImageDpi(reader, page);
	}

	static void cacheImagePageInternal(DocumentViewerPanel panel, int page, int width, int height, String ext) {
		ImageUtils.log(dateFormat.format(new Date()) + panel.indent + "START cacheImagePageInternal(), Page: " + page + ", ext: " + ext);
		try {
			BufferedImage image;
			if (!panel.repositoryLoc.equals("SNF") && !panel.repositoryLoc.equals("LF")) {
				if (panel.repositoryLoc.equals("URL")) {
					// The page index is zero-based and the decoder is one-based, so page 2 reads
					// decoder page 3. Each call decodes the source again.
					image = new TiffDecoder(readUrlBytes(panel.repositoryUrl)).read(page + 1);
				} else {
					image = new TiffDecoder(panel.blobData.getBytes(1L, panel.blobLength)).read(page + 1);
				}
			} else {
				RandomAccessFile file = new RandomAccessFile(panel.openFilename, "r");
				image = new TiffDecoder(file).read(page + 1);
				file.close();
			}
			// The full page and its fitted display copy are stored at the same index.
			panel.originalImages.set(page, image);
			BufferedImage scaled = panel.resizePage(page, image, width, height, panel.docExtension, "Y");
			panel.displayImages.set(page, scaled);
			panel.replaceThumbnail(page, scaled);
			boolean lastPage;
			synchronized (panel) {
				// The counter goes up under the panel's lock, so loaders running together count
				// every page once. Example: with pagesLeftToLoad 4, the fourth page to finish is
				// the last.
				lastPage = ++panel.imagesLoaded == panel.pagesLeftToLoad;
			}
			if (lastPage) {
				panel.allPagesCached = true;
				panel.lastPageButton.setEnabled(true);
				// A resize that came during caching is applied now that every page exists.
				if (panel.isResizing) {
					panel.applyPendingResize();
					panel.isResizing = false;
				}
				panel.validate();
				panel.repaint();
				ImageUtils.log(dateFormat.format(new Date()) + panel.indent + "END cacheImagePageInternal(), imagesLoaded: " + panel.imagesLoaded);
				// With every page cached, DpiThread starts reading per-page DPI.
				new DpiThread(panel).start();
			}
		} catch (Exception ex) {
			// One failed page only gives a warning. The other pages keep loading.
			panel.lastOperationError = "Unable to load certain page(s). Document may be corrupted.";
			panel.refreshStatusLabel(panel.warningColor, panel.lastOperationError, panel.warnIcon);
			System.err.println(panel.deepIndent + "Error in Reading Page: " + page + "\n\t" + ex.getMessage());
		}
	}

	static void applyScale(DocumentViewerPanel panel, Double scale) {
		panel.setScale(scale);
	}

	static BufferedImage toBufferedImage(DocumentViewerPanel panel, Image image) {
		// The image must already have loaded, since getWidth(null) returns -1 for an image still
		// loading. The result is opaque RGB.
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
		// Valid when the value parses as an int.
		return isInteger(value);
	}

	static void beep(DocumentViewerPanel panel) {
		Toolkit.getDefaultToolkit().beep();
	}

	static void updatePageStatusFor(DocumentViewerPanel panel, int first, int second) {
		// The first number is ignored. The save options always start at page 1.
		panel.setSaveOptions(1, second);
	}

	void loadFile(String filename) {
		loadDocument(this, filename);
	}

	void loadPageImage(int page, int width, int height, String ext) {
		cacheImagePageInternal(this, page, width, height, ext);
	}

	boolean isSamePage(int page, BufferedImage first, BufferedImage second) {
		return bufferedImagesEqual(this, page, first, second);
	}

	boolean showDocChanged(boolean flag) {
		return markCompareFinished(this, flag);
	}

	void processDocument() {
		updateDocumentInternal(this);
	}

	void setScale(Double scale) {
		// Sets the zoom step ratio used by the next zoom in or out.
		zoomRatio = scale;
	}

	// A resize that came while pages were still caching is applied once they are all in.
	void applyPendingResize() {
		handleEvent("EIS_reset", fitMode, "", "", 0, 0);
	}

	/**
	 * T is inferred as RuntimeException at each call, so checked exceptions pass without being
	 * declared. Callers write "throw rethrow(x)" because the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

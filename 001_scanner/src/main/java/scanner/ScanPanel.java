/*
 * Builds and drives a Swing panel for scanning and editing documents. A TWAIN source is chosen
 * through selectDevice2, which probes its capabilities with the getDeviceCaps command. The acquire
 * command then closes any open document and runs acquireImage, which hands each delivered page to
 * addImage, and displayPage draws the current page. Every page lives at the same index in several
 * parallel lists: images holds the original, editedImages the edit or null, dispImages the viewer
 * copy, and dispWidths, dispHeights and rotations its display size and angle; the pageCombo and
 * thumbnail list mirror them. Saving goes through savePDF, which lays the chosen pages onto A4 PDF
 * pages for a file, a background task or a database BLOB. setLayoutMode must run before
 * initImageManager, and applySetting values take effect when configureToolbar runs through
 * showPanel.
 */
package scanner;

import app.fileupload.DbConnection;
import SK.gnome.twain.TwainSource;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import SK.gnome.morena.MorenaImage;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainManager;
import java.io.File;
import java.awt.Graphics2D;
import java.awt.image.BufferedImageOp;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.StringTokenizer;
import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;
import net.coobird.thumbnailator.resizers.configurations.Antialiasing;
import net.coobird.thumbnailator.resizers.configurations.Rendering;
import org.imgscalr.Scalr;
import org.imgscalr.Scalr.Method;
import org.imgscalr.Scalr.Mode;
import java.awt.Rectangle;
import javax.swing.Box;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.util.Iterator;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.imgscalr.Scalr.Rotation;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import java.lang.reflect.Field;
import javax.swing.JViewport;
import net.coobird.thumbnailator.filters.Flip;
import java.awt.Graphics;






/**
	 * Panel for scanner device access through TWAIN.
	 */


@SuppressWarnings({"serial", "unused", "oracle.jdeveloper.java.optimize-java"})
public class ScanPanel extends JPanel implements ItemListener {
    public static String message = "";
    // Display width in pixels for each page. Every add, remove and clear in this class touches
    // dispWidths, dispHeights, dispImages, editedImages, rotations and images together, so one
    // index means the same page in each list. The values are the frame sizes asked for, not always
    // the actual image sizes; zoom, fit and restore store the requested frame.
    private ArrayList dispWidths = new ArrayList();
    private ArrayList dispHeights = new ArrayList();
    // Rotation of each page in degrees, held as a Double. The rotate command adds or subtracts 90
    // and resets exactly 360 or -360 to 0, so the values stay within -270 to 270. resizeImagePage
    // and savePDF read it to turn images, and cropping or restoring a page resets it to 0.
    ArrayList rotations = new ArrayList();
    // Scaled copy of each page that the viewer shows. displayPage reads the entry at pageIndex,
    // and the zoom, fit, rotate and edit commands replace that entry, while images keeps the
    // original and editedImages the full-size edit.
    ArrayList dispImages = new ArrayList();
 // Display Image Pages
    ArrayList images = new ArrayList();
 // Original Image Pages
    ArrayList editedImages = new ArrayList();
 // Edited Image Pages
    private ArrayList pageXResolutions = new ArrayList();
    // pageXResolutions and this list get defaultXResolution and defaultYResolution at the moment
    // each page is added. A page therefore keeps the DPI read from its scan or from its file
    // metadata, even after later pages change the defaults.
    private ArrayList pageYResolutions = new ArrayList();
    // Shared date format, used here only to timestamp log lines written by resizeImagePage and the
    // close command.
    private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    // Zero insets shared by every toolbar button, so each icon fills its button without a margin.
    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    private String deviceList;

  //index of image page currently displayed
    int pageIndex;
    // Insertion index used by the add+ branch of addImage, one past pageIndex. The close command
    // resets it to 0.
    private int docIndex;
    private JScrollPane imageScroll;
    private JScrollPane buttonScroll;
    // hideDeviceUi and showDeviceUi are always set as opposites by itemStateChanged and
    // setHideDeviceUi. acquireImage reads showDeviceUi to decide whether the source shows its own
    // dialog.
    private boolean hideDeviceUi = true;
    private boolean showDeviceUi = false;
    private String scanType;
    private String folderType;
    // Frame size for newly acquired pages: the content panel size minus a 20 px margin, taken when
    // acquireImage or the restore command starts.
    private int newWidth;
    private int newHeight;
    // Pixel step added or taken off the display size by one zoom in or zoom out. It is worked out
    // again from scaleFactor and the content panel size on each zoom.
    private int zoomStepWidth;
    private int zoomStepHeight;
    // Scratch image shared by many commands. Most of them set it, use it, then flush it and set it
    // to null. getIntProperty reads its width and height, which is why displayPage only asks for
    // them while this still holds the page it drew.
    BufferedImage currentImage;
    int totalPages;
    // One-based number of the page on screen; displayPage sets it to pageIndex + 1, and the add+
    // commands move it forward after an insert.
    int currentPage = 0;
    // Fraction of the content panel used as the zoom step. The zoomF command sets it from the zoom
    // combo, so a choice of 3 gives 0.3 and a choice of 10 gives 1.0.
    Double scaleFactor = Double.parseDouble("0.3");
    // Read once per instance when it is constructed, so later changes to java.io.tmpdir are not
    // seen.
  //location of temporary directory for saving files - Java T/M Folder
    private String userTempFolder = System.getProperty("java.io.tmpdir");
    private static String userHome = System.getProperty("user.home");
    // dataDir also holds the external converter program that autoCrop runs, and tempDir below is
    // its subfolder for temporary files.
    private static String dataDir = userHome + "/.EPC";
  //location of D/B Temporary Files Folder
    static String tempDir = dataDir + "/tempfiles/";
    // Scan DPI sent to the source by acquireImage and selectDevice2. getCroppedImage also picks
    // its crop threshold and tolerance from it, but only for exactly 75, 100, 150, 200, 250 or
    // 300; any other value keeps the previous pair.
    double resolution = 200;
    // Pixel type passed to setPixelType. applyImageType maps "C" to 2, "G" to 1 and "BW" to 0, so
    // the starting value goes with the starting imageTypeCode "C".
    private int imageType = 2;
    // Page size code sent to the source. selectDevice2 resets it to 0, and setPageSize sets it
    // from the list read from the device, with 1 as its fallback.
    private int pageSizeCode = 0;
    // These capability fields hold "Y" or "N" after getDeviceCaps has probed the source; a probe
    // that shows the capability records "Y".
    String adfSupported = "N'";
    String autoDiscardSupported = "N";
    String duplexSupported = "N";
    String autoBrightSupported = "N";
    String autoRotateSupported = "N";
    String autoDeskewSupported = "N";
    // Comma-joined captions and codes of the page sizes the source reports, built in getDeviceCaps
    // and only written to the log.
    private String pageSizeCodes = "";
    private String pageSizeNames = "";
    // "ONLINE" or "OFFLINE". getDeviceCaps sets "ONLINE" when it gets to the end and "OFFLINE" on
    // a failed check, and autoStartCapture only starts a scan while this reads "ONLINE".
    private String deviceStatus = "OFFLINE";
    // Number of pages acquired since the last acquire command or close. The new-document branch of
    // addImage labels each thumbnail from it, and getStringProperty chooses the single-page format
    // when it is exactly 1.
    private int scanCounter = 0;
    // Origin tag passed by the +add and add+ commands ("Thumbnails" makes their event type "S");
    // addImage and savePDF only log it.
    private String componentName = "EPC_Component";
    // One-based, inclusive page range for saves of type "R" or "P", set by the setStartEndPage
    // command and by saveSelection.
    private int startPage = 0;
    private int endPage = 0;
    public String deviceName = null;
    String indent = "     ";
    String errorIndent = "           ";
    private String tempIndent = "                ";
    // Text of the last crop or no-document error; hasDocument also copies it into errorMessage.
    String cropError;
    private String saveDestination;
    private String fullFilePath;
    private String folderPath;
    private String fileName;
  //document save type based on page range: (A)ll, (R)ange or single (P)age
    String saveType = "A";
  //save file format based on page range
    String fileFormat = "pdf";
    // Set by the setCompQlty command; savePDF only writes it to the log.
    private int compressionQuality = 3;
  //default single page image save format
    private String saveFormat = "pdf";
    private int saveFormatIndex = 3;
  //default full document or page range image format
    String docFormat = "pdf";
    int docFormatIndex = 3;
    // The viewer component. displayPage and the close command replace it with a new CropPanel each
    // time, so any reference to an earlier instance no longer points at what is on screen.
    CropPanel imagePanel = new CropPanel(this);
    // True when the last page shown by displayPage is larger than the content panel minus its
    // margin, in which case the hand cursor is used.
    boolean scrollable = false;
    private String fileExtension;
    BufferedImage resizedImage;
    // Padding settings set by the IE_setImagePadding command and read by IE_scaleImage; padEnabled
    // has to be set before a scale command runs, because it is read without a null check.
    // padColorName holds a java.awt.Color constant name such as "LIGHT_GRAY".
    private String padEnabled;
    private String padColorName;
    private int padSize;
    // Shared error channel. Most operations clear it at their start and fill it on failure, and
    // callers test it with trim().isEmpty() to tell success from failure.
    String errorMessage = "";
    // Custom watermark settings set by the setImageWatermark command. savePDF uses
    // applyImageWatermark only when watermarkNeeded is 1 and useCustomWatermark is true.
    private int watermarkNeeded = 0;
    private String watermarkFile = "";
    private String watermarkVertical;
    private String watermarkHorizontal;
    private int watermarkScalePercent;
    private int watermarkOpacity;
    // Scan option read by addImage: "C" for pages inserted from the device or from a file, "S"
    // when the +add or add+ origin is "Thumbnails". The new-document branch also accepts "F".
    private String eventType = "V";
    private TwainSource[] sources;
    private TwainSource twainSource;
    // Set by isScannerDevice when a "WIA-" device name matches a TWAIN source. getDeviceCaps and
    // updateDeviceControls treat such devices differently from other non-scanner devices.
    private boolean isWiaScanner;
    // "Y" when getDeviceCaps found automatic border detection. acquireImage then turns it on and
    // skips its own cropping, and falls back to "N" when turning it on fails.
    private String autoBorder = "N";
    // "AUTOCROP" crops to the content, "PAGESIZE" keeps the full page
    private String captureFrame = "AUTOCROP";
    // Counts autoCrop calls so that each writes its temporary PNG under a new name, for example
    // autocrop_image_3.png on the third call.
    private int tempImageCount = 0;
    JCheckBox autoCropBox;
    private JCheckBox hideUiBox;
    JCheckBox cropOnReleaseBox;
    private String tempImagePath;
    // Starting crop threshold and tolerance. getCroppedImage overwrites both from the scan
    // resolution before each crop.
    private double cropThreshold = 0.10;
    private double cropTolerance = 50;
    private JCheckBox changedCheckBox;
    private JComboBox changedCombo;
    JComboBox imageTypeCombo;
    JComboBox resolutionCombo;
    JComboBox pageSizeCombo;
    JComboBox magnifierSizeCombo;
    JComboBox magnifierScaleCombo;
    // Whether a crop happens as soon as the mouse is released; it follows cropOnReleaseBox through
    // itemStateChanged.
    boolean cropOnRelease = false;
    // True while the magnifier is in use. refreshMagnifierArea only does its work while this is
    // set, and the close command clears it after removing the magnifier listeners.
    boolean magnifierOn = false;
    MagnifierMouseListener magnifierListener;
    // Last fit mode used by the reset command, such as "FIT_PAGE", "FIT_WIDTH" or "ACTUAL_SIZE".
    // resizeViewerPanels2 reuses it to fit the page again after a layout change.
    String fitMode = "FIT_PAGE";
    // Marker for the action in progress. itemStateChanged ignores combo events while it is
    // "LOADDOC" or begins with "DELPAGE", and does not push a page combo choice back to the
    // thumbnail list while it is "SELTHUMB".
    String lastAction = "";
    int selectedIndex = 0;
    private JFileChooser fileChooser;
    private JPanel topPanel;
    private JPanel buttonRow;
    private JPanel buttonPanel;
    // Thumbnail list. Its model holds the JPanels built by addThumbnail, and renumberPageLabels
    // and replaceThumbnailIcon both count on their fixed nesting of panels.
    JList pageList;
    private JPanel thumbnailPanel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel thumbnailsPanel;
    private JPanel docPanel;
    private JPanel statusBar;
    private JPanel tvBannerPanel;
    private JPanel buttonColumnPanel; 
    private JScrollPane listScroll;
    private DefaultListModel listModel;
    private JLabel statusLabel;
    // Empty borders: padding around each thumbnail, small and medium gaps for the vertical spacer
    // fields, and a 3 px margin inside the thumbnails panel.
    private Border paddingBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    private Border smallBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
    private Border mediumBorder = BorderFactory.createEmptyBorder(3, 0, 3, 0);
    private Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    private Border etchedBorder = BorderFactory.createEtchedBorder();

    JButton selectDeviceButton = null;
    private JButton capabilitiesButton = null;
    private JButton acquireButton = null;
    private JButton closeDocBtn = null;
    private JButton saveDocPrefsButton = null;
    private JButton saveDocButton = null;
    private JButton zoomInBtn = null;
    private JButton zoomOutBtn = null;
    private JButton fitWidthBtn = null;
    private JButton fitPageBtn = null;
    private JButton actualSizeBtn = null;
    private JButton rotateAcwButton = null;
    private JButton rotateCwButton = null;
    private JButton deletePageBtn = null;
    private JButton deletePagesBtn = null;
    private JButton addDocBeforeBtn = null;
    private JButton addDocAfterBtn = null;
    private JButton addBeforeButton = null;
    private JButton addAfterButton = null;
    private JButton firstPageBtn = null;
    private JButton prevPageBtn = null;
    private JButton nextPageBtn = null;
    private JButton lastPageBtn = null;
    private JButton cropButton = null;
    private JButton mirrorImageBtn = null;
    private JButton flipImageBtn = null;
    private JButton grayscaleBtn = null;
    private JButton resizeImageBtn = null;
    private JButton restoreImageBtn = null;
    JButton customWmButton = null;
    JButton magnifierButton = null;
    JButton enableCropButton = null;
    // "ENABLE" in normal use and "CANCEL" while crop mode is on. updateDeviceControls disables
    // every device control whenever this is not "ENABLE".
    String cropAction = "ENABLE";
    // Set to false before the page combo is filled or its selection is changed from code, and set
    // back to true afterwards.
    boolean gotoBlocked = false;
    // After populatePageList its items are the Integers 1 to totalPages, so item index = page
    // number - 1. Before any document it holds a single empty placeholder.
    JComboBox pageCombo;
    JComboBox zoomCombo;
    // Magnifier zoom, matching the "2.0" item that buildToolbarButtons selects in
    // magnifierScaleCombo.
    float magnifierScale = 2.0f;
    // Icons for the status label: blankIcon for info and hints, warnIcon and errorIcon for
    // problems, loadingIcon while work is in progress.
    ImageIcon blankIcon;
    ImageIcon loadingIcon;
    ImageIcon warnIcon;
    ImageIcon errorIcon;

    private static String infoIconPath = "/icons/infoStatus.gif";
   /**
    * Both icon URLs are resolved once when the class loads. The dialogs in refreshStatusLabel use
    * them.
    */
    private static URL infoIconUrl = ScanPanel.class.getResource(infoIconPath);
    private static String errorIconPath ="/icons/errorStatus.gif";
    // Error icon URL, also used for the error dialogs shown by the acquire command and
    // hasDocument.
    static URL errorIconUrl = ScanPanel.class.getResource(errorIconPath);
    private static String warnIconPath ="/icons/warnStatus.gif";

    static {
        ScanPanel.class.getResource(warnIconPath);
        String[] imageFormats =
        { "BMP", "GIF", "JPG", "JPEG", "PNG" };
        // frameWidth and frameHeight start at 1500 by 900 as soon as the class loads, before any
        // instance exists.
        frameWidth = 1500;
        frameHeight = 900;
    }

    // Read-only field that shows totalPages next to the page combo; it is blanked when the
    // document closes.
    private JTextField pageCountField;
    private JTextField deviceField;
    private JTextField widthField;
    private JTextField heightField;
    private Action actionListener;
    // File filters that the selectFile command puts on the shared chooser: PDF files, other image
    // files, single-page image files and watermark images.
    private FileNameExtensionFilter pdfFilter;
    private FileNameExtensionFilter imageFilter;
    private FileNameExtensionFilter singlePageFilter;
    private FileNameExtensionFilter wmFilter;
    private int scaledWidth;
    private int scaledHeight;
    // Target display size for the current page. The zoom, fit, crop and edit commands set it, and
    // many of them store it in dispWidths and dispHeights afterwards.
    private int displayWidth;
    private int displayHeight;
    // Distance between a pixel and the base colour in the last getCroppedImage pass, scaled to
    // about 0 to 0.87.
    private double colorDistance;
    // "TRUE" for a device taken as a real scanner, "FALSE" for names with VIDEO or CAMERA or
    // starting with WIA, and "" before any selection. Callers compare it by reference with the
    // literal "FALSE", which works because only these literals are ever assigned.
    private String actualDevice = "";
    Font buttonFont = new Font("Tahoma", Font.BOLD, 12);
    Cursor customCursor;
    // Database session passed to the constructor. Its tag field carries the temporary PDF path
    // from the upload methods to saveBlob, and it supplies the connection and the BLOB table and
    // column names.
    private DbConnection dbSession;
    String[] scanModes = { "None", "Default", "Full" };
    String captureType = "C";
    String viewType = "C";
    // Chooses the custom watermark over the built-in one in savePDF, together with watermarkNeeded
    // being 1.
    boolean useCustomWatermark = false;

    int layoutGap = 1;
    int columnCount = 4;
    String pendingText = "";
    DeviceCapabilitiesDialog capabilitiesDialog = null;
    // Image type code "C", "G" or "BW". resetDeviceFlags puts it back to "C" unless setImageType2
    // has locked it.
    String imageTypeCode = "C";
    // Feature switches read by setFeeder, setAutoDiscardBlank, setDuplex, setAutoBright,
    // setAutoRotate and setAutoDeskew while acquireImage prepares the source; resetDeviceFlags
    // clears them all.
    boolean adfEnabled = false;
    boolean autoDiscardBlank = false;
    boolean duplexEnabled= false;
    boolean autoBrightEnabled = false;
    boolean autoRotateEnabled = false;
    boolean autoDeskewEnabled = false;
    private String currentEvent;

    // These labels and the spacer fields below start as one-space placeholders. initImageManager
    // and buildToolbarButtons replace many of them, and which ones depends on layoutMode: vertical
    // mode builds the text-field spacers, horizontal mode the labels. configureToolbar then acts
    // on whichever instances are current.
    private JLabel deviceLabel = new JLabel(" ");
    private JLabel pageSizeLabel = new JLabel(" ");
     private JLabel imageTypeLabel = new JLabel(" ");
     private JLabel resolutionLabel = new JLabel(" ");
     private JLabel hideUiGapLabel = new JLabel(" ");
     private JLabel zoomByLabel = new JLabel(" ");
     private JLabel linkLabel = new JLabel(" ");
     private JLabel magnifierSizeLabel = new JLabel(" ");
     private JLabel magnifierScaleLabel = new JLabel(" ");
     private JLabel cropReleaseLabel = new JLabel(" ");
     private JLabel pageCaptionLabel = new JLabel(" ");
    private JLabel ofLabel = new JLabel(" ");
     private JLabel widthLabel = new JLabel(" ");
     private JLabel heightLabel = new JLabel(" ");
     private JLabel widthPixelsLabel = new JLabel(" ");
     private JLabel heightPixelsLabel = new JLabel(" ");
     private JTextField zoomByField = new JTextField(" ");
    private JTextField saveSpacer = new JTextField(" ");
    private JTextField saveDocSpacer = new JTextField(" ");
     private JTextField fitWidthSpacer = new JTextField(" ");
     private JTextField rotateSpacer = new JTextField(" ");
     private JTextField deleteSpacer = new JTextField(" ");
     private JTextField deletePagesSpacer = new JTextField(" ");
     private JTextField magnifierSpacer = new JTextField(" ");
    private JTextField magnifierSizeField = new JTextField(" ");
     private JTextField magnifierScaleField = new JTextField(" ");
     private JTextField enableCropSpacer = new JTextField(" ");
     private JTextField cropReleaseField = new JTextField(" ");
     private JTextField cropSpacer = new JTextField(" ");
     private JTextField clearDocSpacer = new JTextField(" ");
    private String vertSepPath = "/icons/vertSep.gif";
    private URL vertSepUrl = ScanPanel.class.getResource(vertSepPath);
    // One separator icon shared by every separator label in the horizontal toolbar; it is loaded
    // when each instance is created.
    private ImageIcon vertSepIcon = new ImageIcon(vertSepUrl);
    private JLabel titleLabel = new JLabel(vertSepIcon);
    JLabel customWmSeparator = new JLabel(vertSepIcon);
    private JLabel saveDocSeparator = new JLabel(vertSepIcon);
    private JLabel fitWidthSeparator = new JLabel(vertSepIcon);
    private JLabel rotateSeparator = new JLabel(vertSepIcon);
    private JLabel deleteSpacerLabel = new JLabel(vertSepIcon);
    private JLabel deletePagesSpacerLabel = new JLabel(vertSepIcon);
    private JLabel magnifierSpacerLabel = new JLabel(vertSepIcon);
    private JLabel enableCropSeparator = new JLabel(vertSepIcon);
    private JLabel cropSpacerLabel = new JLabel(vertSepIcon);
    private JLabel clearDocSeparator = new JLabel(vertSepIcon);
// Name of the last applySetting call that needs a refit, or " ". resizeViewerPanels2 compares it
// by reference with the same literals that applySetting assigns.
private String lastSettingName = " ";
    // True while topPanel has been taken off this panel; configureToolbar puts it back when the
    // top toolbar is wanted again.
    private boolean toolbarHidden = false;

    // Each of these show flags holds "Y" or "N", set by applySetting. Most are compared
    // case-sensitively with equals, so only an exact "Y" or "N" takes the matching branch.
    private String showTopToolbar = "Y";
    private String fontRowVisible = "N";
    String devMgrCtrlsFlag = "Y";
    private String deviceNameFlag = "Y";
    private String devPropsBtnFlag = "Y";
    String customWmBtnFlag = "Y";
    private String imageTypeFlag = "Y";
    private String resolutionFlag = "Y";
    private String showPageSize = "Y";
    private String hideDeviceUiFlag = "N";
    private String showAutoCropOnAcquire = "N";

    private String addPgDevCtrlsFlag = "Y";
    // Toolbar size measured at the end of initImageManager, only written to the log.
    private int viewerBarWidth;
    private int viewerBarHeight;
    private int viewerMaxWidth;
    // Total preferred height of the controls configureToolbar shows in the vertical toolbar;
    // resizeViewerPanels2 compares it with the scroll pane height.
    private int panelHeight = 0;
    // "HORIZONTAL" puts the viewer buttons in a row under the device toolbar; "VERTICAL" puts them
    // in a scrollable column to the left of the viewer. It is read while the toolbars are built,
    // so it has to be set first.
    private String layoutMode = "HORIZONTAL";
    // True when every bottom-toolbar flag is "N", or after hideViewerToolbars.
    private boolean allHidden = false;
    private String showBottomToolbar = "Y";
    private String boldFlag = "N";
    private String saveDocPrefsBtnFlag = "Y";
    private String showSaveDocBtn = "Y";
    private String zoomCtrlsFlag = "Y";
    private String pageDispCtrlsFlag = "Y";
    private String rotationCtrlsFlag = "Y";
    private String delPageCtrlsFlag = "Y";
    private String addPgDocCtrlsFlag = "Y";
    private String showMagnifierCtrls = "Y";
    private String cropCtrlsFlag = "Y";
    private String cropWhenMouseRelFlag = "Y";
    private String imageEditCtrlsFlag = "Y";
    private String showRestoreOrigBtn = "Y";
    private String clearDocBtnFlag = "Y";
    private String printFlag = "N";
    private String autoCropFlag = "N";
    private String showDocPanel = "Y";
    private String rowOneFlag = "N";
    private String rowTwoFlag = "Y";
    private String rowThreeFlag = "Y";
    private String showStatusBar = "Y";
    private String showInfoWarnMsg = "Y";
    private String showAssistMsg = "Y";
    // Marks the next status message as a hint. refreshStatusLabel drops hints when showAssistMsg
    // is "N" and never shows them in a dialog.
    boolean isAssistMsg = false;
    private String thumbnailsFlag = "Y";
    // Filled by buildWhereClause: the condition with one "?" per key column, and the values bound
    // to those placeholders in the same order.
    private String whereClause = "";
    private String docKey = "";
    private String docValue = "";
    // Magnifier offsets, cleared when the page changes or the magnifier is removed.
    int offsetX = 0;
    int offsetY = 0;
    int magnifierSize = 300;
    // defaultColor marks info messages and errorColor marks errors; refreshStatusLabel decides by
    // these colours whether a message is shown and as which kind of dialog.
    Color defaultColor = Color.BLUE;
    Color errorColor = new Color(153, 0, 0);
    Color warnColor = new Color(166, 83, 0);
    // True after the close command has cleared the document, so a second close returns at once.
    // The acquire command sets it back to false.
    private boolean docClosed = false;
    // BLOB table, key column and value column copied from dbSession by insertBlobDocument.
    // saveIntoActualTable2 reads them, so it depends on an earlier insertBlobDocument call.
    private String blobTable;
    private String keyColumn;
    private String valueColumn;
    private String lastErrorText = "";
    // Set by setImageType2 so that resetDeviceFlags keeps the image type chosen by the caller.
    private boolean imageTypeLocked = false;
    // DPI of the page being added. acquireImage sets it from the source, getSingleImage from the
    // file metadata or 200, and addImage stores it in the per-page lists.
    private int defaultXResolution = 200;
    private int defaultYResolution = 200;
    // Set once a scan has run. The last-page button is only enabled while this is true.
    boolean acquired = false;
    // Page sizes offered by the device: captions in pageSizeLabels and codes in pageSizeValues, at
    // the same index. getDeviceCaps fills both and setPageSize searches them.
    private ArrayList pageSizeValues = new ArrayList();
    private ArrayList pageSizeLabels = new ArrayList();
    // Gate for setPageSize, which does nothing unless this is true. It is raised after the toolbar
    // is built and after getDeviceCaps has refilled the page size combo.
    private boolean loadingPageSize = false;
    // Page size named by setPreferredPageSize2; getDeviceCaps applies it after loading the
    // device's sizes, otherwise A4.
    private String pageSizeDefault = null;

    private static URL logoUrl;
    // Height given to the thumbnail list, the main panel height less 10 px.
    private int viewerHeight;

    // Last folder picked in selectFolder. It keeps its earlier value, null at first, when the
    // chooser is cancelled.
    private String selectedFolderPath;
    // Parent of the message boxes; none is set, so they centre on the screen.
    static java.awt.Frame parentFrame;
    public static int frameWidth;
    public static int frameHeight;
    // Upload address and folder stored by setUploadUrlAndFolder; the folder always ends with "/".
    String uploadPath = "";
    String uploadUrl = "";
    String uploadFolder = "";

    // Builds only the shared icons, filters and look and feel. The toolbars and viewer are built
    // later by initImageManager, which needs the actionListener created at the end of this
    // constructor.
    public ScanPanel( DbConnection dbSession) {
        super(new BorderLayout());
        loadingIcon = new ImageIcon(this.getClass().getResource("/icons/workingWarn.gif"));
        blankIcon = new ImageIcon(this.getClass().getResource("/icons/infoStatus.gif"));
        warnIcon = new ImageIcon(this.getClass().getResource("/icons/warnStatus.gif"));
        errorIcon = new ImageIcon(this.getClass().getResource("/icons/errorStatus.gif"));
        pdfFilter = new FileNameExtensionFilter("PDF files", "pdf");
        imageFilter = new FileNameExtensionFilter("Non-PDF Image files", "jpg", "jpeg", "gif", "bmp", "png", "tif", "tiff");
        singlePageFilter = new FileNameExtensionFilter("Single Page Image files", "jpg", "jpeg", "gif", "bmp", "png");
        wmFilter = new FileNameExtensionFilter("Watermark Image files", "jpg", "jpeg", "gif", "bmp", "png");

        try {
        // The system look and feel only applies to components created from here on; the labels and
        // fields built in the field initialisers already exist with the previous look.
        javax.swing.UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // keep the default look and feel
        }
        this.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        this.dbSession = dbSession;

        try {
            // logoUrl is static, so each new panel loads it again and every instance shares the
            // last value.
            logoUrl = this.getClass().getResource("/icons/EPC_WM.png");
        } catch (Exception ex) {
            System.err.println("WatermarkImage URL Creation EXCEPTION: " + "\n\t" +
                               ex.getMessage());
        }

        validate();
        this.repaint();
        // Created last, after every field initialiser, so any component wired to it has to be
        // built afterwards, as initImageManager does.
        actionListener = new ActionDispatcher(this);
    }

    // Shows or hides the toolbar panels and controls according to the "Y"/"N" settings
    // and sums up the height taken by the visible controls of the vertical toolbar.
    private void configureToolbar() {
        ImageWatermark.logLine(indent + "configureToolbar()");

        // panelHeight is rebuilt from zero on every call, so repeated calls do not pile up heights
        // from earlier layouts; allHidden is worked out again from this call's flags.
        panelHeight = 0;
        allHidden = false;

        // Only these flags are compared ignoring case. If showDocPanel is not "N" and no row flag
        // is "Y" while not all are "N", docPanel keeps its current visibility.
        if ((showDocPanel.equalsIgnoreCase("N"))
            || ((rowOneFlag.equalsIgnoreCase("N"))
            && (rowTwoFlag.equalsIgnoreCase("N"))
            && (rowThreeFlag.equalsIgnoreCase("N")))) {
            docPanel.setVisible(false);
        }
        else if ((rowOneFlag.equalsIgnoreCase("Y"))
            || (rowTwoFlag.equalsIgnoreCase("Y"))
            || (rowThreeFlag.equalsIgnoreCase("Y"))) {
            docPanel.setVisible(true);
        }

        // The status bar and the thumbnails panel follow their flags exactly; only an exact "Y"
        // shows them.
        if (showStatusBar.equals("Y")) {
            statusBar.setVisible(true);
        }
        else {
            statusBar.setVisible(false);
        }

        if (thumbnailsFlag.equals("Y")) {
            thumbnailsPanel.setVisible(true);
        }
        else {
            thumbnailsPanel.setVisible(false);
        }

        // With both toolbars off the method stops after hideViewerToolbars, so panelHeight stays 0
        // and resizeViewerPanels2 is not called.
        if ((showTopToolbar.equals("N")) && (showBottomToolbar.equals("N"))) {
            hideViewerToolbars();
            return;
        }

        // && binds tighter than ||, so the top panel is taken out when showTopToolbar is "N", or
        // when the font row, device controls and custom watermark button are all "N".
        if ((fontRowVisible.equals("N")) && (devMgrCtrlsFlag.equals("N"))
            && (customWmBtnFlag.equals("N")) || (showTopToolbar.equals("N"))) {
            topPanel.remove(buttonRow);
            topPanel.remove(buttonPanel);
            remove(topPanel);
            validate();
            repaint();

            // Stays true until the restore block below puts the top panel back, and later checks
            // in this method test it.
            toolbarHidden = true;
        }

        if (!toolbarHidden || showTopToolbar.equals("Y")) {
            // This block also runs while the top panel is out but may be restored below, so a
            // restored panel shows this call's flags. It switches the whole crop group on or off
            // at once. Each later check then refines one pair of controls, so a control shown here
            // stays visible only if its own flag is also "Y".
            if (devMgrCtrlsFlag.equals("Y")) {
                deviceLabel.setVisible(true);
                deviceField.setVisible(true);

                selectDeviceButton.setVisible(true);
                capabilitiesButton.setVisible(true);
                acquireButton.setVisible(true);

                imageTypeLabel.setVisible(true);
                imageTypeCombo.setVisible(true);

                resolutionLabel.setVisible(true);
                resolutionCombo.setVisible(true);

                pageSizeCombo.setVisible(true);
                hideUiGapLabel.setVisible(true);
                hideUiBox.setVisible(true);
                autoCropBox.setVisible(true);

                addBeforeButton.setVisible(true);
                addAfterButton.setVisible(true);
            }
            else {
                titleLabel.setVisible(false);
                deviceLabel.setVisible(false);
                deviceField.setVisible(false);
                selectDeviceButton.setVisible(false);
                capabilitiesButton.setVisible(false);
                acquireButton.setVisible(false);
                imageTypeLabel.setVisible(false);
                imageTypeCombo.setVisible(false);
                resolutionLabel.setVisible(false);
                resolutionCombo.setVisible(false);
                pageSizeCombo.setVisible(false);
                hideUiBox.setVisible(false);
                hideUiGapLabel.setVisible(false);
                autoCropBox.setVisible(false);

                addBeforeButton.setVisible(false);
                addAfterButton.setVisible(false);

            }
            if ((devMgrCtrlsFlag.equals("Y")) && (deviceNameFlag.equals("Y"))) {
                deviceLabel.setVisible(true);
                deviceField.setVisible(true);
            }
            else {
                deviceLabel.setVisible(false);
                deviceField.setVisible(false);
            }

            if ((devMgrCtrlsFlag.equals("Y")) && (devPropsBtnFlag.equals("Y")))
                capabilitiesButton.setVisible(true);
            else {
                capabilitiesButton.setVisible(false);
            }

            if ((devMgrCtrlsFlag.equals("Y")) && (imageTypeFlag.equals("Y"))) {
                imageTypeLabel.setVisible(true);
                imageTypeCombo.setVisible(true);
            }
            else {
                imageTypeLabel.setVisible(false);
                imageTypeCombo.setVisible(false);
            }

            if ((devMgrCtrlsFlag.equals("Y")) && (resolutionFlag.equals("Y"))) {
                resolutionLabel.setVisible(true);
                resolutionCombo.setVisible(true);
            }
            else {
                resolutionLabel.setVisible(false);
                resolutionCombo.setVisible(false);
            }

            if ((devMgrCtrlsFlag.equals("Y")) && (showPageSize.equals("Y"))) {
                pageSizeLabel.setVisible(true);
                pageSizeCombo.setVisible(true);
            }
            else {
                pageSizeLabel.setVisible(false);
                pageSizeCombo.setVisible(false);
            }

            if ((devMgrCtrlsFlag.equals("Y")) && (hideDeviceUiFlag.equals("Y"))) {
                hideUiBox.setVisible(true);
                hideUiGapLabel.setVisible(true);
            }
            else {
                hideUiBox.setVisible(false);
                hideUiGapLabel.setVisible(false);
            }

            if ((devMgrCtrlsFlag.equals("Y")) && (showAutoCropOnAcquire.equals("Y")))
                autoCropBox.setVisible(true);
            else {
                autoCropBox.setVisible(false);
            }

            if ((devMgrCtrlsFlag.equals("Y")) && (addPgDevCtrlsFlag.equals("Y"))) {
                addBeforeButton.setVisible(true);
                addAfterButton.setVisible(true);
            }
            else {
                addBeforeButton.setVisible(false);
                addAfterButton.setVisible(false);
            }

            if (customWmBtnFlag.equals("Y")) {
                customWmSeparator.setVisible(true);
                customWmButton.setVisible(true);
            }
            else {
                customWmSeparator.setVisible(false);
                customWmButton.setVisible(false);
            }

        }

        if (((devMgrCtrlsFlag.equals("Y")) || (customWmBtnFlag.equals("Y")))
            && (toolbarHidden) && (showTopToolbar.equals("Y"))) {
            // Only buttonRow is put back here, so in horizontal layout it always comes first.
            // buttonPanel is appended after it further down, and only if bottom controls are
            // wanted; in vertical layout it stays in buttonColumnPanel.
            if (layoutMode.equals("HORIZONTAL")) {
                topPanel.remove(buttonRow);
                topPanel.remove(buttonPanel);
            }
            topPanel.add(buttonRow);
            add(topPanel, "North");
            topPanel.validate();
            topPanel.repaint();
            validate();
            repaint();

            toolbarHidden = false;
        }

        // allHidden is true only when every bottom-toolbar flag, including boldFlag and printFlag,
        // is exactly "N".
        if ((boldFlag.equals("N")) && (saveDocPrefsBtnFlag.equals("N"))
            && (showSaveDocBtn.equals("N")) && (zoomCtrlsFlag.equals("N"))
            && (pageDispCtrlsFlag.equals("N")) && (rotationCtrlsFlag.equals("N"))
            && (delPageCtrlsFlag.equals("N")) && (addPgDocCtrlsFlag.equals("N"))
            && (showMagnifierCtrls.equals("N")) && (showMagnifierCtrls.equals("N"))
            && (cropCtrlsFlag.equals("N")) && (imageEditCtrlsFlag.equals("N"))
            && (showRestoreOrigBtn.equals("N")) && (clearDocBtnFlag.equals("N"))
            && (printFlag.equals("N"))) {

            allHidden = true;
        }

        // With the top toolbar out and nothing to show at the bottom, the method ends as if both
        // toolbars were off.
        if ((toolbarHidden) && (allHidden)) {
            hideViewerToolbars();

            return;
        }

        // With the top toolbar kept but bottom controls off, horizontal layout drops buttonPanel
        // from topPanel. Vertical layout instead hides the separate buttonColumnPanel.
        if ((!toolbarHidden) && ((showBottomToolbar.equals("N")) || (allHidden))) {
            if (layoutMode.equals("HORIZONTAL"))
                topPanel.remove(buttonPanel);
            else
                buttonColumnPanel.setVisible(false);
        }
        else if ((showBottomToolbar.equals("Y")) || (!allHidden)) {
            // Bottom controls are wanted, so they are put back, also after an earlier call took
            // them out. In horizontal layout the top panel is removed and added again at "North"
            // after buttonPanel is appended under buttonRow, so the border layout picks up its new
            // content.
            if (layoutMode.equals("HORIZONTAL")) {
                remove(topPanel);
                topPanel.add(buttonPanel, BorderLayout.SOUTH);
                add(topPanel, "North");
            }
            else {
                buttonColumnPanel.setVisible(true);
                buttonColumnPanel.validate();
                buttonColumnPanel.repaint();

            }
        }
        mainPanel.validate();
        mainPanel.repaint();
        validate();
        repaint();

        // Each visible control adds its preferred height plus a small gap to panelHeight. The gap
        // is 1 px for a single button, or one px per stacked button. For example, zoomCtrlsFlag "Y"
        // with a 22 px combo and 24 px buttons adds 22+6 for the combo and 2*24+2 = 50 for the two
        // buttons.
        if (!allHidden) {
            if (saveDocPrefsBtnFlag.equals("Y")) {
                saveDocPrefsButton.setVisible(true);
                panelHeight = panelHeight + saveDocPrefsButton.getPreferredSize().height + 1;
            }
            else if (saveDocPrefsBtnFlag.equals("N")) {
                saveDocPrefsButton.setVisible(false);
            }

            if (showSaveDocBtn.equals("Y")) {
                saveDocButton.setVisible(true);
                panelHeight = panelHeight + saveDocButton.getPreferredSize().height + 1;
            }
            else if (showSaveDocBtn.equals("N")) {
                saveDocButton.setVisible(false);
            }
            // In horizontal layout the save group ends with a separator label, which adds no
            // height; in vertical layout it ends with a spacer field, whose height is counted.
            if ((saveDocPrefsBtnFlag.equals("N")) && (showSaveDocBtn.equals("N"))) {
                saveDocSeparator.setVisible(false);
                saveDocSpacer.setVisible(false);
            }
            else if ((saveDocPrefsBtnFlag.equals("Y")) || (showSaveDocBtn.equals("Y"))) {

                if ((layoutMode.equals("HORIZONTAL")) && (saveDocPrefsBtnFlag.equals("Y")
                    || showSaveDocBtn.equals("Y"))) {
                    saveDocSeparator.setVisible(true);
                }
                else {
                    saveDocSpacer.setVisible(true);
                    panelHeight = panelHeight + saveDocSpacer.getPreferredSize().height + 2;
                }
            }
            if (zoomCtrlsFlag.equals("Y")) {
                zoomCombo.setVisible(true);
                panelHeight = panelHeight + zoomCombo.getPreferredSize().height + 6;
                zoomInBtn.setVisible(true);
                zoomOutBtn.setVisible(true);
                panelHeight = panelHeight + zoomInBtn.getPreferredSize().height * 2 + 2;

                if (layoutMode.equals("HORIZONTAL")) {
                    zoomByLabel.setVisible(true);
                    fitWidthSeparator.setVisible(true);
                }
                else {
                    zoomByField.setVisible(true);
                    panelHeight = panelHeight + zoomByField.getPreferredSize().height + 1;
                    fitWidthSpacer.setVisible(true);
                    panelHeight = panelHeight + fitWidthSpacer.getPreferredSize().height + 2;
                }
            }
            else if (zoomCtrlsFlag.equals("N")) {

                zoomByLabel.setVisible(false);
                zoomByField.setVisible(false);
                zoomCombo.setVisible(false);
                zoomInBtn.setVisible(false);
                zoomOutBtn.setVisible(false);
                fitWidthSeparator.setVisible(false);
                fitWidthSpacer.setVisible(false);
            }
            if (pageDispCtrlsFlag.equals("Y")) {
                fitWidthBtn.setVisible(true);
                fitPageBtn.setVisible(true);

                actualSizeBtn.setVisible(true);
                panelHeight = panelHeight + fitWidthBtn.getPreferredSize().height * 3 + 3;
                if (layoutMode.equals("HORIZONTAL")) {
                    rotateSeparator.setVisible(true);
                }
                else {
                    rotateSpacer.setVisible(true);
                    panelHeight = panelHeight + rotateSpacer.getPreferredSize().height + 2;
                }
            }
            else if (pageDispCtrlsFlag.equals("N")) {
                fitWidthBtn.setVisible(false);
                fitPageBtn.setVisible(false);
                actualSizeBtn.setVisible(false);

                rotateSeparator.setVisible(false);
                rotateSpacer.setVisible(false);
            }
            if (rotationCtrlsFlag.equals("Y")) {
                rotateAcwButton.setVisible(true);
                rotateCwButton.setVisible(true);
                panelHeight = panelHeight + rotateAcwButton.getPreferredSize().height * 2 + 2;
                if (layoutMode.equals("HORIZONTAL")) {

                    deleteSpacerLabel.setVisible(true);
                }
                else {
                    deleteSpacer.setVisible(true);
                    panelHeight = panelHeight + deleteSpacer.getPreferredSize().height + 2;
                }
            }
            else if (rotationCtrlsFlag.equals("N")) {

                rotateAcwButton.setVisible(false);
                rotateCwButton.setVisible(false);
                deleteSpacerLabel.setVisible(false);
                deleteSpacer.setVisible(false);
            }
            if (delPageCtrlsFlag.equals("Y")) {
                deletePageBtn.setVisible(true);
                deletePagesBtn.setVisible(true);
                panelHeight = panelHeight + deletePageBtn.getPreferredSize().height * 2 + 2;
                if (layoutMode.equals("HORIZONTAL")) {

                    deletePagesSpacerLabel.setVisible(true);
                }
                else {
                    deletePagesSpacer.setVisible(true);
                    panelHeight = panelHeight + deletePagesSpacer.getPreferredSize().height + 2;
                }
            }
            else if (delPageCtrlsFlag.equals("N")) {
                deletePageBtn.setVisible(false);
                deletePagesBtn.setVisible(false);
                deletePagesSpacerLabel.setVisible(false);
                deletePagesSpacer.setVisible(false);
            }
            if (addPgDocCtrlsFlag.equals("Y")) {
                addDocBeforeBtn.setVisible(true);
                addDocAfterBtn.setVisible(true);
                panelHeight = panelHeight + 2 * addDocBeforeBtn.getPreferredSize().height + 2;
                if (layoutMode.equals("HORIZONTAL")) {
                    magnifierSpacerLabel.setVisible(true);
                }
                else {
                    magnifierSpacer.setVisible(true);

                }
            }
            else if (addPgDocCtrlsFlag.equals("N")) {
                addDocBeforeBtn.setVisible(false);
                addDocAfterBtn.setVisible(false);
                magnifierSpacerLabel.setVisible(false);
                magnifierSpacer.setVisible(false);
            }
            if (showMagnifierCtrls.equals("Y")) {
                magnifierButton.setVisible(true);
                panelHeight = panelHeight + magnifierButton.getPreferredSize().height + 1;
                magnifierSizeCombo.setVisible(true);
                magnifierScaleCombo.setVisible(true);
                panelHeight = panelHeight + magnifierSizeCombo.getPreferredSize().height * 2 + 2;
                if (layoutMode.equals("HORIZONTAL")) {
                    magnifierSizeLabel.setVisible(true);
                    magnifierScaleLabel.setVisible(true);
                    enableCropSeparator.setVisible(true);
                }
                else {
                    magnifierSizeField.setVisible(true);
                    magnifierScaleField.setVisible(true);
                    panelHeight = panelHeight + 2 * magnifierSizeField.getPreferredSize().height + 2;

                    enableCropSpacer.setVisible(true);

                    panelHeight = panelHeight + enableCropSpacer.getPreferredSize().height + 2;

                }
            }
            else if (showMagnifierCtrls.equals("N")) {
                magnifierButton.setVisible(false);
                magnifierSizeLabel.setVisible(false);
                magnifierScaleLabel.setVisible(false);
                magnifierSizeField.setVisible(false);
                magnifierScaleField.setVisible(false);
                magnifierSizeCombo.setVisible(false);
                magnifierScaleCombo.setVisible(false);
                enableCropSeparator.setVisible(false);
                enableCropSpacer.setVisible(false);
            }
            if (cropCtrlsFlag.equals("Y")) {
                enableCropButton.setVisible(true);
                cropOnReleaseBox.setVisible(true);
                cropButton.setVisible(true);
                panelHeight = panelHeight + enableCropButton.getPreferredSize().height * 2 + 2;
                panelHeight = panelHeight + cropOnReleaseBox.getPreferredSize().height + 1;
                if (layoutMode.equals("HORIZONTAL")) {
                    linkLabel.setVisible(true);
                    cropReleaseLabel.setVisible(true);
                    cropSpacerLabel.setVisible(true);
                }
                else {
                    cropReleaseField.setVisible(true);
                    cropSpacer.setVisible(true);
                }
            }
            else if (cropCtrlsFlag.equals("N")) {
                linkLabel.setVisible(false);
                cropReleaseLabel.setVisible(false);
                cropReleaseField.setVisible(false);
                enableCropButton.setVisible(false);
                cropOnReleaseBox.setVisible(false);
                cropButton.setVisible(false);
                cropSpacerLabel.setVisible(false);
                cropSpacer.setVisible(false);
            }
            // This check runs after the crop block. With cropCtrlsFlag "Y" and cropWhenMouseRelFlag "N"
            // it hides cropOnReleaseBox and the crop-release captions that the block above had just
            // shown.
            if ((cropCtrlsFlag.equals("Y")) && (cropWhenMouseRelFlag.equals("Y"))) {

                if (layoutMode.equals("HORIZONTAL")) {
                    cropReleaseLabel.setVisible(true);
                }
                else {
                    cropReleaseField.setVisible(true);
                    panelHeight = panelHeight + cropReleaseField.getPreferredSize().height + 1;
                }
                cropOnReleaseBox.setVisible(true);
            }
            else if ((cropCtrlsFlag.equals("Y")) && (cropWhenMouseRelFlag.equals("N"))) {
                cropReleaseLabel.setVisible(false);
                cropReleaseField.setVisible(false);

                cropOnReleaseBox.setVisible(false);
            }
            if (imageEditCtrlsFlag.equals("Y")) {
                mirrorImageBtn.setVisible(true);
                flipImageBtn.setVisible(true);
                grayscaleBtn.setVisible(true);
                resizeImageBtn.setVisible(true);
                restoreImageBtn.setVisible(true);
                panelHeight = panelHeight + mirrorImageBtn.getPreferredSize().height * 4 + 4;
                if (layoutMode.equals("HORIZONTAL")) {
                    clearDocSeparator.setVisible(true);
                }
                else {
                    clearDocSpacer.setVisible(true);

                    panelHeight = panelHeight + clearDocSpacer.getPreferredSize().height + 2;

                }
            }
            else if (imageEditCtrlsFlag.equals("N")) {
                mirrorImageBtn.setVisible(false);
                flipImageBtn.setVisible(false);
                grayscaleBtn.setVisible(false);
                resizeImageBtn.setVisible(false);
                restoreImageBtn.setVisible(false);
                clearDocSeparator.setVisible(false);
                clearDocSpacer.setVisible(false);
            }
            // restoreImageBtn is also set by the image-edit block above. Because this check comes later,
            // showRestoreOrigBtn decides its final visibility.
            if (showRestoreOrigBtn.equals("Y")) {
                restoreImageBtn.setVisible(true);
                panelHeight = panelHeight + restoreImageBtn.getPreferredSize().height + 1;
            }
            else if (showRestoreOrigBtn.equals("N")) {
                restoreImageBtn.setVisible(false);
            }
            // Unlike the other controls, this uses a plain else, so any value other than "Y" hides
            // the close button.
            if (clearDocBtnFlag.equals("Y")) {
                closeDocBtn.setVisible(true);
                panelHeight = panelHeight + closeDocBtn.getPreferredSize().height + 1;
            }
            else {
                closeDocBtn.setVisible(false);
            }
        }

        // Here the row flags must be exactly "Y", while the docPanel test earlier ignored case.
        if (rowTwoFlag.equals("Y")) {
            firstPageBtn.setVisible(true);
            prevPageBtn.setVisible(true);
            nextPageBtn.setVisible(true);
            lastPageBtn.setVisible(true);
            pageCombo.setVisible(true);
            pageCaptionLabel.setVisible(true);
            ofLabel.setVisible(true);
            pageCountField.setVisible(true);
        }
        else {
            firstPageBtn.setVisible(false);
            prevPageBtn.setVisible(false);
            nextPageBtn.setVisible(false);
            lastPageBtn.setVisible(false);
            pageCombo.setVisible(false);
            pageCaptionLabel.setVisible(false);
            ofLabel.setVisible(false);
            pageCountField.setVisible(false);
        }

        if (rowThreeFlag.equals("Y")) {
            widthLabel.setVisible(true);
            widthField.setVisible(true);
            widthPixelsLabel.setVisible(true);
            heightLabel.setVisible(true);
            heightField.setVisible(true);
            heightPixelsLabel.setVisible(true);
        }
        else {
            widthLabel.setVisible(false);
            widthField.setVisible(false);
            widthPixelsLabel.setVisible(false);
            heightLabel.setVisible(false);
            heightField.setVisible(false);
            heightPixelsLabel.setVisible(false);
        }
        // In vertical layout the bottom controls sit in buttonColumnPanel. It stays visible only while at
        // least one of them is enabled, and this overrides what was set above. In horizontal
        // layout it is always hidden.
        if ((layoutMode.equals("VERTICAL")) && (!allHidden)) {
            buttonColumnPanel.setVisible(true);
            buttonPanel.validate();
            buttonPanel.repaint();
            buttonColumnPanel.validate();
            buttonColumnPanel.repaint();
        }
        else {
            buttonColumnPanel.setVisible(false);
        }
        // One final pixel is added to the total before it is logged and used by
        // resizeViewerPanels2.
        panelHeight = panelHeight + 1;
        ImageWatermark.logLine(indent + "Actual VertTbar Height of shown controls: " + panelHeight);
        this.resizeViewerPanels2("configureToolbar()");
    }

    // Creates a toolbar button with its enabled and disabled icons loaded from /icons/.
    private JButton createButton(String iconName, String actionCommand, int mnemonic,
                                 String toolTipText) {
        JButton button;
        (button = new JButton()).setActionCommand(actionCommand);
        button.setToolTipText(toolTipText);
        button.setMargin(NO_INSETS);
        // Centres the button horizontally within a vertical box layout.
        button.setAlignmentX(CENTER_ALIGNMENT);
        // A mnemonic of -1 means the button has no keyboard shortcut.
        if (mnemonic != -1)
            button.setMnemonic(mnemonic);
        // Every button created here reports to the one shared actionListener, and its action
        // command string tells it which button was pressed.
        button.addActionListener(actionListener);
        URL iconUrl = ScanPanel.class.getResource("/icons/" + iconName + ".gif");
        button.setIcon(new ImageIcon(iconUrl));
        URL disabledIconUrl = ScanPanel.class.getResource("/icons/" + iconName + "_off.gif");
        button.setDisabledIcon(new ImageIcon(disabledIconUrl));
        return button;
    }
   private int panelWidth;
 //used when reading the watermark image
   public static int imageWidth;
   public static int counter;


   /**
    * buttonFont, actionListener and customWmSeparator are used here as they stand, so they should be
    * set before this runs. The method ends with every toolbar button set to OFF.
    */
   public final void initImageManager()
   {
     ImageWatermark.logLine("\n" + indent + "imageMgr_init()");
     ImageIO.scanForPlugins();  // Catch new ImageIO providers (plugins)

     // One chooser is shared by selectFolder and the selectFile command, so the mode and filter a
     // call sets stay for the next call unless that call sets its own.
     fileChooser = new JFileChooser();
     fileChooser.setMultiSelectionEnabled(false);

     listModel = new DefaultListModel();
     pageList = new JList(listModel);
     // The renderer and selection listener both get this panel, so they can draw the JPanel
     // entries and follow thumbnail clicks.
     pageList.setCellRenderer(new PageThumbRenderer(this));
     pageList.setOpaque(true);
     ThumbnailSelectionListener thumbSelListener = new ThumbnailSelectionListener(this);  
     pageList.addListSelectionListener(thumbSelListener);

     mainPanel = new JPanel(new BorderLayout());
     mainPanel.setBorder(BorderFactory.createEtchedBorder());

     thumbnailsPanel = new JPanel(new BorderLayout());
     thumbnailsPanel.setBorder(BorderFactory.createCompoundBorder(etchedBorder, emptyBorder));
     thumbnailsPanel.setBackground(Color.WHITE);

     // docPanel holds the navigation row (first, previous, page combo, count, next, last) and the
     // width and height row; configureToolbar shows or hides each group.
     docPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
     docPanel.setBackground(Color.WHITE);
     docPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));


     firstPageBtn = createButton("goFirst", "first", KeyEvent.VK_HOME, "First Page (home)");
     docPanel.add(firstPageBtn);

     prevPageBtn = createButton("prev", "prev", KeyEvent.VK_PAGE_UP, "Previous Page (pgup)");
     docPanel.add(prevPageBtn);

     pageCaptionLabel = new JLabel(" Page: ");
     docPanel.add(pageCaptionLabel);
 
     // The prototype "1000" sizes the combo for four digits; the empty item keeps it non-empty
     // until populatePageList fills in page numbers.
     pageCombo = new JComboBox();
     pageCombo.setPrototypeDisplayValue("1000"); 
     pageCombo.setMaximumSize(pageCombo.getPreferredSize());
     pageCombo.addItem("");
     pageCombo.setMaximumRowCount(10); 
     pageCombo.setFont(buttonFont);

     docPanel.add(pageCombo);
     gotoBlocked = false;
     pageCombo.setActionCommand("goto");
     // The listeners are added after the empty item is put in, so adding it fires no goto command.
     pageCombo.addActionListener(actionListener);
     pageCombo.addItemListener(this);


     ofLabel = new JLabel(" of ");
     docPanel.add(ofLabel);

     pageCountField = new JTextField(4);
     pageCountField.setEditable(false);
     pageCountField.setMaximumSize(pageCountField.getPreferredSize());
     pageCountField.setHorizontalAlignment(JTextField.CENTER);
     pageCountField.setFont(buttonFont);
     docPanel.add(pageCountField);

     JLabel navGapLabel = new JLabel(" ");
     docPanel.add(navGapLabel);


     nextPageBtn = createButton("next", "next", KeyEvent.VK_PAGE_DOWN, "Next Page (pgdn)");
     docPanel.add(nextPageBtn);

     lastPageBtn = createButton("goLast", "last", KeyEvent.VK_END, "Last Page (end)");
     docPanel.add(lastPageBtn);

     JLabel sizeGapLabel = new JLabel("         ");
     docPanel.add(sizeGapLabel);


     widthLabel = new JLabel("Width:", SwingConstants.LEFT);
     docPanel.add(widthLabel);
     widthField = new JTextField(4);
     widthField.setEditable(false);
     widthField.setMaximumSize(widthField.getPreferredSize());
     widthField.setHorizontalAlignment(JTextField.CENTER);
     widthField.setFont(buttonFont);
     docPanel.add(widthField);
     widthPixelsLabel = new JLabel("pixels  ", SwingConstants.LEFT);
     docPanel.add(widthPixelsLabel);

     heightLabel = new JLabel("Height:", SwingConstants.LEFT);
     docPanel.add(heightLabel);
     heightField = new JTextField(4);
     heightField.setEditable(false);
     heightField.setMaximumSize(heightField.getPreferredSize());
     heightField.setHorizontalAlignment(JTextField.CENTER);
     heightField.setFont(buttonFont);
     docPanel.add(heightField);
     heightPixelsLabel = new JLabel("pixels  ", SwingConstants.LEFT);
     docPanel.add(heightPixelsLabel);


     docPanel.setVisible(true);

     // Defines a panel within mainPanel
     contentPanel = new JPanel();
     contentPanel.setLayout(new BorderLayout());

     // Defines imageScroll within the panel
     imageScroll = new JScrollPane(imagePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

     // Scroll steps of 50 px here; displayPage and close later build new scroll panes with 100 px
     // steps.
     imageScroll.getVerticalScrollBar().setUnitIncrement(50);
     imageScroll.getHorizontalScrollBar().setUnitIncrement(50);
     contentPanel.add(imageScroll, BorderLayout.CENTER);

     // Defines a panel for listScroll (which is inside thumbnailsPanel)      
     listScroll = new JScrollPane(pageList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

     listScroll.getVerticalScrollBar().setUnitIncrement(50);
     listScroll.setBorder(BorderFactory.createEmptyBorder());  // Leave no border
     listScroll.setPreferredSize(new Dimension(170, 0));       // Preferred width is 170, height is whatever       

     // Add listScroll to thumbnailsPanel     
     thumbnailsPanel.add(listScroll, BorderLayout.NORTH);
     thumbnailsPanel.setVisible(true);

     // Defines an extra status panel
     statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
     // The status bar sits below the viewer; statusLabel is its only child.
     statusBar.setBackground(new Color(230, 230, 230));   // Light grey BG
     statusBar.setBorder(BorderFactory.createLineBorder(Color.GRAY));
     statusBar.setVisible(true);

     // Defines the statusLabel for the statusBar
     statusLabel = new JLabel();
     statusLabel.setSize(2000, 24);
     statusLabel.setForeground(java.awt.Color.blue);
     statusLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 14));
     // The long blank text sets the label's preferred width, so the label keeps its width inside
     // the FlowLayout. clearStatusLabel restores the same string.
     statusLabel.setText("                                                                                                                           ");
     statusLabel.setIcon(null);                     // No image
     statusBar.add(statusLabel);

     // Holds the vertical button column in "VERTICAL" layout and is hidden otherwise; it sits to
     // the west inside mainPanel.
     buttonColumnPanel = new JPanel();
     buttonColumnPanel.setLayout(new BoxLayout(buttonColumnPanel, BoxLayout.Y_AXIS));

     // Defines main elements for mainPanel
     mainPanel.add(docPanel, BorderLayout.NORTH);     // Controls page navigation, etc.
     mainPanel.add(contentPanel, BorderLayout.CENTER);  // Image viewer
     mainPanel.add(buttonColumnPanel, BorderLayout.WEST);
     mainPanel.add(statusBar, BorderLayout.SOUTH);   
     mainPanel.setVisible(true);

     // Banner panel, only for the "TV" licence type
     if (AppConfig.getVersionCode().equals("TV")) {
        tvBannerPanel = new JPanel();
        tvBannerPanel.setBorder(BorderFactory.createEtchedBorder());
        tvBannerPanel.setLayout(new BorderLayout());
        tvBannerPanel.setBackground(Color.WHITE);

        JLabel bannerLabel = new JLabel();
        bannerLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        bannerLabel.setForeground(Color.DARK_GRAY);
        bannerLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        bannerLabel.setText("Ezy PDF Capture " + AppConfig.getVersionDescription() + ", " +
                            AppConfig.getVersion() + " ");

        tvBannerPanel.add(bannerLabel);
     }


     // Revalidate & repaint buttonColumnPanel and mainPanel
     buttonColumnPanel.validate();     
     buttonColumnPanel.repaint();
     mainPanel.validate();
     mainPanel.repaint();


     // layoutMode must be non-null here. In "VERTICAL" mode the buttonColumnPanel holds the scrollable
     // button column. In any other mode the buttonColumnPanel is hidden.
     if (layoutMode.equals("VERTICAL")) {
        buttonColumnPanel.setVisible(true);
     } else {
        buttonColumnPanel.setVisible(false);
     }


     // Build the toolbars
     ScanPanel app = this;
     ImageWatermark.logLine(app.indent + "createToolbars()");

     app.topPanel = new JPanel();
     app.topPanel.setLayout(new BorderLayout());

     app.buttonRow = new JPanel();
     app.buttonRow.setLayout(new FlowLayout(FlowLayout.LEADING));

     app.buttonPanel = new JPanel();
     app.buttonPanel.setVisible(true);

     // Only "HORIZONTAL" gets a flow-layout button row. Any other value builds the vertical,
     // scrollable button column, and buttonScroll exists only in that case.
     if (app.layoutMode.equals("HORIZONTAL")) {
        app.buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
     } else {
        app.buttonPanel.setLayout(new BoxLayout(app.buttonPanel, BoxLayout.Y_AXIS));
        app.buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));  // top, left, bottom, right
        
        // Makes the button panel vertically scrollable
        app.buttonScroll = new JScrollPane(app.buttonPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        app.buttonScroll.getVerticalScrollBar().setUnitIncrement(50); // Faster scroll unit
        // The button scroll pane and buttonColumnPanel share the 130-pixel width that resizeViewerPanels2
        // later switches between 130 and 90.
        app.buttonScroll.setPreferredSize(new Dimension(130, 10));
        app.buttonColumnPanel.setPreferredSize(new Dimension(130, 10));

     }

     // The minimum width is set in both layouts; in horizontal mode the flow layout decides the
     // actual width.
     app.buttonPanel.setMinimumSize(new Dimension(130, 10));


     app.deviceLabel = new JLabel("Device:");
     app.buttonRow.add(app.deviceLabel);

     // Read-only field for the selected device's name, showing a prompt until selectDevice2 fills
     // it.
     app.deviceField = new JTextField(22);
     app.deviceField.setEditable(false);
     app.deviceField.setMaximumSize(app.deviceField.getPreferredSize());
     app.deviceField.setHorizontalAlignment(JTextField.LEFT);
     app.deviceField.setFont(app.buttonFont);
     app.deviceField.setText("-- Select from Device Manager --");
     app.buttonRow.add(app.deviceField);


     // Device buttons carry text as well as an icon, unlike the icon-only buttons from
     // createButton, and still report to the shared actionListener.
     app.selectDeviceButton = new JButton("Select... ");
     app.selectDeviceButton.setActionCommand("selectDevice");
     app.selectDeviceButton.setToolTipText("Device Manager");
     app.selectDeviceButton.setMnemonic(KeyEvent.VK_D);
     app.selectDeviceButton.setIconTextGap(5);
     app.selectDeviceButton.setMargin(NO_INSETS);
     app.selectDeviceButton.setBackground(new java.awt.Color(233, 233, 233));
     app.selectDeviceButton.setForeground(java.awt.Color.darkGray);
     URL iconUrl = ScanPanel.class.getResource("/icons/selectDevice.gif");
     ImageIcon cropIcon = new ImageIcon(iconUrl);
     app.selectDeviceButton.setIcon(cropIcon);
     iconUrl = ScanPanel.class.getResource("/icons/selectDevice_off.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.selectDeviceButton.setDisabledIcon(cropIcon);
     app.selectDeviceButton.addActionListener(app.actionListener);
     app.buttonRow.add(app.selectDeviceButton);

     app.capabilitiesButton = new JButton("Capabilities... ");
     app.capabilitiesButton.setActionCommand("setDevProps");
     app.capabilitiesButton.setToolTipText("Set Device Capabilities");
     app.capabilitiesButton.setIconTextGap(5);
     app.capabilitiesButton.setMargin(NO_INSETS);
     app.capabilitiesButton.setBackground(new java.awt.Color(233, 233, 233));
     app.capabilitiesButton.setForeground(java.awt.Color.darkGray);
     iconUrl = ScanPanel.class.getResource("/icons/setProps.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.capabilitiesButton.setIcon(cropIcon);
     iconUrl = ScanPanel.class.getResource("/icons/setProps_off.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.capabilitiesButton.setDisabledIcon(cropIcon);
     app.capabilitiesButton.addActionListener(app.actionListener);
     app.buttonRow.add(app.capabilitiesButton);


     app.acquireButton = new JButton("Capture... ");
     app.acquireButton.setToolTipText("Acquire Image(s)");
     app.acquireButton.setActionCommand("acquire");
     app.acquireButton.setIconTextGap(5);
     app.acquireButton.setMargin(NO_INSETS);
     app.acquireButton.setBackground(new java.awt.Color(233, 233, 233));
     app.acquireButton.setForeground(java.awt.Color.darkGray);
     iconUrl = ScanPanel.class.getResource("/icons/acquireImage.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.acquireButton.setIcon(cropIcon);
     iconUrl = ScanPanel.class.getResource("/icons/acquireImage_off.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.acquireButton.setDisabledIcon(cropIcon);
     app.acquireButton.addActionListener(app.actionListener);
     app.buttonRow.add(app.acquireButton);


     // Scan Type 
     app.imageTypeLabel = new JLabel(" Image Type:");
     app.buttonRow.add(app.imageTypeLabel);
     // The order of these items must match the indexes applyImageType selects: 0 Color, 1
     // Grayscale, 2 Black & White.
     String[] imageTypes = {
                 "Color",
                 "Grayscale",
                 "Black & White",
     }; 
     app.imageTypeCombo = new JComboBox(imageTypes);
     app.imageTypeCombo.setSelectedIndex(0);
     app.imageTypeCombo.setActionCommand("setImageTypeSel");
     app.imageTypeCombo.addActionListener(app.actionListener);
     app.imageTypeCombo.setPrototypeDisplayValue("Black & Whitexxxx");  // For sizing only
     app.imageTypeCombo.setMaximumSize(app.imageTypeCombo.getPreferredSize());
     app.imageTypeCombo.setFont(app.buttonFont);
     app.buttonRow.add(app.imageTypeCombo);


     // Resolution
     app.resolutionLabel = new JLabel(" Resolution:");
     app.buttonRow.add(app.resolutionLabel);
     // The order must match setResolution2, which selects indexes 0 to 4 for "100" to "300".
     String[] resolutions = {
                 "100",
                 "150",
                 "200",
                 "250",
                 "300",
     }; 
     app.resolutionCombo = new JComboBox(resolutions);
     // Index 2 is "200", which matches the starting resolution of 200.
     app.resolutionCombo.setSelectedIndex(2);      // Default DPI
     app.resolutionCombo.setActionCommand("setResolution");
     app.resolutionCombo.addActionListener(app.actionListener);
     app.resolutionCombo.setPrototypeDisplayValue("1000");  // For sizing only
     app.resolutionCombo.setMaximumSize(app.resolutionCombo.getPreferredSize());
     app.resolutionCombo.setFont(app.buttonFont);
     app.buttonRow.add(app.resolutionCombo);


     // Page Size 
     app.pageSizeLabel = new JLabel(" Page Size:");
     app.buttonRow.add(app.pageSizeLabel);
     // Starting sizes only; getDeviceCaps replaces them with the sizes the selected source
     // reports.
     String[] pageSizeList = {
                 "None",
                 "A4",
                 "Letter",
     }; 
     app.pageSizeCombo = new JComboBox(pageSizeList);
     app.pageSizeCombo.setSelectedItem("A4");
     app.pageSizeCombo.setActionCommand("setPageSize");
     app.pageSizeCombo.addActionListener(app.actionListener);
     app.pageSizeCombo.setPrototypeDisplayValue("Business Card ");
     app.pageSizeCombo.setMaximumSize(app.pageSizeCombo.getPreferredSize());
     app.pageSizeCombo.setFont(app.buttonFont);
     app.buttonRow.add(app.pageSizeCombo);


     // Spacer label
     app.hideUiGapLabel = new JLabel(" ", SwingConstants.CENTER); 
     app.buttonRow.add(app.hideUiGapLabel);

     // The item listener is added after setSelected, so the starting state fires no event.
     // Selected matches the starting hideDeviceUi of true.
     app.hideUiBox = new JCheckBox("Hide UI?");
     app.hideUiBox.setSelected(true);
     app.showDeviceUi = false;
     app.hideUiBox.addItemListener(app);
     app.buttonRow.add(app.hideUiBox);

     // Starts selected, which matches the starting captureFrame "AUTOCROP"; the listener is added
     // afterwards for the same reason as hideUiBox.
     app.autoCropBox = new JCheckBox("Auto Crop?");
     app.autoCropBox.setSelected(true);
     app.autoCropBox.addItemListener(app);
     app.buttonRow.add(app.autoCropBox);
     

     // "+add" scans pages in before the current page and "add+" after it; both are enabled and
     // disabled with the other document buttons.
     app.addBeforeButton = app.createButton("addDeviceBefore", "+add", -1, "Add Page(s) Before Current Page from Device");
     app.buttonRow.add(app.addBeforeButton);

     app.addAfterButton = app.createButton("addDeviceAfter", "add+", -1, "Add Page(s) After Current Page from Device");
     app.buttonRow.add(app.addAfterButton);

     // The separator is a field created at construction, so configureToolbar and enterCropMode can
     // reach it whatever the layout.
     app.buttonRow.add(app.customWmSeparator);


     app.customWmButton = new JButton("Custom Watermark... ");
     app.customWmButton.setActionCommand("customWM");
     app.customWmButton.setIconTextGap(5);
     app.customWmButton.setMargin(NO_INSETS);
     app.customWmButton.setBackground(new java.awt.Color(233, 233, 233));
     app.customWmButton.setForeground(java.awt.Color.darkGray);
     iconUrl = ScanPanel.class.getResource("/icons/imageWM.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.customWmButton.setIcon(cropIcon);
     iconUrl = ScanPanel.class.getResource("/icons/imageWM_off.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.customWmButton.setDisabledIcon(cropIcon);
     app.customWmButton.addActionListener(app.actionListener);
     app.buttonRow.add(app.customWmButton);
        

     // The flag is raised before buildToolbarButtons runs.
     app.loadingPageSize = true;
     app.buildToolbarButtons();


     app.buttonPanel.setVisible(true);
     // buttonRow goes into topPanel first; in horizontal mode buttonPanel is then added to
     // topPanel's south side below.
     app.topPanel.add(app.buttonRow);
     app.add(app.topPanel, BorderLayout.NORTH);
     // Mirrors the layout choice above. In horizontal mode the buttons go under the toolbar row;
     // otherwise their scroll pane goes into buttonColumnPanel, which was hidden above unless the mode
     // is "VERTICAL".
     if (app.layoutMode.equals("HORIZONTAL")) {
        app.topPanel.add(app.buttonPanel, BorderLayout.SOUTH);
     } else {
        app.buttonColumnPanel.add(app.buttonScroll);
     }


     app.buttonPanel.validate();
     app.buttonPanel.repaint();
      app.buttonColumnPanel.validate();
      app.buttonColumnPanel.repaint();
      app.mainPanel.validate();
      app.mainPanel.repaint();
     app.validate();
     app.repaint();

     // Measured straight after validate, before the panel is shown; the values are only logged.
     app.viewerBarWidth = app.buttonPanel.getWidth();
     app.viewerBarHeight = app.buttonPanel.getHeight();
     ImageWatermark.logLine(app.indent + "END of createToolbars() Full ImgVwrTBar W/H: " + app.viewerBarWidth + "/" + app.viewerBarHeight);
     

     // configureToolbar needs every control built above, because it sets the visibility of each
     // one directly.
     configureToolbar();


     // First measurement of the viewer height, taken before mainPanel is added to this panel.
     viewerHeight = mainPanel.getHeight() - 10;
     listScroll.setPreferredSize(new Dimension(170, viewerHeight));
     validate();
     repaint();

     // Created once here; refreshMagnifierArea and the close command add and remove this same
     // listener.
     magnifierListener = new MagnifierMouseListener(this);

     // The thumbnail list sits to the west, the viewer in the center and the banner to the south.
     // The toolbar was added to the north above.
     add(thumbnailsPanel, BorderLayout.WEST);
     add(mainPanel, BorderLayout.CENTER);
     
     if (AppConfig.getVersionCode().equals("TV")) {
        add(tvBannerPanel, BorderLayout.SOUTH);
     } 

     setVisible(true);
     // This is the second measurement, taken after this panel contains mainPanel and the
     // container that holds this panel has laid it out.
     getParent().validate();
     viewerHeight = mainPanel.getHeight() - 10;
     listScroll.setPreferredSize(new Dimension(170, viewerHeight));
        
     validate();
     repaint();

     // Every document button starts disabled and is enabled by acquireImage once a page has been
     // scanned.
     setButtonsEnabled("OFF", "OFF");


   }


   // uploadFolder must not be empty, since its last character is read. Backslashes become slashes,
   // doubled slashes collapse, and a trailing slash is added, so "C:\\docs\\in" becomes
   // "C:/docs/in/".
   public final void setUploadUrlAndFolder(String uploadUrl, String uploadFolder)
   {
      this.uploadUrl = uploadUrl;
      this.uploadFolder = uploadFolder.replace("\\", "/");
      this.uploadFolder = this.uploadFolder.replace("//", "/");
      String lastCh = Character.toString(this.uploadFolder.charAt(this.uploadFolder.length() - 1));
      if (!lastCh.equals("/")) this.uploadFolder = this.uploadFolder + "/";

      ImageWatermark.logLine(indent + "EIS_setURLFormValues(), uploadURL: " + this.uploadUrl +
                             ", uploadDestFolder: " + this.uploadFolder);

   }


   /**
   * Returns the selected folder path
   */   
   public final String selectFolder()
   {
      ImageWatermark.logLine(indent + "EIS_select_folder()");

      // The chooser is left in folders-only mode with no filter, and the next selectFile call
      // keeps that unless its firstText sets its own mode.
      fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fileChooser.setFileFilter(null);
      fileChooser.setAcceptAllFileFilterUsed(false);

      // A null parent centres the dialog on the screen. On cancel selectedFolderPath is not
      // changed, so the earlier choice, or null, is returned.
      int returnVal = fileChooser.showOpenDialog(null);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         selectedFolderPath = fileChooser.getSelectedFile().toString();
      }

      ImageWatermark.logLine(indent + "Selected Folder: " + selectedFolderPath);
      return (selectedFolderPath);
   }


   /**
   * Resizes viewer panels (the side panels in VERTICAL layout only)
   */
   public final void resizeViewerPanels2(String origin)
   {  
      ImageWatermark.logLine(indent + "resizeViewerPanels(), origin: " + origin);

      // buttonScroll is only created when the layout is not "HORIZONTAL", so this block must stay
      // limited to the vertical layout.
      if (layoutMode.equals("VERTICAL")) {
         // Adjust button/thumbnail panel widths
         if (panelHeight > buttonScroll.getHeight()) {
            panelWidth = 130;
            ImageWatermark.logLine(indent + "Adjusting to New W/H: " + panelWidth + "/" + panelHeight);
        
            buttonPanel.setPreferredSize(new Dimension(panelWidth, panelHeight - 1));
            buttonColumnPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));

         } else {
            // Resize panel back to original size
            panelWidth = 90;
            buttonPanel.setPreferredSize(new Dimension(panelWidth, panelHeight - 1));
            buttonColumnPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
 
         }

         buttonPanel.revalidate();
         buttonPanel.validate();
         buttonScroll.revalidate();
         buttonScroll.validate();

         buttonColumnPanel.revalidate();
         buttonColumnPanel.validate();
   
         buttonPanel.repaint();
         buttonScroll.repaint();
         buttonColumnPanel.repaint();
         
         ImageWatermark.logLine(indent + "Adjusted ImgVwrPanel W/H: " + panelWidth + "/" + panelHeight);

      }

      contentPanel.revalidate();
      contentPanel.validate();
      contentPanel.repaint();

      ImageWatermark.logLine(indent + "lastImgMgrAction: " + lastSettingName + ", totPages: " + totalPages);     
      // Only the thumbnails, page navigation and status bar settings change the viewer's size, so
      // only they trigger a refit. totalPages must be above 0 because the reset command reads the
      // lists at pageIndex.
      if ((lastSettingName == "showThumbnails" || lastSettingName == "showPageNavCtrls" || lastSettingName == "showStatusBar") && totalPages > 0) {
         processCommand("reset", fitMode, "", "", 0, 0);
      }

      return;
   }


   /**
   * Switches to crop mode, disabling the controls that conflict with cropping.
   */
   final void enterCropMode()
   {
      // This goes to the six-argument processCommand, which turns on selection in the current
      // CropPanel.
      processCommand("IE_enableCrop", "", "", "", 0, 0);

      // cropAction is still its old value while setButtonsEnabled refreshes the device controls
      // here; the acquire command calls updateDeviceControls again after this method, which then
      // sees "CANCEL".
      setButtonsEnabled("OFF", "ON");
      if (devMgrCtrlsFlag.equals("Y")) {
         selectDeviceButton.setEnabled(false);     // disable Device Manager
      }
      if (customWmBtnFlag.equals("Y")) {
         customWmSeparator.setEnabled(false);
         customWmButton.setEnabled(false);
      }
      // The crop action switches to "CANCEL" while crop mode is active. enableCropButton must
      // already exist, because its visibility is checked.
      cropAction = "CANCEL";
      if (enableCropButton.isVisible()) {
         enableCropButton.setEnabled(true);
         enableCropButton.setToolTipText("Cancel Crop");
         URL iconUrl = ScanPanel.class.getResource("/icons/cancelCrop.gif");
         ImageIcon cropIcon = new ImageIcon(iconUrl);
         enableCropButton.setIcon(cropIcon);
      }

      return;
   }


   /**
   * Shows an error message
   */
   final void displayErrorMessage(String message)
   {
      ImageWatermark.logLine(indent + "displayErrMsg(), Msg: " + message);
      // Blank messages are dropped without a beep. Others are shown in errorColor, which
      // refreshStatusLabel never filters out.
      if (message.trim().isEmpty()) {
     	   return;
      }

      java.awt.Toolkit.getDefaultToolkit().beep();

      refreshStatusLabel(errorColor, " " + message, errorIcon);

   }


   /**
   * Clears the status label (on bottom of viewer).
   */
   final void clearStatusLabel()
   {
      ImageWatermark.logLine(indent + "clearStatusLabel()");

      // The same long blank text that initImageManager sets, so the label keeps its width in the
      // status bar.
      statusLabel.setText("                                                                                                                           ");
      statusLabel.setForeground(defaultColor);
      statusLabel.setIcon(null);             // Removes icon
      statusLabel.revalidate();
      statusLabel.repaint();
      revalidate();
      repaint();
 
   }

   /**
   * Refreshes the status label (on bottom of viewer), or shows a dialog when the status bar is off.
   */
   void refreshStatusLabel(Color color, String statusMsg, Icon icon)
   {
      ImageWatermark.logLine(indent + "refreshStatusLabel(), color: " + color + ", statusMsg: " + statusMsg +
         ", showStatusBar: " + showStatusBar);

      // When the status bar is off, messages go to dialogs instead of the label.
      if (showStatusBar.equalsIgnoreCase("Y")) {
         // Info messages (drawn in defaultColor) are dropped when info/warning messages are turned
         // off, or when assist messages are off and the message is an assist one. Error-colored
         // messages are always shown.
         if (color != null && color.equals(defaultColor)) {
            // Check info msg showing rules...
            if (showInfoWarnMsg.equalsIgnoreCase("N") || (showAssistMsg.equalsIgnoreCase("N") && isAssistMsg)) {
               return;
            }
         }

         statusLabel.setForeground(color);
         statusLabel.setText(statusMsg);
         statusLabel.setIcon(icon);
         statusLabel.revalidate();
         statusLabel.repaint();
         revalidate();
         repaint();

      } else {
         // Blank messages make no dialog.
         if (statusMsg.trim().isEmpty() || statusMsg == " " || statusMsg == "  ") {
      	   return;
         }

         ImageWatermark.logLine(indent + "showAssistMsg: " + showAssistMsg + ", showInfoWarnMsg: " + 
                                showInfoWarnMsg + ", isItAssistMsg: " + isAssistMsg);

         // Colors are compared by RGB value, so any Color with the same value as errorColor counts
         // as an error. Only error and info colors produce a dialog, and assist info messages
         // produce none.
         if (color != null && color.getRGB() == errorColor.getRGB()) {
            JOptionPane.showMessageDialog(null, statusMsg, "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
         } else if (color != null && color.getRGB() == defaultColor.getRGB() && !isAssistMsg) {
            JOptionPane.showMessageDialog(null, statusMsg, "INFO", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(infoIconUrl));
         }
      }
   }


   final Cursor loadCursor(String iconName)
   {
      Image image = null;
      // Load the cursor image from the JAR resource
      String resourcePath = "/icons/" + iconName + ".gif";
      URL iconUrl = ScanPanel.class.getResource(resourcePath);
      try {
         image = java.awt.Toolkit.getDefaultToolkit().getImage(iconUrl);
      } catch (Exception e) {
         System.err.println("Error loading image from JAR: " + e.toString());
      }
      // The cursor's hot spot is its top-left pixel, and its name is the icon name.
      customCursor = java.awt.Toolkit.getDefaultToolkit().createCustomCursor(
                                      image, new java.awt.Point(0, 0), iconName);
      
      return customCursor;
   }


   /**
   * Checks if passed string param is an integer
   * @param str String (string to check for integer)
   */
   static boolean isInteger(String str)
   {
      // For example "12" gives true, while " 12", "" and "2147483648" give false, because parseInt
      // does not trim and rejects values beyond int range.
      try { 
         Integer.parseInt(str); 
         return true; 
      } catch(NumberFormatException er) { 
         return false;
      }
   }


   /**
   * Renumber page labels in image list
   */
   private void renumberPageLabels()
   {   
      // Runs after pages are deleted, so the labels read 1 to n again in list order.
      for (int i = 0; i < pageList.getModel().getSize(); i++) {
         Object modelObject = pageList.getModel().getElementAt(i);
         if (modelObject instanceof JPanel) {
            // Outermost panel -> inner panel -> label panel -> page label
            JPanel outerPanel = (JPanel) modelObject;
            // The nesting is the one addThumbnail builds: the entry panel, its page panel, the
            // page number panel as that panel's first child, and the label inside it.
            JPanel innerPanel = (JPanel) outerPanel.getComponent(0);
            JPanel labelPanel = (JPanel) innerPanel.getComponent(0);
            JLabel pageLabel = (JLabel) labelPanel.getComponent(0);
            pageLabel.setText(Integer.toString(i + 1));
         }
      }

      return;
   }

   /**
   * Hides viewer toolbars
   */   
   private void hideViewerToolbars()
   {
      // Removing topPanel removes the device toolbar and, in horizontal mode, the button row with
      // it. In vertical mode the buttons live in buttonColumnPanel, so that panel is hidden separately.
      remove(topPanel);
      if (layoutMode.equals("VERTICAL")) buttonColumnPanel.setVisible(false);     // Vertical on/off
      mainPanel.validate();
      mainPanel.repaint();
      validate();
      repaint();

      toolbarHidden = true;
      allHidden = true;
   }

    /**
     * Acquires every page the source delivers in one session and hands each one to addImage.
     * Failures are reported through errorMessage rather than thrown. TwainManager is closed when
     * the transfer loop ends, even when it throws.
     */
    private void acquireImage() {
        int status;
        int width;
        int height;

        ImageWatermark.logLine(indent + "acquireImage(), Device: " + deviceName + ", actualScannerDevice: " + actualDevice + ", hideDeviceUI: " + hideDeviceUi);
        errorMessage = "";
        Image toolkitImage = null;
        BufferedImage bufimg = null;
        try {
            // Frame for the added pages, 20 px inside the viewer; for example a 1020 by 700 panel
            // gives a 1000 by 680 frame.
            newWidth = contentPanel.getWidth() - 20;
            newHeight = contentPanel.getHeight() - 20;

            // Finds the source by the stored device name; if none matches, twainSource keeps
            // whatever was set before.
            selectCurrentDevice();

            if (twainSource != null) {
                // Settings are sent when the device is not a real scanner or its own dialog is
                // hidden. A real scanner that shows its own dialog gets none of them.
                if (actualDevice == "FALSE" || !showDeviceUi) {
                    ImageWatermark.logLine(indent + "Setting properties for Scanner Devices...");

                    // image type
                    try {
                        ImageWatermark.logLine(indent + "setImageTypeSetting(), Device: " + deviceName);
                        // Each setting has its own try, so a source that rejects one still gets
                        // the rest; a rejected resolution is not even logged.
                        twainSource.setPixelType(imageType);
                    } catch (Exception ex) {
                        System.err.println("setImageTypeSetting(), EXCEPTION: " + ex);
                    }

                    // resolution
                    try {
                        twainSource.setXResolution(resolution);
                        twainSource.setYResolution(resolution);
                        ImageWatermark.logLine(indent + "Resolution set to: " + resolution);
                    } catch (Exception ex) {
                    }

                    // page size
                    try {
                        ImageWatermark.logLine(indent + "Page Size set to: " + pageSizeCode);
                        twainSource.setSupportedSizes(pageSizeCode);
                    } catch (Exception ex) {
                        System.err.println("setPageSizeSetting() EXCEPTION: " + ex.getMessage());
                    }

                    // Each of these switches one feature from its enabled flag and ignores a
                    // source that does not support it.
                    setFeeder();
                    setAutoDiscardBlank();
                    setDuplex();
                    setAutoBright();
                    setAutoRotate();
                    setAutoDeskew();
                }

                // Non-scanner devices always show their own dialog; real scanners show it only
                // when the Hide UI box is cleared.
                if (actualDevice == "FALSE") {
                    twainSource.setVisible(true);
                } else {
                    twainSource.setVisible(showDeviceUi);
                }

                ImageWatermark.logLine(indent + "Physical H/W: " + twainSource.getPhysicalHeight() + "/" + twainSource.getPhysicalWidth() + ", Image Capture Frame Option: " + captureFrame);

                if (captureFrame.equals("AUTOCROP")) {
                    ImageWatermark.logLine(indent + "Image will be auto-cropped after capture");
                } else if (captureFrame.equals("PAGESIZE")) {
                    int pageSizeFrame = 1;
                    ImageWatermark.logLine(indent + "Image Frame set to Page Size (A4): " + pageSizeFrame);
                }

                try {
                    // If the source rejects border detection, autoBorder falls back to "N", so the
                    // page is cropped in code after capture instead.
                    if (autoBorder.equals("Y")) {
                        ImageWatermark.logLine(indent + "Setting Automatic Border Detection to true");
                        twainSource.setAutomaticBorderDetection(true);
                    }
                } catch (Exception ex) {
                    autoBorder = "N";
                }

                twainSource.setUnits(0);

                twainSource.setTransferCount(-1);
                BufferedImage finalBuffImg = null;

                try {
                    // One MorenaImage is created per page, and the loop keeps going while the
                    // source reports more images, which covers a feeder stack.
                    do {
                        System.gc();
                        MorenaImage scanimg = new MorenaImage(twainSource);
                        status = scanimg.getStatus();
                        ImageWatermark.logLine(indent + "Image Status: " + status);
                        // Only status 3 counts as a delivered page. Any other status sets the
                        // no-image message, and the loop still asks the source whether more images
                        // follow.
                        if (status == 3) {
                            scanCounter++;
                            ImageWatermark.logLine(indent + "scanImgCounter: " + scanCounter);
                            toolkitImage = Toolkit.getDefaultToolkit().createImage(scanimg);
                            // Redrawn into a TYPE_INT_RGB image, so the colour sampling and
                            // cropping below work on plain 24-bit RGB pixels.
                            bufimg = new BufferedImage(toolkitImage.getWidth(null), toolkitImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
                            bufimg.createGraphics().drawImage(toolkitImage, 0, 0, null);

                            width = bufimg.getWidth();
                            height = bufimg.getHeight();
                            ImageWatermark.logLine(indent + "Scanned Image W/H: " + width + "/" + height);

                            if (captureFrame.equals("AUTOCROP") && autoBorder.equals("N")) {
                                // The crop colour is taken from the middle of the bottom row; a
                                // 2480 by 3508 scan is sampled at x 1240, y 3507.
                                Color cardColor = new Color(bufimg.getRGB(width / 2, height - 1));
                                ImageWatermark.logLine(indent + "Color to crop: " + cardColor + " from X/Y Coords: " + (width / 2) + "/" + (height - 1));
                                imagePanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                finalBuffImg = getCroppedImage(bufimg, cardColor);

                                imagePanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            } else if (captureFrame.equals("PAGESIZE") && autoBorder.equals("N")) {
                                imagePanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                // Page-size framing passes no colour, which fits autoCrop: it only
                                // uses the colour when captureFrame is "AUTOCROP".
                                finalBuffImg = autoCrop(bufimg, null);

                                imagePanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            }else {
                                finalBuffImg = bufimg;
                            }
                            // The DPI the source really used is stored before addImage, so the new
                            // page records it.
                            defaultXResolution = (int) twainSource.getActualXResolution();
                            defaultYResolution = (int) twainSource.getActualYResolution();

                            addImage(finalBuffImg, newWidth, newHeight, "Device");
                            finalBuffImg.flush();
                        } else {
                            errorMessage = "NO Image Page(s) captured, possibly due to Device being OFFLINE" +
                                    "\nor CANCEL Action initiated.";
                            ImageWatermark.logLine(indent + errorMessage);
                        }

                    } while (twainSource.hasMoreImages());
                } catch (Exception e) {
                    errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
                    System.err.println("MorenaImage Acquire EXCEPTION: " + errorMessage);
                    return;
                } finally {
                    try {
                        TwainManager.close();
                    } catch (Exception x) {
                    }
                }
            }

        } catch (Exception e) {
            System.err.println("acquireImage() Exception: " + e);
            errorMessage = "Unable to Acquire Image. Exception: " + e;
        }
        // scanCounter counts pages since the last acquire or close, so this also turns the toolbar
        // on after a +add or add+ scan.
        if (scanCounter > 0) {
            setButtonsEnabled("ON", "OFF");
        }
    }

    /**
     * Dispatches a command by commandId. It returns "" on success, an error or info text
     * otherwise, or the chosen path (or null) for selectFile. firstNumber to thirdNumber are read only by
     * setImageWatermark. Unknown commands return "".
     */
    public final String processCommand(String commandId, String firstText, String secondText, String thirdText, int firstNumber, int secondNumber, int thirdNumber) {
        currentEvent = commandId;

        ImageWatermark.logLine(indent + "\nEvent: " + currentEvent);
        if (("acquire").equals(commandId)) {
            errorMessage = "";
            // autoStartCapture passes "new" here; addImage only appends pages and displays the
            // first one for that scan type.
            scanType = firstText;
            eventType = "C";
            scanCounter = 0;
            // secondText must be non-null. Only the exact text "true" selects auto-crop; anything else
            // selects page-size framing.
            if (secondText.equals("true")) {
                captureFrame = "AUTOCROP";
            } else {
                captureFrame = "PAGESIZE";
            }
            ImageWatermark.logLine(indent + "acquire, Scan Type: " + scanType + ", Image Capture Frame Option: " + captureFrame);

            // Uses the six-argument processCommand to clear any open document first; it returns
            // early when the document is already closed.
            processCommand("close", "", "", "", 0, 0);

            listScroll.setPreferredSize(new Dimension(170, mainPanel.getHeight() - 3));

            acquireImage();
            // Set even when no page arrived, which lets updatePageButtons enable the last-page
            // button from now on.
            acquired = true;

            if (!errorMessage.trim().isEmpty()) {
                ImageIcon errorIcon = new ImageIcon(errorIconUrl);
                JOptionPane.showMessageDialog(null, errorMessage, "Image Acquisition", JOptionPane.ERROR_MESSAGE, errorIcon);
            } else {
                // Only on success are the page combo and navigation buttons refreshed;
                // refreshPageInfo selects the page displayPage set as current.
                refreshPageInfo("Acquire", 0);
            }

            // Cleared even when no page was added, so the next close always runs a full reset.
            docClosed = false;

            // autoCropFlag is set by setCropWhenMouseReleased2("Y"); the panel then goes straight
            // into crop mode and shows a drawing hint.
            if (autoCropFlag.equalsIgnoreCase("Y"))
            {
                isAssistMsg = true;
                refreshStatusLabel(defaultColor, "Draw rectangular area within the image to crop & release the left mouse button", blankIcon);

                enterCropMode();

                updateDeviceControls();
            }

            Toolkit.getDefaultToolkit().beep();
            // Returns "" when every page came in, otherwise the error text that was also shown in
            // the dialog.
            return errorMessage;
        }

        if("selectFile".equals(commandId)) {
            ImageWatermark.logLine(indent+"selectFile: "+firstText);

            String selectedFile = null;
            // The chooser is reused between calls, so each branch sets its own mode and filter. An
            // unrecognised firstText keeps whatever the previous call left.
            if("dir".equals(firstText)) {
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setFileFilter(null);
                fileChooser.setAcceptAllFileFilterUsed(false);
            }else if("nonPDFImageFiles".equals(firstText)) {
                fileChooser.setFileFilter(imageFilter);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }else if ("PDFImageFiles".equals(firstText)) {
                fileChooser.setFileFilter(pdfFilter);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }else if ("singlePageImageFiles".equals(firstText)) {
                fileChooser.setFileFilter(singlePageFilter);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }else if ("WMImageFiles".equals(firstText)) {
                fileChooser.setFileFilter(wmFilter);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }

            // Returns null when the user cancels.
            int returnVal = fileChooser.showOpenDialog(null);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File imageFile = fileChooser.getSelectedFile();
                selectedFile = imageFile.toString();
            }

            ImageWatermark.logLine(indent+"Selected File/Folder: "+selectedFile);

            return selectedFile;
        }

        if (("getDeviceCaps").equals(commandId)) {
            errorMessage = "";
            // deviceName must be set, since it is upper-cased here without a null check.
            ImageWatermark.logLine(indent + "getDeviceCaps, Scanner: " + deviceName.toUpperCase());
            try {
                // Names starting with "WIA-" skip the online check and go straight to probing.
                if (!deviceName.startsWith("WIA-")) {
                    if (!twainSource.getDeviceOnLine()) {
                        errorMessage = "Device is either OFFLINE OR an Unknown ERROR has occurred";
                        deviceStatus = "OFFLINE";
                    }
                }
            } catch (Exception ex) {
                System.err.println(errorIndent + "EXCEPTION: " + ex.toString());
                errorMessage = "Device is either OFFLINE OR an Unknown ERROR has occurred";
                deviceStatus = "OFFLINE";
            } finally {
                // Any error from the online check ends the command here, before any capability is
                // touched.
                if (!errorMessage.trim().isEmpty()) {
                    ImageWatermark.logLine(errorIndent + errorMessage);
                    return errorMessage;
                }
            }

            // When isWiaScanner is false, probing is skipped and "" is returned. Otherwise probing
            // continues, and this info text stays in errorMessage and is returned at the end.
            if (actualDevice == "FALSE") {
                if (!isWiaScanner) {
                    errorMessage = "INFO: Non-WIA Scanner, Video or Camera Device does not need its Capabilities and Properties to be set.";
                    ImageWatermark.logLine(indent + errorMessage);
                    refreshStatusLabel(defaultColor, errorMessage, blankIcon);
                    return "";
                }else {
                    errorMessage = "INFO: WIA Scanner does not need its Capabilities to be set.";
                    ImageWatermark.logLine(indent + errorMessage);
                    refreshStatusLabel(defaultColor, errorMessage, blankIcon);
                }
            }

            // Each probe below turns a feature on, reads it back, and records "Y" when it sticks,
            // then turns it off again, so probing leaves the features disabled. A probe that
            // throws records "N".
            try {
                ImageWatermark.logLine(errorIndent + "Trying to set Auto Discard Blank Pages to AUTO...");
                twainSource.setIntCapability("Auto Discard Blank Pages", 4404, 1, -1);
            } catch (TwainException te) {
                // Only this message means the device is offline; any other TwainException here is
                // ignored and the read-back below decides.
                if (te.toString().contains("Can't open source")) {
                    errorMessage = "Device is either OFFLINE OR an Unknown ERROR has occurred";
                    deviceStatus = "OFFLINE";
                    return errorMessage;
                }

            } catch (Exception ex) {
                autoDiscardSupported = "N";
                System.err.println(indent+"EXCEPTION setting Discard Blank Pages to AUTO: "+ex);
            }

            try {
                if (twainSource.getIntCapability("Auto Discard Blank Pages", 4404, 1) == -1) {
                    autoDiscardSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Auto Discard Blank Pages Capability is Supported");
                    twainSource.setIntCapability("Auto Discard Blank Pages", 4404, 1, -2);
                } else {
                    autoDiscardSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Auto Discard Blank Pages Capability is NOT Supported");
                }
            } catch (Exception ex) {
                autoDiscardSupported = "N";
                ImageWatermark.logLine(errorIndent + "Auto Discard Blank Pages Capability is NOT Supported");
            }

            try {
                twainSource.setFeederEnabled(true);
                boolean value = twainSource.getFeederEnabled();

                ImageWatermark.logLine(errorIndent + "Feeder Enabled? " + value);
                if (value) {
                    adfSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "ADF Capability is Supported");
                    twainSource.setFeederEnabled(false);
                } else {
                    adfSupported = "N";
                    ImageWatermark.logLine(errorIndent + "ADF Capability is NOT Supported");
                }
            } catch (Exception ex) {
                adfSupported = "N";
                System.err.println(errorIndent + "ADF Capability is NOT Supported");
            }

            try {
                twainSource.setDuplexEnabled(true);
                boolean value = twainSource.getDuplexEnabled();

                ImageWatermark.logLine(errorIndent + "Duplex Enabled? " + value);
                if (value) {
                    duplexSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Duplex Scan Capability is Supported");
                    twainSource.setDuplexEnabled(false);
                } else {
                    duplexSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Duplex Scan Capability is NOT Supported");
                }
            } catch (Exception ex) {
                duplexSupported = "N";
                System.err.println(errorIndent + "Duplex Scan Capability is NOT Supported!");
            }

            try {
                twainSource.setAutoBright(true);
                boolean value = twainSource.getAutoBright();

                ImageWatermark.logLine(errorIndent + "Auto Bright? " + value);
                if (value) {
                    autoBrightSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Auto Brightness Capability is Supported");
                    twainSource.setAutoBright(false);
                } else {
                    autoBrightSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Auto Brightness Capability is NOT Supported");
                }
            } catch (Exception ex) {
                autoBrightSupported = "N";
                System.err.println(errorIndent + "Auto Brightness Capability is NOT Supported");
            }

            try {
                twainSource.setAutomaticRotate(true);
                boolean value = twainSource.getAutomaticRotate();

                ImageWatermark.logLine(errorIndent + "Auto Rotate? " + value);
                if (value) {
                    autoRotateSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Auto Rotate Image Capability is Supported");
                    twainSource.setAutomaticRotate(false);
                } else {
                    autoRotateSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Auto Rotate Image Capability is NOT Supported");
                }
            } catch (Exception ex) {
                autoRotateSupported = "N";
                System.err.println(errorIndent + "Auto Rotate Image Capability is NOT Supported");
            }

            try {
                twainSource.setAutomaticDeskew(true);
                boolean value = twainSource.getAutomaticDeskew();

                ImageWatermark.logLine(errorIndent + "Auto Document Skew? " + value);
                if (value) {
                    autoDeskewSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Auto Document Skew Capability is Supported");
                    twainSource.setAutomaticDeskew(false);
                } else {
                    autoDeskewSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Auto Document Skew Capability is NOT Supported");
                }
            } catch (Exception ex) {
                autoDeskewSupported = "N";
                System.err.println(errorIndent + "Auto Document Skew Capability is NOT Supported");
            }

            try {
                // AutoScan is only written to the log, and unlike the other probes it is not
                // turned back off.
                twainSource.setAutoScan(true);
                boolean value = twainSource.getAutoScan();

                ImageWatermark.logLine(errorIndent + "Auto Scan? " + value);
                if (value) {
                    ImageWatermark.logLine(errorIndent + "AutoScan Capability is Supported");
                } else {
                    ImageWatermark.logLine(errorIndent + "AutoScan Capability is NOT Supported");
                }
            } catch (Exception ex) {
                System.err.println(errorIndent + "AutoScan Capability is NOT Supported");
            }

            // autoBorder is reset before the read, so a source that cannot report border detection
            // ends with "N".
            autoBorder = "N";
            try {
                boolean value = twainSource.getAutomaticBorderDetection();
                if (value) {
                    autoBorder = "Y";
                    ImageWatermark.logLine(errorIndent + "Automatic Border Detection is Supported");
                    twainSource.setAutomaticBorderDetection(false);
                }else {
                    System.err.println(errorIndent+"Automatic Border Detection is NOT Supported");
                }

            } catch (Exception ex) {
                System.err.println(errorIndent+"Automatic Border Detection is NOT Supported");
            }

            try {
                pageSizeCodes = "";
                pageSizeNames = "";

                // loadingPageSize is lowered first, so any setPageSize call made while the combo
                // is emptied and refilled returns at once.
                loadingPageSize = false;
                pageSizeCombo.removeAllItems();
                pageSizeLabels.clear();
                pageSizeValues.clear();

                // Retrieve supported page sizes with their captions
                int[] supportedSizesInt = twainSource.getSupportedSupportedSizes();
                int actualSize = supportedSizesInt.length;
                ImageWatermark.logLine(errorIndent + "No. of Page Sizes: " + actualSize);
                if (actualSize == 0) {
                    pageSizeCombo.addItem("N/A");
                    pageSizeCombo.setSelectedItem("N/A");
                    ImageWatermark.logLine(errorIndent + "Page Sizes Capability is NOT Supported");
                }else {
                    String caption = "";
                    for (int i = 0; i < supportedSizesInt.length; i++) {
                        int captionNo = supportedSizesInt[i];

                        // Each code maps to a caption; 8 and any code above 53 fall back to
                        // "None". For example, the codes 1, 3, 52 and 4 give the captions
                        // "A4,Letter,Legal", since 52 ("Duplicate") is skipped.
                        if (captionNo == 0) {
                            caption = "None";
                        } else if (captionNo == 1) {
                            caption = "A4";
                        } else if (captionNo == 2) {
                            caption = "B5";
                        } else if (captionNo == 3) {
                            caption = "Letter";
                        } else if (captionNo == 4) {
                            caption = "Legal";
                        } else if (captionNo == 5) {
                            caption = "A5";
                        } else if (captionNo == 6) {
                            caption = "B4";
                        } else if (captionNo == 7) {
                            caption = "B6";
                        } else if (captionNo == 9) {
                            caption = "Ledger";
                        } else if (captionNo == 10) {
                            caption = "Executive";
                        } else if (captionNo == 11) {
                            caption = "A3";
                        } else if (captionNo == 12) {
                            caption = "B3";
                        } else if (captionNo == 13) {
                            caption = "A6";
                        } else if (captionNo == 14) {
                            caption = "C4";
                        } else if (captionNo == 15) {
                            caption = "C5";
                        } else if (captionNo == 16) {
                            caption = "C6";
                        } else if (captionNo == 17) {
                            caption = "4A0";
                        } else if (captionNo == 18) {
                            caption = "2A0";
                        } else if (captionNo == 19) {
                            caption = "A0";
                        } else if (captionNo == 20) {
                            caption = "A1";
                        } else if (captionNo == 21) {
                            caption = "A2";
                        } else if (captionNo == 22) {
                            caption = "A7";
                        } else if (captionNo == 23) {
                            caption = "A8";
                        } else if (captionNo == 24) {
                            caption = "A9";
                        } else if (captionNo == 25) {
                            caption = "A10";
                        } else if (captionNo == 26) {
                            caption = "ISO B0";
                        } else if (captionNo == 27) {
                            caption = "ISO B1";
                        } else if (captionNo == 28) {
                            caption = "ISO B2";
                        } else if (captionNo == 29) {
                            caption = "ISO B5";
                        } else if (captionNo == 30) {
                            caption = "ISO B7";
                        } else if (captionNo == 31) {
                            caption = "ISO B8";
                        } else if (captionNo == 32) {
                            caption = "ISO B9";
                        } else if (captionNo == 33) {
                            caption = "ISO B10";
                        } else if (captionNo == 34) {
                            caption = "JIS B0";
                        } else if (captionNo == 35) {
                            caption = "JIS B1";
                        } else if (captionNo == 36) {
                            caption = "JIS B2";
                        } else if (captionNo == 37) {
                            caption = "JIS B3";
                        } else if (captionNo == 38) {
                            caption = "JIS B4";
                        } else if (captionNo == 39) {
                            caption = "JIS B6";
                        } else if (captionNo == 40) {
                            caption = "JIS B7";
                        } else if (captionNo == 41) {
                            caption = "JIS B8";
                        } else if (captionNo == 42) {
                            caption = "JIS B9";
                        } else if (captionNo == 43) {
                            caption = "JIS B10";
                        } else if (captionNo == 44) {
                            caption = "C0";
                        } else if (captionNo == 45) {
                            caption = "C1";
                        } else if (captionNo == 46) {
                            caption = "C2";
                        } else if (captionNo == 47) {
                            caption = "C3";
                        } else if (captionNo == 48) {
                            caption = "C7";
                        } else if (captionNo == 49) {
                            caption = "C8";
                        } else if (captionNo == 50) {
                            caption = "C9";
                        } else if (captionNo == 51) {
                            caption = "C10";
                        } else if (captionNo == 52) {
                            caption = "Duplicate";
                        } else if (captionNo == 53) {
                            caption = "Business Card";
                        } else {
                            caption = "None";
                        }
                        if (!caption.equals("Duplicate")) {
                            pageSizeNames = pageSizeNames + caption;
                            pageSizeCodes = pageSizeCodes + supportedSizesInt[i];
                            pageSizeLabels.add(caption);
                            pageSizeValues.add(supportedSizesInt[i]);

                            if (i != (actualSize - 1)) {
                                pageSizeNames = pageSizeNames + ",";
                                pageSizeCodes = pageSizeCodes + ",";
                            }
                        }
                    }

                    ImageWatermark.logLine(errorIndent + "Page Sizes String: " + pageSizeNames + "\n" + errorIndent + "Page Sizes: " + pageSizeCodes);
                    for (Object label : pageSizeLabels) {
                        pageSizeCombo.addItem((String) label);
                    }

                    if (pageSizeDefault != null) {
                        loadingPageSize = true;
                        setPreferredPageSize2(pageSizeDefault);
                        loadingPageSize = false;
                    }else {
                        // On a non-editable JComboBox, selecting an item that is not in the list
                        // leaves the current selection unchanged, which is the first size. A4 is
                        // applied as the preferred size is, so the code sent agrees with the combo.
                        loadingPageSize = true;
                        setPageSize("A4");
                        loadingPageSize = false;
                    }
                }
            } catch (Exception ex) {
                System.err.println(errorIndent + "Page Sizes Capability is NOT Supported");
            }
            // Left raised, so later setPageSize calls take effect even when the page size probe
            // above failed.
            loadingPageSize = true;
            // "ONLINE" is set once probing ends, whatever the single probes found.
            deviceStatus = "ONLINE";

            // Returns "" when all went well, or the WIA info text that was stored in errorMessage
            // above.
            return errorMessage;
        }
        if (("IE_cropImage").equals(commandId)) {
            ImageWatermark.logLine(indent + "IE_cropImage(), rectDrawn: " + imagePanel.hasSelection);
            // A rectangle must have been drawn first. An empty imagePanel.message after saveTmpCropImg
            // means the crop succeeded.
            if (!imagePanel.hasSelection) {
                errorMessage = "Rectangular Area for Cropping Image has not been drawn yet.";
                return errorMessage;
            }

            CropPanel.saveTmpCropImg(imagePanel);
            cropError = imagePanel.message;
            if (!cropError.equals("")) {
                ImageWatermark.logLine(indent + "Error during Cropping Image action: " + cropError);
                return cropError;
            }

            currentImage = imagePanel.croppedImage;
            displayWidth = contentPanel.getWidth() - 20;
            displayHeight = contentPanel.getHeight() - 20;

            // editedImages gets the full cropped image, so saving and later edits start from it,
            // not from the original.
            editedImages.set(pageIndex,currentImage);

            // The CropPanel's paint skip, selection flag and selection state are cleared, so the
            // next page starts without a crop rectangle.
            CropPanel.clearSkipPaint(imagePanel, false);
            CropPanel.clearHasSelection(imagePanel, false);
            CropPanel.clearSelectionState(imagePanel, 0);
            // Multi-page documents go through the "tif" path of resizeImagePage and single pages
            // through the "png" path.
            resizedImage = resizeImagePage(pageIndex, currentImage, displayWidth, displayHeight, totalPages > 1?"tif":"png","N");

            dispImages.set(pageIndex, resizedImage);

            dispWidths.set(pageIndex, resizedImage.getWidth());
            dispHeights.set(pageIndex, resizedImage.getHeight());
            // The rotation for the page is reset to 0, so savePDF and later resizes do not turn
            // this page again.
            rotations.set(pageIndex, 0.0D);
            ImageWatermark.logLine(indent + "Resized Cropped Image W/H: " + resizedImage.getWidth() + "/" + resizedImage.getHeight());

            displayPage();
            replaceThumbnailIcon(currentImage);
            // Flushed and nulled only after displayPage and replaceThumbnailIcon have used these
            // images, so the fields do not hold them afterwards.
            resizedImage.flush();
            resizedImage = null;
            currentImage.flush();
            currentImage = null;

            return "";
        }

        if (("setImageWatermark").equals(commandId)) {
            ImageWatermark.logLine(indent + "setImageWatermark, Watermark Needed: " + firstNumber);
            errorMessage = "";
            watermarkFile = firstText;
            watermarkNeeded = firstNumber;
            // Existence is checked only when watermarkNeeded is 1. If the check fails, watermarkFile
            // and watermarkNeeded are already updated, but position, scale and opacity keep their
            // previous values.
            if (!new File(watermarkFile).exists() && watermarkNeeded == 1) {
                errorMessage = "Watermark File does NOT Exist.";
                ImageWatermark.logLine(indent + errorMessage);
                return errorMessage;
            }

            watermarkVertical = secondText;
            watermarkHorizontal = thirdText;
            watermarkScalePercent = secondNumber;
            // Opacity is divided by 10 in applyImageWatermark, so a value of 7 becomes 0.7.
            watermarkOpacity = thirdNumber;

            ImageWatermark.logLine(indent + "setImageWatermark, Watermark File: " + firstText + ", VP: " + secondText + ", HP: " + thirdText + ", WM Size: " + secondNumber + ", Opacity: " + thirdNumber);
            return "";
        }

        // Any unknown commandId does nothing and returns "".
        return "";
    }
  private String lastPath;
  private JPanel thumbEntry;
  private int newW, newH;
  private String docName;
  // Values bound to the "?" placeholders of whereClause, in the order of the key columns.
  private ArrayList whereValues = new ArrayList();
  private static URL imgUrl;

  // The new thumbnail fits a 100 by 100 box with its aspect kept, so a 2480 by 3508 page becomes
  // about 70 by 100. It goes into the entry at pageIndex, so that index must match the thumbnail
  // list.
  private void replaceThumbnailIcon(BufferedImage imgObj) {
    //replace selected page thumbnail icon with updated image
    BufferedImage image = Scalr.resize(imgObj, Method.SPEED, Mode.AUTOMATIC, 100, 100, 
            new BufferedImageOp[0]);
    ImageIcon thumbNailPage = new ImageIcon(image);
    JLabel imageLabel = new JLabel(thumbNailPage);
    imageLabel.setPreferredSize(new Dimension(image.getWidth(this), image.getHeight(this)));
    JPanel aPage = (JPanel) listModel.getElementAt(pageIndex);
    JPanel iPage = (JPanel) aPage.getComponent(0);
    JPanel imageHolder = (JPanel) iPage.getComponent(1);
    imageHolder.removeAll();
    imageHolder.add(imageLabel);
    imageHolder.validate();
    imageHolder.repaint();
    validate();
    repaint();
  }

  // Puts back the "Use Magnifier" tooltip and icon after the magnifier has been turned off.
  final void initMagnifierButton() {
    magnifierButton.setToolTipText("Use Magnifier");
    URL imgURL = ScanPanel.class.getResource("/icons/useMagnifier.gif");
    magnifierButton.setIcon(new ImageIcon(imgURL));
  }

  // Column and value strings are split on "|" in step; there must be a value token for each
  // column. For example "ID|TYPE" with "'A1'|7" gives "ID = ? and TYPE = ?", binds "A1" and "7",
  // and names the document "Doc_A1_7".
  private void buildWhereClause(String keyColums, String keyValues) {
    StringTokenizer columnTokens = new StringTokenizer(keyColums, "|");
    StringTokenizer valueTokens = new StringTokenizer(keyValues, "|");
    int ctr = 0;
    whereValues.clear();
    while (columnTokens.hasMoreTokens()) {
      String keyValue;
      if (ctr == 0) {
        keyValue = valueTokens.nextToken().trim();
        whereClause = columnTokens.nextToken().trim() + " = ?";
        whereValues.add(literalValue(keyValue));
        docName = "Doc_" + keyValue.replace("'", "");
      } else {
        keyValue = valueTokens.nextToken().trim();
        whereClause += " and " + columnTokens.nextToken().trim() + " = ?";
        whereValues.add(literalValue(keyValue));
        docName += "_" + keyValue.replace("'", "");
      }
      ctr++;
    }
    ImageWatermark.logLine(indent + "WHERE Clause: " + whereClause);
  }

  // One pair of surrounding single quotes is taken off and doubled quotes are undone, so "'it''s'"
  // becomes "it's". A value without both quotes is only trimmed, and null stays null.
  private static String literalValue(String value) {
    if (value == null) {
      return null;
    }
    String v = value.trim();
    if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
      return v.substring(1, v.length() - 1).replace("''", "'");
    }
    return v;
  }

  // Checks images, folder, name and page range in that order, shows the first problem and stops.
  // It then sets the range, destination and path through processCommand and saves with the
  // saveDocument command.
  public final void saveDocumentToFolder(String targetFolder, String docFile, String pgMinNo, String pgMaxNo) {
    errorMessage = "";
    clearStatusLabel();
    if (dispImages.size() == 0) {
      errorMessage = "No Image(s) have been captured yet.";
      displayErrorMessage(errorMessage);
      return;
    }
    if (targetFolder == null || targetFolder.trim().isEmpty()) {
      errorMessage = "Folder must be provided.";
      displayErrorMessage(errorMessage);
      return;
    }
    if (docFile == null || docFile.trim().isEmpty()) {
      errorMessage = "Filename must be provided.";
      displayErrorMessage(errorMessage);
      return;
    }
    // A trailing ".pdf" in any case is removed, so "Report.PDF" becomes "Report"; the extension is
    // added again from fileFormat.
    docFile = docFile.replaceAll("(?i)\\.pdf$", "");
    validatePageRange(pgMinNo, pgMaxNo);
    if (!errorMessage.trim().isEmpty()) {
      displayErrorMessage(errorMessage);
      return;
    }

    // A path starting with a backslash is treated as a shared network folder. Its leading double
    // slash is kept, while local paths have doubled slashes collapsed.
    if (targetFolder.startsWith("\\")) {
      folderType = "SNF";
    } else {
      folderType = "LF";
    }
    String folderPath = targetFolder.replace("\\", "/");
    if (folderType.equals("LF")) {
      folderPath = folderPath.replace("//","/");
    }
    String lastChar = Character.toString(folderPath.charAt(folderPath.length() - 1));
    if (!lastChar.equals("/")) {
      folderPath += "/";
    }

    // configurePageRangeSave moves pageIndex to the page being saved when one page is saved, so
    // the viewer's index is kept here and put back after a successful save.
    int savedIndx = pageIndex;
    // Page numbers are safe to parse here, since validatePageRange has already accepted them.
    configurePageRangeSave(Integer.parseInt(pgMinNo), Integer.parseInt(pgMaxNo));
    String fullfilePath = folderPath + docFile + "." + fileFormat.toLowerCase();
    //set output destination
    processCommand("setSaveDest", "LN", "", "", 0, 0);
    //full Target Folder + Filename
    processCommand("setFullFilePath", fullfilePath, "", "", 0, 0);
    processCommand("saveDocument", saveType, "", "", 0, 0);
    if (!errorMessage.trim().isEmpty()) {
      displayErrorMessage(errorMessage);
      return;
    }
    refreshStatusLabel(defaultColor, "Document has been saved successfully to the "
            + (folderType == "SNF" ? "Shared Network Folder" : "Local Folder"), blankIcon);
    pageIndex = savedIndx;
  }

  // Runs the same checks as saveDocumentToFolder, then hands the folder, base name and page range
  // to PdfSaveTask with this panel. Here every doubled slash in the folder is collapsed.
  public final void saveDocumentInBackground(String targetFolder, String docFile, String pgMinNo, String pgMaxNo) {
    errorMessage = "";
    clearStatusLabel();
    if (dispImages.size() == 0) {
      errorMessage = "No Image(s) have been captured yet.";
      displayErrorMessage(errorMessage);
      return;
    }
    if (targetFolder == null || targetFolder.trim().isEmpty()) {
      errorMessage = "Actual folder location on the Web/App Server MUST be provided.";
      displayErrorMessage(errorMessage);
      return;
    }
    if (docFile == null || docFile.trim().isEmpty()) {
      errorMessage = "Filename must be provided (Do NOT include file extension).";
      displayErrorMessage(errorMessage);
      return;
    }
    validatePageRange(pgMinNo, pgMaxNo);
    if (!errorMessage.trim().isEmpty()) {
      displayErrorMessage(errorMessage);
      return;
    }
    String folderPath = targetFolder.replace("\\", "/");
    folderPath = folderPath.replace("//","/");
    String lastChar = Character.toString(folderPath.charAt(folderPath.length() - 1));
    if (!lastChar.equals("/")) {
      folderPath += "/";
    }
    String baseFilename = docFile.replaceAll("(?i)\\.pdf$", "");
    new PdfSaveTask(this, folderPath, baseFilename, pgMinNo, pgMaxNo);
  }

  // Writes every page to tempDir as <uniqueId>.pdf and loads it through saveBlob, since the "DB"
  // destination makes the saveDocument command call saveBlob after the file is written. keyValue
  // is not used in the shown code.
  public final void uploadDocumentToDb(String keyValue, String uniqueId, int compQuality) {
    String targetFile = tempDir + uniqueId.trim() + ".pdf";
    // dbSession.tag carries the temporary file path to saveBlob, which reads the file from there.
    dbSession.tag = targetFile;
    //set output destination
    processCommand("setSaveDest", "DB", "", "", 0, 0);
    // temporary filepath
    processCommand("setFullFilePath", targetFile, "", "", 0, 0);
    processCommand("setFilename", uniqueId.trim(), "", "", 0, 0);
    processCommand("setImageFormat", "pdf", "", "", 0, 0);
    processCommand("setCompQlty", "", "", "", compQuality, 0);
    processCommand("saveDocument", "A", "", "", 0, 0);
    Toolkit.getDefaultToolkit().beep();
    if (!errorMessage.trim().isEmpty()) {
      displayErrorMessage(errorMessage);
      return;
    }
    refreshStatusLabel(defaultColor, "Document " + uniqueId.trim()
            + ".pdf has been uploaded into D/B Repository successfully", blankIcon);
  }

  // Checks run in order and the first failure sets errorMessage, which starts with a space. For
  // example, a start of "3" and an end of "2" with five pages gives " Start Page MUST NOT be
  // greater than 2". The start's upper bound follows from start <= end <= totalPages.
  private void validatePageRange(String pgMin, String pgMax) {
    ImageWatermark.logLine("\n" + indent + "validatePageRange(), startPage: " + pgMin + ", endPage: " + pgMax + ", totPages: " + totalPages);
    errorMessage = "";
    if (pgMin.trim().isEmpty()) {
      errorMessage = " Start Page MUST be entered";
      return;
    }
    if (pgMax.trim().isEmpty()) {
      errorMessage = " End Page MUST be entered";
      return;
    }
    if (!isInteger(pgMin)) {
      errorMessage = " Start Page MUST be an Integer between 1 and " + totalPages;
      return;
    }
    if (Integer.parseInt(pgMin) < 1) {
      errorMessage = " Start Page MUST be greater than 0";
      return;
    }
    if (!isInteger(pgMax)) {
      errorMessage = " End Page MUST be an Integer between 1 and " + totalPages;
      return;
    }
    if (Integer.parseInt(pgMax) < 1) {
      errorMessage = " End Page MUST be greater than 0";
      return;
    } else if (Integer.parseInt(pgMax) > totalPages) {
      errorMessage = " End Page MUST be less than or equal to " + totalPages;
      return;
    }
    if (Integer.parseInt(pgMin) > Integer.parseInt(pgMax)) {
      errorMessage = " Start Page MUST NOT be greater than " + pgMax;
      return;
    }
  }

  // Equal bounds save one page of type "P", the full span 1 to totalPages is "A", anything else
  // "R". For example 2 to 2 sets pageIndex to 1, 1 to 5 of five pages is "A", and 2 to 4 is "R".
  void configurePageRangeSave(int pgMinNo, int pgMaxNo) {
    //set actual Page Range
    processCommand("setStartEndPage", "", "", "", pgMinNo, pgMaxNo);
    if (pgMinNo == pgMaxNo) {
      //single Page
      saveType = "P";
      fileFormat = saveFormat;
      processCommand("setCompQlty", "", "", "", saveFormatIndex, 0);
      pageIndex = pgMinNo - 1;   //list index
      ImageWatermark.logLine(indent + "Temporarily set indx to: " + pageIndex + " for Saving specific single page");
    } else {
      // all pages or multiple Page Range save
      if (pgMinNo == 1 && pgMaxNo == totalPages) {
        saveType = "A";   //All Pages
      } else {
        saveType = "R";   //Page Range
      }
      fileFormat = docFormat;
      processCommand("setCompQlty", "", "", "", docFormatIndex, 0);
    }
    ImageWatermark.logLine(indent + "fileFormat: " + fileFormat);
  }

  // Saves the chosen pages to a temporary PDF named after the key, inserts it into the BLOB table
  // with the key, commits and deletes the file. pageIndex is put back in the finally block
  // whatever happens.
  public final void insertBlobDocument(String keyvalue, String pgMinNo, String pgMaxNo) {
    if (dispImages.size() == 0) {
      errorMessage = "No Image(s) have been captured yet.";
      displayErrorMessage(errorMessage);
      return;
    }
    validatePageRange(pgMinNo, pgMaxNo);
    if (!errorMessage.trim().isEmpty()) {
      refreshStatusLabel(errorColor, errorMessage, errorIcon);
      return;
    }
    clearStatusLabel();
    int savedIndx = pageIndex;
    try {
      ImageWatermark.logLine("\n" + indent + "insertBLOB(), scanImgCounter: " + scanCounter);
      configurePageRangeSave(Integer.parseInt(pgMinNo), Integer.parseInt(pgMaxNo));
      this.docKey = "";
      this.docKey = keyvalue;
      this.docName = "Doc_" + keyvalue;
      this.dbSession.tag = tempDir + this.docName + "." + fileFormat;
      ImageWatermark.logLine(indent + "Temp D/B Filename: " + this.dbSession.tag);
      String sql = null;
      String operation = "insert";
      ImageWatermark.logLine("\nuploadBLOB(), action: " + operation);
      try {
        String result;
        // connect returns "" on success, otherwise an error text that is shown in the status bar.
        if ((result = this.dbSession.connect()).isEmpty()) {
          if (operation.equals("insert")) {
            this.blobTable = this.dbSession.blobTable;
            this.keyColumn = this.dbSession.blobPk;
            this.valueColumn = this.dbSession.blobColumn;
            // Table and column names come from dbSession; only the key and the PDF bytes are bound
            // as parameters.
            sql = "insert into " + this.blobTable + "(" + this.keyColumn + ", " + this.valueColumn + ")"
                    + " values (?, ?)";
          }
          ImageWatermark.logLine(this.indent + "SQL: " + sql);
          PreparedStatement stmt = this.dbSession.connection.prepareStatement(sql);
          stmt.setString(1, literalValue(this.docKey));
          System.gc();
          try {
            // savePDF writes the range configurePageRangeSave set up, to the temporary path held
            // in dbSession.tag.
            savePDF(this.dbSession.tag);
            if (!this.errorMessage.trim().isEmpty()) {
              displayErrorMessage(this.errorMessage);
              return;
            }
          } catch (Exception e) {
            this.errorMessage = e.getMessage();
            displayErrorMessage(this.errorMessage);
          }
          File recFile = new File(this.dbSession.tag);
          // The file length is passed as an int, as setBinaryStream with an int length expects.
          stmt.setBinaryStream(2, new FileInputStream(this.dbSession.tag), (int) recFile.length());
          stmt.executeUpdate();
          this.dbSession.connection.commit();
          ImageWatermark.logLine(this.indent + "PDF Document has been successfully inserted into Temporary D/B Table");
          try {
            File file = new File(this.dbSession.tag);
            // The temporary file is deleted only after the insert is committed.
            if (file.delete()) {
              System.out.println(this.dbSession.tag + " has been deleted!");
            } else {
              System.err.println("File cannot be deleted!");
            }
          } catch (Exception e) {
            System.err.println("File cannot be deleted!");
          }
        }
        else {
          refreshStatusLabel(errorColor, " " + result, errorIcon);
          return;
        }
      } catch (Exception e) {
        this.errorMessage = e.getMessage();
        System.err.println("uploadBLOB() EXCEPTION: " + this.errorMessage);
        displayErrorMessage(this.errorMessage);
      }
      System.gc();
    } catch (Exception e) {
      System.err.println("Exception: " + e.getMessage());
    } finally {
      pageIndex = savedIndx;
      ImageWatermark.logLine(indent + "Reset indx back to: " + savedIndx);
    }
  }

  // Copies the PDF for id from the BLOB table into userColumn of the rows matched by the key, then
  // deletes the BLOB row. blobTable, this.keyColumn and valueColumn come from an earlier
  // insertBlobDocument call.
  public final void saveIntoActualTable2(String userTable, String userColumn, String keyColumn, String keyValue, int id) {
    // A keyValue whose first character is "|" is bound whole as one value against keyColumn; any
    // other is split together with keyColumn by buildWhereClause.
    if (keyValue.indexOf("|") == 0) {
      whereClause = keyColumn + " = ?";
      whereValues.clear();
      whereValues.add(literalValue(keyValue));
    } else {
      buildWhereClause(keyColumn, keyValue);
    }
    PreparedStatement stmt;
    // save to User Table
    String updateSql = "update " + userTable + " set " + userColumn + " = (select " + valueColumn + " from " + blobTable
            + " where " + this.keyColumn + " = " + id + ") where " + whereClause;
    ImageWatermark.logLine(indent + "Update SQL: " + updateSql);
    try {
      stmt = dbSession.connection.prepareStatement(updateSql);
      for (int i = 0; i < whereValues.size(); i++) {
        stmt.setString(i + 1, (String) whereValues.get(i));
      }
      stmt.executeUpdate();
      dbSession.connection.commit();
      // delete from the temporary BLOB table
      String deleteSql = "delete " + blobTable + " where " + this.keyColumn + " = ?";
      ImageWatermark.logLine(indent + "Delete SQL: " + deleteSql);
      stmt = dbSession.connection.prepareStatement(deleteSql);
      stmt.setInt(1, id);
      stmt.executeUpdate();
      dbSession.connection.commit();
    } catch (Exception e) {
      System.err.println("saveIntoActualTable() EXCEPTION: " + e.getMessage());
      errorMessage = e.getMessage();
    }
  }

  // Reads the next id from a database sequence, then inserts that id and the file at dbSession.tag
  // as the two columns of the BLOB table. The id is kept in dbSession.sequenceId.
  private void saveBlob() {
    ResultSet rs;
    Statement s;
    ImageWatermark.logLine(indent + "saveBLOB()");
    refreshStatusLabel(defaultColor, " ", blankIcon);
    try {
      String result;
      if (!(result = dbSession.connect()).isEmpty()) {
        refreshStatusLabel(errorColor, " " + result, errorIcon);
        errorMessage = result;
        return;
      }
      s = dbSession.connection.createStatement();
      if ((rs = s.executeQuery("SELECT LB_BLOB_DOCS_SEQ.NEXTVAL FROM dual")) != null) {
        if (rs.next()) {
          dbSession.sequenceId = rs.getInt(1); // next sequence value for unique id
          ImageWatermark.logLine(indent + "Next Unique Table Seq#: " + dbSession.sequenceId);
          rs.close();
        }
      }
      s.close();
      File recFile = new File(dbSession.tag);
      FileInputStream fis = new FileInputStream(dbSession.tag);
      PreparedStatement stmt = dbSession.connection.prepareStatement("insert into " + dbSession.blobTable + " values(?,?)");
      stmt.setInt(1, dbSession.sequenceId);
      stmt.setBinaryStream(2, fis, (int) recFile.length()); // InputStream, length as int
      stmt.executeUpdate();
      dbSession.connection.commit();
      ImageWatermark.logLine(indent + "PDF Document has been successfully saved in the Database");
    } catch (Exception e) {
      errorMessage = e.getMessage();
    }
  }

  // Shown as an info message, so the rules in refreshStatusLabel for hiding info messages apply.
  public final void showInfoMessage(String message) {
    refreshStatusLabel(defaultColor, message, blankIcon);
  }


  // Unknown names return -1. The image width and height are read from currentImage, so they are
  // only valid while it is set, as inside displayPage.
  public final int getIntProperty(String propName) {
    if ("totalPages".equals(propName)) {
      ImageWatermark.logLine(indent + "Total No. of Pages (totPages): " + totalPages);
      return totalPages;
    } else if ("currentPage".equals(propName)) {
      ImageWatermark.logLine(indent + "Current Page (currExternalPage): " + currentPage);
      return currentPage;
    } else if ("ScannedImagesCount".equals(propName)) {
      ImageWatermark.logLine(indent + "No. of Image Pages Scanned: " + scanCounter);
      return scanCounter;
    } else if ("getImageWidth".equals(propName)) {
      return currentImage.getWidth();
    } else if ("getImageHeight".equals(propName)) {
      return currentImage.getHeight();
    } else {
      return -1;
    }
  }

  // "getFileExtension" returns fileFormat with a leading dot, such as ".pdf"; unknown names return
  // "".
  public final String getStringProperty(String propName) {
    if ("getFileExtension".equals(propName)) {
      return "." + fileFormat;
    } else if ("getFullFilepath".equals(propName)) {
      return fullFilePath;
    } else if ("getResolution".equals(propName)) {
      return Double.toString(resolution);
    } else if ("getDeviceStatus".equals(propName)) {
      ImageWatermark.logLine(indent + "Device Status: " + deviceStatus);
      return deviceStatus;
    } else if ("getUserTempFolder".equals(propName)) {
      return userTempFolder;
    } else if ("getProcErrMsg".equals(propName)) {
      ImageWatermark.logLine(indent + "Latest Process Error Message: " + errorMessage);
      return errorMessage;
    } else if ("getTempDir".equals(propName)) {
      return tempDir;
    } else if ("getImageFormat".equals(propName)) {
      if (scanCounter == 1) {
        return saveFormat;
      } else {
        return docFormat;
      }
    } else {
      return "";
    }
  }

  // The scale factor comes from ImageWatermark.scaleFactor, and the new size is the factor times
  // the image size, truncated; a factor of 0.25 on a 2480 by 3508 page gives 620 by 877. On an
  // exception the image is returned as far as it was processed.
  private BufferedImage resizeImagePage(final int pageNo, BufferedImage img, int frameW, int frameH, String imgType, String performRotation) {
    try {
      int imgW, imgH;
      imgW = img.getWidth();
      imgH = img.getHeight();
      double factor = ImageWatermark.scaleFactor(imgW, imgH, frameW, frameH);
      newW = (int) (factor * imgW);
      newH = (int) (factor * imgH);
      ImageWatermark.logLine(dateFormat.format(new Date()) + indent + "resizeImagePage(" + pageNo
              + "), factor: " + factor + ", newW: " + newW + ", newH: " + newH + ", ext: " + imgType);
      // "tif", "tiff" and "gif" are resized with Scalr; any other type goes through Thumbnails at
      // full output quality.
      if (!imgType.equalsIgnoreCase("tif") && !imgType.equalsIgnoreCase("tiff")
              && !imgType.equalsIgnoreCase("gif")) {
        img = Thumbnails.of(img).size(newW, newH)
                .rendering(Rendering.QUALITY)
                .antialiasing(Antialiasing.ON)
                .outputQuality(1.0f)
                .asBufferedImage();
      } else {
        img = Scalr.resize(img, Method.QUALITY, Mode.AUTOMATIC, newW, newH, new BufferedImageOp[0]);
      }
      /*
       * if page has been rotated, rotate image page accordingly
       * to apply rotation when redisplaying image after resize
       */
      if (performRotation.equals("Y")) {
        // The stored rotation is applied after the resize, so callers pass the size the image
        // should have before it is turned.
        if ((Double) rotations.get(pageNo) != 0.0) {
          img = Thumbnails.of(img).scale(1.000).rotate((Double) rotations.get(pageNo)).asBufferedImage();
        }
      }
    } catch (Exception e) {
      System.err.println("resizeImagePage(): Exception in reconstructing image: " + e.getMessage());
    }
    return img;
  }

  /**
   * Add a numbered page thumbnail, resized to fit 100x100, to the thumbnails list
   * @param index page index
   * @param img page image
   */
  private void addThumbnail(int index, BufferedImage img) {
    thumbEntry = new JPanel(new BorderLayout());
    thumbEntry.setBorder(BorderFactory.createEmptyBorder());
    // page panel
    JPanel thumbPagePanel = new JPanel(new BorderLayout());
    thumbPagePanel.setBorder(this.paddingBorder);
    // page number panel
    JPanel pageNumberPanel = new JPanel(new FlowLayout());
    pageNumberPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    pageNumberPanel.setPreferredSize(new Dimension(100, 30));
    pageNumberPanel.setMinimumSize(new Dimension(100, 30));
    pageNumberPanel.setMaximumSize(new Dimension(100, 30));
    // The label shows index + 1, while the entry is always added at the end of the list; after an
    // insert in the middle, rebuildThumbnailsList rebuilds the whole list so the labels match.
    String n = Integer.toString(index + 1);
    JLabel pageNumberLabel = new JLabel(n);
    pageNumberLabel.setForeground(Color.DARK_GRAY);
    pageNumberPanel.add(pageNumberLabel);
    pageNumberPanel.setBackground(Color.LIGHT_GRAY);
    //Thumbnail Panel
    JPanel thumbImagePanel = new JPanel(new BorderLayout());
    thumbImagePanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    thumbImagePanel.setPreferredSize(new Dimension(100, 100));
    thumbImagePanel.setMinimumSize(new Dimension(100, 100));
    thumbImagePanel.setMaximumSize(new Dimension(100, 100));
    thumbImagePanel.setBackground(Color.WHITE);
    // Scaled to fit 100 by 100 first, then passed through Thumbnails at scale 1 for a smoothed
    // copy; if that step fails the Scalr result is kept.
    BufferedImage imgTb = Scalr.resize(img, Method.BALANCED,Mode.AUTOMATIC, 100, 100, new BufferedImageOp[0]);
    try {
      imgTb = Thumbnails.of(imgTb).scale(1.000)
              .rendering(Rendering.QUALITY)
              .antialiasing(Antialiasing.ON)
              .outputQuality(1.0f)
              .asBufferedImage();
    } catch (IOException e) {
    }
    ImageIcon iconTb = new ImageIcon(imgTb);
    JLabel imageThumbnail = new JLabel(iconTb);
    Dimension thumbSize = new Dimension(imgTb.getWidth(this), imgTb.getHeight(this));
    imageThumbnail.setPreferredSize(thumbSize);
    imageThumbnail.setMaximumSize(thumbSize);
    imageThumbnail.setMinimumSize(thumbSize);
    thumbImagePanel.add(imageThumbnail);
    //add components
    thumbPagePanel.add(pageNumberPanel, BorderLayout.NORTH);
    thumbPagePanel.add(thumbImagePanel, BorderLayout.CENTER);
    thumbEntry.add(thumbPagePanel);
    listModel.addElement(thumbEntry);
    this.pageList.requestFocusInWindow();
  }

  /**
   * Generate thumbnails from captured Image Objects & add to the ListModel
   */
  private void rebuildThumbnailsList() {
    // Clears the list and adds one thumbnail per display image, so the entries and labels follow
    // dispImages order.
    int inx;
    listModel.removeAllElements();
    int imgCount = dispImages.size();
    ImageWatermark.logLine(indent + "rebuildThumbnailsList(), No. of pages: " + imgCount);
    for (inx = 0; inx < imgCount; inx++) {
      addThumbnail(inx, (BufferedImage) dispImages.get(inx));
    }
  }

  private BufferedImage applyImageWatermark(BufferedImage maskImg) {
    ImageWatermark.logLine(indent + "imageWaterMarker(), imageWatermarkVP: " + watermarkVertical
            + ", imageWatermarkHP: " + watermarkHorizontal);
    Positions pos = null;
    BufferedImage img = new BufferedImage(maskImg.getWidth(), maskImg.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = (Graphics2D) img.getGraphics();
    g2d.drawImage(maskImg, 0, 0, null);
    BufferedImage wm_Img = null;
    int wvr, whr;
    // The corner comes from the vertical code T, C or B and the horizontal code L, C or R; any
    // other pair leaves the position null.
    if (watermarkVertical.equals("T") && watermarkHorizontal.equals("L")) {
      pos = Positions.TOP_LEFT;
    } else if (watermarkVertical.equals("T") && watermarkHorizontal.equals("C")) {
      pos = Positions.TOP_CENTER;
    } else if (watermarkVertical.equals("T") && watermarkHorizontal.equals("R")) {
      pos = Positions.TOP_RIGHT;
    } else if (watermarkVertical.equals("C") && watermarkHorizontal.equals("L")) {
      pos = Positions.CENTER_LEFT;
    } else if (watermarkVertical.equals("C") && watermarkHorizontal.equals("C")) {
      pos = Positions.CENTER;
    } else if (watermarkVertical.equals("C") && watermarkHorizontal.equals("R")) {
      pos = Positions.CENTER_RIGHT;
    } else if (watermarkVertical.equals("B") && watermarkHorizontal.equals("L")) {
      pos = Positions.BOTTOM_LEFT;
    } else if (watermarkVertical.equals("B") && watermarkHorizontal.equals("C")) {
      pos = Positions.BOTTOM_CENTER;
    } else if (watermarkVertical.equals("B") && watermarkHorizontal.equals("R")) {
      pos = Positions.BOTTOM_RIGHT;
    }
    try {
      wm_Img = ImageWatermark.readWatermarkImage("CUSTOM", this.watermarkFile, imgUrl);
      // Integer division comes first, so a 1050 px wide page at 30 percent gives 1050 / 100 * 30 =
      // 300, not 315.
      whr = maskImg.getWidth() / 100 * this.watermarkScalePercent;
      wvr = maskImg.getHeight() / 100 * this.watermarkScalePercent;
      wm_Img = Scalr.resize(wm_Img, Method.QUALITY, Mode.AUTOMATIC, whr, wvr, new BufferedImageOp[0]);
      try {
        img = Thumbnails.of(img)
                .scale(1.000)
                .watermark(pos, wm_Img, this.watermarkOpacity / 10.0f)
                .asBufferedImage();
      } catch (Exception e) {
        System.err.println(this.errorIndent + "imageWaterMarker(), wm_Img Creation EXCEPTION: \n\t" + e);
      }
    } catch (Exception e) {
      System.err.println(this.errorIndent + "imageWaterMarker(), wm_Img Creation EXCEPTION: \n\t" + e);
    }
    if (wm_Img != null) {
      wm_Img.flush();
    }
    // If reading or scaling the watermark fails, the returned image is the plain RGB copy without
    // it.
    g2d.dispose();
    return img;
  }

    // The order of the adds below sets the order of the buttons. Vertical layout puts a text-field
    // spacer between groups and horizontal layout a separator label; the one not built stays the
    // placeholder from the field declarations.
    private void buildToolbarButtons() {
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            saveSpacer = new JTextField(12);
            saveSpacer.setBorder(smallBorder);
            saveSpacer.setEditable(false);
            saveSpacer.setMaximumSize(saveSpacer.getPreferredSize());
            saveSpacer.setHorizontalAlignment(JTextField.CENTER);
            saveSpacer.setText("--------");
            saveSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(saveSpacer);
            buttonPanel.validate();
            buttonPanel.repaint();
        }
// Save Document Preferences
        saveDocPrefsButton = createButton("save", "saveDocPrefs", KeyEvent.VK_S, "Save Document Preferences");
        buttonPanel.add(saveDocPrefsButton);
// Save Document
        saveDocButton = createButton("saveDoc", "saveDoc", KeyEvent.VK_S, "Save Document");
        buttonPanel.add(saveDocButton);
// Zoom In
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            saveDocSpacer = new JTextField(12);
            saveDocSpacer.setBorder(smallBorder);
            saveDocSpacer.setEditable(false);
            saveDocSpacer.setMaximumSize(saveDocSpacer.getPreferredSize());
            saveDocSpacer.setHorizontalAlignment(JTextField.CENTER);
            saveDocSpacer.setText("--------");
            saveDocSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(saveDocSpacer);

        } else {
            buttonPanel.add(saveDocSeparator);
        }

// ****** Begin Zoom related Code Block ******
        zoomCombo = new JComboBox();
        zoomCombo.setPrototypeDisplayValue("100");
        zoomCombo.setMaximumSize(zoomCombo.getPreferredSize());

        // The zoom combo lists the integers 1 to 10.
        int[] magFactor = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int index = 0;
        for (int k = 0; k < magFactor.length; k++) {
            zoomCombo.addItem(magFactor[index++]);
        }

        zoomCombo.setMaximumRowCount(10);
        zoomCombo.setFont(buttonFont);

        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            zoomByField = new JTextField(5);
            zoomByField.setBorder(mediumBorder);
            zoomByField.setEditable(false);
            zoomByField.setMaximumSize(zoomByField.getPreferredSize());
            zoomByField.setHorizontalAlignment(JTextField.CENTER);
            zoomByField.setText("Zoom By");
            buttonPanel.add(zoomByField);
        } else {
            zoomByLabel = new JLabel("Zoom By:");
            buttonPanel.add(zoomByLabel);
        }
        buttonPanel.add(zoomCombo);

        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        } else {
            if (layoutMode.equalsIgnoreCase("HORIZONTAL")) {
                buttonPanel.add(new JLabel(" "));
            }
        }
        // Index 2 selects 3, which matches the starting scaleFactor of 0.3 the way the zoomF
        // command maps a choice; the listener is added after this, so no event fires.
        zoomCombo.setSelectedIndex(2);
        zoomCombo.addActionListener(new ScaleSelectionListener(this));
        zoomInBtn = createButton("zoomIn", "zoomin", KeyEvent.VK_PLUS, "Zoom In");
        buttonPanel.add(zoomInBtn);
// Zoom Out
        zoomOutBtn = createButton("zoomOut", "zoomout", KeyEvent.VK_MINUS, "Zoom Out");
        buttonPanel.add(zoomOutBtn);
// Fit-to-Width
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            fitWidthSpacer = new JTextField(12);
            fitWidthSpacer.setBorder(smallBorder);
            fitWidthSpacer.setEditable(false);
            fitWidthSpacer.setMaximumSize(fitWidthSpacer.getPreferredSize());
            fitWidthSpacer.setHorizontalAlignment(JTextField.CENTER);
            fitWidthSpacer.setText("--------");
            fitWidthSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(fitWidthSpacer);
        } else {
            buttonPanel.add(fitWidthSeparator);
        }

        fitWidthBtn = createButton("fitWidth", "fitWidth", KeyEvent.VK_W, "Fit to Width");
        buttonPanel.add(fitWidthBtn);
// Fit to Page
        fitPageBtn = createButton("fitPage", "fitPage", KeyEvent.VK_H, "Fit to Page");
        buttonPanel.add(fitPageBtn);
// Actual Size
        actualSizeBtn = createButton("actualSize", "actualSize", KeyEvent.VK_A, "Display Actual Size");
        buttonPanel.add(actualSizeBtn);
// Rotate Anti-Clockwise
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            rotateSpacer = new JTextField(12);
            rotateSpacer.setBorder(smallBorder);
            rotateSpacer.setEditable(false);
            rotateSpacer.setMaximumSize(rotateSpacer.getPreferredSize());
            rotateSpacer.setHorizontalAlignment(JTextField.CENTER);
            rotateSpacer.setText("--------");
            rotateSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(rotateSpacer);
        } else {
            buttonPanel.add(rotateSeparator);
        }
        rotateAcwButton = createButton("rotateACW", "rotateACW", -1, "Rotate Anti-Clockwise");
        buttonPanel.add(rotateAcwButton);
// Rotate Clockwise
        rotateCwButton = createButton("rotateCW", "rotateCW", -1, "Rotate Clockwise");
        buttonPanel.add(rotateCwButton);
// Delete Current Page
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            deleteSpacer = new JTextField(12);
            deleteSpacer.setBorder(smallBorder);
            deleteSpacer.setEditable(false);
            deleteSpacer.setMaximumSize(deleteSpacer.getPreferredSize());
            deleteSpacer.setHorizontalAlignment(JTextField.CENTER);
            deleteSpacer.setText("--------");
            deleteSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(deleteSpacer);
        } else {
            buttonPanel.add(deleteSpacerLabel);
        }
        deletePageBtn = createButton("deletePage", "delCurrPage", KeyEvent.VK_DELETE, "Delete Current Page");
        buttonPanel.add(deletePageBtn);
// Delete Pages
        deletePagesBtn = createButton("deletePages", "delPages", -1, "Delete Pages");
        buttonPanel.add(deletePagesBtn);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            deletePagesSpacer = new JTextField(12);
            deletePagesSpacer.setBorder(smallBorder);
            deletePagesSpacer.setEditable(false);
            deletePagesSpacer.setMaximumSize(deletePagesSpacer.getPreferredSize());
            deletePagesSpacer.setHorizontalAlignment(JTextField.CENTER);
            deletePagesSpacer.setText("--------");
            deletePagesSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(deletePagesSpacer);

        } else {
            buttonPanel.add(deletePagesSpacerLabel);
        }
// Add Before Document
        addDocBeforeBtn = createButton("addDocBefore", "+addO", -1, "Add 1 Page Before Current Page from Document");
        buttonPanel.add(addDocBeforeBtn);
// Add After Document
        addDocAfterBtn = createButton("addDocAfter", "addO+", -1, "Add 1 Page After Current Page from Document");
        buttonPanel.add(addDocAfterBtn);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            magnifierSpacer = new JTextField(12);
            magnifierSpacer.setBorder(smallBorder);
            magnifierSpacer.setEditable(false);
            magnifierSpacer.setMaximumSize(magnifierSpacer.getPreferredSize());
            magnifierSpacer.setHorizontalAlignment(JTextField.CENTER);
            magnifierSpacer.setText("--------");
            magnifierSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(magnifierSpacer);
        } else {
            buttonPanel.add(magnifierSpacerLabel);
        }
        magnifierButton = createButton("useMagnifier", "useMagnifier", -1, "Use Magnifier");
        buttonPanel.add(magnifierButton);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            magnifierSizeField = new JTextField(4);
            magnifierSizeField.setBorder(mediumBorder);
            magnifierSizeField.setEditable(false);
            // This borrows zoomByField's preferred size, so zoomByField must already have been built
            // in the earlier VERTICAL branch.
            magnifierSizeField.setMaximumSize(zoomByField.getPreferredSize());
            magnifierSizeField.setHorizontalAlignment(JTextField.CENTER);
            magnifierSizeField.setText("Size");
            buttonPanel.add(magnifierSizeField);
        } else {
            magnifierSizeLabel = new JLabel(" Size:");
            buttonPanel.add(magnifierSizeLabel);

        }
        String[] magnifierSizes = {"200", "250", "300", "350", "400"};

        magnifierSizeCombo = new JComboBox(magnifierSizes);
        // Index 2 is "300", which matches the starting magnifierSize of 300.
        magnifierSizeCombo.setSelectedIndex(2);
        magnifierSizeCombo.addActionListener(actionListener);
        magnifierSizeCombo.setActionCommand("setMagnifierSize");
        magnifierSizeCombo.setPrototypeDisplayValue("2000");
        magnifierSizeCombo.setMaximumSize(magnifierSizeCombo.getPreferredSize());
        magnifierSizeCombo.setFont(buttonFont);
        buttonPanel.add(magnifierSizeCombo);

        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            magnifierScaleField = new JTextField(4);
            magnifierScaleField.setBorder(mediumBorder);
            magnifierScaleField.setEditable(false);
            // Sized from zoomByField like magnifierSizeField, with the same ordering requirement.
            magnifierScaleField.setMaximumSize(zoomByField.getPreferredSize());
            magnifierScaleField.setHorizontalAlignment(JTextField.CENTER);
            magnifierScaleField.setText("Scale");
            buttonPanel.add(magnifierScaleField);
        } else {
            magnifierScaleLabel = new JLabel(" Scale:");
            buttonPanel.add(magnifierScaleLabel);

        }
        String[] magnifierScales = {"1.5", "2.0", "2.5", "3.0", "3.5", "4.0"};
        magnifierScaleCombo = new JComboBox(magnifierScales);
        // Index 1 is "2.0", which matches the starting magnifierScale.
        magnifierScaleCombo.setSelectedIndex(1);
        magnifierScaleCombo.addActionListener(actionListener);
        magnifierScaleCombo.setActionCommand("setMagnifierScale");
        magnifierScaleCombo.setPrototypeDisplayValue("1.50");
        magnifierScaleCombo.setMaximumSize(magnifierScaleCombo.getPreferredSize());
        magnifierScaleCombo.setFont(buttonFont);
        buttonPanel.add(magnifierScaleCombo);
// Crop Image
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            enableCropSpacer = new JTextField(12);
            enableCropSpacer.setBorder(smallBorder);
            enableCropSpacer.setEditable(false);
            enableCropSpacer.setMaximumSize(enableCropSpacer.getPreferredSize());
            enableCropSpacer.setHorizontalAlignment(JTextField.CENTER);
            enableCropSpacer.setText("--------");
            enableCropSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(enableCropSpacer);
        } else {
            buttonPanel.add(enableCropSeparator);
        }
        enableCropButton = createButton("enableCrop", "IE_enableCrop", -1, "Enable Crop");
        buttonPanel.add(enableCropButton);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            cropReleaseField = new JTextField(10);
            cropReleaseField.setBorder(mediumBorder);
            cropReleaseField.setEditable(false);
            cropReleaseField.setMaximumSize(cropReleaseField.getPreferredSize());
            cropReleaseField.setHorizontalAlignment(JTextField.CENTER);
            cropReleaseField.setText("Crop Mse Rel");
            buttonPanel.add(cropReleaseField);
            cropOnReleaseBox = new JCheckBox();
            cropOnReleaseBox.setToolTipText("Crop on Mouse Released?");
            cropOnReleaseBox.setHorizontalAlignment(JCheckBox.LEFT);
            cropOnReleaseBox.setBorder(mediumBorder);
            cropOnReleaseBox.setIcon(null);
            cropOnReleaseBox.setIconTextGap(0);
        } else {
            cropOnReleaseBox = new JCheckBox("Crop on Mouse Released?");
        }
        // Starts cleared and disabled; setButtonsEnabled turns it on only in crop mode, with its
        // crop argument "ON".
        cropOnReleaseBox.setSelected(false);
        cropOnReleaseBox.setEnabled(false);
        cropOnReleaseBox.addItemListener(this);
        buttonPanel.add(cropOnReleaseBox);
        cropButton = createButton("cropImage", "IE_cropImage", -1, "Crop Image");
        // The crop button stays disabled until crop mode is turned on.
        cropButton.setEnabled(false);
        buttonPanel.add(cropButton);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            cropSpacer = new JTextField(12);
            cropSpacer.setBorder(smallBorder);
            cropSpacer.setEditable(false);
            cropSpacer.setMaximumSize(cropSpacer.getPreferredSize());
            cropSpacer.setHorizontalAlignment(JTextField.CENTER);
            cropSpacer.setText("--------");
            cropSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(cropSpacer);
        } else {
            buttonPanel.add(cropSpacerLabel);
        }
// Flip Image Horizontally
        mirrorImageBtn = createButton("mirrorImage", "IE_mirrorImage", KeyEvent.VK_H, "Flip Image Horizontally");
        buttonPanel.add(mirrorImageBtn);
// Flip Image Vertically
        flipImageBtn = createButton("flipImage", "IE_flipImage", KeyEvent.VK_V, "Flip Image Vertically");
        buttonPanel.add(flipImageBtn);
        grayscaleBtn = createButton("convGrayscale", "IE_convGrayscale", KeyEvent.VK_G, "Convert to Grayscale");
        buttonPanel.add(grayscaleBtn);
        resizeImageBtn = createButton("resizeImage", "IE_scaleImage", KeyEvent.VK_Z, "Resize Image");
        buttonPanel.add(resizeImageBtn);
        restoreImageBtn = createButton("restoreImage", "IE_restoreOrigImage", -1, "Restore Original Image");
        buttonPanel.add(restoreImageBtn);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            clearDocSpacer = new JTextField(12);
            clearDocSpacer.setBorder(smallBorder);
            clearDocSpacer.setEditable(false);
            clearDocSpacer.setMaximumSize(clearDocSpacer.getPreferredSize());
            clearDocSpacer.setHorizontalAlignment(JTextField.CENTER);
            clearDocSpacer.setText("--------");
            clearDocSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(clearDocSpacer);
        } else {
            buttonPanel.add(clearDocSeparator);
        }
// Close Document
        closeDocBtn = createButton("clearDoc", "close", KeyEvent.VK_C, "Close Document");
        buttonPanel.add(closeDocBtn);
    }

    final void updatePageButtons(String pageNavBtns) {
        ImageWatermark.logLine(errorIndent + "pageNavigation(), Setting pageNavigation buttons, totPages: " + totalPages);
        // Callers pass the literal "OFF", so the reference comparison matches it. With five pages,
        // the first selected turns off first and previous; the fifth selected turns off next and
        // last.
        if (totalPages == 1 || pageNavBtns == "OFF") {
            firstPageBtn.setEnabled(false);
            prevPageBtn.setEnabled(false);
            nextPageBtn.setEnabled(false);
            lastPageBtn.setEnabled(false);
        } else if (totalPages > 1 && pageCombo.getSelectedIndex() == 0) {
            firstPageBtn.setEnabled(false);
            prevPageBtn.setEnabled(false);
            nextPageBtn.setEnabled(true);
            if (acquired) {
                lastPageBtn.setEnabled(true);
            }
        } else if (pageCombo.getSelectedIndex() == (totalPages - 1) && totalPages > 0) {
            firstPageBtn.setEnabled(true);
            prevPageBtn.setEnabled(true);
            nextPageBtn.setEnabled(false);
            lastPageBtn.setEnabled(false);
        } else {
            firstPageBtn.setEnabled(true);
            prevPageBtn.setEnabled(true);
            nextPageBtn.setEnabled(true);
            if (acquired) {
                lastPageBtn.setEnabled(true);
            }
        }
    }

    void refreshPageInfo(String action, int value) {
        String status;
        ImageIcon icon;
        int index;

        ImageWatermark.logLine(errorIndent + "refreshPageInfo(), action: " + action + ", PageVal: " + value);
        pageCountField.setText(Integer.toString(totalPages));
        // The page combo is refilled after a delete that leaves pages, after an add, and after an
        // acquire.
        if ((action.equals("Delete") && totalPages > 0) || action.equals("AddPage") || action.equals("Acquire")) {
            populatePageList();
        }
        // Deleting the last page closes the document instead of refreshing the page info.
        if (totalPages == 0 && action.equalsIgnoreCase("Delete")) {
            pageCountField.setText("");
            ImageWatermark.logLine("totPages = 0, docClosed: " + docClosed + ", clearing Image Viewer...");
            processCommand("close", "", "", "", 0, 0);
            return;
        }
        gotoBlocked = false;

        index = currentPage - 1;
        // Selecting from code fires itemStateChanged, which moves the thumbnail selection to the
        // same page.
        pageCombo.setSelectedIndex(index);
        gotoBlocked = true;
        ImageWatermark.logLine(errorIndent + "Calling pageNavigation from refreshPageInfo");
        updatePageButtons("ON");
        ImageWatermark.logLine(errorIndent + "END of refreshPageInfo\n");
        // Index 0 with one page, index 0 with more, and the last index each give a hint; any other
        // page clears the label.
        if (index == 0 && this.totalPages == 1) {
            status = "This is the ONLY page.";
            icon = this.blankIcon;
            this.isAssistMsg = true;
        } else if (index == 0 && this.totalPages != 1) {
            status = "At first page.";
            icon = this.blankIcon;
            this.isAssistMsg = true;
        } else if (index == this.totalPages - 1) {
            status = "At last page.";
            icon = this.blankIcon;
            this.isAssistMsg = true;
        } else {
            status = " ";
            icon = null;
            this.isAssistMsg = false;
        }
        // Hints are shown only when the status bar, info messages and hints are all on; otherwise
        // the label is cleared.
        if (this.showStatusBar.equalsIgnoreCase("Y") && this.showInfoWarnMsg.equalsIgnoreCase("Y")
                && this.showAssistMsg.equalsIgnoreCase("Y")) {
            refreshStatusLabel(this.defaultColor, status, icon);
        } else {
            clearStatusLabel();
        }
    }

    // Shows an error dialog and sets errorMessage when no page is loaded; the page movement
    // methods check this first.
    final boolean hasDocument() {
        if (totalPages == 0) {
            cropError = "No Document has been captured yet.";
            JOptionPane.showMessageDialog(null, cropError, "ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
            errorMessage = cropError;
            return false;
        }
        return true;
    }

    private void populatePageList() {
        ImageWatermark.logLine(errorIndent + "poplgotoPageFldList(), totPages: " + this.totalPages);
        this.gotoBlocked = false;
        // With no pages, totalPages itself is set to 1, so the combo gets a single entry.
        if (this.totalPages == 0) {
            this.totalPages = 1;
        }
        this.pageCombo.removeAllItems();
        for (int i = 0; i < this.totalPages; i++) {
            this.pageCombo.addItem(i + 1);
        }
        this.gotoBlocked = true;
    }

    final void updateDeviceControls() {
        ImageWatermark.logLine("\n" + indent + "setDevMgrControls(), useMagnifier: " + this.magnifierOn
                + ", IE_CropAction: " + this.cropAction);
        // With no device, the magnifier on, or crop mode on, every device control is
        // disabled and the device flags are reset.
        if (this.deviceName == null || this.magnifierOn == true || cropAction != "ENABLE") {
            acquireButton.setEnabled(false);
            hideUiBox.setEnabled(false);
            autoCropBox.setEnabled(false);
            imageTypeCombo.setEnabled(false);
            resolutionCombo.setEnabled(false);
            pageSizeCombo.setEnabled(false);
            capabilitiesButton.setEnabled(false);
            this.resetDeviceFlags();
            return;
        }
        acquireButton.setEnabled(true);
        hideUiBox.setEnabled(true);
        autoCropBox.setEnabled(true);
        imageTypeCombo.setEnabled(true);
        resolutionCombo.setEnabled(true);
        pageSizeCombo.setEnabled(true);
        // Without a real device, the capabilities button stays off. If it is not a WIA scanner
        // either, the image type, resolution and page-size combos are turned off again. Acquire,
        // Hide UI and auto-crop stay enabled.
        if (this.actualDevice == "FALSE" && this.isWiaScanner) {
            capabilitiesButton.setEnabled(false);
            return;
        } else if (this.actualDevice == "FALSE" && !this.isWiaScanner) {
            capabilitiesButton.setEnabled(false);
            imageTypeCombo.setEnabled(false);
            resolutionCombo.setEnabled(false);
            pageSizeCombo.setEnabled(false);
        } else {
            capabilitiesButton.setEnabled(true);
        }
    }

    private void resetDeviceFlags() {
        this.adfEnabled = false;
        this.autoDiscardBlank = false;
        this.autoBrightEnabled = false;
        this.duplexEnabled = false;
        this.autoRotateEnabled = false;
        this.autoDeskewEnabled = false;
        // imageTypeCode returns to "C" unless imageTypeLocked holds it. All boolean flags are always
        // cleared.
        if (!imageTypeLocked) {
            this.imageTypeCode = "C";
        }
    }

    final void setButtonsEnabled(String genericButtons, String cropButtons) {
        ImageWatermark.logLine(indent + "btnsEnableDisable(), stdBtnsOnOff: " + genericButtons
                + ", cropOnOff: " + cropButtons);
        // Callers pass the literals "ON" and "OFF", so the reference comparisons match; any other
        // value leaves the buttons as they are. "OFF" disables every document control.
        if (genericButtons == "OFF") {
            closeDocBtn.setEnabled(false);
            saveDocPrefsButton.setEnabled(false);
            saveDocButton.setEnabled(false);
            zoomInBtn.setEnabled(false);
            zoomOutBtn.setEnabled(false);
            fitWidthBtn.setEnabled(false);
            fitPageBtn.setEnabled(false);
            actualSizeBtn.setEnabled(false);
            rotateAcwButton.setEnabled(false);
            rotateCwButton.setEnabled(false);
            deletePageBtn.setEnabled(false);
            deletePagesBtn.setEnabled(false);
            addDocBeforeBtn.setEnabled(false);
            addDocAfterBtn.setEnabled(false);
            addBeforeButton.setEnabled(false);
            addAfterButton.setEnabled(false);
            firstPageBtn.setEnabled(false);
            prevPageBtn.setEnabled(false);
            nextPageBtn.setEnabled(false);
            lastPageBtn.setEnabled(false);
            cropButton.setEnabled(false);
            mirrorImageBtn.setEnabled(false);
            flipImageBtn.setEnabled(false);
            grayscaleBtn.setEnabled(false);
            resizeImageBtn.setEnabled(false);
            restoreImageBtn.setEnabled(false);
            magnifierButton.setEnabled(false);
            enableCropButton.setEnabled(false);
            zoomCombo.setEnabled(false);
            magnifierSizeCombo.setEnabled(false);
            magnifierScaleCombo.setEnabled(false);
        } else if (genericButtons == "ON") {
            closeDocBtn.setEnabled(true);
            saveDocPrefsButton.setEnabled(true);
            saveDocButton.setEnabled(true);
            zoomInBtn.setEnabled(true);
            zoomOutBtn.setEnabled(true);
            fitWidthBtn.setEnabled(true);
            fitPageBtn.setEnabled(true);
            actualSizeBtn.setEnabled(true);
            rotateAcwButton.setEnabled(true);
            rotateCwButton.setEnabled(true);
            deletePageBtn.setEnabled(true);
            deletePagesBtn.setEnabled(true);
            addDocBeforeBtn.setEnabled(true);
            addDocAfterBtn.setEnabled(true);
            firstPageBtn.setEnabled(true);
            prevPageBtn.setEnabled(true);
            nextPageBtn.setEnabled(true);
            mirrorImageBtn.setEnabled(true);
            flipImageBtn.setEnabled(true);
            grayscaleBtn.setEnabled(true);
            resizeImageBtn.setEnabled(true);
            magnifierButton.setEnabled(true);
            enableCropButton.setEnabled(true);
            restoreImageBtn.setEnabled(true);
            zoomCombo.setEnabled(true);
            magnifierSizeCombo.setEnabled(true);
            magnifierScaleCombo.setEnabled(true);
            addBeforeButton.setEnabled(true);
            addAfterButton.setEnabled(true);

            // The last-page button is only enabled once a scan has run, and "ON" never enables the
            // crop button; the crop argument decides that.
            if (acquired) {
                lastPageBtn.setEnabled(true);
            }
        }

        // The crop box and crop button follow the crop argument on their own.
        if (cropButtons == "ON") {
            cropOnReleaseBox.setEnabled(true);
            cropButton.setEnabled(true);
        } else if (cropButtons == "OFF") {
            cropOnReleaseBox.setEnabled(false);
            cropButton.setEnabled(false);
        }
        // devMgrCtrlsFlag must be non-null. When it is "Y", the device controls are re-evaluated, after
        // the toolbar changes above.
        if (this.devMgrCtrlsFlag.equals("Y")) {
            ImageWatermark.logLine(errorIndent + "Calling setDevMgrControls() from btnsEnableDisable()...");
            updateDeviceControls();
        }
    }

   private void refreshMagnifierArea(BufferedImage image) {
        if(magnifierOn) {
        // The listeners are removed and added again, so each is registered only once, however
        // often this runs.
        imagePanel.removeMouseListener(magnifierListener);
        imagePanel.removeMouseMotionListener(magnifierListener);
        imagePanel.addMouseListener(magnifierListener);
        imagePanel.addMouseMotionListener(magnifierListener);
        // The magnifier area is the image rectangle at the CropPanel's current image position.
        imagePanel.imageRect =
                new Rectangle(imagePanel.imageLeft, imagePanel.imageTop,
                image.getWidth(), image.getHeight());
        imagePanel.updateLayout();
        revalidate();
        repaint(); // repaint if added/removed listeners
    }
   }
    private int deviceIndex;
    public static int scanMode;

    @Override
    public void itemStateChanged(ItemEvent event) {
        ItemSelectable itemSelectable = event.getItemSelectable();
        if (itemSelectable instanceof JCheckBox) {
            changedCheckBox = (JCheckBox) event.getSource();
            // The Auto Crop box switches between "AUTOCROP" and "PAGESIZE" for the next acquire.
            if (changedCheckBox == autoCropBox) {
                if (event.getStateChange() == ItemEvent.DESELECTED) {
                    captureFrame = "PAGESIZE";
                } else {
                    captureFrame = "AUTOCROP";
                }
                ImageWatermark.logLine(indent + "AutoCrop Checkbox set to: " + captureFrame);
                return;
            }
            if (changedCheckBox == hideUiBox) {
                if (event.getStateChange() == ItemEvent.DESELECTED) {
                    hideDeviceUi = false;
                    showDeviceUi = true;
                } else {
                    hideDeviceUi = true;
                    showDeviceUi = false;
                }
                ImageWatermark.logLine(indent + "Hide Device UI set to: " + hideDeviceUi);
                return;
            }
            // Cropping on release hides the separate crop button, since the crop happens as the
            // mouse is let go.
            if (changedCheckBox == cropOnReleaseBox) {
                ImageWatermark.logLine(indent + "Crop when Mouse Release Selected? " + cropOnReleaseBox.isSelected());
                if (event.getStateChange() == ItemEvent.DESELECTED) {
                    cropOnRelease = false;
                    cropButton.setVisible(true);
                } else {
                    cropOnRelease = true;
                    cropButton.setVisible(false);
                }
                ImageWatermark.logLine("\n" + indent + "setCropImageButtonVisibility(), enableCropBtn Visible: " + enableCropButton.isVisible()
                        + ", cb_cropMouseRelease Selected: " + cropOnReleaseBox.isSelected());
                // While enableCropButton is visible, cropButton stays hidden whenever cropping on mouse
                // release is selected.
                if (enableCropButton.isVisible()) {
                    if (cropOnReleaseBox.isSelected()) {
                        cropButton.setVisible(false);
                    } else {
                        cropButton.setVisible(true);
                    }
                }
                buttonPanel.revalidate();
                buttonPanel.validate();
                buttonPanel.repaint();
                ImageWatermark.logLine(indent + "Crop when Mouse Released set to: " + cropOnRelease);
                return;
            }
        } else if (itemSelectable instanceof JComboBox) {
            changedCombo = (JComboBox) event.getSource();
            // Combo events are ignored while a document loads or pages are deleted.
            if (lastAction == "LOADDOC" || lastAction.startsWith("DELPAGE")) {
                return;
            }
            // A thumbnail click sets lastAction to "SELTHUMB", so the combo does not push the
            // choice back to the list it came from.
            if (changedCombo == pageCombo && event.getStateChange() == ItemEvent.SELECTED && lastAction != "SELTHUMB") {
                int selectedIndex = pageCombo.getSelectedIndex();
                pageList.setSelectedIndex(selectedIndex);
                pageList.ensureIndexIsVisible(selectedIndex);
            }
        }
    }

    private static BufferedImage removeTransparency(BufferedImage image) {
        // Only TRANSLUCENT images are copied onto an RGB image; opaque and BITMASK images are
        // returned as they are.
        if (image.getTransparency() == BufferedImage.TRANSLUCENT) {
            BufferedImage newImage = new BufferedImage(
                    image.getWidth(), image.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = (Graphics2D) newImage.getGraphics();
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.drawImage(image, null, 0, 0);
            image = newImage;
            newImage.flush();
            g.dispose();
        }
        return image;
    }

    /**
     * Saves the selected pages into a PDF document.
     */
    private void saveSelection(String saveFileStr) {
        ImageWatermark.logLine(indent + "saveSelection(), saveType: " + saveType + ", saveCompQlty: " + compressionQuality + ", Save File Format: " + fileFormat);
        // For a single-page save the range is the current page, which configurePageRangeSave has
        // moved to the page asked for.
        if (saveType.equalsIgnoreCase("P")) {
            startPage = pageIndex + 1;
            endPage = pageIndex + 1;
            System.err.println("Print ANY Single Page, startPage: " + startPage + ", endPage: " + endPage);
        }
        savePDF(saveFileStr);
    }

    private void savePDF(String saveFileStr) {
        try {
            ImageWatermark.logLine("\n" + indent + "savePDF(), addImagesOrigin: " + componentName + ", saveType: " + saveType + ", saveCompQlty: " + compressionQuality
                    + ", totPages: " + totalPages);
            PDDocument document = new PDDocument();
            for (int i = 0; i < dispImages.size(); i++) {
                // && binds tighter than ||, so a page is written when the save type is neither "P"
                // nor "R", when there is at most one page, or when its index lies in the range.
                // For "R" with pages 2 to 4 that is indexes 1 to 3.
                if (!saveType.equalsIgnoreCase("P") && !saveType.equalsIgnoreCase("R") || totalPages <= 1 || i >= startPage - 1 && i <= endPage - 1) {
                    // A page's edit, when there is one, is saved instead of its original.
                    if (editedImages.get(i) != null) {
                        currentImage = (BufferedImage) editedImages.get(i);
                    } else {
                        currentImage = (BufferedImage) images.get(i);
                    }
                    long totalMemory = Runtime.getRuntime().totalMemory();
                    long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                    ImageWatermark.logLine("Memory: Total - " + totalMemory + " / Used - " + usedMemory);
                    // A page gets either the watermark or applyWatermark, never both.
                    if (watermarkNeeded == 1 && useCustomWatermark) {
                        currentImage = applyImageWatermark(currentImage);
                    } else {
                        currentImage = ImageWatermark.applyWatermark(currentImage, logoUrl);
                    }
                    // setRotatedImage turns currentImage itself by the page's stored angle.
                    if (((Double) rotations.get(i)).doubleValue() != 0.0) {
                        setRotatedImage((Double) rotations.get(i));
                        ImageWatermark.logLine(errorIndent + "Image Rotation? " + rotations.get(i));
                    }
                    // Fit the image into an A4 page with a 10pt margin, keeping its aspect ratio
                    PDRectangle pageSize = PDRectangle.A4;
                    int width = currentImage.getWidth();
                    int height = currentImage.getHeight();
                    float pageWidth = pageSize.getWidth() - 20.0F;
                    float pageHeight = pageSize.getHeight() - 20.0F;
                    // For A4 (about 595 by 842 pt) the free area is about 575 by 822; a 2480 by
                    // 3508 image scales by min(0.2320, 0.2343) = 0.2320 to about 575 by 814,
                    // placed at x 10, y about 14.
                    float scale = Math.min(pageWidth / width, pageHeight / height);
                    float scaledWidth = width * scale;
                    float scaledHeight = height * scale;
                    float x = (pageWidth - scaledWidth) / 2.0F + 10.0F;
                    float y = (pageHeight - scaledHeight) / 2.0F + 10.0F;
                    PDPage page = new PDPage(pageSize);
                    document.addPage(page);
                    // LosslessFactory stores the pixels without lossy compression.
                    PDImageXObject imageObject = LosslessFactory.createFromImage(document, currentImage);
                    PDPageContentStream stream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true);
                    stream.drawImage(imageObject, x, y, scaledWidth, scaledHeight);
                    System.out.println("Orig W/H: " + width + "/" + height + ", Page W/H: " + pageWidth + "/" + pageHeight
                            + ", Scaled W/H: " + scaledWidth + "/" + scaledHeight + ", x/y: " + x + "/" + y);
                    stream.close();
                }
            }
            document.save(saveFileStr);
            document.close();
        } catch (IOException e) {
            System.err.println("savePDF EXCEPTION: " + e.getMessage());
            errorMessage = "Unable to save the document: " + e.getMessage();
        }
    }

    /**
     * This method sets the image to rotate using the Scalr API.
     *
     * @param rot Double value for the amount to rotate the image
     */
    void setRotatedImage(Double rot) {
        ImageWatermark.logLine(indent + "setRotatedImage, rot: " + rot);
        Rotation r = null;
        // Both signs of an angle map to one clockwise turn: 90 or -270 is CW_90, 180 or -180 is
        // CW_180, 270 or -90 is CW_270. savePDF only calls this for a nonzero angle.
        if (rot == 90 || rot == -270) {
            r = Rotation.CW_90;
        } else if (rot == 180 || rot == -180) {
            r = Rotation.CW_180;
        } else if (rot == 270 || rot == -90) {
            r = Rotation.CW_270;
        }
        currentImage = Scalr.rotate(currentImage, r);
    }

    /**
     * This method returns a BufferedImage of the File and reads its x/y DPI
     * from the image metadata. A Path is needed to be passed to the ImageReader.
     */
    private BufferedImage getSingleImage(String imgPath) {
        BufferedImage bfimg = null;
        // The extension is everything after the last dot, for example "tif" for "scan.tif".
        fileExtension = imgPath.substring(imgPath.lastIndexOf(".") + 1);
        ImageWatermark.logLine(indent + "getSingleImage: " + "ext: " + fileExtension);
        try {
            ImageInputStream iis = ImageIO.createImageInputStream(new FileInputStream(imgPath));
            Iterator readers = ImageIO.getImageReaders(iis);
            // The first reader that accepts the stream is used, and only its first image is read.
            ImageReader reader = (ImageReader) readers.next();
            reader.setInput(iis);
            bfimg = reader.read(0);

            ImageWatermark.logLine(indent + "getXYdpi(), imgIndx: " + 0);
            errorMessage = "";
            IIOMetadata imageMetadata = reader.getImageMetadata(0);
            IIOMetadataNode tree = (IIOMetadataNode) imageMetadata.getAsTree("javax_imageio_1.0");
            NodeList horizontalSizes = tree.getElementsByTagName("HorizontalPixelSize");
            // Pixel sizes are in millimetres, so 25.4 / size gives the DPI
            if (horizontalSizes.getLength() > 0) {
                IIOMetadataNode node = (IIOMetadataNode) horizontalSizes.item(0);
                NamedNodeMap attributes = node.getAttributes();
                defaultXResolution = Math.round(25.4F / Float.parseFloat(attributes.item(0).getNodeValue()));
                ImageWatermark.logLine(indent + "Existing Image xDPI: " + defaultXResolution);
            } else {
                defaultXResolution = 200;
                ImageWatermark.logLine(indent + "Default xDPI: " + defaultXResolution);
            }
            if (horizontalSizes.getLength() > 0) {
                NodeList verticalSizes = tree.getElementsByTagName("VerticalPixelSize");
                IIOMetadataNode node = (IIOMetadataNode) verticalSizes.item(0);
                NamedNodeMap attributes = node.getAttributes();
                defaultYResolution = Math.round(25.4F / Float.parseFloat(attributes.item(0).getNodeValue()));
                System.out.println(indent + "Existing Image yDPI: " + defaultYResolution);
            } else {
                defaultYResolution = 200;
                System.out.println(indent + "Default yDPI: " + defaultYResolution);
            }
        } catch (Exception ex) {
        }
        return bfimg;
    }

    final void setFeeder() {
        try {
            // A disabled feeder is switched off; an enabled one is switched on together with
            // automatic feeding. Errors from sources without a feeder are ignored.
            if (!adfEnabled) {
                twainSource.setFeederEnabled(false);
                ImageWatermark.logLine(indent + "Set ADF to false");
                return;
            }
            twainSource.setFeederEnabled(true);
            twainSource.setAutoFeed(true);
            ImageWatermark.logLine(indent + "Set ADF & Auto-Feed to true");
        } catch (Exception e) {
        }
    }

    final void setAutoDiscardBlank() {
        try {
            // The same capability values that getDeviceCaps uses in its probe, one for on and one
            // for off; errors are ignored.
            if (autoDiscardBlank) {
                ImageWatermark.logLine(indent + "Set Auto Discard Blank Pages to AUTO");
                twainSource.setIntCapability("Auto Discard Blank Pages", 4404, 1, -1);
                return;
            }
            ImageWatermark.logLine(indent + "Set Auto Discard Blank Pages to DISABLE");
            twainSource.setIntCapability("Auto Discard Blank Pages", 4404, 1, -2);
        } catch (Exception e) {
        }
    }

    final void setDuplex() {
        try {
            // setDuplex, setAutoBright, setAutoRotate and setAutoDeskew all follow one pattern:
            // the flag is sent to the source as it is, and errors from sources without the feature
            // are ignored.
            if (!duplexEnabled) {
                twainSource.setDuplexEnabled(false);
                ImageWatermark.logLine(indent + "Set Duplex Scan to false");
                return;
            }
            twainSource.setDuplexEnabled(true);
            ImageWatermark.logLine(indent + "Set Duplex Scan to true");
        } catch (Exception e) {
        }
    }

    final void setAutoBright() {
        try {
            if (!autoBrightEnabled) {
                twainSource.setAutoBright(false);
                ImageWatermark.logLine(indent + "Set Auto Brightness to false");
                return;
            }
            twainSource.setAutoBright(true);
            ImageWatermark.logLine(indent + "Set Auto Brightness to true");
        } catch (Exception e) {
        }
    }

    final void setAutoRotate() {
        try {
            if (!autoRotateEnabled) {
                twainSource.setAutomaticRotate(false);
                ImageWatermark.logLine(indent + "Set Auto Rotate Image to false");
                return;
            }
            twainSource.setAutomaticRotate(true);
            ImageWatermark.logLine(indent + "Set Auto Rotate Image to true");
        } catch (Exception e) {
        }
    }

    final void setAutoDeskew() {
        try {
            if (!autoDeskewEnabled) {
                twainSource.setAutomaticDeskew(false);
                ImageWatermark.logLine(indent + "Set Correct Document Skew to false");
                return;
            }
            twainSource.setAutomaticDeskew(true);
            ImageWatermark.logLine(indent + "Set Correct Document Skew to true");
        } catch (Exception e) {
        }
    }

    // Finds the bounding box of every pixel that differs enough from the colour of the middle of
    // the bottom row, copies that box into a new image, then passes it to autoCrop with the
    // colour.
    private BufferedImage getCroppedImage(BufferedImage image, Color color) {
        ImageWatermark.logLine(indent + "getCroppedImage(), Color to Crop: " + color);
        int width = image.getWidth();
        int height = image.getHeight();
        int baseColor = image.getRGB(width / 2, height - 1);
        ImageWatermark.logLine(indent + "baseColor: " + baseColor);
        int bottomX = 0;
        int bottomY = 0;
        int topX = width;
        int topY = height;
        // Thresholds depend on the scan resolution
        if (resolution == 75.0) {
            cropThreshold = 0.1;
            cropTolerance = 80.0;
        } else if (resolution == 100.0) {
            cropThreshold = 0.11;
            cropTolerance = 90.0;
        } else if (resolution == 150.0) {
            cropThreshold = 0.12;
            cropTolerance = 100.0;
        } else if (resolution == 200.0) {
            cropThreshold = 0.13;
            cropTolerance = 110.0;
        } else if (resolution == 250.0) {
            cropThreshold = 0.14;
            cropTolerance = 120.0;
        } else if (resolution == 300.0) {
            cropThreshold = 0.15;
            cropTolerance = 128.0;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = image.getRGB(x, y);
                int baseRed = baseColor >>> 16 & 0xff;
                int baseGreen = baseColor >>> 8 & 0xff;
                int baseBlue = baseColor & 0xff;
                int red = pixel >>> 16 & 0xff;
                int green = pixel >>> 8 & 0xff;
                int blue = pixel & 0xff;
                // Euclidean RGB distance from the base colour, scaled down by 510
                colorDistance = Math.sqrt((baseRed - red) * (baseRed - red) + (baseGreen - green) * (baseGreen - green)
                        + (baseBlue - blue) * (baseBlue - blue)) / 510.0;
                if (colorDistance > cropThreshold) {
                    if (x < topX) {
                        topX = x;
                    }
                    if (y < topY) {
                        topY = y;
                    }
                    if (x > bottomX) {
                        bottomX = x;
                    }
                    if (y > bottomY) {
                        bottomY = y;
                    }
                }
            }
        }
        // If no pixel differed, the box falls back to the whole image.
        if (bottomX == 0) {
            bottomX = width;
            topX = 0;
        }
        if (bottomY == 0) {
            bottomY = height;
            topY = 0;
        }
        ImageWatermark.logLine(indent + "TopX: " + topX + ", TopY: " + topY + ", BottomX: " + bottomX + ", BottomY: " + bottomY);
        BufferedImage croppedImage = new BufferedImage(bottomX - topX, bottomY - topY, BufferedImage.TYPE_INT_RGB);
        ImageWatermark.logLine(indent + "New Image W/H: " + croppedImage.getWidth() + "/" + croppedImage.getHeight());
        croppedImage.getGraphics().drawImage(image, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), topX, topY, bottomX, bottomY, null);
        // If the external step throws, the first crop is kept.
        try {
            croppedImage = autoCrop(croppedImage, color);
        } catch (Exception e) {
            System.err.println(indent + "EXCEPTION - autoCrop call: \n\t" + e);
            ImageWatermark.logLine(indent + "Unable to create AutoCrop Image File!");
        }
        System.gc();
        return croppedImage;
    }

    private BufferedImage autoCrop(BufferedImage image, Color color) {
        tempImageCount++;
        // Each call gets a new name from tempImageCount inside tempDir.
        tempImagePath = tempDir + "autocrop_image_" + tempImageCount + ".png";
        try {
            Thumbnails.of(image).outputFormat("png").antialiasing(Antialiasing.ON).scale(1.0)
                    .rendering(Rendering.QUALITY).toFile(tempImagePath);
            ImageWatermark.logLine(tempIndent + "Temp Image File Created Successfully");
            fileExtension = "png";
        } catch (Exception e) {
            System.err.println(tempIndent + "EXCEPTION - Create Error: \n\t" + e);
            errorMessage = "Unable to create Temp Image File in AutoCrop Temp Folder Location.";
            return image;
        }
        // Run the external nconvert tool on the temp file, overwriting it in place
        try {
            String command;
            // The auto-crop command passes the tolerance and the colour's RGB, so color must not
            // be null when captureFrame is "AUTOCROP"; the page-size command only adjusts
            // contrast. Both are run through cmd /c and overwrite the file in place.
            if (captureFrame.equals("AUTOCROP")) {
                command = "cmd /c \" \"" + dataDir + "/nconvert.bin\" "
                        + " -autocontrast  -autocrop " + cropTolerance + " " + color.getRed() + " "
                        + color.getGreen() + " " + color.getBlue() + " -overwrite \""
                        + tempImagePath + "\" \"";
            } else {
                command = "cmd /c \" \"" + dataDir + "/nconvert.bin\" "
                        + " -autocontrast  -overwrite \"" + tempImagePath + "\" \"";
            }
            Process process = Runtime.getRuntime().exec(command);
            // waitFor blocks until the program ends; if it cannot run, the error is ignored and
            // the unchanged file is read back.
            process.waitFor();
        } catch (Exception e) {
        }
        Iterator readers = ImageIO.getImageReadersByFormatName("PNG");
        ImageReader reader = (ImageReader) readers.next();
        ImageInputStream stream = null;
        BufferedImage result = null;
        try {
            stream = ImageIO.createImageInputStream(new File(tempImagePath));
            reader.setInput(stream, true);
            // A failed read leaves result null, and that null is returned to the caller.
            result = reader.read(0);
        } catch (Exception e) {
            System.err.println(errorIndent + "Error in reader.read(0): " + e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                System.err.println(errorIndent + "iis.close): " + e);
            }
        }
        reader.dispose();
        try {
            File file = new File(tempImagePath);
            // The temporary PNG is deleted whether or not reading it worked.
            if (file.delete()) {
                ImageWatermark.logLine(indent + file.getName() + " is deleted!");
            } else {
                ImageWatermark.logLine(indent + "Delete operation failed.");
            }
        } catch (Exception e) {
        }
        System.gc();
        return result;
    }
		
		
		
		/**
		 * Checks if the current device belongs to type Scanner,
		 * i.e. whether its name without the "WIA-" prefix is one
		 * of the listed TWAIN sources.
		 * @return true, if is scanner device
		 */
		private boolean isScannerDevice()
		{
			// The name must be at least four characters long; selectDevice2 only calls this for
			// names that start with "WIA-", so "WIA-Model X" is matched as "Model X".
			String shortName = this.deviceName.substring(4); // cut off "WIA-"
			isWiaScanner = false;
			ImageWatermark.logLine(errorIndent + "Device Name without WIA-: " + shortName);	
			try {
				sources = TwainManager.listSources();
				for (int i = 0; i < sources.length; i++)
				{	
					if (sources[i].toString().equals(shortName)) {
						isWiaScanner = true;
						break;
					}
				}
			} catch (Exception ex) {
				System.err.println (indent + "Exception in isScannerDevice(): " + ex);
			}
			return isWiaScanner;
		}
		
		/**
		 * Sets the last selected device as the current source.
		 */
		private void selectCurrentDevice ()
		{
			try 
			{
				// Only an exact name match replaces twainSource.
				sources = TwainManager.listSources();
				for (int i = 0; i < sources.length; i++)
				{	
					if (sources[i].toString().equals(this.deviceName)) {
						twainSource = sources[i];
						this.deviceName = twainSource.toString();
						ImageWatermark.logLine(errorIndent + "Setting Current Device as: " + this.deviceName);
						break;
					}
				}
			} catch (Exception ex) {
				System.err.println (indent + "Exception setLastSelectedDevice(): " + ex);
			}
		}
		
	
		
		
		/** 
		 *  Opens the settings dialog for this panel.
		 */
		public final void openSettings()
		{
			new SaveDialog(this);
		}
		
		/**
		 * Make all the Scan Panel UI components visible
		 */
		public final void showPanel()
		{
			// Applies every show flag set through applySetting before the panel is shown.
			this.configureToolbar();
			setVisible(true);
		}
		
		
		
		/**
		 * Sets the layout ("HORIZONTAL", "VERTICAL" or other); it must come before initImageManager.
		 */
		public final void setLayoutMode(String layoutMode)
		{
			this.layoutMode = layoutMode;
		}

		/**
		 * Apply the setting passed in the argument.
		 * @param name
		 * @param value
		 */
		public final void applySetting (String name, String value) 
		{
			this.lastSettingName = " ";
			if ("showTopToolbar".equals(name)) {
				showTopToolbar = value;
			} else
			if ("showDevMgrCtrls".equals(name)) {
				devMgrCtrlsFlag = value;
			} else
			if ("showDeviceName".equals(name)) {
				deviceNameFlag = value;
			} else
			if ("showDevPropsBtn".equals(name)) {
				devPropsBtnFlag = value;
			} else
			if ("showImageType".equals(name)) {
				imageTypeFlag = value;
			} else
			if ("showResolution".equals(name)) {
				resolutionFlag = value;
			} else
			if ("showPageSize".equals(name)) {
				showPageSize = value;
			} else
				
			if ("showHideDeviceUI".equals(name)) {
				hideDeviceUiFlag = value;
			} else
			if ("showAutoCropOnAcquire".equals(name)) {
				showAutoCropOnAcquire = value;
			} else	
			if ("showAddPgDevCtrls".equals(name)) {
				addPgDevCtrlsFlag = value;
			} else
			if ("showCustomWMBtn".equals(name)) {
				customWmBtnFlag = value;
			} else		
				
			if ("showBottomToolbar".equals(name)) {
				showBottomToolbar = value;
			} else

			if ("showSaveDocPrefsBtn".equals(name)) {
				saveDocPrefsBtnFlag = value;
			} else
			if ("showSaveDocBtn".equals(name)) {
				showSaveDocBtn = value;
			} else		

			if ("showZoomCtrls".equals(name)) {
				zoomCtrlsFlag = value;
			} else
			if ("showPageDispCtrls".equals(name)) {
				pageDispCtrlsFlag = value;
			} else
			if ("showRotationCtrls".equals(name)) {
				rotationCtrlsFlag = value;
			} else
			if ("showDelPageCtrls".equals(name)) {
				delPageCtrlsFlag = value;
			} else
			if ("showAddPgDocCtrls".equals(name)) {
				addPgDocCtrlsFlag = value;
			} else
			if ("showMagnifierCtrls".equals(name)) {
				showMagnifierCtrls = value;
			} else
				

				
			if ("showMagnifierCtrls".equals(name)) {
				showMagnifierCtrls = value;
			} else
			if ("showCropCtrls".equals(name)) {
				cropCtrlsFlag = value;
			} else
			if ("showCropWhenMouseRel".equals(name)) {
				cropWhenMouseRelFlag = value;
			} else
			if ("showImageEditCtrls".equals(name)) {
				imageEditCtrlsFlag = value;
			} else
			if ("showRestoreOrigBtn".equals(name)) {
				showRestoreOrigBtn = value;
			} else
			if ("showClearDocBtn".equals(name)) {
				clearDocBtnFlag = value;
			} else
				
			if ("showThumbnails".equals(name)) {
				thumbnailsFlag = value;
				this.lastSettingName = "showThumbnails";
				if(thumbnailsFlag.equals("Y")) {
					thumbnailsPanel.setVisible(true);
				} else {
					thumbnailsPanel.setVisible(false);					
				}
			} else
				
			if ("showDocPanel".equals(name)) {
				// "N" also clears the three row flags; "Y" leaves them as they were.
				showDocPanel = value;
				if (value.equalsIgnoreCase("N")) {
					rowOneFlag = "N";
					rowTwoFlag = "N";
					rowThreeFlag = "N";
				}
			} else
			if ("showPageNavCtrls".equals(name)) {
				rowTwoFlag = value;
				this.lastSettingName = "showPageNavCtrls";
			} else
			if ("showDocInfo".equals(name)) {
				rowThreeFlag = value;
			} else
			if ("showStatusBar".equals(name)) {
				showStatusBar = value;
				this.lastSettingName = "showStatusBar";
			} else
			if ("showInfoWarnMsg".equals(name)) {
				showInfoWarnMsg = value;
			} else
			if ("showAssistMsg".equals(name)) {
				showAssistMsg = value;
			}
		}
		
		/**
		 * Selects the default device.
		 */
		public final void selectDefaultDevice()
		{
			selectDevice2("Y");
		}
		
		/**
		 * Select the device either from Device Manager or the default one
		 * @param getDefault
		 */
		public final void selectDevice2 (String getDefault) 
		{
			// Clears the status, resets crop mode, picks the source by default or through the
			// chooser dialog, classifies it, checks it is online and then probes its capabilities.
			// TwainManager is closed in the finally block on every path.
			ImageWatermark.logLine("\n" + indent + "selectDevice(), getDefault: " + getDefault);
			lastErrorText = "";
			cropAction = "ENABLE";
			this.clearStatusLabel();
			// devMgrCtrlsFlag comes from the "showDevMgrCtrls" setting and must be applied before a
			// device is selected.
			if (this.devMgrCtrlsFlag.equals("Y")) {
				this.selectDeviceButton.setEnabled(true);
			}
			try 
			{
				// deviceName is "" while selecting, and null after a failure.
				deviceName = "";
				errorMessage = "";
				if (getDefault.equalsIgnoreCase("Y")) 
				{
					twainSource = TwainManager.getDefaultSource();
					
				} else {
					
					// With no sources installed the dialog is not opened at all.
					if (TwainManager.listSources().length == 0) {
						displayErrorMessage("No TWAIN Data Source installed");
						return;
					}
					twainSource = TwainManager.selectSource(this.twainSource);
				}
				this.deviceName = twainSource.toString();
				ImageWatermark.logLine( indent + "Selected Device: " + deviceName);
					
				// For example "WIA-Scanner" and "USB Camera" are taken as "FALSE", while a name
				// without these words is "TRUE".
				if (!deviceName.toUpperCase().contains("VIDEO")
						&& !deviceName.toUpperCase().contains("CAMERA") && !deviceName.toUpperCase().startsWith("WIA") ) {
						actualDevice = "TRUE";
				} else {
						actualDevice = "FALSE";
				}
				// Only WIA names recompute isWiaScanner; other devices keep the value from the
				// previous selection.
				if (this.deviceName.startsWith("WIA-")) 
				{
					this.isWiaScanner = isScannerDevice();
					if(this.isWiaScanner)
						ImageWatermark.logLine(errorIndent + "Device: " + deviceName + " is of type Scanner");
					else
						ImageWatermark.logLine(errorIndent + "Device: " + deviceName + " is NOT a Scanner");
				}
			
				try {
					ImageWatermark.logLine(indent + "Trying to establish ONLINE status.....");
					twainSource.setXResolution(resolution); // so as to get an exception if device is OFFLINE
					ImageWatermark.logLine(indent + "Device is ONLINE");
				} catch (TwainException  ex) {
						lastErrorText = ex.getMessage();
						System.err.println("EXCEPTION detecting Device Status: " + lastErrorText);
						displayErrorMessage(deviceName + " is OFFLINE. Please select an ONLINE device.");
						deviceField.setText("-- Select from Device Manager --");
						deviceName = null;
						updateDeviceControls();
						return;
				} 
				if(twainSource.toString()!=this.deviceName)
					resetDeviceFlags();
				deviceField.setText(deviceName);
				// The page size code goes back to 0 for the new device until a size is chosen.
				pageSizeCode = 0;
				updateDeviceControls();
				// Capabilities are probed for WIA scanners, and for other devices as long as
				// nothing has failed so far.
				if(this.isWiaScanner || errorMessage.trim().isEmpty())
					processCommand("getDeviceCaps", "", "", "", 0, 0, 0);
				
			} catch (Exception ex) {
				lastErrorText = ex.getMessage();
				System.err.println (indent + "selectDevice(), EXCEPTION: " + lastErrorText);
				// Errors with this message are only logged; any other error is shown, and the
				// device is cleared.
				if (!lastErrorText.startsWith("Failed to select DS")) {
					displayErrorMessage(lastErrorText);
					acquireButton.setEnabled(false);
					deviceField.setText("-- Select from Device Manager --");
					deviceName = null;
					updateDeviceControls();
				}
			} finally {
				try {
					TwainManager.close();
				} catch (Exception ex) {
				}
			}
		}
		
		/**
		 *  Sets the default or user selected resolution. 
		 *  @param dpi, e.g. "100", "200" etc. 
		 */
		public final void setResolution2 (String dpi) 
		{
			// A non-numeric dpi throws NumberFormatException before the combo changes. Matching is
			// on the text: "100" to "300" select indexes 0 to 4; any other value, even "200.0",
			// leaves the combo as it is.
			resolution = Double.parseDouble(dpi);
			ImageWatermark.logLine(indent + "setResolution(), Viewer Resolution: " + resolution);
			if(dpi.equalsIgnoreCase("100"))
				resolutionCombo.setSelectedIndex(0);
			else if(dpi.equalsIgnoreCase("150"))
				resolutionCombo.setSelectedIndex(1);
			else if(dpi.equalsIgnoreCase("200"))
				resolutionCombo.setSelectedIndex(2);
			else if(dpi.equalsIgnoreCase("250"))
				resolutionCombo.setSelectedIndex(3);
			else if(dpi.equalsIgnoreCase("300"))
				resolutionCombo.setSelectedIndex(4);
		}
				
		/**
		 * Sets the preferred (default) page size.
		 * @param pageSize string, e.g. A3, A4, Letter, etc.
		 */
		public final void setPreferredPageSize2 (String pageSize) 
		{
			ImageWatermark.logLine(indent + "setPreferredPageSize(), arg: " + pageSize);
			// The default is stored even when setPageSize ignores the call.
			this.pageSizeDefault = pageSize;
			setPageSize (pageSize);
		}

		/**
		 * Set the page size as selected by the user in Scan Panel
		 * @param pageSize
		 */
		final void setPageSize (String pageSize) 
		{
			if (!this.loadingPageSize) 
				return;
			ImageWatermark.logLine(indent + "setPageSize(), arg: " + pageSize);
			// The fallback is code 1 with "A4" selected. A label found among the device's sizes
			// replaces both; for example "Legal" with code 4 gives pageSizeCode 4.
			pageSizeCode = 1;
			pageSizeCombo.setSelectedItem("A4");
			for (int i = 0; i < pageSizeValues.size(); i++) {
				    if (pageSize.equals(pageSizeLabels.get(i))) {
				    	pageSizeCode = (Integer)pageSizeValues.get(i);
				    	pageSizeCombo.setSelectedItem(pageSize);
				    	break;
				    }
			}
			ImageWatermark.logLine(indent + "pageSize: " + pageSizeCode);
		}
		
		/**
		 * Set the image type as selected by the user in Scan Panel
		 * @param imageTypeString
		 */
		public final void setImageType2 (String imageTypeString) 
		{
			ImageWatermark.logLine(indent + "setImageType, arg: " + imageTypeString);
			this.imageTypeCode = imageTypeString;
			// Only this entry point locks the image type code; applyImageType alone does not.
			imageTypeLocked = true;
			applyImageType(this.imageTypeCode);
		}
		
		final void applyImageType (String imageTypeSel) 
		{
			// Unknown codes leave imageType and the combo as they were.
			if ("C".equalsIgnoreCase(imageTypeSel)) {
				imageType = 2;
				imageTypeCombo.setSelectedIndex(0);
			} else if ("G".equalsIgnoreCase(imageTypeSel)) {
				imageType = 1;
				imageTypeCombo.setSelectedIndex(1);
			} else if ("BW".equalsIgnoreCase(imageTypeSel)) {
				imageType = 0;
				imageTypeCombo.setSelectedIndex(2);
			}
			ImageWatermark.logLine(indent + "setImageType(), arg: " + imageTypeSel + 
					", imageType: " + imageType + ", imageTypSel: " + imageTypeCode);
		}
		
		/**
		 * Set whether to show or hide the scanner Device UI when initiating the device
		 * @param hideUI
		 */
		public final void setHideDeviceUi (String hideUI)
		{
			// Only "N" in any case shows the device dialog; any other value hides it. setSelected
			// fires itemStateChanged, which sets the same two values again.
			if(hideUI.equalsIgnoreCase("N")) {
				hideDeviceUi = !true;
				showDeviceUi = !false;
			}
			else {
				hideDeviceUi = true;
				showDeviceUi = false;
			}
			hideUiBox.setSelected(hideDeviceUi);
			ImageWatermark.logLine(indent + "setHideDeviceUI(), Hide Device UI: " + hideUI + "/" + hideDeviceUi  + ", showDevUI: " + showDeviceUi );
		}
		
		/**
		 * Set whether the image is cropped automatically on acquire
		 * @param autoCrop
		 */
		public final void setAutoCropOnAcquire2 (String autoCrop)
		{
			ImageWatermark.logLine(indent + "setAutoCropOnAcquire(), arg: " + autoCrop);
			// setSelected fires itemStateChanged only when the state changes, and that sets
			// captureFrame.
			if(autoCrop.equalsIgnoreCase("Y"))
				autoCropBox.setSelected(true);
			
			else
				autoCropBox.setSelected(false);
		}
		
		
		/**
		 * Set whether to crop when the mouse is released
		 * @param cropMouseRel
		 */
		public final void setCropWhenMouseReleased2 (String cropMouseRel)
		{
			ImageWatermark.logLine(indent + "setCropWhenMouseReleased(), arg: " + cropMouseRel);
			// "Y" also sets autoCropFlag, which makes the acquire command enter crop mode; "N"
			// leaves autoCropFlag as it was.
			if(cropMouseRel.equalsIgnoreCase("Y")) {
				cropOnReleaseBox.setSelected(true);
				this.autoCropFlag = "Y";
			}
			else
				cropOnReleaseBox.setSelected(false);
		}
		
		/**
		 * Auto start the scanning process.
		 * @param autoStart
		 */
		public final void autoStartCapture (String autoStart)
		{
			ImageWatermark.logLine(indent + "autoStartCapture, deviceStatus: " + deviceStatus + ", AutoStart: " + autoStart);
			// Starts a new scan only when asked and when the device was found online; the scan
			// uses the current state of the Auto Crop box.
			if(autoStart.equalsIgnoreCase("Y") && this.deviceStatus.equals("ONLINE")) 
			{
				String autoCropArg = autoCropBox.isSelected() ? "true": "false" ;
				ImageWatermark.logLine(indent + "cb autoCrop: "+ autoCropArg);
				processCommand("acquire", "new", autoCropArg, "", 0, 0, 0);
			}
			else {
				if(autoStart.equalsIgnoreCase("Y") && this.deviceStatus.equals("OFFLINE"))
					ImageWatermark.logLine(indent + "Unable to AutoStart Capture operation due to OFFLINE Device");
			}
		}
		
		
		/**
		 * Sets the document save format index; the format itself is always PDF.
		 * @param docFormatIndex
		 */
		public final void setDocFormat (int docFormatIndex)
		{
			// saveFormat and docFormat are always "pdf"; only the index changes.
			this.saveFormat = "pdf";
			this.saveFormatIndex = docFormatIndex;
			this.docFormat = "pdf";
			this.docFormatIndex = docFormatIndex;
		}

	// Six-argument command dispatcher for viewing, editing, deleting and saving. The parameters
	// are reused per command: originType carries the main text, scrollPosX and scrollPosY extra
	// text, and srNo and zoomRatio two numbers, such as the start and end page for "delete" or the
	// new width and height for "IE_scaleImage".
	public final void processCommand(String commandName, String originType, String scrollPosX, String scrollPosY,
			int srNo, int zoomRatio) {
		try {
			currentEvent = commandName;

			// Every resize below passes "Y", so the page's stored rotation is applied again after
			// each resize.
			String magFlag = "Y";
			// "tif" for documents with more than one page and "png" for one page; resizeImagePage
			// picks its resizer from it.
			String imgType = (totalPages > 1) ? "tif" : "png";

			ImageWatermark.logLine(indent + "\n" + "Event: " + currentEvent);

			if ("listDevices".equals(commandName)) {
				ImageWatermark.logLine(indent + "Calling listDevices to list available TWAIN Imaging Devices.....");

				int sourceCount = 0;
				deviceList = "";

				sources = TwainManager.listSources();
				ImageWatermark.logLine(indent + "TWAIN Imaging Devices: " + sources.length);

				// deviceList becomes "ERROR" when no source exists. Otherwise it holds the
				// sources' toString values joined by commas, with no trailing comma.
				if (sources.length == 0) {
					// deviceList becomes "ERROR" with no sources; two sources give "A,B".
					deviceList = "ERROR";

					ImageWatermark.logLine(indent + "No TWAIN Imaging Devices are available !");
					TwainManager.close();
				} else {
					for (int i = 0; i < sources.length; i++) {
						sourceCount += 1;
						ImageWatermark.logLine(errorIndent + "Device " + sourceCount + ": " + sources[i]);

						deviceList += sources[i].toString();

						if (i != sources.length - 1) {
							deviceList += ",";
						}
					}
					TwainManager.close();
				}
			} else if ("prev".equals(commandName)) {
				ImageWatermark.logLine(errorIndent + "Navigate to Prev Page, indx: " + pageIndex + ", dispImageList Array Size: "
						+ dispImages.size());
				if (pageIndex == 0)
					return;
				if (pageIndex > 0)
					pageIndex--;

				ImageWatermark.logLine(errorIndent + "indx: " + pageIndex);
				displayPage();

				currentImage.flush();
				currentImage = null;

			} else if ("next".equals(commandName)) {
				ImageWatermark.logLine(errorIndent + "B4 Navigate to Next Page, indx: " + pageIndex + ", dispImageList Array Size: "
						+ dispImages.size());
				// currentPage is one-based, so "next" stops when the last page is already on
				// screen.
				if (currentPage == totalPages) {
					ImageWatermark.logLine(errorIndent + "Current Page (currExternalPage): " + currentPage + " = Total Pages (totPages): "
							+ totalPages);
					return;
				} else {
					if (pageIndex < dispImages.size() - 1)
						pageIndex++;
				}

				ImageWatermark.logLine(errorIndent + "next(), indx: " + pageIndex);
				displayPage();

				currentImage.flush();
				currentImage = null;

			} else if ("first".equals(commandName)) {

				pageIndex = 0;

				ImageWatermark.logLine(errorIndent + "first(), dispImageList Array Size: " + dispImages.size() + ", indx: " + pageIndex);
				displayPage();

				currentImage.flush();
				currentImage = null;

			} else if ("last".equals(commandName)) {

				pageIndex = dispImages.size() - 1;

				ImageWatermark.logLine(errorIndent + "last(), dispImageList Array Size: " + dispImages.size() + " indx: " + pageIndex);

				displayPage();

				currentImage.flush();
				currentImage = null;

			} else if ("goto".equals(commandName)) {

				// srNo is a page number: 0 goes to the first page, totalPages to the last, and 3
				// shows pageIndex 2.
				if (srNo == 0) {
					commandName = "first";
					srNo = 0;
					scrollPosX = scrollPosY = originType = "";
					zoomRatio = 0;
					srNo = 0;
					processCommand(commandName, originType, scrollPosX, scrollPosY, srNo, zoomRatio);
				} else if (srNo == totalPages){
					commandName = "last";
					srNo = 0;
					scrollPosX = scrollPosY = originType = "";
					zoomRatio = 0;
					srNo = 0;
					processCommand(commandName, originType, scrollPosX, scrollPosY, srNo, zoomRatio);

				} else {
					pageIndex = srNo - 1;

					ImageWatermark.logLine(errorIndent + "Navigate to Page No.: " + pageIndex + ", dispImageList Array Size: "
							+ dispImages.size());
					displayPage();

					currentImage.flush();
					currentImage = null;
				}
			} else if ("zoomin".equals(commandName)) {
				ImageWatermark.logLine(indent + "Zoomin, Processing indx: " + pageIndex);
				// The zoom step is scaleFactor times the panel size less 20. With 0.3 and an 1100
				// px wide panel, the step is 0.3 * 1100 - 20 = 310 px.
				zoomStepWidth = (int) (scaleFactor * contentPanel.getWidth() - 20);
				zoomStepHeight = (int) (scaleFactor * contentPanel.getHeight() - 20);

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				// The stored display size grows by one step; for example 1000 by 680 with a 310 by
				// 190 step asks for 1310 by 870.
				displayWidth = ((Integer) dispWidths.get(pageIndex)).intValue() + zoomStepWidth;
				displayHeight = ((Integer) dispHeights.get(pageIndex)).intValue() + zoomStepHeight;
				imgType = (totalPages > 1) ? "tif" : "png";
				currentImage = resizeImagePage(pageIndex, currentImage, displayWidth, displayHeight, imgType, magFlag);
				dispImages.set(pageIndex, currentImage);

				displayPage();

				// The new size is stored only after displayPage has run with the resized image.
				dispWidths.set(pageIndex, displayWidth);
				dispHeights.set(pageIndex, displayHeight);

				currentImage.flush();
				currentImage = null;

			} else if ("zoomout".equals(commandName)) {
				zoomStepWidth = (int) (scaleFactor * contentPanel.getWidth() - 20);
				zoomStepHeight = (int) (scaleFactor * contentPanel.getHeight() - 20);

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				displayWidth = ((Integer) dispWidths.get(pageIndex)).intValue() - zoomStepWidth;
				displayHeight = ((Integer) dispHeights.get(pageIndex)).intValue() - zoomStepHeight;

				// Each side stops at 100 px; for example 400 - 310 = 90 becomes 100.
				if (displayWidth < 100)
					displayWidth = 100;
				if (displayHeight < 100)
					displayHeight = 100;

				imgType = (totalPages > 1) ? "tif" : "png";
				currentImage = resizeImagePage(pageIndex, currentImage, displayWidth, displayHeight, imgType, magFlag);
				dispImages.set(pageIndex, currentImage);

				displayPage();

				dispWidths.set(pageIndex, displayWidth);
				dispHeights.set(pageIndex, displayHeight);

				currentImage.flush();
				currentImage = null;

			} else if ("zoomF".equals(commandName)) {
				ImageWatermark.logLine(indent + "Zoom Ratio: " + srNo);
				// The choice becomes a fraction by text: 3 gives ".3", which is 0.3, and 10 is
				// mapped to 1.0.
				if (srNo == 10) {
					scaleFactor = Double.parseDouble("1");
				} else {
					scaleFactor = Double.parseDouble("." + srNo);
				}

				return;

			} else if ("reset".equals(commandName)) {
				ImageWatermark.logLine(indent + "reset, arg: " + originType);
				fitMode = originType;

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				if ("FIT_PAGE".equals(originType)) {
					// For pages at 90 or 270 degrees the frame is swapped, because resizeImagePage
					// turns the image after resizing; a 1020 by 700 panel gives a 680 by 1000
					// frame, which fits 1000 by 680 after the turn.
					if ((((Double) rotations.get(pageIndex)).doubleValue() == 0.0)
							|| (Math.abs(((Double) rotations.get(pageIndex)).doubleValue()) == 180.0)) {
						displayWidth = contentPanel.getWidth() - 20;
						displayHeight = contentPanel.getHeight() - 20;
					} else {
						displayWidth = contentPanel.getHeight() - 20;
						displayHeight = contentPanel.getWidth() - 20;
					}

					ImageWatermark.logLine(errorIndent + "Fit to Page, W/H: " + displayWidth + "/" + displayHeight);

					imgType = (totalPages > 1) ? "tif" : "png";
					currentImage = resizeImagePage(pageIndex, currentImage, displayWidth, displayHeight, imgType, magFlag);
					dispImages.set(pageIndex, currentImage);

					displayPage();

				} else if ("ACTUAL_SIZE".equals(originType)) {
					if ((((Double) rotations.get(pageIndex)).doubleValue() == 0.0)
							|| (Math.abs(((Double) rotations.get(pageIndex)).doubleValue()) == 180.0)) {
						displayWidth = currentImage.getWidth();
						displayHeight = currentImage.getHeight();
					} else {
						displayWidth = currentImage.getHeight();
						displayHeight = currentImage.getWidth();
					}

					ImageWatermark.logLine(errorIndent + "Actual Size, W/H: " + displayWidth + "/" + displayHeight);

					imgType = (totalPages > 1) ? "tif" : "png";

					currentImage = resizeImagePage(pageIndex, currentImage, displayWidth, displayHeight, imgType, magFlag);
					dispImages.set(pageIndex, currentImage);

					displayPage();

				} else if ("FIT_WIDTH".equals(originType)) {
					if ((((Double) rotations.get(pageIndex)).doubleValue() == 0.0)
							|| (Math.abs(((Double) rotations.get(pageIndex)).doubleValue()) == 180.0)) {
						// The height target is ten times the image height, so only the width, 40
						// px inside the panel, limits the size.
						displayWidth = contentPanel.getWidth() - 20 - 20;
						displayHeight = currentImage.getHeight() * 10;
					} else {
						displayWidth = currentImage.getHeight() * 10;
						displayHeight = contentPanel.getWidth() - 20 - 20;
					}

					ImageWatermark.logLine(errorIndent + "Fit to Width, W/H: " + displayWidth + "/" + displayHeight);

					imgType = (totalPages > 1) ? "tif" : "png";

					currentImage = resizeImagePage(pageIndex, currentImage, displayWidth, displayHeight, imgType, magFlag);
					dispImages.set(pageIndex, currentImage);

					displayPage();

				}

				// currentImage now holds the image displayPage drew, so the magnifier area matches
				// what is on screen.
				refreshMagnifierArea(currentImage);

				dispWidths.set(pageIndex, displayWidth);
				dispHeights.set(pageIndex, displayHeight);

				currentImage.flush();
				currentImage = null;

				return;

			} else if ("close".equals(commandName)) {
				ImageWatermark.logLine("close(), docClosed: " + docClosed);

				System.gc();
				long totMem = Runtime.getRuntime().totalMemory();
				long usedMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

				ImageWatermark.logLine("Memory: Total - " + totMem + " / Used - " + usedMem);

				// Also returns before the memory is logged again, so a second close changes
				// nothing.
				if (docClosed) // No Previous Document is OPEN, no need to CLOSE
					return;

				ImageWatermark.logLine(dateFormat.format(new Date()) + indent + "Closing ANY Existing Open Document & initialize variables.");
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
					imagePanel.removeMouseListener(magnifierListener);
					imagePanel.removeMouseMotionListener(magnifierListener);
					magnifierOn = false;
				}

				// A new CropPanel and scroll pane replace the old ones, which also drops any crop
				// rectangle and magnifier state.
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

				pageXResolutions.clear();
				pageYResolutions.clear();

				dispImages.clear();

				images.clear();

				widthField.setText("");
				heightField.setText("");

				clearStatusLabel();
				setButtonsEnabled("OFF", "OFF");

				return;

			} else if ("delete".equals(commandName)) {
				ImageWatermark.logLine(indent + "delete, Start Pg: " + srNo + ", End Page: " + zoomRatio + ", dispImageList.size(): "
						+ dispImages.size() + ", indx: " + pageIndex);

				// srNo and zoomRatio are one-based and inclusive; they become zero-based, and each
				// pass removes at srNo since later pages move down. Deleting pages 2 to 4 of 6
				// removes index 1 three times and leaves pages 1, 5 and 6.
				srNo = srNo - 1;
				zoomRatio = zoomRatio - 1;

				ImageWatermark.logLine(indent + "subtract 1, arg3: " + srNo + ", arg4: " + zoomRatio);

				for (int i = srNo; i <= zoomRatio; i++) {
					dispWidths.remove(srNo);
					dispHeights.remove(srNo);
					dispImages.remove(srNo);
					editedImages.remove(srNo);
					rotations.remove(srNo);
					images.remove(srNo);

					listModel.remove(srNo);

					ImageWatermark.logLine(errorIndent + "remove from JList model, delIndx: " + srNo + ", New model Size: "
							+ listModel.size());

					totalPages = totalPages - 1;
					ImageWatermark.logLine(errorIndent + "Removed Page: " + (i + 1) + ", Total Pages: " + totalPages);
				}

				ImageWatermark.logLine(indent + "Total Pages: " + totalPages + ", indx: " + pageIndex);

				// A current page inside the range moves to the page before it, or to 0; a current
				// page past the new end moves back by the range length, so index 5 becomes 2 after
				// three pages go.
				if ((pageIndex >= srNo) && (pageIndex <= zoomRatio))
					pageIndex = srNo - 1;
				else if (pageIndex > totalPages - 1)
					pageIndex -= zoomRatio - srNo + 1;
				if (pageIndex < 0)
					pageIndex = 0;
				ImageWatermark.logLine(indent + "New indx: " + pageIndex);

				renumberPageLabels();

				if (totalPages != 0) {
					displayPage();
				}

				return;

			} else if ("+add".equals(commandName)) {
				ImageWatermark.logLine(indent + "+add - Images Origin: " + originType);
				componentName = originType;
				scanType = "+add";

				if (componentName.equalsIgnoreCase("Thumbnails"))
					eventType = "S";
				else
					eventType = "C";

				// acquireImage inserts before the current page; addImage keeps pageIndex moving so
				// the batch stays in scan order.
				acquireImage();
				// The batch's first page stands where the current page stood, and is the one shown.
				pageIndex = currentPage - 1;
				if (!errorMessage.trim().isEmpty())
					ImageWatermark.logLine(errorIndent + "EIS Error Msg: " + errorMessage);
			} else if ("add+".equals(commandName)) {
				ImageWatermark.logLine(indent + "add+ - Images Origin: " + originType);
				componentName = originType;
				scanType = "add+";

				if (componentName.equalsIgnoreCase("Thumbnails"))
					eventType = "S";
				else
					eventType = "C";

				acquireImage();
				if (!errorMessage.trim().isEmpty())
					JOptionPane.showMessageDialog(null, errorMessage, "Image Acquisition", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));

				currentPage++;

			} else if ("+addO".equals(commandName)) {
				// Inserts one page from the file at originType before the current page;
				// getSingleImage also reads its DPI, and transparent images are flattened first.
				scanType = "+add";
				eventType = "C";

				currentImage = getSingleImage(originType);
				currentImage = removeTransparency(currentImage);
				addImage(currentImage, contentPanel.getWidth() - 20, contentPanel.getHeight() - 20, "File");
				pageIndex = currentPage - 1;
				ImageWatermark.logLine(indent + "+addO, after addition, currExternalPage: " + currentPage);

			} else if ("addO+".equals(commandName)) {
				scanType = "add+";
				eventType = "C";

				currentImage = getSingleImage(originType);
				currentImage = removeTransparency(currentImage);
				addImage(currentImage, contentPanel.getWidth() - 20, contentPanel.getHeight() - 20, "File");

				currentPage++;
				ImageWatermark.logLine(indent + "addO+, after addition, currExternalPage: " + currentPage);

			} else if ("rotate".equals(commandName)) {
				Double rotDeg = (Double) rotations.get(pageIndex);

				ImageWatermark.logLine(indent + "rotate, rotDeg intial value: " + rotDeg);
				Scalr.Rotation rotPage;

				// "true" turns clockwise and any other value anticlockwise. Four anticlockwise
				// turns give -90, -180, -270 and then 0.
				if (originType.equalsIgnoreCase("true")) {
					rotPage = Scalr.Rotation.CW_90; // to Right / clockwise
					rotDeg = rotDeg + 90d;
				} else {
					rotPage = Scalr.Rotation.CW_270; // to Left /counterclockwise
					rotDeg = rotDeg - 90d;
				}

				if ((rotDeg.doubleValue() == 360.0) || (rotDeg.doubleValue() == -360.0))
					rotDeg = 0.0;

				ImageWatermark.logLine(errorIndent + "Rotate Image? " + rotPage + ", rotDeg: " + rotDeg + ", indx: " + pageIndex);
				rotations.set(pageIndex, rotDeg);
				// Only the display image is turned here; the stored angle makes resizeImagePage
				// and savePDF turn the full image later.
				currentImage = (BufferedImage) dispImages.get(pageIndex);

				currentImage = Scalr.rotate(currentImage, rotPage);
				dispImages.set(pageIndex, currentImage);

				dispWidths.set(pageIndex, currentImage.getWidth());
				dispHeights.set(pageIndex, currentImage.getHeight());

				ImageWatermark.logLine(errorIndent + "after rotate new dispWidth: " + currentImage.getWidth() + ", dispHeight: "
						+ currentImage.getHeight());

				displayPage();

				replaceThumbnailIcon(currentImage);

				currentImage.flush();
				currentImage = null;

			} else if ("setStartEndPage".equals(commandName)) {
				startPage = srNo;
				endPage = zoomRatio;
				ImageWatermark.logLine(indent + "startPage: " + startPage + ", endPage: " + endPage);
				return;

			} else if ("setSaveDest".equals(commandName)) {
				saveDestination = originType;
				ImageWatermark.logLine(indent + "save Destination: " + saveDestination);

				return;

			} else if ("setFullFilePath".equals(commandName)) {
				fullFilePath = originType;
				ImageWatermark.logLine(indent + "Full File Path: " + fullFilePath);

				return;

			} else if ("setFolder".equals(commandName)) {
				folderPath = originType;
				ImageWatermark.logLine(indent + "Folder Location: " + folderPath);

				return;

			} else if ("setFilename".equals(commandName)) {
				fileName = originType;
				ImageWatermark.logLine(indent + "Filename: " + fileName);

				return;

			} else if ("setCompQlty".equals(commandName)) {
				compressionQuality = srNo;

				ImageWatermark.logLine(indent + "saveCompQlty: " + compressionQuality + ", Compression Quality: " + null);
				return;

			} else if ("saveDocument".equals(commandName)) {
				String parentDir = "";
				errorMessage = "";
				saveType = originType;
				ImageWatermark.logLine("\n" + indent + "saveDocument Routine, Save Type: " + saveType);

				// "A", "P" and "R" take the folder from fullFilePath; "I" uses folderPath and
				// writes no file.
				if (("A".equalsIgnoreCase(saveType)) || ("P".equalsIgnoreCase(saveType))
						|| ("R".equalsIgnoreCase(saveType))) {
					File selFile = new File(fullFilePath);

					parentDir = selFile.getParent();
				} else if ("I".equalsIgnoreCase(saveType)) {
					parentDir = folderPath;
				}

				if ((parentDir == null) || (parentDir.trim().isEmpty())) {
					errorMessage = "Filename's directory has NOT been specified";
					ImageWatermark.logLine(indent + errorMessage);
					return;
				} else if (!new File(parentDir).exists()) {
					errorMessage = "Folder Location does NOT Exist!";
					ImageWatermark.logLine(indent + errorMessage);
					return;
				} else {
					if (!"I".equalsIgnoreCase(saveType))
						saveSelection(fullFilePath);

					ImageWatermark.logLine(indent + "Save Destination: " + saveDestination);

					// saveDestination must be set first, as it is read without a null check; "DB"
					// passes the written file on to saveBlob.
					if (saveDestination.equals("DB"))
						saveBlob();

					// A file that is still missing after saving directly under C:\ is reported as
					// an access problem. Save type I writes no file.
					if (!"I".equalsIgnoreCase(saveType) && (!new File(fullFilePath).exists()) && (new File(fullFilePath).getParent().equals("C:\\"))) {

						errorMessage = "Unable to create document in C:\\ Root Drive due to Security Access Privilege";
						ImageWatermark.logLine(indent + errorMessage);

						displayErrorMessage(errorMessage);

						return;
					}
				}

			} else if ("setScroll".equals(commandName)) {
				ImageWatermark.logLine(indent + "Calling setScroll method, X-Pos: " + scrollPosX + ", Y-Pos: " + scrollPosY);
				JViewport viewport = imageScroll.getViewport();
				CropPanel view = (CropPanel) viewport.getView();
				// Scrolls a 10 by 10 area at the given pixel position into view.
				view.scrollRectToVisible(new Rectangle(Integer.parseInt(scrollPosX), Integer.parseInt(scrollPosY), 10, 10));

				return;

			} else if ("IE_enableCrop".equals(commandName)) {
				ImageWatermark.logLine(indent + "Performing Enable Crop function.....");
				CropPanel.enableCrop(imagePanel);

				return;

			} else if ("IE_cancelCrop".equals(commandName)) {
				ImageWatermark.logLine(indent + "Performing Cancel Crop function.....");
				CropPanel.resetCrop(imagePanel);
				isAssistMsg = false;
				clearStatusLabel();

				return;

			} else if ("IE_restoreOrigImage".equals(commandName)) {
				currentImage = (BufferedImage) images.get(pageIndex);

				newWidth = contentPanel.getWidth() - 20;
				newHeight = contentPanel.getHeight() - 20;

				// List.set returns the previous element, so displayWidth and displayHeight get the old
				// display size, not newWidth and newHeight.
				displayWidth = ((Integer) dispWidths.set(pageIndex, Integer.valueOf(newWidth))).intValue();
				displayHeight = ((Integer) dispHeights.set(pageIndex, Integer.valueOf(newHeight))).intValue();

				editedImages.set(pageIndex, null); // clear the edit Image page
				rotations.set(pageIndex, 0.0); // reset the rotation angle to 0 degree

				imgType = (totalPages > 1) ? "tif" : "png";

				currentImage = resizeImagePage(pageIndex, currentImage, newWidth, newHeight, imgType, magFlag);
				dispImages.set(pageIndex, currentImage);

				displayPage();

				replaceThumbnailIcon(currentImage);

				currentImage.flush();
				currentImage = null;

			} else if ("IE_mirrorImage".equals(commandName)) {
				ImageWatermark.logLine(indent + "Performing Mirror Image function, indx: " + pageIndex);

				// Edits stack: each one starts from the page's last edit when there is one, else
				// from its original, and keeps the current display size.
				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				currentImage = Thumbnails.of(currentImage).addFilter(Flip.HORIZONTAL).scale(1.0d).asBufferedImage();
				editedImages.set(pageIndex, currentImage);
				displayWidth = ((Integer) dispWidths.get(pageIndex)).intValue();
				displayHeight = ((Integer) dispHeights.get(pageIndex)).intValue();
				ImageWatermark.logLine(indent + "Display W/H: " + displayWidth + "/" + displayHeight);

				imgType = (totalPages > 1) ? "tif" : "png";
				resizedImage = resizeImagePage(pageIndex, currentImage, displayWidth, displayHeight, imgType, magFlag);
				ImageWatermark.logLine(indent + "Resized Img Pg W/H: " + resizedImage.getWidth() + "/" + resizedImage.getHeight());
				dispImages.set(pageIndex, resizedImage);

				displayPage();

				replaceThumbnailIcon(currentImage);

				resizedImage.flush();
				resizedImage = null;
				currentImage.flush();
				currentImage = null;

			} else if ("IE_flipImage".equals(commandName)) {
				ImageWatermark.logLine(indent + "Performing Flip Image function, indx: " + pageIndex);

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				currentImage = Thumbnails.of(currentImage).addFilter(Flip.VERTICAL).scale(1.0d).asBufferedImage();
				editedImages.set(pageIndex, currentImage);
				displayWidth = ((Integer) dispWidths.get(pageIndex)).intValue();
				displayHeight = ((Integer) dispHeights.get(pageIndex)).intValue();
				ImageWatermark.logLine(indent + "Display W/H: " + displayWidth + "/" + displayHeight);

				imgType = (totalPages > 1) ? "tif" : "png";
				resizedImage = resizeImagePage(pageIndex, currentImage, displayWidth, displayHeight, imgType, magFlag);
				ImageWatermark.logLine(indent + "Resized Img Pg W/H: " + resizedImage.getWidth() + "/" + resizedImage.getHeight());
				dispImages.set(pageIndex, resizedImage);

				displayPage();

				replaceThumbnailIcon(currentImage);

				resizedImage.flush();
				resizedImage = null;
				currentImage.flush();
				currentImage = null;

			} else if ("IE_convGrayscale".equals(commandName)) {
				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				ImageWatermark.logLine(indent + "Performing Convert Image to Grayscale function.....");

				currentImage = Scalr.apply(currentImage, new BufferedImageOp[] { Scalr.OP_GRAYSCALE });
				editedImages.set(pageIndex, currentImage);
				displayWidth = ((Integer) dispWidths.get(pageIndex)).intValue();
				displayHeight = ((Integer) dispHeights.get(pageIndex)).intValue();
				ImageWatermark.logLine(indent + "Display W/H: " + displayWidth + "/" + displayHeight);

				imgType = (totalPages > 1) ? "tif" : "png";
				resizedImage = resizeImagePage(pageIndex, currentImage, displayWidth, displayHeight, imgType, magFlag);
				ImageWatermark.logLine(indent + "Resized Img Pg W/H: " + resizedImage.getWidth() + "/" + resizedImage.getHeight());
				dispImages.set(pageIndex, resizedImage);

				displayPage();

				replaceThumbnailIcon(currentImage);

				resizedImage.flush();
				resizedImage = null;
				currentImage.flush();
				currentImage = null;

			} else if ("IE_scaleImage".equals(commandName)) {
				String scalingEdit = originType;
				String resizeEdit = scrollPosX;
				Scalr.Method imgScaling = null;
				Scalr.Mode imgResize = null;

				if (editedImages.get(pageIndex) != null)
					currentImage = (BufferedImage) editedImages.get(pageIndex);
				else
					currentImage = (BufferedImage) images.get(pageIndex);

				ImageWatermark.logLine(indent + "Performing Resize Image function. Scaling Method: " + scalingEdit + ", Resize Mode: "
						+ resizeEdit + ", indx: " + pageIndex);
				ImageWatermark.logLine(indent + "Orig Width: " + currentImage.getWidth() + ", Orig Height: " + currentImage.getHeight()
						+ ", New Width: " + srNo + ", New Height: " + zoomRatio);

				// The method and mode names follow Scalr's constants; the mode tests are separate
				// ifs, but at most one can match.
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

				currentImage = Scalr.resize(currentImage, imgScaling, imgResize, srNo, zoomRatio,
						new BufferedImageOp[0]);

				if (padEnabled.equals("Y")) {
					Class clazz = null;

					// pad colour is looked up by its constant name on java.awt.Color
					clazz = Class.forName("java.awt.Color");
					// The pad colour is found by reflection on java.awt.Color, so "LIGHT_GRAY"
					// gives Color.LIGHT_GRAY; a name that is no constant throws, and that is
					// rethrown.
					Field field = clazz.getField(padColorName);
					Color color = (Color) field.get(null);
					currentImage = Scalr.pad(currentImage, padSize, color, new BufferedImageOp[0]);
				}

				editedImages.set(pageIndex, currentImage);

				ImageWatermark.logLine(indent + "Image Resized Successfully, editImage W/H: " + currentImage.getWidth() + "/"
						+ currentImage.getHeight());

				resizedImage = resizeImagePage(pageIndex, currentImage, contentPanel.getWidth() - 20,
						contentPanel.getHeight() - 20, imgType, magFlag);
				dispImages.set(pageIndex, resizedImage);

				dispWidths.set(pageIndex, resizedImage.getWidth());
				dispHeights.set(pageIndex, resizedImage.getHeight());

				displayPage();

				replaceThumbnailIcon(currentImage);

				resizedImage.flush();
				resizedImage = null;
				currentImage.flush();
				currentImage = null;

			} else if ("IE_setImagePadding".equals(commandName)) {
				padEnabled = originType;
				// "light gray" is stored as "LIGHT_GRAY", the form the reflection lookup in
				// IE_scaleImage needs.
				padColorName = scrollPosX.toUpperCase().replace(" ", "_");
				padSize = srNo;

				ImageWatermark.logLine(indent + "Setting Image Padding. Pad Flag: " + padEnabled + ", Pad Color: " + padColorName
						+ ", Pad Size: " + padSize);

				return;

			} else if ("setAutoCropOnAcquire".equals(commandName)) {
				if ("true".equals(originType))
					captureFrame = "AUTOCROP";
				else
					captureFrame = "PAGESIZE";

				ImageWatermark.logLine(indent + "Image Capture Frame Option: " + captureFrame);

				return;

			} else if ("useMagnifier".equals(commandName)) {
				// "true" must match exactly, while "false" ignores case. Any other value changes
				// nothing. devMgrCtrlsFlag and customWmBtnFlag must be set before this command runs.
				if (originType.equals("true")) {
					ImageWatermark.logLine(indent + "Magnifier has been selected");

					imagePanel.startMagnifier();

					setButtonsEnabled("OFF", "OFF");

					magnifierButton.setEnabled(true);
					magnifierButton.setToolTipText("Hide Magnifier");
					URL urlMag = ScanPanel.class.getResource("/icons/hideMagnifier.gif");
					magnifierButton.setIcon(new ImageIcon(urlMag));


					fitWidthBtn.setEnabled(true);
					fitPageBtn.setEnabled(true);
					actualSizeBtn.setEnabled(true);

					magnifierSizeCombo.setEnabled(true);
					magnifierScaleCombo.setEnabled(true);

					if (devMgrCtrlsFlag.equals("Y"))
						selectDeviceButton.setEnabled(false);

					if (customWmBtnFlag.equals("Y")) {
						customWmSeparator.setEnabled(false);
						customWmButton.setEnabled(false);
					}

				} else if (originType.equalsIgnoreCase("false")) {
					ImageWatermark.logLine(indent + "Magnifier has been deselected");

					imagePanel.stopMagnifier();

					setButtonsEnabled("ON", "OFF");

					initMagnifierButton();

					if (devMgrCtrlsFlag.equals("Y"))
						selectDeviceButton.setEnabled(true);

					if (customWmBtnFlag.equals("Y")) {
						customWmSeparator.setEnabled(true);
						customWmButton.setEnabled(true);
					}

				}

				ImageWatermark.logLine(indent + "Use Magnifier: " + magnifierOn);
				return;

			} else if ("setMagnifierScale".equals(commandName)) {
				magnifierScale = Float.parseFloat(originType);
				ImageWatermark.logLine(indent + "Magnifier Scale: " + originType);
				imagePanel.setScale(magnifierScale);

				return;

			} else if ("setMagnifierSize".equals(commandName)) {

				// The magnifier is rebuilt at the new size and then given the current scale again.
				magnifierSize = Integer.parseInt(originType);
				ImageWatermark.logLine(indent + "Magnifier Size: " + magnifierSize);
				imagePanel.resetMagnifier();

				imagePanel.setScale(magnifierScale);

				return;
			}
		} catch (Throwable t) {
			// Every failure, checked or not, leaves this method unwrapped.
			throw rethrowUnchecked(t);
		}
	}

	/**
	 * Takes the magnifier off the page: its mouse listener is removed and its stored place
	 * cleared, as stopMagnifier does, without redisplaying the page.
	 */
	void clearMagnifier() {
		imagePanel.removeMouseListener(magnifierListener);
		imagePanel.removeMouseMotionListener(magnifierListener);
		offsetX = 0;
		offsetY = 0;
		isAssistMsg = false;
		clearStatusLabel();
		imagePanel.repaint();
	}

	/**
	 * Throws t as it is, checked or not, without wrapping it. The declared return type lets a
	 * caller write "throw rethrowUnchecked(t);".
	 */
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}

	// Builds a new CropPanel for the page at pageIndex, draws the built-in watermark on the
	// display copy only, and sets currentPage and the size fields. Callers flush currentImage
	// afterwards.
	final void displayPage() {
		ImageWatermark.logLine(indent + "display() rtn, indx: " + pageIndex);

		// Create & Swap Panel
		imagePanel = new CropPanel(this);
		imagePanel.setFocusable(true);
		imagePanel.requestFocusInWindow();
		currentImage = (BufferedImage) dispImages.get(pageIndex);
		int width = currentImage.getWidth();
		int height = currentImage.getHeight();
		ImageWatermark.logLine(errorIndent + "Cached Image W/H: " + width + "/" + height);

		currentImage = ImageWatermark.applyWatermark(currentImage, logoUrl);

		contentPanel.removeAll();
		imageScroll = new JScrollPane(imagePanel);
		imageScroll.getVerticalScrollBar().setUnitIncrement(100);
		imageScroll.getHorizontalScrollBar().setUnitIncrement(100);
		contentPanel.add(imageScroll, BorderLayout.CENTER);
		// For example a 1200 by 900 image in a 1020 by 700 panel is larger than the panel minus 20
		// px, so the hand cursor is used.
		if (width <= contentPanel.getWidth() - 20 && height <= contentPanel.getHeight() - 20) {
			scrollable = false;
			CropPanel.applyCursor(imagePanel, "default");
		} else {
			scrollable = true;
			CropPanel.applyCursor(imagePanel, "cursor_hand");
		}

		imagePanel.setPreferredSize(new Dimension(width, height));
		CropPanel.setPageImage(imagePanel, currentImage);

		imagePanel.setFocusable(true);
		imagePanel.requestFocusInWindow();
		contentPanel.validate();
		contentPanel.repaint();
		currentPage = pageIndex + 1;
		widthField.setText(Integer.toString(getIntProperty("getImageWidth")));
		heightField.setText(Integer.toString(getIntProperty("getImageHeight")));

		ImageWatermark.logLine(errorIndent + "after for loop, currExternalPage: " + currentPage + ", indx: " + pageIndex);

		long totalMemory = Runtime.getRuntime().totalMemory();
		long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		ImageWatermark.logLine(errorIndent + "Memory: Total - " + totalMemory + " / Used - " + usedMemory);

	}
	// Inserts or appends the page in every parallel list at the same index and builds its display
	// copy at the given frame size. On any error or out-of-memory, errorMessage is set and the
	// page count field is still updated.
	private void addImage(BufferedImage image, int imgWidth, int imgHeight, String addFrom) {
		ImageWatermark.logLine(
				errorIndent + "addImage(), addImagesOrigin: " + componentName + ", sType: " + scanType
						+ ", indx: " + pageIndex + ", currExternalPage: " + currentPage + ", Scan Option: " + eventType
						+ ", Scan Counter: " + scanCounter + ", "
						+ "ImgPanel W/H: " + imgWidth + "/" + imgHeight + ", addFrom: " + addFrom);
		fileExtension = "png";
		try {
			if (scanType.equals("add+")
					&& eventType.equals("C")) {
				// add+ inserts after the current page and then moves pageIndex onto the new page,
				// so a batch keeps its order; from pageIndex 2, a two-page batch lands at 3 and 4.
				docIndex = pageIndex + 1;
				ImageWatermark.logLine(errorIndent + "Adding to Array Element: " + docIndex);
				dispWidths.add(docIndex, Integer.valueOf(imgWidth));
				dispHeights.add(docIndex, Integer.valueOf(imgHeight));
				images.add(docIndex, image);
				rotations.add(docIndex, Double.valueOf(0.0D));
				BufferedImage dispImage = resizeImagePage(docIndex, image, imgWidth, imgHeight, totalPages > 1 ? "tif" : "png", "Y");
				(dispImages).add(docIndex, dispImage);
				editedImages.add(docIndex, null);
				pageXResolutions.add(docIndex, Integer.valueOf(defaultXResolution));
				pageYResolutions.add(docIndex, Integer.valueOf(defaultYResolution));
				rebuildThumbnailsList();
				pageIndex++;
				totalPages++;
				ImageWatermark.logLine(errorIndent + "After adding Array Elements, indx: " + pageIndex + ", totPages: " + totalPages + ", X/Y Resolution: "
						+ pageXResolutions.get(docIndex) + "/" + pageYResolutions.get(docIndex));

				long totalMemory = Runtime.getRuntime().totalMemory();
				long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				ImageWatermark.logLine("Memory: Total - " + totalMemory + " / Used - " + usedMemory);

			} else if (scanType.equals("+add")
					&& eventType.equals("C")) {
				// +add inserts before the current page, and pageIndex moves past the new page, so
				// the next page of the same batch follows it.
				ImageWatermark.logLine(errorIndent + "Adding to Array Element: " + pageIndex);
				dispWidths.add(pageIndex, Integer.valueOf(imgWidth));
				dispHeights.add(pageIndex, Integer.valueOf(imgHeight));
				images.add(pageIndex, image);
				rotations.add(pageIndex, Double.valueOf(0.0D));
				BufferedImage dispImage = resizeImagePage(pageIndex, image, imgWidth, imgHeight, totalPages > 1 ? "tif" : "png", "Y");
				(dispImages).add(pageIndex, dispImage);
				editedImages.add(pageIndex, null);
				pageXResolutions.add(pageIndex, Integer.valueOf(defaultXResolution));
				pageYResolutions.add(pageIndex, Integer.valueOf(defaultYResolution));
				rebuildThumbnailsList();
				totalPages++;
				ImageWatermark.logLine(errorIndent + "After adding Array Elements, indx: " + pageIndex + ", totPages: " + totalPages + ", X/Y Resolution: "
						+ pageXResolutions.get(pageIndex) + "/" + pageYResolutions.get(pageIndex));
				pageIndex++;

				long totalMemory = Runtime.getRuntime().totalMemory();
				long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				ImageWatermark.logLine("Memory: Total - " + totalMemory + " / Used - " + usedMemory);

			} else if ((scanType.equals("new"))
					|| (eventType.equals("S"))) {
				// Fill primary arrays
				if ((eventType.equals("C"))
						|| (eventType.equals("F"))) {

					// eventType "S" with another scan type reaches the outer test but adds
					// nothing, since only "C" and "F" pass this one.
					dispWidths.add(Integer.valueOf(imgWidth));
					dispHeights.add(Integer.valueOf(imgHeight));
					images.add(image);
					rotations.add(Double.valueOf(0.0D));
					BufferedImage dispImage = resizeImagePage(pageIndex, image, imgWidth, imgHeight, totalPages > 1 ? "tif" : "png", "Y");
					(dispImages).add(dispImage);
					// The thumbnail label comes from scanCounter, the number of pages in this
					// scan.
					addThumbnail(ScanPanel.this.scanCounter - 1, dispImage);
					editedImages.add(null);
					totalPages++;
					// The resolution lists grow with every page, whatever its source, as in the
					// add+ and +add branches, so they stay as long as the image lists.
					pageXResolutions.add(Integer.valueOf(defaultXResolution));
					pageYResolutions.add(Integer.valueOf(defaultYResolution));
					ImageWatermark.logLine(errorIndent + "dispImageList Array Size: " + dispImages.size() + ", totPages: " + totalPages + ", X/Y Resolution: "
							+ pageXResolutions.get(0) + "/" + pageYResolutions.get(0));
				}
			}

			// Display Option
			if ((scanType.equals("new"))
					&& (eventType.equals("C"))) {
				ImageWatermark.logLine(this.errorIndent + "Loading Page...");
				displayPage();
			}

			lastAction = "";
			ImageWatermark.logLine(this.errorIndent + "EXIT addImage routine");
		} catch (OutOfMemoryError ome) {
			System.err.println("==============================================================");
			System.err.println("Ezy PDF Capture Error:  System memory full. Unable to process.");
			System.err.println("==============================================================");
			System.gc();
			this.errorMessage = ome.getMessage();
		} catch (Exception e) {
			System.err.println("Exception: " + e);
			this.errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
			System.gc();
		}
		pageCountField.setText(Integer.toString(totalPages));
	}

	void previousPage() {
		if (hasDocument()) {
			// Offsets are cleared so the new page starts without the stored magnifier offset, and
			// lastAction is "NAVPAGE" only while the command runs.
			offsetX = 0;
			offsetY = 0;
			lastAction = "NAVPAGE";
			processCommand("prev", "", "", "", 0, 0);
			refreshPageInfo("", pageIndex);
			lastAction = "";
		}
	}

	void nextPage() {
		if (hasDocument()) {
			offsetX = 0;
			offsetY = 0;
			lastAction = "NAVPAGE";
			processCommand("next", "", "", "", 0, 0);
			refreshPageInfo("", pageIndex);
			lastAction = "";
		}
	}

	void firstPage() {
		if (hasDocument()) {
			offsetX = 0;
			offsetY = 0;
			lastAction = "NAVPAGE";
			processCommand("first", "", "", "", 0, 0);
			// The value is only logged by refreshPageInfo, so 0 here does not change the page.
			refreshPageInfo("", 0);
			lastAction = "";
		}
	}

	void lastPage() {
		if (hasDocument()) {
			offsetX = 0;
			offsetY = 0;
			lastAction = "NAVPAGE";
			processCommand("last", "", "", "", 0, 0);
			refreshPageInfo("", pageIndex);
			lastAction = "";
		}
	}

	// Puts back the Enable Crop tooltip and icon on cropButton and returns cropAction to "ENABLE".
	private void resetCropButton() {
		cropButton.setToolTipText("Enable Crop");
		URL resource = ScanPanel.class.getResource("/icons/enableCrop.gif");
		cropButton.setIcon(new ImageIcon(resource));
		cropAction = "ENABLE";
	}

	// Copies the image onto a new RGB BufferedImage
	BufferedImage toBufferedImage(Image image) {
		// The new RGB image starts black, so transparent parts of the source come out black.
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics graphics = bufferedImage.getGraphics();
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();
		return bufferedImage;
	}

	private void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	// Deletes every file when the pattern is empty and ext is "*", otherwise only .pdf files when ext is "pdf"
	void deleteFiles(String directory, String ext, String filePattern) {
		int deleted = 0;
		ImageWatermark.logLine(errorIndent + "deleteFiles(), filePattern: " + filePattern + ", ext: " + ext);
		File[] files = new File(directory).listFiles();
		int length = files.length;
		for (int n = 0; n < length; n++) {
			File file = files[n];
			// deleted counts every file passed to delete, whether or not the delete worked.
			if (filePattern.isEmpty() && ext.equals("*")) {
				deleted++;
				file.delete();
			} else if (ext.equalsIgnoreCase("pdf") && file.getName().endsWith(".pdf")) {
				deleted++;
				file.delete();
			}
		}
		ImageWatermark.logLine(errorIndent + "No. of files deleted: " + deleted);
	}
}

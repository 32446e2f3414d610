package app.docimage;

import app.fileupload.DbConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.awt.print.Paper;
import java.net.URL;
import java.sql.Blob;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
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

public final class DocumentViewerPanel extends JPanel implements ItemListener {
    /**
     * This is static, so every panel instance reads and writes the same status text.
     */
    public static String statusText = "";
    /**
     * These are raw lists, so elements come back as Object and need a cast when read.
     */
    ArrayList pageWidths = new ArrayList<>();
    ArrayList pageHeights = new ArrayList<>();
    ArrayList pageRotations = new ArrayList<>();
    ArrayList displayImages = new ArrayList<>();
    ArrayList originalImages = new ArrayList<>();
    ArrayList editedImages = new ArrayList<>();
    ArrayList documentHistory = new ArrayList<>();
    ArrayList items = new ArrayList<>();

    /**
     * The pattern puts the day before the month and uses a 24-hour clock, for example 05/03/2024
     * 14:07:09. SimpleDateFormat keeps mutable state, so this shared static instance should be
     * used from one thread at a time.
     */
    static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    private static final Insets noInsets = new Insets(0, 0, 0, 0);

    int currentIndex;
    private int insertIndex;
    private JScrollPane imageScrollPane;
    private JScrollPane rightScrollPane;
    String action;
    int viewWidth;
    int viewHeight;
    private int scaleFactor;
    private int compression;
    BufferedImage currentImage;

    int totalPages;
    int currentExternalPage = 0;
    String openFilename = null;
    /**
     * The string parses to the boxed value 0.3.
     */
    Double thumbnailScale = Double.parseDouble("0.3");
    PrintJobThread imageOptions;
    Paper paper;
    boolean isRemote = false;

    ImageReader imageReader;
    private ImageWriter imageWriter;
    private ImageWriteParam writeParam;
    private String tempDir = System.getProperty("java.io.tmpdir");
    /**
     * Static fields initialize in textual order, so userHome must stay above appDataDir, and
     * appDataDir above tempFilesDir.
     */
    private static String userHome = System.getProperty("user.home");
    private static String appDataDir = userHome + "/.EIM";
    /**
     * The path ends with a slash so file names can be appended directly. With user.home of
     * /home/u, it is /home/u/.EIM/tempfiles/.
     */
    static String tempFilesDir = appDataDir + "/tempfiles/";
    private int modifiedPages = 0;
    private String imageManagerName = "ImageManager";
    private int startPage = 0;
    private int endPage = 0;
    private long startTime;
    private long elapsedTime;
    String indent = "     ";
    String deepIndent = "           ";
    String errorMessage;
    private String saveDestination;
    private String fullFilePath;
    private String folderLocation;
    private String errorMessage2;
    String saveType = "A";
    String fileExtension = "tif";
    private int compressionType = 1;
    private int compressionQuality = 2;
    String jpegExtension = "jpg";
    int mergeMode = 1;
    int pageFormatScale = 1;
    String tiffFormat = "tif";
    int defaultCompType = 1;
    int defaultCompQuality = 2;
    private String compressionName;
    private Float compressionQuality2;
    String lastError;
    private int selectedPageIndex = -1;

    /**
     * The canvas receives this panel while field initializers are still running, so fields
     * declared below this line and the config set in the constructor are still at their defaults
     * at this point.
     */
    ImageCanvas canvas = new ImageCanvas(this);
    boolean isDirty = false;
    String fileExtension2 = "";
    private String imageFormat;
    BufferedImage previewImage;

    private String padFlag;
    private String fileTypeFilter;
    private int documentPages;
    String errorMessage3 = "";
    private int watermarkMode = 0;
    private String dateText = "";

    private String passwordHint;
    private String outputDirectory;
    private int watermarkScalePercent;
    private int watermarkOpacity;
    private String editMode = "V";
    JCheckBox compressCheckBox;
    private JCheckBox changedCheckBox;
    private JComboBox changedCombo;
    JComboBox leftCombo;
    JComboBox magnifierScaleBox;
    boolean cropOnRelease = false;
    boolean hasWatermark = false;
    PanDragListener mouseHandler;
    private String fitMode = "FIT_PAGE";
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
    private JPanel lastPanel;
    private JPanel buttonPanel;
    private JPanel formatPanel;
    private JPanel footerPanel2;
    private JPanel mainPanel;
    private JScrollPane listScrollPane;
    DefaultListModel pageListModel;
    private JLabel infoLabel;
    /**
     * This gives an 8-pixel empty margin on every side. The next two borders add space only above
     * and below.
     */
    Border cellBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    private Border rowBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
    private Border looseBorder = BorderFactory.createEmptyBorder(3, 0, 3, 0);
    private Border paddingBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private Border etchedBorder = BorderFactory.createEtchedBorder();
    JButton openButton = null;
    private JButton closeButton = null;
    JButton printButton = null;
    private JButton cancelButton = null;
    private JButton copyButton = null;
    private JButton pasteButton = null;
    private JButton nextButton = null;
    private JButton helperButton = null;
    private JButton zoomInButton = null;
    private JButton zoomOutButton = null;
    private JButton actualSizeButton = null;
    private JButton alignLeftButton = null;
    private JButton addButton = null;
    private JButton bulletButton = null;
    private JButton deletePagesButton = null;
    private JButton addBeforeButton = null;
    private JButton addAfterButton = null;
    private JButton firstPageButton = null;
    private JButton prevPageButton = null;
    private JButton nextPageButton = null;
    JButton lastPageButton = null;
    private JButton cropButton = null;
    private JButton imageButton = null;
    private JButton flipButton = null;
    private JButton colorButton = null;
    private JButton importButton = null;
    private JButton refreshButton = null;
    JButton cropButton2 = null;
    JButton magnifierButton = null;
    JButton cancelCropButton = null;
    String cropMode = "ENABLE";
    boolean hasSelection = false;
    JComboBox fontFamilyCombo;
    JComboBox colorModeCombo;
    float magnifierScale = 2.0f;
    /**
     * ImageIcon dereferences the URL it is given, so if any of these icon resources is missing
     * from the classpath, getResource returns null and constructing the panel throws.
     */
    ImageIcon workingIcon = new ImageIcon(getClass().getResource("/icons/workingWarn.gif"));
    ImageIcon infoIcon = new ImageIcon(getClass().getResource("/icons/infoStatus.gif"));
    ImageIcon warnIcon = new ImageIcon(getClass().getResource("/icons/warnStatus.gif"));
    ImageIcon errorIcon = new ImageIcon(getClass().getResource("/icons/errorStatus.gif"));
    private static String infoIconPath = "/icons/infoStatus.gif";
    /**
     * These are resolved once, when the class loads, and are null if the resource is absent.
     */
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
     * Extensions are matched without regard to case, so ".TIF" and ".tif" both pass. Only this
     * filter admits tif and tiff.
     */
    private FileNameExtensionFilter nonPdfFilter = new FileNameExtensionFilter("Non-PDF Image files", "jpg", "jpeg", "gif", "bmp", "png", "tif", "tiff");
    /**
     * The single-page and watermark filters omit tif and tiff, leaving only the five single-image
     * formats.
     */
    private FileNameExtensionFilter singlePageFilter = new FileNameExtensionFilter("Single Page Image files", "jpg", "jpeg", "gif", "bmp", "png");
    private FileNameExtensionFilter watermarkFilter = new FileNameExtensionFilter("Watermark Image files", "jpg", "jpeg", "gif", "bmp", "png");

    private int newWidth;
    private int newHeight;
    private int cropWidth;
    private int cropHeight;
    FileSelectionDialog nonPdfSettings = new FileSelectionDialog("nonPDF");

    Font labelFont = new Font("Tahoma", Font.BOLD, 12);

    Cursor customCursor;
    DbConnection config;


    public String bitmapFormats = "FBC,LCM,SNF,URL";
    String compressionOptions[] = {"bmp", "gif", "jpg", "png", "tif"};
    String qualityOptions[] = {"N/A"};
    String[] ocrOptions = {
            "Lossy (JPEG)",
            "Lossless (LZW)"
    };
    String colorMode[] = {
            "Low / Highest",
            "Good / High",
            "High / Good",
            "Highest / None"
    };
    String defaultColorMode[] = {
            "No",
            "Default",
            "Full"
    };


    String compressMode = "C";
    String cropActiveMode = "C";

    boolean cropCtrlsVisible = false;
    boolean cropWhenMouseRelVisible = false;
    int pageStep = 1;
    int thumbnailColumns = 4;
    String currentFileName = "";
    private String pendingFileName;

    private JLabel fontLabel = new JLabel(" ");
    private JLabel colorLabel = new JLabel(" ");
    private JLabel sizeLabel = new JLabel(" ");
    private JLabel qualityLabel = new JLabel(" ");
    private JLabel formatLabel = new JLabel(" ");
    private JLabel documentLabel = new JLabel(" ");
    private JLabel fileLabel = new JLabel(" ");
    private JLabel outputLabel = new JLabel(" ");
    private JLabel ofLabel = new JLabel(" ");
    private JLabel fileSizeLabel = new JLabel(" ");
    private JLabel sizeLabel2 = new JLabel(" ");
    private JLabel captionLabel = new JLabel(" ");
    private JLabel statusLabel = new JLabel(" ");
    private JLabel countLabel = new JLabel(" ");

    private JTextField headerField = new JTextField(" ");
    private JTextField footerField = new JTextField(" ");
    private JTextField authorField = new JTextField(" ");
    private JTextField rightMarginField = new JTextField(" ");
    private JTextField fitSeparator = new JTextField(" ");
    private JTextField alignField = new JTextField(" ");
    private JTextField deleteSeparator = new JTextField(" ");
    private JTextField addSeparator = new JTextField(" ");
    private JTextField ownerPasswordField = new JTextField(" ");
    private JTextField heightField2 = new JTextField(" ");
    private JTextField borderField = new JTextField(" ");
    private JTextField cropField = new JTextField(" ");
    private JTextField columnsField = new JTextField(" ");
    private JTextField imageField = new JTextField(" ");

    private String separatorIconPath = "/icons/vertSep.gif";
    private URL separatorIconUrl = DocumentViewerPanel.class.getResource(separatorIconPath);
    /**
     * Same rule as the status icons: a missing separator resource makes construction fail. The one
     * icon instance is shared by all twelve separator labels below.
     */
    private ImageIcon separatorIcon = new ImageIcon(separatorIconUrl);
    private JLabel leftSeparator = new JLabel(separatorIcon);
    private JLabel rightSeparator = new JLabel(separatorIcon);
    private JLabel cutLabel = new JLabel(separatorIcon);
    private JLabel bottomSeparator = new JLabel(separatorIcon);
    private JLabel firstSeparator = new JLabel(separatorIcon);
    private JLabel fitSpacer = new JLabel(separatorIcon);
    private JLabel alignLabel = new JLabel(separatorIcon);
    private JLabel deleteSpacer = new JLabel(separatorIcon);
    private JLabel addSpacer = new JLabel(separatorIcon);
    private JLabel magnifierSpacer = new JLabel(separatorIcon);
    private JLabel cropSpacer = new JLabel(separatorIcon);
    private JLabel eighthSeparator = new JLabel(separatorIcon);

    private String currentStatus = "";
    private boolean isRunning = false;
    private String autoRotate = "N";
    private String autoCrop = "N";

    String cropAllowed = "N";

    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight = 0;

    private String layoutMode = "HORIZONTAL";
    private boolean allRowsHidden = false;
    private String bottomToolbarVisible = "Y";
    private String formatRow1 = "Y";
    private String formatRow2 = "Y";
    private String formatRow3 = "Y";
    private String fontRow = "Y";
    private String listRow = "Y";
    private String alignRow = "Y";
    private String delPageCtrlsVisible = "Y";
    private String addPgDocCtrlsVisible = "Y";
    private String magnifierCtrlsVisible = "Y";
    private String cropCtrlsVisible3 = "Y";
    private String cropWhenMouseRelVisible2 = "Y";
    private String imageEditCtrlsVisible = "Y";
    private String restoreOrigVisible = "Y";
    private String clearDocVisible = "Y";
    private String helpRow = "Y";
    private String docPanelVisible = "Y";
    private String docFieldVisible = "N";
    private String enableDeskew = "Y";
    private String docInfoVisible = "Y";
    private String enableEncryption = "Y";
    private String enableBookmarks = "Y";
    private String assistMsgVisible = "Y";

    boolean atPageBoundary = false;
    private String enableSigning = "Y";

    String changedFlag = "N";
    String whereClause = "";
    String keyValue = "";
    String docBaseName = "";
    int scrollOffsetX = 0;

    int endPage3 = 0;
    int defaultDpi = 300;
    Color infoColor = Color.BLUE;
    Color errorColor = new Color(153, 0, 0);
    Color errorColor2 = new Color(166, 83, 0);


    URL repositoryUrl = null;
    String repositoryLoc = "URL";
    boolean busy = false;
    String serverName;
    String idColumn;
    String blobColumn;
    Blob blobData = null;
    int blobLength = 0;
    boolean dataReady = false;
    int cachedPageCount = 0;
    int imageXResolution = 200;
    int imageYResolution = 200;
    private ImageTypeSpecifier imageTypeSpec;
    OrientationRequested orientation = OrientationRequested.PORTRAIT;
    int copyCount;
    int endPage2;
    PrintRequestAttributeSet printAttributes;
    String printerName = "";
    boolean allPagesLoaded = false;
    boolean allPagesCached = false;
    private static URL overlayUrl; // URL of the bundled watermark image
    private boolean isReady = false;
    private boolean isCanceled = false;
    private int listHeight = 0;
    /**
     * The constructor reads these when it sets the preferred size, so a change affects only panels
     * created afterwards. The defaults give 1500 by 900.
     */
    public static int defaultWidth = 1500;
    public static int defaultHeight = 900;
    int minX = 0;
    int minY = 0;
    int maxX = 0;
    int maxY = 0;
    boolean isResizing = false;
    boolean compareFinished = false;
    long fileSizeBytes = 0;
    String defaultUrl = "http://imagehost.example:8088/URL/sample.tiff";
    String docName = "";
    String appServerTempFile = "";
    BufferedImage firstImage = null;
    String statusDetail = "";
    String lastLog = "";
    public static String runModeFlag = "N";

    static {
        DocumentViewerPanel.class.getResource(warnIconPath);
        String[] singlePageFormats = {"BMP", "GIF", "JPG", "JPEG", "PNG"};
    }


    /**
     * Initializes the document viewer panel and its core state.
     */
    public DocumentViewerPanel(DbConnection ct) {
        super(new BorderLayout());
        String[] multiPageFormats = {"pdf", "tif"};
        (new String[1])[0] = "tif";
        String[] allFormats = {"bmp", "gif", "jpg", "pdf", "png", "tif"};

        try {
            // This changes the look and feel for the whole application. Components already built
            // by the field initializers keep their earlier UI delegates until they are updated. If
            // the call fails, the current look and feel stays in force.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
        // The preferred size comes from the static defaults at the time of construction, not from
        // anything passed in.
        setPreferredSize(new Dimension(defaultWidth, defaultHeight));
        setBorder(BorderFactory.createLineBorder(Color.GRAY));

        // This is assigned only after all field initializers have run, which is why the canvas
        // built at field level cannot read it during its own construction.
        this.config = ct;

        try {
            // overlayUrl is static, so every new panel overwrites the shared value. A missing
            // resource yields null rather than an exception, so callers must allow for a null
            // overlayUrl.
            overlayUrl = getClass().getResource("/icons/EIM_WM.png");
        } catch (Exception e) {
            System.err.println("WatermarkImage URL Creation EXCEPTION: " + "\n\t" + e.getMessage());
        }

        // The layout is validated and repainted before the toolbar listener is attached.
        validate();
        repaint();
        // This is built last, once config and every field initializer have been assigned.
        actionListener = new ToolbarActionListener(this);
    }

}

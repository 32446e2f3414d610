package DALVIVIA;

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

/**
 * The lists below are raw ArrayLists. Their element types are fixed only by how callers use them.
 */
@SuppressWarnings({"serial", "unused", "oracle.jdeveloper.java.optimize-java"})
public class EzyPdfApplet extends JPanel implements ItemListener {
    // Static, so one message is shared by every instance in the JVM.
    public static String message = "";
    private ArrayList dispWidths = new ArrayList();
    private ArrayList dispHeights = new ArrayList();
    ArrayList rotations = new ArrayList();
    ArrayList dispImages = new ArrayList();
    ArrayList images = new ArrayList();
    ArrayList editedImages = new ArrayList();
    private ArrayList pageList2 = new ArrayList();
    private ArrayList pageNames = new ArrayList();
    // Day before month, 24-hour clock. One instance is shared by all instances of this class.
    private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    private String acquireResult;

    int pageIndex;
    private int docIndex;
    private JScrollPane imageScroll;
    private JScrollPane imageScroll2;
    private boolean hideDeviceUi = true;
    private boolean showDeviceUi = false;
    private String scanType;
    private String currentFile;
    private int newWidth;
    private int newHeight;
    private int sourceIndex;
    private int captureMode;
    BufferedImage currentImage;
    int totalPages;
    int currentPage = 0;
    // Boxed Double holding 0.3. It can be read as null only if it is reassigned to null.
    Double scaleFactor = Double.parseDouble("0.3");
    // Read once per instance when it is constructed, so later changes to java.io.tmpdir are not
    // seen.
    private String userTempFolder = System.getProperty("java.io.tmpdir");
    private static String userHome = System.getProperty("user.home");
    // Static fields initialize in declaration order, so userHome must stay above dataDir, and
    // dataDir above tempDir. With user.home of /home/u, tempDir is /home/u/.EPC/tempfiles/. Its
    // trailing slash lets file names be appended directly.
    private static String dataDir = userHome + "/.EPC";
    static String tempDir = dataDir + "/tempfiles/";
    // Same 200 as defaultXResolution and defaultYResolution below. Change them together if they
    // are meant to agree.
    double resolution = 200;
    private int imageType = 2;
    private int pageSizeCode = 0;
    String adfSupported = "N'";
    String autoDiscardSupported = "N";
    String duplexSupported = "N";
    String autoBrightSupported = "N";
    String autoRotateSupported = "N";
    String autoDeskewSupported = "N";
    private String pageSizeCodes = "";
    private String pageSizeNames = "";
    private String deviceStatus = "OFFLINE";
    private int scanCounter = 0;
    private String componentName = "EPC_Component";
    private int startPage = 0;
    private int endPage = 0;
    public String deviceName = null;
    String indent = "     ";
    String errorIndent = "           ";
    private String tempIndent = "                ";
    String cropError;
    private String saveDestination;
    private String fullFilePath;
    private String folderPath;
    private String fileName;
    String saveType = "A";
    String fileFormat = "pdf";
    private int compressionQuality = 3;
    private String saveFormat = "pdf";
    private int saveFormatIndex = 3;
    String docFormat = "pdf";
    int docFormatIndex = 3;
    // Passes this while the object is still being built. Every field declared below this line, and
    // everything the constructor sets, is still null, zero or false when PanelOwner receives it.
    PanelOwner imagePanel = new PanelOwner(this);
    boolean scrollable = false;
    private String fileExtension;
    BufferedImage resizedImage;
    private String padEnabled;
    private String padColorName;
    private int padSize;
    String errorMessage = "";
    private int transformMode = 0;
    private String watermarkFile = "";
    private String watermarkVertical;
    private String watermarkHorizontal;
    private int watermarkScalePercent;
    private int watermarkOpacity;
    private String eventType = "V";
    private TwainSource[] sources;
    private TwainSource twainSource;
    private boolean cropAllowed;
    private String autoBorder = "N";
    private String captureFrame = "AUTOCROP";
    private int tempImageCount = 0;
    JCheckBox autoCropBox;
    private JCheckBox guideCheckBox;
    JCheckBox cropOnReleaseBox;
    private String tempImagePath;
    private double cropThreshold = 0.10;
    private double cropTolerance = 50;
    private JCheckBox changedCheckBox;
    private JComboBox changedCombo;
    JComboBox devComboA;
    JComboBox colorCombo;
    JComboBox pageSizeCombo;
    JComboBox magnifierSizeCombo;
    JComboBox alignCombo;
    boolean cropOnRelease = false;
    boolean magnifierOn = false;
    CropMouseListener cropListener;
    String fitMode = "FIT_PAGE";
    String lastAction = "";
    int selectedIndex = 0;
    private JFileChooser fileChooser;
    private JPanel topPanel;
    private JPanel buttonRow;
    private JPanel buttonPanel;
    JList pageList;
    private JPanel thumbnailPanel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel extraPanel;
    private JPanel groupPanel;
    private JPanel flagPanel;
    private JPanel tvBannerPanel;
    private JPanel thumbPanel; 
    private JScrollPane listScroll;
    private DefaultListModel listModel;
    private JLabel statusLabel;
    // Eight pixels on every side. The two borders that follow pad only top and bottom, by 2 and 3
    // pixels. emptyBorder pads 3 pixels on every side.
    private Border paddingBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    private Border smallBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
    private Border mediumBorder = BorderFactory.createEmptyBorder(3, 0, 3, 0);
    private Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    private Border etchedBorder = BorderFactory.createEtchedBorder();

    JButton cropButton2 = null;
    private JButton capabilitiesButton = null;
    private JButton acquireButton = null;
    private JButton closeDocBtn = null;
    private JButton boldButton = null;
    private JButton italicButton = null;
    private JButton underlineButton = null;
    private JButton strikeButton = null;
    private JButton fitWidthBtn = null;
    private JButton centerAlignButton = null;
    private JButton actualSizeBtn = null;
    private JButton bulletButton = null;
    private JButton numberButton = null;
    private JButton deletePageBtn = null;
    private JButton deletePagesBtn = null;
    private JButton addDocBeforeBtn = null;
    private JButton addDocAfterBtn = null;
    private JButton addBeforeButton = null;
    private JButton addAfterButton = null;
    private JButton cutButton = null;
    private JButton findButton = null;
    private JButton nextPageBtn = null;
    private JButton lastPageBtn = null;
    private JButton cropButton = null;
    private JButton imageButton = null;
    private JButton flipImageBtn = null;
    private JButton grayscaleBtn = null;
    private JButton resizeImageBtn = null;
    private JButton commentButton = null;
    JButton previewButton = null;
    JButton magnifierButton = null;
    JButton cancelCropButton = null;
    String acquireState = "ENABLE";
    boolean gotoBlocked = false;
    JComboBox pageCombo;
    JComboBox lineSpacingCombo;
    float magnifierScale = 2.0f;
    ImageIcon blankIcon;
    ImageIcon warnIcon;
    ImageIcon errorIcon;

    private static String infoIconPath = "/icons/infoStatus.gif";
    // Resolved once when the class loads. The result is null if the icon is not on the classpath.
    private static URL infoIconUrl = EzyPdfApplet.class.getResource(infoIconPath);
    private static String errorIconPath ="/icons/errorStatus.gif";
    static URL errorIconUrl = EzyPdfApplet.class.getResource(errorIconPath);
    private static String warnIconPath ="/icons/warnStatus.gif";

    static {
        EzyPdfApplet.class.getResource(warnIconPath);
        String[] imageFormats =
        { "BMP", "GIF", "JPG", "JPEG", "PNG" };
        // These values exist from class load on, before any instance is built. Static initializers
        // run in textual order and the fields declared further down have no initializer of their
        // own, so the 1500 and 900 set here stand. Giving those fields an initializer would
        // overwrite these values.
        frameWidth = 1500;
        frameHeight = 900;
    }

    private JTextField pageCountField;
    private JTextField deviceField;
    private JTextField widthField;
    private JTextField heightField;
    private Action actionListener;
    private FileNameExtensionFilter pdfFilter;
    private FileNameExtensionFilter imageFilter;
    private FileNameExtensionFilter singlePageFilter;
    private FileNameExtensionFilter wmFilter;
    private int scaledWidth;
    private int scaledHeight;
    private int cropWidth;
    private int cropHeight;
    private double colorDistance;
    private String actualDevice = "";
    // Style value 1 is Font.BOLD.
    Font buttonFont = new Font("Tahoma", 1, 12);
    Cursor customCursor;
    private DbConnection dbSession;
    // Three entries, so valid indexes are 0 to 2.
    String[] scanModes = { "None", "Default", "Full" };
    String captureType = "C";
    String viewType = "C";
    boolean useCustomTransform = false;

    int layoutGap = 1;
    int columnCount = 4;
    String pendingText = "";
    DeviceCapabilitiesDialog capabilitiesDialog = null;
    String cropMode = "C";
    boolean adfEnabled = false;
    boolean autoDiscardBlank = false;
    boolean cropPendingC= false;
    boolean autoBrightEnabled = false;
    boolean autoRotateEnabled = false;
    boolean autoDeskewEnabled = false;
    private String currentEvent;

    private JLabel deviceLabel = new JLabel(" ");
    private JLabel pageSizeLabel = new JLabel(" ");
     private JLabel fontNameLabel = new JLabel(" ");
     private JLabel resolutionLabel = new JLabel(" ");
     private JLabel colorLabel = new JLabel(" ");
     private JLabel alignLabel = new JLabel(" ");
     private JLabel linkLabel = new JLabel(" ");
     private JLabel boldLabel = new JLabel(" ");
     private JLabel indentLabel = new JLabel(" ");
     private JLabel linkTextLabel = new JLabel(" ");
     private JLabel findLabel = new JLabel(" ");
    private JLabel ofLabel = new JLabel(" ");
     private JLabel widthLabel = new JLabel(" ");
     private JLabel heightLabel = new JLabel(" ");
     private JLabel pixelsWidthLabel = new JLabel(" ");
     private JLabel findFieldLabel = new JLabel(" ");
     private JTextField alignField = new JTextField(" ");
    private JTextField saveSpacer = new JTextField(" ");
    private JTextField saveDocSpacer = new JTextField(" ");
     private JTextField alignFieldVertical = new JTextField(" ");
     private JTextField boldField = new JTextField(" ");
     private JTextField deleteSpacer = new JTextField(" ");
     private JTextField deletePagesSpacer = new JTextField(" ");
     private JTextField magnifierSpacer = new JTextField(" ");
    private JTextField bulletField = new JTextField(" ");
     private JTextField numberField = new JTextField(" ");
     private JTextField indentField = new JTextField(" ");
     private JTextField cropReleaseField = new JTextField(" ");
     private JTextField cropSpacer = new JTextField(" ");
     private JTextField imageField = new JTextField(" ");
    private String vertSepPath = "/icons/vertSep.gif";
    // Instance fields initialize top to bottom, so vertSepUrl must come before vertSepIcon. That
    // single icon instance is then shared by all the separator labels below.
    private URL vertSepUrl = EzyPdfApplet.class.getResource(vertSepPath);
    private ImageIcon vertSepIcon = new ImageIcon(vertSepUrl);
    private JLabel titleLabel = new JLabel(vertSepIcon);
    JLabel magnifierLabel = new JLabel(vertSepIcon);
    private JLabel horizontalAlignLabel = new JLabel(vertSepIcon);
    private JLabel alignLabelHorizontal = new JLabel(vertSepIcon);
    private JLabel boldLabelHorizontal = new JLabel(vertSepIcon);
    private JLabel deleteSpacerLabel = new JLabel(vertSepIcon);
    private JLabel deletePagesSpacerLabel = new JLabel(vertSepIcon);
    private JLabel magnifierSpacerLabel = new JLabel(vertSepIcon);
    private JLabel bulletLabelHorizontal = new JLabel(vertSepIcon);
    private JLabel cropSpacerLabel = new JLabel(vertSepIcon);
    private JLabel imageLabelHorizontal = new JLabel(vertSepIcon);
private String lastAction2 = " ";
    private boolean toolbarHidden = false;

    private String showTopToolbar = "Y";
    private String fontRowVisible = "N";
    String cropFlag = "Y";
    private String fontNameEnabled = "Y";
    private String fontSizeEnabled = "Y";
    String previewEnabled = "Y";
    private String alignEnabled = "Y";
    private String colorEnabled = "Y";
    private String showPageSize = "Y";
    private String indentEnabled = "N";
    private String showAutoCropOnAcquire = "N";

    private String copyEnabled = "Y";
    private int viewerBarWidth;
    private int viewerBarHeight;
    private int viewerMaxWidth;
    private int panelHeight = 0;
    private String layoutMode = "HORIZONTAL";
    private boolean allHidden = false;
    private String showBottomToolbar = "Y";
    private String boldFlag = "N";
    private String italicFlag = "Y";
    private String showSaveDocBtn = "Y";
    private String alignFlag = "Y";
    private String listFlag = "Y";
    private String indentFlag = "Y";
    private String linkFlag = "Y";
    private String imageFlag = "Y";
    private String showMagnifierCtrls = "Y";
    private String commentFlag = "Y";
    private String linkTextFlag = "Y";
    private String shapeFlag = "Y";
    private String showRestoreOrigBtn = "Y";
    private String helpFlag = "Y";
    private String printFlag = "N";
    private String autoCropFlag = "N";
    private String showDocPanel = "Y";
    private String rowOneFlag = "N";
    private String rowTwoFlag = "Y";
    private String rowThreeFlag = "Y";
    private String showStatusBar = "Y";
    private String showInfoWarnMsg = "Y";
    private String showAssistMsg = "Y";
    boolean atPageEdge = false;
    private String extraFlag = "Y";
    private String whereClause = "";
    private String docKey = "";
    private String docValue = "";
    int offsetX = 0;
    int offsetY = 0;
    int magnifierSize = 300;
    Color defaultColor = Color.BLUE;
    // Dark red, RGB 153, 0, 0. The warning colour below is brown-orange, RGB 166, 83, 0.
    Color errorColor = new Color(153, 0, 0);
    Color warnColor = new Color(166, 83, 0);
    private boolean docClosed = false;
    private String blobTable;
    private String keyColumn;
    private String valueColumn;
    private String lastErrorText = "";
    private boolean cropLocked = false;
    private int defaultXResolution = 200;
    private int defaultYResolution = 200;
    boolean acquired = false;
    private ArrayList pageSizeValues = new ArrayList();
    private ArrayList pageSizeLabels = new ArrayList();
    private boolean loadingPageSize = false;
    private String pageSizeDefault = null;

    private static URL logoUrl;
    private int viewerHeight;

    private String selectedFolderPath;
    public static int frameWidth;
    public static int frameHeight;
    String uploadPath = "";
    String uploadUrl = "";
    String uploadFolder = "";

    // Every field initializer above has run before this body starts.
    public EzyPdfApplet( DbConnection dbSession) {
        // BorderLayout is chosen here because JPanel's default layout would be FlowLayout.
        super(new BorderLayout());
          ImageIcon loadingIcon = new ImageIcon(this.getClass().getResource("/icons/workingWarn.gif"));
        // The icon lookups here are not guarded, so each of these images must be on the classpath
        // when the panel is built.
        blankIcon = new ImageIcon(this.getClass().getResource("/icons/infoStatus.gif"));
        warnIcon = new ImageIcon(this.getClass().getResource("/icons/warnStatus.gif"));
        errorIcon = new ImageIcon(this.getClass().getResource("/icons/errorStatus.gif"));
        pdfFilter = new FileNameExtensionFilter("PDF files", "pdf");
        // Accepts tif and tiff. The single-page and watermark filters below leave them out.
        imageFilter = new FileNameExtensionFilter("Non-PDF Image files", "jpg", "jpeg", "gif", "bmp", "png", "tif", "tiff");
        singlePageFilter = new FileNameExtensionFilter("Single Page Image files", "jpg", "jpeg", "gif", "bmp", "png");
        wmFilter = new FileNameExtensionFilter("Watermark Image files", "jpg", "jpeg", "gif", "bmp", "png");

        // The look and feel is set only after super() and all field initializers have run. The
        // labels and text fields created in the field declarations were therefore built under the
        // previous look and feel. The setting is global, so it also applies to every component
        // created later anywhere in the program.
        try {
        javax.swing.UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // keep the default look and feel
        }
        // This gray line border is drawn around the whole panel, outside any child borders.
        this.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        // Stored without a null check, so whatever is passed is kept as is.
        this.dbSession = dbSession;

        // Class.getResource returns null rather than throwing when the file is absent. This catch
        // therefore sees only other failures, and a missing logo leaves logoUrl null. Because the
        // field is static, each new instance overwrites it.
        try {
            logoUrl = this.getClass().getResource("/icons/EPC_WM.png");
        } catch (Exception ex) {
            System.err.println("WatermarkImage URL Creation EXCEPTION: " + "\n\t" +
                               ex.getMessage());
        }

        // Lays out and repaints once the border and fields are set, so the first display reflects
        // them.
        validate();
        this.repaint();
        // Created last, so every field and the look and feel are already in place when the
        // dispatcher receives this.
        actionListener = new ActionDispatcher(this);
    }

}

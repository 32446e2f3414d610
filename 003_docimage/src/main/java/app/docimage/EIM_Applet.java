package app.docimage;

import app.fileupload.DbConnection;

import java.awt.BorderLayout;
import java.io.File;
import java.security.AccessController;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Start of the image document viewer. init() reads the page's parameters and checks the licence;
 * only when the check answers "OK" does it create the temp folder and build the viewer panel. The
 * page calls the public EIS_* methods; the panel's other public calls it reaches through
 * imageManager.
 */
@SuppressWarnings({"removal", "deprecation"})
public class EIM_Applet extends JApplet {
    /** "DIRECT" adds the Load Document and HTTP Upload buttons. */
    static String appletAccess = "";
    static DateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    static String indent = "     ";
    /** Origin of documents opened by EIS_openFilename: LF, SNF or URL, set by the page (EIS_openDBBLOB sets DB). */
    public String docSource = "LF";
    DocumentViewerPanel imageManager;
    String processCompleted = "N";

    private static final String[] TOOLBAR_OPTIONS = {"showTopToolbar", "showDocMgrBtn", "showCustomWMBtn",
        "showBottomToolbar", "showPrintCtrls", "showSaveDocPrefsBtn", "showSaveDocBtn", "showZoomCtrls",
        "showPageDispCtrls", "showRotationCtrls", "showDelPageCtrls", "showAddPgDocCtrls", "showMagnifierCtrls",
        "showCropCtrls", "showCropWhenMouseRel", "showImageEditCtrls", "showRestoreOrigBtn", "showClearDocBtn",
        "showReloadDocBtn", "showThumbnails", "showDocPanel", "showDocField", "showPageNavCtrls", "showDocInfo",
        "showStatusBar", "showInfoWarnMsg", "showAssistMsg"};

    private String param(String name, String otherwise) {
        String value = getParameter(name);
        return value == null ? otherwise : value;
    }

    @Override
    public void init() {
        appletAccess = param("access", "");
        docSource = param("docSource", "LF");
        String licence = ImageUtils.formatRecord(param("company", ""), param("bundleID", ""), param("version", ""),
                param("serviceIP", ""));
        ImageUtils.log("EIM_Applet init(), licence check: " + licence);
        if (!"OK".equals(licence)) {
            getContentPane().add(new JLabel(" " + licence), BorderLayout.NORTH);
            return;
        }
        new File(DocumentViewerPanel.tempFilesDir).mkdirs();

        DbConnection config = new DbConnection();
        config.setConnectionParams(param("dbHost", ""), param("dbPort", ""), param("dbSid", ""), param("dbUser", ""),
                param("dbPassword", ""));
        config.setBlobLocation(param("blobTable", ""), param("blobColumn", ""), param("blobPk", ""));
        try {
            SwingUtilities.invokeAndWait(new PanelBuildTask(this, config));
        } catch (Exception e) {
            System.err.println("EIM_Applet init(), EXCEPTION: " + e);
        }
    }

    // Settings first, as initImageManager reads them; showThumbnails, which shows or hides the
    // thumbnail panel at once, after it has built that panel. The refit runs once the panel shows.
    void buildPanel(DbConnection config) {
        imageManager = new DocumentViewerPanel(config);
        imageManager.setHeaderText(param("layout", "HORIZONTAL"));
        for (String option : TOOLBAR_OPTIONS) {
            String value = getParameter(option);
            if (value != null && !"showThumbnails".equals(option)) {
                imageManager.setToolbarOption(option, value);
            }
        }
        getContentPane().add(imageManager, BorderLayout.CENTER);
        imageManager.initImageManager();
        if (getParameter("showThumbnails") != null) {
            imageManager.setToolbarOption("showThumbnails", getParameter("showThumbnails"));
        }
        if (getParameter("uploadUrl") != null) {
            imageManager.setUrlFormValues(getParameter("uploadUrl"), param("uploadFolder", "/"));
        }
        imageManager.addHierarchyListener(new PanelShownListener(imageManager));
    }

    public void EIS_openFilename(String fileName) {
        AccessController.doPrivileged(new OpenFileAction(this, fileName));
    }

    public void EIS_openDBBLOB(String key) {
        AccessController.doPrivileged(new OpenDbBlobAction(this, key));
    }

    public String EIS_saveDocLNF(String folder, String fileName, String startPage, String endPage) {
        AccessController.doPrivileged(new SaveDocumentAction(this, folder, fileName, startPage, endPage));
        return processCompleted;
    }

    public String EIS_selectFile() {
        return (String) AccessController.doPrivileged(new SelectFileAction(this));
    }
}

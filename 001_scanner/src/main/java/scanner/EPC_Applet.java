package scanner;

import app.fileupload.DbConnection;

import java.awt.BorderLayout;
import java.security.AccessController;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JApplet;

/**
 * The scanner's start: the applet the web page holds. init() reads the parameters, runs the
 * licence check and, only when it answers OK, builds the scanning panel (imageManager). The page
 * reaches the panel's public calls through imageManager; the EIS_* calls below run the save and
 * insert jobs as privileged actions and flag their end in processCompleted.
 */
@SuppressWarnings({"serial", "removal"})
public class EPC_Applet extends JApplet {
    static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    static String logIndent = "     ";
    // "N" while an EIS job runs, "Y" after it.
    public String processCompleted = "Y";
    public ScanPanel imageManager;

    // The panel settings the page may pass, each handed to applySetting under its own name.
    static final String[] SETTINGS = { "showTopToolbar", "showDevMgrCtrls", "showDeviceName", "showDevPropsBtn",
        "showImageType", "showResolution", "showPageSize", "showHideDeviceUI", "showAutoCropOnAcquire",
        "showAddPgDevCtrls", "showCustomWMBtn", "showBottomToolbar", "showSaveDocPrefsBtn", "showSaveDocBtn",
        "showZoomCtrls", "showPageDispCtrls", "showRotationCtrls", "showDelPageCtrls", "showAddPgDocCtrls",
        "showMagnifierCtrls", "showCropCtrls", "showCropWhenMouseRel", "showImageEditCtrls", "showRestoreOrigBtn",
        "showClearDocBtn", "showThumbnails", "showDocPanel", "showPageNavCtrls", "showDocInfo", "showStatusBar",
        "showInfoWarnMsg", "showAssistMsg" };

    public void init() {
        ImageWatermark.logLine(dateFormat.format(new Date()) + logIndent + "EPC_Applet init()");
        String status = ImageWatermark.composeValue(getParameter("licensee"), getParameter("licenseKey"),
                getParameter("productKey"), getDocumentBase() == null ? "" : getDocumentBase().getHost());
        if (!"OK".equals(status)) {
            ImageWatermark.logLine(logIndent + "Licence check: " + status);
            return;
        }
        startPanel();
    }

    /**
     * Builds the panel as the licence check allows: the panel, its layout, the viewer, the page's
     * settings, then the device settings the page passes.
     */
    final void startPanel() {
        DbConnection db = new DbConnection();
        db.setConnectionParams(param("dbHost"), param("dbPort"), param("dbSid"), param("dbUser"), param("dbPassword"));
        db.setBlobLocation(param("blobTable"), param("blobColumn"), param("blobPk"));
        imageManager = new ScanPanel(db);
        if (getParameter("layoutMode") != null)
            imageManager.setLayoutMode(getParameter("layoutMode"));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(imageManager, BorderLayout.CENTER);
        imageManager.initImageManager();
        for (String name : SETTINGS) {
            if (getParameter(name) != null)
                imageManager.applySetting(name, getParameter(name));
        }
        imageManager.showPanel();

        if ("Y".equalsIgnoreCase(getParameter("selectDefaultDevice")))
            imageManager.selectDefaultDevice();
        if (getParameter("resolution") != null)
            imageManager.setResolution2(getParameter("resolution"));
        if (getParameter("imageType") != null)
            imageManager.setImageType2(getParameter("imageType"));
        if (getParameter("hideDeviceUI") != null)
            imageManager.setHideDeviceUi(getParameter("hideDeviceUI"));
        if (getParameter("autoCropOnAcquire") != null)
            imageManager.setAutoCropOnAcquire2(getParameter("autoCropOnAcquire"));
        if (getParameter("cropWhenMouseReleased") != null)
            imageManager.setCropWhenMouseReleased2(getParameter("cropWhenMouseReleased"));
        if (getParameter("pageSize") != null)
            imageManager.setPreferredPageSize2(getParameter("pageSize"));
        if (getParameter("docFormat") != null)
            imageManager.setDocFormat(Integer.parseInt(getParameter("docFormat")));
        if (getParameter("uploadUrl") != null && getParameter("uploadFolder") != null)
            imageManager.setUploadUrlAndFolder(getParameter("uploadUrl"), getParameter("uploadFolder"));
        if (getParameter("autoStartCapture") != null)
            imageManager.autoStartCapture(getParameter("autoStartCapture"));
        validate();
    }

    private String param(String name) {
        return getParameter(name) == null ? "" : getParameter(name);
    }

    /** Uploads pages start..end as a PDF named file into the server folder. */
    public void EIS_saveDocURL(String folder, String file, String start, String end) {
        AccessController.doPrivileged(new SaveDocUrlAction(this, folder, file, start, end));
    }

    /** Inserts pages start..end as a PDF into the BLOB table under key. */
    public void EIS_InsertBLOB(String key, String start, String end) {
        AccessController.doPrivileged(new InsertBlobAction(this, key, start, end));
    }
}

package app.fileupload;

import java.io.File;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * The PDF viewer's start. init() reads the parameters (dbHost, dbPort, dbSid, dbUser, dbPassword,
 * blobTable, blobColumn, blobPk, docOrigins, showDocMgrBtn, showPrintBtn, showSaveBtn,
 * showAnnotCtrls, uploadUrl, uploadFolder, pageMode), creates the temp folder and builds the panel.
 * A web page makes the panel's public calls through this applet.
 */
@SuppressWarnings("removal")
public class EPM_Applet extends JApplet {

    // Document Origins: LF (local folder), SNF (shared network folder), DB, URL
    public static String docOrigin = "LF";
    PdfViewerPanel viewer;
    DbConnection dbSettings = new DbConnection();

    @Override
    public void init() {
        // The database open and the upload keep their temp files here.
        new File(PdfViewerPanel.tempFilesDirectory).mkdirs();
        dbSettings.setConnectionParams(param("dbHost"), param("dbPort"), param("dbSid"), param("dbUser"), param("dbPassword"));
        dbSettings.setBlobLocation(param("blobTable"), param("blobColumn"), param("blobPk"));
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    buildViewer();
                }
            });
        } catch (Exception e) {
            System.err.println("EPM_Applet init EXCEPTION: " + e);
        }
    }

    private void buildViewer() {
        viewer = new PdfViewerPanel(dbSettings);
        // The panel's toolbar must exist before setParamValue.
        viewer.buildPanel();
        if (!param("docOrigins").isEmpty()) {
            viewer.supportedOrigins = param("docOrigins");
        }
        String[] tags = {"EIS_showDocMgrBtn", "EIS_showPrintBtn", "EIS_showSaveBtn", "EIS_showAnnotCtrls"};
        for (String tag : tags) {
            String value = param(tag.substring(4));
            if (!value.isEmpty()) {
                viewer.setParamValue(tag, value);
            }
        }
        if (!param("uploadUrl").isEmpty() && !param("uploadFolder").isEmpty()) {
            viewer.setUrlFormValues(param("uploadUrl"), param("uploadFolder"));
        }
        if (!param("pageMode").isEmpty()) {
            viewer.setPageMode(param("pageMode"));
        }
        getContentPane().add(viewer);
    }

    private String param(String name) {
        String value = getParameter(name);
        return value == null ? "" : value.trim();
    }

    public void setUrlFormValues(String uploadUrl, String uploadFolder) {
        viewer.setUrlFormValues(uploadUrl, uploadFolder);
    }

    public String selectFile() {
        return viewer.selectFile();
    }

    public void setParamValue(String paramTag, String paramValue) {
        viewer.setParamValue(paramTag, paramValue);
    }

    /**
     * Opens a PDF from a path or a URL; the origin follows the name as the Document Manager's
     * options do (http:// or https:// is URL, \\ is SNF, else LF).
     */
    public void loadDocument(String filename) {
        String name = filename.toLowerCase();
        if (name.startsWith("http://") || name.startsWith("https://")) {
            docOrigin = "URL";
        } else if (filename.startsWith("\\\\")) {
            docOrigin = "SNF";
        } else {
            docOrigin = "LF";
        }
        viewer.loadDocument(filename);
    }

    public void loadDbDocument(String keyValue) {
        docOrigin = "DB";
        viewer.loadDbDocument(keyValue);
    }

    public void updateDocument() {
        viewer.updateDocument();
    }

    public void setPageMode(String pageMode) {
        viewer.setPageMode(pageMode);
    }
}

/*
 * Shows PDF documents in a Swing panel that wraps a PDFNotesBean viewer, adds its own toolbar and
 * a status line, and writes edited documents back to where they came from. A document can be
 * loaded from a local path or an http(s) URL with loadDocument, or from a database BLOB:
 * openDbBlobInternal turns pipe-separated keys into a parameterised WHERE clause, openBlob writes
 * the BLOB to a temp file, and loadDocument then displays that file. updateDocument picks the save
 * path from EPM_Applet.docOrigin: the bean saves in place, updateBLOB updates the database row, or
 * updateURL hands off to UrlUploader. The fields whereClause, whereValues and docFileBase are
 * filled at load time and reused when saving, and loadStatus and lastErrorMessage carry results
 * from one method to the next. buildPanel must run before any method that touches the viewer, the
 * toolbar or the status label.
 */
package app.fileupload;

import scanner.AppConfig;

import app.docimage.ImageUtils;

import com.qoppa.pdf.IWatermark;
import com.qoppa.pdf.PDFException;
import com.qoppa.pdfNotes.PDFNotesBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The KeyListener handlers are empty, and loadDocument removes this panel from the viewer's key
 * listeners before each load.
 */
public class PdfViewerPanel extends JPanel implements KeyListener {

    // Deployment Modes: FRONTEND, DIRECT
    private static String deploymentMode = "FRONTEND";
    /**
     * A single-selection chooser that every selectFile call reuses.
     */
    private JFileChooser fileChooser;
    ImageIcon workingIcon = new ImageIcon(getClass().getResource("/icons/workingWarn.gif"));
    private ImageIcon infoIcon = new ImageIcon(getClass().getResource("/icons/infoStatus.gif"));
    private static String errorIconPath = "/icons/errorStatus.gif";
    /**
     * Resolved once when the class loads; isDocumentOpened uses it for the icon in its error
     * dialog.
     */
    static URL errorIconUrl = PdfViewerPanel.class.getResource(errorIconPath);
    private static String warnIconPath = "/icons/warnStatus.gif";
    static URL warnIconUrl = PdfViewerPanel.class.getResource(warnIconPath);
    private ImageIcon errorIcon = new ImageIcon(getClass().getResource("/icons/errorStatus.gif"));
    private JPanel contentPanel;
    private JPanel statusPanel;
    private JPanel toolbarPanel;      
    private JPanel footerPanel;
    public static String pendingStatus = "";
    FileOpenDialog docManagerDialog = new FileOpenDialog("PDF");

    /**
     * Supplies the connection, the BLOB table, column and key column, and tag, which openBlob uses
     * as the path of the file it writes.
     */
    DbConnection dbSettings;

    private Font smallFont = new Font("Tahoma", Font.BOLD, 12);
    private Font largeFont = new Font("Tahoma", Font.BOLD, 14);
    /**
     * Holds "OK", "NODATA", "EMPTYBLOB" or an exception message; openBlob and loadDocument set it,
     * and openDbBlobInternal checks it in that order.
     */
    String loadStatus;
    PDFNotesBean pdfViewer = null;
    /**
     * Records the last path or URL passed to loadDocument, even when that load failed.
     */
    String currentFilePath = null;
    /**
     * The last key string passed to openDbBlobInternal.
     */
    String dbKeyValue;
    /**
     * Assigned only in buildPanel, and only for version codes TV or DUV; readPngImage opens it.
     */
    private URL watermarkUrl;
    private IWatermark watermark;

    private String logIndent = "     ";
    String fileLogIndent = "           ";

    private DateFormat timestampFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private String tempDirectory = System.getProperty("java.io.tmpdir");
    private static String userHome = System.getProperty("user.home");
    /**
     * Resolves to the user's home plus "/.EPM".
     */
    private static String appDataDirectory = userHome + "/.EPM";
    /**
     * The trailing slash is needed because file names are appended directly, e.g.
     * "/home/u/.EPM/tempfiles/" + "Doc_12.pdf".
     */
    static String tempFilesDirectory = appDataDirectory + "/tempfiles/";
    // Source Document (PDF) Origins
    public String supportedOrigins = "FBC,LCM,SNF,URL";
    private JButton docManagerButton = null;
    private JButton closeButton = null;
    private JButton reloadButton = null;
    private JButton singlePageButton = null;
    private JButton continuousButton = null;
    private JButton facingButton = null;
    private JButton facingContinuousButton = null;
    /**
     * Its text doubles as the "document is open" flag: loadDocument fills it only on success,
     * clearDocument empties it, and isDocumentOpened reads it.
     */
    JTextField docNameField = null;

   // Parameter values
    private String showDocMgrButton = "N";
    /**
     * These flags take "Y" or "N"; updateToolbarVisibility leaves a control as it is for any other
     * value.
     */
    private String showPrintButton = "Y";
    private String showSaveButton = "N";
    private String showAnnotButton = "Y";
  
    // Toolbar Components
    private JToolBar mainToolbar = null;
    private String separatorIconPath = "/icons/vertSep.gif";
    private URL separatorIconUrl = PdfViewerPanel.class.getResource(separatorIconPath);
    private ImageIcon separatorIcon = new ImageIcon(separatorIconUrl);
    /**
     * A single label instance, hidden and shown together with the Document Manager button.
     */
    private JLabel separatorLabel = new JLabel(separatorIcon);
    private JLabel documentLabel = null;

    JLabel statusLabel;

   // Status Message variables
    String lastErrorMessage;

    /**
     * Shared by all custom toolbar buttons, which it tells apart by their action commands.
     */
    private Action actionListener;
    public static int defaultWidth = 1500;
   public static int defaultHeight = 900;
    // Colors
    Color infoColor = Color.BLUE;
    private Color errorColor = new Color(153, 0, 0);    // Dark Red
    Color warnColor = new Color(166, 83, 0);    // Burnt Orange
    /**
     * Built as "col = ?" terms joined by " and ", with whereValues bound in the same order;
     * updateBLOB reuses both, so the last load decides which row an update changes.
     */
    String whereClause = "";
    private List<Object> whereValues = new ArrayList<Object>();
    /**
     * Made of "Doc_" plus the key values joined by "_", with quotes removed, e.g. "Doc_12_A"; it
     * names the temp file for the download and the "_upd" file for the upload.
     */
    String docFileBase = "";

    // Blob Retrieval
    private Blob imageBlob = null;
    /**
     * Set from the int cast of Blob.length(); openDbBlobInternal treats zero as a failed load.
     */
    int blobLength;

    // URL Form Parameters
    String urlUploadPath = "";
    /**
     * Set by loadDocument only when the document origin is URL.
     */
    private String urlFileName = "";
    String uploadUrl = "";
    String uploadFolder = "";

    /**
     * Builds only the chooser and the action listener; the visible parts come from buildPanel,
     * which callers must invoke afterwards.
     */
    public PdfViewerPanel(DbConnection dbSettings) {
        super(new BorderLayout());
        new ImageIcon(getClass().getResource("/icons/warnStatus.gif"));

        this.setVisible(false);
        this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        this.dbSettings = dbSettings;

        try {
            // If the system look and feel cannot be set, the exception is swallowed and Swing's
            // default stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        // Created here rather than in buildPanel because createToolbarButton attaches it to every
        // button it makes.
        actionListener = new ToolbarActionListener(this);
        ImageUtils.log("User Temp Folder: " + tempDirectory);

        this.setOpaque(true);
        this.setVisible(true);
    }

   /**
 * Sets the URL and Destination Folder for file uploads
  * @param uploadURL
  * @param uploadDestFolder
 */
    public final void setUrlFormValues(String uploadURL, String uploadDestFolder) {
        this.uploadUrl = uploadURL;
        // Backslashes become slashes first, so that the "//" collapse on the next line also
        // catches doubled backslashes: "\\srv\share" becomes "//srv/share", then "/srv/share".
        this.uploadFolder = uploadDestFolder.replace("\\", "/");
        // String.replace works left to right without overlaps, so "///" becomes "//" and not "/".
        this.uploadFolder = uploadFolder.replace("//", "/");
        // uploadDestFolder must not be empty: charAt(-1) would throw
        // StringIndexOutOfBoundsException.
        String lastChar = Character.toString(uploadFolder.charAt(uploadFolder.length() - 1));
        if (!lastChar.equals("/")) {
            // Ensures a trailing slash so file names can be appended, e.g. "/data/up" becomes
            // "/data/up/".
            uploadFolder += "/";
        }
        ImageUtils.log(logIndent + "EIS_setURLFormValues(), uploadURL: " + uploadUrl + ", uploadDestFolder: " + uploadFolder);
    }

   /**
    * File explorer - prompts the user to select a file and return the selected value.
  * @return Returns the selected File's filepath as a String
  */
    public final String selectFile() {
        String filename = "";
        // The PDF filter is set again on every call, and FILES_ONLY stops folders from being
        // chosen.
        fileChooser.setFileFilter(pdfFileFilter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // A null parent centres the modal dialog on the screen; a cancel or error leaves filename
        // as "", which is what the caller receives.
        int result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            filename = fileChooser.getSelectedFile().toString();
        }
        ImageUtils.log(logIndent + "Selected File: " + filename);
        return filename;
    }

    /**
     * Although it is declared after selectFile, this field is initialised during construction, so
     * it is set before any call.
     */
    private FileNameExtensionFilter pdfFileFilter = new FileNameExtensionFilter("PDF files", "pdf");

    /**
     * Builds the panel: the viewer bean, the toolbar, the status bar and the footer
     */
    public final void buildPanel() {
        // contentPanel holds the viewer in the centre and the status bar to the south;
        // toolbarPanel and the optional footer go directly on this panel.
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEtchedBorder());
        pdfViewer = new PDFNotesBean();
        pdfViewer.setKey("YOUR_QOPPA_LICENSE_KEY");
        // Show/Hide Buttons in the Built-in Toolbar, depending on enableOpenButton
       String enableOpenButton = "OFF"; // OpenFile button on the Viewer Toolbar disabled
        
        // enableOpenButton is a fixed local "OFF", so the else branch always runs;
        // updateToolbarVisibility can show Save again if showSaveButton is "Y".
        if (enableOpenButton.equalsIgnoreCase("ON")) {
            pdfViewer.getToolbar().getjbOpen().setVisible(true);
        } else {
            pdfViewer.getToolbar().getjbOpen().setVisible(false);              
            pdfViewer.getEditToolbar().getjbSave().setVisible(false);
        }
        // These four annotation tools are hidden permanently; showAnnotButton only toggles the
        // annotation toolbar as a whole.
        pdfViewer.getAnnotToolbar().getjbPencil().setVisible(false);
        pdfViewer.getAnnotToolbar().getjbCloud().setVisible(false);
         pdfViewer.getAnnotToolbar().getjbTypeWriter().setVisible(false);
        pdfViewer.getAnnotToolbar().getjbCreateSignField().setVisible(false);

        pdfViewer.setVisible(true);
        pdfViewer.validate();
        pdfViewer.repaint();

        contentPanel.add(pdfViewer, BorderLayout.CENTER);

        // The watermark is installed only for version codes TV and DUV; watermarkUrl is assigned
        // first because readPngImage opens it.
        if (AppConfig.getVersionCode().equals("TV") || AppConfig.getVersionCode().equals("DUV")) {
            watermarkUrl = this.getClass().getResource("/icons/EPM_WM.png");
            watermark = new ViewerWatermark(this);
            pdfViewer.setWatermark(watermark);
        }

        mainToolbar = new JToolBar();
        toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.Y_AXIS));

        // Document Manager Button - show or hide based on showDocMgrBtn parameter
        docManagerButton = new JButton("Document Manager... ");
        // The action listener dispatches this command, and Alt+O triggers it.
        docManagerButton.setActionCommand("EIS_open");
         docManagerButton.setMnemonic(KeyEvent.VK_O);
        docManagerButton.setIconTextGap(5);
        docManagerButton.setMargin(new Insets(2, 2, 2, 2));
         docManagerButton.setBackground(new Color(233,233,233));       
        docManagerButton.setForeground(Color.DARK_GRAY);
         URL iconUrl = PdfViewerPanel.class.getResource("/icons/openFile.gif");
 
        docManagerButton.setIcon(new ImageIcon(iconUrl));
          URL disIconUrl = PdfViewerPanel.class.getResource("/icons/openFile_off.gif");
         docManagerButton.setDisabledIcon(new ImageIcon(disIconUrl));

        docManagerButton.addActionListener(actionListener);
        mainToolbar.add(docManagerButton);

        // separator
         mainToolbar.add(separatorLabel);

        // Document Name Label and TextField
        documentLabel = new JLabel(" Document: ");
        mainToolbar.add(documentLabel);

        docNameField = new JTextField(50);
        docNameField.setEditable(false);
        // Capping the maximum size at the preferred size of 50 columns keeps the field from
        // stretching across the toolbar.
        docNameField.setMaximumSize(docNameField.getPreferredSize());
        docNameField.setHorizontalAlignment(JTextField.LEFT);
        docNameField.setFont(smallFont);
        mainToolbar.add(docNameField);

        // Blank label for separation
        mainToolbar.add(new JLabel("     "));

        // Close Button
        closeButton = createToolbarButton("clearDoc", "EIS_close", KeyEvent.VK_C, "Close Document");         
        // Sends "EIS_close" (Alt+C); the reload button below sends "EIS_reloadDoc" (Alt+R).
        mainToolbar.add(closeButton);

        // Reload Button
        reloadButton = createToolbarButton("reloadDoc", "EIS_reloadDoc", KeyEvent.VK_R, "Reload Last Opened Document");          
        mainToolbar.add(reloadButton);

        // Separator
        mainToolbar.addSeparator();

        // EIS_singlePgView
        singlePageButton = createToolbarButton("singlePage", "EIS_singlePgView", -1, "Single Page View");        
        // A mnemonic of -1 tells createToolbarButton to set no keyboard shortcut; the four
        // view-mode buttons use it.
        mainToolbar.add(singlePageButton);  // single page

        // EIS_singlePgContView
        continuousButton = createToolbarButton("continuous", "EIS_singlePgContView", -1, "Single Page Continuous View"); 
        mainToolbar.add(continuousButton);  // continuous

        // EIS_twoPgsView
        facingButton = createToolbarButton("facing", "EIS_twoPgsView", -1, "Two Pages View"); 
        facingButton.addActionListener(actionListener);
        mainToolbar.add(facingButton);   //twopage

        // EIS_twoPgsContView
         facingContinuousButton = createToolbarButton("facingContinuous", "EIS_twoPgsContView", -1, "Two Pages Continuous View");
        mainToolbar.add(facingContinuousButton);

        // Update Document button, only in DIRECT deployment mode
        if (deploymentMode.equals("DIRECT")) {
            // deploymentMode is private, starts as "FRONTEND" and is never reassigned in this
            // class, so this button is added only if that value changes.
            mainToolbar.add(createToolbarButton("openFile", "updateDocument", -1, "Update Document"));
        }

        mainToolbar.setFloatable(false);
        mainToolbar.setRollover(true);
        mainToolbar.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        mainToolbar.setAlignmentX(0);
          toolbarPanel.add(mainToolbar, BorderLayout.NORTH);
         this.add(toolbarPanel, BorderLayout.NORTH);

        // Show/Hide Buttons depending on corresponding Parameter values
        updateToolbarVisibility();

        // Status Panel
        statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The status bar sits below the viewer inside contentPanel.
        statusPanel.setBackground(new Color(230, 230, 230));
        statusLabel = new JLabel();

        // Status Label
        statusLabel.setForeground(infoColor);
        statusLabel.setFont(largeFont);
        // The long run of spaces reserves width in the FlowLayout so the status bar keeps its size
        // while empty; resetStatusLabel restores the same string.
        statusLabel.setText("                                                                                                                           ");
        statusLabel.setIcon(null);
        statusPanel.add(statusLabel);
        statusPanel.setVisible(true);
        contentPanel.add(statusPanel, BorderLayout.SOUTH);
        contentPanel.validate();
        contentPanel.repaint();

        // Footer Panel
        if (AppConfig.getVersionCode().equals("TV")) {
            // The footer with the version and run date is built only for version code TV.
            footerPanel = new JPanel();
            footerPanel.setBorder(BorderFactory.createEtchedBorder());
            footerPanel.setLayout(new BorderLayout());
            footerPanel.setBackground(Color.WHITE);
            JLabel versionLabel = new JLabel();
            versionLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
            versionLabel.setForeground(Color.DARK_GRAY);
            versionLabel.setHorizontalAlignment(JTextField.RIGHT);
             versionLabel.setText("Ezy PDF Manager " + AppConfig.getVersion() + ", " + AppConfig.getRunDate() + " ");
             footerPanel.add(versionLabel);
            this.add(footerPanel, BorderLayout.SOUTH);
        }

        this.add(contentPanel, BorderLayout.CENTER);
        this.setVisible(true);
        if (showDocMgrButton.equals("Y")) {
            docManagerButton.setEnabled(true);
        }
     }
     
    /**
    * Sets a viewer parameter value and updates the toolbar
    * @param paramTag Parameter tag
    * @param paramValue Value of parameter
    */
    public final void setParamValue(String paramTag, String paramValue) {
        // Tags are compared exactly; an unknown tag changes nothing, but visibility is refreshed
        // anyway.
        if ("EIS_showDocMgrBtn".equals(paramTag)) {
          showDocMgrButton = paramValue;
        } else if ("EIS_showPrintBtn".equals(paramTag)) {
            showPrintButton = paramValue;
        } else if ("EIS_showSaveBtn".equals(paramTag)) {
            showSaveButton = paramValue;
        } else if ("EIS_showAnnotCtrls".equals(paramTag)) {
            showAnnotButton = paramValue;
        }

        // Needs buildPanel to have run, because it uses the Document Manager button and the viewer
        // that buildPanel creates.
        updateToolbarVisibility();
      }

    /**
     * Shows or hides the toolbar controls according to the parameter values
     */
    private void updateToolbarVisibility() {
        // The comparison is case-sensitive: "y" or "" matches neither branch, so visibility stays
        // as it is.
        if (showDocMgrButton.equals("Y")) {
           docManagerButton.setVisible(true);
             separatorLabel.setVisible(true);
         } else if (showDocMgrButton.equals("N")) {
            docManagerButton.setVisible(false);             
             separatorLabel.setVisible(false);
        }

        // Print, Save and the annotation toolbar belong to the viewer bean's own toolbars; the
        // Document Manager button and separator are this panel's.
        if (showPrintButton.equals("Y")) {
            pdfViewer.getToolbar().getjbPrint().setVisible(true);
        } else if (showPrintButton.equals("N")) {
            pdfViewer.getToolbar().getjbPrint().setVisible(false);
        }

        if (showSaveButton.equals("Y")) {
            pdfViewer.getEditToolbar().getjbSave().setVisible(true);
        } else if (showSaveButton.equals("N")) {
            pdfViewer.getEditToolbar().getjbSave().setVisible(false);
        }

        if (showAnnotButton.equals("Y")) {
            pdfViewer.getAnnotToolbar().setVisible(true);
        } else if (showAnnotButton.equals("N")) {
            pdfViewer.getAnnotToolbar().setVisible(false);
        }
     }

    /**
     * Creates the custom buttons for the viewer toolbar
     * @param imageName name of icon resource
     * @param action Action command
     * @param mnemonic Keyboard combination for activating button
     * @param tooltip Tooltip text to display when cursor hovers over the button
     * @return JButton
     */
    private JButton createToolbarButton(String imageName, String action, int mnemonic, String tooltip) {
        // The icon comes from "/icons/<imageName>.gif", e.g. "clearDoc" gives
        // "/icons/clearDoc.gif".
        JButton button = new JButton();
        button.setActionCommand(action);
        button.setToolTipText(tooltip);
        // -1 is the "no mnemonic" value passed for the view-mode buttons.
        if (mnemonic != -1) {
           button.setMnemonic(mnemonic);
         }
        button.addActionListener(actionListener);
        String imgLocation = "/icons/" + imageName + ".gif";
        URL imageURL = PdfViewerPanel.class.getResource(imgLocation);
        button.setIcon(new ImageIcon(imageURL));
        return button;
     }

    /**
     * Resets the Status Label to its blank default
     */
    final void resetStatusLabel() {
        // Uses the same padding as buildPanel, in infoColor and with no icon, so the bar looks
        // empty but keeps its width.
        statusLabel.setText("                                                                                                                           ");
        statusLabel.setForeground(infoColor);
        statusLabel.setIcon(null);
        statusLabel.revalidate();
        statusLabel.repaint();
        // The whole panel is revalidated too, so a change in the label's width lays out again.
        revalidate();
        repaint();
    }

    /**
     * Set Status Label with message text
     * @param statusColor Color of status Label text
     * @param statusMsg Status message to be displayed
     * @param statusIcon Status Icon placed next to status Label
     */
    void refreshStatusLabel(Color statusColor, String statusMsg, Icon statusIcon) {
        // Every status change is logged before the label is updated.
        ImageUtils.log(logIndent + "refreshStatusLabel(), color: " + statusColor + ", statusMsg: " + statusMsg);
        // Set message text and display
        statusLabel.setForeground(statusColor);
        statusLabel.setText(statusMsg);
        statusLabel.setIcon(statusIcon);
        statusLabel.revalidate();
        statusLabel.repaint();
        revalidate();
        repaint();
    }

    /**
     * Set status label to Error message
     * @param errorMessage Error message to display
     */
    final void displayErrorMessage(String errorMessage) {
        // errorMessage must not be null; trim() is called on it.
        ImageUtils.log(logIndent + "displayErrMsg(), Msg: " + errorMessage);
        // Nothing to show if message is empty
        if (errorMessage.trim().isEmpty()) {
            return;
        }
        // Clearing also empties the document name, so after any shown error isDocumentOpened
        // reports that no document is open.
        clearDocument();
        refreshStatusLabel(errorColor, " " + errorMessage, errorIcon);
    }

    /**
     * Builds the WHERE Clause for Data Retrieval
     * @param keyName Key Column/s, '|' separated
     * @param keyValue Key Value/s, '|' separated
     */
    final void setWhereClause(String keyName, String keyValue) {
        // Names and values are paired by position, and StringTokenizer skips empty tokens, so
        // "12||A" gives two values; fewer values than names makes nextToken throw
        // NoSuchElementException, and extra values are ignored.
        StringTokenizer keyNameTokens = new StringTokenizer(keyName, "|");
        StringTokenizer keyValueTokens = new StringTokenizer(keyValue, "|");
        int i = 0;
        while (keyNameTokens.hasMoreTokens()) {
            // The first pair restarts the clause, values and file base, so keys from an earlier
            // load don't pile up. Example: names "ID|REV" and values "12|'A'" give "ID = ? and REV
            // = ?", values [12, "A"] and docFileBase "Doc_12_A".
            if (i == 0) {
                String recId = keyValueTokens.nextToken().trim();
                String keyColumn = keyNameTokens.nextToken().trim();
               whereClause = keyColumn + " = ?";
               whereValues.clear();
               whereValues.add(literalValue(recId));
               // Quotes are stripped only from the file name; the bound value comes from
               // literalValue.
               docFileBase = "Doc_" + recId.replace("'", "");
            } else {
                String recId = keyValueTokens.nextToken().trim();
                String keyColumn = keyNameTokens.nextToken().trim();
                whereClause += " and " + keyColumn + " = ?";
                whereValues.add(literalValue(recId));
                docFileBase += "_" + recId.replace("'", "");
            }
            i++;
        }
        ImageUtils.log(logIndent + "WHERE Clause: " + whereClause + ", values: " + whereValues);
     }

    /**
     * Converts a key value to the value bound in the WHERE clause: a quoted value becomes text, otherwise a number if possible
     */
    private static Object literalValue(String value) {
        // A value wrapped in single quotes is bound as text with doubled quotes collapsed, e.g.
        // "'O''Neil'" becomes "O'Neil"; a lone "'" is too short to count as quoted.
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        try {
            // Unquoted numeric text is bound as a number, e.g. "12.50" becomes BigDecimal 12.50
            // with its scale kept; "ABC" fails parsing and is bound as the string itself.
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Binds the WHERE clause values starting at the given parameter index
     */
    private void bindWhereValues(PreparedStatement ps, int firstIndex) throws SQLException {
        // firstIndex is 1 for the SELECT and 2 for the UPDATE, where parameter 1 is the BLOB
        // stream.
        for (int i = 0; i < whereValues.size(); i++) {
            ps.setObject(firstIndex + i, whereValues.get(i));
        }
    }

    /**
     * Loads the database document in a background thread
     */
    public final void loadDbDocument(String keyValue) {
        // Returns at once; the loading runs on the new thread.
        new DocumentLoaderThread(this, keyValue).start();
     }

    /**
     * Downloads the BLOB document from the database to a File
     */
    final void openBlob() {
        ImageUtils.log(logIndent + "EIS_OpenBLOB()");
        // Reset so that a blob from an earlier load cannot be written if this query finds nothing.
        this.imageBlob = null;
         lastErrorMessage = "";
        try {
             // Connect to the database
            lastErrorMessage = dbSettings.connect();
            if (!lastErrorMessage.trim().isEmpty()) {
                refreshStatusLabel(errorColor, " " + lastErrorMessage, errorIcon);
                return;
            }

             // The table and column names come from the settings and are joined into the SQL,
             // while the key values go in as bound parameters.
             String sourceSQL = "SELECT " + dbSettings.blobColumn + " FROM " + dbSettings.blobTable + " where " + whereClause;
            ImageUtils.log(logIndent + "SQL: " + sourceSQL);
            loadStatus = "OK";
            try {
                PreparedStatement ps = this.dbSettings.connection.prepareStatement(sourceSQL);
                bindWhereValues(ps, 1);
                ResultSet rs = ps.executeQuery();
                 // No Data Found
                if (!rs.isBeforeFirst()) {
                    ImageUtils.log(logIndent + "NO DATA FOUND");
                    loadStatus = "NODATA";
                    return;
                }

                // If several rows match, the loop keeps the BLOB from the last row.
                while (rs.next()) {
                    imageBlob = rs.getBlob(dbSettings.blobColumn);
                    // A SQL NULL column comes back as null and is reported as EMPTYBLOB.
                    if (this.imageBlob == null) {
                        ImageUtils.log(logIndent + "EMPTY BLOB Column");
                        loadStatus = "EMPTYBLOB";
                        return;
                    }
                    blobLength = (int) imageBlob.length();
                    ImageUtils.log(logIndent + "Image Data Length: " + blobLength);
                }
             } catch (SQLException sqe) {
                // The SQL message goes into loadStatus and is shown at once, while
                // lastErrorMessage stays empty.
                System.err.println("OpenBLOB EXCEPTION: " + sqe.getMessage());
                loadStatus = sqe.getMessage();
                displayErrorMessage(loadStatus);
                return;
            }

            // Write the BLOB to the target file
            File targetFile = new File(dbSettings.tag);
            FileOutputStream out = new FileOutputStream(targetFile);
            // Blob.getBytes counts positions from 1, so this reads the whole BLOB of blobLength
            // bytes.
            out.write(imageBlob.getBytes(1, blobLength));
            out.close();
         } catch (Exception e) {
            // Failures outside the query, such as connecting or writing the file, land here;
            // openDbBlobInternal sees the non-empty lastErrorMessage and stops.
            lastErrorMessage = e.getMessage();
            displayErrorMessage(lastErrorMessage);
            System.err.println("openBLOB EXCEPTION: " + lastErrorMessage);
        }
    }      

   /**
     * Save the document back to its source.
     */
    public final void updateDocument() {
        // docOrigin comes from the static field on EPM_Applet, and the save path below depends on
        // it.
        ImageUtils.log(logIndent + "EIS_UpdateDocument(), docOrigin: " + EPM_Applet.docOrigin + ", PDFManager.getPageCount(): " + this.pdfViewer.getPageCount());
        lastErrorMessage = "";

        // Make sure a document has been loaded and the viewer has not been cleared
        if (this.pdfViewer.getPageCount() == 0) {
            refreshStatusLabel(errorColor, "Document has not been loaded or has been cleared. Reload or load another document.", this.errorIcon);
            return;
        }

        // Check if document has been modified
        if (!this.pdfViewer.isModified()) {
            refreshStatusLabel(infoColor, "Document has NOT been modified.", this.infoIcon);
            return;
        }
                 
        // Check if we have Local Folder or Shared Network Folder document origins
        if (EPM_Applet.docOrigin.equals("LF") || EPM_Applet.docOrigin.equals("SNF")) {
            boolean docSaved = this.pdfViewer.save();
            if (docSaved) {
                String docOriginLabel = EPM_Applet.docOrigin.equals("SNF") ? "Shared Network Folder" : "Local Folder";
                refreshStatusLabel(infoColor, "PDF Document successfully updated in " + docOriginLabel, this.infoIcon);
                return;
            }
        } else {           
               // DB documents go to updateBLOB and URL documents to updateURL; any other origin
               // does nothing.
               if (EPM_Applet.docOrigin.equals("DB")) {
              this.updateBLOB();
           } else if (EPM_Applet.docOrigin.equals("URL")) {               
              this.updateURL();
           }
           }
          }
              

    /**
     * Saves the modified document to a temp file and writes it back to the BLOB column
     */
    private void updateBLOB() {
        ImageUtils.log(logIndent + "updateBLOB()");
        // Save modified document to a temp file
        String tempFileName = tempFilesDirectory + this.docFileBase + "_upd.pdf";
        File file = null;
        try {
            // Save the document as a file
            this.pdfViewer.saveDocument(tempFileName);
        } catch (Exception e) {
            lastErrorMessage = e.getMessage();
           System.err.println("uploadBLOB() saveDocument EXCEPTION: " + lastErrorMessage);
            refreshStatusLabel(errorColor, " " + lastErrorMessage, errorIcon);
            return;
        }

        try {
            // Connect to the database
            String connectStatus = this.dbSettings.connect();
            // As in openBlob, an empty status means the connection succeeded.
            if (!connectStatus.isEmpty()) {
                refreshStatusLabel(errorColor, " " + connectStatus, errorIcon);
                return;
            }

            // Upload file to database
            String updateSQL = "update " + this.dbSettings.blobTable + " set " + this.dbSettings.blobColumn + " = ? " + "where " + this.whereClause;
               ImageUtils.log(this.logIndent + "SQL: " + updateSQL);
            // The UPDATE reuses the WHERE clause and values from loading, so it changes the same
            // row or rows.
            PreparedStatement ps = this.dbSettings.connection.prepareStatement(updateSQL);
            file = new File(tempFileName);
            // Parameter 1 streams the saved temp file, with its length cast to int.
            ps.setBinaryStream(1, new FileInputStream(tempFileName), (int) file.length());
            bindWhereValues(ps, 2);

              ps.executeUpdate();
            // The commit makes the update last when the connection is not in auto-commit mode.
            this.dbSettings.connection.commit();
            
            refreshStatusLabel(this.infoColor, "PDF Document has been successfully updated in the Database", this.infoIcon);
         } catch (Exception e) {
            lastErrorMessage = e.getMessage();
            System.err.println("uploadBLOB() EXCEPTION: " + lastErrorMessage);
            refreshStatusLabel(errorColor, " " + lastErrorMessage, errorIcon);
        }

        // Delete temp file
        try {
            // Runs whether or not the update succeeded; any exception during deletion is
            // swallowed.
            if (file.delete()) {
                System.out.println(logIndent + tempFileName + " has been deleted!");
            } else {
                System.err.println(logIndent + tempFileName + " cannot be deleted!");
            }
         } catch (Exception e) {
        }
    }

   /**
     * Deletes the temporary PDF files and hands the document over to the URL transfer
     */
    private void updateURL() {
        ImageUtils.log(logIndent + "updateURL()");

        // urlUploadPath is set from the name recorded by loadDocument before the temp PDFs are
        // removed and UrlUploader is created with this panel.
        this.urlUploadPath = tempFilesDirectory + this.urlFileName;
        // A failed delete or an interrupted sleep is only logged; the uploader is created either
        // way.
        try {
            // Delete all tempfiles
            deleteTempFiles(tempFilesDirectory, "pdf", "");
            // Pause for 100ms to allow delete to complete
            Thread.sleep(100);

        } catch (Exception ex) {
            System.err.println("Exception: " + ex);
        }

        // Constructed for its side effects with this panel; no reference is kept.
        new UrlUploader(this);
    }

    /**
     * Reads the watermark PNG image
     */
    final BufferedImage readPngImage() throws IOException {
        BufferedImage pngImage = null;
        // The first PNG reader that ImageIO registers is used.
        Iterator<ImageReader> iter = ImageIO.getImageReadersByFormatName("png");
        // Without a PNG reader the method throws IOException rather than returning null.
        if (!iter.hasNext()) {
            throw new IOException("No reader for format "
                    + "png"
                    + " available.");
        }
        ImageReader reader = iter.next();
        try {
            // watermarkUrl must be set, which buildPanel does only for TV and DUV version codes.
            ImageInputStream input = ImageIO.createImageInputStream(watermarkUrl.openStream());
            // seekForwardOnly is true because only the first image is read.
            reader.setInput(input, true);
            pngImage = reader.read(0);
            input.close();
        } catch (Error e) {
            System.err.println("Error in reader.read(0): " + e);
        } finally {
            // abort and dispose run on every path and free the reader.
            reader.abort();
            reader.dispose();
        }
        return pngImage;
    }

   /**
    * Clear the PDF Viewer and reset the Document Name to empty
    */
     final void clearDocument() {
        // Empties the viewer, after which updateDocument sees a page count of 0.
        this.pdfViewer.clearDocument();
        this.docNameField.setText("");
        // A hint to collect the old document's memory; the JVM may ignore it.
        System.gc();
    }

    /**
     * Set the View Mode - Single page, Two pages, Continuous, Continuous facing
      * @param pageMode Page Mode to set
     */
    public final void setPageMode(String pageMode) {
        // Names are matched ignoring case: SINGLEPAGE sets mode 1, CONTINUOUS 0, FACING 2 and
        // FACING_CONTINUOUS 3; any other name leaves the mode as it is.
        if (pageMode.equalsIgnoreCase("SINGLEPAGE")) {
          this.pdfViewer.setPageMode(1);
        } else if (pageMode.equalsIgnoreCase("CONTINUOUS")) {
            this.pdfViewer.setPageMode(0);
        } else if (pageMode.equalsIgnoreCase("FACING")) {
            this.pdfViewer.setPageMode(2);
        } else if (pageMode.equalsIgnoreCase("FACING_CONTINUOUS")) {
             this.pdfViewer.setPageMode(3);
        }
    }

   /**
    * Load PDF, ready to be viewed
     * @param filename Path to PDF document to load
     */
    public final void loadDocument(String filename) {
        // Init Status Label
       resetStatusLabel();

        // Clear PDF and reset Doc Name Text Field
       clearDocument();

        // An empty filename is reported as an error; a null one would throw here.
        if (filename.isEmpty()) {
            displayErrorMessage("Filename MUST be provided to retrieve the PDF Document.");
        } else {
            // Configure the PDF Bean
           this.pdfViewer.getInitialViewSettings().setMagnification("Fit");
           // Stops this panel's empty key handlers from receiving the viewer's key events.
           this.pdfViewer.removeKeyListener(this);          

             ImageUtils.log("\n" + this.timestampFormat.format(new Date()) + this.logIndent + "EIS_PDF_loadDoc(), filename: " + filename);
            // Set to "OK" before the attempt; only a caught exception replaces it with a message.
            loadStatus = "OK";

            if (filename.toLowerCase().startsWith("http:") || filename.toLowerCase().startsWith("https:")) {
                try {
                       this.pdfViewer.loadPDF(new URL(filename));
                } catch (PDFException e) {
                   // Load failures are recorded in loadStatus rather than thrown; the check below
                   // shows them.
                   this.loadStatus = e.getMessage();
                      System.err.println("PDFException: " + this.loadStatus);
                  } catch (MalformedURLException me) {
                    this.loadStatus = me.getMessage();
                       System.err.println("MalformedURLException: " + this.loadStatus);
                 }
            } else {
                try {
                    this.pdfViewer.loadPDF(filename);
                } catch (PDFException e) {
                    // The missing-trailer message is turned into a plain "not a PDF" status.
                    if (e.getMessage().contains("Unable to find PDF trailer")) {
                        this.loadStatus = "Document is NOT a PDF Document.";
                    } else {
                        this.loadStatus = e.getMessage();
                     }
                    System.err.println("PDFException: " + this.loadStatus);

                }
            }

            currentFilePath = filename;
            if (loadStatus != "OK") {
                // displayErrorMessage also clears the viewer and the name field, so a failed load
                // leaves no document marked as open.
                displayErrorMessage(loadStatus);
            } else {
                // Get filename from path ('/' separated)
                String slashedPath = this.currentFilePath.replace("\\", "/");
                String docName = slashedPath.substring(slashedPath.lastIndexOf("/") + 1);
                ImageUtils.log("tmpFileName: " + docName);
                // A non-empty name field is what isDocumentOpened treats as an open document.
                docNameField.setText(docName);
                // The name is kept only for URL documents, and updateURL builds the upload path
                // from it.
                if (EPM_Applet.docOrigin.equals("URL")) {
                    this.urlFileName = docName;
                }
            }

            // Focus goes to the viewer so keyboard paging works right after loading.
            pdfViewer.setFocusable(true);
           pdfViewer.requestFocusInWindow();
        }
    }

    /**
     * With an empty pattern and extension "*" every file in the folder is deleted; in every other
     * case only names ending ".pdf" are, whatever the extension and pattern arguments say. The
     * folder must exist: listFiles returns null otherwise and the loop throws
     * NullPointerException.
     */
    void deleteTempFiles(String cacheFolder, String fileExtension, String filePattern) {
        // Logs the pattern and extension that were asked for.
        ImageUtils.log(fileLogIndent + "deleteFiles(), filePattern: " + filePattern + ", ext: " + fileExtension);
        // Delete all files for an empty pattern with '*' extension, otherwise all .pdf files
        int count = 0;
        // The folder is read directly from the cacheFolder path given by the caller.
        File folder = new File(cacheFolder);

        // Get list of files within the folder
        File[] fList = folder.listFiles();

        // Subfolders are included in the listing; File.delete on a non-empty folder just returns
        // false.
        for (File file : fList) {
            if (filePattern.isEmpty() && fileExtension.equals("*")) {
                count++;
                file.delete();
                continue;
            }

            // Delete PDF files
            if (file.getName().endsWith(".pdf")) {
                // count counts deletion attempts, because the result of delete() is ignored.
                count++;
                file.delete();
            }
        }
        // The logged number can therefore include files that were not actually removed.
        ImageUtils.log(fileLogIndent + "No. of files deleted: " + count);
    }

    /**
     * These handlers do nothing, so key events sent to this panel have no effect.
     */
    @Override
        public void keyTyped(KeyEvent ke) {
    }

    @Override
    public void keyPressed(KeyEvent ke) {
    }

    @Override
    public void keyReleased(KeyEvent ke) {
    }

    /**
     * Checks that a document has been opened, otherwise shows an error dialog
     * @return true if a document is open
     */
    boolean isDocumentOpened() {
        // Relies on the name field, which only a successful loadDocument fills and clearDocument
        // empties.
        if (docNameField.getText().isEmpty()) {
            loadStatus = "No Document has been opened yet.";
            // A modal dialog with no parent; loadStatus keeps the message afterwards.
            JOptionPane.showMessageDialog(null, loadStatus, "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
            return false;
        }
        return true;
    }

    /**
     * Downloads the database document identified by the key value(s) and loads it into the viewer
     * @param keyValue Key Value/s, '|' separated
     */
    void openDbBlobInternal(String keyValue) {
        // Clearing first means an early return below leaves the viewer empty and not showing the
        // old document.
        ImageUtils.log("openDBBLOBInternal()");
        clearDocument();
        dbKeyValue = keyValue;
        // Host, username, password, table, column, key column and key must all be non-empty, or
        // the error at the end is shown; a null field would throw.
        if (!dbSettings.host.isEmpty() && !dbSettings.username.isEmpty() && !dbSettings.password.isEmpty()
                && !dbSettings.blobTable.isEmpty() && !dbSettings.blobColumn.isEmpty()
                && !dbSettings.blobPk.isEmpty() && !keyValue.isEmpty()) {
            ImageUtils.log("Loading Message....");
            // The loading message runs on its own thread while the work below continues on this
            // one.
            new LoadingMessageThread(this).start();
            lastErrorMessage = "";
            try {
                // Delete all tempfiles
                deleteTempFiles(tempFilesDirectory, "pdf", "");
                // Waits 250 ms after deleting the old temp PDFs; an interrupt only skips the rest
                // of the pause.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                System.err.println("Exception: " + e.getMessage());
            }
            System.gc();
            // Cleared here because the pipe-prefixed branch adds to whereValues without clearing
            // it itself.
            whereClause = "";
            whereValues.clear();
            // A key that starts with '|' is bound whole, with the pipe, against blobPk alone
            // instead of being split.
            if (keyValue.indexOf("|") == 0) {
                // For example, "|77" gives "PK = ?" bound to the text "|77" (it is not a valid
                // number) and docFileBase "Doc_|77".
                whereClause = dbSettings.blobPk + " = ?";
                whereValues.add(literalValue(keyValue));
                docFileBase = "Doc_" + keyValue;
            } else {
                // The key column setting may itself be pipe-separated, e.g. "ID|REV" paired with
                // "12|'A'".
                setWhereClause(dbSettings.blobPk, keyValue);
            }
            if (lastErrorMessage.trim().isEmpty()) {
                // The same temp path is passed to openBlob through dbSettings.tag, then loaded
                // from disk.
                currentFilePath = tempFilesDirectory + docFileBase + ".pdf";
                dbSettings.tag = currentFilePath;
                openBlob();
                // A failed connection or write has already been reported by openBlob.
                if (!lastErrorMessage.trim().isEmpty()) {
                    return;
                }
                // The status checks follow the order openBlob can produce them: no row, NULL
                // column, zero length, then OK.
                if (loadStatus.equals("NODATA")) {
                    displayErrorMessage("Database PDF Document NOT FOUND, " + dbSettings.blobPk + ": " + keyValue);
                    return;
                }
                if (loadStatus.equals("EMPTYBLOB")) {
                    displayErrorMessage("Image Document is EMPTY");
                    return;
                }
                // A zero-length BLOB shows the current loadStatus as the error.
                if (blobLength == 0) {
                    displayErrorMessage(loadStatus);
                    return;
                }
                // A SQL error left its message in loadStatus and was already shown by openBlob, so
                // no branch runs for it.
                if (loadStatus.equals("OK")) {
                    resetStatusLabel();
                    loadDocument(currentFilePath);
                }
            }
            return;
        }
        // Reached only when a setting or the key is empty; it clears the viewer and shows this
        // message.
        displayErrorMessage("Database Connection and Table Data MUST all be provided to retrieve the PDF Document.");
    }

    void beep() {
        // Plays the platform alert sound through the default AWT toolkit.
        Toolkit.getDefaultToolkit().beep();
    }

}

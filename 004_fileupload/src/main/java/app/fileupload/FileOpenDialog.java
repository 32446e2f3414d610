/*
 * Shows a modal dialog that lets the user pick a document, either with a file chooser or by typing
 * a local, shared-folder or URL path, and keeps the result in public fields. The constructor sets
 * up a JFileChooser whose filter depends on mode. showDialog turns a comma list of option codes
 * into radio buttons and wires OpenOptionListener, OpenButtonListener and CloseListener, which
 * read and write selectedOption, pathField, filePath and dialog directly. The dialog is
 * application-modal, so callers read getFilePath and getSelectedOption once showDialog returns.
 * The static checkUrlExists and checkFileExists return "OK" or an error message.
 */
package app.fileupload;

import app.docimage.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileOpenDialog extends JDialog {

    // supported file extensions | file extension filter
    public final String[] imageExtensions = {"bmp", "gif", "jpg", "jpeg", "png", "tif", "tiff"};
    /**
     * Created by showDialog and disposed by the listeners. The browse-only shortcut never creates
     * it.
     */
    public JDialog dialog;
    /**
     * Action command of the chosen option ("FBC", "LCM", "SNF" or "URL"). The listeners set it,
     * and the browse-only shortcut sets it directly.
     */
    public String selectedOption = null;  // keep track of selected doc open option
    /**
     * Result path: null after a cancelled browse or a Close. It is set by browseFile, or by
     * OpenButtonListener once a typed path passes its checks.
     */
    public String filePath;
    /**
     * Rebuilt by each showDialog that gets past the browse-only shortcut, even when it is not
     * added to the form, because the listeners and the editable check always use it.
     */
    public JTextField pathField;   // editable text field that can be filled in by user
    private FileNameExtensionFilter fileFilter;  // file extension filter used in File Browse Chooser option
    private JFileChooser fileChooser;  // the File Browse Chooser
    /**
     * OpenButtonListener compares this with "nonPDF" and "PDF" to choose which extensions it
     * accepts.
     */
    public String mode;
    // status
    private String errorIconPath = "/icons/errorStatus.gif";
    /**
     * Error icon used by OpenButtonListener in its message boxes.
     */
    public URL errorIcon = FileOpenDialog.class.getResource(errorIconPath);
    private JButton openButton = null;
    private JButton closeButton = null;
    /**
     * optionCount is the number of recognised tokens. lastIndex is the last filled slot in
     * optionButtons and starts at -1 on each showDialog.
     */
    private int optionCount, lastIndex;
    private JRadioButton[] optionButtons = null;
    /**
     * Set from the parsed options on each showDialog call. They decide which radio buttons exist
     * and whether the path field is shown.
     */
    private boolean fbcEnabled = false, lcmEnabled = false, snfEnabled = false, urlEnabled = false;
    private String indent = "     ";
    /**
     * Makes the radio buttons mutually exclusive. The listeners read
     * getSelection().getActionCommand() from it.
     */
    public final ButtonGroup optionGroup = new ButtonGroup();
    private String examplePrefix = "           ";

    /////////////////////////////////////////
    // Public Constructor to invoke File Open
    /////////////////////////////////////////

    public FileOpenDialog(String mode) {

        try {
            // If the system look and feel can't be applied, the default Swing look stays and the
            // error is ignored.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        }

        // create the File Browse Chooser
        fileChooser = new JFileChooser();

        // file extension filter
        if (mode.equals("nonPDF")) {
            // Only the exact mode "nonPDF" gets the image filter. Any other mode string gets the
            // PDF filter.
            fileFilter = new FileNameExtensionFilter("Non-PDF Image files", "jpg", "jpeg", "gif", "bmp", "png", "tif", "tiff");
        } else {
            fileFilter = new FileNameExtensionFilter("PDF Image files", "pdf");
        }

        fileChooser.setFileFilter(fileFilter); // apply file extension filter to File Browse Chooser
        fileChooser.setMultiSelectionEnabled(false); // disable multiple file selection
        // Single plain files only, so getSelectedFile in browseFile names exactly one file.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        this.mode = mode;
    }

    ///////////////////////////
    // Browse for File Function
    //////////////////////////

    public final void browseFile() {

        // A null parent makes the chooser stand alone. The call blocks until the user approves or
        // cancels.
        int returnVal = fileChooser.showOpenDialog(null);
        // Cleared first so that a cancel or error leaves filePath null, not a path from an earlier
        // run.
        filePath = null;

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            filePath = fileChooser.getSelectedFile().toString();
        }
    }

    //////////////////////
    // Display Dialog Form
    //////////////////////

    public final void showDialog(String dispOptions) {

        ImageUtils.log("\n" + indent + "createAndShowGUI(), options: " + dispOptions);

        // An empty option string means all four options.
        if (dispOptions.isEmpty()) {
            dispOptions = "FBC,LCM,SNF,URL";
        }

        // parse function input words
        StringTokenizer st = new StringTokenizer(dispOptions, ",");
        String token;
        optionCount = 0;
        lastIndex = -1;
        // Pixel height built up in steps: base 40, +50 for FBC, +70 for each other option, +40 for
        // the path field, +50 for the buttons. Example: "FBC,LCM" gives 40+50+70+40+50 = 250.
        int dialogHeight = 40;
        fbcEnabled = false;
        lcmEnabled = false;
        snfEnabled = false;
        urlEnabled = false;

        while (st.hasMoreTokens()) {
            // Tokens are trimmed and upper-cased. Unrecognised tokens are dropped and not counted.
            token = st.nextToken().trim().toUpperCase();

            if (token.equalsIgnoreCase("FBC")) {
                fbcEnabled = true;
                dialogHeight += 50;
                optionCount += 1;
            } else if (token.equalsIgnoreCase("LCM")) {
                lcmEnabled = true;
                dialogHeight += 70;
                optionCount += 1;
            } else if (token.equalsIgnoreCase("SNF")) {
                snfEnabled = true;
                dialogHeight += 70;
                optionCount += 1;
            } else if (token.equalsIgnoreCase("URL")) {
                urlEnabled = true;
                dialogHeight += 70;
                optionCount += 1;
            }
        }
        ImageUtils.log("Total No. of Open Doc Options: " + optionCount);

        // no other options but File Browse Chooser
        if (optionCount == 1 && dispOptions.equals("FBC")) {
            selectedOption = "FBC";
            browseFile();
            return;
        }

        pathField = new JTextField(150);
        OpenOptionListener optionListener = new OpenOptionListener(this);

        // create dialog
        dialog = new JDialog((JDialog) null, "Document Manager", Dialog.ModalityType.APPLICATION_MODAL);
        URL folderIcon = FileOpenDialog.class.getResource("/icons/openFile.gif");
        dialog.setIconImage(new ImageIcon(folderIcon).getImage());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel content = (JPanel) dialog.getContentPane();
        content.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

        JPanel wrapper = new JPanel(new BorderLayout());

        JPanel optionsPanel = new JPanel();
        wrapper.setBorder(BorderFactory.createEmptyBorder(20, 20, 5, 20));
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.PAGE_AXIS));
        // Buttons are created in the fixed order FBC, LCM, SNF, URL whatever order the input uses.
        // For example, "URL,FBC" puts FBC in slot 0.
        optionButtons = new JRadioButton[optionCount];

        if (fbcEnabled) {
            lastIndex += 1;
            optionButtons[lastIndex] = new JRadioButton("File Browse Chooser");
            optionButtons[lastIndex].setActionCommand("FBC");
            optionButtons[lastIndex].addActionListener(optionListener);
            optionsPanel.add(optionButtons[lastIndex]);
            optionsPanel.add(new JLabel(" "));
        }
        if (lcmEnabled) {
            lastIndex += 1;
            optionButtons[lastIndex] = new JRadioButton("Filepath from Local Client Machine");
            optionButtons[lastIndex].setActionCommand("LCM");
            optionButtons[lastIndex].addActionListener(optionListener);
            optionsPanel.add(optionButtons[lastIndex]);
            JLabel exampleLabel = new JLabel(examplePrefix + "example: C:\\imagedocs\\file1.tif");
            exampleLabel.setForeground(Color.gray);
            optionsPanel.add(exampleLabel);
            optionsPanel.add(new JLabel(" "));
        }
        if (snfEnabled) {
            lastIndex += 1;
            optionButtons[lastIndex] = new JRadioButton("Filepath from Shared Network Folder");
            optionButtons[lastIndex].setActionCommand("SNF");
            optionButtons[lastIndex].addActionListener(optionListener);
            optionsPanel.add(optionButtons[lastIndex]);
            JLabel exampleLabel = new JLabel(examplePrefix + "example: \\\\docserver\\imagedocs\\file1.tif");
            exampleLabel.setForeground(Color.gray);
            optionsPanel.add(exampleLabel);
            optionsPanel.add(new JLabel(" "));
        }
        if (urlEnabled) {
            lastIndex += 1;
            optionButtons[lastIndex] = new JRadioButton("Filepath from Internet / Intranet URL");
            optionButtons[lastIndex].setActionCommand("URL");
            optionButtons[lastIndex].addActionListener(optionListener);
            optionsPanel.add(optionButtons[lastIndex]);
            JLabel exampleLabel = new JLabel(examplePrefix + "example: http://docserver/imagedocs/file1.tif");
            exampleLabel.setForeground(Color.gray);
            optionsPanel.add(exampleLabel);
            optionsPanel.add(new JLabel(" "));
        }
        for (int i = 0; i < optionCount; i++) {
            optionGroup.add(optionButtons[i]);
        }
        // setSelected fires no ActionListener, so OpenOptionListener does not run here. The path
        // field's editable state for this preselected option is set further down.
        optionButtons[0].setSelected(true);

        // create buttons
        openButton = new JButton("Open Document");
        URL openIcon = FileOpenDialog.class.getResource("/icons/OK.gif");
        openButton.setIcon(new ImageIcon(openIcon));
        openButton.addActionListener(new OpenButtonListener(this));
        closeButton = new JButton("Close");
        URL closeIcon = FileOpenDialog.class.getResource("/icons/cancel.gif");
        closeButton.setIcon(new ImageIcon(closeIcon));
        closeButton.addActionListener(new CloseListener(this));

        // The label and text field appear only when at least one typed-path option is enabled.
        if (lcmEnabled || snfEnabled || urlEnabled) {
            // create Filepath label
            JLabel umbrellaFilepathLabel = new JLabel("Document Filepath");
            optionsPanel.add(umbrellaFilepathLabel);

            // create Filepath fillable text field
            pathField.setMaximumSize(pathField.getPreferredSize());
            pathField.setHorizontalAlignment(SwingConstants.LEFT);
            pathField.setFont(new Font("Tahoma", Font.BOLD, 12));
            pathField.setText("");
            optionsPanel.add(pathField);
            dialogHeight += 40;
        }

        // Organize buttons
        JPanel buttons = new JPanel();
        // The panel's default FlowLayout ignores the BorderLayout constraint, so the two buttons
        // simply sit side by side.
        buttons.add(openButton, BorderLayout.CENTER);
        buttons.add(closeButton);
        dialogHeight += 50;

        // add elements into main panel
        wrapper.add(optionsPanel, BorderLayout.PAGE_START);
        wrapper.add(buttons, BorderLayout.PAGE_END);

        // add main panel to dialog
        dialog.add(wrapper);
        optionsPanel.setVisible(true);

        // Mirrors OpenOptionListener for the preselected first button: read-only when it is FBC,
        // otherwise editable and focused.
        if (optionButtons[0].getActionCommand().equalsIgnoreCase("FBC")) {
            pathField.setEditable(false);
        } else {
            pathField.setEditable(true);
            pathField.requestFocusInWindow();
        }
        dialog.setBounds(10, 153, 600, dialogHeight);
        // Preferred size is set so that pack() keeps the computed 600 by dialogHeight size.
        dialog.setPreferredSize(new Dimension(600, dialogHeight));
        dialog.setResizable(false);
        dialog.pack();
        // Blocks here until the dialog is disposed. The result is then in filePath and
        // selectedOption.
        dialog.setVisible(true);
    }

    ///////////////////////////
    // Get Populated File Path
    ///////////////////////////

    public final String getFilePath() {
        // Null if the user cancelled browsing or pressed Close.
        return filePath;
    }

    public final String getSelectedOption() {
        return selectedOption;
    }

    /////////////////////////
    // Verify HTTP URL Exists
    /////////////////////////

    public static String checkUrlExists(String urlFile) {
        System.out.println("Checking if URL file exists...");

        try {
            // This is a static setting, so it applies to every HttpURLConnection in the JVM, not
            // just this check.
            HttpURLConnection.setFollowRedirects(true);
            HttpURLConnection con = (HttpURLConnection) new URL(urlFile).openConnection();
            // HEAD asks only for status and headers, so no file body is downloaded.
            con.setRequestMethod("HEAD");
            System.out.println("Response Code: " + con.getResponseCode());

            // Only 200 counts as found, after any redirects have been followed. Any other code
            // falls through to the final message.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                System.out.println("URL File exists.");
                return "OK";
            } else {
                System.out.println("URL File does NOT exist.");
            }
        } catch (Exception e) {
            // A malformed URL, unreachable host or I/O failure comes back as "Error: " plus the
            // exception text.
            return "Error: " + e.toString();
        }
        return "Unknown Host or File NOT found on Remote Server.";
    }

    ////////////////////////////////////
    // Verify LCM or SNF Docment Exists
    ////////////////////////////////////

    public static String checkFileExists(String fileName) {
        System.out.println("Checking if file " + fileName + " exists...");

        File f = new File(fileName);

        // exists() is also true for directories, so a folder path passes this check.
        if (f.exists()) {
            System.out.println("File exists.");
            return "OK";
        }
        System.out.println("File does NOT exist.");

        return "Error opening file! Ensure that file exists.";
    }
}

/*
 * Builds a modal upload form with upload URL and destination-folder fields, prefilled from the
 * owning PdfViewerPanel, plus Upload and Close buttons, a progress bar and a status line. The
 * class is a JDialog itself, but the window shown is the inner uploadDialog, owned by this outer
 * one. The constructor ends by making uploadDialog visible, which blocks because it is modal, so
 * everything after that runs only once it closes. Fields are package-visible so that
 * UploadActionListener, CancelActionListener and UploadProgressListener can read the progress bar,
 * status label, icons, colours and uploadDialog.
 */
package app.fileupload;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class UploadDialog extends JDialog {

    /**
     * Owned by this outer dialog. The true flag makes it modal from the start.
     */
    JDialog uploadDialog = new JDialog(this, true); // create setModal upload dialog

    private JPanel mainPanel = new JPanel();
    private JPanel infoPanel = new JPanel();
    private JPanel urlRow = new JPanel(new FlowLayout());
    private JPanel folderRow = new JPanel(new FlowLayout());
    private JPanel progressRow = new JPanel(new FlowLayout());
    private JPanel buttonRow = new JPanel();
    private JPanel statusPanel = new JPanel();

    /**
     * Status text colours: blue for success and dark red for errors. UploadProgressListener
     * applies them.
     */
    Color blueColor = Color.BLUE;
    Color darkRedColor = new Color(153, 0, 0);
    private Font tahomaBold = new Font("Tahoma", Font.BOLD, 12);

    // create upload input fields
    JTextField urlField = new JTextField(40);
    JTextField folderField = new JTextField(40);

    /**
     * Range 0 to 100, so percentage values can be set directly.
     */
    JProgressBar progressBar = new JProgressBar(0, 100); // progress bar variable
    JLabel statusLabel;
    /**
     * Shown beside the status text by UploadProgressListener: infoIcon for success, errorIcon for
     * failure.
     */
    ImageIcon infoIcon, errorIcon;

    /**
     * Supplies the prefilled uploadUrl and uploadFolder, and deleteTempFiles, used after a
     * successful upload.
     */
    final PdfViewerPanel owner;

    public UploadDialog(PdfViewerPanel owner) {
        super();

        this.owner = owner;

        new ImageIcon(getClass().getResource("/icons/workingWarn.gif"));
        infoIcon = new ImageIcon(getClass().getResource("/icons/infoStatus.gif"));
        new ImageIcon(getClass().getResource("/icons/warnStatus.gif"));
        errorIcon = new ImageIcon(getClass().getResource("/icons/errorStatus.gif"));

        // create Upload dialog
        uploadDialog.setTitle("Document Upload to Web/Application Server");
        URL folderIcon = PdfViewerPanel.class.getResource("/icons/uploadServer.gif");
        uploadDialog.setIconImage(new ImageIcon(folderIcon).getImage());
        // Replaces the modality set by the constructor flag. Document-modal blocks input to other
        // windows in the same owner chain while the form is open.
        uploadDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        uploadDialog.setResizable(false);
        // Fixed position and size, and the dialog is not resizable, so the layout must fit 800 by
        // 300.
        uploadDialog.setBounds(90, 153, 800, 300);

        ((JPanel) uploadDialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 3, 5));
        JLabel infoLabel = new JLabel("Upload URL MUST be a HTTP URI that will handle the request to process the", SwingConstants.CENTER);
        JLabel infoContinuedLabel = new JLabel("incoming data and generate the output file into its destination folder.", SwingConstants.CENTER);
        infoLabel.setForeground(Color.DARK_GRAY);
        infoLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        infoContinuedLabel.setForeground(Color.DARK_GRAY);
        infoContinuedLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 25, 5));

        infoPanel.add(infoLabel);
        infoPanel.add(infoContinuedLabel);
        mainPanel.add(infoPanel);

        urlRow.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        urlRow.add(new JLabel("            Upload URL:", SwingConstants.CENTER));
        urlField.setEditable(true);
        urlField.setHorizontalAlignment(SwingConstants.LEFT);
        urlField.setFont(tahomaBold);
        // Prefilled from the owner. This class never copies edits back, so the listeners must read
        // urlField themselves.
        urlField.setText(owner.uploadUrl);
        urlRow.add(urlField);
        mainPanel.add(urlRow);

        folderRow.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        folderRow.add(new JLabel("   Destination Folder:", SwingConstants.CENTER));
        folderField.setEditable(true);
        folderField.setHorizontalAlignment(SwingConstants.LEFT);
        folderField.setFont(tahomaBold);
        // Prefilled from the owner's uploadFolder in the same way as the URL field.
        folderField.setText(owner.uploadFolder);
        folderRow.add(folderField);
        mainPanel.add(folderRow);

        // create buttons
        JButton uploadButton = new JButton("Upload");
        URL uploadIcon = PdfViewerPanel.class.getResource("/icons/OK.gif");
        uploadButton.setIcon(new ImageIcon(uploadIcon));
        JButton cancelButton = new JButton("Close");
        URL cancelIcon = PdfViewerPanel.class.getResource("/icons/cancel.gif");
        cancelButton.setIcon(new ImageIcon(cancelIcon));

        // Both listeners get the dialog and the owner, so they can reach the fields and the
        // viewer's state.
        uploadButton.addActionListener(new UploadActionListener(this, owner));
        cancelButton.addActionListener(new CancelActionListener(this, owner));
        buttonRow.add(uploadButton);
        buttonRow.add(cancelButton);
        mainPanel.add(buttonRow);

        progressRow.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        JLabel progressLabel = new JLabel("Progress:", SwingConstants.CENTER);
        progressRow.add(progressLabel);
        progressBar.setPreferredSize(new Dimension(200, 30));
        progressBar.setStringPainted(true);
        progressRow.add(progressBar);
        mainPanel.add(progressRow);

        // Replaces the panel from the field initializer with a left-aligned FlowLayout.
        statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        statusPanel.setBackground(new Color(230, 230, 230));
        // light grey
        statusPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        statusLabel = new JLabel();
        statusLabel.setForeground(Color.BLUE);        // blue
        statusLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        // Blank text gives the status line its height before any message arrives.
        statusLabel.setText("     ");
        statusLabel.setIcon(null);          // disable Status Icon

        statusPanel.add(statusLabel);
        statusPanel.setVisible(true);
        mainPanel.add(statusPanel);

        uploadDialog.getContentPane().add(mainPanel);
        // Modal: this call returns only after the inner dialog is hidden or disposed.
        uploadDialog.setVisible(true);

        // size the frame as per alignment of components
        pack();

        // Applies to the outer dialog, not to uploadDialog, whose bounds were set explicitly.
        this.setLocationRelativeTo(null); // center frame (dialog) on screen
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
}

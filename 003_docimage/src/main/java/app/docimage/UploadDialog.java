/*
 * Builds and shows a window for sending the viewed document to a web server. It holds an upload
 * URL field and a destination folder field, both pre-filled from the viewer panel, Upload and
 * Close buttons, a progress bar and a status line. The window the user sees is the inner dialog
 * field, owned by this object. The Upload and Close listeners receive this object, whose
 * package-visible fields give them the two text fields, the progress bar and the status label.
 * Because the inner dialog is modal, the constructor does not return until that window is
 * disposed.
 */
package app.docimage;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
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

/**
 * Extends JDialog but serves mainly as the owner of the inner dialog; this outer window is never
 * made visible here.
 */
public final class UploadDialog extends JDialog {
    /**
     * Created modal, with this object as its owner. Every component below goes into this window's
     * content pane, not into the outer dialog's.
     */
    JDialog dialog = new JDialog(this, true);
    private JPanel contentPanel = new JPanel();
    private JPanel messagePanel = new JPanel();
    private JPanel urlPanel = new JPanel(new FlowLayout());
    private JPanel folderPanel = new JPanel(new FlowLayout());
    private JPanel progressPanel = new JPanel(new FlowLayout());
    private JPanel buttonPanel = new JPanel();
    private JPanel statusPanel = new JPanel();
    Color accentColor = Color.BLUE;
    Color warnColor = new Color(153, 0, 0);
    private Font labelFont = new Font("Tahoma", Font.BOLD, 12);
    JTextField urlField = new JTextField(40);
    JTextField folderField = new JTextField(40);
    /**
     * The range is 0 to 100, and with string painting turned on the bar shows its value as a
     * percentage text.
     */
    JProgressBar progressBar = new JProgressBar(0, 100);

    // holder for the status info message
    JLabel statusLabel;
    /**
     * Info and error icons for the status label, loaded from the classpath in the constructor.
     */
    ImageIcon infoIcon;
    ImageIcon errorIcon;
    final DocumentViewerPanel owner;

    public UploadDialog(DocumentViewerPanel viewerPanel) {
        this.owner = viewerPanel;
        new ImageIcon(this.getClass().getResource("/icons/workingWarn.gif"));
        infoIcon = new ImageIcon(this.getClass().getResource(
                "/icons/infoStatus.gif"));
        new ImageIcon(this.getClass().getResource("/icons/warnStatus.gif"));
        errorIcon = new ImageIcon(this.getClass().getResource(
                "/icons/errorStatus.gif"));
        this.dialog.setTitle("Document Upload to Web/Application Server");
        URL iconUrl = DocumentViewerPanel.class.getResource("/icons/uploadServer.gif");
        Image image = new ImageIcon(iconUrl).getImage();
        this.dialog.setIconImage(image);
        // Modality is set again explicitly, to block input to every other window of the
        // application while the upload window is open.
        this.dialog.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        this.dialog.setResizable(false);
        // Fixed screen position and a fixed 800 by 300 size. The inner window is never packed and
        // cannot be resized, so this size holds.
        this.dialog.setBounds(90, 153, 800, 300);
        ((JPanel) this.dialog.getContentPane()).setBorder(BorderFactory
                .createLineBorder(Color.DARK_GRAY));

        // A vertical BoxLayout stacks the message, URL, folder, button, progress and status rows
        // from top to bottom in the order they are added.
        this.contentPanel.setLayout(new BoxLayout(this.contentPanel,
                BoxLayout.Y_AXIS));
        this.contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 3, 5));

        JLabel msgLabel1 = new JLabel(
                "Upload URL MUST be a HTTP URI that will handle the request to process the",
                SwingConstants.CENTER);
        JLabel msgLabel2 = new JLabel(
                "incoming data and generate the output file into its destination folder.",
                SwingConstants.CENTER);
        msgLabel1.setForeground(Color.DARK_GRAY);
        msgLabel1.setFont(new Font("Tahoma", Font.BOLD, 14));
        msgLabel2.setForeground(Color.DARK_GRAY);
        msgLabel2.setFont(new Font("Tahoma", Font.BOLD, 14));
        this.messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 25, 5));
        this.messagePanel.add(msgLabel1);
        this.messagePanel.add(msgLabel2);
        this.contentPanel.add(this.messagePanel);

        this.urlPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        this.urlPanel.add(new JLabel("            Upload URL:",
                SwingConstants.CENTER));
        this.urlField.setEditable(true);
        this.urlField.setHorizontalAlignment(SwingConstants.LEFT);
        this.urlField.setFont(this.labelFont);
        // Pre-filled from owner.uploadTargetUrl; a null value leaves the field empty.
        this.urlField.setText(owner.uploadTargetUrl);
        this.urlPanel.add(this.urlField);
        this.contentPanel.add(this.urlPanel);

        // this is the Upload Folder Panel
        this.folderPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        this.folderPanel.add(new JLabel("   Destination Folder:",
                SwingConstants.CENTER));
        this.folderField.setEditable(true);
        this.folderField.setHorizontalAlignment(SwingConstants.LEFT);
        this.folderField.setFont(this.labelFont);
        // Pre-filled from owner.uploadFolderPath in the same way.
        this.folderField.setText(owner.uploadFolderPath);
        this.folderPanel.add(this.folderField);
        this.contentPanel.add(this.folderPanel);

        JButton uploadDocButton = new JButton("Upload");
        URL uploadIconUrl = DocumentViewerPanel.class.getResource("/icons/OK.gif");
        uploadDocButton.setIcon(new ImageIcon(uploadIconUrl));
        JButton closeDialogButton = new JButton("Close");
        URL closeIconUrl = DocumentViewerPanel.class.getResource("/icons/cancel.gif");
        closeDialogButton.setIcon(new ImageIcon(closeIconUrl));
        // Both listeners get this object, so through it they can reach urlField, folderField,
        // progressBar and statusLabel.
        uploadDocButton.addActionListener(new UploadAction(this, viewerPanel));
        closeDialogButton.addActionListener(new UploadDialogCloseListener(this, viewerPanel));
        this.buttonPanel.add(uploadDocButton);
        this.buttonPanel.add(closeDialogButton);
        this.contentPanel.add(this.buttonPanel);

        this.progressPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        this.progressPanel.add(new JLabel("Progress:", SwingConstants.CENTER));
        this.progressBar.setPreferredSize(new Dimension(200, 30));
        this.progressBar.setStringPainted(true);
        this.progressPanel.add(this.progressBar);
        this.contentPanel.add(this.progressPanel);

        // this is the status panel
        this.statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.statusPanel.setBackground(new Color(230, 230, 230));
        this.statusPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        this.statusLabel = new JLabel();
        this.statusLabel.setForeground(Color.BLUE);
        this.statusLabel.setFont(new Font("Tahoma", Font.BOLD, 14));

        this.statusLabel.setText("     "); // pre-assign to be used later
        this.statusLabel.setIcon(null);
        this.statusPanel.add(this.statusLabel);
        this.statusPanel.setVisible(true);
        this.contentPanel.add(this.statusPanel);

        this.dialog.getContentPane().add(this.contentPanel);
        // The inner dialog is modal, so the constructor blocks here until it is disposed; all
        // wiring must be done before this line.
        this.dialog.setVisible(true);
        // These three calls run only after the inner window has closed, and they act on this outer
        // JDialog, not on the window the user saw.
        this.pack();
        this.setLocationRelativeTo(null);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
}

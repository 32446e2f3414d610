package scanner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Progress window of an upload to the server: a progress bar, a status line and a Close button.
 * It is not modal, so the call that starts the upload returns while it runs. UploadProgressListener
 * fills in the bar and the status line and styles the line with the error or info icon and colour.
 */
final class UploadDialog
{
	final ScanPanel owner;
	final JDialog dialog = new JDialog();
	final JProgressBar progressBar = new JProgressBar(0, 100);
	final JLabel statusLabel = new JLabel("     ");
	final ImageIcon errorIcon = new ImageIcon(ScanPanel.class.getResource("/icons/errorStatus.gif"));
	final ImageIcon infoIcon = new ImageIcon(ScanPanel.class.getResource("/icons/infoStatus.gif"));
	final Color errorColor = new Color(153, 0, 0);
	final Color infoColor = Color.BLUE;

	UploadDialog(ScanPanel owner)
	{
		this.owner = owner;
		dialog.setTitle("Document Upload to Web/Application Server");
		dialog.setResizable(false);
		dialog.setBounds(90, 153, 700, 190);
		((JPanel) dialog.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 3, 5));

		JPanel progressPanel = new JPanel(new FlowLayout());
		progressPanel.add(new JLabel("Progress:", SwingConstants.CENTER));
		progressBar.setPreferredSize(new Dimension(200, 30));
		progressBar.setStringPainted(true);
		progressPanel.add(progressBar);
		contentPanel.add(progressPanel);

		JPanel buttonPanel = new JPanel();
		JButton closeButton = new JButton("Close");
		closeButton.setIcon(new ImageIcon(ScanPanel.class.getResource("/icons/cancel.gif")));
		closeButton.addActionListener(new UploadCloseListener(this));
		buttonPanel.add(closeButton);
		contentPanel.add(buttonPanel);

		// the status line, blank until the upload ends
		JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		statusPanel.setBackground(new Color(230, 230, 230));
		statusPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		statusLabel.setForeground(infoColor);
		statusLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		statusPanel.add(statusLabel);
		contentPanel.add(statusPanel);

		dialog.getContentPane().add(contentPanel, BorderLayout.CENTER);
		// UploadProgressListener puts the cursor back when the upload ends.
		dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		dialog.setVisible(true);
	}
}

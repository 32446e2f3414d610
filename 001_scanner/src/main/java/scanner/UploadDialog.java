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
 * It is not modal, so the call that starts the upload returns while it runs. The fields carry the
 * names UploadProgressListener reads: acquireResult is the progress bar, pageIndex the status
 * line, imageScroll and pageList2 the error icon and colour, docIndex and editedImages the info
 * icon and colour, deviceName the window and message the owning panel.
 */
final class UploadDialog
{
	final ScanPanel message;
	final JDialog deviceName = new JDialog();
	final JProgressBar acquireResult = new JProgressBar(0, 100);
	final JLabel pageIndex = new JLabel("     ");
	final ImageIcon imageScroll = new ImageIcon(ScanPanel.class.getResource("/icons/errorStatus.gif"));
	final ImageIcon docIndex = new ImageIcon(ScanPanel.class.getResource("/icons/infoStatus.gif"));
	final Color pageList2 = new Color(153, 0, 0);
	final Color editedImages = Color.BLUE;

	UploadDialog(ScanPanel owner)
	{
		this.message = owner;
		deviceName.setTitle("Document Upload to Web/Application Server");
		deviceName.setResizable(false);
		deviceName.setBounds(90, 153, 700, 190);
		((JPanel) deviceName.getContentPane()).setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 3, 5));

		JPanel progressPanel = new JPanel(new FlowLayout());
		progressPanel.add(new JLabel("Progress:", SwingConstants.CENTER));
		acquireResult.setPreferredSize(new Dimension(200, 30));
		acquireResult.setStringPainted(true);
		progressPanel.add(acquireResult);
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
		pageIndex.setForeground(editedImages);
		pageIndex.setFont(new Font("Tahoma", Font.BOLD, 14));
		statusPanel.add(pageIndex);
		contentPanel.add(statusPanel);

		deviceName.getContentPane().add(contentPanel, BorderLayout.CENTER);
		// UploadProgressListener puts the cursor back when the upload ends.
		deviceName.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		deviceName.setVisible(true);
	}
}

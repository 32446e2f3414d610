package scanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingWorker;

/**
 * Background save of a page range as a PDF and its upload to the server folder. The PDF is written
 * to the temp folder, then POSTed raw to the panel's upload URL with the fileName and destFolder
 * headers; the progress and the end go to the upload dialog through UploadProgressListener. The
 * outcome is left in ScanPanel.message: "ERROR: ..." or "Error Uploading ..." on a failure.
 */
final class PdfSaveTask extends SwingWorker<Void, Void>
{
	final ScanPanel owner;
	final String serverFolder;
	final String baseName;
	final String pgMin;
	final String pgMax;
	private File file;

	PdfSaveTask(ScanPanel owner, String serverFolder, String baseName, String pgMin, String pgMax)
	{
		this.owner = owner;
		this.serverFolder = serverFolder;
		this.baseName = baseName;
		this.pgMin = pgMin;
		this.pgMax = pgMax;
		ScanPanel.message = "";
		// shows the progress dialog and starts this task
		new UploadListener(owner, this);
	}

	@Override
	protected final Void doInBackground()
	{
		try
		{
			// Save the page range to the temp folder; the page shown is kept as it was.
			int savedIndx = owner.pageIndex;
			owner.configurePageRangeSave(Integer.parseInt(pgMin), Integer.parseInt(pgMax));
			file = new File(ScanPanel.tempDir + baseName + "." + owner.fileFormat.toLowerCase());
			owner.processCommand("setSaveDest", "APPSVR", "", "", 0, 0);
			owner.processCommand("setFullFilePath", file.getPath(), "", "", 0, 0);
			owner.processCommand("saveDocument", owner.saveType, "", "", 0, 0);
			owner.pageIndex = savedIndx;
			if (!owner.errorMessage.trim().isEmpty() || !file.exists()) {
				ScanPanel.message = "ERROR: " + (owner.errorMessage.trim().isEmpty() ? "Unable to create " + file.getPath() : owner.errorMessage);
				return null;
			}
			ImageWatermark.logLine(owner.indent + "PdfSaveTask, uploadURL: " + owner.uploadUrl + ", uploadFile: " + file.getPath() + ", destFolder: " + serverFolder);

			HttpURLConnection httpConn = (HttpURLConnection) new URL(owner.uploadUrl).openConnection();
			httpConn.setUseCaches(false);
			httpConn.setDoOutput(true); // uploading a file
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("fileName", file.getName());
			httpConn.setRequestProperty("destFolder", serverFolder);
			httpConn.setFixedLengthStreamingMode(file.length()); // send as written, not buffered whole

			OutputStream outputStream = httpConn.getOutputStream();
			FileInputStream inputStream = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			long total = 0L;
			long fileSize = file.length();
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
				total += bytesRead;
				setProgress((int) (total * 100L / fileSize));
			}
			inputStream.close();
			outputStream.close();

			int responseCode = httpConn.getResponseCode();
			if (responseCode == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				String line = reader.readLine();
				reader.close();
				ImageWatermark.logLine(owner.indent + "Server's response: " + line);
				// A 200 answer can still report a failure in its first line.
				if (line.startsWith("ERROR: Destination folder"))
					ScanPanel.message = line;
			} else {
				ScanPanel.message = "ERROR: Server returned non-OK code: " + responseCode;
			}
		} catch (Exception e) {
			System.err.println("PdfSaveTask EXCEPTION: " + e.getMessage());
			ScanPanel.message = "Error Uploading File - " + e.getMessage();
		}
		return null;
	}

	@Override
	protected final void done()
	{
		if (ScanPanel.message.isEmpty())
			ScanPanel.message = "File (" + file.getName() + ") has been successfully uploaded to the destination folder specified.";
		ImageWatermark.logLine(owner.indent + "PdfSaveTask done(), msg: " + ScanPanel.message);
	}
}

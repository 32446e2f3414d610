/*
 * Uploads one file to an HTTP endpoint in the background and shows progress in a progress bar.
 * doInBackground runs uploadFile off the event thread; it POSTs the raw file bytes with the file
 * name and destination folder as request headers, publishing a percentage after each 4 KB chunk,
 * and process applies the newest percentage on the event thread. Outcomes go through the shared
 * static DocumentViewerPanel.statusText: each failure sets it and cancels the task, and done sets
 * a success message only when the task was not cancelled.
 */
package app.docimage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

public final class UploadTask extends SwingWorker<Void, Integer>
{
  private String uploadUrl;
  private File file;
  private String destFolder;
  private JProgressBar progressBar;

  public UploadTask(JProgressBar progressBar, String uploadUrl, File file, String destFolder)
  {
    this.uploadUrl = uploadUrl;
    this.file = file;
    this.destFolder = destFolder;
    this.progressBar = progressBar;
    ImageUtils.log("UploadTask, uploadURL: " + uploadUrl + ", uploadFile: " + file.getPath() + ", destFolder: " + destFolder);
  }

  @Override
  protected final void process(List<Integer> chunks)
  {
    // Published values arrive in batches, so only the last one in the list is applied.
    int uploadProgress = ((Integer)chunks.get(chunks.size() - 1)).intValue();

    this.progressBar.setValue(uploadProgress);
  }

  private Void uploadFile()
  {
    try
    {
      URL url = new URL(this.uploadUrl);
      HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();

      httpConn.setUseCaches(false);
      httpConn.setDefaultUseCaches(false);
      httpConn.setDoOutput(true); // uploading a file

      httpConn.setRequestMethod("POST");
      httpConn.setRequestProperty("fileName", this.file.getName());
      httpConn.setRequestProperty("destFolder", this.destFolder);
      // Fixed-length streaming needs the exact byte count, so the body written below must total
      // file.length().
      httpConn.setFixedLengthStreamingMode(this.file.length()); // send as written, not buffered whole

      OutputStream outputStream = httpConn.getOutputStream();
      FileInputStream inputStream = new FileInputStream(this.file);

      byte[] buffer = new byte[4096];
      ImageUtils.log("Start writing data...");

      long total = 0L;
      long fileSize = this.file.length();

      int bytesRead = -1;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
        total += bytesRead;
        // Percentage of bytes sent so far: 8192 of 20000 bytes gives 40. An empty file never
        // enters the loop, so nothing is published.
        int progress = (int)(total * 100L / fileSize);
        publish(new Integer[] { Integer.valueOf(progress) });
        Thread.sleep(1L);
      }

      ImageUtils.log("Data was written.");
      inputStream.close();
      outputStream.close();

      int responseCode = httpConn.getResponseCode();
      if (responseCode == 200)
      {
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
        String line = reader.readLine();
        ImageUtils.log("Server's response: " + line);
        // A 200 reply still counts as a failure when its first line starts with "ERROR:
        // Destination folder"; that line becomes the status. An empty body makes readLine return
        // null, and the resulting exception is reported by the catch below.
        if (line.startsWith("ERROR: Destination folder"))
        {
          DocumentViewerPanel.statusText = line;
          cancel(true);
        }
      } else {
        DocumentViewerPanel.statusText = "ERROR: Server returned non-OK code: " + responseCode;
        ImageUtils.log(DocumentViewerPanel.statusText);
        cancel(true);
      }
    } catch (Exception e) {
      System.err.println("doInBackground() EXCEPTION: " + e.getMessage());
      DocumentViewerPanel.statusText = "Error Uploading File - " + e.getMessage();
      cancel(true);
    }
    return null;
  }

  @Override
  protected final void done()
  {
    // cancel(true) in uploadFile marks the task cancelled, so the failure text set there is kept
    // rather than replaced by the success message.
    if (!isCancelled()) {
      DocumentViewerPanel.statusText = "File (" + this.file.getName() + ") has been successfully uploaded to the destination folder specified.";
    }
    ImageUtils.log("done(), msg: " + DocumentViewerPanel.statusText);
  }
  @Override
  protected final Void doInBackground()
  {
    return uploadFile();
  }
}

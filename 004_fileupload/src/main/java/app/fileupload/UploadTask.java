package app.fileupload;

import app.docimage.ImageUtils;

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

/**
 * Uploads one file by HTTP POST while publishing percentages 0..100 to the given bar. The outcome
 * is left in PdfViewerPanel.pendingStatus, not in a return value.
 */
public final class UploadTask extends SwingWorker {

    private String uploadUrl;
    private File uploadFile;
    private String destFolder;

    private JProgressBar progressBar;

    /**
     * Constructor
     */
    public UploadTask(JProgressBar progressBar, String uploadUrl,
                      File uploadFile, String destFolder) {

        this.uploadUrl = uploadUrl;
        this.uploadFile = uploadFile;
        this.destFolder = destFolder;
        this.progressBar = progressBar;
        ImageUtils.log("UploadTask, uploadURL: " + uploadUrl + ", uploadFile: " + uploadFile.getPath() + ", destFolder: " + destFolder);
    }

    @Override
    protected final void process(List list) {
        // Several publish calls can reach process in one batch, so only the newest percentage is
        // shown.
        int progress = (Integer) list.get(list.size() - 1);
        progressBar.setValue(progress);
    }

    private Void sendFile() {

        try {

            URL url = new URL(uploadUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setUseCaches(false); // disable cache
            // Required so the file bytes can be written as the POST body.
            httpConn.setDoOutput(true); // preparing for output
            httpConn.setRequestMethod("POST");
            // The server gets the file name and target folder from these headers, not from the
            // body.
            httpConn.setRequestProperty("fileName", uploadFile.getName()); // set "fileName" property in header
            httpConn.setRequestProperty("destFolder", destFolder); // set "destFolder" property in header
            httpConn.setFixedLengthStreamingMode(uploadFile.length()); // send as written, not buffered whole

            OutputStream outputStream = httpConn.getOutputStream(); // open output stream of the connection
            FileInputStream inputStream = new FileInputStream(uploadFile); // open input stream of the file

            byte[] buffer = new byte[4096]; // 4 KB
            int bytesRead = -1; // number of bytes read so far
            long fileFullSize = uploadFile.length(); // size of uploaded file
            long sumBytesRead = 0; // sum of uploaded bytes so far
            int percentCompleted = 0; // initially, percentage of the upload completed is zero

            ImageUtils.log("Start writing data...");

            // read data from input stream & write to output stream
            // while updating progress bar
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                sumBytesRead += bytesRead;
                // Computed in long before the cast. For a 10,000-byte file: 40 after the first
                // 4096-byte chunk, 81 after the second, 100 at the end. An empty file never enters
                // the loop, so this division never runs and progress stays 0.
                percentCompleted = (int) (sumBytesRead * 100 / fileFullSize);

                // publish the percentage completed so far
                // publish() method is used to pass argument(s) to process() method
                publish(percentCompleted);
                Thread.sleep(1); // brief delay between chunks
            }

            ImageUtils.log("Data was written.");
            inputStream.close();
            // Closing the output ends the request body; getResponseCode below then reads the
            // reply.
            outputStream.close();

            // response code & msg
            int responseCode = httpConn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                String line = in.readLine();

                ImageUtils.log("Server's response: " + line);

                // Only the first response line is read; an OK reply counts as success unless it
                // starts with this prefix.
                if (line.startsWith("ERROR: Destination folder")) {
                    PdfViewerPanel.pendingStatus = line;
                    // Marks the task cancelled so done() keeps this error text instead of writing
                    // the success message.
                    cancel(true);
                }
            } else {   // if response is other than OK
                PdfViewerPanel.pendingStatus = "ERROR: Server returned non-OK code: " + responseCode;
                ImageUtils.log(PdfViewerPanel.pendingStatus);
                cancel(true);
            }
        } catch (Exception ex) { // if there's a problem
            System.err.println("doInBackground() EXCEPTION: " + ex.getMessage());
            PdfViewerPanel.pendingStatus = "Error Uploading File - " + ex.getMessage();
            // Any URL, I/O or interrupt failure ends up here; UploadProgressListener tests for the
            // "Error Uploading" prefix.
            cancel(true);
        }

        return null;
    }

    @Override
    protected final void done() {

        // A task cancelled anywhere in sendFile keeps the error text already set; this must be in
        // place before UploadProgressListener reads it on DONE.
        if (!isCancelled()) {
            PdfViewerPanel.pendingStatus = "File (" + uploadFile.getName() + ") has been successfully uploaded to the destination folder specified.";
        }
        ImageUtils.log("done(), msg: " + PdfViewerPanel.pendingStatus);
    }

    @Override
    protected final Object doInBackground() {
        return sendFile();
    }
}

package app.docimage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Blob;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

import org.imgscalr.Scalr;
import org.imgscalr.Scalr.Method;
import org.imgscalr.Scalr.Mode;

public final class DocumentViewerPanel extends JPanel implements ItemListener {

    public static String statusText = "";

    /**
     * These lists run in parallel, one entry per page at the same index. Any insert or append has
     * to touch all of them at that index, or pages get paired with the wrong size, rotation, edit
     * or resolution.
     */
    ArrayList pageWidths = new ArrayList();
    ArrayList pageHeights = new ArrayList();
    ArrayList pageRotations = new ArrayList();
    ArrayList displayImages = new ArrayList();
    ArrayList originalImages = new ArrayList();
    ArrayList editedImages = new ArrayList();
    ArrayList documentHistory = new ArrayList();
    ArrayList items = new ArrayList();
    static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    private static final Insets noInsets = new Insets(0, 0, 0, 0);
    int currentIndex; // 'current Image Page from ZERO - n'

    private int insertIndex;
    private JScrollPane imageScrollPane;

    String action;
    int viewWidth;
    int viewHeight;

    private int compression;
    BufferedImage currentImage;
    int totalPages;

    int currentExternalPage = 0;  // 'current Image Page from ONE - n

    String openFilename = null;
    PrintJobThread imageOptions;

    Paper paper;
    boolean isRemote = false;

    ImageReader imageReader;

    private String imageManagerName = "ImageManager";
    String indent = "     ";
    String deepIndent = "           ";

    String saveType = "A";  //Append
    String lastError;

    ImageCanvas canvas = new ImageCanvas(this);
    boolean isDirty = false;
    String fileExtension2 = "";

    private String imageFormat;
    private int documentPages;
    String errorMessage3 = "";
    private int watermarkMode = 0;
    private String watermarkFileName = "";
    private String watermarkVerticalPos;
    private String outputDirectory;
    private int watermarkScalePercent;
    private int watermarkOpacity;

    private String editMode = "V";
    String lastAction = "";
    private String fileSizeText = " ";


    JList pageList;

    private JPanel bottomPanel;

    JPanel viewerPanel;

    private JScrollPane listScrollPane;

    JButton cropButton2 = null;

    JButton cancelCropButton = null;

    String cropMode = "ENABLE";

    JTextField pageCountField;

    private JTextField fileSizeField;
    private JTextField widthField;
    private JTextField heightField;

    public String supportedFormats = "FBC,LCM,SNF,URL";
    boolean hasWatermark2;
    String cropAllowed;
    int scrollOffsetX;
    int endPage3;

    //From Database
    String repositoryLoc;
    Blob blobData;
    int blobLength;

    boolean dataReady;
    int imageXResolution;
    int imageYResolution;
    OrientationRequested orientation;

    int copyCount;
    int endPage2;


    PrintRequestAttributeSet printAttributes;
    // Variable(s) used for reading all the pages of the image currently being reviewed
    boolean allPagesLoaded;
    // File path for the restricted mark Overlay Image 
    private static URL overlayUrl = null;
    private boolean isCanceled = false;
    private int listHeight;
    public static int defaultHeight;
    int minY;
    int imagesLoaded;
    long fileSizeBytes;
    public static String appName;

    //Temp Buffers for First Page
    BufferedImage firstImage;

    private void displayFirstPage2(String filename) {
        ImageUtils.log("\n" + this.indent + "displayFirstPage(), filename: " + filename + ", repositoryLoc: " + this.repositoryLoc);

        initMagnifierButton();
        resetCropButton();
        this.listHeight = this.bottomPanel.getHeight() - 10;
        this.listScrollPane.setPreferredSize(new Dimension(170, listHeight));
        this.listScrollPane.setMinimumSize(new Dimension(170, listHeight));
        this.listScrollPane.setMaximumSize(new Dimension(170, listHeight));
        this.scrollOffsetX = 0;
        this.endPage3 = 0;

        this.lastAction = "LOADDOC";

        this.pageRotations.add(0.0);
        this.editedImages.add(null);
        this.viewWidth = this.viewerPanel.getWidth() - 20;
        this.viewHeight = this.viewerPanel.getHeight() - 20;

        // The viewer size, minus a 20-pixel margin, is stored as page 0's size until real values
        // replace it.
        pageWidths.add(this.viewWidth); //default, should be taken from first imgDoc page
        pageHeights.add(this.viewHeight);

        // Wait until the first page has been prefetched
        while (firstImage == null) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
            }
        }
        BufferedImage tempImage = firstImage;

        cacheFirstPage(tempImage);
        display2();
        setButtonsEnabled("ON", "OFF");
        setCurrentFileSize(filename);
        populatePageList();
        this.pageList.setSelectedIndex(0);
        refreshPageInfo2("Open", 0);
        updateCropButtonVisibility();
        loadImageDocInfo(filename);
        // Runs after the thumbnail and display have been built from this image.
        firstImage.flush();
    }

    private void cacheFirstPage(BufferedImage image) {
        ImageUtils.log(this.deepIndent + "cacheFirstPage(), First Page, completedTotalPages: " + this.allPagesLoaded);
        updateThumbnail2(0, image);
    }

    private void setCurrentFileSize(String filename) {
        try {
            ImageUtils.log(this.indent + "setCurrentFileSize(), filename: " + filename);
            if (this.isRemote) {
                this.fileSizeBytes = ImageUtils.getRemoteFileSize(new URL(filename));
            } else if (this.repositoryLoc.equals("DB")) {
                this.fileSizeBytes = this.blobLength;
            } else {
                this.fileSizeBytes = new File(filename).length();
            }
            DecimalFormat format = new DecimalFormat("0.00");
            float kiloByte = 1024.0F;
            float megaByte = 1024.0F * kiloByte;
            float gigaByte = megaByte * kiloByte;
            float teraByte = gigaByte * kiloByte;
            // Picks the largest unit below the size. For example, 1536 bytes gives "1.50 KB" and
            // 5,242,880 bytes gives "5.00 MB". Sizes of 1 TB or more leave fileSizeText as it was.
            if (this.fileSizeBytes < megaByte) {
                this.fileSizeText = format.format(this.fileSizeBytes / kiloByte) + " KB";
            } else if (this.fileSizeBytes < gigaByte) {
                this.fileSizeText = format.format(this.fileSizeBytes / megaByte) + " MB";
            } else if (this.fileSizeBytes < teraByte) {
                this.fileSizeText = format.format(this.fileSizeBytes / gigaByte) + " GB";
            }
            ImageUtils.log(this.indent + "File Size: " + this.fileSizeText + ", sizeInBytes: " + this.fileSizeBytes);
            this.fileSizeField.setText(this.fileSizeText);
        } catch (Exception e) {
            ImageUtils.log(this.indent + "setCurrentFileSize() Exception: " + e);
            this.fileSizeText = " ";
        }
    }

    private void loadImageDocInfo(String filename) {
        long startTime = System.currentTimeMillis();
        try {
            ImageInputStream stream;
            // The database source is checked before the remote flag here, whereas
            // setCurrentFileSize() checks the remote flag first.
            if (this.repositoryLoc.equals("DB")) {
                stream = ImageIO.createImageInputStream(this.blobData.getBinaryStream());
            } else if (this.isRemote) {
                InputStream inputStream = new URL(filename).openStream();
                stream = ImageIO.createImageInputStream(inputStream);
            } else {
                FileInputStream inputStream = new FileInputStream(filename);
                stream = ImageIO.createImageInputStream(inputStream);
            }
            // Uses the first reader ImageIO offers. If none matches, next() throws, the exception
            // is caught below and errorMessage3 is set. The reader stays open in imageReader for
            // later page reads.
            this.imageReader = ImageIO.getImageReaders(stream).next();
            this.imageReader.setInput(stream);
            long elapsed = System.currentTimeMillis() - startTime;
            ImageUtils.log(this.indent + "Time used to setup imageDocReader: " + elapsed + " msecs");
            readImageDpi(this.imageReader, 0);
            // documentHistory holds each page's X resolution and items its Y resolution, both
            // indexed like the page lists. This adds the entry for page 0.
            this.documentHistory.add(imageXResolution);
            this.items.add(imageYResolution);
        } catch (Exception e) {
            this.errorMessage3 = e.getMessage();
            System.err.println("EXCEPTION: " + this.errorMessage3);
        }
    }

    final void showLoadingMessage() {
        // Display a message that reviewing is currently in progress
        ImageUtils.log("loadingImage Message....");
        LoadingThread loading = new LoadingThread(this);
        loading.start();
    }

    final void loadDocumentInternal2(String filename) {
        ImageUtils.log("\n" + dateFormat.format(new Date()) + this.indent + "loadDocumentInternal()...");
        // Blocks in 25 ms steps until allPagesLoaded is set elsewhere. The error check below
        // depends on this wait, because errorMessage3 is only final once loading has finished.
        while (!allPagesLoaded) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
            }
        }
        if (!errorMessage3.isEmpty()) {
            displayErrorMessage(errorMessage3);
            return;
        }
        displayFirstPage3(filename, "Normal");
        // Only multi-page TIFF files start the background threads. minY holds the number of pages
        // still to load, for example 4 for a 5-page file.
        if (this.totalPages != 1 && this.fileExtension2.startsWith("tif")) {
            minY = totalPages - 1;
            imagesLoaded = 0;
            ImageUtils.log(indent + "Balance of Pages to load: " + this.minY);

            PreloadThread preloadThread = new PreloadThread(this);
            preloadThread.start();

            BatchLoaderThread bLoader = new BatchLoaderThread(this);
            bLoader.start();
        } else {
            ImageUtils.log(this.indent + "ONLY 1 Page.... exiting loadDocument routine");
        }
    }

    public final void deleteFiles2(String deltDir, String fileType, String fileName) {
        int filesDeltd = 0;
        ImageUtils.log(this.deepIndent + "deleteFiles(), filePattern: " + fileName + ", ext: " + fileType);
        File dirToDeleteContents = new File(deltDir);
        File[] filesToDelete = dirToDeleteContents.listFiles();

        for (File file : filesToDelete) {
            // An empty name together with "*" deletes everything in the directory. "nonpdf"
            // deletes every file whose name does not end in ".pdf", and that match is
            // case-sensitive. Any other combination deletes nothing.
            if (fileName.isEmpty() && fileType.equals("*")) {
                // The counter is raised before delete(), so it counts attempted deletions, not
                // confirmed ones.
                ++filesDeltd;
                file.delete();
            } else {
                if (fileType.equalsIgnoreCase("nonpdf")) {
                    if (!file.getName().endsWith(".pdf")) {
                        ++filesDeltd;
                        file.delete();
                    }
                }

            }
        }
        ImageUtils.log(this.deepIndent + "No. of files deleted: " + filesDeltd);
    }

    private void print3() {
        // Print the current file via the print dialog
        ImageUtils.log("print()");

        try {
            this.imageOptions.printerJob = PrinterJob.getPrinterJob();
        } catch (Exception e) {
            System.err.println("print() EXCEPTION: " + e.getMessage());
        }

        // Set the default ranges for the page range, paper orientation, and paper size
        this.printAttributes = new HashPrintRequestAttributeSet();
        this.printAttributes.add(new PageRanges(1, this.displayImages.size()));
        this.printAttributes.add(orientation);
        this.printAttributes.add(MediaSizeName.ISO_A4);

        // Show print dialog
        boolean okToPrint = false;
        // printDialog writes the user's choices back into printAttributes, which is why the range
        // and orientation are read from the same set afterwards.
        okToPrint = this.imageOptions.printerJob.printDialog(this.printAttributes);

        if (okToPrint) {

            try {

                this.imageOptions.pageFormat = this.imageOptions.printerJob.getPageFormat(this.printAttributes);
                paper = this.imageOptions.pageFormat.getPaper();

                // Get the output details that were chosen in the dialog box
                int[][] myRanges = ((PageRanges) printAttributes
                        .get(PageRanges.class)).getMembers();
                // Only the first range the user picked is used. Its start lands in copyCount and
                // its end in endPage2, and printPages() reads both as page bounds.
                copyCount = myRanges[0][0];
                endPage2 = myRanges[0][1];

                orientation = (OrientationRequested) printAttributes.get(OrientationRequested.class);
                System.err.println("Orientation: " + orientation
                        + ", Printer: " + this.imageOptions.printerJob.getPrintService().getName() + ", Paper W/H: " + paper.getWidth() + "/" + paper.getHeight()
                        + ", StartPg: " + copyCount + ", EndPg: " + endPage2);

                printPages();

            } catch (Exception e) {
                lastError = e.getMessage();
                System.err.println(this.indent + "Printer Exception: " + this.lastError);
            }
        } else {
            System.err.println("Cancel Print");
        }
    }

    private void printPages() {
        // Append the selected page range to the print book and print it

        double w = paper.getWidth();
        double h = paper.getHeight();

        try {
            lastError = "OK";
            imageOptions.setPageFormat();

            paper.setSize(w, h);
            // Setting the imageable area to the whole sheet removes the default margins, so the
            // canvas is laid out edge to edge.
            paper.setImageableArea(0.0, 0.0, w, h);
            imageOptions.pageFormat.setPaper(paper);

            // The dialog range is one-based and inclusive while the lists are zero-based, so a
            // chosen range of 2 to 4 prints list indices 1, 2 and 3.
            for (int i = copyCount - 1; i < endPage2; i++) {
                final ImageCanvas canvas2 = new ImageCanvas(this);
                BufferedImage wmarkImage = null;
                // An edited version of the page takes priority over the original when printing.
                if (this.editedImages.get(i) != null) {
                    wmarkImage = (BufferedImage) this.editedImages.get(i);
                } else {
                    wmarkImage = (BufferedImage) this.originalImages.get(i);
                }

                // The custom watermark is applied only when both the mode and the flag agree.
                // Otherwise every printed page gets the overlay mark.
                if (watermarkMode == 1 && this.hasWatermark2) {
                    wmarkImage = addWatermark(wmarkImage);
                } else {
                    wmarkImage = ImageUtils.addWatermark(wmarkImage, overlayUrl);
                }
                canvas2.setImage(wmarkImage);
                imageOptions.pageFormat = imageOptions.printerJob.validatePage(imageOptions.pageFormat);
                imageOptions.book.append(canvas2, imageOptions.pageFormat);
            }

            // Nothing is sent to the printer when the range added no pages.
            if (imageOptions.book.getNumberOfPages() > 0) {
                imageOptions.print2();
            }

        } catch (Exception e) {
            lastError = e.getMessage();
            System.err.println(this.indent + "Printer Exception: " + this.lastError);
        }

    }

    private BufferedImage addWatermark(BufferedImage img) {
        ImageUtils.log(indent + "imageWaterMarker(), imageWatermarkVP: " + this.watermarkVerticalPos + ", imageWatermarkHP: " + this.outputDirectory);

        Positions positions = null;
        BufferedImage imgWithWaterMark = null;
        BufferedImage wm_Img = null;
        // The page is copied onto an RGB image without alpha, so transparency in the source is
        // flattened. If the watermark step fails, this unmarked copy is returned.
        imgWithWaterMark = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = (Graphics2D) imgWithWaterMark.getGraphics();
        g2d.drawImage(img, 0, 0, null);

        // The first letter picks T, C or B and outputDirectory picks L, C or R. Any other
        // combination leaves positions null.
        if (this.watermarkVerticalPos.equals("T") && outputDirectory.equals("L")) {
            positions = Positions.TOP_LEFT;
        } else if (this.watermarkVerticalPos.equals("T") && outputDirectory.equals("C")) {
            positions = Positions.TOP_CENTER;
        } else if (this.watermarkVerticalPos.equals("T") && outputDirectory.equals("R")) {
            positions = Positions.TOP_RIGHT;
        } else if (this.watermarkVerticalPos.equals("C") && outputDirectory.equals("L")) {
            positions = Positions.CENTER_LEFT;
        } else if (this.watermarkVerticalPos.equals("C") && outputDirectory.equals("C")) {
            positions = Positions.CENTER;
        } else if (this.watermarkVerticalPos.equals("C") && outputDirectory.equals("R")) {
            positions = Positions.CENTER_RIGHT;
        } else if (this.watermarkVerticalPos.equals("B") && outputDirectory.equals("L")) {
            positions = Positions.BOTTOM_LEFT;
        } else if (this.watermarkVerticalPos.equals("B") && outputDirectory.equals("C")) {
            positions = Positions.BOTTOM_CENTER;
        } else if (this.watermarkVerticalPos.equals("B") && outputDirectory.equals("R")) {
            positions = Positions.BOTTOM_RIGHT;
        }
        try {
            wm_Img = ImageUtils.readWatermarkImage("CUSTOM", watermarkFileName, overlayUrl);

            // Watermark size as a percentage of the page size
            int wmarkWidth = img.getWidth() / 100 * this.watermarkScalePercent;
            int wmarkHeight = img.getHeight() / 100 * this.watermarkScalePercent;
            wm_Img = Scalr.resize(wm_Img, Method.QUALITY, Mode.AUTOMATIC, wmarkWidth, wmarkHeight);

            try {
                // watermarkOpacity is taken on a 0–10 scale, so 7 becomes an opacity of 0.7.
                // scale(1) keeps the page at its own size.
                imgWithWaterMark = Thumbnails.of((imgWithWaterMark)).scale(1).watermark(positions, wm_Img, watermarkOpacity / 10f).asBufferedImage();
            } catch (Exception e) {
                System.err.println(deepIndent + "imageWaterMarker(), wm_Img Creation EXCEPTION: \n\t" + e);
            }

        } catch (Exception e) {
            System.err.println(deepIndent + "imageWaterMarker(), wm_Img Creation EXCEPTION: \n\t" + e);
        }
        if (wm_Img != null) {
            wm_Img.flush();
        }
        wm_Img = null;
        g2d.dispose();
        g2d = null;
        return imgWithWaterMark;
    }

    final void display2() {
        ImageUtils.log(this.indent + "display() rtn, indx: " + this.currentIndex);
        canvas = new ImageCanvas(this);
        canvas.setFocusable(true);
        canvas.requestFocusInWindow();
        BufferedImage wmarkImage = null;

        // A page that the background loaders have not reached yet is skipped and the previous view
        // stays in place.
        if (this.displayImages.get(currentIndex) == null) {
            System.err.println("Image Page " + (currentIndex + 1) + " has not been loaded yet...");
            return;
        }

        wmarkImage = (BufferedImage) this.displayImages.get(currentIndex);
        int imgWidth = wmarkImage.getWidth();
        int imgHeight = wmarkImage.getHeight();

        ImageUtils.log(this.deepIndent + "Cached Image W/H: " + imgWidth + "/" + imgHeight);

        wmarkImage = ImageUtils.addWatermark(wmarkImage, overlayUrl);
        viewerPanel.removeAll();

        imageScrollPane = new JScrollPane(canvas);
        imageScrollPane.getVerticalScrollBar().setUnitIncrement(100);
        imageScrollPane.getHorizontalScrollBar().setUnitIncrement(100);

        viewerPanel.add(imageScrollPane, BorderLayout.CENTER);
        // A page larger than the viewer can be dragged around
        if (imgWidth > viewerPanel.getWidth() - 20 || imgHeight > viewerPanel.getHeight() - 20) {
            isDirty = true;
            canvas.setCursor("cursor_hand");
        } else {
            isDirty = false;
            canvas.setCursor("default");
        }
        Dimension size = new Dimension(imgWidth, imgHeight);

        // The preferred size equals the image size, so the scroll pane scrolls over the full page
        // rather than shrinking it.
        canvas.setPreferredSize(size);

        canvas.setImage(wmarkImage);
        canvas.setFocusable(true);
        canvas.requestFocusInWindow();

        viewerPanel.validate();
        viewerPanel.repaint();

        // Keeps the one-based page number in step with the zero-based index.
        this.currentExternalPage = this.currentIndex + 1;

        widthField.setText(Integer.toString(getIntProperty("getImageWidth")));
        heightField.setText(Integer.toString(getIntProperty("getImageHeight")));

        ImageUtils.log(this.deepIndent + "after for loop, currExternalPage: " + this.currentExternalPage + ", indx: " + this.currentIndex);
        long memTot = 0;
        long memUsed = 0;
        memTot = Runtime.getRuntime().totalMemory();
        memUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        ImageUtils.log(this.deepIndent + "Memory: Total - " + memTot + " / Used - " + memUsed);
    }

    private void addImage2(BufferedImage srcImage, int imgWidth, int imgHeight, String extDevice) {

        ImageUtils.log(this.deepIndent
                + "addImage(), addImagesOrigin: " + this.imageManagerName
                + ", sType: " + this.action
                + ", indx: " + this.currentIndex
                + ", currExternalPage: " + this.currentExternalPage
                + ", Scan Option: " + this.editMode
                + ", Scan Counter: " + 0
                + ", ImgPanel W/H: " + imgWidth + "/" + imgHeight
                + ", addFrom: " + extDevice);

        this.imageFormat = "png";
        try {
            // "add+" inserts the new page after the current one and then moves currentIndex onto
            // it.
            if (this.action.equals("add+") && this.editMode.equals("C")) {

                this.insertIndex = this.currentIndex + 1;
                ImageUtils.log(this.deepIndent + "Adding to Array Element: " + this.insertIndex);

                //Expand and Insert custom size 
                //Slide the other elements up
                pageWidths.add(this.insertIndex, imgWidth);
                pageHeights.add(this.insertIndex, imgHeight);
                originalImages.add(this.insertIndex, srcImage);
                pageRotations.add(this.insertIndex, 0.0);

                BufferedImage tempImage = this.resizePage(this.insertIndex, srcImage, imgWidth, imgHeight, this.imageFormat, "Y");
                this.displayImages.add(this.insertIndex, tempImage);

                this.editedImages.add(this.insertIndex, null);
                this.documentHistory.add(this.insertIndex, imageXResolution);
                this.items.add(this.insertIndex, imageYResolution);

                rebuildThumbnails();

                ++this.currentIndex;  //Indx starts at zero
                ++this.totalPages;
                this.isCanceled = true;
                ImageUtils.log(this.deepIndent + "After adding Array Elements, indx: " + this.currentIndex + ", totPages: " + totalPages
                        + ", X/Y Resolution: " + this.documentHistory.get(insertIndex) + "/" + this.items.get(insertIndex));
                long memTot = 0;
                long memUsed = 0;
                memTot = Runtime.getRuntime().totalMemory();
                memUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                ImageUtils.log("Memory: Total - " + memTot + " / Used - " + memUsed);
            } else if (this.action.equals("+add") && this.editMode.equals("C")) {

                ImageUtils.log(this.deepIndent + "Adding to Array Element: " + this.currentIndex);

                //Expand and Insert custom size 
                //Slide the other elements up
                pageWidths.add(this.currentIndex, imgWidth);
                pageHeights.add(this.currentIndex, imgHeight);
                originalImages.add(this.currentIndex, srcImage);
                pageRotations.add(this.currentIndex, 0.0);

                BufferedImage tempImage = this.resizePage(this.currentIndex, srcImage, imgWidth, imgHeight, this.imageFormat, "Y");
                this.displayImages.add(this.currentIndex, tempImage);

                this.editedImages.add(this.currentIndex, null);
                this.documentHistory.add(this.currentIndex, imageXResolution);
                this.items.add(this.currentIndex, imageYResolution);

                rebuildThumbnails();

                ++this.totalPages;
                this.isCanceled = true;
                ImageUtils.log(this.deepIndent + "After adding Array Elements, indx: " + this.currentIndex + ", totPages: " + totalPages
                        + ", X/Y Resolution: " + this.documentHistory.get(currentIndex) + "/" + this.items.get(currentIndex));
                long memTot = 0;
                long memUsed = 0;
                memTot = Runtime.getRuntime().totalMemory();
                memUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                ImageUtils.log("Memory: Total - " + memTot + " / Used - " + memUsed);
            } else if ((this.action.equals("open")) || (this.action.equals("new")) || this.editMode.equals("S")) {
                if ((this.action.equals("open")) || (this.action.equals("new") && this.editMode.equals("C")) || this.editMode.equals("F")) {
                    this.editMode.equals("F");
                    this.pageWidths.add(imgWidth);
                    this.pageHeights.add(imgHeight);

                    this.originalImages.add(srcImage);
                    this.pageRotations.add(0.0);

                    BufferedImage tempImage = this.resizePage(currentIndex, srcImage, imgWidth, imgHeight, this.imageFormat, "Y");
                    this.displayImages.add(tempImage);
                    addThumbnail(-1, tempImage);
                    this.editedImages.add(null);
                    ++this.totalPages;

                    // Resolution entries are appended here only for pages from a device. When a
                    // document is opened, page 0 gets its entry from loadImageDocInfo().
                    if (extDevice.equalsIgnoreCase("Device")) {
                        this.documentHistory.add(imageXResolution);
                        this.items.add(imageYResolution);
                    }

                    ImageUtils.log(this.deepIndent + "dispImageList Array Size: " + this.displayImages.size()
                            + ", totPages: " + totalPages
                            + ", X/Y Resolution: " + this.documentHistory.get(0) + "/" + this.items.get(0));
                }
            }

            if ((this.action.equals("open")) || ((this.action.equals("new")) && (this.editMode.equals("C")))) {
                ImageUtils.log(this.deepIndent + "Loading Page...");
                display2();
            }

            this.lastAction = "";
            ImageUtils.log(this.deepIndent + "EXIT addImage routine");

        } catch (OutOfMemoryError ome) {
            System.err.println("===============================================================");
            System.err.println("Docuview Error:  System memory full. Unable to process.");
            System.err.println("===============================================================");
            System.gc();
            errorMessage3 = ome.getMessage();
        } catch (Exception e) {
            System.err.println("Exception: " + e);
            errorMessage3 = e.getMessage();
            System.gc();
        }
        // Updated even after a caught error, so the count shows however many pages were added
        // before the failure.
        this.pageCountField.setText(Integer.toString(totalPages));
    }

    private void previousPage() {
        if (canNavigate()) {
            this.scrollOffsetX = 0;
            this.endPage3 = 0;
            // lastAction is "NAVPAGE" only while the event is handled, so handlers can tell a
            // navigation from other display calls.
            this.lastAction = "NAVPAGE";
            notifyEvent("EIS_prev", "", "", "", 0, 0);
            refreshPageInfo2("", this.currentIndex);
            this.lastAction = "";
        }
    }

    private void nextPage() {
        if (canNavigate()) {
            this.scrollOffsetX = 0;
            this.endPage3 = 0;
            this.lastAction = "NAVPAGE";
            notifyEvent("EIS_next", "", "", "", 0, 0);
            refreshPageInfo2("", this.currentIndex);
            this.lastAction = "";
        }
    }

    private void firstPage() {
        if (canNavigate()) {
            this.scrollOffsetX = 0;
            this.endPage3 = 0;
            this.lastAction = "NAVPAGE";
            notifyEvent("EIS_first", "", "", "", 0, 0);
            // The first page is always index 0, so it is passed directly.
            refreshPageInfo2("", 0);
            this.lastAction = "";
        }
    }

    private void lastPage() {
        if (canNavigate()) {
            this.scrollOffsetX = 0;
            this.endPage3 = 0;
            this.lastAction = "NAVPAGE";
            notifyEvent("EIS_last", "", "", "", 0, 0);
            refreshPageInfo2("", this.currentIndex);
            this.lastAction = "";
        }
    }

    private void enableCrop() {
        ImageUtils.log("\nenableCrop()");
        notifyEvent("IE_enableCrop", "", "", "", 0, 0);
        setButtonsEnabled("OFF", "ON");
        if (this.cropAllowed.equals("Y")) {
            this.cropButton2.setEnabled(false);
        }
        // The crop button now acts as cancel until the crop mode is changed again.
        this.cropMode = "CANCEL";
        if (this.cancelCropButton.isVisible()) {
            this.cancelCropButton.setEnabled(true);
            this.cancelCropButton.setToolTipText("Cancel Crop");
            URL resource = DocumentViewerPanel.class.getResource("/icons/cancelCrop.gif");
            this.cancelCropButton.setIcon(new ImageIcon(resource));
        }
    }

    private void initPrintSettings() {
        // Same setup as print3(), for a single page and without the print dialog
        try {
            this.imageOptions.printerJob = PrinterJob.getPrinterJob();
        } catch (Exception e) {
            System.err.println("print() EXCEPTION: " + e.getMessage());
        }
        this.printAttributes = new HashPrintRequestAttributeSet();
        // Fixed to a single page with no dialog, so copyCount and endPage2 both end up as 1.
        this.printAttributes.add(new PageRanges(1, 1));
        this.printAttributes.add(orientation);
        this.printAttributes.add(MediaSizeName.ISO_A4);
        try {
            this.imageOptions.pageFormat = this.imageOptions.printerJob.getPageFormat(this.printAttributes);
            paper = this.imageOptions.pageFormat.getPaper();
            int[][] myRanges = ((PageRanges) printAttributes
                    .get(PageRanges.class)).getMembers();
            copyCount = myRanges[0][0];
            endPage2 = myRanges[0][1];
            orientation = (OrientationRequested) printAttributes.get(OrientationRequested.class);
        } catch (Exception e) {
            lastError = e.getMessage();
            System.err.println(this.indent + "Printer Exception: " + this.lastError);
        }
    }
}

package app.docimage;

import app.fileupload.DbConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.resizers.configurations.Antialiasing;
import net.coobird.thumbnailator.resizers.configurations.Rendering;

import org.imgscalr.Scalr;

public final class DocumentViewerPanel extends JPanel implements ItemListener 
{
    public static String statusText = "";
    ArrayList pageWidths = new ArrayList(); 
    ArrayList pageRotations = new ArrayList();
    ArrayList <BufferedImage> displayImages = new ArrayList();
    ArrayList <BufferedImage> origImages = new ArrayList(); 
    ArrayList <BufferedImage> editedImages =  new ArrayList();
    ArrayList <String> historyItems = new ArrayList();
    ArrayList <String> historyList = new ArrayList();
/** 
 * This is utilized to print date & time format.
 */
    static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    int indx;
    private JScrollPane imageScrollPane;
    private JScrollPane rightScrollPane;
    String action;
    int viewWidth;
    int viewHeight;

    private int scaleFactor;
    private int compression;
    BufferedImage currentImage;

 /** 
 * No. of pages of the Open File.
 */
    int totalPages;
/** 
 * Current Page of the Open File.
 */
    int currentExternalPage = 0;
    String openFilename = null;
    Double thumbnailScale = Double.parseDouble("0.3");
 /** 
 * Printing helper; supplies the printer list and the default printer.
 */
    PrintJobThread imageOptions;
    boolean isRemote = false;

 /** 
 * This is temporary working directory at users workstation.
 */
    private String tempDir = System.getProperty("java.io.tmpdir");
 /** 
 * This is temporary working directory to store temporary file(s).
 */
    static String tempFilesDir = DocumentViewerPanel.appDataDir + "/tempfiles/";

    private int startPage = 0;
    private int endPage = 0;
    private long startTime;
    private long elapsedTime;
    String indent = "     ";
/** 
 * Result status of the last BLOB read.
 */
    String errorMessage;
    private String fullFilePath;
    String saveType = "A";
    String fileExtension = "tif";
    String jpegExtension = "jpg";
    int mergeMode = 1;
    int pageFormatScale = 1;
    String tiffFormat = "tif";
    int defaultCompType = 1;
    int defaultCompQuality = 2;
    private String compressionName;
    private Float compressionQuality2;
/** 
 * It indicates the error message in case the print job fails.
 */
    String lastError;

 /** 
 * Compression code used to pick the TIFF compression when the document is updated.
 */
    private int selectedPageIndex = -1;
    String fileExtension2 = "";
    String errorMessage3 = "";
    private String fitMode = "FIT_PAGE";
    String lastAction = "";
    private String fileSizeText = " ";
    JList pageList;
    JPanel pagePanel;
    DefaultListModel pageListModel;
    Border cellBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);   
    private JButton helperButton = null;

 /** 
 * Button that switches the Magnifier tool.
 */
    JButton magnifierButton = null;
    ImageIcon workingIcon = new ImageIcon(getClass().getResource("/icons/workingWarn.gif"));
    ImageIcon infoIcon = new ImageIcon(getClass().getResource("/icons/infoStatus.gif"));
    ImageIcon errorIcon = new ImageIcon(getClass().getResource("/icons/errorStatus.gif"));
    private JTextField docNameField;
    private int newWidth;
    private int newHeight;
    DbConnection config;
    public String supportedFormats = "FBC,LCM,SNF,URL";
    String changedFlag;
    String whereClause;
    String docBaseName;
    Color infoColor;
    Color errorColor;
    Color errorColor2;
    String repositoryLoc;
    Blob blobData;
    int blobLength;
    boolean allPagesLoaded;
    private boolean isReady = false;
    private boolean isCanceled = false;
    public static int defaultWidth = 0;
    public static int defaultHeight = 0;
    int comparedCount;
    boolean compareFinished;
    public static String appName;
    String appServerTempFile;
/** 
 * Replaces the thumbnail image of the page list entry at the given index.
 */
    private void updateThumbnail2(int indx, BufferedImage image) 
    {
        JPanel updPanel, panel;
        ImageUtils.log(dateFormat.format(new Date()) + indent + "updateThumbnail(), index: " + indx);
        BufferedImage bImage = Scalr.resize(image, Scalr.Method.SPEED, Scalr.Mode.AUTOMATIC, 100, 100);
        
        ImageIcon updImageIcon = new ImageIcon(bImage);
        JLabel imageLabel = new JLabel(updImageIcon);
        imageLabel.setPreferredSize(new Dimension(bImage.getWidth(this), (bImage.getHeight(this))));
        JPanel element = (JPanel) pageListModel.getElementAt(indx);
        panel = (JPanel) element.getComponent(0);
        updPanel = (JPanel) panel.getComponent(1);
        updPanel.removeAll();
        updPanel.add(imageLabel);
        updPanel.validate();
        updPanel.repaint();
        validate();
        repaint();
    }
  
  

/** 
 * Sets the tooltip and icon of the Magnifier button.
 */
    final void initMagnifierButton() 
    {
        magnifierButton.setToolTipText("Use Magnifier");
        URL magnifier2Button = DocumentViewerPanel.class.getResource("/icons/useMagnifier.gif");
        magnifierButton.setIcon(new ImageIcon(magnifier2Button));
    }
/** 
 * Waits until all pages are loaded, then displays the first page.
 */
    private void displayFirstPage3(String param, String origin) 
    {
        startTime = System.currentTimeMillis();
        ImageUtils.log(dateFormat.format(new Date()) + indent + "setFirstPageDisplay(), repositoryLoc: " + repositoryLoc + ", origin: " + origin);
        resetState();
        while (true) 
        {
            if (allPagesLoaded) 
            {
                break;
            }
            try 
            {
                Thread.sleep(25);
            } 
            catch (InterruptedException ie) 
            {
            }
        }
        fitMode = "FIT_PAGE";
        displayFirstPage2(param);
        pageList.requestFocusInWindow();
        lastAction = "";
        if (docNameField.getText().isEmpty()) 
        {
            populateDocName(param);
        }
        elapsedTime = System.currentTimeMillis();
        long executionTime = elapsedTime - startTime;
        ImageUtils.log(indent + "Time used to display 1st Page: " + executionTime + " msecs");
    }

/** 
 * Opens the given file on a worker thread.
 */
    public final void openFilename2(String param, String isItReload,
            String docOrigin) 
    {
        ImageUtils.log("\n" + dateFormat.format(new Date()) + indent + "openFilename(), filename: " + param + ", isItReload: " + isItReload + ", docOrigin: " + docOrigin);
        new WorkerThread(this, param, isItReload, docOrigin).start();
    }

/**
 * Based on the input key fields build a dynamic WHERE clause
 * for the Select DB statement and set a base filename (for Save)
 * using the passed key field values.
 */
    final void buildWhereClause(String columnKeys, String keyValues) 
    {
        boolean isFirstToken = true;
        StringTokenizer keySource = new StringTokenizer(columnKeys, "|");
        StringTokenizer valSource = new StringTokenizer(keyValues, "|");
        while (keySource.hasMoreTokens()) 
        {
            String tempVal;
            if (isFirstToken) 
            {
                tempVal = valSource.nextToken().trim();
                whereClause = keySource.nextToken().trim() + " = " + tempVal;
                docBaseName = "Doc_" + tempVal.replace("'", "");
            } 
            else 
            {
                tempVal = valSource.nextToken().trim();
                whereClause = whereClause + " and " + keySource.nextToken().trim() + " = " + tempVal;
                docBaseName = docBaseName + "_" + tempVal.replace("'", "");
            }
            isFirstToken = false;
        }
        ImageUtils.log(indent + "WHERE Clause: " + whereClause);
    }
    

    private static byte[] readUrlBytes(URL url) 
    {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        try 
        {
            byte[] buffer = new byte[1024];
            InputStream is = url.openStream();
            int bytesRead;
            while ((bytesRead = is.read(buffer)) > 0) 
            {
                bytestream.write(buffer, 0, bytesRead);
            }
        } 
        catch (IOException ex) 
        {
            ex.printStackTrace();
            return null;
        }
        return bytestream.toByteArray();
    }

/**
 * Starts a background thread for the given file and load mode.
 */
    public final void openFileAsync(String param, String loadMode) 
    {
        new ExportThread(this, param, loadMode).start();
    }
/**
 * Reads the document BLOB selected by the WHERE clause from the database.
 */
    final void openBlob() 
    {
        ImageUtils.log(indent + "EIS_OpenBLOB()");
        blobData = null;
        errorMessage3 = "";
        PreparedStatement pstmt;
   	try 
        {
            startTime = System.currentTimeMillis();
            errorMessage3 = config.connect();
            if (!errorMessage3.trim().isEmpty()) 
            { 
                refreshStatusLabel2(errorColor, " " + errorMessage3, errorIcon);
                return; 
            }
            String sqlStr = "SELECT " + config.blobColumn + " FROM " + config.blobTable + " where " + whereClause;
            ImageUtils.log(indent + "SQL: " + sqlStr);
            errorMessage = "OK";
            try
            {
                ResultSet reader;
                pstmt  = config.connection.prepareStatement(sqlStr);
                reader = pstmt.executeQuery();
                if (!reader.isBeforeFirst()) 
                { 
                    ImageUtils.log(indent + "NO DATA FOUND");
                    errorMessage = "NODATA";
                    return; 
                }
                while (reader.next()) 
                {
                    blobData = reader.getBlob(config.blobColumn);
                    if (blobData == null) 
                    {
                        ImageUtils.log(indent + "EMPTY BLOB Column");
                        errorMessage = "EMPTYBLOB";
                        return;
                    }
                    blobLength = (int) blobData.length();
                    ImageUtils.log(indent + "Image Data Length: " + blobLength);
                    elapsedTime = System.currentTimeMillis();
                    long executionTime = elapsedTime - startTime;
                    ImageUtils.log(indent + "Time used to get BLOBdata: " + executionTime + " msecs");
                }
            } 
            catch (SQLException e) 
            {
                errorMessage = "SQLERROR";
                errorMessage3 = e.getMessage();
                System.err.println("openBLOB EXCEPTION: " + errorMessage3);
            }
        } 
        catch (Exception ex) 
        {
            errorMessage = "EXCEPTION";
            errorMessage3 = ex.getMessage();
            System.err.println("openBLOB EXCEPTION: " + errorMessage3);
        }
    }

    public final void saveDocumentPages(String basePath, String filename, String startPage, String endPage) 
    {
        int savedIndex;
        String filePath = null;
            
        errorMessage3 = "";
        clearStatusLabel2();
        
        if (displayImages.size() == 0) 
        { 
            errorMessage3 = "No Image(s) have been loaded yet."; 
            displayErrorMessage(errorMessage3); 
            return; 
        }
        if (basePath == null || basePath.trim().isEmpty() || basePath.startsWith("/") || basePath.startsWith("\\")) 
        { 
            errorMessage3 = "Folder must be provided."; 
            displayErrorMessage(errorMessage3); 
            return; 
        }
        if (filename == null || filename.trim().isEmpty() || filename.startsWith("/") || filename.startsWith("\\")) 
        { 
            errorMessage3 = "Filename must be provided."; 
            displayErrorMessage(errorMessage3); 
            return; 
        }
        // Validate the requested page range
        ImageUtils.log("\n" + indent + "validatePageRange(), startPage: " + startPage + ", endPage: " + endPage + ", totPages: " + totalPages);
        errorMessage3 = "";
        if (startPage.trim().isEmpty()) 
        { 
            errorMessage3 = " Start Page MUST be entered"; 
        } 
        else if (endPage.trim().isEmpty()) 
        { 
            errorMessage3 = " End Page MUST be entered"; 
        } 
        else if (!isInteger(startPage)) 
        { 
            errorMessage3 = " Start Page MUST be an Integer between 1 and " + totalPages; 
        } 
        else if (Integer.parseInt(startPage) < 1) 
        { 
            errorMessage3 = " Start Page MUST be greater than 0"; 
        } 
        else if (!isInteger(endPage)) 
        { 
            errorMessage3 = " End Page MUST be an Integer between 1 and " + totalPages; 
        } 
        else if (Integer.parseInt(endPage) < 1) 
        { 
            errorMessage3 = " End Page MUST be greater than 0"; 
        } 
        else if (Integer.parseInt(endPage) > totalPages) 
        { 
            errorMessage3 = " End Page MUST be less than or equal to " + totalPages; 
        } 
        else if (Integer.parseInt(startPage) > Integer.parseInt(endPage)) 
        { 
            errorMessage3 = " Start Page MUST NOT be greater than " + endPage; 
        }
        if (!errorMessage3.trim().isEmpty()) { displayErrorMessage(errorMessage3); return; }
        savedIndex = indx;
        setSaveOptions(Integer.parseInt(startPage), Integer.parseInt(endPage));
        filePath = basePath + filename + "." + fileExtension.toLowerCase();
        handleEvent("EIS_setSaveDest", "LN", "", "", 0, 0);
        handleEvent("EIS_setFullFilePath", filePath, "", "", 0, 0);
        handleEvent("EIS_saveDocument", saveType, "", "", 0, 0);
        if (!errorMessage3.trim().isEmpty()) { displayErrorMessage(errorMessage3); return; }
        refreshStatusLabel2(infoColor, "Document has been saved successfully", infoIcon);
        indx = savedIndex;
    }
    
    public final void uploadDocument(String imageOption, String fileName, String fileFormat, int compression, int imageQuality) 
    {
        String filePath = tempFilesDir + fileName.trim() + "." + fileFormat.trim();
        config.tag = filePath;
        handleEvent("EIS_setSaveDest", "DB", "", "", 0, 0);
        handleEvent("EIS_setFullFilePath", filePath, "", "", 0, 0);
        handleEvent("EIS_setFilename", fileName.trim(), "", "", 0, 0);
        handleEvent("EIS_setImageFormat", fileFormat.trim().toLowerCase(), "", "", 0, 0);
        handleEvent("EIS_setCompType", "", "", "", compression, 0);
        handleEvent("EIS_setCompQlty", "", "", "", imageQuality, 0);
        handleEvent("EIS_saveDocument", imageOption.trim(), "", "", 0, 0);
        Toolkit.getDefaultToolkit().beep();
        if (!errorMessage3.trim().isEmpty()) 
        { 
            displayErrorMessage(errorMessage3); 
            return; 
        }
        refreshStatusLabel2(infoColor, "Document " + fileName.trim() + "." + fileFormat.trim() + " has been uploaded into D/B Repository successfully", infoIcon);
    }
    
    /** 
     * Sets the save type, file format and compression for the given page range.
     * A single page is saved on its own, otherwise all pages or a range.
     */
    private void setSaveOptions(int startPage, int endPage) 
    {
        handleEvent("EIS_setStartEndPage", "", "", "", startPage, endPage);
        if (startPage == endPage) 
        {
            fileExtension = jpegExtension;
            saveType = "P";
            fileExtension = jpegExtension;
            handleEvent("EIS_setCompType", "", "", "", mergeMode, 0);
            handleEvent("EIS_setCompQlty", "", "", "", pageFormatScale, 0);
            indx = startPage - 1;
            ImageUtils.log(indent + "Temporarily set indx to: " + indx + " for Saving specific single page");
        } 
        else 
        {
            if (startPage == 1 && endPage == totalPages) 
            { 
                saveType = "A"; 
            } 
            else 
            { 
                saveType = "R"; 
            }
            fileExtension = tiffFormat;
            handleEvent("EIS_setCompType", "", "", "", defaultCompType, 0);
            handleEvent("EIS_setCompQlty", "", "", "", defaultCompQuality, 0);
        }
        ImageUtils.log(indent + "fileFormat: " + fileExtension);
    }

/**
 * Checks whether the displayed document differs from the original one.<br>
 * Deleted or added pages mark it as changed; otherwise the pages are
 * compared on worker threads. Afterwards the document is updated if needed.
 */
    final void checkDocChanged() 
    {
        ImageUtils.log(indent + "isDocChanged(), pagesDeleted? " + isReady + ", pagesAdded? " + isCanceled);
        changedFlag = "N";
        comparedCount = 0;
        if (isReady || isCanceled) 
        { 
            changedFlag = "Y";
            compareFinished = true;
            ImageUtils.log(indent + "isDocChanged(): " + changedFlag);
            waitAndUpdateDocument();
        } 
        else 
        {
            compareFinished = false;
            ExecutorService executor = Executors.newFixedThreadPool(5);
            for (int i = 0; i < displayImages.size(); i++) 
            {
                ImageUtils.log(dateFormat.format(new Date()) + indent + "isDocChanged(), Comparing Page: " + i);
                if (changedFlag.equals("Y")) { break; }
                Runnable worker = new PageChangeCheckTask(this, i, executor);
                executor.execute(worker);
            }
            ImageUtils.log("Executor Shutdown? " + executor.isShutdown());
            executor.shutdown();
            waitAndUpdateDocument();
        }
    }
/**
 * Waits for the page comparison to finish and then
 * updates the document in its folder if it has changed.
 */
    @SuppressWarnings("SleepWhileInLoop")
    private void waitAndUpdateDocument() 
    {
        while (true) 
        {
            try 
            {
                while (!compareFinished) 
                {
                    if (comparedCount == totalPages) { break; }
                    Thread.sleep(50);
                }
                compareFinished = true;
                break;
            } 
            catch (Exception ex) 
            {
                System.err.println("Exception: " + ex);
            }
        }
        clearStatusLabel2(); 
        if (changedFlag.equals("N")) 
        {
            errorMessage3 = "No changes made to document."; 
            refreshStatusLabel2(infoColor, errorMessage3, infoIcon);
            if (repositoryLoc.equals("URL")) 
            { 
                return; 
            }
        }  
        else 
        {
            if (repositoryLoc.equals("URL")) 
            { 
                return; 
            }
            clearStatusLabel2();
            refreshStatusLabel2(errorColor2, "Updating document. Please Wait...", workingIcon);
            if (!repositoryLoc.equals("DB")) 
            {
                try 
                {
					if (fileExtension2.equalsIgnoreCase("tif") || fileExtension2.equalsIgnoreCase("tiff")) 
					{
					    saveType = "A";
					    startPage = 0;
					    endPage = 0;
					    if (selectedPageIndex == 7) 
					    { 
					        compressionName = "JPEG"; 
					    } 
					    else if (selectedPageIndex == 32773) 
					    {
					        compressionName = "Deflate";
					    } 
					    else if (selectedPageIndex == 32946 || selectedPageIndex == 8) 
					    { 
					        compressionName = "PackBits"; 
					    } 
					    else 
					    {
					        compressionName = "LZW";
					    }
					    compressionQuality2 = 1f;
					    saveTif(openFilename);
					} 
					else 
					{
					    saveImageFile (openFilename);
					}
					String returnMsg = "Image Document successfully updated in ";
					if ("SNF".equals(repositoryLoc)) 
					{ 
					    returnMsg += "Shared Network Folder";
					} 
					else 
					{
					    returnMsg += "Local Folder"; 
					}
					ImageUtils.log(indent + returnMsg);
					refreshStatusLabel2(infoColor, returnMsg, infoIcon);
				} 
                catch (Exception ex) 
                {
                    System.err.println("UpdateFolderDoc EXCEPTION: " + ex.getMessage());
                }
            }
        }
    }

/**
 * Starts a background processing thread.
 */
    public final void startSaveThread() 
    {
        new ProcessThread2(this).start();
    }
    

/**
 * Using database connection, save the document file into the BLOB table.
 */
    private void saveBlobToDb() 
    {
        ImageUtils.log(indent + "EIS_saveBLOB()");
        refreshStatusLabel2(infoColor, " ", infoIcon);
        String s;
        try 
        {
            s = config.connect();
            if (!s.isEmpty()) 
            { 
                refreshStatusLabel2(errorColor, " " + s, errorIcon);
                return; 
            }
            Statement st; 
            ResultSet rs; 
            PreparedStatement pstmt;
            st = config.connection.createStatement();
            String query = "SELECT LB_BLOB_DOCS_SEQ.NEXTVAL FROM dual";
            rs = st.executeQuery(query);
            if (rs != null && rs.next()) 
            {
                config.sequenceId = rs.getInt(1);
                ImageUtils.log(indent + "Next Unique Table Seq#: " + config.sequenceId);
                rs.close();
            }
            st.close();
            File file = new File(config.tag);
            FileInputStream fis = new FileInputStream(config.tag);
            pstmt = config.connection.prepareStatement("insert into " + config.blobTable + " values(?,?)");
            pstmt.setInt(1, config.sequenceId);
            pstmt.setBinaryStream(2, fis, (int) file.length());
            pstmt.executeUpdate();
            config.connection.commit();
            ImageUtils.log(indent + "Imaging Document has been successfully saved in the Database");
        }
        catch (Exception e) 
        { 
            errorMessage3 = e.getMessage(); 
        }
    }
/**
 * Get an integer property from specified property key.<br>
 * 1. Get the Total No. of Pages of the open document.<br>
 * 2. Get the Current Page of the open document.<br>
 * 3. Get the no. of image pages scanned (always 0).<br>
 * 4. Get the width of the current page.<br>
 * 5. Get the height of the current page.<br>
 */
    public final int getIntProperty(String property) 
    {
        int returnPage;
        if ("totalPages".equals(property)) 
        {
            returnPage = totalPages;
            ImageUtils.log(indent + "Total No. of Pages (totPages): " + totalPages);
            return returnPage;
        } 
        else if ("currentPage".equals(property)) 
        {
            returnPage = currentExternalPage;
            ImageUtils.log(indent + "Current Page (currExternalPage): " + currentExternalPage);
            return returnPage;
        } 
        else if ("ScannedImagesCount".equals(property)) 
        {
            returnPage = 0;
            ImageUtils.log(indent + "No. of Image Pages Scanned: " + returnPage);
            return returnPage;
        }
        if ("getImageWidth".equals(property)) 
        {
            returnPage = currentImage.getWidth();
            return returnPage;
        }
        if ("getImageHeight".equals(property)) 
        {
            returnPage = currentImage.getHeight();
            return returnPage;
        }
        return -1;
    }
/**
 * Get a string property from specified property key.<br>
 * 1. Get the full path of the Application Server temp file<br>
 * 2. Get the document file extension<br>
 * 3. Get the full path of the document file<br>
 * 4. Flag to indicate whether Open Image was modified/changed<br>
 * 5. Flag to indicate whether the document comparison has finished<br>
 * 6. Get the list of Printers configured into Users Workstation<br>
 * 7. Get the default Printer in Users Workstation<br>
 * 8. Get any error returned during a Print Job<br>
 * 9. Get the full path of the User Workstation temp folder<br>
 * 10. Get the latest Error message<br>
 * 11. Get the size of the open Document File<br>
 * 12. Get the full path of ImageViewer temp folder on Users Workstation<br>
 * 13. Get the Image Format<br>
 */
    public final String getStringProperty(String property) 
    {
        String returnValue;
        if ("getAppSvrTmpFile".equals(property)) 
        {
            returnValue = appServerTempFile;
            return returnValue;
        } 
        else if ("getFileExtension".equals(property)) 
        {
            returnValue = fileExtension;
            return returnValue;
        } 
        else if ("getFullFilepath".equals(property)) 
        {
            returnValue = fullFilePath;
            return returnValue;
        } 
        else if ("isDocChanged".equals(property)) 
        {
            ImageUtils.log(indent + "Original and Displayed Document Different? " + changedFlag);
            returnValue = changedFlag;
            return returnValue;
        } 
        else if ("compareDocFinished".equals(property)) 
        {
            returnValue = "N";
            if (compareFinished) 
            { 
                returnValue = "Y"; 
            }
            return returnValue;
        } 
        else if ("printerList".equals(property)) 
        {
            returnValue = imageOptions.getPrinters();
            ImageUtils.log(indent + "Printer List : " + returnValue);
            return returnValue;
        } 
        else if ("getDefaultPrinter".equals(property)) 
        {
            returnValue = imageOptions.findDefaultPrinter();
            return returnValue;
        } 
        else if ("getPrinterError".equals(property)) 
        {
            ImageUtils.log(indent + "Printer Error: " + lastError);
            returnValue = lastError; 
            return returnValue; 
        } 
        else if ("getUserTempFolder".equals(property)) 
        {
            returnValue = tempDir;
            return returnValue;
        } 
        else if ("getProcErrMsg".equals(property)) 
        {
            ImageUtils.log(indent + "Latest Process Error Message: " + errorMessage3);
            returnValue = errorMessage3;
            return returnValue; 
        } 
        else if ("getFileSize".equals(property)) 
        {
            ImageUtils.log(indent + "File Size: " + fileSizeText);
            returnValue = fileSizeText;
            return returnValue; 
        } 
        else if ("getTempDir".equals(property)) 
        {
            returnValue = tempFilesDir;
            return returnValue;
        } 
        else if ("getImageFormat".equals(property)) 
        {
            returnValue = tiffFormat;
            return returnValue;
        }
        return "";
    }
    
    
    /** 
     * Scales a page to fit the given size, keeping its aspect ratio.<br>
     * TIFF and GIF pages are resized with Scalr, others with Thumbnailator.
     * When asked, the page is also rotated by its stored rotation.
     */
    private BufferedImage resizePage(int indx, BufferedImage bImage, int newImgWidth, int newImgHeight, String fileExtension2, String isRotateNeeded) 
    {
        try 
        {
            int bImageWidth = bImage.getWidth();
            int bImageHeight = bImage.getHeight();
            double prevScale = ImageUtils.computeScale(bImageWidth, bImageHeight, newImgWidth, newImgHeight);
            newWidth = (int) (prevScale * bImageWidth);
            newHeight = (int) (prevScale * bImageHeight);
            ImageUtils.log(dateFormat.format(new Date()) + indent + "resizeImagePage(" + indx + "), factor: " + prevScale + ", newW: " + newWidth + ", newH: " + newHeight + ", ext: " + fileExtension2);
            if (fileExtension2.equalsIgnoreCase("tif") || fileExtension2.equalsIgnoreCase("tiff") || fileExtension2.equalsIgnoreCase("gif")) 
            {
                bImage = Scalr.resize(bImage, Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC, newWidth, newHeight);
            } 
            else 
            {
                bImage = Thumbnails.of(bImage).size(newWidth, newHeight).rendering(Rendering.QUALITY).antialiasing(Antialiasing.ON).outputQuality(1.0f).asBufferedImage();
            }
            if (isRotateNeeded.equals("Y")) 
            {
                double rotation = (double) pageRotations.get(indx);
                if (rotation != 0) { bImage = Thumbnails.of(bImage).scale(1.0).rotate(rotation).asBufferedImage(); }
            }
        } 
        catch (Exception ex) 
        { 
            System.err.println("resizeImagePage(): Exception in reconstructing image: " + ex.getMessage()); 
        }
        return bImage;
    }
    
    /** 
     * Builds a thumbnail entry with the page number and appends it to the page list.
     */
    private void addThumbnail(int indx, BufferedImage bufferedImage) 
    {
        pagePanel = new JPanel(new BorderLayout());
        pagePanel.setBorder(BorderFactory.createEmptyBorder());
        JPanel bgPanel = new JPanel(new BorderLayout());
        bgPanel.setBorder(cellBorder);
        JPanel headingPanel = new JPanel(new FlowLayout());
        headingPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        headingPanel.setPreferredSize(new Dimension(100, 30));
        headingPanel.setMinimumSize(new Dimension(100, 30));
        headingPanel.setMaximumSize(new Dimension(100, 30));
        String labelText = Integer.toString(indx + 1);
        JLabel pageNo = new JLabel(labelText);
        pageNo.setForeground(Color.DARK_GRAY);
        headingPanel.add(pageNo);
        headingPanel.setBackground(Color.LIGHT_GRAY);
        JPanel imagePanel = new JPanel(new BorderLayout());
        imagePanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        imagePanel.setPreferredSize(new Dimension(100, 100));
        imagePanel.setMinimumSize(new Dimension(100, 100));
        imagePanel.setMaximumSize(new Dimension(100, 100));
        imagePanel.setBackground(Color.WHITE);
        /* Scale the page down to a 100x100 thumbnail. */
        BufferedImage bImage = Scalr.resize(bufferedImage, Scalr.Method.BALANCED, Scalr.Mode.AUTOMATIC, 100, 100);
        try { bImage = Thumbnails.of(bImage).scale(1.0).rendering(Rendering.QUALITY).antialiasing(Antialiasing.ON).outputQuality(1.0f).asBufferedImage(); } catch (IOException e) {}
        ImageIcon imageIcon = new ImageIcon(bImage);
        JLabel imageLabel = new JLabel(imageIcon);
        Dimension labelSize = new Dimension(bImage.getWidth(this), bImage.getHeight(this));
        imageLabel.setPreferredSize(labelSize);
        imageLabel.setMaximumSize(labelSize);
        imageLabel.setMinimumSize(labelSize);
        imagePanel.add(imageLabel);
        bgPanel.add(headingPanel, BorderLayout.NORTH);
        bgPanel.add(imagePanel, BorderLayout.CENTER);
        pagePanel.add(bgPanel);
        pageListModel.addElement(pagePanel);
    }
    
/** 
 * Rebuilds the whole page list, adding a thumbnail
 * for each displayed page image.
 */
    private void rebuildThumbnails() 
    {
        pageListModel.removeAllElements();
        int numPages = displayImages.size();
        ImageUtils.log(indent + "rebuildThumbnailsList(), No. of pages: " + numPages);
        for (int i = 0; i < numPages; i++) 
        {
            addThumbnail(i, displayImages.get(i));
        }
    }
    
    
}

package DALVIVIA;

import app.fileupload.DbConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;
import net.coobird.thumbnailator.resizers.configurations.Antialiasing;
import net.coobird.thumbnailator.resizers.configurations.Rendering;
import org.imgscalr.Scalr;
import org.imgscalr.Scalr.Method;
import org.imgscalr.Scalr.Mode;

public class EzyPdfApplet extends JPanel implements ItemListener {

  public static String message = "";
  private ArrayList dispWidths = new ArrayList();
  private ArrayList dispHeights = new ArrayList();
  ArrayList rotations = new ArrayList();
  ArrayList dispImages = new ArrayList();
  ArrayList images = new ArrayList();
  ArrayList editedImages = new ArrayList();
  private ArrayList pageList2 = new ArrayList();

  private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
  private String lastPath;
  //index of image page currently displayed
  int pageIndx;

  private JScrollPane imagePane;
  private JScrollPane imagePane2;
  private String currentFile;
  BufferedImage currentImage;
  int totalPages;
  int currExternalPage = 0;

  //location of temporary directory for saving files - Java T/M Folder
  private String userTempFolder = System.getProperty("java.io.tmpdir");
  //location of D/B Temporary Files Folder
  static String tempDir = EzyPdfApplet.dataDir + "/tempfiles/";

  double resolution = 200.0;
  String autoDiscardSupported = "N";
  private String deviceStatus = "OFFLINE";
  private int scanCounter = 0;
  public String deviceName = null;

  String indent = "     ";
  String errorIndent = "           ";

  private String fullFilePath;
  //document save type based on page range: (A)ll, (R)ange or single (P)age
  String saveType = "A";
  //save file format based on page range
  String fileFormat = "pdf";
  //default single page image save format
  private String saveFormat = "pdf";
  private int saveFormatIndx = 3;
  //default full document or page range image format
  String docFormat = "pdf";
  int docFormatIndx = 3;

  String errorMessage = "";

  private String wmImageFile = "";
  private String wmVerticalPosition;
  private String wmHorizontalPosition;
  private int wmScale;
  private int wmOpacity;

  JList list1;
  private JPanel pr;
  private DefaultListModel listModel;
  private Border compBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
  JButton magnifierButton = null;
  javax.swing.ImageIcon iconBlank, iconError;
  private int newW, newH;

  private DbConnection dbApp;
  private String whereClause;
  private String docKey;
  private String docName;
  Color defaultColor, errorColor;

  private String blobTable, keyColumn, valueColumn;
  private ArrayList whereValues = new ArrayList();
  private static URL imgUrl; //used when reading the watermark image
  public static int imgWidth;
  public static int counter;

  private void replaceThumbnailIcon(BufferedImage imgObj) {
    //replace selected page thumbnail icon with updated image
    BufferedImage image = Scalr.resize(imgObj, Method.SPEED, Mode.AUTOMATIC, 100, 100, 
            new BufferedImageOp[0]);
    ImageIcon thumbNailPage = new ImageIcon(image);
    JLabel imageLabel = new JLabel(thumbNailPage);
    imageLabel.setPreferredSize(new Dimension(image.getWidth(this), image.getHeight(this)));
    JPanel aPage = (JPanel) listModel.getElementAt(pageIndx);
    JPanel iPage = (JPanel) aPage.getComponent(0);
    JPanel iPage2 = (JPanel) iPage.getComponent(1);
    iPage2.removeAll();
    iPage2.add(imageLabel);
    iPage2.validate();
    iPage2.repaint();
    validate();
    repaint();
  }

  final void initMagnifierButton() {
    magnifierButton.setToolTipText("Use Magnifier");
    URL imgURL = EzyPdfApplet.class.getResource("/icons/useMagnifier.gif");
    magnifierButton.setIcon(new ImageIcon(imgURL));
  }

  private void buildWhereClause(String keyColums, String keyValues) {
    StringTokenizer st1 = new StringTokenizer(keyColums, "|");
    StringTokenizer st2 = new StringTokenizer(keyValues, "|");
    int ctr = 0;
    whereValues.clear();
    while (st1.hasMoreTokens()) {
      String keyValue;
      if (ctr == 0) {
        keyValue = st2.nextToken().trim();
        whereClause = st1.nextToken().trim() + " = ?";
        whereValues.add(literalValue(keyValue));
        docName = "Doc_" + keyValue.replace("'", "");
      } else {
        keyValue = st2.nextToken().trim();
        whereClause += " and " + st1.nextToken().trim() + " = ?";
        whereValues.add(literalValue(keyValue));
        docName += "_" + keyValue.replace("'", "");
      }
      ctr++;
    }
    ImageWatermark.logLine(indent + "WHERE Clause: " + whereClause);
  }

  private static String literalValue(String value) {
    if (value == null) {
      return null;
    }
    String v = value.trim();
    if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
      return v.substring(1, v.length() - 1).replace("''", "'");
    }
    return v;
  }

  public final void saveDocumentToFolder(String targetFolder, String docFile, String pgMinNo, String pgMaxNo) {
    errorMessage = "";
    clearStatusLabel2();
    if (dispImages.size() == 0) {
      errorMessage = "No Image(s) have been captured yet.";
      displayErrorMessage(errorMessage);
      return;
    }
    if (targetFolder == null || targetFolder.trim().isEmpty()) {
      errorMessage = "Folder must be provided.";
      displayErrorMessage(errorMessage);
      return;
    }
    if (docFile == null || docFile.trim().isEmpty()) {
      errorMessage = "Filename must be provided.";
      displayErrorMessage(errorMessage);
      return;
    }
    docFile = docFile.replaceAll("(?i).pdf", "");
    validatePageRange2(pgMinNo, pgMaxNo);
    if (!errorMessage.trim().isEmpty()) {
      displayErrorMessage(errorMessage);
      return;
    }

    if (targetFolder.startsWith("\\")) {
      currentFile = "SNF";
    } else {
      currentFile = "LF";
    }
    String folderPath = targetFolder.replace("\\", "/");
    if (currentFile.equals("LF")) {
      folderPath = folderPath.replace("//","/");
    }
    String lastChar = Character.toString(folderPath.charAt(folderPath.length() - 1));
    if (!lastChar.equals("/")) {
      folderPath += "/";
    }

    int savedIndx = pageIndx;
    configurePageRangeSave(Integer.parseInt(pgMinNo), Integer.parseInt(pgMaxNo));
    String fullfilePath = folderPath + docFile + "." + fileFormat.toLowerCase();
    //set output destination
    processCommand("setSaveDest", "LN", "", "", 0, 0);
    //full Target Folder + Filename
    processCommand("setFullFilePath", fullfilePath, "", "", 0, 0);
    processCommand("saveDocument", saveType, "", "", 0, 0);
    if (!errorMessage.trim().isEmpty()) {
      displayErrorMessage(errorMessage);
      return;
    }
    refreshStatusLabel2(defaultColor, "Document has been saved successfully to the "
            + (currentFile == "SNF" ? "Shared Network Folder" : "Local Folder"), iconBlank);
    pageIndx = savedIndx;
  }

  public final void saveDocumentInBackground(String targetFolder, String docFile, String pgMinNo, String pgMaxNo) {
    errorMessage = "";
    clearStatusLabel2();
    if (dispImages.size() == 0) {
      errorMessage = "No Image(s) have been captured yet.";
      displayErrorMessage(errorMessage);
      return;
    }
    if (targetFolder == null || targetFolder.trim().isEmpty()) {
      errorMessage = "Actual folder location on the Web/App Server MUST be provided.";
      displayErrorMessage(errorMessage);
      return;
    }
    if (docFile == null || docFile.trim().isEmpty()) {
      errorMessage = "Filename must be provided (Do NOT include file extension).";
      displayErrorMessage(errorMessage);
      return;
    }
    validatePageRange2(pgMinNo, pgMaxNo);
    if (!errorMessage.trim().isEmpty()) {
      displayErrorMessage(errorMessage);
      return;
    }
    String folderPath = targetFolder.replace("\\", "/");
    folderPath = folderPath.replace("//","/");
    String lastChar = Character.toString(folderPath.charAt(folderPath.length() - 1));
    if (!lastChar.equals("/")) {
      folderPath += "/";
    }
    String baseFilename = docFile.replaceAll("(?i).pdf", "");
    new PdfSaveTask(this, folderPath, baseFilename, pgMinNo, pgMaxNo);
  }

  public final void uploadDocumentToDb(String keyValue, String uniqueId, int compQuality) {
    String targetFile = tempDir + uniqueId.trim() + ".pdf";
    dbApp.tag = targetFile;
    //set output destination
    processCommand("setSaveDest", "DB", "", "", 0, 0);
    // temporary filepath
    processCommand("setFullFilePath", targetFile, "", "", 0, 0);
    processCommand("setFilename", uniqueId.trim(), "", "", 0, 0);
    processCommand("setImageFormat", "pdf", "", "", 0, 0);
    processCommand("setCompQlty", "", "", "", compQuality, 0);
    processCommand("saveDocument", keyValue.trim(), "", "", 0, 0);
    Toolkit.getDefaultToolkit().beep();
    if (!errorMessage.trim().isEmpty()) {
      displayErrorMessage(errorMessage);
      return;
    }
    refreshStatusLabel2(defaultColor, "Document " + uniqueId.trim()
            + ".pdf has been uploaded into D/B Repository successfully", iconBlank);
  }

  private void validatePageRange2(String pgMin, String pgMax) {
    ImageWatermark.logLine("\n" + indent + "validatePageRange(), startPage: " + pgMin + ", endPage: " + pgMax + ", totPages: " + totalPages);
    errorMessage = "";
    if (pgMin.trim().isEmpty()) {
      errorMessage = " Start Page MUST be entered";
      return;
    }
    if (pgMax.trim().isEmpty()) {
      errorMessage = " End Page MUST be entered";
      return;
    }
    if (!isInteger(pgMin)) {
      errorMessage = " Start Page MUST be an Integer between 1 and " + totalPages;
      return;
    }
    if (Integer.parseInt(pgMin) < 1) {
      errorMessage = " Start Page MUST be greater than 0";
      return;
    }
    if (!isInteger(pgMax)) {
      errorMessage = " End Page MUST be an Integer between 1 and " + totalPages;
      return;
    }
    if (Integer.parseInt(pgMax) < 1) {
      errorMessage = " End Page MUST be greater than 0";
      return;
    } else if (Integer.parseInt(pgMax) > totalPages) {
      errorMessage = " End Page MUST be less than or equal to " + totalPages;
      return;
    }
    if (Integer.parseInt(pgMin) > Integer.parseInt(pgMax)) {
      errorMessage = " Start Page MUST NOT be greater than " + pgMax;
      return;
    }
  }

  private void configurePageRangeSave(int pgMinNo, int pgMaxNo) {
    //set actual Page Range
    processCommand("setStartEndPage", "", "", "", pgMinNo, pgMaxNo);
    if (pgMinNo == pgMaxNo) {
      //single Page
      saveType = "P";
      fileFormat = saveFormat;
      processCommand("setCompQlty", "", "", "", saveFormatIndx, 0);
      pageIndx = pgMinNo - 1;   //list index
      ImageWatermark.logLine(indent + "Temporarily set indx to: " + pageIndx + " for Saving specific single page");
    } else {
      // all pages or multiple Page Range save
      if (pgMinNo == 1 && pgMaxNo == totalPages) {
        saveType = "A";   //All Pages
      } else {
        saveType = "R";   //Page Range
      }
      fileFormat = docFormat;
      processCommand("setCompQlty", "", "", "", docFormatIndx, 0);
    }
    ImageWatermark.logLine(indent + "fileFormat: " + fileFormat);
  }

  public final void insertBlobDocument(String keyvalue, String pgMinNo, String pgMaxNo) {
    if (dispImages.size() == 0) {
      errorMessage = "No Image(s) have been captured yet.";
      displayErrorMessage(errorMessage);
      return;
    }
    validatePageRange2(pgMinNo, pgMaxNo);
    if (!errorMessage.trim().isEmpty()) {
      refreshStatusLabel2(errorColor, errorMessage, iconError);
      return;
    }
    clearStatusLabel2();
    int savedIndx = pageIndx;
    try {
      ImageWatermark.logLine("\n" + indent + "insertBLOB(), scanImgCounter: " + scanCounter);
      configurePageRangeSave(Integer.parseInt(pgMinNo), Integer.parseInt(pgMaxNo));
      this.docKey = "";
      this.docKey = keyvalue;
      this.docName = "Doc_" + keyvalue;
      this.dbApp.tag = tempDir + this.docName + "." + fileFormat;
      ImageWatermark.logLine(indent + "Temp D/B Filename: " + this.dbApp.tag);
      String sql = null;
      String operation = "insert";
      ImageWatermark.logLine("\nuploadBLOB(), action: " + operation);
      try {
        String result;
        if ((result = this.dbApp.connect()).isEmpty()) {
          if (operation.equals("insert")) {
            this.blobTable = this.dbApp.blobTable;
            this.keyColumn = this.dbApp.blobPk;
            this.valueColumn = this.dbApp.valueColumn;
            sql = "insert into " + this.blobTable + "(" + this.keyColumn + ", " + this.valueColumn + ")"
                    + " values (?, ?)";
          }
          ImageWatermark.logLine(this.indent + "SQL: " + sql);
          PreparedStatement stmt = this.dbApp.connection.prepareStatement(sql);
          stmt.setString(1, literalValue(this.docKey));
          System.gc();
          try {
            savePDF2(this.dbApp.tag);
            if (!this.errorMessage.trim().isEmpty()) {
              displayErrorMessage(this.errorMessage);
              return;
            }
          } catch (Exception e) {
            this.errorMessage = e.getMessage();
            displayErrorMessage(this.errorMessage);
          }
          File recFile = new File(this.dbApp.tag);
          stmt.setBinaryStream(2, new FileInputStream(this.dbApp.tag), (int) recFile.length());
          stmt.executeUpdate();
          this.dbApp.connection.commit();
          ImageWatermark.logLine(this.indent + "PDF Document has been successfully inserted into Temporary D/B Table");
          try {
            File file = new File(this.dbApp.tag);
            if (file.delete()) {
              System.out.println(this.dbApp.tag + " has been deleted!");
            } else {
              System.err.println("File cannot be deleted!");
            }
          } catch (Exception e) {
            System.err.println("File cannot be deleted!");
          }
        }
        else {
          refreshStatusLabel2(errorColor, " " + result, iconError);
          return;
        }
      } catch (Exception e) {
        this.errorMessage = e.getMessage();
        System.err.println("uploadBLOB() EXCEPTION: " + this.errorMessage);
        displayErrorMessage(this.errorMessage);
      }
      System.gc();
    } catch (Exception e) {
      System.err.println("Exception: " + e.getMessage());
    } finally {
      pageIndx = savedIndx;
      ImageWatermark.logLine(indent + "Reset indx back to: " + savedIndx);
    }
  }

  public final void saveIntoActualTable2(String userTable, String userColumn, String keyColumn, String keyValue, int id) {
    if (keyValue.indexOf("|") == 0) {
      whereClause = keyColumn + " = ?";
      whereValues.clear();
      whereValues.add(literalValue(keyValue));
    } else {
      buildWhereClause(keyColumn, keyValue);
    }
    PreparedStatement stmt;
    // save to User Table
    String updateSql = "update " + userTable + " set " + userColumn + " = (select " + valueColumn + " from " + blobTable
            + " where " + this.keyColumn + " = " + id + ") where " + whereClause;
    ImageWatermark.logLine(indent + "Update SQL: " + updateSql);
    try {
      stmt = dbApp.connection.prepareStatement(updateSql);
      for (int i = 0; i < whereValues.size(); i++) {
        stmt.setString(i + 1, (String) whereValues.get(i));
      }
      stmt.executeUpdate();
      dbApp.connection.commit();
      // delete from the temporary BLOB table
      String deleteSql = "delete " + blobTable + " where " + this.keyColumn + " = ?";
      ImageWatermark.logLine(indent + "Delete SQL: " + deleteSql);
      stmt = dbApp.connection.prepareStatement(deleteSql);
      stmt.setString(1, literalValue(docKey));
      stmt.executeUpdate();
      dbApp.connection.commit();
    } catch (Exception e) {
      System.err.println("saveIntoActualTable() EXCEPTION: " + e.getMessage());
      errorMessage = e.getMessage();
    }
  }

  private void saveBlob() {
    ResultSet rs;
    Statement s;
    ImageWatermark.logLine(indent + "saveBLOB()");
    refreshStatusLabel2(defaultColor, " ", iconBlank);
    try {
      String result;
      if (!(result = dbApp.connect()).isEmpty()) {
        refreshStatusLabel2(errorColor, " " + result, iconError);
        return;
      }
      s = dbApp.connection.createStatement();
      if ((rs = s.executeQuery("SELECT LB_BLOB_DOCS_SEQ.NEXTVAL FROM dual")) != null) {
        if (rs.next()) {
          dbApp.sequenceId = rs.getInt(1); // next sequence value for unique id
          ImageWatermark.logLine(indent + "Next Unique Table Seq#: " + dbApp.sequenceId);
          rs.close();
        }
      }
      s.close();
      File recFile = new File(dbApp.tag);
      FileInputStream fis = new FileInputStream(dbApp.tag);
      PreparedStatement stmt = dbApp.connection.prepareStatement("insert into " + dbApp.blobTable + " values(?,?)");
      stmt.setInt(1, dbApp.sequenceId);
      stmt.setBinaryStream(2, fis, (int) recFile.length()); // InputStream, length as int
      stmt.executeUpdate();
      dbApp.connection.commit();
      ImageWatermark.logLine(indent + "PDF Document has been successfully saved in the Database");
    } catch (Exception e) {
      errorMessage = e.getMessage();
    }
  }

  public final void showInfoMessage(String message) {
    refreshStatusLabel2(defaultColor, message, iconBlank);
  }


  public final int getIntProperty(String propName) {
    if ("totalPages".equals(propName)) {
      ImageWatermark.logLine(indent + "Total No. of Pages (totPages): " + totalPages);
      return totalPages;
    } else if ("currentPage".equals(propName)) {
      ImageWatermark.logLine(indent + "Current Page (currExternalPage): " + currExternalPage);
      return currExternalPage;
    } else if ("ScannedImagesCount".equals(propName)) {
      ImageWatermark.logLine(indent + "No. of Image Pages Scanned: " + scanCounter);
      return scanCounter;
    } else if ("getImageWidth".equals(propName)) {
      int imgWidth;
      imgWidth = currentImage.getWidth();
      return imgWidth;
    } else if ("getImageHeight".equals(propName)) {
      int imgHeight;
      imgHeight = currentImage.getHeight();
      return imgHeight;
    } else {
      return -1;
    }
  }

  public final String getStringProperty(String propName) {
    if ("getFileExtension".equals(propName)) {
      return "." + fileFormat;
    } else if ("getFullFilepath".equals(propName)) {
      return fullFilePath;
    } else if ("getResolution".equals(propName)) {
      return Double.toString(resolution);
    } else if ("getDeviceStatus".equals(propName)) {
      ImageWatermark.logLine(indent + "Device Status: " + deviceStatus);
      return deviceStatus;
    } else if ("getUserTempFolder".equals(propName)) {
      return userTempFolder;
    } else if ("getProcErrMsg".equals(propName)) {
      ImageWatermark.logLine(indent + "Latest Process Error Message: " + errorMessage);
      return errorMessage;
    } else if ("getTempDir".equals(propName)) {
      return tempDir;
    } else if ("getImageFormat".equals(propName)) {
      if (scanCounter == 1) {
        return saveFormat;
      } else {
        return docFormat;
      }
    } else {
      return "";
    }
  }

  private BufferedImage resizeImagePage2(final int pageNo, BufferedImage img, int frameW, int frameH, String imgType, String performRotation) {
    try {
      int imgW, imgH;
      imgW = img.getWidth();
      imgH = img.getHeight();
      double factor = ImageWatermark.scaleFactor(imgW, imgH, frameW, frameH);
      newW = (int) (factor * imgW);
      newH = (int) (factor * imgH);
      ImageWatermark.logLine(dateFormat.format(new Date()) + indent + "resizeImagePage(" + pageNo
              + "), factor: " + factor + ", newW: " + newW + ", newH: " + newH + ", ext: " + imgType);
      if (!imgType.equalsIgnoreCase("tif") && !imgType.equalsIgnoreCase("tiff")
              && !imgType.equalsIgnoreCase("gif")) {
        img = Thumbnails.of(img).size(newW, newH)
                .rendering(Rendering.QUALITY)
                .antialiasing(Antialiasing.ON)
                .outputQuality(1.0f)
                .asBufferedImage();
      } else {
        img = Scalr.resize(img, Method.QUALITY, Mode.AUTOMATIC, newW, newH, new BufferedImageOp[0]);
      }
      /*
       * if page has been rotated, rotate image page accordingly
       * to apply rotation when redisplaying image after resize
       */
      if (performRotation.equals("Y")) {
        if ((Double) rotations.get(pageNo) != 0.0) {
          img = Thumbnails.of(img).scale(1.000).rotate((Double) rotations.get(pageNo)).asBufferedImage();
        }
      }
    } catch (Exception e) {
      System.err.println("resizeImagePage(): Exception in reconstructing image: " + e.getMessage());
    }
    return img;
  }

  /**
   * Add a numbered page thumbnail, resized to fit 100x100, to the thumbnails list
   * @param index page index
   * @param img page image
   */
  private void addThumbnail(int index, BufferedImage img) {
    pr = new JPanel(new BorderLayout());
    pr.setBorder(BorderFactory.createEmptyBorder());
    // page panel
    JPanel p1 = new JPanel(new BorderLayout());
    p1.setBorder(this.compBorder);
    // page number panel
    JPanel p2 = new JPanel(new FlowLayout());
    p2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    p2.setPreferredSize(new Dimension(100, 30));
    p2.setMinimumSize(new Dimension(100, 30));
    p2.setMaximumSize(new Dimension(100, 30));
    String n = Integer.toString(index + 1);
    JLabel label1 = new JLabel(n);
    label1.setForeground(Color.DARK_GRAY);
    p2.add(label1);
    p2.setBackground(Color.LIGHT_GRAY);
    //Thumbnail Panel
    JPanel ppe = new JPanel(new BorderLayout());
    ppe.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    ppe.setPreferredSize(new Dimension(100, 100));
    ppe.setMinimumSize(new Dimension(100, 100));
    ppe.setMaximumSize(new Dimension(100, 100));
    ppe.setBackground(Color.WHITE);
    BufferedImage imgTb = Scalr.resize(img, Method.BALANCED,Mode.AUTOMATIC, 100, 100, new BufferedImageOp[0]);
    try {
      imgTb = Thumbnails.of(imgTb).scale(1.000)
              .rendering(Rendering.QUALITY)
              .antialiasing(Antialiasing.ON)
              .outputQuality(1.0f)
              .asBufferedImage();
    } catch (IOException e) {
    }
    ImageIcon iconTb = new ImageIcon(imgTb);
    JLabel imageThumbnail = new JLabel(iconTb);
    Dimension d10 = new Dimension(imgTb.getWidth(this), imgTb.getHeight(this));
    imageThumbnail.setPreferredSize(d10);
    imageThumbnail.setMaximumSize(d10);
    imageThumbnail.setMinimumSize(d10);
    ppe.add(imageThumbnail);
    //add components
    p1.add(p2, BorderLayout.NORTH);
    p1.add(ppe, BorderLayout.CENTER);
    pr.add(p1);
    listModel.addElement(pr);
    this.list1.requestFocusInWindow();
  }

  /**
   * Generate thumbnails from captured Image Objects & add to the ListModel
   */
  private void rebuildThumbnailsList2() {
    int inx;
    listModel.removeAllElements();
    int imgCount = dispImages.size();
    ImageWatermark.logLine(indent + "rebuildThumbnailsList(), No. of pages: " + imgCount);
    for (inx = 0; inx < imgCount; inx++) {
      addThumbnail(inx, (BufferedImage) dispImages.get(inx));
    }
  }

  private BufferedImage applyImageWatermark(BufferedImage maskImg) {
    ImageWatermark.logLine(indent + "imageWaterMarker(), imageWatermarkVP: " + wmVerticalPosition
            + ", imageWatermarkHP: " + wmHorizontalPosition);
    Positions pos = null;
    BufferedImage img = new BufferedImage(maskImg.getWidth(), maskImg.getHeight(), 1);
    Graphics2D g2d = (Graphics2D) img.getGraphics();
    g2d.drawImage(maskImg, 0, 0, null);
    BufferedImage wm_Img = null;
    int wvr, whr;
    if (wmVerticalPosition.equals("T") && wmHorizontalPosition.equals("L")) {
      pos = Positions.TOP_LEFT;
    } else if (wmVerticalPosition.equals("T") && wmHorizontalPosition.equals("C")) {
      pos = Positions.TOP_CENTER;
    } else if (wmVerticalPosition.equals("T") && wmHorizontalPosition.equals("R")) {
      pos = Positions.TOP_RIGHT;
    } else if (wmVerticalPosition.equals("C") && wmHorizontalPosition.equals("L")) {
      pos = Positions.CENTER_LEFT;
    } else if (wmVerticalPosition.equals("C") && wmHorizontalPosition.equals("C")) {
      pos = Positions.CENTER;
    } else if (wmVerticalPosition.equals("C") && wmHorizontalPosition.equals("R")) {
      pos = Positions.CENTER_RIGHT;
    } else if (wmVerticalPosition.equals("B") && wmHorizontalPosition.equals("L")) {
      pos = Positions.BOTTOM_LEFT;
    } else if (wmVerticalPosition.equals("B") && wmHorizontalPosition.equals("C")) {
      pos = Positions.BOTTOM_CENTER;
    } else if (wmVerticalPosition.equals("B") && wmHorizontalPosition.equals("R")) {
      pos = Positions.BOTTOM_RIGHT;
    }
    try {
      wm_Img = ImageWatermark.readWatermarkImage("CUSTOM", this.wmImageFile, imgUrl);
      whr = maskImg.getWidth() / 100 * this.wmScale;
      wvr = maskImg.getHeight() / 100 * this.wmScale;
      wm_Img = Scalr.resize(wm_Img, Method.QUALITY, Mode.AUTOMATIC, whr, wvr, new BufferedImageOp[0]);
      try {
        img = Thumbnails.of(img)
                .scale(1.000)
                .watermark(pos, wm_Img, this.wmOpacity / 10.0f)
                .asBufferedImage();
      } catch (Exception e) {
        System.err.println(this.errorIndent + "imageWaterMarker(), wm_Img Creation EXCEPTION: \n\t" + e);
      }
    } catch (Exception e) {
      System.err.println(this.errorIndent + "imageWaterMarker(), wm_Img Creation EXCEPTION: \n\t" + e);
    }
    if (wm_Img != null) {
      wm_Img.flush();
    }
    g2d.dispose();
    return img;
  }

}

/*
 * Swing panel that loads one image from a database BLOB, a URL, or a network or local file, scales
 * it to fit its image area and shows it with a watermark, a caption and a status line. loadImage
 * hands the key and source code ("DB", "URL", "SNF" or "LF") to an ImageLoadThread;
 * loadImageFromSource does the work by clearing the panel, starting a loading message, checking
 * the source, reading the image with ImageIO, resizing it and passing it to displayThumbImage.
 * Database reads go through openBlob, which builds a parameterised key clause from the shared
 * DbConnection and reports its outcome through the status field rather than a return value.
 * Failures are shown by showFileError, which replaces the image with an HTML error message.
 */
package app.docimage;

import app.fileupload.DbConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.resizers.configurations.Antialiasing;
import net.coobird.thumbnailator.resizers.configurations.Rendering;

import org.imgscalr.Scalr;

public final class ThumbnailPanel extends JPanel
{
  /**
   * Static and overwritten by each constructor call, so all panels use the connection settings of
   * the most recently built one.
   */
  static DbConnection dbConfig;
  String indent = "     ";
  DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
  /**
   * Built by openBlob and buildKeyClause as "col = ?" terms joined with " and ", with whereValues
   * holding the bind values in the same order.
   */
  private String whereClause = "";
  private List<String> whereValues = new ArrayList<String>();
  /**
   * Static, so the timing marks used for the log lines are shared by all panels.
   */
  static long openStartTime;
  static long openEndTime;
  ImageIcon workingIcon = new ImageIcon(getClass().getResource("/icons/workingWarn.gif"));
  private URL errorIconUrl = getClass().getResource("/icons/errorStatus.gif");
  URL url = null;
  /**
   * The key, URL or file path of the current load; database error messages also show it.
   */
  String pkValue = null;
  /**
   * Outcome channel for openBlob and the existence checks: empty, "CONNERROR", "NODATA",
   * "EMPTYBLOB", "OK" or an error message text.
   */
  String status = "";
  /**
   * Set by openBlob and read by loadImageFromSource when the source is not a URL or file.
   */
  InputStream blobStream = null;
  private Blob blob = null;
  int blobLength = 0;
  int thumbWidth;
  int thumbHeight;
  BufferedImage thumbImage;
  private ImageIcon placeholderIcon;
  JLabel imageLabel = null;
  String description = null;
  private Color messageColor = Color.BLUE;
  Color loadingColor = new Color(166, 83, 0);
  BufferedImage sourceImage = null;
  static URL watermarkUrl;
  /**
   * Public and static, so a change affects only panels constructed afterwards.
   */
  public static int panelWidth = 600;
  public static int panelHeight = 600;
  private JPanel outerPanel;
  private JPanel contentPanel = new JPanel();
  private JPanel titlePanel = new JPanel(new BorderLayout());
  JPanel imagePanel;
  private JPanel messagePanel;
  JLabel messageLabel;
  private Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
  private Border lineBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
  private JFileChooser fileChooser;
  private FileNameExtensionFilter fileFilter = new FileNameExtensionFilter("Non-PDF Image files", new String[] { "jpg", "jpeg", "gif", "bmp", "png", "tif", "tiff" });

  public ThumbnailPanel(DbConnection dbConfig)
  {
    super(new BorderLayout());

    getClass().getResource("/icons/animatedEllipse.gif");

    placeholderIcon = new ImageIcon(getClass().getResource("/icons/Thumbnail.gif"));

    this.contentPanel = new JPanel(new BorderLayout());

    titlePanel = new JPanel(new BorderLayout());

    // Sets the look and feel for the whole process; a failure is ignored and the current one
    // stays.
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ignored)
    {
    }

    this.fileChooser = new JFileChooser();
    this.fileChooser.setMultiSelectionEnabled(false);

    setPreferredSize(new Dimension(panelWidth, panelHeight));
    setSize(new Dimension(panelWidth, panelHeight));

    // Layout is an etched outer panel holding the content panel, with the title at the top, the
    // message line at the bottom and the image area in the centre.
    this.outerPanel = new JPanel(new BorderLayout());
    this.outerPanel.setBorder(BorderFactory.createEtchedBorder());
    add(this.outerPanel, "Center");

    this.titlePanel = new JPanel(new BorderLayout());
    this.titlePanel.setBackground(new Color(230, 230, 230));
    this.titlePanel.setBorder(BorderFactory.createCompoundBorder(this.lineBorder, this.emptyBorder));

    JLabel titleLabel = new JLabel();
    titleLabel.setForeground(new Color(68, 68, 68));
    titleLabel.setFont(new Font("Arial", Font.BOLD, 16));
    titleLabel.setText(" Thumbnail of First Page");
    titleLabel.setIcon(this.placeholderIcon);
    this.titlePanel.add(titleLabel);

    this.titlePanel.setVisible(true);
    this.contentPanel.add(this.titlePanel, "North");

    this.messagePanel = new JPanel(new BorderLayout());
    this.messagePanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    this.messagePanel.setBackground(Color.WHITE);
    this.messagePanel.setPreferredSize(new Dimension(panelWidth, 24));

    this.messageLabel = new JLabel();
    this.messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    this.messageLabel.setForeground(new Color(68, 68, 68));
    this.messageLabel.setFont(new Font("Arial", Font.BOLD, 14));
    this.messageLabel.setText(" ");
    this.messagePanel.add(this.messageLabel);

    this.messagePanel.setVisible(true);
    this.contentPanel.add(this.messagePanel, "South");
    this.contentPanel.setVisible(true);

    this.imagePanel = new JPanel(new BorderLayout());
    this.imagePanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    // setBorder replaces the line border set just above, so only this padding applies to the image
    // area.
    this.imagePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    this.contentPanel.add(this.imagePanel, "Center");

    this.outerPanel.add(this.contentPanel, "Center");

    // Stored in the static field, replacing the settings of any earlier panel.
    ThumbnailPanel.dbConfig = dbConfig;

    ImageUtils.log("Thumbnail thumbW/H: " + panelWidth + "/" + panelHeight);

    this.outerPanel.validate();
    this.outerPanel.repaint();
    setVisible(true);
    validate();
    repaint();

    try {
      watermarkUrl = getClass().getResource("/icons/EIM_WM.png");
    } catch (Exception e) {
      System.err.println("WatermarkImage URL Creation EXCEPTION: \n\t" + e.getMessage());
    }
  }

  /**
   * Builds an HTML label whose trailing text depends on source and fileName: database errors
   * starting with "ORA-" get a SQL syntax note, connection failures an administrator note,
   * "INVALIDFORMAT" nothing more, and other database errors the key columns with pkValue. Other
   * sources show the source name and fileName, so source "Local File" with "a.png" adds "Local
   * File: a.png" and "Please ensure filename is VALID".
   */
  final void showFileError(String errorText, String fileName, String source)
  {
    ImageUtils.log("displayFileError(), error: " + errorText + ", source: " + fileName + ", docSource: " + source);

    String imageTag = "<html><div style=vertical-align:middle; text-align:center><img src='" + this.errorIconUrl + "'>";
    String messageLabelString = imageTag + "<span style='font-size:20'>&nbsp;ERROR</span><br><br>" + errorText;
    if (source.equals("DB")) {
      if (errorText.startsWith("ORA-"))
      {
        messageLabelString = messageLabelString + "<br><br>SQL Syntax ERROR<br><br>Please inform Applications Administrator.</div></html>"; } else if (errorText.startsWith("Connection Failed"))
      {
        messageLabelString = messageLabelString + "<br><br>Please inform Applications Administrator.</div></html>"; } else if (fileName.equals("INVALIDFORMAT")) {
        messageLabelString = messageLabelString + "</div></html>"; } else {
        messageLabelString = messageLabelString + "<br><br>Primary Key - " + fileName + ": " + this.pkValue + "<br><br>Please ensure " + "Document Identifier exists" + "</div></html>";
      }  } else if (fileName.equals("INVALIDFORMAT")) {
      messageLabelString = messageLabelString + "</div></html>";
    } else {
      messageLabelString = messageLabelString + "<br><br>" + source + ": " + fileName + "<br><br>Please ensure " + (source.equals("URL") ? "URL" : "filename") + " is VALID" + "</div></html>";
    }

    // Replaces whatever the image area held, a thumbnail or an earlier error, and then blanks the
    // message line.
    this.imagePanel.removeAll();
    JLabel imageLabel = new JLabel(messageLabelString, 0);
    imageLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
    imageLabel.setForeground(new Color(153, 0, 0));
    this.imagePanel.add(imageLabel);

    resetMessage();
    validate();
    repaint();
  }

  /**
   * Shows a plain dark-grey message with no icon; displayThumbImage also uses it for the caption
   * under a thumbnail.
   */
  public final void setThumbMessage(String message)
  {
    ImageUtils.log("TB_setThumbMessage, msg: " + message);
    this.messageLabel.setForeground(Color.DARK_GRAY);
    this.messageLabel.setText(message);
    this.messageLabel.validate();
    this.messageLabel.repaint();
    this.messageLabel.setIcon(null);
    validate();
    repaint();
  }

  /**
   * Blanks the message line with spaces rather than an empty string, in the blue message colour
   * and with no icon.
   */
  private void resetMessage()
  {
    this.messageLabel.setForeground(this.messageColor);
    this.messageLabel.setText("                                        ");
    this.messageLabel.setIcon(null);
    this.messageLabel.validate();
    this.messageLabel.repaint();
    validate();
    repaint();
  }

  /**
   * Opens a modal chooser limited to the image filter and to files only; returns the chosen path,
   * or null when the dialog is not approved.
   */
  public final String selectFile()
  {
    String selectedPath = null;

    this.fileChooser.setFileFilter(this.fileFilter);
    this.fileChooser.setFileSelectionMode(0);

    int state = this.fileChooser.showOpenDialog(null);

    if (state == 0) {
      File file = this.fileChooser.getSelectedFile();
      selectedPath = file.toString();
    }

    ImageUtils.log(this.indent + "Selected File/Folder: " + selectedPath);
    return selectedPath;
  }

  /**
   * Returns at once; the load itself runs on a new ImageLoadThread given this panel, the key and
   * the source.
   */
  public final void loadImage(String pkValue, String source)
  {
    ImageUtils.log("\n" + this.dateFormat.format(new Date()) + this.indent + "Thumbnail.java, TB_loadImage, PKValue: " + pkValue + ", Source: " + source);
    new ImageLoadThread(this, pkValue, source).start();
  }
  public final void clearImage() {
    ImageUtils.log(this.indent + "TB_clearImg()");
    this.imagePanel.removeAll();
    this.imagePanel.revalidate();
    this.imagePanel.repaint();
    resetMessage();
    revalidate();
    repaint();
  }

  /**
   * Pairs each "|"-separated column of dbConfig.blobPk with the value at the same position in pk,
   * appending to the clause openBlob has just cleared. For example, blobPk "ID|VER" and pk "7|2"
   * give "ID = ? and VER = ?", bind values "7" and "2", and description "ID: 7, VER: 2". Values
   * beyond the last column are ignored, and StringTokenizer skips empty tokens, so "7||2" counts
   * as two values.
   */
  private void buildKeyClause(String pk)
  {
    StringTokenizer columnTokens = new StringTokenizer(dbConfig.blobPk, "|");
    StringTokenizer valueTokens = new StringTokenizer(pk, "|");
    int count = 0;
    while (columnTokens.hasMoreTokens()) {
      String pkCol = columnTokens.nextToken().trim();
      // A column past the last value of pk is bound to an empty value, which matches no row.
      String pkValue = valueTokens.hasMoreTokens() ? valueTokens.nextToken().trim() : "";
      if (count == 0) {
        this.whereClause = pkCol + " = ?";
        this.whereValues.add(pkValue);
        this.description = (pkCol + ": " + pkValue);
      }
      else {
        this.whereClause = (this.whereClause + " and " + pkCol + " = ?");
        this.whereValues.add(pkValue);
        this.description = (this.description + ", " + pkCol + ": " + pkValue);
      }
      count++;
    }
  }

  /**
   * State is reset, the key clause built, the connection opened and the query run in that order;
   * callers then read status, blobLength and blobStream.
   */
  final void openBlob(String pk)
  {
    openStartTime = System.currentTimeMillis();

    ImageUtils.log(this.indent + "OpenBLOB() - Thumbnail, PK: " + pk);
    this.whereClause = "";
    this.whereValues.clear();
    this.status = "";
    this.description = "";

    // A key starting with "|" is not split: the whole key is bound as one value against the whole
    // blobPk text as the column.
    if (pk.indexOf("|") == 0) {
      this.whereClause = (dbConfig.blobPk + " = ?");
      this.whereValues.add(pk);
    } else {
      buildKeyClause(pk);
    }

    // An empty string from connect() counts as success; any other text is shown as a connection
    // error and status becomes "CONNERROR".
    String connMessage = dbConfig.connect();
    if (!connMessage.isEmpty()) {
      ImageUtils.log(connMessage);
      showFileError(connMessage, dbConfig.blobPk, "DB");
      this.status = "CONNERROR";
      return;
    }

    String sql = "SELECT " + dbConfig.blobColumn + " FROM " + dbConfig.blobTable + " where " + this.whereClause;
    ImageUtils.log("SQL: " + sql);
    try (PreparedStatement posStmt = dbConfig.connection.prepareStatement(sql))
    {
      for (int i = 0; i < this.whereValues.size(); i++) {
        posStmt.setString(i + 1, this.whereValues.get(i));
      }
      ResultSet rst = posStmt.executeQuery();
      // isBeforeFirst is false for an empty result, which is reported as "NODATA" without reading
      // any row.
      if (!rst.isBeforeFirst()) {
        ImageUtils.log(this.indent + "NO DATA FOUND");
        this.status = "NODATA";
        return;
      }
      // When several rows match, each overwrites blob, blobLength and blobStream, so the last row
      // wins.
      while (rst.next()) {
        this.blob = rst.getBlob(dbConfig.blobColumn);
        if (this.blob == null) {
          ImageUtils.log(this.indent + "EMPTY BLOB Column");
          this.status = "EMPTYBLOB";
          return;
        }
        else
        {
          this.blobLength = ((int)this.blob.length());
          this.blobStream = this.blob.getBinaryStream();
          ImageUtils.log(this.indent + "Image Data Length: " + this.blobLength);

          openEndTime = System.currentTimeMillis();

          long executionTime = openEndTime - openStartTime;
          ImageUtils.log(this.indent + "Time used to generate BLOBdata & blobImgStream: " + executionTime + " msecs");
        }
      }
    }
    catch (SQLException e)
    {
      // The exception message becomes status; loadImageFromSource shows it directly when it starts
      // with "ORA-" or blobLength is 0.
      System.err.println("OpenBLOB EXCEPTION: " + e.getMessage());
      this.status = e.getMessage();
    }
  }

  /**
   * Shows the loading text with the working icon in the loading colour.
   */
  void showLoadingMessage()
  {
    this.messageLabel.setText("Loading Thumbnail. Please Wait...");
    this.messageLabel.setForeground(this.loadingColor);
    this.messageLabel.setIcon(this.workingIcon);
    this.messageLabel.validate();
    this.messageLabel.repaint();
    validate();
    repaint();
  }

  private void startLoadingMessage()
  {
    ImageUtils.log("loadingImage Message....");
    new LoadingMessageThread(this).start();
  }

  /**
   * Sizes a new label to the scaled image, swaps it into the image area and puts the current
   * description in the message line.
   */
  private void displayThumbImage()
  {
    this.thumbWidth = this.thumbImage.getWidth(this);
    this.thumbHeight = this.thumbImage.getHeight(this);
    ImageUtils.log(this.indent + "displayThumbImage(), resized W/H: " + this.thumbWidth + "/" + this.thumbHeight);

    ImageIcon icon = new ImageIcon(this.thumbImage);
    this.imageLabel = new JLabel(icon);
    Dimension size = new Dimension(this.thumbWidth, this.thumbHeight);
    this.imageLabel.setPreferredSize(size);

    this.imagePanel.removeAll();
    this.imagePanel.validate();
    this.imagePanel.repaint();
    this.imagePanel.add(this.imageLabel, "Center");
    this.imagePanel.validate();
    this.imagePanel.repaint();

    setThumbMessage(this.description);
    this.messageLabel.requestFocusInWindow();
    validate();
    repaint();
  }

  /**
   * Runs one whole load; a source other than "DB", "URL", "SNF" or "LF" skips every check and
   * reads from blobStream.
   */
  void loadImageFromSource(String pkValue, String source)
  {
    ImageUtils.log("\n" + this.dateFormat.format(new Date()) + this.indent + "loadImage, PKValue: " + pkValue + ", Source: " + source);
    // The raw key serves as the caption for file and URL sources; openBlob replaces it with column
    // and value pairs for database keys.
    this.description = pkValue;
    clearImage();
    startLoadingMessage();

    this.pkValue = pkValue;
    String format = "png";
    this.status = "";
    this.thumbImage = null;
    this.sourceImage = null;

    // File based sources carry the image format in their extension
    if (source.equals("SNF") || source.equals("LF") || source.equals("URL")) {
      // Takes the text after the last dot, so "scan.TIFF" gives "TIFF"; with no dot lastIndexOf
      // returns -1 and the whole key is used.
      format = this.pkValue.substring(this.pkValue.lastIndexOf(".") + 1);
    }
    ImageUtils.log(this.indent + "File Format: " + format);

    if (source.equalsIgnoreCase("DB")) {
      openBlob(pkValue);
      // The connection error was already displayed inside openBlob, so only a return is needed.
      if (this.status.equals("CONNERROR")) {
        return;
      }
      if (this.status.equals("NODATA")) {
        showFileError("Database Image Document NOT FOUND", dbConfig.blobPk, "DB");
        return;
      }
      if (this.status.equals("EMPTYBLOB")) {
        showFileError("Image Document is EMPTY", dbConfig.blobPk, "DB");
        return;
      }
      if (this.blobLength == 0) {
        showFileError(this.status, "null", "DB");
        return;
      }
      if (this.status.startsWith("ORA-")) {
        showFileError(this.status, "null", "DB");
        return;
      }
    } else if (source.equals("URL")) {
      try {
        this.url = new URL(this.pkValue);
      } catch (MalformedURLException e) {
        System.err.println(e.getMessage());
        showFileError("URL is not formed correctly.", this.pkValue, "URL");
        return;
      }
      // Any result other than "OK" from the existence check is shown as the error text.
      this.status = ImageUtils.checkUrlExists(this.pkValue);
      ImageUtils.log(this.indent + "Msg: " + this.status);
      if (!this.status.equals("OK")) {
        showFileError(this.status, this.pkValue, "URL");
        return;
      }
    } else if (source.equals("SNF") || source.equals("LF")) {
      this.status = ImageUtils.checkFileExists(this.pkValue);
      ImageUtils.log(this.indent + "errMsg: " + this.status);
      if (!this.status.equals("OK")) {
        // SNF is labelled "Network File" and LF "Local File" in the error message.
        showFileError(this.status, this.pkValue, source.equals("SNF") ? "Network File" : "Local File");
        return;
      }
    }

    try {
      openStartTime = System.currentTimeMillis();
      // ImageIO.read returns null for data no installed reader handles; the getWidth call below
      // then throws and the catch shows it as an unsupported format.
      if (source.equals("URL")) {
        this.sourceImage = ImageIO.read(this.url);
      } else if (!source.equals("SNF") && !source.equals("LF")) {
        this.sourceImage = ImageIO.read(this.blobStream);
      } else {
        this.sourceImage = ImageIO.read(new File(this.pkValue));
      }
      ImageUtils.log(this.indent + "Thumb Image W/H: " + this.sourceImage.getWidth() + "/" + this.sourceImage.getHeight());
    } catch (Exception e) {
      showFileError("Document may not be in the supported format of <br>'bmp', 'gif', 'jpg', 'jpeg', 'png', 'tif' or 'tiff'",
          "INVALIDFORMAT", source);
      return;
    }

    if (this.sourceImage != null) {
      // The current image area size, less 20 pixels each way, is the box the thumbnail must fit; a
      // 590 by 540 area gives a 570 by 520 box.
      int width = this.imagePanel.getWidth();
      int height = this.imagePanel.getHeight();
      try {
        // TIFF and GIF images are scaled with imgscalr; other formats with Thumbnailator at full
        // output quality.
        if (!format.equalsIgnoreCase("tif") && !format.equalsIgnoreCase("tiff") && !format.equalsIgnoreCase("gif")) {
          this.thumbImage = Thumbnails.of(new BufferedImage[] { this.sourceImage }).size(width - 20, height - 20)
              .rendering(Rendering.QUALITY).antialiasing(Antialiasing.ON).outputQuality(1.0F)
              .asBufferedImage();
        } else {
          this.thumbImage = Scalr.resize(this.sourceImage, Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC, width - 20, height - 20,
              new BufferedImageOp[0]);
        }
      } catch (Exception e) {
        System.err.println("EXCEPTION: " + e.getMessage());
        showFileError("Thumbnail could not be made: " + e.getMessage(), "INVALIDFORMAT", source);
        return;
      }
      // The watermark is applied to the scaled image, not the source.
      this.thumbImage = ImageUtils.addWatermark(this.thumbImage, watermarkUrl);
      displayThumbImage();

      // openStartTime was reset before the read, so this measures reading, scaling and display but
      // not the source checks.
      openEndTime = System.currentTimeMillis();
      long executionTime = openEndTime - openStartTime;
      ImageUtils.log(this.indent + "Time used to display page: " + executionTime + " msecs");
      validate();
      repaint();
    }
  }
}

package DALVIVIA;

import SK.gnome.morena.MorenaImage;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Scanning and page-editing panel. It pulls pages from a TWAIN source through Morena, keeps
 * per-page state in parallel lists, and is driven by string commands through processCommand.
 */
public class EzyPdfApplet extends JPanel implements ItemListener {

    public static String message = "";
    /**
     * dispWidths, dispHeights, rotations, dispImages and editedImages are indexed by page, so an
     * entry at pageIndex in one must belong to the same page in all the others.
     */
    private ArrayList dispWidths = new ArrayList();
    private ArrayList dispHeights = new ArrayList();
    ArrayList rotations = new ArrayList();
    ArrayList dispImages = new ArrayList();
    ArrayList images = new ArrayList();
    ArrayList editedImages = new ArrayList();
    int pageIndex;
    private int docIndex;
    private JScrollPane imageScroll2;
    private boolean hideDeviceUi = true;
    private boolean showDeviceUi = false;
    private String scanType;
    private String currentFile;
    private int newWidth;
    private int newHeight;
    private int captureMode;
    BufferedImage currentImage;
    int totalPages;
    /**
     * Scale factor of 0.3, parsed from its string form.
     */
    Double scaleFactor = Double.parseDouble("0.3");
    double resolution = 200.0;
    private int imageType = 2;
    private int pageSizeCode = 0;
    String adfSupported = "N'";
    String autoDiscardSupported = "N";
    String duplexSupported = "N";
    String autoBrightSupported = "N";
    String autoRotateSupported = "N";
    String autoDeskewSupported = "N";

    /**
     * Comma-separated list built by the getDeviceCaps command, in the same order as pageSizeCodes.
     */
    private String pageSizeCodes = "";
    private String pageSizeNames = "";
    private String deviceStatus = "OFFLINE";

    /**
     * Pages captured in the current acquire. It is reset to 0 at the start of each "acquire"
     * command.
     */
    private int scanCounter = 0;
    public String deviceName = null;
    String indent = "     ";
    String errorIndent = "           ";
    String cropError;
    CropPanel imagePanel = new CropPanel(this);
    BufferedImage resizedImage;
    String errorMessage = "";
    private int transformMode = 0;
    private String watermarkFile = "";
    private String watermarkVertical;
    private String watermarkHorizontal;
    private int watermarkScalePercent;
    private int watermarkOpacity;
    private String eventType = "V";
    private TwainSource twainSource;
    private boolean cropAllowed;
    private String autoBorder = "N";
    private String captureFrame = "AUTOCROP";
    JComboBox pageSizeCombo;
    private JFileChooser fileChooser;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JScrollPane listScroll;
    ImageIcon blankIcon;
    static URL errorIconUrl = EzyPdfApplet.class.getResource(EzyPdfApplet.errorIconPath);
    private FileNameExtensionFilter pdfFilter;
    private FileNameExtensionFilter imageFilter;
    private FileNameExtensionFilter singlePageFilter;
    private FileNameExtensionFilter wmFilter;
    private int cropWidth;
    private int cropHeight;
    private String actualDevice;
    private String currentEvent;
    private String autoCropFlag;
    boolean atPageEdge;
    Color defaultColor;
    private boolean docClosed;
    private int defaultXResolution;
    private int defaultYResolution;
    boolean acquired;
    private ArrayList pageSizeValues;
    private ArrayList pageSizeLabels;
    private boolean loadingPageSize;
    private String pageSizeDefault;
    public static int imageWidth;
    public static int counter;

    /**
     * Acquires every page the source delivers in one session and hands each one to addImage2.
     * Failures are reported through errorMessage rather than thrown. TwainManager is closed when
     * the transfer loop ends, even when it throws.
     */
    private void acquireImage2() {
        int status;
        int width;
        int height;

        ImageWatermark.logLine(indent + "acquireImage(), Device: " + deviceName + ", actualScannerDevice: " + actualDevice + ", hideDeviceUI: " + hideDeviceUi);
        errorMessage = "";
        Image scanimg2 = null;
        BufferedImage bufimg = null;
        try {
            // Target display size is the content panel minus a 20 px margin, e.g. an 800x600 panel
            // gives 780x580.
            newWidth = contentPanel.getWidth() - 20;
            newHeight = contentPanel.getHeight() - 20;

            selectCurrentDevice();

            if (twainSource != null) {
                // Capabilities are pushed to the source only in this case; otherwise the source
                // keeps its own settings.
                if (actualDevice == "FALSE" || !showDeviceUi) {
                    ImageWatermark.logLine(indent + "Setting properties for Scanner Devices...");

                    // image type
                    try {
                        ImageWatermark.logLine(indent + "setImageTypeSetting(), Device: " + deviceName);
                        twainSource.setPixelType(imageType);
                    } catch (Exception ex) {
                        System.err.println("setImageTypeSetting(), EXCEPTION: " + ex);
                    }

                    // resolution
                    try {
                        // A rejected resolution is ignored without logging, and the source keeps
                        // its current value.
                        twainSource.setXResolution(resolution);
                        twainSource.setYResolution(resolution);
                        ImageWatermark.logLine(indent + "Resolution set to: " + resolution);
                    } catch (Exception ex) {
                    }

                    // page size
                    try {
                        ImageWatermark.logLine(indent + "Page Size set to: " + pageSizeCode);
                        twainSource.setSupportedSizes(pageSizeCode);
                    } catch (Exception ex) {
                        System.err.println("setPageSizeSetting() EXCEPTION: " + ex.getMessage());
                    }

                    applyAdf();
                    applyAutoDiscardBlank();
                    applyDuplex();
                    applyAutoBright();
                    applyAutoRotate();
                    applyAutoDeskew();
                }

                // In this branch the device's own dialog is always shown.
                if (actualDevice == "FALSE") {
                    twainSource.setVisible(true);
                } else {
                    twainSource.setVisible(showDeviceUi);
                }

                ImageWatermark.logLine(indent + "Physical H/W: " + twainSource.getPhysicalHeight() + "/" + twainSource.getPhysicalWidth() + ", Image Capture Frame Option: " + captureFrame);

                if (captureFrame.equals("AUTOCROP")) {
                    ImageWatermark.logLine(indent + "Image will be auto-cropped after capture");
                } else if (captureFrame.equals("PAGESIZE")) {
                    // This frame value is only logged and is never sent to the source.
                    int pageSizeFrame = 1;
                    ImageWatermark.logLine(indent + "Image Frame set to Page Size (A4): " + pageSizeFrame);
                }

                // If the source rejects border detection, autoBorder drops back to "N" so the
                // software crop paths below are used instead.
                try {
                    if (autoBorder.equals("Y")) {
                        ImageWatermark.logLine(indent + "Setting Automatic Border Detection to true");
                        twainSource.setAutomaticBorderDetection(true);
                    }
                } catch (Exception ex) {
                    autoBorder = "N";
                }

                // TWAIN unit 0 is inches, so the resolution above is in dots per inch, 200 dpi by
                // default.
                twainSource.setUnits(0);

                // In TWAIN a transfer count of -1 means the source may deliver as many pages as it
                // has.
                twainSource.setTransferCount(-1);
                BufferedImage finalBuffImg = null;

                try {
                    // Each new MorenaImage pulls one page from the source. The loop continues
                    // while the source reports more pages. A collection is requested before each
                    // page so buffers from the previous page can be reclaimed.
                    do {
                        System.gc();
                        MorenaImage scanimg = new MorenaImage(twainSource);
                        status = scanimg.getStatus();
                        ImageWatermark.logLine(indent + "Image Status: " + status);
                        // Only status 3 is treated as a captured page.
                        if (status == 3) {
                            scanCounter++;
                            ImageWatermark.logLine(indent + "scanImgCounter: " + scanCounter);
                            scanimg2 = Toolkit.getDefaultToolkit().createImage(scanimg);
                            // The scan is copied into a TYPE_INT_RGB buffer so pixels can be read
                            // with getRGB. Any alpha is dropped.
                            bufimg = new BufferedImage(scanimg2.getWidth(null), scanimg2.getHeight(null), BufferedImage.TYPE_INT_RGB);
                            bufimg.createGraphics().drawImage(scanimg2, 0, 0, null);

                            width = bufimg.getWidth();
                            height = bufimg.getHeight();
                            ImageWatermark.logLine(indent + "Scanned Image W/H: " + width + "/" + height);

                            // When the device does its own border detection, no software crop runs
                            // and the page is kept as scanned.
                            if (captureFrame.equals("AUTOCROP") && autoBorder.equals("N")) {
                                // The bottom-centre pixel is taken as the background colour to
                                // crop away, e.g. a 1700x2200 scan samples (850, 2199).
                                Color cardColor = new Color(bufimg.getRGB(width / 2, height - 1));
                                ImageWatermark.logLine(indent + "Color to crop: " + cardColor + " from X/Y Coords: " + (width / 2) + "/" + (height - 1));
                                imagePanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                finalBuffImg = getCroppedImage2(bufimg, cardColor);

                                imagePanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            } else if (captureFrame.equals("PAGESIZE") && autoBorder.equals("N")) {
                                imagePanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                finalBuffImg = autoCropViaTool(bufimg, null);

                                imagePanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            }else {
                                finalBuffImg = bufimg;
                            }
                            // Overwritten for every page, so after a multi-page scan these hold
                            // the values from the last page.
                            defaultXResolution = (int) twainSource.getActualXResolution();
                            defaultYResolution = (int) twainSource.getActualYResolution();

                            addImage2(finalBuffImg, newWidth, newHeight, "Device");
                            finalBuffImg.flush();
                        } else {
                            // A page without status 3 sets the error but does not stop the loop,
                            // so pages already captured stay added.
                            errorMessage = "NO Image Page(s) captured, possibly due to Device being OFFLINE" +
                                    "\nor CANCEL Action initiated.";
                            ImageWatermark.logLine(indent + errorMessage);
                        }

                    } while (twainSource.hasMoreImages());
                } catch (Exception e) {
                    // Returning here still runs the finally block, but it skips the button update
                    // at the end of the method even when scanCounter > 0.
                    errorMessage = e.getMessage();
                    System.err.println("MorenaImage Acquire EXCEPTION: " + errorMessage);
                    return;
                } finally {
                    try {
                        TwainManager.close();
                    } catch (Exception x) {
                    }
                }
            }

        } catch (Exception e) {
            System.err.println("acquireImage() Exception: " + e);
            errorMessage = "Unable to Acquire Image. Exception: " + e;
        }
        // Buttons are enabled only when at least one page was captured in this acquire.
        if (scanCounter > 0) {
            setButtonsEnabled("ON", "OFF");
        }
    }

    /**
     * Dispatches a command by commandId. It returns "" on success, an error or info text
     * otherwise, or the chosen path (or null) for selectFile. param4 to param6 are read only by
     * setImageWatermark. Unknown commands return "".
     */
    public final String processCommand(String commandId, String param, String param2, String param3, int param4, int param5, int param6) {
        currentEvent = commandId;

        ImageWatermark.logLine(indent + "\nEvent: " + currentEvent);
        if (("acquire").equals(commandId)) {
            errorMessage = "";
            scanType = param;
            eventType = "C";
            scanCounter = 0;
            // param2 must be non-null. Only the exact text "true" selects auto-crop; anything else
            // selects page-size framing.
            if (param2.equals("true")) {
                captureFrame = "AUTOCROP";
            } else {
                captureFrame = "PAGESIZE";
            }
            ImageWatermark.logLine(indent + "acquire, Scan Type: " + scanType + ", Image Capture Frame Option: " + captureFrame);

            // The open document is closed first, so the acquired pages start a new document.
            processDocumentCommand("close", "", "", "", 0, 0);

            listScroll.setPreferredSize(new Dimension(170, mainPanel.getHeight() - 3));

            acquireImage2();
            acquired = true;

            // Any error text, including one from a single page that failed, shows the dialog and
            // skips the page-info refresh, even if other pages were captured.
            if (!errorMessage.trim().isEmpty()) {
                ImageIcon errorIcon = new ImageIcon(errorIconUrl);
                JOptionPane.showMessageDialog(null, errorMessage, "Image Acquisition", JOptionPane.ERROR_MESSAGE, errorIcon);
            } else {
                refreshPageInfo2("Acquire", 0);
            }

            docClosed = false;

            // autoCropFlag must be non-null here. With "Y" the panel goes straight into manual
            // crop mode after every acquire.
            if (autoCropFlag.equalsIgnoreCase("Y"))
            {
                atPageEdge = true;
                refreshStatusLabel2(defaultColor, "Draw rectangular area within the image to crop & release the left mouse button", blankIcon);

                enterCropMode();

                updateDeviceControls();
            }

            // Beeps after every acquire, whether it succeeded or failed.
            Toolkit.getDefaultToolkit().beep();
            return errorMessage;
        }

        if("selectFile".equals(commandId)) {
            ImageWatermark.logLine(indent+"selectFile: "+param);

            String selectedFile = null;
            // The chooser is reused between calls, so each branch sets its own mode and filter. An
            // unrecognised param keeps whatever the previous call left.
            if("dir".equals(param)) {
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setFileFilter(null);
                fileChooser.setAcceptAllFileFilterUsed(false);
            }else if("nonPDFImageFiles".equals(param)) {
                fileChooser.setFileFilter(imageFilter);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }else if ("PDFImageFiles".equals(param)) {
                fileChooser.setFileFilter(pdfFilter);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }else if ("singlePageImageFiles".equals(param)) {
                fileChooser.setFileFilter(singlePageFilter);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }else if ("WMImageFiles".equals(param)) {
                fileChooser.setFileFilter(wmFilter);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }

            // Cancelling or closing the dialog leaves selectedFile null, and null is returned.
            int returnVal = fileChooser.showOpenDialog(null);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File imageFile = fileChooser.getSelectedFile();
                selectedFile = imageFile.toString();
            }

            ImageWatermark.logLine(indent+"Selected File/Folder: "+selectedFile);

            return selectedFile;
        }

        if (("getDeviceCaps").equals(commandId)) {
            errorMessage = "";
            // deviceName must be non-null. Names starting with "WIA-" skip the online check below.
            ImageWatermark.logLine(indent + "getDeviceCaps, Scanner: " + deviceName.toUpperCase());
            try {
                if (!deviceName.startsWith("WIA-")) {
                    if (!twainSource.getDeviceOnLine()) {
                        errorMessage = "Device is either OFFLINE OR an Unknown ERROR has occurred";
                        deviceStatus = "OFFLINE";
                    }
                }
            } catch (Exception ex) {
                System.err.println(errorIndent + "EXCEPTION: " + ex.toString());
                errorMessage = "Device is either OFFLINE OR an Unknown ERROR has occurred";
                deviceStatus = "OFFLINE";
            } finally {
                // Any error set in the try or catch ends the command here, before any capability
                // is probed.
                if (!errorMessage.trim().isEmpty()) {
                    ImageWatermark.logLine(errorIndent + errorMessage);
                    return errorMessage;
                }
            }

            // When cropAllowed is false, probing is skipped and "" is returned. Otherwise probing
            // continues, and this info text stays in errorMessage and is returned at the end.
            if (actualDevice == "FALSE") {
                if (!cropAllowed) {
                    errorMessage = "INFO: Non-WIA Scanner, Video or Camera Device does not need its Capabilities and Properties to be set.";
                    ImageWatermark.logLine(indent + errorMessage);
                    refreshStatusLabel2(defaultColor, errorMessage, blankIcon);
                    return "";
                }else {
                    errorMessage = "INFO: WIA Scanner does not need its Capabilities to be set.";
                    ImageWatermark.logLine(indent + errorMessage);
                    refreshStatusLabel2(defaultColor, errorMessage, blankIcon);
                }
            }

            // Support is probed by writing AUTO (-1) and reading it back below.
            try {
                ImageWatermark.logLine(errorIndent + "Trying to set Auto Discard Blank Pages to AUTO...");
                twainSource.setIntCapability("Auto Discard Blank Pages", 4404, 1, -1);
            } catch (TwainException te) {
                // A source that cannot be opened marks the device OFFLINE and ends the command.
                // Other TwainExceptions are ignored, and the read-back decides support.
                if (te.toString().contains("Can't open source")) {
                    errorMessage = "Device is either OFFLINE OR an Unknown ERROR has occurred";
                    deviceStatus = "OFFLINE";
                    return errorMessage;
                }

            } catch (Exception ex) {
                autoDiscardSupported = "N";
                System.err.println(indent+"EXCEPTION setting Discard Blank Pages to AUTO: "+ex);
            }

            try {
                // A read-back of -1 means the write took effect. The value is then changed away
                // from AUTO so the probe does not leave it active.
                if (twainSource.getIntCapability("Auto Discard Blank Pages", 4404, 1) == -1) {
                    autoDiscardSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Auto Discard Blank Pages Capability is Supported");
                    twainSource.setIntCapability("Auto Discard Blank Pages", 4404, 1, -2);
                } else {
                    autoDiscardSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Auto Discard Blank Pages Capability is NOT Supported");
                }
            } catch (Exception ex) {
                autoDiscardSupported = "N";
                ImageWatermark.logLine(errorIndent + "Auto Discard Blank Pages Capability is NOT Supported");
            }

            // Same probe pattern for each flag below. Enable it, read it back, and if it stuck,
            // record "Y" and disable it again so probing leaves the feature off. Any exception
            // counts as unsupported.
            try {
                twainSource.setFeederEnabled(true);
                boolean value = twainSource.getFeederEnabled();

                ImageWatermark.logLine(errorIndent + "Feeder Enabled? " + value);
                if (value) {
                    adfSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "ADF Capability is Supported");
                    twainSource.setFeederEnabled(false);
                } else {
                    adfSupported = "N";
                    ImageWatermark.logLine(errorIndent + "ADF Capability is NOT Supported");
                }
            } catch (Exception ex) {
                adfSupported = "N";
                System.err.println(errorIndent + "ADF Capability is NOT Supported");
            }

            try {
                twainSource.setDuplexEnabled(true);
                boolean value = twainSource.getDuplexEnabled();

                ImageWatermark.logLine(errorIndent + "Duplex Enabled? " + value);
                if (value) {
                    duplexSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Duplex Scan Capability is Supported");
                    twainSource.setDuplexEnabled(false);
                } else {
                    duplexSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Duplex Scan Capability is NOT Supported");
                }
            } catch (Exception ex) {
                duplexSupported = "N";
                System.err.println(errorIndent + "Duplex Scan Capability is NOT Supported!");
            }

            try {
                twainSource.setAutoBright(true);
                boolean value = twainSource.getAutoBright();

                ImageWatermark.logLine(errorIndent + "Auto Bright? " + value);
                if (value) {
                    autoBrightSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Auto Brightness Capability is Supported");
                    twainSource.setAutoBright(false);
                } else {
                    autoBrightSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Auto Brightness Capability is NOT Supported");
                }
            } catch (Exception ex) {
                autoBrightSupported = "N";
                System.err.println(errorIndent + "Auto Brightness Capability is NOT Supported");
            }

            try {
                twainSource.setAutomaticRotate(true);
                boolean value = twainSource.getAutomaticRotate();

                ImageWatermark.logLine(errorIndent + "Auto Rotate? " + value);
                if (value) {
                    autoRotateSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Auto Rotate Image Capability is Supported");
                    twainSource.setAutomaticRotate(false);
                } else {
                    autoRotateSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Auto Rotate Image Capability is NOT Supported");
                }
            } catch (Exception ex) {
                autoRotateSupported = "N";
                System.err.println(errorIndent + "Auto Rotate Image Capability is NOT Supported");
            }

            try {
                twainSource.setAutomaticDeskew(true);
                boolean value = twainSource.getAutomaticDeskew();

                ImageWatermark.logLine(errorIndent + "Auto Document Skew? " + value);
                if (value) {
                    autoDeskewSupported = "Y";
                    ImageWatermark.logLine(errorIndent + "Auto Document Skew Capability is Supported");
                    twainSource.setAutomaticDeskew(false);
                } else {
                    autoDeskewSupported = "N";
                    ImageWatermark.logLine(errorIndent + "Auto Document Skew Capability is NOT Supported");
                }
            } catch (Exception ex) {
                autoDeskewSupported = "N";
                System.err.println(errorIndent + "Auto Document Skew Capability is NOT Supported");
            }

            // AutoScan is only logged. No flag is stored, and the value written is left on the
            // source.
            try {
                twainSource.setAutoScan(true);
                boolean value = twainSource.getAutoScan();

                ImageWatermark.logLine(errorIndent + "Auto Scan? " + value);
                if (value) {
                    ImageWatermark.logLine(errorIndent + "AutoScan Capability is Supported");
                } else {
                    ImageWatermark.logLine(errorIndent + "AutoScan Capability is NOT Supported");
                }
            } catch (Exception ex) {
                System.err.println(errorIndent + "AutoScan Capability is NOT Supported");
            }

            // Reset before probing. A "Y" here makes acquisition turn on device border detection
            // and skip the software crop.
            autoBorder = "N";
            try {
                boolean value = twainSource.getAutomaticBorderDetection();
                if (value) {
                    autoBorder = "Y";
                    ImageWatermark.logLine(errorIndent + "Automatic Border Detection is Supported");
                    twainSource.setAutomaticBorderDetection(false);
                }else {
                    System.err.println(errorIndent+"Automatic Border Detection is NOT Supported");
                }

            } catch (Exception ex) {
                System.err.println(errorIndent+"Automatic Border Detection is NOT Supported");
            }

            // Page-size lists and the combo are rebuilt from scratch on every probe.
            // loadingPageSize stays false while they are filled and is true only around
            // setPreferredPageSize2.
            try {
                pageSizeCodes = "";
                pageSizeNames = "";

                loadingPageSize = false;
                pageSizeCombo.removeAllItems();
                pageSizeLabels.clear();
                pageSizeValues.clear();

                // Retrieve supported page sizes with their captions
                int[] supportedSizesInt = twainSource.getSupportedSupportedSizes();
                int actualSize = supportedSizesInt.length;
                ImageWatermark.logLine(errorIndent + "No. of Page Sizes: " + actualSize);
                // No sizes reported gives a single "N/A" entry, and the label and value lists stay
                // empty.
                if (actualSize == 0) {
                    pageSizeCombo.addItem("N/A");
                    pageSizeCombo.setSelectedItem("N/A");
                    ImageWatermark.logLine(errorIndent + "Page Sizes Capability is NOT Supported");
                }else {
                    String caption = "";
                    for (int i = 0; i < supportedSizesInt.length; i++) {
                        int captionNo = supportedSizesInt[i];

                        // Unlisted codes, including 8, are shown as "None".
                        if (captionNo == 0) {
                            caption = "None";
                        } else if (captionNo == 1) {
                            caption = "A4";
                        } else if (captionNo == 2) {
                            caption = "B5";
                        } else if (captionNo == 3) {
                            caption = "Letter";
                        } else if (captionNo == 4) {
                            caption = "Legal";
                        } else if (captionNo == 5) {
                            caption = "A5";
                        } else if (captionNo == 6) {
                            caption = "B4";
                        } else if (captionNo == 7) {
                            caption = "B6";
                        } else if (captionNo == 9) {
                            caption = "Ledger";
                        } else if (captionNo == 10) {
                            caption = "Executive";
                        } else if (captionNo == 11) {
                            caption = "A3";
                        } else if (captionNo == 12) {
                            caption = "B3";
                        } else if (captionNo == 13) {
                            caption = "A6";
                        } else if (captionNo == 14) {
                            caption = "C4";
                        } else if (captionNo == 15) {
                            caption = "C5";
                        } else if (captionNo == 16) {
                            caption = "C6";
                        } else if (captionNo == 17) {
                            caption = "4A0";
                        } else if (captionNo == 18) {
                            caption = "2A0";
                        } else if (captionNo == 19) {
                            caption = "A0";
                        } else if (captionNo == 20) {
                            caption = "A1";
                        } else if (captionNo == 21) {
                            caption = "A2";
                        } else if (captionNo == 22) {
                            caption = "A7";
                        } else if (captionNo == 23) {
                            caption = "A8";
                        } else if (captionNo == 24) {
                            caption = "A9";
                        } else if (captionNo == 25) {
                            caption = "A10";
                        } else if (captionNo == 26) {
                            caption = "ISO B0";
                        } else if (captionNo == 27) {
                            caption = "ISO B1";
                        } else if (captionNo == 28) {
                            caption = "ISO B2";
                        } else if (captionNo == 29) {
                            caption = "ISO B5";
                        } else if (captionNo == 30) {
                            caption = "ISO B7";
                        } else if (captionNo == 31) {
                            caption = "ISO B8";
                        } else if (captionNo == 32) {
                            caption = "ISO B9";
                        } else if (captionNo == 33) {
                            caption = "ISO B10";
                        } else if (captionNo == 34) {
                            caption = "JIS B0";
                        } else if (captionNo == 35) {
                            caption = "JIS B1";
                        } else if (captionNo == 36) {
                            caption = "JIS B2";
                        } else if (captionNo == 37) {
                            caption = "JIS B3";
                        } else if (captionNo == 38) {
                            caption = "JIS B4";
                        } else if (captionNo == 39) {
                            caption = "JIS B6";
                        } else if (captionNo == 40) {
                            caption = "JIS B7";
                        } else if (captionNo == 41) {
                            caption = "JIS B8";
                        } else if (captionNo == 42) {
                            caption = "JIS B9";
                        } else if (captionNo == 43) {
                            caption = "JIS B10";
                        } else if (captionNo == 44) {
                            caption = "C0";
                        } else if (captionNo == 45) {
                            caption = "C1";
                        } else if (captionNo == 46) {
                            caption = "C2";
                        } else if (captionNo == 47) {
                            caption = "C3";
                        } else if (captionNo == 48) {
                            caption = "C7";
                        } else if (captionNo == 49) {
                            caption = "C8";
                        } else if (captionNo == 50) {
                            caption = "C9";
                        } else if (captionNo == 51) {
                            caption = "C10";
                        } else if (captionNo == 52) {
                            caption = "Duplicate";
                        } else if (captionNo == 53) {
                            caption = "Business Card";
                        } else {
                            caption = "None";
                        }
                        // Code 52 ("Duplicate") is left out of every list.
                        if (!caption.equals("Duplicate")) {
                            pageSizeNames = pageSizeNames + caption;
                            pageSizeCodes = pageSizeCodes + supportedSizesInt[i];
                            pageSizeLabels.add(caption);
                            // pageSizeLabels and pageSizeValues stay index-aligned, and the combo
                            // is filled from the labels in the same order. A combo index therefore
                            // maps to its size code, e.g. codes [1,3] give labels A4, Letter and
                            // values 1, 3.
                            pageSizeValues.add(supportedSizesInt[i]);

                            // The comma goes after every kept entry except the one at the last raw
                            // index, e.g. codes [1,3] give "A4,Letter" and "1,3".
                            if (i != (actualSize - 1)) {
                                pageSizeNames = pageSizeNames + ",";
                                pageSizeCodes = pageSizeCodes + ",";
                            }
                        }
                    }

                    ImageWatermark.logLine(errorIndent + "Page Sizes String: " + pageSizeNames + "\n" + errorIndent + "Page Sizes: " + pageSizeCodes);
                    for (Object label : pageSizeLabels) {
                        pageSizeCombo.addItem((String) label);
                    }

                    if (pageSizeDefault != null) {
                        loadingPageSize = true;
                        setPreferredPageSize2(pageSizeDefault);
                        loadingPageSize = false;
                    }else {
                        // On a non-editable JComboBox, selecting an item that is not in the list
                        // leaves the current selection unchanged, which is the first size.
                        pageSizeCombo.setSelectedItem("A4");
                    }
                }
            } catch (Exception ex) {
                System.err.println(errorIndent + "Page Sizes Capability is NOT Supported");
            }
            // Left true once probing finishes, even if reading page sizes failed.
            loadingPageSize = true;
            deviceStatus = "ONLINE";

            return errorMessage;
        }
        if (("IE_cropImage").equals(commandId)) {
            ImageWatermark.logLine(indent + "IE_cropImage(), rectDrawn: " + imagePanel.hasSelection);
            // A rectangle must have been drawn first. An empty imagePanel.message after cropImage
            // means the crop succeeded.
            if (!imagePanel.hasSelection) {
                errorMessage = "Rectangular Area for Cropping Image has not been drawn yet.";
                return errorMessage;
            }

            imagePanel.cropImage();
            cropError = imagePanel.message;
            if (!cropError.equals("")) {
                ImageWatermark.logLine(indent + "Error during Cropping Image action: " + cropError);
                return cropError;
            }

            currentImage = imagePanel.croppedImage;
            // Same 20 px margin as acquisition.
            cropWidth = contentPanel.getWidth() - 20;
            cropHeight = contentPanel.getHeight() - 20;

            // The full-resolution crop replaces the page's edited image, and the display list gets
            // a resized copy.
            editedImages.set(pageIndex,currentImage);

            imagePanel.copyAll = false;
            imagePanel.reset(false);
            imagePanel.getRectBounds(0);
            // Resized as "tif" when the document has more than one page, otherwise as "png".
            resizedImage = resizeImagePage2(pageIndex, currentImage, cropWidth, cropHeight, totalPages > 1?"tif":"png","N");

            dispImages.set(pageIndex, resizedImage);

            dispWidths.set(pageIndex, resizedImage.getWidth());
            dispHeights.set(pageIndex, resizedImage.getHeight());
            // The page's rotation goes back to 0.0 for the newly cropped image.
            rotations.set(pageIndex, 0.0D);
            ImageWatermark.logLine(indent + "Resized Cropped Image W/H: " + resizedImage.getWidth() + "/" + resizedImage.getHeight());

            display2();
            replaceThumbnailIcon(currentImage);
            // Flushed and nulled only after display2 and replaceThumbnailIcon have used these
            // images, so the fields do not hold them afterwards.
            resizedImage.flush();
            resizedImage = null;
            currentImage.flush();
            currentImage = null;

            return "";
        }

        if (("setImageWatermark").equals(commandId)) {
            ImageWatermark.logLine(indent + "setImageWatermark, Watermark Needed: " + param4);
            errorMessage = "";
            watermarkFile = param;
            transformMode = param4;
            // Existence is checked only when transformMode is 1. If the check fails, watermarkFile
            // and transformMode are already updated, but position, scale and opacity keep their
            // previous values.
            if (!new File(watermarkFile).exists() && transformMode == 1) {
                errorMessage = "Watermark File does NOT Exist.";
                ImageWatermark.logLine(indent + errorMessage);
                return errorMessage;
            }

            watermarkVertical = param2;
            watermarkHorizontal = param3;
            watermarkScalePercent = param5;
            watermarkOpacity = param6;

            ImageWatermark.logLine(indent + "setImageWatermark, Watermark File: " + param + ", VP: " + param2 + ", HP: " + param3 + ", WM Size: " + param5 + ", Opacity: " + param6);
            return "";
        }

        return "";
    }

}

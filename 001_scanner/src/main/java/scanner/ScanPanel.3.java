package scanner;
import SK.gnome.twain.TwainSource;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.resizers.configurations.Antialiasing;
import net.coobird.thumbnailator.resizers.configurations.Rendering;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.imgscalr.Scalr;
import org.imgscalr.Scalr.Rotation;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Swing panel that reacts to its crop, device UI and page controls, and builds PDFs from the
 * scanned pages. The lists rotations, dispImages, images and editedImages are read with the same
 * index, so they must hold at least as many entries as dispImages, and each rotations entry must
 * be a Double.
 */
public class ScanPanel extends JPanel implements ItemListener {
    public static String message = "";

    ArrayList rotations = new ArrayList<>();
    ArrayList dispImages = new ArrayList<>();
    ArrayList images = new ArrayList<>();
    ArrayList editedImages = new ArrayList<>();

    int pageIndex;
    private int docIndex;
    private JScrollPane imageScroll;
    private JScrollPane imageScroll2;
    private boolean hideDeviceUi = true;
    private boolean showDeviceUi = false;
    private String currentFile;
    private int deviceIndex;
    BufferedImage currentImage;
    int totalPages;
    private static String epcDir = appDir + "/.EPC";
    static String tempDir = epcDir + "/tempfiles/";
    double resolution = 200.0;
    private String addImagesOrigin = "EPC_Component";
    private int startPage = 0;
    private int endPage = 0;
    public String deviceName = null;

    String indent = "     ";
    String errorIndent = "           ";
    private String tempIndent = "                ";

    String saveType = "A";
    String fileFormat = "pdf";
    private int compressionQuality = 3;
    private String fileExtension;
    String errorMessage = "";
    private int watermarkMode = 0;

    private TwainSource twainSource;

    // "AUTOCROP" crops to the content, "PAGESIZE" keeps the full page
    private String cropMode = "AUTOCROP";
    private int tempImageCount = 0;
    JCheckBox autoCropBox;
    private JCheckBox hideDeviceUiBox;
    JCheckBox cropOnReleaseBox;
    private String tempImagePath;
    private double colorThreshold = 0.1;
    private double cropTolerance = 50.0;
    private JCheckBox changedCheckBox;
    private JComboBox changedCombo;
    boolean cropOnRelease = false;
    String lastAction = "";
    private JPanel buttonPanel;
    JList thumbnailList;
    private JButton cropImageBtn = null;
    JButton cropBtn = null;
    JComboBox pageCombo;
    private double colorDistance;
    boolean watermarkSelected;
    boolean adfEnabled;
    boolean autoDiscardBlank;
    boolean duplexEnabled;
    boolean autoBrightEnabled;
    boolean autoRotateEnabled;
    boolean autoDeskewEnabled;
    private int defaultXResolution;
    private int defaultYResolution;
    private static URL imageResourceUrl;
    public static int scanMode;

    @Override
    public void itemStateChanged(ItemEvent event) {
        ItemSelectable itemSelectable = event.getItemSelectable();
        if (itemSelectable instanceof JCheckBox) {
            changedCheckBox = (JCheckBox) event.getSource();
            if (changedCheckBox == autoCropBox) {
                // Only DESELECTED means page size; every other state change turns autocrop back
                // on.
                if (event.getStateChange() == ItemEvent.DESELECTED) {
                    cropMode = "PAGESIZE";
                } else {
                    cropMode = "AUTOCROP";
                }
                EpcUtils.log(indent + "AutoCrop Checkbox set to: " + cropMode);
                return;
            }
            if (changedCheckBox == hideDeviceUiBox) {
                if (event.getStateChange() == ItemEvent.DESELECTED) {
                    // hideDeviceUi and showDeviceUi are always set as opposites.
                    hideDeviceUi = false;
                    showDeviceUi = true;
                } else {
                    hideDeviceUi = true;
                    showDeviceUi = false;
                }
                EpcUtils.log(indent + "Hide Device UI set to: " + hideDeviceUi);
                return;
            }
            if (changedCheckBox == cropOnReleaseBox) {
                EpcUtils.log(indent + "Crop when Mouse Release Selected? " + cropOnReleaseBox.isSelected());
                if (event.getStateChange() == ItemEvent.DESELECTED) {
                    cropOnRelease = false;
                    cropImageBtn.setVisible(true);
                } else {
                    cropOnRelease = true;
                    cropImageBtn.setVisible(false);
                }
                EpcUtils.log("\n" + indent + "setCropImageButtonVisibility(), enableCropBtn Visible: " + cropBtn.isVisible()
                        + ", cb_cropMouseRelease Selected: " + cropOnReleaseBox.isSelected());
                // While cropBtn is visible, cropImageBtn stays hidden whenever cropping on mouse
                // release is selected.
                if (cropBtn.isVisible()) {
                    if (cropOnReleaseBox.isSelected()) {
                        cropImageBtn.setVisible(false);
                    } else {
                        cropImageBtn.setVisible(true);
                    }
                }
                // The panel must be laid out and painted again for the visibility change to show.
                buttonPanel.revalidate();
                buttonPanel.validate();
                buttonPanel.repaint();
                EpcUtils.log(indent + "Crop when Mouse Released set to: " + cropOnRelease);
                return;
            }
        } else if (itemSelectable instanceof JComboBox) {
            changedCombo = (JComboBox) event.getSource();
            // While a document is loading or a page is being deleted, combo selection events are
            // ignored, so the thumbnail list is not moved by those changes.
            if (lastAction == "LOADDOC" || lastAction.startsWith("DELPAGE")) {
                return;
            }
            // When the change came from selecting a thumbnail, the list is not moved back from the
            // combo.
            if (changedCombo == pageCombo && event.getStateChange() == ItemEvent.SELECTED && lastAction != "SELTHUMB") {
                int selectedIndex = pageCombo.getSelectedIndex();
                thumbnailList.setSelectedIndex(selectedIndex);
                thumbnailList.ensureIndexIsVisible(selectedIndex);
            }
        }
    }

    /**
     * Only TRANSLUCENT images are copied onto an opaque RGB canvas. Opaque and BITMASK images are
     * returned unchanged.
     */
    private static BufferedImage removeTransparency(BufferedImage image) {
        if (image.getTransparency() == BufferedImage.TRANSLUCENT) {
            BufferedImage newImage = new BufferedImage(
                    image.getWidth(), image.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = (Graphics2D) newImage.getGraphics();
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.drawImage(image, null, 0, 0);
            image = newImage;
            newImage.flush();
            g.dispose();
        }
        return image;
    }

    /**
     * Saves the selected pages into a PDF document.
     */
    private void saveSelection2(String saveFileStr) {
        EpcUtils.log(indent + "saveSelection(), saveType: " + saveType + ", saveCompQlty: " + compressionQuality + ", Save File Format: " + fileFormat);
        // "P" saves just the current page. pageIndex is 0-based and the page range is 1-based, so
        // pageIndex 2 gives startPage = endPage = 3.
        if (saveType.equalsIgnoreCase("P")) {
            startPage = pageIndex + 1;
            endPage = pageIndex + 1;
            System.err.println("Print ANY Single Page, startPage: " + startPage + ", endPage: " + endPage);
        }
        savePDF2(saveFileStr);
    }

    private void savePDF2(String saveFileStr) {
        try {
            EpcUtils.log("\n" + indent + "savePDF(), addImagesOrigin: " + addImagesOrigin + ", saveType: " + saveType + ", saveCompQlty: " + compressionQuality
                    + ", totPages: " + totalPages);
            PDDocument document = new PDDocument();
            for (int i = 0; i < dispImages.size(); i++) {
                // && binds tighter than ||. A page is written when saveType is neither P nor R,
                // when there is at most one page, or when i lies in the inclusive 1-based range.
                // For example, startPage 2 and endPage 4 keep i = 1 to 3.
                if (!saveType.equalsIgnoreCase("P") && !saveType.equalsIgnoreCase("R") || totalPages <= 1 || i >= startPage - 1 && i <= endPage - 1) {
                    // An edited page takes the place of the scanned original.
                    if (editedImages.get(i) != null) {
                        currentImage = (BufferedImage) editedImages.get(i);
                    } else {
                        currentImage = (BufferedImage) images.get(i);
                    }
                    long totalMemory = Runtime.getRuntime().totalMemory();
                    long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                    EpcUtils.log("Memory: Total - " + totalMemory + " / Used - " + usedMemory);
                    // A page gets either the watermark or prepareImage, never both.
                    if (watermarkMode == 1 && watermarkSelected) {
                        currentImage = applyImageWatermark(currentImage);
                    } else {
                        currentImage = EpcUtils.prepareImage(currentImage, imageResourceUrl);
                    }
                    // setRotatedImage works on the currentImage field, so currentImage must
                    // already hold the prepared page.
                    if (((Double) rotations.get(i)).doubleValue() != 0.0) {
                        setRotatedImage((Double) rotations.get(i));
                        EpcUtils.log(errorIndent + "Image Rotation? " + rotations.get(i));
                    }
                    // Fit the image into an A4 page with a 10pt margin, keeping its aspect ratio
                    PDRectangle pageSize = PDRectangle.A4;
                    int width = currentImage.getWidth();
                    int height = currentImage.getHeight();
                    // A4 is about 595.28 x 841.89 pt, and 10 pt is kept on each side. A 1700 x
                    // 2200 px image gives scale min(575.28/1700, 821.89/2200) = 0.3384. That draws
                    // it at 575.28 x 744.48 with x = 10 and y ≈ 48.7.
                    float pageWidth = pageSize.getWidth() - 20.0F;
                    float pageHeight = pageSize.getHeight() - 20.0F;
                    float scale = Math.min(pageWidth / width, pageHeight / height);
                    float scaledWidth = width * scale;
                    float scaledHeight = height * scale;
                    float x = (pageWidth - scaledWidth) / 2.0F + 10.0F;
                    float y = (pageHeight - scaledHeight) / 2.0F + 10.0F;
                    PDPage page = new PDPage(pageSize);
                    document.addPage(page);
                    PDImageXObject imageObject = LosslessFactory.createFromImage(document, currentImage);
                    // The page is new, so APPEND starts on an empty page. The last argument
                    // compresses the content stream.
                    PDPageContentStream stream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true);
                    stream.drawImage(imageObject, x, y, scaledWidth, scaledHeight);
                    System.out.println("Orig W/H: " + width + "/" + height + ", Page W/H: " + pageWidth + "/" + pageHeight
                            + ", Scaled W/H: " + scaledWidth + "/" + scaledHeight + ", x/y: " + x + "/" + y);
                    stream.close();
                }
            }
            // The file is written only here. An IOException on any page ends the loop before this,
            // so no file is saved.
            document.save(saveFileStr);
            document.close();
        } catch (IOException e) {
            System.err.println("savePDF EXCEPTION: " + e.getMessage());
        }
    }

    /**
     * This method sets the image to rotate using the Scalr API.
     *
     * @param rot Double value for the amount to rotate the image
     */
    private void setRotatedImage(Double rot) {
        EpcUtils.log(indent + "setRotatedImage, rot: " + rot);
        Rotation r = null;
        // The Double is unboxed and compared as a number. Each clockwise angle is paired with its
        // counter-clockwise equivalent, for example 90 and -270.
        if (rot == 90 || rot == -270) {
            r = Rotation.CW_90;
        } else if (rot == 180 || rot == -180) {
            r = Rotation.CW_180;
        } else if (rot == 270 || rot == -90) {
            r = Rotation.CW_270;
        }
        currentImage = Scalr.rotate(currentImage, r);
    }

    /**
     * This method returns a BufferedImage of the File and reads its x/y DPI
     * from the image metadata. A Path is needed to be passed to the ImageReader.
     */
    private BufferedImage getSingleImage(String imgPath) {
        BufferedImage bfimg = null;
        // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole path
        // is used.
        fileExtension = imgPath.substring(imgPath.lastIndexOf(".") + 1);
        EpcUtils.log(indent + "getSingleImage: " + "ext: " + fileExtension);
        try {
            // Any failure below, including no reader for the file (readers.next throws), is
            // swallowed. The method then returns whatever was read, possibly null, and fields not
            // yet reached keep their earlier values.
            ImageInputStream iis = ImageIO.createImageInputStream(new FileInputStream(imgPath));
            Iterator readers = ImageIO.getImageReaders(iis);
            ImageReader reader = (ImageReader) readers.next();
            reader.setInput(iis);
            bfimg = reader.read(0);

            EpcUtils.log(indent + "getXYdpi(), imgIndx: " + 0);
            errorMessage = "";
            IIOMetadata imageMetadata = reader.getImageMetadata(0);
            // The format-neutral standard metadata tree lets the same lookup work for any format
            // ImageIO can read.
            IIOMetadataNode tree = (IIOMetadataNode) imageMetadata.getAsTree("javax_imageio_1.0");
            NodeList horizontalSizes = tree.getElementsByTagName("HorizontalPixelSize");
            // Pixel sizes are in millimetres, so 25.4 / size gives the DPI
            if (horizontalSizes.getLength() > 0) {
                IIOMetadataNode node = (IIOMetadataNode) horizontalSizes.item(0);
                NamedNodeMap attributes = node.getAttributes();
                // The value is millimetres per pixel, for example 0.127 mm gives 25.4 / 0.127 =
                // 200 DPI.
                defaultXResolution = Math.round(25.4F / Float.parseFloat(attributes.item(0).getNodeValue()));
                EpcUtils.log(indent + "Existing Image xDPI: " + defaultXResolution);
            } else {
                // 200 matches the default of the resolution field.
                defaultXResolution = 200;
                EpcUtils.log(indent + "Default xDPI: " + defaultXResolution);
            }
            if (horizontalSizes.getLength() > 0) {
                NodeList verticalSizes = tree.getElementsByTagName("VerticalPixelSize");
                IIOMetadataNode node = (IIOMetadataNode) verticalSizes.item(0);
                NamedNodeMap attributes = node.getAttributes();
                defaultYResolution = Math.round(25.4F / Float.parseFloat(attributes.item(0).getNodeValue()));
                System.out.println(indent + "Existing Image yDPI: " + defaultYResolution);
            } else {
                defaultYResolution = 200;
                System.out.println(indent + "Default yDPI: " + defaultYResolution);
            }
        } catch (Exception ex) {
        }
        return bfimg;
    }

    final void setFeeder() {
        try {
            // Auto-feed is only switched on together with the feeder. Disabling the feeder leaves
            // auto-feed as it was.
            if (!adfEnabled) {
                twainSource.setFeederEnabled(false);
                EpcUtils.log(indent + "Set ADF to false");
                return;
            }
            // Errors from the source are ignored, so a capability the device rejects keeps its
            // previous setting. The other device setters below behave the same way.
            twainSource.setFeederEnabled(true);
            twainSource.setAutoFeed(true);
            EpcUtils.log(indent + "Set ADF & Auto-Feed to true");
        } catch (Exception e) {
        }
    }

    final void setAutoDiscardBlank() {
        try {
            if (autoDiscardBlank) {
                EpcUtils.log(indent + "Set Auto Discard Blank Pages to AUTO");
                // Both branches write the same capability and differ only in the value passed.
                twainSource.setIntCapability("Auto Discard Blank Pages", 4404, 1, -1);
                return;
            }
            EpcUtils.log(indent + "Set Auto Discard Blank Pages to DISABLE");
            twainSource.setIntCapability("Auto Discard Blank Pages", 4404, 1, -2);
        } catch (Exception e) {
        }
    }

    final void setDuplex() {
        try {
            if (!duplexEnabled) {
                twainSource.setDuplexEnabled(false);
                EpcUtils.log(indent + "Set Duplex Scan to false");
                return;
            }
            twainSource.setDuplexEnabled(true);
            EpcUtils.log(indent + "Set Duplex Scan to true");
        } catch (Exception e) {
        }
    }

    final void setAutoBright() {
        try {
            if (!autoBrightEnabled) {
                twainSource.setAutoBright(false);
                EpcUtils.log(indent + "Set Auto Brightness to false");
                return;
            }
            twainSource.setAutoBright(true);
            EpcUtils.log(indent + "Set Auto Brightness to true");
        } catch (Exception e) {
        }
    }

    final void setAutoRotate() {
        try {
            if (!autoRotateEnabled) {
                twainSource.setAutomaticRotate(false);
                EpcUtils.log(indent + "Set Auto Rotate Image to false");
                return;
            }
            twainSource.setAutomaticRotate(true);
            EpcUtils.log(indent + "Set Auto Rotate Image to true");
        } catch (Exception e) {
        }
    }

    final void setAutoDeskew() {
        try {
            if (!autoDeskewEnabled) {
                twainSource.setAutomaticDeskew(false);
                EpcUtils.log(indent + "Set Correct Document Skew to false");
                return;
            }
            twainSource.setAutomaticDeskew(true);
            EpcUtils.log(indent + "Set Correct Document Skew to true");
        } catch (Exception e) {
        }
    }

    private BufferedImage getCroppedImage(BufferedImage image, Color color) {
        EpcUtils.log(indent + "getCroppedImage(), Color to Crop: " + color);
        int width = image.getWidth();
        int height = image.getHeight();
        // The middle pixel of the bottom row is taken as the background colour. The image must be
        // at least 1 x 1.
        int baseColor = image.getRGB(width / 2, height - 1);
        EpcUtils.log(indent + "baseColor: " + baseColor);
        int bottomX = 0;
        int bottomY = 0;
        int topX = 0;
        int topY = 0;
        // Thresholds depend on the scan resolution
        if (resolution == 75.0) {
            colorThreshold = 0.1;
            cropTolerance = 80.0;
        } else if (resolution == 100.0) {
            colorThreshold = 0.11;
            cropTolerance = 90.0;
        } else if (resolution == 150.0) {
            colorThreshold = 0.12;
            cropTolerance = 100.0;
        } else if (resolution == 200.0) {
            colorThreshold = 0.13;
            cropTolerance = 110.0;
        } else if (resolution == 250.0) {
            colorThreshold = 0.14;
            cropTolerance = 120.0;
        } else if (resolution == 300.0) {
            colorThreshold = 0.15;
            cropTolerance = 128.0;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = image.getRGB(x, y);
                int baseRed = baseColor >>> 16 & 0xff;
                int baseGreen = baseColor >>> 8 & 0xff;
                int baseBlue = baseColor & 0xff;
                int red = pixel >>> 16 & 0xff;
                int green = pixel >>> 8 & 0xff;
                int blue = pixel & 0xff;
                // Euclidean RGB distance from the base colour, scaled down by 510
                colorDistance = Math.sqrt((baseRed - red) * (baseRed - red) + (baseGreen - green) * (baseGreen - green)
                        + (baseBlue - blue) * (baseBlue - blue)) / 510.0;
                if (colorDistance > colorThreshold) {
                    if (x < topX) {
                        topX = x;
                    }
                    if (y < topY) {
                        topY = y;
                    }
                    if (x > bottomX) {
                        bottomX = x;
                    }
                    if (y > bottomY) {
                        bottomY = y;
                    }
                }
            }
        }
        // If no differing pixel was found to the right or below, the full width or height is used.
        if (bottomX == 0) {
            bottomX = width;
        }
        if (bottomY == 0) {
            bottomY = height;
        }
        EpcUtils.log(indent + "TopX: " + topX + ", TopY: " + topY + ", BottomX: " + bottomX + ", BottomY: " + bottomY);
        // bottomX - topX and bottomY - topY must both be positive, or BufferedImage throws.
        BufferedImage croppedImage = new BufferedImage(bottomX - topX, bottomY - topY, BufferedImage.TYPE_INT_RGB);
        EpcUtils.log(indent + "New Image W/H: " + croppedImage.getWidth() + "/" + croppedImage.getHeight());
        // Copies the source rectangle from (topX, topY) to (bottomX, bottomY) to the origin at the
        // same size.
        croppedImage.getGraphics().drawImage(image, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), topX, topY, bottomX, bottomY, null);
        try {
            // If autoCrop throws, the result of the manual crop above is returned.
            croppedImage = autoCrop(croppedImage, color);
        } catch (Exception e) {
            System.err.println(indent + "EXCEPTION - autoCrop call: \n\t" + e);
            EpcUtils.log(indent + "Unable to create AutoCrop Image File!");
        }
        System.gc();
        return croppedImage;
    }

    private BufferedImage autoCrop(BufferedImage image, Color color) {
        // The counter gives each temp file a new name for the life of this panel.
        tempImageCount++;
        // tempDir ends in "/", so the file name is appended directly.
        tempImagePath = tempDir + "autocrop_image_" + tempImageCount + ".png";
        try {
            // Scale 1.0 keeps the pixel size. The image is written as PNG for the external tool to
            // read.
            Thumbnails.of(image).outputFormat("png").antialiasing(Antialiasing.ON).scale(1.0)
                    .rendering(Rendering.QUALITY).toFile(tempImagePath);
            EpcUtils.log(tempIndent + "Temp Image File Created Successfully");
            fileExtension = "png";
        } catch (Exception e) {
            System.err.println(tempIndent + "EXCEPTION - Create Error: \n\t" + e);
            errorMessage = "Unable to create Temp Image File in AutoCrop Temp Folder Location.";
            // If the temp file cannot be written, the input is returned unchanged and errorMessage
            // is set.
            return image;
        }
        // Run the external nconvert tool on the temp file, overwriting it in place
        try {
            String command;
            // AUTOCROP passes the tolerance and the RGB of the crop colour. PAGESIZE only applies
            // auto contrast.
            if (cropMode.equals("AUTOCROP")) {
                // With cmd /c, the outer quotes around the whole command are stripped, so the
                // inner quotes around paths with spaces are kept.
                command = "cmd /c \" \"" + epcDir + "/nconvert.bin\" "
                        + " -autocontrast  -autocrop " + cropTolerance + " " + color.getRed() + " "
                        + color.getGreen() + " " + color.getBlue() + " -overwrite \""
                        + tempImagePath + "\" \"";
            } else {
                command = "cmd /c \" \"" + epcDir + "/nconvert.bin\" "
                        + " -autocontrast  -overwrite \"" + tempImagePath + "\" \"";
            }
            Process process = Runtime.getRuntime().exec(command);
            // The tool overwrites the temp file in place, so it must finish before the file is
            // read back. If it fails, the unconverted file is read instead.
            process.waitFor();
        } catch (Exception e) {
        }
        Iterator readers = ImageIO.getImageReadersByFormatName("PNG");
        ImageReader reader = (ImageReader) readers.next();
        ImageInputStream stream = null;
        BufferedImage result = null;
        try {
            stream = ImageIO.createImageInputStream(new File(tempImagePath));
            // Passing true limits the stream to forward reads, which is enough for a single image.
            reader.setInput(stream, true);
            result = reader.read(0);
        } catch (Exception e) {
            System.err.println(errorIndent + "Error in reader.read(0): " + e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                System.err.println(errorIndent + "iis.close): " + e);
            }
        }
        reader.dispose();
        // The temp file is deleted whether or not the read succeeded, and result stays null if the
        // read failed.
        try {
            File file = new File(tempImagePath);
            if (file.delete()) {
                EpcUtils.log(indent + file.getName() + " is deleted!");
            } else {
                EpcUtils.log(indent + "Delete operation failed.");
            }
        } catch (Exception e) {
        }
        System.gc();
        return result;
    }
}

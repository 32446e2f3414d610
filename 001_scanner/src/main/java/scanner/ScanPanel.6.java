package scanner;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ScanPanel extends JPanel implements ItemListener {
	public static String message = "";

	private ArrayList dispWidths = new ArrayList();
	private ArrayList dispHeights = new ArrayList();
	ArrayList rotations = new ArrayList();
	ArrayList dispImages = new ArrayList();
	ArrayList images = new ArrayList();
	ArrayList editedImages = new ArrayList();
	private ArrayList pageList2 = new ArrayList();
	private ArrayList pageNames = new ArrayList();

	private String acquireResult;
	int pageIndex;
	private int docIndex;
	private JScrollPane imageScroll;
	private JScrollPane secondaryScroll;
	private String scanType;
	BufferedImage currentImage;
	int totalPages;
	int currentPage = 0;
	Double zoomStep = Double.parseDouble("0.3");

	private String pageSizeNames = "";
	private int scanCounter = 0;
	private String componentName = "EPC_Component";

	String indent = "     ";
	String errorIndent = "           ";
	PanelOwner imagePanel = new PanelOwner(this);
	boolean scrollable = false;
	private String fileExtension;
	String errorMessage = "";
	private String eventType = "V";
	String lastAction = "";

	private JPanel contentPanel;
	JButton cropButton = null;
	String acquireState = "ENABLE";
	private JTextField pageCountField;
	private JTextField widthField;
	private JTextField heightField;
	int panOffsetX;
	int panOffsetY;
	private int defaultXResolution;
	private int defaultYResolution;
	private static URL logoUrl;

	final void display2() {
		ImageWatermark.logLine(indent + "display() rtn, indx: " + pageIndex);

		// Create & Swap Panel
		imagePanel = new PanelOwner(this);
		imagePanel.setFocusable(true);
		imagePanel.requestFocusInWindow();
		currentImage = (BufferedImage) dispImages.get(pageIndex);
		// Size comes from the cached display image before the watermark is applied.
		int width = currentImage.getWidth();
		int height = currentImage.getHeight();
		ImageWatermark.logLine(errorIndent + "Cached Image W/H: " + width + "/" + height);

		currentImage = ImageWatermark.applyWatermark(currentImage, logoUrl);

		contentPanel.removeAll();
		imageScroll = new JScrollPane(imagePanel);
		imageScroll.getVerticalScrollBar().setUnitIncrement(100);
		imageScroll.getHorizontalScrollBar().setUnitIncrement(100);
		contentPanel.add(imageScroll, BorderLayout.CENTER);
		// Scrolling is on when either side exceeds the content area minus 20 px. Example: in an
		// 800x600 area, 780x580 fits, but 790x500 scrolls.
		if (width <= contentPanel.getWidth() - 20 && height <= contentPanel.getHeight() - 20) {
			scrollable = false;
			imagePanel.setCursor("default");
		} else {
			scrollable = true;
			imagePanel.setCursor("cursor_hand");
		}

		imagePanel.setPreferredSize(new Dimension(width, height));
		imagePanel.displayImage(currentImage);

		// Focus is asked for again now that the panel sits inside the scroll pane.
		imagePanel.setFocusable(true);
		imagePanel.requestFocusInWindow();
		// Lays out the new scroll pane before repainting.
		contentPanel.validate();
		contentPanel.repaint();
		// currentPage is 1-based, so index 0 shows as page 1.
		currentPage = pageIndex + 1;
		widthField.setText(Integer.toString(getIntProperty("getImageWidth")));
		heightField.setText(Integer.toString(getIntProperty("getImageHeight")));

		ImageWatermark.logLine(errorIndent + "after for loop, currExternalPage: " + currentPage + ", indx: " + pageIndex);

		long totalMemory = Runtime.getRuntime().totalMemory();
		// Used heap is total minus free at this moment.
		long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		ImageWatermark.logLine(errorIndent + "Memory: Total - " + totalMemory + " / Used - " + usedMemory);

	}
	private void addImage2(BufferedImage image, int imgWidth, int imgHeight, String addFrom) {
		ImageWatermark.logLine(
				errorIndent + "addImage(), addImagesOrigin: " + componentName + ", sType: " + scanType
						+ ", indx: " + pageIndex + ", currExternalPage: " + currentPage + ", Scan Option: " + eventType
						+ ", Scan Counter: " + scanCounter + ", "
						+ "ImgPanel W/H: " + imgWidth + "/" + imgHeight + ", addFrom: " + addFrom);
		fileExtension = "png";
		try {
			if (scanType.equals("add+")
					&& eventType.equals("C")) {
				// add+ inserts after the current page. Every parallel list gets the same index so
				// entry i in each list stays on the same page.
				docIndex = pageIndex + 1;
				ImageWatermark.logLine(errorIndent + "Adding to Array Element: " + docIndex);
				dispWidths.add(docIndex, Integer.valueOf(imgWidth));
				dispHeights.add(docIndex, Integer.valueOf(imgHeight));
				images.add(docIndex, image);
				rotations.add(docIndex, Double.valueOf(0.0D));
				// The format hint is "tif" only when more than one page existed before this add.
				// totalPages is raised afterwards.
				BufferedImage dispImage = resizeImagePage2(docIndex, image, imgWidth, imgHeight, totalPages > 1 ? "tif" : "png", "Y");
				(dispImages).add(docIndex, dispImage);
				editedImages.add(docIndex, null);
				pageList2.add(docIndex, Integer.valueOf(defaultXResolution));
				pageNames.add(docIndex, Integer.valueOf(defaultYResolution));
				rebuildThumbnailsList2();
				// Moves pageIndex onto the page just inserted. Example: current index 2, new page
				// stored at 3, index becomes 3.
				pageIndex++;
				totalPages++;
				ImageWatermark.logLine(errorIndent + "After adding Array Elements, indx: " + pageIndex + ", totPages: " + totalPages + ", X/Y Resolution: "
						+ pageList2.get(docIndex) + "/" + pageNames.get(docIndex));

				long totalMemory = Runtime.getRuntime().totalMemory();
				long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				ImageWatermark.logLine("Memory: Total - " + totalMemory + " / Used - " + usedMemory);

			} else if (scanType.equals("+add")
					&& eventType.equals("C")) {
				// +add inserts before the current page. pageIndex is left as is, so it now names
				// the new page and the old one moves up by one.
				ImageWatermark.logLine(errorIndent + "Adding to Array Element: " + pageIndex);
				dispWidths.add(pageIndex, Integer.valueOf(imgWidth));
				dispHeights.add(pageIndex, Integer.valueOf(imgHeight));
				images.add(pageIndex, image);
				rotations.add(pageIndex, Double.valueOf(0.0D));
				BufferedImage dispImage = resizeImagePage2(pageIndex, image, imgWidth, imgHeight, totalPages > 1 ? "tif" : "png", "Y");
				(dispImages).add(pageIndex, dispImage);
				editedImages.add(pageIndex, null);
				pageList2.add(pageIndex, Integer.valueOf(defaultXResolution));
				pageNames.add(pageIndex, Integer.valueOf(defaultYResolution));
				rebuildThumbnailsList2();
				totalPages++;
				ImageWatermark.logLine(errorIndent + "After adding Array Elements, indx: " + pageIndex + ", totPages: " + totalPages + ", X/Y Resolution: "
						+ pageList2.get(pageIndex) + "/" + pageNames.get(pageIndex));

				long totalMemory = Runtime.getRuntime().totalMemory();
				long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				ImageWatermark.logLine("Memory: Total - " + totalMemory + " / Used - " + usedMemory);

			} else if ((scanType.equals("new"))
					|| (eventType.equals("S"))) {
				// Fill primary arrays
				if ((eventType.equals("C"))
						|| (eventType.equals("F"))) {

					dispWidths.add(Integer.valueOf(imgWidth));
					dispHeights.add(Integer.valueOf(imgHeight));
					images.add(image);
					rotations.add(Double.valueOf(0.0D));
					BufferedImage dispImage = resizeImagePage2(pageIndex, image, imgWidth, imgHeight, totalPages > 1 ? "tif" : "png", "Y");
					(dispImages).add(dispImage);
					addThumbnail(ScanPanel.this.scanCounter - 1, dispImage);
					editedImages.add(null);
					totalPages++;
					// The resolution lists grow only for device input, matched ignoring case.
					// Other sources leave them shorter than the image lists.
					if (addFrom.equalsIgnoreCase("Device")) {
						pageList2.add(Integer.valueOf(defaultXResolution));
						pageNames.add(Integer.valueOf(defaultYResolution));
					}
					ImageWatermark.logLine(errorIndent + "dispImageList Array Size: " + dispImages.size() + ", totPages: " + totalPages + ", X/Y Resolution: "
							+ pageList2.get(0) + "/" + pageNames.get(0));
				}
			}

			// Display Option
			if ((scanType.equals("new"))
					&& (eventType.equals("C"))) {
				ImageWatermark.logLine(this.errorIndent + "Loading Page...");
				display2();
			}

			// Cleared only on success. A caught error leaves lastAction and the lists as far as
			// they got.
			lastAction = "";
			ImageWatermark.logLine(this.errorIndent + "EXIT addImage routine");
		} catch (OutOfMemoryError ome) {
			System.err.println("==============================================================");
			System.err.println("Ezy PDF Capture Error:  System memory full. Unable to process.");
			System.err.println("==============================================================");
			System.gc();
			this.errorMessage = ome.getMessage();
		} catch (Exception e) {
			System.err.println("Exception: " + e);
			this.errorMessage = e.getMessage();
			System.gc();
		}
		// Runs even after a caught error, so the field shows whatever count was reached.
		pageCountField.setText(Integer.toString(totalPages));
	}

	private void previousPage() {
		if (canNavigate()) {
			// Pan offsets go to zero before the load, so the page opens at its top-left.
			panOffsetX = 0;
			panOffsetY = 0;
			// NAVPAGE holds only while the action is recorded and the page loads.
			lastAction = "NAVPAGE";
			recordAction("prev", "", "", "", 0, 0);
			loadPage("", pageIndex);
			lastAction = "";
		}
	}

	private void nextPage() {
		if (canNavigate()) {
			panOffsetX = 0;
			panOffsetY = 0;
			lastAction = "NAVPAGE";
			recordAction("next", "", "", "", 0, 0);
			loadPage("", pageIndex);
			lastAction = "";
		}
	}

	private void firstPage() {
		if (canNavigate()) {
			panOffsetX = 0;
			panOffsetY = 0;
			lastAction = "NAVPAGE";
			recordAction("first", "", "", "", 0, 0);
			loadPage("", 0);
			lastAction = "";
		}
	}

	private void lastPage() {
		if (canNavigate()) {
			panOffsetX = 0;
			panOffsetY = 0;
			lastAction = "NAVPAGE";
			recordAction("last", "", "", "", 0, 0);
			loadPage("", pageIndex);
			lastAction = "";
		}
	}

	private void resetCropButton() {
		cropButton.setToolTipText("Enable Crop");
		URL resource = ScanPanel.class.getResource("/icons/enableCrop.gif");
		cropButton.setIcon(new ImageIcon(resource));
		// Puts the state back to its starting value of ENABLE.
		acquireState = "ENABLE";
	}

	// Copies the image onto a new RGB BufferedImage
	private BufferedImage toBufferedImage(Image image) {
		// getWidth(null) and getHeight(null) return -1 for an image still loading, which this
		// constructor rejects. TYPE_INT_RGB has no alpha, so transparent areas land on the black
		// start pixels.
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics graphics = bufferedImage.getGraphics();
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();
		return bufferedImage;
	}

	private void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	// Deletes every file when the pattern is empty and ext is "*", otherwise only .pdf files when ext is "pdf"
	private void deleteFiles(String directory, String ext, String filePattern) {
		int deleted = 0;
		ImageWatermark.logLine(errorIndent + "deleteFiles(), filePattern: " + filePattern + ", ext: " + ext);
		File[] files = new File(directory).listFiles();
		int length = files.length;
		for (int n = 0; n < length; n++) {
			File file = files[n];
			// A non-empty pattern with "*" deletes nothing.
			if (filePattern.isEmpty() && ext.equals("*")) {
				deleted++;
				file.delete();
			} else if (ext.equalsIgnoreCase("pdf") && file.getName().endsWith(".pdf")) {
				// Counts attempts. The result of delete() is not checked.
				deleted++;
				file.delete();
			}
		}
		ImageWatermark.logLine(errorIndent + "No. of files deleted: " + deleted);
	}

}

package scanner;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This toolbar panel keeps its controls' enabled state in step with the page count, the device and
 * the crop settings. It is its own ItemListener for the crop-on-release box.
 */
public class ScanPanel extends JPanel implements ItemListener {
    public static String message = "";
    ArrayList images = new ArrayList();
    ArrayList editedImages = new ArrayList();
    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    private String acquireResult;
    int pageIndex;
    private int docIndex;
    private JScrollPane imageScroll, imageScroll2;
    int totalPages;
    int currentPage = 0;
    public String deviceName = null;
    String indent = "     ", errorIndent = "           ";
    String cropError;
    PanelOwner imagePanel = new PanelOwner(this);
    String errorMessage = "";

    private boolean cropAllowed;

    JCheckBox autoCropBox;

    private JCheckBox guideCheckBox;

    JCheckBox cropOnReleaseBox;

    JComboBox devComboA, colorCombo, pageSizeCombo, magnifierSizeCombo, alignCombo;

    boolean magnifierOn = false;
    CropMouseListener cropListener;

    private JPanel buttonPanel;

    private Border smallBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
    private Border mediumBorder = BorderFactory.createEmptyBorder(3, 0, 3, 0);

    private JButton capabilitiesButton = null;
    private JButton acquireButton = null;
    private JButton closeDocBtn = null;
    private JButton boldButton = null;
    private JButton italicButton = null;
    private JButton underlineButton = null;
    private JButton strikeButton = null;
    private JButton fitWidthBtn = null;
    private JButton centerAlignButton = null;
    private JButton actualSizeBtn = null;
    private JButton bulletButton = null;
    private JButton numberButton = null;
    private JButton deletePageBtn = null;
    private JButton deletePagesBtn = null;
    private JButton addDocBeforeBtn = null;
    private JButton addDocAfterBtn = null;
    private JButton addBeforeButton = null;
    private JButton addAfterButton = null;
    private JButton cutButton = null;
    private JButton findButton = null;
    private JButton nextPageBtn = null;
    private JButton lastPageBtn = null;
    private JButton cropButton = null;
    private JButton imageButton = null;
    private JButton flipImageBtn = null;
    private JButton grayscaleBtn = null;
    private JButton resizeImageBtn = null;
    private JButton commentButton = null;
    JButton magnifierButton = null;
    JButton cancelCropButton = null;

    String acquireState = "ENABLE";
    boolean gotoBlocked = false;

    JComboBox pageCombo, lineSpacingCombo;

    ImageIcon blankIcon;
    static URL errorIconUrl = ScanPanel.class.getResource(ScanPanel.errorIconPath);

    private JTextField pageCountField;

    private Action actionListener;
    private String actualDevice;


    Font buttonFont;

    String cropMode;

    boolean adfEnabled, autoDiscardBlank, cropPendingC, enableCrop, invertLR, invertTB;

    private JLabel alignLabel;
    private JLabel boldLabel;
    private JLabel indentLabel;
    private JTextField alignField;
    private JTextField saveSpacer;
    private JTextField saveDocSpacer;
    private JTextField alignFieldVertical;
    private JTextField boldField;
    private JTextField deleteSpacer;
    private JTextField deletePagesSpacer;
    private JTextField magnifierSpacer;
    private JTextField bulletField;
    private JTextField numberField;
    private JTextField indentField;
    private JTextField cropReleaseField;
    private JTextField cropSpacer;
    private JTextField imageField;
    private JLabel horizontalAlignLabel;
    private JLabel alignLabelHorizontal;
    private JLabel boldLabelHorizontal;
    private JLabel deleteSpacerLabel;
    private JLabel deletePagesSpacerLabel;
    private JLabel magnifierSpacerLabel;
    private JLabel bulletLabelHorizontal;
    private JLabel cropSpacerLabel;
    private JLabel imageLabelHorizontal;
    String cropFlag;

    private String layoutMode;
    private String showStatusBar, showInfoWarnMsg, showAssistMsg;
    boolean atPageEdge;
    Color defaultColor;
    private boolean docClosed, cropLocked;
    boolean acquired;
    public static int imageWidth;

    /**
     * The order of the add calls is the toolbar order. In VERTICAL mode each group is preceded by
     * a non-editable dashed text field. In any other mode, pre-built labels are used and must
     * exist, since adding null throws. layoutMode, buttonPanel, buttonFont and actionListener must
     * be set before this runs.
     */
    private void buildToolbarButtons() {
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            saveSpacer = new JTextField(12);
            saveSpacer.setBorder(smallBorder);
            saveSpacer.setEditable(false);
            saveSpacer.setMaximumSize(saveSpacer.getPreferredSize());
            saveSpacer.setHorizontalAlignment(JTextField.CENTER);
            saveSpacer.setText("--------");
            saveSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(saveSpacer);
            buttonPanel.validate();
            buttonPanel.repaint();
        }
// Save Document Preferences
        boldButton = createButton("save", "saveDocPrefs", KeyEvent.VK_S, "Save Document Preferences");
        buttonPanel.add(boldButton);
// Save Document
        italicButton = createButton("saveDoc", "saveDoc", KeyEvent.VK_S, "Save Document");
        buttonPanel.add(italicButton);
// Zoom In
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            saveDocSpacer = new JTextField(12);
            saveDocSpacer.setBorder(smallBorder);
            saveDocSpacer.setEditable(false);
            saveDocSpacer.setMaximumSize(saveDocSpacer.getPreferredSize());
            saveDocSpacer.setHorizontalAlignment(JTextField.CENTER);
            saveDocSpacer.setText("--------");
            saveDocSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(saveDocSpacer);

        } else {
            // Any mode other than VERTICAL takes this path. Only "HORIZONTAL" also gets the blank
            // label after the zoom combo.
            buttonPanel.add(horizontalAlignLabel);
        }

// ****** Begin Zoom related Code Block ******
        lineSpacingCombo = new JComboBox();
        // The prototype fixes the width from a three-character value instead of measuring the
        // items. Capping the maximum at the preferred size keeps layouts that honour maximum size
        // from stretching it.
        lineSpacingCombo.setPrototypeDisplayValue("100");
        lineSpacingCombo.setMaximumSize(lineSpacingCombo.getPreferredSize());

        int[] magFactor = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int index = 0;
        for (int k = 0; k < magFactor.length; k++) {
            lineSpacingCombo.addItem(magFactor[index++]);
        }

        lineSpacingCombo.setMaximumRowCount(10);
        lineSpacingCombo.setFont(buttonFont);

        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            alignField = new JTextField(5);
            alignField.setBorder(mediumBorder);
            alignField.setEditable(false);
            alignField.setMaximumSize(alignField.getPreferredSize());
            alignField.setHorizontalAlignment(JTextField.CENTER);
            alignField.setText("Zoom By");
            buttonPanel.add(alignField);
        } else {
            alignLabel = new JLabel("Zoom By:");
            buttonPanel.add(alignLabel);
        }
        buttonPanel.add(lineSpacingCombo);

        // VERTICAL adds 5 pixels of vertical space, and "HORIZONTAL" adds a blank label. Any other
        // mode adds nothing here.
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        } else {
            if (layoutMode.equalsIgnoreCase("HORIZONTAL")) {
                buttonPanel.add(new JLabel(" "));
            }
        }
        // The default selection is made before the listener is attached, so it does not fire
        // ScaleSelectionListener. Index 2 selects factor 3 from the 1..10 list.
        lineSpacingCombo.setSelectedIndex(2);
        lineSpacingCombo.addActionListener(new ScaleSelectionListener(this));
        underlineButton = createButton("zoomIn", "zoomin", KeyEvent.VK_PLUS, "Zoom In");
        buttonPanel.add(underlineButton);
// Zoom Out
        strikeButton = createButton("zoomOut", "zoomout", KeyEvent.VK_MINUS, "Zoom Out");
        buttonPanel.add(strikeButton);
// Fit-to-Width
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            alignFieldVertical = new JTextField(12);
            alignFieldVertical.setBorder(smallBorder);
            alignFieldVertical.setEditable(false);
            alignFieldVertical.setMaximumSize(alignFieldVertical.getPreferredSize());
            alignFieldVertical.setHorizontalAlignment(JTextField.CENTER);
            alignFieldVertical.setText("--------");
            alignFieldVertical.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(alignFieldVertical);
        } else {
            buttonPanel.add(alignLabelHorizontal);
        }

        fitWidthBtn = createButton("fitWidth", "fitWidth", KeyEvent.VK_W, "Fit to Width");
        buttonPanel.add(fitWidthBtn);
// Fit to Page
        centerAlignButton = createButton("fitPage", "fitPage", KeyEvent.VK_H, "Fit to Page");
        buttonPanel.add(centerAlignButton);
// Actual Size
        actualSizeBtn = createButton("actualSize", "actualSize", KeyEvent.VK_A, "Display Actual Size");
        buttonPanel.add(actualSizeBtn);
// Rotate Anti-Clockwise
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            boldField = new JTextField(12);
            boldField.setBorder(smallBorder);
            boldField.setEditable(false);
            boldField.setMaximumSize(boldField.getPreferredSize());
            boldField.setHorizontalAlignment(JTextField.CENTER);
            boldField.setText("--------");
            boldField.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(boldField);
        } else {
            buttonPanel.add(boldLabelHorizontal);
        }
        bulletButton = createButton("rotateACW", "rotateACW", -1, "Rotate Anti-Clockwise");
        buttonPanel.add(bulletButton);
// Rotate Clockwise
        numberButton = createButton("rotateCW", "rotateCW", -1, "Rotate Clockwise");
        buttonPanel.add(numberButton);
// Delete Current Page
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            deleteSpacer = new JTextField(12);
            deleteSpacer.setBorder(smallBorder);
            deleteSpacer.setEditable(false);
            deleteSpacer.setMaximumSize(deleteSpacer.getPreferredSize());
            deleteSpacer.setHorizontalAlignment(JTextField.CENTER);
            deleteSpacer.setText("--------");
            deleteSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(deleteSpacer);
        } else {
            buttonPanel.add(deleteSpacerLabel);
        }
        deletePageBtn = createButton("deletePage", "delCurrPage", KeyEvent.VK_DELETE, "Delete Current Page");
        buttonPanel.add(deletePageBtn);
// Delete Pages
        deletePagesBtn = createButton("deletePages", "delPages", -1, "Delete Pages");
        buttonPanel.add(deletePagesBtn);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            deletePagesSpacer = new JTextField(12);
            deletePagesSpacer.setBorder(smallBorder);
            deletePagesSpacer.setEditable(false);
            deletePagesSpacer.setMaximumSize(deletePagesSpacer.getPreferredSize());
            deletePagesSpacer.setHorizontalAlignment(JTextField.CENTER);
            deletePagesSpacer.setText("--------");
            deletePagesSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(deletePagesSpacer);

        } else {
            buttonPanel.add(deletePagesSpacerLabel);
        }
// Add Before Document
        addDocBeforeBtn = createButton("addDocBefore", "+addO", -1, "Add 1 Page Before Current Page from Document");
        buttonPanel.add(addDocBeforeBtn);
// Add After Document
        addDocAfterBtn = createButton("addDocAfter", "addO+", -1, "Add 1 Page After Current Page from Document");
        buttonPanel.add(addDocAfterBtn);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            magnifierSpacer = new JTextField(12);
            magnifierSpacer.setBorder(smallBorder);
            magnifierSpacer.setEditable(false);
            magnifierSpacer.setMaximumSize(magnifierSpacer.getPreferredSize());
            magnifierSpacer.setHorizontalAlignment(JTextField.CENTER);
            magnifierSpacer.setText("--------");
            magnifierSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(magnifierSpacer);
        } else {
            buttonPanel.add(magnifierSpacerLabel);
        }
        magnifierButton = createButton("useMagnifier", "useMagnifier", -1, "Use Magnifier");
        buttonPanel.add(magnifierButton);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            bulletField = new JTextField(4);
            bulletField.setBorder(mediumBorder);
            bulletField.setEditable(false);
            // This borrows alignField's preferred size, so alignField must already have been built
            // in the earlier VERTICAL branch.
            bulletField.setMaximumSize(alignField.getPreferredSize());
            bulletField.setHorizontalAlignment(JTextField.CENTER);
            bulletField.setText("Size");
            buttonPanel.add(bulletField);
        } else {
            boldLabel = new JLabel(" Size:");
            buttonPanel.add(boldLabel);

        }
        String[] magnifierSizes = {"200", "250", "300", "350", "400"};

        magnifierSizeCombo = new JComboBox(magnifierSizes);
        // Index 2 selects "300". The selection is set before actionListener is attached so it
        // fires no "setMagnifierSize" command.
        magnifierSizeCombo.setSelectedIndex(2);
        magnifierSizeCombo.addActionListener(actionListener);
        magnifierSizeCombo.setActionCommand("setMagnifierSize");
        magnifierSizeCombo.setPrototypeDisplayValue("2000");
        magnifierSizeCombo.setMaximumSize(magnifierSizeCombo.getPreferredSize());
        magnifierSizeCombo.setFont(buttonFont);
        buttonPanel.add(magnifierSizeCombo);

        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            numberField = new JTextField(4);
            numberField.setBorder(mediumBorder);
            numberField.setEditable(false);
            // Sized from alignField like bulletField, with the same ordering requirement.
            numberField.setMaximumSize(alignField.getPreferredSize());
            numberField.setHorizontalAlignment(JTextField.CENTER);
            numberField.setText("Scale");
            buttonPanel.add(numberField);
        } else {
            indentLabel = new JLabel(" Scale:");
            buttonPanel.add(indentLabel);

        }
        String[] magnifierScales = {"1.5", "2.0", "2.5", "3.0", "3.5", "4.0"};
        alignCombo = new JComboBox(magnifierScales);
        // Index 1 selects "2.0". As with the size combo, this happens before the listener is
        // attached, so no command fires.
        alignCombo.setSelectedIndex(1);
        alignCombo.addActionListener(actionListener);
        alignCombo.setActionCommand("setMagnifierScale");
        alignCombo.setPrototypeDisplayValue("1.50");
        alignCombo.setMaximumSize(alignCombo.getPreferredSize());
        alignCombo.setFont(buttonFont);
        buttonPanel.add(alignCombo);
// Crop Image
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            indentField = new JTextField(12);
            indentField.setBorder(smallBorder);
            indentField.setEditable(false);
            indentField.setMaximumSize(indentField.getPreferredSize());
            indentField.setHorizontalAlignment(JTextField.CENTER);
            indentField.setText("--------");
            indentField.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(indentField);
        } else {
            buttonPanel.add(bulletLabelHorizontal);
        }
        cancelCropButton = createButton("enableCrop", "IE_enableCrop", -1, "Enable Crop");
        buttonPanel.add(cancelCropButton);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            cropReleaseField = new JTextField(10);
            cropReleaseField.setBorder(mediumBorder);
            cropReleaseField.setEditable(false);
            cropReleaseField.setMaximumSize(cropReleaseField.getPreferredSize());
            cropReleaseField.setHorizontalAlignment(JTextField.CENTER);
            cropReleaseField.setText("Crop Mse Rel");
            buttonPanel.add(cropReleaseField);
            // In VERTICAL mode the caption sits in the field above, so the box itself carries only
            // a tooltip and has no text.
            cropOnReleaseBox = new JCheckBox();
            cropOnReleaseBox.setToolTipText("Crop on Mouse Released?");
            cropOnReleaseBox.setHorizontalAlignment(JCheckBox.LEFT);
            cropOnReleaseBox.setBorder(mediumBorder);
            cropOnReleaseBox.setIcon(null);
            cropOnReleaseBox.setIconTextGap(0);
        } else {
            cropOnReleaseBox = new JCheckBox("Crop on Mouse Released?");
        }
        // The box starts unselected and disabled. It is only enabled by setButtonsEnabled with
        // cropButtons "ON". Setting it before addItemListener keeps this setup out of
        // itemStateChanged.
        cropOnReleaseBox.setSelected(false);
        cropOnReleaseBox.setEnabled(false);
        cropOnReleaseBox.addItemListener(this);
        buttonPanel.add(cropOnReleaseBox);
        cropButton = createButton("cropImage", "IE_cropImage", -1, "Crop Image");
        // Cropping stays disabled until setButtonsEnabled receives cropButtons "ON".
        cropButton.setEnabled(false);
        buttonPanel.add(cropButton);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            cropSpacer = new JTextField(12);
            cropSpacer.setBorder(smallBorder);
            cropSpacer.setEditable(false);
            cropSpacer.setMaximumSize(cropSpacer.getPreferredSize());
            cropSpacer.setHorizontalAlignment(JTextField.CENTER);
            cropSpacer.setText("--------");
            cropSpacer.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(cropSpacer);
        } else {
            buttonPanel.add(cropSpacerLabel);
        }
// Flip Image Horizontally
        imageButton = createButton("mirrorImage", "IE_mirrorImage", KeyEvent.VK_H, "Flip Image Horizontally");
        buttonPanel.add(imageButton);
// Flip Image Vertically
        flipImageBtn = createButton("flipImage", "IE_flipImage", KeyEvent.VK_V, "Flip Image Vertically");
        buttonPanel.add(flipImageBtn);
        grayscaleBtn = createButton("convGrayscale", "IE_convGrayscale", KeyEvent.VK_G, "Convert to Grayscale");
        buttonPanel.add(grayscaleBtn);
        resizeImageBtn = createButton("resizeImage", "IE_scaleImage", KeyEvent.VK_Z, "Resize Image");
        buttonPanel.add(resizeImageBtn);
        commentButton = createButton("restoreImage", "IE_restoreOrigImage", -1, "Restore Original Image");
        buttonPanel.add(commentButton);
        if (layoutMode.equalsIgnoreCase("VERTICAL")) {
            imageField = new JTextField(12);
            imageField.setBorder(smallBorder);
            imageField.setEditable(false);
            imageField.setMaximumSize(imageField.getPreferredSize());
            imageField.setHorizontalAlignment(JTextField.CENTER);
            imageField.setText("--------");
            imageField.setForeground(Color.LIGHT_GRAY);
            buttonPanel.add(imageField);
        } else {
            buttonPanel.add(imageLabelHorizontal);
        }
// Close Document
        closeDocBtn = createButton("clearDoc", "close", KeyEvent.VK_C, "Close Document");
        buttonPanel.add(closeDocBtn);
    }

    final void updatePageButtons(String pageNavBtns) {
        ImageWatermark.logLine(errorIndent + "pageNavigation(), Setting pageNavigation buttons, totPages: " + totalPages);
        // A single page disables all four navigation buttons. Otherwise the first two are disabled
        // on the first page and the last two on the last page. lastPageBtn is only ever turned on
        // once acquired is true. Otherwise it keeps whatever state it had.
        if (totalPages == 1 || pageNavBtns == "OFF") {
            cutButton.setEnabled(false);
            findButton.setEnabled(false);
            nextPageBtn.setEnabled(false);
            lastPageBtn.setEnabled(false);
        } else if (totalPages > 1 && pageCombo.getSelectedIndex() == 0) {
            cutButton.setEnabled(false);
            findButton.setEnabled(false);
            nextPageBtn.setEnabled(true);
            if (acquired) {
                lastPageBtn.setEnabled(true);
            }
        } else if (pageCombo.getSelectedIndex() == (totalPages - 1) && totalPages > 0) {
            cutButton.setEnabled(true);
            findButton.setEnabled(true);
            nextPageBtn.setEnabled(false);
            lastPageBtn.setEnabled(false);
        } else {
            cutButton.setEnabled(true);
            findButton.setEnabled(true);
            nextPageBtn.setEnabled(true);
            if (acquired) {
                lastPageBtn.setEnabled(true);
            }
        }
    }

    private void refreshPageInfo2(String action, int value) {
        String status;
        ImageIcon icon;
        int index;

        ImageWatermark.logLine(errorIndent + "refreshPageInfo(), action: " + action + ", PageVal: " + value);
        pageCountField.setText(Integer.toString(totalPages));
        // The page list is rebuilt only when the count may have changed: a delete that leaves
        // pages, an added page or an acquire. A delete down to zero skips the rebuild, so
        // populatePageList's bump to one page does not happen before the close below.
        if ((action.equals("Delete") && totalPages > 0) || action.equals("AddPage") || action.equals("Acquire")) {
            populatePageList();
        }
        // When the last page has been deleted, the count field is emptied and the document is
        // closed. The method returns before touching the combo, which may no longer hold a valid
        // index.
        if (totalPages == 0 && action.equalsIgnoreCase("Delete")) {
            pageCountField.setText("");
            ImageWatermark.logLine("totPages = 0, docClosed: " + docClosed + ", clearing Image Viewer...");
            processCommand("close", "", "", "", 0, 0);
            return;
        }
        // gotoBlocked is held false only while the selection is set here and is true again
        // afterwards. populatePageList follows the same pattern.
        gotoBlocked = false;

        // currentPage is 1-based and the combo is 0-based, so page 3 selects index 2. currentPage
        // must lie in 1..totalPages. Zero gives -1, which clears the selection, and a value past
        // the end makes setSelectedIndex throw.
        index = currentPage - 1;
        pageCombo.setSelectedIndex(index);
        gotoBlocked = true;
        ImageWatermark.logLine(errorIndent + "Calling pageNavigation from refreshPageInfo");
        updatePageButtons("ON");
        ImageWatermark.logLine(errorIndent + "END of refreshPageInfo\n");
        // The single-page case is tested before the last-page case. Otherwise index 0 of 1 would
        // be reported as "At last page."
        if (index == 0 && this.totalPages == 1) {
            status = "This is the ONLY page.";
            icon = this.blankIcon;
            this.atPageEdge = true;
        } else if (index == 0 && this.totalPages != 1) {
            status = "At first page.";
            icon = this.blankIcon;
            this.atPageEdge = true;
        } else if (index == this.totalPages - 1) {
            status = "At last page.";
            icon = this.blankIcon;
            this.atPageEdge = true;
        } else {
            status = " ";
            icon = null;
            this.atPageEdge = false;
        }
        // Status text is shown only when all three display settings are "Y". Any other combination
        // clears the label.
        if (this.showStatusBar.equalsIgnoreCase("Y") && this.showInfoWarnMsg.equalsIgnoreCase("Y")
                && this.showAssistMsg.equalsIgnoreCase("Y")) {
            refreshStatusLabel2(this.defaultColor, status, icon);
        } else {
            clearStatusLabel2();
        }
    }

    /**
     * With no pages, this shows a modal error, records the text in both cropError and
     * errorMessage, and returns false. Callers use it as a guard before page operations.
     */
    final boolean hasDocument() {
        if (totalPages == 0) {
            cropError = "No Document has been captured yet.";
            JOptionPane.showMessageDialog(null, cropError, "ERROR",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
            errorMessage = cropError;
            return false;
        }
        return true;
    }

    private void populatePageList() {
        ImageWatermark.logLine(errorIndent + "poplgotoPageFldList(), totPages: " + this.totalPages);
        this.gotoBlocked = false;
        // The count is raised to one so the combo always has at least one entry. This changes
        // totalPages itself, not just the list. Entries are the Integers 1..totalPages.
        if (this.totalPages == 0) {
            this.totalPages = 1;
        }
        this.pageCombo.removeAllItems();
        for (int i = 0; i < this.totalPages; i++) {
            this.pageCombo.addItem(i + 1);
        }
        this.gotoBlocked = true;
    }

    final void updateDeviceControls() {
        ImageWatermark.logLine("\n" + indent + "setDevMgrControls(), useMagnifier: " + this.magnifierOn
                + ", IE_CropAction: " + this.acquireState);
        // With no device, the magnifier on, or acquiring not enabled, every device control is
        // disabled and the crop flags are reset.
        if (this.deviceName == null || this.magnifierOn == true || acquireState != "ENABLE") {
            acquireButton.setEnabled(false);
            guideCheckBox.setEnabled(false);
            autoCropBox.setEnabled(false);
            devComboA.setEnabled(false);
            colorCombo.setEnabled(false);
            pageSizeCombo.setEnabled(false);
            capabilitiesButton.setEnabled(false);
            this.resetCropFlags();
            return;
        }
        acquireButton.setEnabled(true);
        guideCheckBox.setEnabled(true);
        autoCropBox.setEnabled(true);
        devComboA.setEnabled(true);
        colorCombo.setEnabled(true);
        pageSizeCombo.setEnabled(true);
        // Without a real device, the capabilities button stays off. If cropping is also not
        // allowed, the device, color and page-size combos are turned off again. Acquire, guide and
        // auto-crop stay enabled.
        if (this.actualDevice == "FALSE" && this.cropAllowed) {
            capabilitiesButton.setEnabled(false);
            return;
        } else if (this.actualDevice == "FALSE" && !this.cropAllowed) {
            capabilitiesButton.setEnabled(false);
            devComboA.setEnabled(false);
            colorCombo.setEnabled(false);
            pageSizeCombo.setEnabled(false);
        } else {
            capabilitiesButton.setEnabled(true);
        }
    }

    private void resetCropFlags() {
        this.adfEnabled = false;
        this.autoDiscardBlank = false;
        this.enableCrop = false;
        this.cropPendingC = false;
        this.invertLR = false;
        this.invertTB = false;
        // cropMode returns to "C" unless cropLocked holds it. All boolean flags are always
        // cleared.
        if (!cropLocked) {
            this.cropMode = "C";
        }
    }

    final void setButtonsEnabled(String genericButtons, String cropButtons) {
        ImageWatermark.logLine(indent + "btnsEnableDisable(), stdBtnsOnOff: " + genericButtons
                + ", cropOnOff: " + cropButtons);
        // "OFF" disables every toolbar control, including the crop pair and lastPageBtn. "ON"
        // enables them all except the crop pair, which only cropButtons controls, and lastPageBtn,
        // which needs acquired. Any other value leaves them as they are.
        if (genericButtons == "OFF") {
            closeDocBtn.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            strikeButton.setEnabled(false);
            fitWidthBtn.setEnabled(false);
            centerAlignButton.setEnabled(false);
            actualSizeBtn.setEnabled(false);
            bulletButton.setEnabled(false);
            numberButton.setEnabled(false);
            deletePageBtn.setEnabled(false);
            deletePagesBtn.setEnabled(false);
            addDocBeforeBtn.setEnabled(false);
            addDocAfterBtn.setEnabled(false);
            addBeforeButton.setEnabled(false);
            addAfterButton.setEnabled(false);
            cutButton.setEnabled(false);
            findButton.setEnabled(false);
            nextPageBtn.setEnabled(false);
            lastPageBtn.setEnabled(false);
            cropButton.setEnabled(false);
            imageButton.setEnabled(false);
            flipImageBtn.setEnabled(false);
            grayscaleBtn.setEnabled(false);
            resizeImageBtn.setEnabled(false);
            commentButton.setEnabled(false);
            magnifierButton.setEnabled(false);
            cancelCropButton.setEnabled(false);
            lineSpacingCombo.setEnabled(false);
            magnifierSizeCombo.setEnabled(false);
            alignCombo.setEnabled(false);
        } else if (genericButtons == "ON") {
            closeDocBtn.setEnabled(true);
            boldButton.setEnabled(true);
            italicButton.setEnabled(true);
            underlineButton.setEnabled(true);
            strikeButton.setEnabled(true);
            fitWidthBtn.setEnabled(true);
            centerAlignButton.setEnabled(true);
            actualSizeBtn.setEnabled(true);
            bulletButton.setEnabled(true);
            numberButton.setEnabled(true);
            deletePageBtn.setEnabled(true);
            deletePagesBtn.setEnabled(true);
            addDocBeforeBtn.setEnabled(true);
            addDocAfterBtn.setEnabled(true);
            cutButton.setEnabled(true);
            findButton.setEnabled(true);
            nextPageBtn.setEnabled(true);
            imageButton.setEnabled(true);
            flipImageBtn.setEnabled(true);
            grayscaleBtn.setEnabled(true);
            resizeImageBtn.setEnabled(true);
            magnifierButton.setEnabled(true);
            cancelCropButton.setEnabled(true);
            commentButton.setEnabled(true);
            lineSpacingCombo.setEnabled(true);
            magnifierSizeCombo.setEnabled(true);
            alignCombo.setEnabled(true);
            addBeforeButton.setEnabled(true);
            addAfterButton.setEnabled(true);

            if (acquired) {
                lastPageBtn.setEnabled(true);
            }
        }

        if (cropButtons == "ON") {
            cropOnReleaseBox.setEnabled(true);
            cropButton.setEnabled(true);
        } else if (cropButtons == "OFF") {
            cropOnReleaseBox.setEnabled(false);
            cropButton.setEnabled(false);
        }
        // cropFlag must be non-null. When it is "Y", the device controls are re-evaluated, after
        // the toolbar changes above.
        if (this.cropFlag.equals("Y")) {
            ImageWatermark.logLine(errorIndent + "Calling setDevMgrControls() from btnsEnableDisable()...");
            updateDeviceControls();
        }
    }

   /**
    * Does nothing unless the magnifier is on, and then image must be non-null. Each listener is
    * removed before it is added because AWT keeps duplicate registrations and would deliver every
    * mouse event once per copy. Removing first leaves exactly one registration however often this
    * runs.
    */
   private void refreshCropArea(BufferedImage image) {
        if(magnifierOn) {
        imagePanel.removeMouseListener(cropListener);
        imagePanel.removeMouseMotionListener(cropListener);
        imagePanel.addMouseListener(cropListener);
        imagePanel.addMouseMotionListener(cropListener);
        // The hit rectangle keeps the panel's current image offset but takes its size from the
        // image in pixels. For example, offset (10, 20) with an 800x600 image gives a rectangle
        // from x 10 to 810 and y 20 to 620.
        imagePanel.imageRect =
                new Rectangle(imagePanel.imageLeft, imagePanel.imageTop,
                image.getWidth(), image.getHeight());
        imagePanel.updateLayout();
        revalidate();
        repaint(); // repaint if added/removed listeners
    }
   }


}

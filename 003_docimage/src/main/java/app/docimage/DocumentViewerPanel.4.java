package app.docimage;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Toolbar panel for a paged document viewer. It also listens for item events from the
 * crop-on-release check box and the page-number combo.
 */
public final class DocumentViewerPanel extends JPanel implements ItemListener {
    public static String statusText = "";
    /**
     * pageRotations, originalImages and editedImages are read with the same page index in
     * saveImageFile. A null entry in editedImages means that page has no edited copy, so the
     * original is used.
     */
    ArrayList pageRotations = new ArrayList();
    ArrayList displayImages = new ArrayList();
    ArrayList originalImages = new ArrayList();
    ArrayList editedImages = new ArrayList();
    private static final Insets noInsets = new Insets(0, 0, 0, 0);
    int currentIndex;
    private int insertIndex;
    BufferedImage currentImage;
    int totalPages;
    int currentExternalPage = 0;
    String openFilename = null;
    ImageReader imageReader;
    private String imageManagerName = "ImageManager";
    private int startPage = 0;
    private int endPage = 0;
    String indent = "     ";
    String deepIndent = "           ";
    String errorMessage;
    String lastErrorMessage = "";
    private int watermarkMode = 0;
    JCheckBox compressCheckBox;
    private JCheckBox changedCheckBox;
    private JComboBox changedCombo;
    JComboBox leftCombo;
    JComboBox magnifierScaleBox;
    boolean cropOnRelease = false;
    String lastAction = "";
    private JPanel footerPanel;
    JList pageList;
    private Border rowBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
    private Border looseBorder = BorderFactory.createEmptyBorder(3, 0, 3, 0);
    JButton openButton = null;
    private JButton closeButton = null;
    JButton printButton = null;
    private JButton cancelButton = null;
    private JButton copyButton = null;
    private JButton pasteButton = null;
    private JButton nextButton = null;
    private JButton helperButton = null;
    private JButton zoomInButton = null;
    private JButton zoomOutButton = null;
    private JButton actualSizeButton = null;
    private JButton alignLeftButton = null;
    private JButton addButton = null;
    private JButton bulletButton = null;
    private JButton deletePagesButton = null;
    private JButton addBeforeButton = null;
    private JButton addAfterButton = null;
    private JButton firstPageButton = null;
    private JButton prevPageButton = null;
    private JButton nextPageButton = null;
    JButton lastPageButton = null;
    private JButton cropButton = null;
    private JButton imageButton = null;
    private JButton flipButton = null;
    private JButton colorButton = null;
    private JButton importButton = null;
    private JButton refreshButton = null;
    JButton magnifierButton = null;
    JButton cancelCropButton = null;
    boolean hasSelection = false;
    JComboBox fontFamilyCombo;
    JComboBox colorModeCombo;
    ImageIcon infoIcon = new ImageIcon(getClass().getResource("/icons/infoStatus.gif"));
    static URL errorIconUrl = DocumentViewerPanel.class.getResource(LB_EIM.DocumentViewerPanel.errorIconPath);
    JTextField pageCountField;
    private Action actionListener;
    Font labelFont = new Font("Tahoma", 1, 12);
    public String supportedFormats = "FBC,LCM,SNF,URL";
    boolean cropActive;
    private JLabel fontLabel;
    private JLabel sizeLabel;
    private JLabel qualityLabel;
    private JTextField headerField;
    private JTextField footerField;
    private JTextField authorField;
    private JTextField rightMarginField;
    private JTextField fitSeparator;
    private JTextField alignField;
    private JTextField deleteSeparator;
    private JTextField addSeparator;
    private JTextField ownerPasswordField;
    private JTextField heightField2;
    private JTextField borderField;
    private JTextField cropField;
    private JTextField columnsField;
    private JTextField imageField;
    private JLabel cutLabel;
    private JLabel bottomSeparator;
    private JLabel firstSeparator;
    private JLabel fitSpacer;
    private JLabel alignLabel;
    private JLabel deleteSpacer;
    private JLabel addSpacer;
    private JLabel magnifierSpacer;
    private JLabel cropSpacer;
    private JLabel eighthSeparator;
    private String layoutMode;
    private String enableEncryption;
    private String enableBookmarks;
    private String assistMsgVisible;
    boolean atPageBoundary;
    Color infoColor;
    boolean busy;
    boolean allPagesCached;
    private static URL overlayUrl;
    public static int defaultHeight;

    // Fills the toolbar panel; separators are text fields in vertical layout, labels otherwise
    private void buildToolbar() {
        this.cancelButton = createButton("printDoc", "EIS_printDoc", 80, "Print Document");
        this.footerPanel.add(this.cancelButton);
        // Layout choice: VERTICAL uses centred, read-only text fields of dashes as separators. Any
        // other mode adds the label fields, which must already exist before this runs, because
        // adding a null component throws.
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.footerField = new JTextField(12);
            this.footerField.setBorder(this.rowBorder);
            this.footerField.setEditable(false);
            this.footerField.setMaximumSize(this.footerField.getPreferredSize());
            this.footerField.setHorizontalAlignment(0);
            this.footerField.setText("--------");
            this.footerField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.footerField);
            this.footerPanel.validate();
            this.footerPanel.repaint();
        } else {
            this.footerPanel.add(this.cutLabel);
        }
        this.copyButton = createButton("save", "EIS_saveDocPrefs", 83, "Save Document Preferences");
        this.footerPanel.add(this.copyButton);
        this.pasteButton = createButton("saveDoc", "EIS_saveDoc", 83, "Save Document");
        this.footerPanel.add(this.pasteButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.authorField = new JTextField(12);
            this.authorField.setBorder(this.rowBorder);
            this.authorField.setEditable(false);
            this.authorField.setMaximumSize(this.authorField.getPreferredSize());
            this.authorField.setHorizontalAlignment(0);
            this.authorField.setText("--------");
            this.authorField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.authorField);
        } else {
            this.footerPanel.add(this.bottomSeparator);
        }
        // The prototype value sizes the combo to a three-character width, even though its items
        // are Integers.
        this.colorModeCombo = new JComboBox<>();
        this.colorModeCombo.setPrototypeDisplayValue("100");
        this.colorModeCombo.setMaximumSize(this.colorModeCombo.getPreferredSize());

        int zoomLevelValues[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        int selectedReduction = 0;

        // Adds the zoom steps 1 to 10. selectedReduction advances in step with j, so it reads the
        // same index.
        for (int j = 0; j < zoomLevelValues.length; j++) {
            this.colorModeCombo.addItem(zoomLevelValues[selectedReduction++]);
        }
        // Ten visible rows, so all ten zoom steps show without a scrollbar.
        this.colorModeCombo.setMaximumRowCount(10);
        this.colorModeCombo.setFont(this.labelFont);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.headerField = new JTextField(5);
            this.headerField.setBorder(this.looseBorder);
            this.headerField.setEditable(false);
            this.headerField.setMaximumSize(this.headerField.getPreferredSize());
            this.headerField.setHorizontalAlignment(0);
            this.headerField.setText("Zoom By");
            this.footerPanel.add(this.headerField);
        } else {
            this.fontLabel = new JLabel("Zoom By:");
            this.footerPanel.add(this.fontLabel);
        }
        this.footerPanel.add(this.colorModeCombo);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            // The rigid area adds 5 pixels of vertical space. A blank label pads only when the
            // mode is exactly HORIZONTAL. Any other non-vertical mode gets no spacer.
            this.footerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        } else {
            if (this.layoutMode.equalsIgnoreCase("HORIZONTAL")) {
                this.footerPanel.add(new JLabel(" "));
            }
        }

        // The default is index 2, which is zoom value 3. It is set before the listener is
        // attached, so the initial choice does not fire ZoomSelectionListener.
        this.colorModeCombo.setSelectedIndex(2);
        this.colorModeCombo.addActionListener(new ZoomSelectionListener(this));

        this.nextButton = createButton("zoomIn", "EIS_zoomin", 521, "Zoom In");
        this.footerPanel.add(this.nextButton);
        this.helperButton = createButton("zoomOut", "EIS_zoomout", 45, "Zoom Out");
        this.footerPanel.add(this.helperButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.rightMarginField = new JTextField(12);
            this.rightMarginField.setBorder(this.rowBorder);
            this.rightMarginField.setEditable(false);
            this.rightMarginField.setMaximumSize(this.rightMarginField.getPreferredSize());
            this.rightMarginField.setHorizontalAlignment(0);
            this.rightMarginField.setText("--------");
            this.rightMarginField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.rightMarginField);
        } else {
            this.footerPanel.add(this.firstSeparator);
        }
        this.zoomInButton = createButton("fitWidth", "EIS_fitWidth", 87, "Fit to Width");
        this.footerPanel.add(this.zoomInButton);
        this.zoomOutButton = createButton("fitPage", "EIS_fitPage", 72, "Fit to Page");
        this.footerPanel.add(this.zoomOutButton);
        this.actualSizeButton = createButton("actualSize", "EIS_actualSize", 65, "Display Actual Size");
        this.footerPanel.add(this.actualSizeButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.fitSeparator = new JTextField(12);
            this.fitSeparator.setBorder(this.rowBorder);
            this.fitSeparator.setEditable(false);
            this.fitSeparator.setMaximumSize(this.fitSeparator.getPreferredSize());
            this.fitSeparator.setHorizontalAlignment(0);
            this.fitSeparator.setText("--------");
            this.fitSeparator.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.fitSeparator);
        } else {
            this.footerPanel.add(this.fitSpacer);
        }
        this.alignLeftButton = createButton("rotateACW", "EIS_rotateACW", -1, "Rotate Anti-Clockwise");
        this.footerPanel.add(this.alignLeftButton);
        this.addButton = createButton("rotateCW", "EIS_rotateCW", -1, "Rotate Clockwise");
        this.footerPanel.add(this.addButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.alignField = new JTextField(12);
            this.alignField.setBorder(this.rowBorder);
            this.alignField.setEditable(false);
            this.alignField.setMaximumSize(this.alignField.getPreferredSize());
            this.alignField.setHorizontalAlignment(0);
            this.alignField.setText("--------");
            this.alignField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.alignField);
        } else {
            this.footerPanel.add(this.alignLabel);
        }
        this.bulletButton = createButton("deletePage", "EIS_delCurrPage", 127, "Delete Current Page");
        this.footerPanel.add(this.bulletButton);
        this.deletePagesButton = createButton("deletePages", "EIS_delPages", -1, "Delete Pages");
        this.footerPanel.add(this.deletePagesButton);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.deleteSeparator = new JTextField(12);
            this.deleteSeparator.setBorder(this.rowBorder);
            this.deleteSeparator.setEditable(false);
            this.deleteSeparator.setMaximumSize(this.deleteSeparator.getPreferredSize());
            this.deleteSeparator.setHorizontalAlignment(0);
            this.deleteSeparator.setText("--------");
            this.deleteSeparator.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.deleteSeparator);
        } else {
            this.footerPanel.add(this.deleteSpacer);
        }

        this.addBeforeButton = createButton("addDocBefore", "EIS_+addO", -1, "Add 1 Page Before Current Page from Document");
        this.footerPanel.add(this.addBeforeButton);
        this.addAfterButton = createButton("addDocAfter", "EIS_addO+", -1, "Add 1 Page After Current Page from Document");
        this.footerPanel.add(this.addAfterButton);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.addSeparator = new JTextField(12);
            this.addSeparator.setBorder(this.rowBorder);
            this.addSeparator.setEditable(false);
            this.addSeparator.setMaximumSize(this.addSeparator.getPreferredSize());
            this.addSeparator.setHorizontalAlignment(0);
            this.addSeparator.setText("--------");
            this.addSeparator.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.addSeparator);
        } else {
            this.footerPanel.add(this.addSpacer);
        }

        this.magnifierButton = createButton("useMagnifier", "EIS_useMagnifier", -1, "Use Magnifier");
        this.footerPanel.add(this.magnifierButton);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.ownerPasswordField = new JTextField(4);
            this.ownerPasswordField.setBorder(this.looseBorder);
            this.ownerPasswordField.setEditable(false);
            // The width comes from headerField, which is created only in the earlier VERTICAL
            // zoom-label step. That step must stay ahead of this one.
            this.ownerPasswordField.setMaximumSize(this.headerField.getPreferredSize());
            this.ownerPasswordField.setHorizontalAlignment(0);
            this.ownerPasswordField.setText("Size");
            this.footerPanel.add(this.ownerPasswordField);
        } else {
            this.sizeLabel = new JLabel(" Size:");
            this.footerPanel.add(this.sizeLabel);
        }

        String imageSizes[] = { "200", "250", "300", "350", "400" };
        this.leftCombo = new JComboBox<>(imageSizes);
        // The default magnifier size is index 2, which is "300". The action listener is attached
        // afterwards, so this default fires no EIS_setMagnifierSize command.
        this.leftCombo.setSelectedIndex(2);
        this.leftCombo.setActionCommand("EIS_setMagnifierSize");
        this.leftCombo.addActionListener(this.actionListener);
        // "2000" is wider than any listed size, so the combo keeps room for four digits.
        this.leftCombo.setPrototypeDisplayValue("2000");
        this.leftCombo.setMaximumSize(this.leftCombo.getPreferredSize());
        this.leftCombo.setFont(this.labelFont);
        this.footerPanel.add(this.leftCombo);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.heightField2 = new JTextField(4);
            this.heightField2.setBorder(this.looseBorder);
            this.heightField2.setEditable(false);
            // Uses headerField's size for the same reason as the Size label above, so it shares
            // the same ordering dependency.
            this.heightField2.setMaximumSize(this.headerField.getPreferredSize());
            this.heightField2.setHorizontalAlignment(0);
            this.heightField2.setText("Scale");
            this.footerPanel.add(this.heightField2);
        } else {
            this.qualityLabel = new JLabel(" Scale:");
            this.footerPanel.add(this.qualityLabel);
        }

        String qualityValues[] = { "1.5", "2.0", "2.5", "3.0", "3.5", "4.0" };
        this.magnifierScaleBox = new JComboBox<>(qualityValues);
        // The default scale is index 1, which is "2.0". It is chosen before the listener attaches,
        // so no EIS_setMagnifierScale command fires for it.
        this.magnifierScaleBox.setSelectedIndex(1);
        this.magnifierScaleBox.setActionCommand("EIS_setMagnifierScale");
        this.magnifierScaleBox.addActionListener(this.actionListener);
        this.magnifierScaleBox.setPrototypeDisplayValue("1.50");
        this.magnifierScaleBox.setMaximumSize(this.magnifierScaleBox.getPreferredSize());
        this.magnifierScaleBox.setFont(this.labelFont);
        this.footerPanel.add(this.magnifierScaleBox);

        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.borderField = new JTextField(12);
            this.borderField.setBorder(this.rowBorder);
            this.borderField.setEditable(false);
            this.borderField.setMaximumSize(this.borderField.getPreferredSize());
            this.borderField.setHorizontalAlignment(0);
            this.borderField.setText("--------");
            this.borderField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.borderField);
        } else {
            this.footerPanel.add(this.magnifierSpacer);
        }

        this.cancelCropButton = createButton("enableCrop", "IE_enableCrop", -1, "Enable Crop");
        this.footerPanel.add(this.cancelCropButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.cropField = new JTextField(10);
            this.cropField.setBorder(this.looseBorder);
            this.cropField.setEditable(false);
            this.cropField.setMaximumSize(this.cropField.getPreferredSize());
            this.cropField.setHorizontalAlignment(0);
            this.cropField.setText("Crop Mse Rel");
            this.footerPanel.add(this.cropField);
            // In vertical layout the check box has no text, so the tooltip carries its meaning.
            // Alignment 2 is SwingConstants.LEFT.
            this.compressCheckBox = new JCheckBox();
            this.compressCheckBox.setToolTipText("Crop on Mouse Released?");
            this.compressCheckBox.setHorizontalAlignment(2);
            this.compressCheckBox.setBorder(this.looseBorder);
            this.compressCheckBox.setIcon(null);
            this.compressCheckBox.setIconTextGap(0);
        } else {
            this.compressCheckBox = new JCheckBox("Crop on Mouse Released?");
        }
        // Starts unselected and disabled. Only setButtonsEnabled with crop "ON" enables it.
        this.compressCheckBox.setSelected(false);
        this.compressCheckBox.setEnabled(false);
        // Toggling the box reaches itemStateChanged, which switches cropOnRelease and the Crop
        // Image button's visibility.
        this.compressCheckBox.addItemListener(this);
        this.footerPanel.add(this.compressCheckBox);
        this.cropButton = createButton("cropImage", "IE_cropImage", -1, "Crop Image");
        // Crop Image stays disabled until crop is switched on through setButtonsEnabled.
        this.cropButton.setEnabled(false);
        this.footerPanel.add(this.cropButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.columnsField = new JTextField(12);
            this.columnsField.setBorder(this.rowBorder);
            this.columnsField.setEditable(false);
            this.columnsField.setMaximumSize(this.columnsField.getPreferredSize());
            this.columnsField.setHorizontalAlignment(0);
            this.columnsField.setText("--------");
            this.columnsField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.columnsField);
        } else {
            this.footerPanel.add(this.cropSpacer);
        }
        this.imageButton = createButton("mirrorImage", "IE_mirrorImage", 72, "Flip Image Horizontally");
        this.footerPanel.add(this.imageButton);
        this.flipButton = createButton("flipImage", "IE_flipImage", 86, "Flip Image Vertically");
        this.footerPanel.add(this.flipButton);
        this.colorButton = createButton("convGrayscale", "IE_convGrayscale", 71, "Convert to Grayscale");
        this.footerPanel.add(this.colorButton);
        this.importButton = createButton("resizeImage", "IE_scaleImage", 90, "Resize Image");
        this.footerPanel.add(this.importButton);
        this.refreshButton = createButton("restoreImage", "IE_restoreOrigImage", -1, "Restore Original Image");
        this.footerPanel.add(this.refreshButton);
        if (this.layoutMode.equalsIgnoreCase("VERTICAL")) {
            this.imageField = new JTextField(12);
            this.imageField.setBorder(this.rowBorder);
            this.imageField.setEditable(false);
            this.imageField.setMaximumSize(this.imageField.getPreferredSize());
            this.imageField.setHorizontalAlignment(0);
            this.imageField.setText("--------");
            this.imageField.setForeground(Color.LIGHT_GRAY);
            this.footerPanel.add(this.imageField);
        } else {
            this.footerPanel.add(this.eighthSeparator);
        }
        this.closeButton = createButton("clearDoc", "EIS_close", 67, "Close Document");
        this.footerPanel.add(this.closeButton);
        this.printButton = createButton("reloadDoc", "EIS_reloadDoc", 82, "Reload Last Opened Document");
        this.footerPanel.add(this.printButton);
        // Only DIRECT access adds the load and upload buttons. Both reuse the "openFile" icon name
        // with different commands.
        if (EIM_Applet.appletAccess.equals("DIRECT")) {
            JButton button = createButton("openFile", "openFile", -1, "Load Document");

            this.footerPanel.add(button);
            JButton button1 = createButton("openFile", "updateDocument", -1, "HTTP Upload");

            this.footerPanel.add(button1);
        }
    }

    /**
     * Enables page navigation buttons from the page count and the selected index in
     * fontFamilyCombo. Checks run in order: a single page or "OFF" disables all four. Index 0 of
     * several pages disables first and previous. The last index disables next and last. The
     * last-page button is only ever enabled when allPagesCached is true. Otherwise it keeps its
     * current state.
     */
    final void updatePageNavButtons(String navEnabled) {
        ImageUtils.log(deepIndent + "pageNavigation(), Setting pageNavigation buttons, totPages: " + this.totalPages);
        String enabledStatus = "ON";
        if (this.totalPages == 1 || navEnabled == "OFF") {
            enabledStatus = "OFF";
        } else if ((this.totalPages > 1) && (this.fontFamilyCombo.getSelectedIndex() == 0)) {
            enabledStatus = "NONFIRST";
        } else if (this.fontFamilyCombo.getSelectedIndex() == this.totalPages - 1 && this.totalPages > 0) {
            enabledStatus = "NONLAST";
        }
        switch (enabledStatus) {
            case "ON":
                this.firstPageButton.setEnabled(true);
                this.prevPageButton.setEnabled(true);
                this.nextPageButton.setEnabled(true);
                if (this.allPagesCached) {
                    this.lastPageButton.setEnabled(true);
                }
                break;
            case "NONFIRST":
                this.firstPageButton.setEnabled(false);
                this.prevPageButton.setEnabled(false);
                this.nextPageButton.setEnabled(true);
                if (this.allPagesCached) {
                    this.lastPageButton.setEnabled(true);
                }
                break;
            case "NONLAST":
                this.firstPageButton.setEnabled(true);
                this.prevPageButton.setEnabled(true);
                this.nextPageButton.setEnabled(false);
                this.lastPageButton.setEnabled(false);
                break;
            default:
                this.firstPageButton.setEnabled(false);
                this.prevPageButton.setEnabled(false);
                this.nextPageButton.setEnabled(false);
                this.lastPageButton.setEnabled(false);
                break;
        }
    }

    /**
     * Syncs the page count field, page combo, navigation buttons and boundary status after a page
     * action. actionType is matched by equals, so it must not be null.
     */
    private void refreshPageInfo(String actionType, int pageIndex) {
        ImageUtils.log(deepIndent + "refreshPageInfo(), action: " + actionType + ", PageVal: " + pageIndex);
        this.pageCountField.setText(Integer.toString(this.totalPages));
        // Java precedence groups this as (Delete with pages left) or AddPage or Acquire. Only
        // those rebuild the page combo.
        if (actionType.equals("Delete") && this.totalPages > 0 || actionType.equals("AddPage") || actionType.equals("Acquire")) {
            populatePageList();
        }
        // Deleting the last page closes the document through the EIS_close handler. It then
        // re-enables Open and Reload so another document can be loaded.
        if (this.totalPages == 0 && actionType.equalsIgnoreCase("Delete")) {
            this.pageCountField.setText("");
            ImageUtils.log("totPages = 0, docClosed: " + this.busy + ", clearing Image Viewer...");
            handleEvent("EIS_close", "", "", "", 0, 0);
            this.openButton.setEnabled(true);
            this.printButton.setEnabled(true);
        } else {
            // hasSelection is held false while the selection is set from code, then restored to
            // true.
            this.hasSelection = false;
            // currentExternalPage is 1-based. For example, page 3 selects combo index 2. A value
            // of 0 gives -1, which clears the selection. Values above totalPages make
            // setSelectedIndex throw IllegalArgumentException.
            int currPageIndex = this.currentExternalPage - 1;
            this.fontFamilyCombo.setSelectedIndex(currPageIndex);
            this.hasSelection = true;

            ImageUtils.log(deepIndent + "Calling pageNavigation from refreshPageInfo");
            updatePageNavButtons("ON");
            ImageUtils.log(deepIndent + "END of refreshPageInfo\n");

            String message;
            ImageIcon statusIcon;
            // On a single page the first-page test matches before the last-page test, so the "ONLY
            // page" message wins.
            if (currPageIndex == 0 && this.totalPages == 1) {
                message = "This is the ONLY page.";
                statusIcon = this.infoIcon;
                this.atPageBoundary = true;
            } else if (currPageIndex == 0 && this.totalPages != 1) {
                message = "At first page.";
                statusIcon = this.infoIcon;
                this.atPageBoundary = true;
            } else if (currPageIndex == this.totalPages - 1) {
                message = "At last page.";
                statusIcon = this.infoIcon;
                this.atPageBoundary = true;
            } else {
                message = " ";
                statusIcon = null;
                this.atPageBoundary = false;
            }
            // The boundary message shows only when all three settings are "Y". Otherwise the
            // status label is cleared. atPageBoundary is still updated either way.
            if (this.enableEncryption.equalsIgnoreCase("Y") && this.enableBookmarks.equalsIgnoreCase("Y") && this.assistMsgVisible.equalsIgnoreCase("Y")) {
                refreshStatusLabel(this.infoColor, message, statusIcon);
            } else {
                clearStatusLabel();
            }
        }
    }

    /**
     * Returns false and shows a modal error dialog when no pages are loaded. The message is also
     * kept in lastErrorMessage. Message type 0 is JOptionPane.ERROR_MESSAGE.
     */
    final boolean checkDocumentOpen() {
        if (this.totalPages == 0) {
            this.errorMessage = "No Document has been opened yet.";
            JOptionPane.showMessageDialog(null, this.errorMessage, "ERROR", 0, new ImageIcon(errorIconUrl));
            this.lastErrorMessage = this.errorMessage;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds the page combo with 1-based page numbers. For example, 4 pages give items 1, 2, 3,
     * 4. hasSelection is false while items are removed and added, since those calls change the
     * selection.
     */
    private void populatePageList() {
        ImageUtils.log(deepIndent + "poplgotoPageFldList(), totPages: " + this.totalPages);
        this.hasSelection = false;
        // A count of 0 is raised to 1, which also changes totalPages itself. The combo therefore
        // always holds at least the entry 1.
        if (this.totalPages == 0) {
            this.totalPages = 1;
        }
        this.fontFamilyCombo.removeAllItems();
        for (int i = 0; i < this.totalPages; i++) {
            this.fontFamilyCombo.addItem(i + 1);
        }
        this.hasSelection = true;
    }

    /**
     * onOff switches the standard buttons and combos. cropEnabled switches only the crop check box
     * and the Crop Image button. Callers pass the literals "ON" or "OFF". Any other value,
     * including null, leaves that group unchanged.
     */
    final void setButtonsEnabled(String onOff, String cropEnabled) {
        ImageUtils.log(indent + "btnsEnableDisable(), stdBtnsOnOff: " + onOff + ", cropOnOff: " + cropEnabled);
        if (onOff == "OFF") {
            this.openButton.setEnabled(false);
            this.printButton.setEnabled(false);
            this.closeButton.setEnabled(false);
            this.cancelButton.setEnabled(false);
            this.copyButton.setEnabled(false);
            this.pasteButton.setEnabled(false);
            this.nextButton.setEnabled(false);
            this.helperButton.setEnabled(false);
            this.zoomInButton.setEnabled(false);
            this.zoomOutButton.setEnabled(false);
            this.actualSizeButton.setEnabled(false);
            this.alignLeftButton.setEnabled(false);
            this.addButton.setEnabled(false);
            this.bulletButton.setEnabled(false);
            this.deletePagesButton.setEnabled(false);
            this.addBeforeButton.setEnabled(false);
            this.addAfterButton.setEnabled(false);
            this.firstPageButton.setEnabled(false);
            this.prevPageButton.setEnabled(false);
            this.nextPageButton.setEnabled(false);
            this.lastPageButton.setEnabled(false);
            this.cropButton.setEnabled(false);
            this.imageButton.setEnabled(false);
            this.flipButton.setEnabled(false);
            this.colorButton.setEnabled(false);
            this.importButton.setEnabled(false);
            this.refreshButton.setEnabled(false);
            this.magnifierButton.setEnabled(false);
            this.cancelCropButton.setEnabled(false);
            this.colorModeCombo.setEnabled(false);
            this.leftCombo.setEnabled(false);
            this.magnifierScaleBox.setEnabled(false);
        } else if (onOff == "ON") {
            this.openButton.setEnabled(true);
            this.printButton.setEnabled(true);
            this.closeButton.setEnabled(true);
            this.cancelButton.setEnabled(true);
            this.copyButton.setEnabled(true);
            this.pasteButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.helperButton.setEnabled(true);
            this.zoomInButton.setEnabled(true);
            this.zoomOutButton.setEnabled(true);
            this.actualSizeButton.setEnabled(true);
            this.alignLeftButton.setEnabled(true);
            this.addButton.setEnabled(true);
            this.bulletButton.setEnabled(true);
            this.deletePagesButton.setEnabled(true);
            this.addBeforeButton.setEnabled(true);
            this.addAfterButton.setEnabled(true);
            this.firstPageButton.setEnabled(true);
            this.prevPageButton.setEnabled(true);
            this.nextPageButton.setEnabled(true);
            this.imageButton.setEnabled(true);
            this.flipButton.setEnabled(true);
            this.colorButton.setEnabled(true);
            this.importButton.setEnabled(true);
            this.magnifierButton.setEnabled(true);
            this.cancelCropButton.setEnabled(true);
            this.refreshButton.setEnabled(true);
            this.colorModeCombo.setEnabled(true);
            this.leftCombo.setEnabled(true);
            this.magnifierScaleBox.setEnabled(true);
            if (this.allPagesCached) {
                this.lastPageButton.setEnabled(true);
            }
        }
        if (cropEnabled == "ON") {
            this.compressCheckBox.setEnabled(true);
            this.cropButton.setEnabled(true);
        } else if (cropEnabled == "OFF") {
            this.compressCheckBox.setEnabled(false);
            this.cropButton.setEnabled(false);
        }
    }

    /**
     * Handles the crop-on-release check box and page-combo selection changes. Other item sources
     * are ignored.
     */
    @Override
    public final void itemStateChanged(ItemEvent event) {
        ItemSelectable itemSelectable;
        if ((itemSelectable = event.getItemSelectable()) instanceof JCheckBox) {
            this.changedCheckBox = (JCheckBox) event.getSource();
            if (this.changedCheckBox == this.compressCheckBox) {
                ImageUtils.log(indent + "Crop when Mouse Release Selected? " + compressCheckBox.isSelected());
                // State 2 is ItemEvent.DESELECTED. Cropping then needs the Crop Image button, so
                // it is shown. When selected, the crop happens on mouse release and the button is
                // hidden.
                if (event.getStateChange() == 2) {
                    this.cropOnRelease = false;
                    this.cropButton.setVisible(true);
                } else {
                    this.cropOnRelease = true;
                    this.cropButton.setVisible(false);
                }
                updateCropButtonVisibility();
                ImageUtils.log(indent + "Crop when Mouse Released set to: " + this.cropOnRelease);
                return;
            }
        } else if (itemSelectable instanceof JComboBox) {
            this.changedCombo = (JComboBox) event.getSource();
            // Combo events are ignored while a document load or a page deletion is in progress,
            // since those repopulate the combo.
            if (this.lastAction == "LOADDOC" || this.lastAction.startsWith("DELPAGE")) {
                return;
            }
            if (this.changedCombo == this.fontFamilyCombo) {
                // State 1 is ItemEvent.SELECTED. The deselect event that precedes each change is
                // skipped.
                if (event.getStateChange() == 1) {
                    // A selection that came from the thumbnail list is not pushed back to it.
                    // Otherwise the combo index is mirrored to pageList and scrolled into view.
                    if (this.lastAction != "SELTHUMB") {
                        int selIndex = this.fontFamilyCombo.getSelectedIndex();
                        this.pageList.setSelectedIndex(selIndex);
                        this.pageList.ensureIndexIsVisible(selIndex);
                    }
                }
            }
        }
    }

    // Draws a translucent image onto an opaque RGB canvas
    private static BufferedImage flattenTransparency(BufferedImage originalImg) {
        // 3 is Transparency.TRANSLUCENT. Opaque and bitmask images are returned unchanged.
        if (originalImg.getTransparency() == 3) {
            // Type 1 is BufferedImage.TYPE_INT_RGB, which has no alpha channel.
            BufferedImage editedImg = new BufferedImage(originalImg.getWidth(), originalImg.getHeight(), 1);
            Graphics2D g2d = (Graphics2D) editedImg.getGraphics();
            // The canvas is filled with the graphics' current colour before drawing. Translucent
            // pixels then blend onto a solid background instead of being dropped.
            g2d.fillRect(0, 0, originalImg.getWidth(), originalImg.getHeight());
            g2d.drawImage(originalImg, null, 0, 0);
            originalImg = editedImg;
            editedImg.flush();
            g2d.dispose();
        }

        return originalImg;
    }

    /**
     * Writes one page to destinationFilename, with watermark and rotation applied. The format
     * comes from the file extension.
     */
    private void saveImageFile(String destinationFilename) {
        ImageUtils.log(indent + "saveOthers(), startPage: " + startPage + ", endPage: " + endPage + ", indx: " + this.currentIndex);

        // The format is the text after the last dot. For example, "scan.v2.png" gives "png". A
        // name without a dot yields the whole name.
        String fileExt = destinationFilename.substring(destinationFilename.lastIndexOf('.') + 1);
        ImageUtils.log(indent + "ext: " + fileExt + ", openFilenameStr: " + this.openFilename + ", filename: " + destinationFilename + ", addImagesOrigin: " + this.imageManagerName);
        // For the ImageManager origin the current page index is used. Otherwise startPage is
        // converted from 1-based to 0-based, so startPage 3 gives index 2.
        if (this.imageManagerName.equalsIgnoreCase("imagemanager")) {
            this.insertIndex = currentIndex;
        } else {
            this.insertIndex = (startPage - 1);
        }
        // A page's edited copy is preferred. The original is used only when no edit exists.
        if (editedImages.get(this.insertIndex) != null) {
            this.currentImage = (BufferedImage) editedImages.get(this.insertIndex);
        } else {
            this.currentImage = (BufferedImage) originalImages.get(this.insertIndex);
        }
        // The panel's own watermark applies only in mode 1 while crop is active. Every other case
        // uses the ImageUtils overlay.
        if (this.watermarkMode == 1 && this.cropActive) {
            this.currentImage = addWatermark(this.currentImage);
        } else {
            this.currentImage = ImageUtils.addWatermark(this.currentImage, overlayUrl);
        }

        // Rotations are stored as Double per page, and 0 means unrotated. A non-zero value is
        // applied before writing.
        if ((Double) this.pageRotations.get(this.insertIndex) != 0) {
            rotateImage((Double) this.pageRotations.get(this.insertIndex));
            ImageUtils.log(deepIndent + "Image Rotation? " + pageRotations.get(this.insertIndex));
        }
        // When saving over the opened file, the names are compared case-insensitively and the old
        // file is deleted first. The result of the delete is only logged.
        if (this.openFilename.equalsIgnoreCase(destinationFilename)) {
            File originFile = new File(this.openFilename);
            if (originFile.exists()) {
                boolean success = originFile.delete();
                ImageUtils.log(indent + "Original file deletion successful : " + success);
            }
        }
        // A write failure is printed to stderr and the method returns normally, so the caller gets
        // no signal.
        try {
            ImageIO.write(this.currentImage, fileExt, new File(destinationFilename));
        } catch (IOException ex) {
            System.err.println("ImageIO.write Exception: " + ex);
        }
    }
}

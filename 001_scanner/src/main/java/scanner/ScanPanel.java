package scanner;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Viewer panel whose toolbars and controls are shown, hidden or moved according to string settings
 * holding "Y" or "N". layoutMode selects between "HORIZONTAL" and "VERTICAL" placement of the
 * bottom controls.
 */
public class ScanPanel
    extends JPanel implements ItemListener
{

    /**
     * Static, so one value is shared by every ScanPanel.
     */
    public static String message = "";

    private static DateFormat dateFormat =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Shared zero insets so toolbar buttons have no margin around their icon.
     */
    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

    private JScrollPane imageScroll;


    String indent = "     ";
    JCheckBox autoCropBox;
    private JCheckBox guideCheckBox;
    JCheckBox cropOnReleaseBox;

    JComboBox devComboA;
    JComboBox colorCombo;
    JComboBox pageSizeCombo;
    JComboBox magnifierSizeCombo;
    JComboBox alignCombo;

    private JPanel topPanel;
    private JPanel buttonRow;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JPanel extraPanel;
    private JPanel groupPanel;
    private JPanel flagPanel;
    private JPanel thumbPanel;


    JButton cropButton2 = null;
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
    JButton previewButton = null;
    JButton magnifierButton = null;
    JButton cancelCropButton = null;

    JComboBox pageCombo;
    JComboBox lineSpacingCombo;

    private JTextField pageCountField;

    private JTextField deviceField;

    private JTextField widthField;

    private JTextField heightField;

    private Action actionListener;
    private JLabel deviceLabel;
    private JLabel pageSizeLabel;
    private JLabel fontNameLabel;
    private JLabel resolutionLabel;
    private JLabel colorLabel;
    private JLabel alignLabel;
    private JLabel linkLabel;
    private JLabel findLabel;
    private JLabel findFieldLabel;
    private JLabel linkTextLabel;
    private JLabel pageLabel;
    private JLabel ofLabel;
    private JLabel widthLabel;
    private JLabel heightLabel;
    private JLabel pixelsWidthLabel;
    private JLabel pixelsHeightLabel;

    private JTextField alignField;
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

    private JLabel titleLabel;
    JLabel magnifierLabel;

    private JLabel horizontalAlignLabel;
    private JLabel alignLabelHorizontal;
    private JLabel boldLabelHorizontal;
    private JLabel deleteSpacerLabel;
    private JLabel deletePagesSpacerLabel;
    private JLabel magnifierSpacerLabel;
    private JLabel bulletLabelHorizontal;
    private JLabel cropSpacerLabel;
    private JLabel imageLabelHorizontal;

    /**
     * Set when the top panel has been removed from this panel. It persists between calls to
     * configureToolbar.
     */
    private boolean toolbarHidden;
    private String showTopToolbar;
    private String fontRowVisible;
    String cropFlag;
    private String fontNameEnabled;
    private String fontSizeEnabled;
    String previewEnabled;
    private String alignEnabled;
    private String colorEnabled;
    private String showPageSize;
    private String indentEnabled;
    private String showAutoCropOnAcquire;
    private String copyEnabled;
    /**
     * Height in pixels taken by the visible controls of the vertical toolbar, summed in
     * configureToolbar.
     */
    private int panelHeight;

    private String layoutMode;
    /**
     * Set when every bottom toolbar control flag is "N".
     */
    private boolean allHidden;
    private String showBottomToolbar;
    private String boldFlag;
    private String italicFlag;
    private String showSaveDocBtn;
    private String alignFlag;
    private String listFlag;
    private String indentFlag;
    private String linkFlag;
    private String imageFlag;
    private String showMagnifierCtrls;
    private String commentFlag;
    private String linkTextFlag;
    private String shapeFlag;
    private String showRestoreOrigBtn;
    private String helpFlag;
    private String printFlag;
    private String showDocPanel;
    private String rowOneFlag;
    private String rowTwoFlag;
    private String rowThreeFlag;
    private String showStatusBar;
    private String extraFlag;

    // Shows or hides the toolbar panels and controls according to the "Y"/"N" settings
    // and sums up the height taken by the visible controls of the vertical toolbar.
    private void configureToolbar() {
        ImageWatermark.logLine(indent + "configureToolbar()");

        // panelHeight is rebuilt from zero on every call, so repeated calls do not pile up heights
        // from earlier layouts.
        panelHeight = 0;

        // Only these flags are compared ignoring case. If showDocPanel is not "N" and no row flag
        // is "Y" while not all are "N", groupPanel keeps its current visibility.
        if ((showDocPanel.equalsIgnoreCase("N"))
            || ((rowOneFlag.equalsIgnoreCase("N"))
            && (rowTwoFlag.equalsIgnoreCase("N"))
            && (rowThreeFlag.equalsIgnoreCase("N")))) {
            groupPanel.setVisible(false);
        }
        else if ((rowOneFlag.equalsIgnoreCase("Y"))
            || (rowTwoFlag.equalsIgnoreCase("Y"))
            || (rowThreeFlag.equalsIgnoreCase("Y"))) {
            groupPanel.setVisible(true);
        }

        if (showStatusBar.equals("Y")) {
            flagPanel.setVisible(true);
        }
        else {
            flagPanel.setVisible(false);
        }

        if (extraFlag.equals("Y")) {
            extraPanel.setVisible(true);
        }
        else {
            extraPanel.setVisible(false);
        }

        // With both toolbars off, everything is hidden and the method returns early. The height
        // sum and resizeViewerPanels2 are then skipped.
        if ((showTopToolbar.equals("N")) && (showBottomToolbar.equals("N"))) {
            hideViewerToolbars();
            return;
        }

        // Both rows are taken out of topPanel before topPanel itself is removed. Later steps can
        // then re-add exactly the rows they need, and toolbarHidden records that the north area is
        // empty.
        if ((fontRowVisible.equals("N")) && (cropFlag.equals("N"))
            && (previewEnabled.equals("N")) || (showTopToolbar.equals("N"))) {
            topPanel.remove(buttonRow);
            topPanel.remove(buttonPanel);
            remove(topPanel);
            validate();
            repaint();

            toolbarHidden = true;
        }

        if (!toolbarHidden) {
            // This block switches the whole crop group on or off at once. Each later check then
            // refines one pair of controls, so a control shown here stays visible only if its own
            // flag is also "Y".
            if (cropFlag.equals("Y")) {
                deviceLabel.setVisible(true);
                deviceField.setVisible(true);

                cropButton2.setVisible(true);
                capabilitiesButton.setVisible(true);
                acquireButton.setVisible(true);

                fontNameLabel.setVisible(true);
                devComboA.setVisible(true);

                resolutionLabel.setVisible(true);
                colorCombo.setVisible(true);

                pageSizeCombo.setVisible(true);
                colorLabel.setVisible(true);
                guideCheckBox.setVisible(true);
                autoCropBox.setVisible(true);

                addBeforeButton.setVisible(true);
                addAfterButton.setVisible(true);
            }
            else {
                titleLabel.setVisible(false);
                deviceLabel.setVisible(false);
                deviceField.setVisible(false);
                cropButton2.setVisible(false);
                capabilitiesButton.setVisible(false);
                acquireButton.setVisible(false);
                fontNameLabel.setVisible(false);
                devComboA.setVisible(false);
                resolutionLabel.setVisible(false);
                colorCombo.setVisible(false);
                pageSizeCombo.setVisible(false);
                guideCheckBox.setVisible(false);
                colorLabel.setVisible(false);
                autoCropBox.setVisible(false);

                addBeforeButton.setVisible(false);
                addAfterButton.setVisible(false);

            }
            if ((cropFlag.equals("Y")) && (fontNameEnabled.equals("Y"))) {
                deviceLabel.setVisible(true);
                deviceField.setVisible(true);
            }
            else {
                deviceLabel.setVisible(false);
                deviceField.setVisible(false);
            }

            if ((cropFlag.equals("Y")) && (fontSizeEnabled.equals("Y")))
                capabilitiesButton.setVisible(true);
            else {
                capabilitiesButton.setVisible(false);
            }

            if ((cropFlag.equals("Y")) && (alignEnabled.equals("Y"))) {
                fontNameLabel.setVisible(true);
                devComboA.setVisible(true);
            }
            else {
                fontNameLabel.setVisible(false);
                devComboA.setVisible(false);
            }

            if ((cropFlag.equals("Y")) && (colorEnabled.equals("Y"))) {
                resolutionLabel.setVisible(true);
                colorCombo.setVisible(true);
            }
            else {
                resolutionLabel.setVisible(false);
                colorCombo.setVisible(false);
            }

            if ((cropFlag.equals("Y")) && (showPageSize.equals("Y"))) {
                pageSizeLabel.setVisible(true);
                pageSizeCombo.setVisible(true);
            }
            else {
                pageSizeLabel.setVisible(false);
                pageSizeCombo.setVisible(false);
            }

            if ((cropFlag.equals("Y")) && (indentEnabled.equals("Y"))) {
                guideCheckBox.setVisible(true);
                colorLabel.setVisible(true);
            }
            else {
                guideCheckBox.setVisible(false);
                colorLabel.setVisible(false);
            }

            if ((cropFlag.equals("Y")) && (showAutoCropOnAcquire.equals("Y")))
                autoCropBox.setVisible(true);
            else {
                autoCropBox.setVisible(false);
            }

            if ((cropFlag.equals("Y")) && (copyEnabled.equals("Y"))) {
                addBeforeButton.setVisible(true);
                addAfterButton.setVisible(true);
            }
            else {
                addBeforeButton.setVisible(false);
                addAfterButton.setVisible(false);
            }

            if (previewEnabled.equals("Y")) {
                magnifierLabel.setVisible(true);
                previewButton.setVisible(true);
            }
            else {
                magnifierLabel.setVisible(false);
                previewButton.setVisible(false);
            }

        }

        // toolbarHidden is not reset at the start of a call. This block therefore restores a top
        // panel removed by an earlier call once crop or preview is switched back on with the top
        // toolbar shown.
        if (((cropFlag.equals("Y")) || (previewEnabled.equals("Y")))
            && (toolbarHidden) && (showTopToolbar.equals("Y"))) {
            // In horizontal layout only buttonRow is put back here, so it always comes first.
            // buttonPanel is appended after it further down, and only if bottom controls are
            // wanted.
            if (layoutMode.equals("HORIZONTAL")) {
                topPanel.remove(buttonRow);
                topPanel.remove(buttonPanel);
                topPanel.add(buttonRow);
            }
            add(topPanel, "North");
            topPanel.validate();
            topPanel.repaint();
            validate();
            repaint();

            toolbarHidden = false;
        }

        if ((boldFlag.equals("N")) && (italicFlag.equals("N"))
            && (showSaveDocBtn.equals("N")) && (alignFlag.equals("N"))
            && (listFlag.equals("N")) && (indentFlag.equals("N"))
            && (linkFlag.equals("N")) && (imageFlag.equals("N"))
            && (showMagnifierCtrls.equals("N")) && (showMagnifierCtrls.equals("N"))
            && (commentFlag.equals("N")) && (shapeFlag.equals("N"))
            && (showRestoreOrigBtn.equals("N")) && (helpFlag.equals("N"))
            && (printFlag.equals("N"))) {

            allHidden = true;
        }

        // The same early exit applies when the top toolbar has been removed and no bottom control
        // is enabled.
        if ((toolbarHidden) && (allHidden)) {
            hideViewerToolbars();

            return;
        }

        // With the top toolbar kept but bottom controls off, horizontal layout drops buttonPanel
        // from topPanel. Vertical layout instead hides the separate thumbPanel.
        if ((!toolbarHidden) && ((showBottomToolbar.equals("N")) || (allHidden))) {
            if (layoutMode.equals("HORIZONTAL"))
                topPanel.remove(buttonPanel);
            else
                thumbPanel.setVisible(false);
        }
        else if ((toolbarHidden) && ((showBottomToolbar.equals("Y")) || (!allHidden))) {
            // In horizontal layout the top panel is removed and added again at "North" after
            // buttonPanel is appended, so the border layout picks up its new content.
            if (layoutMode.equals("HORIZONTAL")) {
                remove(topPanel);
                topPanel.add(buttonPanel);
                add(topPanel, "North");
            }
            else {
                thumbPanel.setVisible(true);
                thumbPanel.validate();
                thumbPanel.repaint();

            }
        }
        // Revalidate after panels were removed or re-added so their layout is recomputed before
        // sizes are read below.
        mainPanel.validate();
        mainPanel.repaint();
        validate();
        repaint();

        // Each visible control adds its preferred height plus a small gap to panelHeight. The gap
        // is 1 px for a single button, or one px per stacked button. For example, alignFlag "Y"
        // with a 22 px combo and 24 px buttons adds 22+6 for the combo and 2*24+2 = 50 for the two
        // buttons.
        if (!allHidden) {
            // The other flags use equals with exact "Y"/"N", so they must be non-null. A value
            // other than "Y" or "N" leaves that control's visibility as it was.
            if (italicFlag.equals("Y")) {
                boldButton.setVisible(true);
                panelHeight = panelHeight + boldButton.getPreferredSize().height + 1;
            }
            else if (italicFlag.equals("N")) {
                boldButton.setVisible(false);
            }

            if (showSaveDocBtn.equals("Y")) {
                italicButton.setVisible(true);
                panelHeight = panelHeight + italicButton.getPreferredSize().height + 1;
            }
            else if (showSaveDocBtn.equals("N")) {
                italicButton.setVisible(false);
            }
            if ((italicFlag.equals("N")) && (showSaveDocBtn.equals("N"))) {
                horizontalAlignLabel.setVisible(false);
                saveDocSpacer.setVisible(false);
            }
            else if ((italicFlag.equals("Y")) || (showSaveDocBtn.equals("Y"))) {

                // In horizontal layout a separator label is shown and adds no height. In vertical
                // layout a spacer field is shown and its height plus 2 px is counted.
                if ((layoutMode.equals("HORIZONTAL")) && (italicFlag.equals("Y")
                    || showSaveDocBtn.equals("Y"))) {
                    horizontalAlignLabel.setVisible(true);
                }
                else {
                    saveDocSpacer.setVisible(true);
                    panelHeight = panelHeight + saveDocSpacer.getPreferredSize().height + 2;
                }
            }
            if (alignFlag.equals("Y")) {
                lineSpacingCombo.setVisible(true);
                panelHeight = panelHeight + lineSpacingCombo.getPreferredSize().height + 6;
                underlineButton.setVisible(true);
                strikeButton.setVisible(true);
                panelHeight = panelHeight + underlineButton.getPreferredSize().height * 2 + 2;

                if (layoutMode.equals("HORIZONTAL")) {
                    alignLabel.setVisible(true);
                    alignLabelHorizontal.setVisible(true);
                }
                else {
                    alignField.setVisible(true);
                    panelHeight = panelHeight + alignField.getPreferredSize().height + 1;
                    alignFieldVertical.setVisible(true);
                    panelHeight = panelHeight + alignFieldVertical.getPreferredSize().height + 2;
                }
            }
            else if (alignFlag.equals("N")) {

                alignLabel.setVisible(false);
                alignField.setVisible(false);
                lineSpacingCombo.setVisible(false);
                underlineButton.setVisible(false);
                strikeButton.setVisible(false);
                alignLabelHorizontal.setVisible(false);
                alignFieldVertical.setVisible(false);
            }
            if (listFlag.equals("Y")) {
                fitWidthBtn.setVisible(true);
                centerAlignButton.setVisible(true);

                actualSizeBtn.setVisible(true);
                panelHeight = panelHeight + fitWidthBtn.getPreferredSize().height * 3 + 3;
                if (layoutMode.equals("HORIZONTAL")) {
                    boldLabelHorizontal.setVisible(true);
                }
                else {
                    boldField.setVisible(true);
                    panelHeight = panelHeight + boldField.getPreferredSize().height + 2;
                }
            }
            else if (listFlag.equals("N")) {
                fitWidthBtn.setVisible(false);
                centerAlignButton.setVisible(false);
                actualSizeBtn.setVisible(false);

                boldLabelHorizontal.setVisible(false);
                boldField.setVisible(false);
            }
            if (indentFlag.equals("Y")) {
                bulletButton.setVisible(true);
                numberButton.setVisible(true);
                panelHeight = panelHeight + bulletButton.getPreferredSize().height * 2 + 2;
                if (layoutMode.equals("HORIZONTAL")) {

                    deleteSpacerLabel.setVisible(true);
                }
                else {
                    deleteSpacer.setVisible(true);
                    panelHeight = panelHeight + deleteSpacer.getPreferredSize().height + 2;
                }
            }
            else if (indentFlag.equals("N")) {

                bulletButton.setVisible(false);
                numberButton.setVisible(false);
                deleteSpacerLabel.setVisible(false);
                deleteSpacer.setVisible(false);
            }
            if (linkFlag.equals("Y")) {
                deletePageBtn.setVisible(true);
                deletePagesBtn.setVisible(true);
                panelHeight = panelHeight + deletePageBtn.getPreferredSize().height * 2 + 2;
                if (layoutMode.equals("HORIZONTAL")) {

                    deletePagesSpacerLabel.setVisible(true);
                }
                else {
                    deletePagesSpacer.setVisible(true);
                    panelHeight = panelHeight + deletePagesSpacer.getPreferredSize().height + 2;
                }
            }
            else if (linkFlag.equals("N")) {
                deletePageBtn.setVisible(false);
                deletePagesBtn.setVisible(false);
                deletePagesSpacerLabel.setVisible(false);
                deletePagesSpacer.setVisible(false);
            }
            if (imageFlag.equals("Y")) {
                addDocBeforeBtn.setVisible(true);
                addDocAfterBtn.setVisible(true);
                panelHeight = panelHeight + 2 * addDocBeforeBtn.getPreferredSize().height + 2;
                if (layoutMode.equals("HORIZONTAL")) {
                    magnifierSpacerLabel.setVisible(true);
                }
                else {
                    magnifierSpacer.setVisible(true);

                }
            }
            else if (imageFlag.equals("N")) {
                addDocBeforeBtn.setVisible(false);
                addDocAfterBtn.setVisible(false);
                magnifierSpacerLabel.setVisible(false);
                magnifierSpacer.setVisible(false);
            }
            if (showMagnifierCtrls.equals("Y")) {
                magnifierButton.setVisible(true);
                panelHeight = panelHeight + magnifierButton.getPreferredSize().height + 1;
                magnifierSizeCombo.setVisible(true);
                alignCombo.setVisible(true);
                panelHeight = panelHeight + magnifierSizeCombo.getPreferredSize().height * 2 + 2;
                if (layoutMode.equals("HORIZONTAL")) {
                    findLabel.setVisible(true);
                    findFieldLabel.setVisible(true);
                    bulletLabelHorizontal.setVisible(true);
                }
                else {
                    bulletField.setVisible(true);
                    numberField.setVisible(true);
                    panelHeight = panelHeight + 2 * bulletField.getPreferredSize().height + 2;

                    indentField.setVisible(true);

                    panelHeight = panelHeight + indentField.getPreferredSize().height + 2;

                }
            }
            else if (showMagnifierCtrls.equals("N")) {
                magnifierButton.setVisible(false);
                findLabel.setVisible(false);
                findFieldLabel.setVisible(false);
                bulletField.setVisible(false);
                numberField.setVisible(false);
                magnifierSizeCombo.setVisible(false);
                alignCombo.setVisible(false);
                bulletLabelHorizontal.setVisible(false);
                indentField.setVisible(false);
            }
            if (commentFlag.equals("Y")) {
                cancelCropButton.setVisible(true);
                cropOnReleaseBox.setVisible(true);
                cropButton.setVisible(true);
                panelHeight = panelHeight + cancelCropButton.getPreferredSize().height * 2 + 2;
                panelHeight = panelHeight + cropOnReleaseBox.getPreferredSize().height + 1;
                if (layoutMode.equals("HORIZONTAL")) {
                    linkLabel.setVisible(true);
                    linkTextLabel.setVisible(true);
                    cropSpacerLabel.setVisible(true);
                }
                else {
                    cropReleaseField.setVisible(true);
                    cropSpacer.setVisible(true);
                }
            }
            else if (commentFlag.equals("N")) {
                linkLabel.setVisible(false);
                linkTextLabel.setVisible(false);
                cropReleaseField.setVisible(false);
                cancelCropButton.setVisible(false);
                cropOnReleaseBox.setVisible(false);
                cropButton.setVisible(false);
                cropSpacerLabel.setVisible(false);
                cropSpacer.setVisible(false);
            }
            // This check runs after the comment block. With commentFlag "Y" and linkTextFlag "N"
            // it hides cropOnReleaseBox and the link-text controls that the block above had just
            // shown.
            if ((commentFlag.equals("Y")) && (linkTextFlag.equals("Y"))) {

                if (layoutMode.equals("HORIZONTAL")) {
                    linkTextLabel.setVisible(true);
                }
                else {
                    cropReleaseField.setVisible(true);
                    panelHeight = panelHeight + cropReleaseField.getPreferredSize().height + 1;
                }
                cropOnReleaseBox.setVisible(true);
            }
            else if ((commentFlag.equals("Y")) && (linkTextFlag.equals("N"))) {
                linkTextLabel.setVisible(false);
                cropReleaseField.setVisible(false);

                cropOnReleaseBox.setVisible(false);
            }
            if (shapeFlag.equals("Y")) {
                imageButton.setVisible(true);
                flipImageBtn.setVisible(true);
                grayscaleBtn.setVisible(true);
                resizeImageBtn.setVisible(true);
                commentButton.setVisible(true);
                panelHeight = panelHeight + imageButton.getPreferredSize().height * 4 + 4;
                if (layoutMode.equals("HORIZONTAL")) {
                    imageLabelHorizontal.setVisible(true);
                }
                else {
                    imageField.setVisible(true);

                    panelHeight = panelHeight + imageField.getPreferredSize().height + 2;

                }
            }
            else if (shapeFlag.equals("N")) {
                imageButton.setVisible(false);
                flipImageBtn.setVisible(false);
                grayscaleBtn.setVisible(false);
                resizeImageBtn.setVisible(false);
                commentButton.setVisible(false);
                imageLabelHorizontal.setVisible(false);
                imageField.setVisible(false);
            }
            // commentButton is also set by the shape block above. Because this check comes later,
            // showRestoreOrigBtn decides its final visibility.
            if (showRestoreOrigBtn.equals("Y")) {
                commentButton.setVisible(true);
                panelHeight = panelHeight + commentButton.getPreferredSize().height + 1;
            }
            else if (showRestoreOrigBtn.equals("N")) {
                commentButton.setVisible(false);
            }
            if (helpFlag.equals("Y")) {
                closeDocBtn.setVisible(true);
                panelHeight = panelHeight + closeDocBtn.getPreferredSize().height + 1;
            }
            else {
                closeDocBtn.setVisible(false);
            }
        }

        // Rows two and three are set even when the bottom controls are all hidden.
        if (rowTwoFlag.equals("Y")) {
            cutButton.setVisible(true);
            findButton.setVisible(true);
            nextPageBtn.setVisible(true);
            lastPageBtn.setVisible(true);
            pageCombo.setVisible(true);
            pageLabel.setVisible(true);
            ofLabel.setVisible(true);
            pageCountField.setVisible(true);
        }
        else {
            cutButton.setVisible(false);
            findButton.setVisible(false);
            nextPageBtn.setVisible(false);
            lastPageBtn.setVisible(false);
            pageCombo.setVisible(false);
            pageLabel.setVisible(false);
            ofLabel.setVisible(false);
            pageCountField.setVisible(false);
        }

        if (rowThreeFlag.equals("Y")) {
            widthLabel.setVisible(true);
            widthField.setVisible(true);
            pixelsWidthLabel.setVisible(true);
            heightLabel.setVisible(true);
            heightField.setVisible(true);
            pixelsHeightLabel.setVisible(true);
        }
        else {
            widthLabel.setVisible(false);
            widthField.setVisible(false);
            pixelsWidthLabel.setVisible(false);
            heightLabel.setVisible(false);
            heightField.setVisible(false);
            pixelsHeightLabel.setVisible(false);
        }
        // In vertical layout the bottom controls sit in thumbPanel. It stays visible only while at
        // least one of them is enabled, and this overrides what was set above. In horizontal
        // layout it is always hidden.
        if ((layoutMode.equals("VERTICAL")) && (!allHidden)) {
            thumbPanel.setVisible(true);
            buttonPanel.validate();
            buttonPanel.repaint();
            thumbPanel.validate();
            thumbPanel.repaint();
        }
        else {
            thumbPanel.setVisible(false);
        }
        // One extra pixel is added after the last control.
        panelHeight = panelHeight + 1;
        ImageWatermark.logLine(indent + "Actual VertTbar Height of shown controls: " + panelHeight);
        // Resize only after panelHeight holds the height of the controls shown.
        this.resizeViewerPanels2("configureToolbar()");
    }

    // Creates a toolbar button with its enabled and disabled icons loaded from /icons/.
    private JButton createButton(String iconName, String actionCommand, int mnemonic,
                                 String toolTipText) {
        JButton button;
        (button = new JButton()).setActionCommand(actionCommand);
        button.setToolTipText(toolTipText);
        button.setMargin(NO_INSETS);
        // 0.5 centres the button horizontally within a vertical box layout.
        button.setAlignmentX(0.5F);
        // Pass -1 for no mnemonic.
        if (mnemonic != -1)
            button.setMnemonic(mnemonic);
        button.addActionListener(actionListener);
        // Both icons are read from the class path. For iconName "scan" they are /icons/scan.gif
        // and /icons/scan_off.gif.
        URL iconUrl = ScanPanel.class.getResource("/icons/" + iconName + ".gif");
        button.setIcon(new ImageIcon(iconUrl));
        URL disabledIconUrl = ScanPanel.class.getResource("/icons/" + iconName + "_off.gif");
        button.setDisabledIcon(new ImageIcon(disabledIconUrl));
        return button;
    }


}

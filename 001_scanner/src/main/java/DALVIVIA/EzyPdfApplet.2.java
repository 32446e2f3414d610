package DALVIVIA;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Builds the page viewer, the thumbnail list and the device toolbars, and receives item events
 * from its own check boxes and page combo.
 */
public class EzyPdfApplet extends JPanel implements ItemListener {

   public static String message = "";

   private ArrayList dispWidths = new ArrayList();
   private ArrayList dispHeights = new ArrayList();
   ArrayList dispImages = new ArrayList();
   ArrayList images = new ArrayList();
   ArrayList editedImages = new ArrayList();
   private ArrayList pageList2 = new ArrayList();
   private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
   private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

   private String acquireResult;

   private JScrollPane imageScroll, imageScroll2;

   private boolean showDeviceUi = false;
   int totalPages;

   public String deviceName = null;
   String indent = "     ";

   PanelOwner imagePanel = new PanelOwner(this);
   JCheckBox autoCropBox;
   private JCheckBox guideCheckBox;
   JComboBox devComboA;
   JComboBox colorCombo;
   JComboBox pageSizeCombo;
   CropMouseListener cropListener;
   String fitMode = "FIT_PAGE";
   private JFileChooser fileChooser;

   private JPanel topPanel;
   private JPanel buttonRow;
   private JPanel buttonPanel;
   JList pageList;
   private JPanel mainPanel;
   private JPanel contentPanel;
   private JPanel extraPanel;
   private JPanel groupPanel;
   private JPanel flagPanel;
   private JPanel tvBannerPanel;  
   private JPanel thumbPanel;
   private JScrollPane listScroll;

   private DefaultListModel listModel;
   private JLabel statusLabel;
   private Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
   private Border etchedBorder = BorderFactory.createEtchedBorder();
   JButton cropButton2 = null;
   private JButton capabilitiesButton = null;
   private JButton acquireButton = null;
   private JButton addBeforeButton = null;
   private JButton addAfterButton = null;
   private JButton cutButton = null;
   private JButton findButton = null;
   private JButton nextPageBtn = null;
   private JButton lastPageBtn = null;
   JButton previewButton = null;
   JButton cancelCropButton = null;

   String acquireState = "ENABLE";
   boolean gotoBlocked = false;
   JComboBox pageCombo;
   ImageIcon errorIcon;
   /**
    * Both icon URLs are resolved once when the class loads. The dialogs in refreshStatusLabel2 use
    * them.
    */
   private static URL infoIconUrl = EzyPdfApplet.class.getResource(EzyPdfApplet.infoIconPath);
   static URL errorIconUrl = EzyPdfApplet.class.getResource(EzyPdfApplet.errorIconPath);

   private JTextField pageCountField;
   private JTextField deviceField;
   private JTextField widthField;
   private JTextField heightField;
   private Action actionListener;
   Font buttonFont;
   Cursor customCursor;
   private JLabel deviceLabel;
   private JLabel pageSizeLabel;
   private JLabel fontNameLabel;
   private JLabel resolutionLabel;
   private JLabel colorLabel;
   private JLabel findLabel;
   private JLabel ofLabel;
   private JLabel widthLabel;
   private JLabel heightLabel;
   private JLabel pixelsWidthLabel;
   private JLabel findFieldLabel;
   JLabel magnifierLabel;

   private String lastAction2;
   private boolean toolbarHidden;
   String cropFlag;
   String previewEnabled;
   private int viewerBarWidth;
   private int viewerBarHeight;
   private int panelWidth;
   private int panelHeight;
   private String layoutMode;
   private boolean allHidden;
   private String showStatusBar;
   private String showInfoWarnMsg;
   private String showAssistMsg;

   boolean atPageEdge;
   Color defaultColor;
   Color errorColor;
   private boolean loadingPageSize;
   private int viewerHeight;
   private String selectedFolderPath;
   public static int imageWidth;
   public static int counter;

   String uploadUrl;
   String uploadFolder;


   /**
    * buttonFont, actionListener and magnifierLabel are used here as they stand, so they should be
    * set before this runs. The method ends with every toolbar button set to OFF.
    */
   public final void initImageManager()
   {
     ImageWatermark.logLine("\n" + indent + "imageMgr_init()");
     ImageIO.scanForPlugins();  // Catch new ImageIO providers (plugins)

     fileChooser = new JFileChooser();
     fileChooser.setMultiSelectionEnabled(false);

     listModel = new DefaultListModel();
     pageList = new JList(listModel);
     pageList.setCellRenderer(new PageThumbRenderer(this));
     pageList.setOpaque(true);
     ThumbnailSelectionListener thumbSelListener = new ThumbnailSelectionListener(this);  
     pageList.addListSelectionListener(thumbSelListener);

     mainPanel = new JPanel(new BorderLayout());
     mainPanel.setBorder(BorderFactory.createEtchedBorder());

     extraPanel = new JPanel(new BorderLayout());
     extraPanel.setBorder(BorderFactory.createCompoundBorder(etchedBorder, emptyBorder));
     extraPanel.setBackground(Color.WHITE);

     groupPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
     groupPanel.setBackground(Color.WHITE);
     groupPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));


     cutButton = createButton("goFirst", "first", KeyEvent.VK_HOME, "First Page (home)");
     groupPanel.add(cutButton);

     findButton = createButton("prev", "prev", KeyEvent.VK_PAGE_UP, "Previous Page (pgup)");
     groupPanel.add(findButton);

     findLabel = new JLabel(" Page: ");
     groupPanel.add(findLabel);
 
     pageCombo = new JComboBox();
     // The prototype sizes the combo for four-digit page numbers. The empty first item gives the
     // combo a value before any pages exist.
     pageCombo.setPrototypeDisplayValue("1000"); 
     pageCombo.setMaximumSize(pageCombo.getPreferredSize());
     pageCombo.addItem("");
     pageCombo.setMaximumRowCount(10); 
     pageCombo.setFont(buttonFont);

     groupPanel.add(pageCombo);
     // The flag is cleared before listeners are attached. The combo sends both a "goto" action and
     // item events to this panel.
     gotoBlocked = false;
     pageCombo.setActionCommand("goto");
     pageCombo.addActionListener(actionListener);
     pageCombo.addItemListener(this);


     ofLabel = new JLabel(" of ");
     groupPanel.add(ofLabel);

     pageCountField = new JTextField(4);
     pageCountField.setEditable(false);
     pageCountField.setMaximumSize(pageCountField.getPreferredSize());
     pageCountField.setHorizontalAlignment(JTextField.CENTER);
     pageCountField.setFont(buttonFont);
     groupPanel.add(pageCountField);

     JLabel lbl1 = new JLabel(" ");
     groupPanel.add(lbl1);


     nextPageBtn = createButton("next", "next", KeyEvent.VK_PAGE_DOWN, "Next Page (pgdn)");
     groupPanel.add(nextPageBtn);

     lastPageBtn = createButton("goLast", "last", KeyEvent.VK_END, "Last Page (end)");
     groupPanel.add(lastPageBtn);

     JLabel lbl2 = new JLabel("         ");
     groupPanel.add(lbl2);


     widthLabel = new JLabel("Width:", SwingConstants.LEFT);
     groupPanel.add(widthLabel);
     widthField = new JTextField(4);
     widthField.setEditable(false);
     widthField.setMaximumSize(widthField.getPreferredSize());
     widthField.setHorizontalAlignment(JTextField.CENTER);
     widthField.setFont(buttonFont);
     groupPanel.add(widthField);
     pixelsWidthLabel = new JLabel("pixels  ", SwingConstants.LEFT);
     groupPanel.add(pixelsWidthLabel);

     heightLabel = new JLabel("Height:", SwingConstants.LEFT);
     groupPanel.add(heightLabel);
     heightField = new JTextField(4);
     heightField.setEditable(false);
     heightField.setMaximumSize(heightField.getPreferredSize());
     heightField.setHorizontalAlignment(JTextField.CENTER);
     heightField.setFont(buttonFont);
     groupPanel.add(heightField);
     findFieldLabel = new JLabel("pixels  ", SwingConstants.LEFT);
     groupPanel.add(findFieldLabel);


     groupPanel.setVisible(true);

     // Defines a panel within mainPanel
     contentPanel = new JPanel();
     contentPanel.setLayout(new BorderLayout());

     // Defines imageScroll within the panel
     imageScroll = new JScrollPane(imagePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

     // Scrolls 50 pixels per wheel or arrow step in both directions.
     imageScroll.getVerticalScrollBar().setUnitIncrement(50);
     imageScroll.getHorizontalScrollBar().setUnitIncrement(50);
     contentPanel.add(imageScroll, BorderLayout.CENTER);

     // Defines a panel for listScroll (which is inside extraPanel)      
     listScroll = new JScrollPane(pageList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

     listScroll.getVerticalScrollBar().setUnitIncrement(50);
     listScroll.setBorder(BorderFactory.createEmptyBorder());  // Leave no border
     listScroll.setPreferredSize(new Dimension(170, 0));       // Preferred width is 170, height is whatever       

     // Add listScroll to extraPanel     
     extraPanel.add(listScroll, BorderLayout.NORTH);
     extraPanel.setVisible(true);

     // Defines an extra status panel
     flagPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
     flagPanel.setBackground(new Color(230, 230, 230));   // Light grey BG
     flagPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
     flagPanel.setVisible(true);

     // Defines the statusLabel for the flagPanel
     statusLabel = new JLabel();
     statusLabel.setSize(2000, 24);
     statusLabel.setForeground(java.awt.Color.blue);
     statusLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
     // The long blank text sets the label's preferred width, so the label keeps its width inside
     // the FlowLayout. clearStatusLabel2 restores the same string.
     statusLabel.setText("                                                                                                                           ");
     statusLabel.setIcon(null);                     // No image
     flagPanel.add(statusLabel);

     thumbPanel = new JPanel();
     thumbPanel.setLayout(new BoxLayout(thumbPanel, BoxLayout.Y_AXIS));

     // Defines main elements for mainPanel
     mainPanel.add(groupPanel, BorderLayout.NORTH);     // Controls page navigation, etc.
     mainPanel.add(contentPanel, BorderLayout.CENTER);  // Image viewer
     mainPanel.add(thumbPanel, BorderLayout.WEST);
     mainPanel.add(flagPanel, BorderLayout.SOUTH);   
     mainPanel.setVisible(true);

     // Banner panel, only for the "TV" licence type
     if (LicenseChecker.getLicenseType().equals("TV")) {
        tvBannerPanel = new JPanel();
        tvBannerPanel.setBorder(BorderFactory.createEtchedBorder());
        tvBannerPanel.setLayout(new BorderLayout());
        tvBannerPanel.setBackground(Color.WHITE);

        JLabel bannerLabel = new JLabel();
        bannerLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        bannerLabel.setForeground(Color.DARK_GRAY);
        bannerLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        bannerLabel.setText("Ezy PDF Capture " + LicenseChecker.getLicenseLevel() + ", " +
                            LicenseChecker.getLicenseInfo() + " ");

        tvBannerPanel.add(bannerLabel);
     }


     // Revalidate & repaint thumbPanel and mainPanel
     thumbPanel.validate();     
     thumbPanel.repaint();
     mainPanel.validate();
     mainPanel.repaint();


     // layoutMode must be non-null here. In "VERTICAL" mode the thumbPanel holds the scrollable
     // button column. In any other mode the thumbPanel is hidden.
     if (layoutMode.equals("VERTICAL")) {
        thumbPanel.setVisible(true);
     } else {
        thumbPanel.setVisible(false);
     }


     // Build the toolbars
     EzyPdfApplet app = this;
     ImageWatermark.logLine(app.indent + "createToolbars()");

     app.topPanel = new JPanel();
     app.topPanel.setLayout(new BorderLayout());

     app.buttonRow = new JPanel();
     app.buttonRow.setLayout(new FlowLayout(FlowLayout.LEADING));

     app.buttonPanel = new JPanel();
     app.buttonPanel.setVisible(true);

     // Only "HORIZONTAL" gets a flow-layout button row. Any other value builds the vertical,
     // scrollable button column, and imageScroll2 exists only in that case.
     if (app.layoutMode.equals("HORIZONTAL")) {
        app.buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
     } else {
        app.buttonPanel.setLayout(new BoxLayout(app.buttonPanel, BoxLayout.Y_AXIS));
        app.buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));  // top, left, bottom, right
        
        // Makes the button panel vertically scrollable
        app.imageScroll2 = new JScrollPane(app.buttonPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        app.imageScroll2.getVerticalScrollBar().setUnitIncrement(50); // Faster scroll unit
        // The button scroll pane and thumbPanel share the 130-pixel width that resizeViewerPanels2
        // later switches between 130 and 90.
        app.imageScroll2.setPreferredSize(new Dimension(130, 10));
        app.thumbPanel.setPreferredSize(new Dimension(130, 10));

     }

     // Keeps the button panel at least 130 pixels wide in both layouts.
     app.buttonPanel.setMinimumSize(new Dimension(130, 10));


     app.deviceLabel = new JLabel("Device:");
     app.buttonRow.add(app.deviceLabel);

     app.deviceField = new JTextField(22);
     app.deviceField.setEditable(false);
     app.deviceField.setMaximumSize(app.deviceField.getPreferredSize());
     app.deviceField.setHorizontalAlignment(JTextField.LEFT);
     app.deviceField.setFont(app.buttonFont);
     app.deviceField.setText("-- Select from Device Manager --");
     app.buttonRow.add(app.deviceField);


     app.cropButton2 = new JButton("Select... ");
     app.cropButton2.setActionCommand("selectDevice");
     app.cropButton2.setToolTipText("Device Manager");
     app.cropButton2.setMnemonic(KeyEvent.VK_D);
     app.cropButton2.setIconTextGap(5);
     app.cropButton2.setMargin(NO_INSETS);
     app.cropButton2.setBackground(new java.awt.Color(233, 233, 233));
     app.cropButton2.setForeground(java.awt.Color.darkGray);
     URL iconUrl = EzyPdfApplet.class.getResource("/icons/selectDevice.gif");
     ImageIcon cropIcon = new ImageIcon(iconUrl);
     app.cropButton2.setIcon(cropIcon);
     iconUrl = EzyPdfApplet.class.getResource("/icons/selectDevice_off.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.cropButton2.setDisabledIcon(cropIcon);
     app.cropButton2.addActionListener(app.actionListener);
     app.buttonRow.add(app.cropButton2);

     app.capabilitiesButton = new JButton("Capabilities... ");
     app.capabilitiesButton.setActionCommand("setDevProps");
     app.capabilitiesButton.setToolTipText("Set Device Capabilities");
     app.capabilitiesButton.setIconTextGap(5);
     app.capabilitiesButton.setMargin(NO_INSETS);
     app.capabilitiesButton.setBackground(new java.awt.Color(233, 233, 233));
     app.capabilitiesButton.setForeground(java.awt.Color.darkGray);
     iconUrl = EzyPdfApplet.class.getResource("/icons/setProps.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.capabilitiesButton.setIcon(cropIcon);
     iconUrl = EzyPdfApplet.class.getResource("/icons/setProps_off.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.capabilitiesButton.setDisabledIcon(cropIcon);
     app.capabilitiesButton.addActionListener(app.actionListener);
     app.buttonRow.add(app.capabilitiesButton);


     app.acquireButton = new JButton("Capture... ");
     app.acquireButton.setToolTipText("Acquire Image(s)");
     app.acquireButton.setActionCommand("acquire");
     app.acquireButton.setIconTextGap(5);
     app.acquireButton.setMargin(NO_INSETS);
     app.acquireButton.setBackground(new java.awt.Color(233, 233, 233));
     app.acquireButton.setForeground(java.awt.Color.darkGray);
     iconUrl = EzyPdfApplet.class.getResource("/icons/acquireImage.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.acquireButton.setIcon(cropIcon);
     iconUrl = EzyPdfApplet.class.getResource("/icons/acquireImage_off.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.acquireButton.setDisabledIcon(cropIcon);
     app.acquireButton.addActionListener(app.actionListener);
     app.buttonRow.add(app.acquireButton);


     // Scan Type 
     app.fontNameLabel = new JLabel(" Image Type:");
     app.buttonRow.add(app.fontNameLabel);
     String[] devList2 = {
                 "Color",
                 "Grayscale",
                 "Black & White",
     }; 
     app.devComboA = new JComboBox(devList2);
     app.devComboA.setSelectedIndex(0);
     app.devComboA.setActionCommand("setImageTypeSel");
     app.devComboA.addActionListener(app.actionListener);
     app.devComboA.setPrototypeDisplayValue("Black & Whitexxxx");  // For sizing only
     app.devComboA.setMaximumSize(app.devComboA.getPreferredSize());
     app.devComboA.setFont(app.buttonFont);
     app.buttonRow.add(app.devComboA);


     // Resolution
     app.resolutionLabel = new JLabel(" Resolution:");
     app.buttonRow.add(app.resolutionLabel);
     String[] devList = {
                 "100",
                 "150",
                 "200",
                 "250",
                 "300",
     }; 
     app.colorCombo = new JComboBox(devList);
     // Index 2 is "200", the default DPI.
     app.colorCombo.setSelectedIndex(2);      // Default DPI
     app.colorCombo.setActionCommand("setResolution");
     app.colorCombo.addActionListener(app.actionListener);
     app.colorCombo.setPrototypeDisplayValue("1000");  // For sizing only
     app.colorCombo.setMaximumSize(app.colorCombo.getPreferredSize());
     app.colorCombo.setFont(app.buttonFont);
     app.buttonRow.add(app.colorCombo);


     // Page Size 
     app.pageSizeLabel = new JLabel(" Page Size:");
     app.buttonRow.add(app.pageSizeLabel);
     String[] pageSizeList = {
                 "None",
                 "A4",
                 "Letter",
     }; 
     app.pageSizeCombo = new JComboBox(pageSizeList);
     // The default selection is set before the action listener is attached, so building the combo
     // sends no "setPageSize" command. The same ordering applies to the image type and resolution
     // combos.
     app.pageSizeCombo.setSelectedItem("A4");
     app.pageSizeCombo.setActionCommand("setPageSize");
     app.pageSizeCombo.addActionListener(app.actionListener);
     app.pageSizeCombo.setPrototypeDisplayValue("Business Card ");
     app.pageSizeCombo.setMaximumSize(app.pageSizeCombo.getPreferredSize());
     app.pageSizeCombo.setFont(app.buttonFont);
     app.buttonRow.add(app.pageSizeCombo);


     // Spacer label
     app.colorLabel = new JLabel(" ", SwingConstants.CENTER); 
     app.buttonRow.add(app.colorLabel);

     app.guideCheckBox = new JCheckBox("Hide UI?");
     // The box starts checked and showDeviceUi starts false; the two must agree. The listener is
     // attached afterwards, so this initial state fires no itemStateChanged.
     app.guideCheckBox.setSelected(true);
     app.showDeviceUi = false;
     app.guideCheckBox.addItemListener(app);
     app.buttonRow.add(app.guideCheckBox);

     app.autoCropBox = new JCheckBox("Auto Crop?");
     // As with the UI box, the listener is added after the initial check so no item event fires at
     // startup.
     app.autoCropBox.setSelected(true);
     app.autoCropBox.addItemListener(app);
     app.buttonRow.add(app.autoCropBox);
     

     app.addBeforeButton = app.createButton("addDeviceBefore", "+add", -1, "Add Page(s) Before Current Page from Device");
     app.buttonRow.add(app.addBeforeButton);

     app.addAfterButton = app.createButton("addDeviceAfter", "add+", -1, "Add Page(s) After Current Page from Device");
     app.buttonRow.add(app.addAfterButton);

     app.buttonRow.add(app.magnifierLabel);


     app.previewButton = new JButton("Custom Watermark... ");
     app.previewButton.setActionCommand("customWM");
     app.previewButton.setIconTextGap(5);
     app.previewButton.setMargin(NO_INSETS);
     app.previewButton.setBackground(new java.awt.Color(233, 233, 233));
     app.previewButton.setForeground(java.awt.Color.darkGray);
     iconUrl = EzyPdfApplet.class.getResource("/icons/imageWM.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.previewButton.setIcon(cropIcon);
     iconUrl = EzyPdfApplet.class.getResource("/icons/imageWM_off.gif");
     cropIcon = new ImageIcon(iconUrl);
     app.previewButton.setDisabledIcon(cropIcon);
     app.previewButton.addActionListener(app.actionListener);
     app.buttonRow.add(app.previewButton);
        

     // The flag is raised before configureToolbar2 runs.
     app.loadingPageSize = true;
     app.configureToolbar2();


     app.buttonPanel.setVisible(true);
     app.topPanel.add(app.buttonRow);
     app.add(app.topPanel, BorderLayout.NORTH);
     // Mirrors the layout choice above. In horizontal mode the buttons go under the toolbar row;
     // otherwise their scroll pane goes into thumbPanel, which line 338 has hidden unless the mode
     // is "VERTICAL".
     if (app.layoutMode.equals("HORIZONTAL")) {
        app.topPanel.add(app.buttonPanel, BorderLayout.SOUTH);
     } else {
        app.thumbPanel.add(app.imageScroll2);
     }


     app.buttonPanel.validate();
     app.buttonPanel.repaint();
      app.thumbPanel.validate();
      app.thumbPanel.repaint();
      app.mainPanel.validate();
      app.mainPanel.repaint();
     app.validate();
     app.repaint();

     // Records whatever size the validate calls above produced for the button panel at this point.
     app.viewerBarWidth = app.buttonPanel.getWidth();
     app.viewerBarHeight = app.buttonPanel.getHeight();
     ImageWatermark.logLine(app.indent + "END of createToolbars() Full ImgVwrTBar W/H: " + app.viewerBarWidth + "/" + app.viewerBarHeight);
     

     buildToolbarButtons();


     // The height is taken from mainPanel minus a 10-pixel margin; for example, a 600-pixel-high
     // panel gives the list 590. It is measured again after the panels are added to this
     // container, because only then does mainPanel have its final size.
     viewerHeight = mainPanel.getHeight() - 10;
     listScroll.setPreferredSize(new Dimension(170, viewerHeight));
     validate();
     repaint();

     cropListener = new CropMouseListener(this);

     // The thumbnail list sits to the west, the viewer in the center and the banner to the south.
     // The toolbar was added to the north at line 536.
     add(extraPanel, BorderLayout.WEST);
     add(mainPanel, BorderLayout.CENTER);
     
     if (LicenseChecker.getLicenseType().equals("TV")) {
        add(tvBannerPanel, BorderLayout.SOUTH);
     } 

     setVisible(true);
     // This is the second measurement, taken after this panel contains mainPanel.
     viewerHeight = mainPanel.getHeight() - 10;
     listScroll.setPreferredSize(new Dimension(170, viewerHeight));
        
     validate();
     repaint();

     // The controls start with both button groups set to OFF.
     setButtonsEnabled("OFF", "OFF");


   }


   public final void setUploadUrlAndFolder(String uploadUrl, String uploadFolder)
   {
      this.uploadUrl = uploadUrl;
      // Backslashes become forward slashes, then one pass collapses doubled slashes; for example
      // "C:\scans\out" becomes "C:/scans/out" and then gets a trailing "/". The pass does not
      // repeat, so three slashes in a row end up as two. An empty folder string makes the charAt
      // below throw StringIndexOutOfBoundsException.
      this.uploadFolder = uploadFolder.replace("\\", "/");
      this.uploadFolder = this.uploadFolder.replace("//", "/");
      // Appends "/" only when it is missing, so callers can join uploadFolder and a file name
      // directly. The upload URL itself is stored without any change.
      String lastCh = Character.toString(this.uploadFolder.charAt(this.uploadFolder.length() - 1));
      if (!lastCh.equals("/")) this.uploadFolder = this.uploadFolder + "/";

      ImageWatermark.logLine(indent + "EIS_setURLFormValues(), uploadURL: " + this.uploadUrl +
                             ", uploadDestFolder: " + this.uploadFolder);

   }


   /**
   * Returns the selected folder path
   */   
   public final String selectFolder()
   {
      ImageWatermark.logLine(indent + "EIS_select_folder()");

      fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fileChooser.setFileFilter(null);
      fileChooser.setAcceptAllFileFilterUsed(false);

      // With a null parent, the dialog is not tied to any window.
      int returnVal = fileChooser.showOpenDialog(null);
      // On cancel, the previously chosen folder is kept and returned. It is null if none has been
      // chosen yet. The directories-only mode stays set on the shared chooser afterwards.
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         selectedFolderPath = fileChooser.getSelectedFile().toString();
      }

      ImageWatermark.logLine(indent + "Selected Folder: " + selectedFolderPath);
      return (selectedFolderPath);
   }


   /**
   * Resizes viewer panels (the side panels in VERTICAL layout only)
   */
   public final void resizeViewerPanels2(String origin)
   {  
      ImageWatermark.logLine(indent + "resizeViewerPanels(), origin: " + origin);

      // imageScroll2 is only created when the layout is not "HORIZONTAL", so this block must stay
      // limited to the vertical layout.
      if (layoutMode.equals("VERTICAL")) {
         // Adjust button/thumbnail panel widths
         if (panelHeight > imageScroll2.getHeight()) {
            panelWidth = 130;
            ImageWatermark.logLine(indent + "Adjusting to New W/H: " + panelWidth + "/" + panelHeight);
        
            buttonPanel.setPreferredSize(new Dimension(panelWidth, panelHeight - 1));
            thumbPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));

         } else {
            // Resize panel back to original size
            panelWidth = 90;
            buttonPanel.setPreferredSize(new Dimension(panelWidth, panelHeight - 1));
            thumbPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
 
         }

         buttonPanel.revalidate();
         buttonPanel.validate();
         imageScroll2.revalidate();
         imageScroll2.validate();

         thumbPanel.revalidate();
         thumbPanel.validate();
   
         buttonPanel.repaint();
         imageScroll2.repaint();
         thumbPanel.repaint();
         
         ImageWatermark.logLine(indent + "Adjusted ImgVwrPanel W/H: " + panelWidth + "/" + panelHeight);

      }

      contentPanel.revalidate();
      contentPanel.validate();
      contentPanel.repaint();

      ImageWatermark.logLine(indent + "lastImgMgrAction: " + lastAction2 + ", totPages: " + totalPages);     
      // Re-fits the current page with the active fitMode only after a toggle that changes the
      // viewer's free space, and only when pages are loaded.
      if ((lastAction2 == "showThumbnails" || lastAction2 == "showPageNavCtrls" || lastAction2 == "showStatusBar") && totalPages > 0) {
         processCommand("reset", fitMode, "", "", 0, 0);
      }

      return;
   }


   /**
   * Switches to crop mode, disabling the controls that conflict with cropping.
   */
   final void enterCropMode()
   {
      // The crop command is sent before the button states change. The controls that depend on the
      // crop and preview flags are then disabled.
      processCommand("IE_enableCrop", "", "", "", 0, 0);

      setButtonsEnabled("OFF", "ON");
      if (cropFlag.equals("Y")) {
         cropButton2.setEnabled(false);     // disable Device Manager
      }
      if (previewEnabled.equals("Y")) {
         magnifierLabel.setEnabled(false);
         previewButton.setEnabled(false);
      }
      // The acquire state switches to "CANCEL" while crop mode is active. cancelCropButton must
      // already exist, because its visibility is checked.
      acquireState = "CANCEL";
      if (cancelCropButton.isVisible()) {
         cancelCropButton.setEnabled(true);
         cancelCropButton.setToolTipText("Cancel Crop");
         URL iconUrl = EzyPdfApplet.class.getResource("/icons/cancelCrop.gif");
         ImageIcon cropIcon = new ImageIcon(iconUrl);
         cancelCropButton.setIcon(cropIcon);
      }

      return;
   }


   /**
   * Shows an error message
   */
   final void displayErrorMessage(String message)
   {
      ImageWatermark.logLine(indent + "displayErrMsg(), Msg: " + message);
      // Blank or whitespace-only messages are logged but not shown, and they do not beep. A null
      // message throws on trim().
      if (message.trim().isEmpty()) {
     	   return;
      }

      java.awt.Toolkit.getDefaultToolkit().beep();

      // Errors are shown in errorColor with errorIcon, either in the status bar or as a dialog.
      refreshStatusLabel2(errorColor, " " + message, errorIcon);

   }


   /**
   * Clears the status label (on bottom of viewer).
   */
   final void clearStatusLabel2()
   {
      ImageWatermark.logLine(indent + "clearStatusLabel()");

      // The blank text matches the one set at startup, so the label keeps its width.
      statusLabel.setText("                                                                                                                           ");
      statusLabel.setForeground(defaultColor);
      statusLabel.setIcon(null);             // Removes icon
      statusLabel.revalidate();
      statusLabel.repaint();
      revalidate();
      repaint();
 
   }

   /**
   * Refreshes the status label (on bottom of viewer), or shows a dialog when the status bar is off.
   */
   private void refreshStatusLabel2(Color color, String statusMsg, Icon icon)
   {
      ImageWatermark.logLine(indent + "refreshStatusLabel(), color: " + color + ", statusMsg: " + statusMsg +
         ", showStatusBar: " + showStatusBar);

      if (showStatusBar.equalsIgnoreCase("Y")) {
         // Info messages (drawn in defaultColor) are dropped when info/warning messages are turned
         // off, or when assist messages are off and the message is a page-edge one. Error-colored
         // messages are always shown.
         if (color != null && color.equals(defaultColor)) {
            // Check info msg showing rules...
            if (showInfoWarnMsg.equalsIgnoreCase("N") || (showAssistMsg.equalsIgnoreCase("N") && atPageEdge)) {
               return;
            }
         }

         statusLabel.setForeground(color);
         statusLabel.setText(statusMsg);
         statusLabel.setIcon(icon);
         statusLabel.revalidate();
         statusLabel.repaint();
         revalidate();
         repaint();

      } else {
         // Blank messages never raise a dialog.
         if (statusMsg.trim().isEmpty() || statusMsg == " " || statusMsg == "  ") {
      	   return;
         }

         ImageWatermark.logLine(indent + "showAssistMsg: " + showAssistMsg + ", showInfoWarnMsg: " + 
                                showInfoWarnMsg + ", isItAssistMsg: " + atPageEdge);

         // Colors are compared by RGB value, so any Color with the same value as errorColor counts
         // as an error. Only error and info colors produce a dialog, and page-edge info messages
         // produce none.
         if (color != null && color.getRGB() == errorColor.getRGB()) {
            JOptionPane.showMessageDialog(null, statusMsg, "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
         } else if (color != null && color.getRGB() == defaultColor.getRGB() && !atPageEdge) {
            JOptionPane.showMessageDialog(null, statusMsg, "INFO", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(infoIconUrl));
         }
      }
   }


   final Cursor loadCursor(String iconName)
   {
      Image image = null;
      // Load the cursor image from the JAR resource
      String resourcePath = "/icons/" + iconName + ".gif";
      URL iconUrl = EzyPdfApplet.class.getResource(resourcePath);
      try {
         // getImage does not wait for the image to load, so a missing or unreadable resource
         // usually produces no exception here.
         image = java.awt.Toolkit.getDefaultToolkit().getImage(iconUrl);
      } catch (Exception e) {
         System.err.println("Error loading image from JAR: " + e.toString());
      }
      // The cursor hotspot is the top-left pixel of the image. The icon name doubles as the cursor
      // name.
      customCursor = java.awt.Toolkit.getDefaultToolkit().createCustomCursor(
                                      image, new java.awt.Point(0, 0), iconName);
      
      return customCursor;
   }


   /**
   * Checks if passed string param is an integer
   * @param str String (string to check for integer)
   */
   static boolean isInteger(String str)
   {
      // Returns false for null, blanks, decimals and values outside the int range; for example,
      // "2147483648" gives false. A leading "+" or "-" is accepted.
      try { 
         Integer.parseInt(str); 
         return true; 
      } catch(NumberFormatException er) { 
         return false;
      }
   }


   /**
   * Renumber page labels in image list
   */
   private void renumberPageLabels()
   {   
      // Labels are 1-based and follow list position, so the third row reads "3". Entries that are
      // not JPanels are skipped but still count toward the numbering.
      for (int i = 0; i < pageList.getModel().getSize(); i++) {
         Object modelObject = pageList.getModel().getElementAt(i);
         if (modelObject instanceof JPanel) {
            // Outermost panel -> inner panel -> label panel -> page label
            JPanel outerPanel = (JPanel) modelObject;
            JPanel innerPanel = (JPanel) outerPanel.getComponent(0);
            JPanel labelPanel = (JPanel) innerPanel.getComponent(0);
            JLabel pageLabel = (JLabel) labelPanel.getComponent(0);
            pageLabel.setText(Integer.toString(i + 1));
         }
      }

      return;
   }

   /**
   * Hides viewer toolbars
   */   
   private void hideViewerToolbars()
   {
      // Removing topPanel removes the device toolbar and, in horizontal mode, the button row with
      // it. In vertical mode the buttons live in thumbPanel, so that panel is hidden separately.
      remove(topPanel);
      if (layoutMode.equals("VERTICAL")) thumbPanel.setVisible(false);     // Vertical on/off
      mainPanel.validate();
      mainPanel.repaint();
      validate();
      repaint();

      // Both flags are set together.
      toolbarHidden = true;
      allHidden = true;
   }

}

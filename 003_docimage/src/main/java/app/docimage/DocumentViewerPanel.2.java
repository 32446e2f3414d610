package app.docimage;

import scanner.AppConfig;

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
 * Viewer panel holding the document toolbar, the thumbnail page list, the scrolling image canvas
 * and a status line. It listens for item changes on the page combo.
 */
public final class DocumentViewerPanel extends JPanel implements ItemListener {
	
			
	public static String statusText = "";
	
	ArrayList pageWidths = new ArrayList();
    ArrayList pageHeights = new ArrayList();	    
    ArrayList pageRotations = new ArrayList();	    	         
	    
	ArrayList displayImages = new ArrayList();
    ArrayList originalImages = new ArrayList();          
    ArrayList editedImages = new ArrayList(); 
    ArrayList documentHistory = new ArrayList();
    
    ArrayList items = new ArrayList();
    
    static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static final Insets noInsets = new Insets(0,0,0,0);

    private JScrollPane imageScrollPane;
    private JScrollPane rightScrollPane;
    String action; 	        
	int totalPages;
	PrintJobThread imageOptions;
	
	private static String appDataDir = userHome + "/.EIM";                 
	static String tempFilesDir = appDataDir + "/tempfiles/";                 

    private int startPage = 0;            	        
    String indent = "     ";	// nesting level for log messages
    ImageCanvas canvas = new ImageCanvas(this);
    JCheckBox compressCheckBox;
    PanDragListener mouseHandler;

    private String fitMode = "FIT_PAGE";    	    
    private JFileChooser fileChooser;
    private JPanel toolbarPanel;
    private JPanel documentButtonsPanel;
    private JPanel footerPanel;
    JList pageList;  	    
    private JPanel bottomPanel;  
    JPanel viewerPanel;
    private JPanel lastPanel; 
    private JPanel buttonPanel;
    private JPanel formatPanel;

    private JPanel footerPanel2;

    private JPanel mainPanel;
    private JScrollPane listScrollPane;
    DefaultListModel pageListModel;
    
    private JLabel infoLabel;
    
    private Border paddingBorder = BorderFactory.createEmptyBorder(3,3,3,3);
    private Border etchedBorder = BorderFactory.createEtchedBorder();
    
    JButton openButton = null;
    private JButton firstPageButton = null; 
    private JButton prevPageButton = null; 
    private JButton nextPageButton = null; 
    JButton lastPageButton = null; 
    private JButton cropButton = null;
    JButton cropButton2 = null;
    JButton cancelCropButton = null;
    String cropMode = "ENABLE";
    boolean hasSelection = false;

    JComboBox fontFamilyCombo;
    ImageIcon errorIcon = new ImageIcon(this.getClass().getResource("/icons/errorStatus.gif"));
    private static URL infoIconUrl = DocumentViewerPanel.class.getResource(infoIconPath);
    static URL errorIconUrl = DocumentViewerPanel.class.getResource(errorIconPath);
    
    JTextField pageCountField;
    private JTextField docNameField;
    private JTextField fileSizeField;
    private JTextField widthField;
    private JTextField heightField;
    
    private Action actionListener;
    Font labelFont = new Font("Tahoma", Font.BOLD, 12);
    Cursor customCursor;
    private JLabel documentLabel;
    private JLabel fileLabel;
    private JLabel outputLabel;
    private JLabel ofLabel;
    private JLabel fileSizeLabel;
    private JLabel sizeLabel2;
    private JLabel captionLabel;
    private JLabel statusLabel;
    private JLabel countLabel;
    private String currentStatus;
    private boolean isRunning;
    private String autoRotate;
    private String autoCrop;
    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    private String layoutMode;
    private boolean allRowsHidden;
    private String enableEncryption;
    private String enableBookmarks;
    private String assistMsgVisible;
    boolean atPageBoundary;    
    Color infoColor;
    Color errorColor;
    private int listHeight;

	public static int defaultHeight;

    public static String appName;

    String statusDetail;
    String lastLog;

    /**
     * Builds the whole viewer and must run once, on the event thread, before anything else here.
     * layoutMode, autoCrop and autoRotate must already be non-null, because their equals calls
     * throw otherwise. layoutMode chooses between two toolbar layouts: "HORIZONTAL" puts the
     * toolbar under the document buttons. Any other value stacks it in a scroll pane on the left,
     * and only "VERTICAL" makes that pane visible.
     */
    public final void initImageManager(){                					
		ImageUtils.log("\n" + indent + "imageMgr_init()");

		// Registers image reader plugins found on the class path so ImageIO can decode more
		// formats.
		ImageIO.scanForPlugins();
		fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(false);

		pageListModel = new DefaultListModel();     
		pageList = new JList(this.pageListModel);
		pageList.setCellRenderer( new ThumbnailCellRenderer(this) );
		pageList.setOpaque (true);
		
		PageSelectionListener selectionListener = new PageSelectionListener(this);
		pageList.addListSelectionListener(selectionListener);
		
		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setBorder(BorderFactory.createEtchedBorder()); 
		lastPanel = new JPanel(new BorderLayout());
		lastPanel.setBorder( BorderFactory.createCompoundBorder( etchedBorder, paddingBorder ) );
		lastPanel.setBackground(Color.WHITE);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
	
		documentLabel = new JLabel("Document:", SwingConstants.LEFT);
		buttonPanel.add(documentLabel);
		
		docNameField = new JTextField(20);
		docNameField.setEditable(false);
		docNameField.setMaximumSize(docNameField.getPreferredSize());
		docNameField.setHorizontalAlignment(SwingConstants.LEFT);
		docNameField.setFont(new Font("Tahoma", Font.BOLD, 14));
		buttonPanel.add(docNameField);
		
		fileLabel = new JLabel("         ", SwingConstants.LEFT);
		buttonPanel.add(fileLabel);		
		
		firstPageButton = createButton("goFirst", "EIS_first", KeyEvent.VK_HOME, "First Page (home)");
		buttonPanel.add(firstPageButton);	
		prevPageButton = createButton("prev", "EIS_prev", KeyEvent.VK_PAGE_UP, "Previous Page (pgup)");
		buttonPanel.add(prevPageButton);	
				
		outputLabel = new JLabel(" Page: ");
		buttonPanel.add(outputLabel);		
	
		fontFamilyCombo = new JComboBox();
		// Sizes the combo to fit a four-character page number.
		fontFamilyCombo.setPrototypeDisplayValue("1000");
		fontFamilyCombo.setMaximumSize(fontFamilyCombo.getPreferredSize());				
		// Starts with a blank entry, so nothing is selected as a page yet.
		fontFamilyCombo.addItem("");		
		fontFamilyCombo.setMaximumRowCount(10);
		fontFamilyCombo.setFont(labelFont);
		buttonPanel.add(fontFamilyCombo);
		hasSelection = false;
		// The combo reports "EIS_goto" through actionListener and item changes through this panel.
		fontFamilyCombo.setActionCommand("EIS_goto");		
		fontFamilyCombo.addActionListener(actionListener);
		fontFamilyCombo.addItemListener(this);

		ofLabel = new JLabel(" of ");
		buttonPanel.add(ofLabel);			
		
		pageCountField = new JTextField(4);
		pageCountField.setEditable(false);
		pageCountField.setMaximumSize(pageCountField.getPreferredSize());				
		pageCountField.setHorizontalAlignment(SwingConstants.CENTER);
		pageCountField.setFont(labelFont);
		buttonPanel.add(pageCountField);

		JLabel midLabel = new JLabel(" ");
		buttonPanel.add(midLabel);
		
		nextPageButton = createButton("next", "EIS_next", KeyEvent.VK_PAGE_DOWN, "Next Page (pgdn)");
		buttonPanel.add(nextPageButton);	
		lastPageButton = createButton("goLast", "EIS_last", KeyEvent.VK_END, "Last Page (end)");
		buttonPanel.add(lastPageButton);
		
		midLabel = new JLabel("         ");
		buttonPanel.add(midLabel);	

		fileSizeLabel = new JLabel("Filesize:", SwingConstants.LEFT);
		buttonPanel.add(fileSizeLabel);			
		
		fileSizeField = new JTextField(8);
		fileSizeField.setEditable(false);
		fileSizeField.setMaximumSize(fileSizeField.getPreferredSize());				
		fileSizeField.setHorizontalAlignment(SwingConstants.CENTER);
		fileSizeField.setFont(labelFont);
		buttonPanel.add(fileSizeField);
		
		midLabel = new JLabel(" ");
		buttonPanel.add(midLabel);	
		
		sizeLabel2 = new JLabel("Width:", SwingConstants.LEFT);
		buttonPanel.add(sizeLabel2);	
		
		widthField = new JTextField(4);
		widthField.setEditable(false);
		widthField.setMaximumSize(widthField.getPreferredSize());				
		widthField.setHorizontalAlignment(SwingConstants.CENTER);
		widthField.setFont(labelFont);
		buttonPanel.add(widthField);	
		
		statusLabel = new JLabel("pixels  ", SwingConstants.LEFT);
		buttonPanel.add(statusLabel);	
		
		captionLabel = new JLabel("Height:", SwingConstants.LEFT);
		buttonPanel.add(captionLabel);	
		
		heightField = new JTextField(4);
		heightField.setEditable(false);
		heightField.setMaximumSize(heightField.getPreferredSize());				
		heightField.setHorizontalAlignment(SwingConstants.CENTER);
		heightField.setFont(labelFont);
		buttonPanel.add(heightField);	
		
		countLabel = new JLabel("pixels  ", SwingConstants.LEFT);
		buttonPanel.add(countLabel);			
		
		buttonPanel.setVisible(true);
		
		viewerPanel = new JPanel();   
		viewerPanel.setLayout(new BorderLayout());					
		imageScrollPane = new JScrollPane(canvas, 
		ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Each arrow click or wheel notch scrolls 50 pixels.
		imageScrollPane.getVerticalScrollBar().setUnitIncrement(50);
		imageScrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		viewerPanel.add(imageScrollPane, BorderLayout.CENTER);
		
		listScrollPane = new JScrollPane(pageList, 
		ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		listScrollPane.getVerticalScrollBar().setUnitIncrement(50);
		listScrollPane.setBorder(BorderFactory.createEmptyBorder());
		// The height of 0 is a placeholder until the list height is computed from bottomPanel.
		listScrollPane.setPreferredSize( new Dimension(170,0) );
		lastPanel.add(listScrollPane, BorderLayout.NORTH);
		lastPanel.setVisible(true);
				
		formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		formatPanel.setBackground(new Color(230,230,230));	
		formatPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		formatPanel.setVisible(true);
		infoLabel = new JLabel();	
		// Under FlowLayout this size is overridden. The label's width comes from the padded text
		// below, which clearStatusLabel restores with the same run of spaces.
		infoLabel.setSize(2000,24);	
		infoLabel.setForeground(Color.BLUE);
		infoLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		infoLabel.setText( "                                                                                                                           " ); 		
		infoLabel.setIcon( null );
		formatPanel.add(infoLabel);

		mainPanel = new JPanel();		
		mainPanel.setLayout( new BoxLayout(mainPanel, BoxLayout.Y_AXIS) );
		
		bottomPanel.add(buttonPanel, BorderLayout.NORTH);
		bottomPanel.add(viewerPanel, BorderLayout.CENTER);
		bottomPanel.add(mainPanel, BorderLayout.WEST);
		bottomPanel.add(formatPanel, BorderLayout.SOUTH);
		bottomPanel.setVisible(true);

		if (AppConfig.getVersionCode().equals("TV")) {
			JLabel lbl;
			footerPanel2 = new JPanel();	
			footerPanel2.setBorder(BorderFactory.createEtchedBorder());    
			footerPanel2.setLayout(new BorderLayout());
			footerPanel2.setBackground(Color.WHITE);
				
			lbl = new JLabel();
			lbl.setFont(new Font("Tahoma", Font.BOLD, 12));
			lbl.setForeground(Color.DARK_GRAY);
			lbl.setHorizontalAlignment(SwingConstants.RIGHT);
			lbl.setText("Ezy Image Manager " + AppConfig.getVersion() + ", " + AppConfig.getRunDate() + " ");
			footerPanel2.add(lbl);
			
		}
			
		mainPanel.validate();		
		mainPanel.repaint();
		bottomPanel.validate();		
		bottomPanel.repaint();
		
		if (layoutMode.equals("VERTICAL") ) {
			mainPanel.setVisible( true );
		}
		else {
			mainPanel.setVisible( false );
		}

		// create the toolbars
		ImageUtils.log(indent + "createToolbars()");
		toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new BorderLayout());
		documentButtonsPanel = new JPanel();
		documentButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		footerPanel = new JPanel();
		footerPanel.setVisible(true);
		if (layoutMode.equals("HORIZONTAL")) {
			footerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		}
		else {
			footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.Y_AXIS));
			footerPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
			// Exists only in non-HORIZONTAL layouts. resizeViewerPanels touches it only for
			// VERTICAL.
			rightScrollPane = new JScrollPane(footerPanel,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			rightScrollPane.getVerticalScrollBar().setUnitIncrement(50);
			// 130 pixels matches the wide column used by resizeViewerPanels.
			rightScrollPane.setPreferredSize(new Dimension(130, 10));
			mainPanel.setPreferredSize(new Dimension(130, 10));
		}
		// Keeps the toolbar at least 130 pixels wide in either layout.
		footerPanel.setMinimumSize(new Dimension(130, 10));

		openButton = new JButton("Document Manager... ");
		openButton.setActionCommand("EIS_open");
		openButton.setMnemonic(KeyEvent.VK_O);
		openButton.setIconTextGap(5);
		openButton.setMargin(noInsets);
		openButton.setBackground(new Color(233, 233, 233));
		openButton.setForeground(Color.DARK_GRAY);
		URL openIconURL = DocumentViewerPanel.class.getResource("/icons/openFile.gif");
		openButton.setIcon(new ImageIcon(openIconURL));
		URL openOffIconURL = DocumentViewerPanel.class.getResource("/icons/openFile_off.gif");
		openButton.setDisabledIcon(new ImageIcon(openOffIconURL));
		openButton.addActionListener(actionListener);
		documentButtonsPanel.add(openButton);

		cropButton2 = new JButton("Custom Watermark... ");
		cropButton2.setActionCommand("EIS_customWM");
		cropButton2.setIconTextGap(5);
		cropButton2.setMargin(noInsets);
		cropButton2.setBackground(new Color(233, 233, 233));
		cropButton2.setForeground(Color.DARK_GRAY);
		URL watermarkIconURL = DocumentViewerPanel.class.getResource("/icons/imageWM.gif");
		cropButton2.setIcon(new ImageIcon(watermarkIconURL));
		URL watermarkOffIconURL = DocumentViewerPanel.class.getResource("/icons/imageWM_off.gif");
		cropButton2.setDisabledIcon(new ImageIcon(watermarkOffIconURL));
		cropButton2.addActionListener(actionListener);
		documentButtonsPanel.add(cropButton2);

		addToolbarButtons();
		footerPanel.setVisible(true);
		toolbarPanel.add(documentButtonsPanel);
		add(toolbarPanel, BorderLayout.NORTH);
		if (layoutMode.equals("HORIZONTAL")) {
			toolbarPanel.add(footerPanel, BorderLayout.SOUTH);
		}
		else {
			mainPanel.add(rightScrollPane);
		}
		footerPanel.validate();
		footerPanel.repaint();
		mainPanel.validate();
		mainPanel.repaint();
		bottomPanel.validate();
		bottomPanel.repaint();
		validate();
		repaint();
		// Read after the validate calls so they reflect the layout just done. They are only logged
		// here.
		marginTop = footerPanel.getWidth();
		marginBottom = footerPanel.getHeight();
		ImageUtils.log(indent + "END of createToolbars() Full ImgVwrTBar W/H: " + marginTop + "/" + marginBottom);

		configureToolbar2();

		// The list height follows the viewer height less 10 pixels, e.g. 600 gives 590. It is
		// computed again after the panels are added and shown, because the first value is taken
		// before bottomPanel sits in this panel.
		listHeight = bottomPanel.getHeight() - 10;
		listScrollPane.setPreferredSize( new Dimension(170,listHeight) );
		validate();
		repaint();

		mouseHandler = new PanDragListener(this);
		
		imageOptions = new PrintJobThread(this);

		new ImageLoadThread(this).start();
		
		add(lastPanel, BorderLayout.WEST);		
		add(bottomPanel, BorderLayout.CENTER);
		add(footerPanel2, BorderLayout.SOUTH);
		
		setVisible(true);
		
		listHeight = bottomPanel.getHeight() - 10;
		listScrollPane.setPreferredSize( new Dimension(170,listHeight) );
		validate();
		repaint();
		setButtonsEnabled("OFF", "OFF");   

		// re-enable the document manager button when both flags are set
		if (autoCrop.equals("Y") && autoRotate.equals("Y")) {
			openButton.setEnabled(true);				
		}  

    }
    
    /**
     * Normalises logDir into a folder path ending in one slash. Backslashes become slashes first,
     * then each non-overlapping "//" becomes "/" in a single pass. For example "C:\logs\\out"
     * gives "C:/logs/out/", but "a///b" only shrinks to "a//b". An empty logDir fails at
     * charAt(-1), and a null one fails on replace.
     */
    public final void setUrlFormValues( String value, String logDir) {						
		this.statusDetail = value;		
		lastLog = logDir.replace("\\", "/");
		lastLog = lastLog.replace("//", "/");
	    String test2 = Character.toString( lastLog.charAt(lastLog.length() - 1) );		    
		if (!test2.equals("/")) {lastLog =  (lastLog + "/");}
						
		ImageUtils.log(indent + "EIS_setURLFormValues(), uploadURL: " + statusDetail + ", uploadDestFolder: " + lastLog );
	}

    /**
     * Only VERTICAL layouts are resized. The toolbar column is 130 pixels wide when marginRight is
     * taller than the scroll pane and 90 otherwise. The toolbar is kept one pixel shorter than its
     * holder. currentStatus must be non-null.
     */
    public final void resizeViewerPanels( String origin ) {						
	  	
		ImageUtils.log(indent + "EIS_resizeViewerPanels(), origin: " +origin);

		if (layoutMode.equals("VERTICAL") ) {
			if (marginRight > rightScrollPane.getHeight() ) {
				marginLeft = 130;
				ImageUtils.log(indent + "Adjusting to New W/H: " + marginLeft +  "/" + marginRight);				
				footerPanel.setPreferredSize(new Dimension(marginLeft, marginRight-1));
				mainPanel.setPreferredSize(new Dimension(marginLeft, marginRight));				
			}
			else {
				marginLeft = 90;
				footerPanel.setPreferredSize(new Dimension(marginLeft, marginRight-1));
				mainPanel.setPreferredSize(new Dimension(marginLeft, marginRight));				
			}			
			footerPanel.revalidate();
			footerPanel.validate();
			rightScrollPane.revalidate();
			rightScrollPane.validate();			
			mainPanel.revalidate();
			mainPanel.validate();
			footerPanel.repaint();
			rightScrollPane.repaint();
			mainPanel.repaint();
			ImageUtils.log(indent + "Adjusted ImgVwrPanel W/H: " +marginLeft +  "/" + marginRight);
		}
				
		// re-enable the document manager button when called from the bean
		if (origin.equals("EIM_Bean")) {
			if (autoCrop.equals("Y") && autoRotate.equals("Y")) {
				openButton.setEnabled(true);				
			} 
		}		
		
		ImageUtils.log(indent + "lastImgMgrAction: " + currentStatus + ", totPages: " + totalPages);
		if (currentStatus.equals("EIS_showThumbnails") || currentStatus.equals("EIS_showPageNavCtrls") || currentStatus.equals("EIS_showStatusBar") || origin.equals("EIM_Bean") ) {

			listScrollPane.validate();
			listScrollPane.repaint(); 
			
			final String msg = indent + "resizeViewerPanels(), outerPanel H: " + bottomPanel.getHeight() + ", listScroller W/H: "
			+ listScrollPane.getWidth() + "/" + listScrollPane.getHeight();
			ImageUtils.log(msg);

			// only when pages are loaded
			if ( totalPages > 0) {  		
			   	handleEvent("EIS_reset", fitMode, "", "", 0, 0);
			}
			// Cleared so that a later call redoes the refresh only if a new status is set or the
			// call comes from EIM_Bean.
			currentStatus = "";
		}

		revalidate();	
		repaint();
		  
    }

	/**
	 * cropButton is changed only while cancelCropButton is visible, and then it shows only when
	 * compressCheckBox is unselected. Otherwise its visibility is left unchanged.
	 */
	private void setCropImageButtonVisibility() {
		ImageUtils.log("\n" + indent + "setCropImageButtonVisibility(), "
				+ "enableCropBtn Visible: " + cancelCropButton.isVisible()
				+ ", cb_cropMouseRelease Selected: " + compressCheckBox.isSelected());
				
		if (cancelCropButton.isVisible()) {
			if (compressCheckBox.isSelected()) {				
				cropButton.setVisible(false);
			} 
			else {
				cropButton.setVisible(true);
			}
		}
		footerPanel.revalidate();
		footerPanel.validate();
		footerPanel.repaint();
	}
	    
	/**
	 * Puts the crop toggle back to its "Enable Crop" state, matching the field's starting value of
	 * "ENABLE".
	 */
	final void resetCropButton() {
		
		cancelCropButton.setToolTipText("Enable Crop");
		URL myURL = DocumentViewerPanel.class.getResource("/icons/enableCrop.gif");
		cancelCropButton.setIcon( new ImageIcon(myURL));						
		cropMode = "ENABLE";		
	}

	/**
	 * Blank or whitespace-only messages return before the beep, so they make no sound.
	 */
	final void displayErrMsg( String msg) {
			
		ImageUtils.log(indent + "displayErrMsg(), Msg: " + msg);				
		if (msg.trim().isEmpty()) { return; } // nothing to show for blank messages
		Toolkit.getDefaultToolkit().beep();
		refreshStatusLabel(errorColor, " " + msg, errorIcon);

	}

	/**
	 * Restores the same padded blank text as initImageManager so the label keeps its width.
	 */
	final void clearStatusLabel() {
		
		ImageUtils.log(indent + "clearStatusLabel()");
		
		infoLabel.setText( "                                                                                                                           " ); 		
		infoLabel.setForeground( infoColor );
		infoLabel.setIcon( null );	
		  
		infoLabel.revalidate();
		infoLabel.repaint();    
		revalidate();
		repaint();
	 }

	/**
	 * Routes a message either to the status label or to a dialog. enableEncryption equal to "Y"
	 * (any case) selects the label. enableEncryption, enableBookmarks and assistMsgVisible must
	 * all be non-null before the first call.
	 */
	private void refreshStatusLabel(Color color, String statusMsg, Icon icon) {  
		ImageUtils.log(indent + "refreshStatusLabel(), color: " + color + ", statusMsg: " + statusMsg + ", showStatusBar: " + enableEncryption );

		// status bar shown: message goes to the label
		if (enableEncryption.equalsIgnoreCase("Y") ) {			
			if (color != null) {
				if (color.equals(infoColor)) {
					
					// info/warn messages disabled, or assist messages disabled for an assist message
					if ( (enableBookmarks.equalsIgnoreCase("N")) 
							|| (assistMsgVisible.equalsIgnoreCase("N") && atPageBoundary) ) {
						return;
					}
				}
			}
			infoLabel.setForeground(color);
			infoLabel.setText(statusMsg);
			infoLabel.setIcon( icon );	
			infoLabel.revalidate();
			infoLabel.repaint();
			revalidate();
			repaint();
		}
		else {	 
			// no status bar: message goes to a dialog
			if (statusMsg.trim().isEmpty() || statusMsg == " " || statusMsg == "  " ) {
				return;
			} 
			
			ImageUtils.log(indent + "showAssistMsg: " + assistMsgVisible + ", showInfoWarnMsg: " + enableBookmarks + ", isItAssistMsg: " + atPageBoundary);									
			if (color != null) {
				// Colors are compared by packed RGB value, alpha included, so any Color with the
				// same value matches. errorColor and infoColor must be set once a non-null color
				// arrives. A message in any other color, or with a null color, produces no dialog.
				if (color.getRGB() == errorColor.getRGB()) {
					JOptionPane.showMessageDialog(null, statusMsg, "ERROR",
					JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));					
				}
				else if (color.getRGB() == infoColor.getRGB()) {					
					if (atPageBoundary) {
						return;
					}
					JOptionPane.showMessageDialog(null, statusMsg, "INFO",
					JOptionPane.INFORMATION_MESSAGE, new ImageIcon(infoIconUrl));
				}	
			}
		}
	}

/**
 * Loads "/icons/<cursorName>.gif" from the class path. The result is also kept in customCursor.
 */
final Cursor createCursor( String cursorName) {
		
		final String cursorDir = "/icons/";
			
		Image cursorImage = null;
		String imagePath = cursorDir + cursorName + ".gif";
		URL imageURL = DocumentViewerPanel.class.getResource(imagePath);	
		try {
			cursorImage = Toolkit.getDefaultToolkit().getImage(imageURL);
		}
		catch(Exception e) {
			System.err.println("Error loading image from JAR: " + e.toString());
		}
		// hotspot at the top-left corner of the cursor image
		Point imageCenter = new Point(0, 0);
		String cursorLabel = cursorName;
		customCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, imageCenter, cursorLabel);
		return customCursor;					
}
	
	/**
	 * Accepts an optional sign and decimal digits within int range. "+5" and "-3" pass, while
	 * "2147483648", "1.0", "" and null return false, because parseInt reports them all with
	 * NumberFormatException.
	 */
	static boolean isInteger( String value)
	{
		try
		{
			Integer.parseInt( value );
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}

    /**
     * Page labels are 1-based list positions, so a non-panel entry still uses up a number. Each
     * panel entry must nest as panel, first child panel, first child panel, then a JLabel first,
     * or a cast throws.
     */
    private void renumberPages() {
     
		for (int i=0; i < pageList.getModel().getSize(); i++) {	
	
			final Object result = pageList.getModel().getElementAt(i);	
			
			// only panel entries carry a page number label
			if (result instanceof JPanel) {
				final JPanel outerPanel = (JPanel)result;
				final JPanel panel1 = (JPanel) outerPanel.getComponent(0);
				final JPanel panel = (JPanel) panel1.getComponent(0);	
				final JLabel textLabel = (JLabel) panel.getComponent(0);		
				
				textLabel.setText(Integer.toString(i + 1));				
			}		
		}
     }	
     	
	/**
	 * Removing toolbarPanel drops the document buttons. In HORIZONTAL layouts it also drops the
	 * toolbar beneath them. In VERTICAL layouts that toolbar lives in mainPanel, so mainPanel is
	 * hidden as well.
	 */
	private void hideToolbars() {	
	
		remove(toolbarPanel);
		
		if (layoutMode.equals("VERTICAL") ) {
			mainPanel.setVisible( false );
		}
		
		bottomPanel.validate();
		bottomPanel.repaint();
		validate();
		repaint();		
		
		// Both flags are set every time, even when the toolbar was already hidden.
		isRunning = true;
		allRowsHidden = true;	 
	}

	
}

package scanner;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

	/**
	 * Panel for scanner device access through TWAIN.
	 */
	public class ScanPanel extends JPanel implements ItemListener
	{	
		public static String   message = "";
		private ArrayList dispWidths = new ArrayList();
		private ArrayList dispHeights = new ArrayList();
		ArrayList rotations = new ArrayList();
		ArrayList dispImages = new ArrayList();	
		ArrayList images = new ArrayList();	
		ArrayList editedImages = new ArrayList();

		private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		private int 	docIndex;

		private JScrollPane imageScroll;
		private JScrollPane imageScroll2;
		private boolean hideDeviceUi = true;
		private boolean showDeviceUi = false;
		private int		sourceIndex;
		private int		captureMode;
		/**
		 * The default of 200 dpi is also the value sent when probing whether a device is online.
		 */
		double resolution = 200.0d;
		/**
		 * 2 is the colour type, matching the "C" code in applyImageType.
		 */
		private int		imageType = 2;
		private int 	pageSizeCode = 0;
		private String  deviceStatus = "OFFLINE";
		public  String  deviceName = null;
		
		
		String indent = "     ";
		String errorIndent = "           ";
		private String      saveFormat = "pdf";
		private int 		saveFormatIndex = 3;
		String docFormat      = "pdf";
		int docFormatIndex = 3;
		
		String errorMessage  = "";
		private TwainSource[] sources;
		private TwainSource twainSource;
		private boolean cropAllowed;
		JCheckBox                 autoCropBox;
		private JCheckBox             guideCheckBox;
		JCheckBox 				  cropOnReleaseBox;
		
		JComboBox    devComboA;
		JComboBox colorCombo;

		JComboBox pageSizeCombo;

		private JPanel extraPanel;
		

		
		JButton cropButton2 = null;
		private JButton acquireButton = null;
		
		String acquireState = "ENABLE";
		private JTextField deviceField;
		private String actualDevice;
		String cropMode;
		private String lastAction2;
		private String showTopToolbar;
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
		private String showBottomToolbar;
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
		private String autoCropFlag;
		private String showDocPanel;
		private String rowOneFlag;
		private String rowTwoFlag;
		private String rowThreeFlag;
		private String showStatusBar;
		private String showInfoWarnMsg;
		private String showAssistMsg;
		private String extraFlag;
		private String lastErrorText;
		private boolean   cropLocked;

		private ArrayList pageSizeValues;		
		
		private ArrayList pageSizeLabels;
		
		private boolean   loadingPageSize;
		private String pageSizeDefault;

		public static int   imageWidth;
		
		public static int   counter;
		
		
		
		/**
		 * Checks if the current device belongs to type Scanner,
		 * i.e. whether its name without the "WIA-" prefix is one
		 * of the listed TWAIN sources.
		 * @return true, if is scanner device
		 */
		private boolean isScannerDevice2()
		{
			// Precondition: deviceName starts with "WIA-", as checked by the only caller; a
			// shorter name throws StringIndexOutOfBoundsException. For example, "WIA-Foo" gives
			// "Foo".
			String shortName = this.deviceName.substring(4); // cut off "WIA-"
			// Reset first, so a failed source listing reports the device as not a scanner.
			cropAllowed = false;
			ScanLog.log(errorIndent + "Device Name without WIA-: " + shortName);	
			try {
				sources = TwainManager.listSources();
				for (int i = 0; i < sources.length; i++)
				{	
					if (sources[i].toString().equals(shortName)) {
						cropAllowed = true;
						break;
					}
				}
			} catch (Exception ex) {
				System.err.println (indent + "Exception in isScannerDevice(): " + ex);
			}
			return cropAllowed;
		}
		
		/**
		 * Sets the last selected device as the current source.
		 */
		private void selectCurrentDevice ()
		{
			try 
			{
				sources = TwainManager.listSources();
				for (int i = 0; i < sources.length; i++)
				{	
					// The match on the source name is exact and case-sensitive; with no match,
					// twainSource is unchanged.
					if (sources[i].toString().equals(this.deviceName)) {
						twainSource = sources[i];
						this.deviceName = twainSource.toString();
						ScanLog.log(errorIndent + "Setting Current Device as: " + this.deviceName);
						break;
					}
				}
			} catch (Exception ex) {
				System.err.println (indent + "Exception setLastSelectedDevice(): " + ex);
			}
		}
		
	
		
		
		/** 
		 *  Opens the settings dialog for this panel.
		 */
		public final void openSettings()
		{
			new DialogHolder (this);
		}
		
		/**
		 * Make all the Scan Panel UI components visible
		 */
		public final void showPanel()
		{
			// Controls are prepared before the panel becomes visible, so it never shows them in an
			// unprepared state.
			this.prepareControls();
			setVisible(true);
		}
		
		
		
		/**
		 * Apply the setting passed in the argument.
		 * @param name
		 * @param value
		 */
		public final void applySetting (String name, String value) 
		{
			// Reset on every call; only the thumbnails, page navigation and status bar settings
			// record their own name here. Unknown setting names are ignored.
			this.lastAction2 = " ";
			if ("showTopToolbar".equals(name)) {
				showTopToolbar = value;
			} else
			if ("showDevMgrCtrls".equals(name)) {
				cropFlag = value;
			} else
			if ("showDeviceName".equals(name)) {
				fontNameEnabled = value;
			} else
			if ("showDevPropsBtn".equals(name)) {
				fontSizeEnabled = value;
			} else
			if ("showImageType".equals(name)) {
				alignEnabled = value;
			} else
			if ("showResolution".equals(name)) {
				colorEnabled = value;
			} else
			if ("showPageSize".equals(name)) {
				showPageSize = value;
			} else
				
			if ("showHideDeviceUI".equals(name)) {
				indentEnabled = value;
			} else
			if ("showAutoCropOnAcquire".equals(name)) {
				showAutoCropOnAcquire = value;
			} else	
			if ("showAddPgDevCtrls".equals(name)) {
				copyEnabled = value;
			} else
			if ("showCustomWMBtn".equals(name)) {
				previewEnabled = value;
			} else		
				
			if ("showBottomToolbar".equals(name)) {
				showBottomToolbar = value;
			} else

			if ("showSaveDocPrefsBtn".equals(name)) {
				italicFlag = value;
			} else
			if ("showSaveDocBtn".equals(name)) {
				showSaveDocBtn = value;
			} else		

			if ("showZoomCtrls".equals(name)) {
				alignFlag = value;
			} else
			if ("showPageDispCtrls".equals(name)) {
				listFlag = value;
			} else
			if ("showRotationCtrls".equals(name)) {
				indentFlag = value;
			} else
			if ("showDelPageCtrls".equals(name)) {
				linkFlag = value;
			} else
			if ("showAddPgDocCtrls".equals(name)) {
				imageFlag = value;
			} else
			if ("showMagnifierCtrls".equals(name)) {
				showMagnifierCtrls = value;
			} else
				

				
			if ("showMagnifierCtrls".equals(name)) {
				showMagnifierCtrls = value;
			} else
			if ("showCropCtrls".equals(name)) {
				commentFlag = value;
			} else
			if ("showCropWhenMouseRel".equals(name)) {
				linkTextFlag = value;
			} else
			if ("showImageEditCtrls".equals(name)) {
				shapeFlag = value;
			} else
			if ("showRestoreOrigBtn".equals(name)) {
				showRestoreOrigBtn = value;
			} else
			if ("showClearDocBtn".equals(name)) {
				helpFlag = value;
			} else
				
			if ("showThumbnails".equals(name)) {
				extraFlag = value;
				this.lastAction2 = "showThumbnails";
				// Only an exact "Y" shows the thumbnail panel; any other value hides it.
				if(extraFlag.equals("Y")) {
					extraPanel.setVisible(true);
				} else {
					extraPanel.setVisible(false);					
				}
			} else
				
			if ("showDocPanel".equals(name)) {
				showDocPanel = value;
				// "N", in any case, turns off all three rows. A later showPageNavCtrls or
				// showDocInfo setting can switch its own row back on.
				if (value.equalsIgnoreCase("N")) {
					rowOneFlag = "N";
					rowTwoFlag = "N";
					rowThreeFlag = "N";
				}
			} else
			if ("showPageNavCtrls".equals(name)) {
				rowTwoFlag = value;
				this.lastAction2 = "showPageNavCtrls";
			} else
			if ("showDocInfo".equals(name)) {
				rowThreeFlag = value;
			} else
			if ("showStatusBar".equals(name)) {
				showStatusBar = value;
				this.lastAction2 = "showStatusBar";
			} else
			if ("showInfoWarnMsg".equals(name)) {
				showInfoWarnMsg = value;
			} else
			if ("showAssistMsg".equals(name)) {
				showAssistMsg = value;
			}
		}
		
		/**
		 * Selects the default device.
		 */
		public final void selectDefaultDevice()
		{
			selectDevice2("Y");
		}
		
		/**
		 * Select the device either from Device Manager or the default one
		 * @param getDefault
		 */
		public final void selectDevice2 (String getDefault) 
		{
			ScanLog.log("\n" + indent + "selectDevice(), getDefault: " + getDefault);
			lastErrorText = "";
			acquireState = "ENABLE";
			this.clearStatusLabel2();
			// cropFlag comes from the "showDevMgrCtrls" setting and must be applied before a
			// device is selected.
			if (this.cropFlag.equals("Y")) {
				this.cropButton2.setEnabled(true);
			}
			try 
			{
				deviceName = "";
				errorMessage = "";
				if (getDefault.equalsIgnoreCase("Y")) 
				{
					twainSource = TwainManager.getDefaultSource();
					
				} else {
					
					if (TwainManager.listSources().length == 0) {
						displayErrorMessage("No TWAIN Data Source installed");
						return;
					}
					twainSource = TwainManager.selectSource(this.twainSource);
				}
				this.deviceName = twainSource.toString();
				ScanLog.log( indent + "Selected Device: " + deviceName);
					
				// The test is case-insensitive: a name containing VIDEO or CAMERA, or starting
				// with WIA, marks the device as not actual.
				if (!deviceName.toUpperCase().contains("VIDEO")
						&& !deviceName.toUpperCase().contains("CAMERA") && !deviceName.toUpperCase().startsWith("WIA") ) {
						actualDevice = "TRUE";
				} else {
						actualDevice = "FALSE";
				}
				// Only WIA names recompute cropAllowed; other devices keep the value from the
				// previous selection.
				if (this.deviceName.startsWith("WIA-")) 
				{
					this.cropAllowed = isScannerDevice2();
					if(this.cropAllowed)
						ScanLog.log(errorIndent + "Device: " + deviceName + " is of type Scanner");
					else
						ScanLog.log(errorIndent + "Device: " + deviceName + " is NOT a Scanner");
				}
			
				try {
					ScanLog.log(indent + "Trying to establish ONLINE status.....");
					// Setting the X resolution is a probe: a TwainException here is taken to mean
					// the device is offline, so the name is cleared and the method returns before
					// the device field shows the new name.
					twainSource.setXResolution(resolution); // so as to get an exception if device is OFFLINE
					ScanLog.log(indent + "Device is ONLINE");
				} catch (TwainException  ex) {
						lastErrorText = ex.getMessage();
						System.err.println("EXCEPTION detecting Device Status: " + lastErrorText);
						displayErrorMessage(deviceName + " is OFFLINE. Please select an ONLINE device.");
						deviceField.setText("-- Select from Device Manager --");
						deviceName = null;
						updateDeviceControls();
						return;
				} 
				if(twainSource.toString()!=this.deviceName)
					resetCropFlags();
				deviceField.setText(deviceName);
				pageSizeCode = 0;
				updateDeviceControls();
				// Capabilities are requested when cropping is allowed or when no error message was
				// recorded in this call; errorMessage is cleared at the start.
				if(this.cropAllowed || errorMessage.trim().isEmpty())
					handleEvent("getDeviceCaps", "", "", "", 0, 0, 0);
				
			} catch (Exception ex) {
				lastErrorText = ex.getMessage();
				System.err.println (indent + "selectDevice(), EXCEPTION: " + lastErrorText);
				// A failure whose message starts with "Failed to select DS" is only logged; the
				// device field and acquire button keep their state, and deviceName stays the empty
				// string set above.
				if (!lastErrorText.startsWith("Failed to select DS")) {
					displayErrorMessage(lastErrorText);
					acquireButton.setEnabled(false);
					deviceField.setText("-- Select from Device Manager --");
					deviceName = null;
					updateDeviceControls();
				}
			} finally {
				// Runs on every exit, including both early returns, so the TWAIN manager is always
				// closed; an exception from close is ignored so it does not replace the selection
				// result.
				try {
					TwainManager.close();
				} catch (Exception ex) {
				}
			}
		}
		
		/**
		 *  Sets the default or user selected resolution. 
		 *  @param dpi, e.g. "100", "200" etc. 
		 */
		public final void setResolution2 (String dpi) 
		{
			// A non-numeric dpi throws NumberFormatException before the combo changes. Matching is
			// on the text: "100" to "250" select indexes 0 to 3, and anything else, even "200.0",
			// selects index 4.
			resolution = Double.parseDouble(dpi);
			ScanLog.log(indent + "setResolution(), Viewer Resolution: " + resolution);
			if(dpi.equalsIgnoreCase("100"))
				colorCombo.setSelectedIndex(0);
			else if(dpi.equalsIgnoreCase("150"))
				colorCombo.setSelectedIndex(1);
			else if(dpi.equalsIgnoreCase("200"))
				colorCombo.setSelectedIndex(2);
			else if(dpi.equalsIgnoreCase("250"))
				colorCombo.setSelectedIndex(3);
			else 
				colorCombo.setSelectedIndex(4);
		}
				
		/**
		 * Sets the preferred (default) page size.
		 * @param pageSize string, e.g. A3, A4, Letter, etc.
		 */
		public final void setPreferredPageSize2 (String pageSize) 
		{
			ScanLog.log(indent + "setPreferredPageSize(), arg: " + pageSize);
			// The default is stored even when setPageSize2 ignores the call.
			this.pageSizeDefault = pageSize;
			setPageSize2 (pageSize);
		}

		/**
		 * Set the page size as selected by the user in Scan Panel
		 * @param pageSize
		 */
		final void setPageSize2 (String pageSize) 
		{
			// Page size changes are applied only while loadingPageSize is true; otherwise
			// pageSizeCode and the combo stay unchanged.
			if (!this.loadingPageSize) 
				return;
			ScanLog.log(indent + "setPageSize(), arg: " + pageSize);
			// If no label matches, the code stays 1 and the combo shows "A4". The label and value
			// lists are parallel, and the values must be Integers.
			pageSizeCode = 1;
			pageSizeCombo.setSelectedItem("A4");
			for (int i = 0; i < pageSizeValues.size(); i++) {
				    if (pageSize.equals(pageSizeLabels.get(i))) {
				    	pageSizeCode = (Integer)pageSizeValues.get(i);
				    	pageSizeCombo.setSelectedItem(pageSize);
				    	break;
				    }
			}
			ScanLog.log(indent + "pageSize: " + pageSizeCode);
		}
		
		/**
		 * Set the image type as selected by the user in Scan Panel
		 * @param imageTypeString
		 */
		public final void setImageType2 (String imageTypeString) 
		{
			ScanLog.log(indent + "setImageType, arg: " + imageTypeString);
			this.cropMode = imageTypeString;
			// Only this entry point locks the crop mode; applyImageType alone does not.
			cropLocked = true;
			applyImageType(this.cropMode);
		}
		
		final void applyImageType (String imageTypeSel) 
		{
			// Matching is case-insensitive: C gives 2, G gives 1 and BW gives 0, with combo
			// indexes 0, 1 and 2. Any other code leaves both unchanged.
			if ("C".equalsIgnoreCase(imageTypeSel)) {
				imageType = 2;
				devComboA.setSelectedIndex(0);
			} else if ("G".equalsIgnoreCase(imageTypeSel)) {
				imageType = 1;
				devComboA.setSelectedIndex(1);
			} else if ("BW".equalsIgnoreCase(imageTypeSel)) {
				imageType = 0;
				devComboA.setSelectedIndex(2);
			}
			ScanLog.log(indent + "setImageType(), arg: " + imageTypeSel + 
					", imageType: " + imageType + ", imageTypSel: " + cropMode);
		}
		
		/**
		 * Set whether to show or hide the scanner Device UI when initiating the device
		 * @param hideUI
		 */
		public final void setHideDeviceUi (String hideUI)
		{
			// Only "N", in any case, shows the device UI; any other value hides it. The two flags
			// are always opposite.
			if(hideUI.equalsIgnoreCase("N")) {
				hideDeviceUi = !true;
				showDeviceUi = !false;
			}
			else {
				hideDeviceUi = true;
				showDeviceUi = false;
			}
			guideCheckBox.setSelected(hideDeviceUi);
			ScanLog.log(indent + "setHideDeviceUI(), Hide Device UI: " + hideUI + "/" + hideDeviceUi  + ", showDevUI: " + showDeviceUi );
		}
		
		/**
		 * Set whether the image is cropped automatically on acquire
		 * @param autoCrop
		 */
		public final void setAutoCropOnAcquire2 (String autoCrop)
		{
			ScanLog.log(indent + "setAutoCropOnAcquire(), arg: " + autoCrop);
			if(autoCrop.equalsIgnoreCase("Y"))
				autoCropBox.setSelected(true);
			
			else
				autoCropBox.setSelected(false);
		}
		
		
		/**
		 * Set whether to crop when the mouse is released
		 * @param cropMouseRel
		 */
		public final void setCropWhenMouseReleased2 (String cropMouseRel)
		{
			ScanLog.log(indent + "setCropWhenMouseReleased(), arg: " + cropMouseRel);
			// autoCropFlag is only ever set to "Y" here; other values leave it unchanged.
			if(cropMouseRel.equalsIgnoreCase("Y")) {
				cropOnReleaseBox.setSelected(true);
				this.autoCropFlag = "Y";
			}
			else
				cropOnReleaseBox.setSelected(false);
		}
		
		/**
		 * Auto start the scanning process.
		 * @param autoStart
		 */
		public final void autoStartCapture (String autoStart)
		{
			ScanLog.log(indent + "autoStartCapture, deviceStatus: " + deviceStatus + ", AutoStart: " + autoStart);
			// Capture starts only when the status is exactly "ONLINE"; the auto-crop choice is
			// passed as the text "true" or "false".
			if(autoStart.equalsIgnoreCase("Y") && this.deviceStatus.equals("ONLINE")) 
			{
				String cb = autoCropBox.isSelected() ? "true": "false" ;
				ScanLog.log(indent + "cb autoCrop: "+ cb);
				handleEvent("acquire", "new", cb, "", 0, 0, 0);
			}
			else {
				// Other statuses are skipped without a log entry.
				if(autoStart.equalsIgnoreCase("Y") && this.deviceStatus.equals("OFFLINE"))
					ScanLog.log(indent + "Unable to AutoStart Capture operation due to OFFLINE Device");
			}
		}
		
		
		/**
		 * Sets the document save format index; the format itself is always PDF.
		 * @param docFormatIndex
		 */
		public final void setDocFormat (int docFormatIndex)
		{
			// The format is always pdf, whatever index is given; the index is stored as passed,
			// without a range check.
			this.saveFormat = "pdf";
			this.saveFormatIndex = docFormatIndex;
			this.docFormat = "pdf";
			this.docFormatIndex = docFormatIndex;
		}
		
		
	} // ScanPanel

package app.docimage;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel of the document viewer with its toolbars.
 */
public final class DocumentViewerPanel extends JPanel implements ItemListener
{
	public static String statusText = "";

	ArrayList items = new ArrayList();

	static DateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm:ss");

	private static final Insets noInsets = new Insets(0, 0, 0, 0);

	String indent = "     ";

	JCheckBox compressCheckBox ;
	JComboBox leftCombo;

	JComboBox magnifierScaleBox;
	private JPanel toolbarPanel; 
	 private JPanel documentButtonsPanel; 
	 private JPanel footerPanel; 

	private JPanel bottomPanel;

	 
	private JPanel lastPanel;
	 
	private JPanel buttonPanel;

	private JPanel formatPanel; 
 

	private JPanel mainPanel; 
 

	JButton openButton = null;
	private	 JButton closeButton = null;
	 JButton printButton = null;
	private	JButton cancelButton = null;
	private	JButton copyButton = null;
	private	 JButton pasteButton = null;
	private	 JButton nextButton = null;
	private	 JButton helperButton = null;
	private	JButton zoomInButton = null;
	private	JButton zoomOutButton = null;
	private	JButton actualSizeButton = null;
	private	 JButton alignLeftButton = null;
	private	JButton addButton = null;
	private	 JButton bulletButton = null;
	private	 JButton deletePagesButton = null;
	private	JButton addBeforeButton = null;
	private	 JButton addAfterButton = null;
	private	 JButton firstPageButton = null;
	private	JButton prevPageButton = null;
	private	 JButton nextPageButton = null;
	 JButton lastPageButton = null;
	private	 JButton cropButton = null;
	private	 JButton imageButton = null;
	private	 JButton flipButton = null;
	private	 JButton colorButton = null;
	private	JButton importButton = null;
	private	 JButton refreshButton = null;
	 JButton cropButton2 = null;
	 JButton magnifierButton = null;
	 JButton cancelCropButton = null;
	 JComboBox fontFamilyCombo;
	 JComboBox colorModeCombo;

	 JTextField pageCountField;
	private	 JTextField docNameField;
	 private JTextField fileSizeField;
	private	 JTextField widthField;
	private	 JTextField heightField;
	 
	private Action actionListener;
	private	 JLabel fontLabel;
	private	 JLabel colorLabel;
	 private JLabel sizeLabel;
	private	 JLabel qualityLabel;
	 private JLabel formatLabel;
	private	JLabel documentLabel;
	 
	 private JLabel fileLabel;

	 
	 private JLabel outputLabel; 
	
	 private JLabel ofLabel;

	 private JLabel fileSizeLabel; 
	
	 private JLabel sizeLabel2; 
	
	 private JLabel captionLabel; 
	
	 private JLabel statusLabel; 
	
	 private JLabel countLabel;  
	 private JTextField headerField; 
	
	 private JTextField footerField; 
	
	 private JTextField authorField; 

	private	 JTextField rightMarginField; 

	 private JTextField fitSeparator;  
	
	 private JTextField alignField;  
	
	 private JTextField deleteSeparator; 
	
	 private JTextField addSeparator; 
	
	 private JTextField ownerPasswordField; 
	
	private	 JTextField heightField2; 
	 private JTextField borderField;  	

	 private JTextField cropField;  
	
	 private JTextField columnsField; 
	
	 private JTextField imageField;    
	
	 private JLabel leftSeparator; 
	
	 private JLabel rightSeparator;  
	
	 private JLabel cutLabel;  	
	 
	 private JLabel bottomSeparator; 
	
	 private JLabel firstSeparator; 
	
	 private JLabel fitSpacer; 
	
	 private JLabel alignLabel;
	 
	private	 JLabel deleteSpacer; 
	
	 private JLabel addSpacer;  	
	
	 private JLabel magnifierSpacer; 
	
	 private JLabel cropSpacer; 
	
	 private JLabel eighthSeparator;
	
	   /**
	    * True while toolbarPanel has been taken out of this panel by configureToolbar2(). It is a
	    * field, so the state carries over to the next call. Later steps read it to decide whether
	    * to re-add the toolbar or only change what is inside it.
	    */
	   private  boolean isRunning;
	 
	private String autoRotate; 
	
	 private String autoCrop;
	 
	 String cropAllowed;
	 
	   /**
	    * Holds the summed preferred height of the shown toolbar controls, with the gaps between
	    * them. It is rebuilt from zero on each configureToolbar2() call that reaches the end.
	    */
	   private int marginRight; 
	 
	   private String layoutMode; 
	 
	   private boolean allRowsHidden; 
	
	   /**
	    * These settings are read as "Y" or "N". Most checks below are exact and case-sensitive. A
	    * branch written as "else if (... equals("N"))" leaves its controls unchanged for any other
	    * value.
	    */
	   private  String bottomToolbarVisible; 
	 
	   private String formatRow1; 
		 private String formatRow2; 
			
		 private String formatRow3;

		private	 String fontRow; 
		 private String listRow;
		 private String alignRow; 
		 
		  private String delPageCtrlsVisible;
		  private String addPgDocCtrlsVisible;
		  private String magnifierCtrlsVisible;
		  private String cropCtrlsVisible;
			 private String cropWhenMouseRelVisible;
			 private String imageEditCtrlsVisible;
			 private String restoreOrigVisible;
			 private String clearDocVisible;
			 private String helpRow;
			 
			  private String docPanelVisible;
			  private String  docFieldVisible; 
			 private String enableDeskew;
			 private String docInfoVisible; 
				 private String enableEncryption;
			 private String enableSigning;
			 
	// Shows or hides the toolbar controls by the "Y"/"N" settings and sums the height of the shown vertical toolbar controls.
			 	private void configureToolbar2()
	{
		ImageUtils.log(indent + "configureToolbar()");
		
		    // Starting from zero means the total only counts what this call shows. An early return
		    // below leaves it at zero and skips the resize.
		    marginRight = 0;
		
		    // This is the only check that ignores case. The button panel is shown only when
		    // docPanelVisible is not "N" and at least one of the three settings is exactly "Y" in
		    // any case. Other values that are not "N" leave its visibility as it was.
		    if(!docPanelVisible.equalsIgnoreCase("N") && (!docFieldVisible.equalsIgnoreCase("N") || !enableDeskew.equalsIgnoreCase("N") || !docInfoVisible.equalsIgnoreCase("N")) ){
			if(docFieldVisible.equalsIgnoreCase("Y") || enableDeskew.equalsIgnoreCase("Y") || docInfoVisible.equalsIgnoreCase("Y") )
			   {buttonPanel.setVisible(true);}
		    }else{
		    	buttonPanel.setVisible(false);}
				
				if(enableEncryption.equals("Y") ){
					formatPanel.setVisible(true);}else{
			formatPanel.setVisible(false);}
					
					if( enableSigning.equals("Y")){lastPanel.setVisible(true);}else
							{lastPanel.setVisible(false);}	

				// With both of these "N", every later step is skipped, including the height sum
				// and the resize.
				if (autoRotate.equals("N") && bottomToolbarVisible.equals("N"))
				{
				hideToolbars();
					return;
				}
		
				// This detaches the toolbar when auto-rotate is off or both crop settings are off.
				// When autoRotate is "Y", this branch needs both crop settings "N", and the
				// re-attach branch below needs one of them "Y". So a toolbar detached here is only
				// put back on a later call.
				if((autoCrop.equals("N")&& cropAllowed.equals("N")) || (autoRotate.equals("N") ) )
				{   
				   
					toolbarPanel.remove(documentButtonsPanel);
					toolbarPanel.remove(footerPanel);
					remove(toolbarPanel);
					validate();
					repaint();
					isRunning = true;
				}

				// The open and crop buttons are only updated while the toolbar is attached.
				if (!isRunning)
				{
					if( autoCrop.equals("Y"))
					{
						openButton.setVisible(true);
						leftSeparator.setVisible(true);
					}
					else if( autoCrop.equals("N"))
					{
						openButton.setVisible(false);
						leftSeparator.setVisible(false);
					}
					if(cropAllowed.equals("Y"))
					{
						rightSeparator.setVisible(true);
						cropButton2.setVisible(true);
					}
					else
					{
						rightSeparator.setVisible(false);
						cropButton2.setVisible(false);
					}
				}

			
				// This re-attaches a toolbar detached on an earlier call. In HORIZONTAL, both
				// sub-panels are removed and only documentButtonsPanel is put back, so footerPanel
				// returns only through the branch further down.
				if((autoCrop.equals("Y")|| cropAllowed.equals("Y")) && isRunning && autoRotate.equals("Y"))
				{       
			
					if(layoutMode.equals("HORIZONTAL"))
					{
						toolbarPanel.remove(documentButtonsPanel);
						toolbarPanel.remove(footerPanel);
						toolbarPanel.add(documentButtonsPanel);
						
					}
				add(toolbarPanel,BorderLayout.NORTH);
					toolbarPanel.validate();
					toolbarPanel.repaint();
					validate();
					repaint();
					isRunning = false;
				}
				
				// Every row setting must be "N" for this to turn on. The crop-on-release setting
				// is not part of it.
				if(formatRow1.equals("N") && formatRow2.equals("N") && formatRow3.equals("N")&& fontRow.equals("N") && listRow.equals("N") && alignRow.equals("N")&& delPageCtrlsVisible.equals("N") && addPgDocCtrlsVisible.equals("N") && magnifierCtrlsVisible.equals("N") && magnifierCtrlsVisible.equals("N") && cropCtrlsVisible.equals("N") && imageEditCtrlsVisible.equals("N") && restoreOrigVisible.equals("N") && clearDocVisible.equals("N") && helpRow.equals("N"))
				{
					allRowsHidden = true;
				}
				
				// With the toolbar detached and no rows to show, the panel is hidden and the
				// height sum and resize are skipped.
				if (isRunning && allRowsHidden)
				{
					hideToolbars();
					return;
				}
				
				// The toolbar is attached but the bottom rows are off. HORIZONTAL drops the footer
				// from the toolbar, and VERTICAL hides mainPanel instead. The mainPanel choice
				// made here is overridden near the end of the method.
				if (!isRunning
						&& (bottomToolbarVisible.equals("N") || allRowsHidden))
				{ 
					if(layoutMode.equals("HORIZONTAL"))
					{
					toolbarPanel.remove(footerPanel);
					}else
					{
					
					mainPanel.setVisible(false);}
				}
				else if (isRunning
						&& (bottomToolbarVisible.equals("Y") || !allRowsHidden))
				{         
					if(layoutMode.equals("HORIZONTAL"))
					{
						
					  remove(toolbarPanel);
					toolbarPanel.add(footerPanel);
					add(toolbarPanel,BorderLayout.NORTH);
					}else
					{
						mainPanel.setVisible(true);
						mainPanel.validate();
						mainPanel.repaint();
					
					}
					
					
				}
				
				bottomPanel.validate();
				bottomPanel.repaint();
			
				validate();
				repaint();

				// Each shown button adds its preferred height plus 1. In VERTICAL, each extra
				// field adds its height plus 2. Worked example: with formatRow1 "Y", a 24-pixel
				// button and a 10-pixel field, VERTICAL gives 24+1+10+2 = 37. HORIZONTAL gives 25,
				// since its labels add nothing.
				if ( !allRowsHidden)
				{
					if (formatRow1.equals("Y"))
						{
						cancelButton.setVisible(true);
							marginRight = marginRight + (1 * cancelButton.getPreferredSize().height) + 1;
						if (layoutMode.equals("HORIZONTAL"))
							{
							cutLabel.setVisible(true);
							}
						else
						  {
							footerField.setVisible(true);
							marginRight = marginRight + footerField.getPreferredSize().height + 2;
						  }
						}
					else if (formatRow1.equals("N"))
					         {
						      cancelButton.setVisible(false);
						      cutLabel.setVisible(false);
						      footerField.setVisible(false);
					         }
					
					if (formatRow2.equals("Y"))
							{
						      copyButton.setVisible(true);
							marginRight = marginRight + ( copyButton.getPreferredSize().height) + 1;
							}
							else if (formatRow2.equals("N"))
							         {
								        copyButton.setVisible(false);
							         }
					
					
					if (formatRow3.equals("Y"))
					{
						pasteButton.setVisible(true);
						marginRight = marginRight + ( pasteButton.getPreferredSize().height) + 1;
					}
					else if (formatRow3.equals("N"))
					         {
						      pasteButton.setVisible(false);
					         }
					
					if (formatRow2.equals("N") && formatRow3.equals("N"))
							{
						bottomSeparator.setVisible(false);
						
							authorField.setVisible(false);
							}
					else if (formatRow2.equals("Y") || formatRow3.equals("Y"))
					         {
						if (layoutMode.equals("HORIZONTAL"))
							{
							bottomSeparator.setVisible(true);}
						else
						  {authorField.setVisible(true);
							marginRight = marginRight + authorField.getPreferredSize().height + 2;}
					         }
					
					if (fontRow.equals("Y"))
					{
						colorModeCombo.setVisible(true);
						marginRight = marginRight + colorModeCombo.getPreferredSize().height
								+ 6;
						nextButton.setVisible(true);
						helperButton.setVisible(true);
						// Two buttons are counted from the height of the first. This assumes
						// helperButton is as tall as nextButton. The other groups below use the
						// same pattern.
						marginRight = marginRight + (2 * nextButton.getPreferredSize().height) + 2;
						
						
						
						if (layoutMode.equals("HORIZONTAL"))
						{
							fontLabel.setVisible(true);
							firstSeparator.setVisible(true);
						}
						else
						{
							headerField.setVisible(true);
							marginRight = marginRight + headerField.getPreferredSize().height
									+ 1;
							rightMarginField.setVisible(true);
							marginRight = marginRight + rightMarginField.getPreferredSize().height
									+ 2;
						
						}
					}else if (fontRow.equals("N"))
					         {
						      fontLabel.setVisible(false);
						      headerField.setVisible(false);
						      colorModeCombo.setVisible(false);
						      nextButton.setVisible(false);
						      helperButton.setVisible(false);
						      firstSeparator.setVisible(false);
						    rightMarginField.setVisible(false);
					         }
					
					
					
					if (listRow.equals("Y"))
					{
						zoomInButton.setVisible(true);
						zoomOutButton.setVisible(true);
						actualSizeButton.setVisible(true);
						// Three buttons: 3 * height + 3. For example, 3 * 24 + 3 = 75.
						marginRight = marginRight + (3 * zoomInButton.getPreferredSize().height) + 3;
						
						
						if (layoutMode.equals("HORIZONTAL"))
						fitSpacer.setVisible(true);
						else
						{ fitSeparator.setVisible(true);
						marginRight = marginRight + fitSeparator.getPreferredSize().height + 2;
						}
					}else if (listRow.equals("N"))
					         {
						      zoomInButton.setVisible(false);
						      zoomOutButton.setVisible(false);
						      actualSizeButton.setVisible(false);
						      fitSpacer.setVisible(false);
						      fitSeparator.setVisible(false);
					         }
					
					
					if (alignRow.equals("Y"))
					{
						alignLeftButton.setVisible(true);
						addButton.setVisible(true);
						marginRight = marginRight + (2 * alignLeftButton.getPreferredSize().height) + 2;
						if (layoutMode.equals("HORIZONTAL"))
						alignLabel.setVisible(true);
						else
						{alignField.setVisible(true);
						marginRight = marginRight + alignField.getPreferredSize().height + 2;
						}
					}
					else if (alignRow.equals("N"))
					         {
						      alignLeftButton.setVisible(false);
						      addButton.setVisible(false);
						      alignLabel.setVisible(false);
						      alignField.setVisible(false);
					         }
					
					if (delPageCtrlsVisible.equals("Y"))
					{
						bulletButton.setVisible(true);
						deletePagesButton.setVisible(true);
						marginRight = marginRight + (2 * bulletButton.getPreferredSize().height) + 2;
						if (layoutMode.equals("HORIZONTAL"))
						deleteSpacer.setVisible(true);
						else {
						deleteSeparator.setVisible(true);
						marginRight = marginRight + deleteSeparator.getPreferredSize().height + 2;
						}
					}
					else if (delPageCtrlsVisible.equals("N"))
					         {
						      bulletButton.setVisible(false);
						      deletePagesButton.setVisible(false);
						      deleteSpacer.setVisible(false);
						      deleteSeparator.setVisible(false);
					         }
					
					
					if (addPgDocCtrlsVisible.equals("Y"))
					{
						addBeforeButton.setVisible(true);
						addAfterButton.setVisible(true);
						marginRight = marginRight + (2 * addBeforeButton.getPreferredSize().height) + 2;
						if (layoutMode.equals("HORIZONTAL"))
						addSpacer.setVisible(true);
						else{
						addSeparator.setVisible(true);}
					}
					else if (addPgDocCtrlsVisible.equals("N"))
					         {
						      addBeforeButton.setVisible(false);
						      addAfterButton.setVisible(false);
						      addSpacer.setVisible(false);
						      addSeparator.setVisible(false);
					         }
					
					
					
					if (magnifierCtrlsVisible.equals("Y"))
					{
						magnifierButton.setVisible(true);
						marginRight = marginRight + magnifierButton.getPreferredSize().height + 1;
						magnifierScaleBox.setVisible(true);
						leftCombo.setVisible(true);
						marginRight = marginRight + (2 * leftCombo.getPreferredSize().height) + 2;
						if (layoutMode.equals("HORIZONTAL"))
						{
						sizeLabel.setVisible(true);
						qualityLabel.setVisible(true);
						magnifierSpacer.setVisible(true);
						}else
						{
						ownerPasswordField.setVisible(true);
						heightField2.setVisible(true);
						marginRight = marginRight + (2 * ownerPasswordField.getPreferredSize().height) + 2;
						borderField.setVisible(true);
						marginRight = marginRight + borderField.getPreferredSize().height + 2;
						}
					}
					else if (magnifierCtrlsVisible.equals("N"))
					         {
						      magnifierButton.setVisible(false);
						      sizeLabel.setVisible(false);
						      qualityLabel.setVisible(false);
						      ownerPasswordField.setVisible(false);
						      heightField2.setVisible(false);
						      leftCombo.setVisible(false);
						      magnifierScaleBox.setVisible(false);
						      magnifierSpacer.setVisible(false);
						      borderField.setVisible(false);
					         }
					
					if (cropCtrlsVisible.equals("Y"))
					{
						cancelCropButton.setVisible(true);
						compressCheckBox.setVisible(true);
						cropButton.setVisible(true);
						marginRight = marginRight + (2 * cancelCropButton.getPreferredSize().height) + 2;
						marginRight = marginRight + compressCheckBox.getPreferredSize().height
								+ 1;
						if (layoutMode.equals("HORIZONTAL"))
						{
							colorLabel.setVisible(true);
							formatLabel.setVisible(true);
							cropSpacer.setVisible(true);
						}
						else
						{
							cropField.setVisible(true);
							columnsField.setVisible(true);
							}
					}
					else if (cropCtrlsVisible.equals("N"))
					         {
						      colorLabel.setVisible(false);
						      formatLabel.setVisible(false);
						      cropField.setVisible(false);
						      cancelCropButton.setVisible(false);
						      compressCheckBox.setVisible(false);
						      cropButton.setVisible(false);
						      cropSpacer.setVisible(false);
						      columnsField.setVisible(false);
					         }
					
				
					// This runs after the crop group and overrides the visibility it set for
					// formatLabel, cropField and compressCheckBox. It has an effect only when
					// cropCtrlsVisible is "Y". In VERTICAL, cropField's height is added here, not
					// in the crop group.
					if (cropCtrlsVisible.equals("Y") && cropWhenMouseRelVisible.equals("Y"))
					         {
									if (layoutMode.equals("HORIZONTAL"))
									{
										formatLabel.setVisible(true);}else{
									cropField.setVisible(true);
									marginRight = marginRight + cropField.getPreferredSize().height
											+ 1;}
								
								compressCheckBox.setVisible(true);
						         }
					else if (cropCtrlsVisible.equals("Y") && cropWhenMouseRelVisible.equals("N"))
			         {
								
										formatLabel.setVisible(false);
								cropField.setVisible(false);
								compressCheckBox.setVisible(false);
								}
				
					if (imageEditCtrlsVisible.equals("Y"))
					         {
								imageButton.setVisible(true);
								flipButton.setVisible(true);
								colorButton.setVisible(true);
								importButton.setVisible(true);
								refreshButton.setVisible(true);
								marginRight = marginRight + (4 * imageButton.getPreferredSize().height) + 4;
								if (layoutMode.equals("HORIZONTAL"))
									eighthSeparator.setVisible(true);
                                 else{imageField.setVisible(true);
								marginRight = marginRight + imageField.getPreferredSize().height + 2;}
						         }
					else if (imageEditCtrlsVisible.equals("N"))
			         {
								imageButton.setVisible(false);
								flipButton.setVisible(false);
								colorButton.setVisible(false);
								importButton.setVisible(false);
								refreshButton.setVisible(false);
								eighthSeparator.setVisible(false);
								imageField.setVisible(false);
								}
					// This comes after the image edit group, so this setting decides
					// refreshButton's final visibility.
					if (restoreOrigVisible.equals("Y"))
			         {
								refreshButton.setVisible(true);
								marginRight = marginRight + refreshButton.getPreferredSize().height + 1;
						         }
						else if (restoreOrigVisible.equals("N"))
			         {
								refreshButton.setVisible(false);
								}
					// Unlike the rows above, any value other than "Y" hides the button.
					if (clearDocVisible.equals("Y"))
			         {
						closeButton.setVisible(true);
						marginRight = marginRight + closeButton.getPreferredSize().height + 1;
						         }
					else {closeButton.setVisible(false);}
					  
					if (helpRow.equals("Y"))
			         {
						printButton.setVisible(true);
						marginRight = marginRight + printButton.getPreferredSize().height + 1;
						        
					}else  printButton.setVisible(false);
					  }
						
				// These three groups use an exact "Y" check, and any other value hides them. This
				// is unlike the case-insensitive check on the same settings at the top.
				if(docFieldVisible.equals("Y")  )
				{
				 
					documentLabel.setVisible(true);
					docNameField.setVisible(true);
					fileLabel.setVisible(true);
				}
				else
				{
				
					documentLabel.setVisible(false);
					docNameField.setVisible(false);
					fileLabel.setVisible(false);
				}
				
				if( enableDeskew.equals("Y"))
				{
					 
					firstPageButton.setVisible(true);
					prevPageButton.setVisible(true);
					nextPageButton.setVisible(true);
					lastPageButton.setVisible(true);
					fontFamilyCombo.setVisible(true);
					outputLabel.setVisible(true);
						ofLabel.setVisible(true);
						pageCountField.setVisible(true);
				}
				else
				{
					
					firstPageButton.setVisible(false);
					prevPageButton.setVisible(false);
					nextPageButton.setVisible(false);
					lastPageButton.setVisible(false);
					fontFamilyCombo.setVisible(false);
					 outputLabel.setVisible(false);
						ofLabel.setVisible(false);
						
						 pageCountField.setVisible(false);
				}
				
				if( docInfoVisible.equals("Y"))
				{
					fileSizeLabel.setVisible(true);
					fileSizeField.setVisible(true);
					sizeLabel2.setVisible(true);
						widthField.setVisible(true);
						statusLabel.setVisible(true);
						captionLabel.setVisible(true);
						heightField.setVisible(true);
						countLabel.setVisible(true);
				}
				else
				{
					fileSizeLabel.setVisible(false);
					fileSizeField.setVisible(false);
					sizeLabel2.setVisible(false);
					widthField.setVisible(false);
					statusLabel.setVisible(false);
					captionLabel.setVisible(false);
					heightField.setVisible(false);
					countLabel.setVisible(false);}
				
				   // This decides mainPanel's final visibility. It is shown only in VERTICAL with
				   // at least one row, and any other layoutMode value hides it.
				   if( layoutMode.equals("VERTICAL") && !allRowsHidden  ){
					   mainPanel.setVisible(true);
					   footerPanel.validate();
						footerPanel.repaint();
						mainPanel.validate();
						mainPanel.repaint();
					   }else{mainPanel.setVisible(false);}

				// This adds one more pixel to the total before it is logged and used for the
				// resize.
				marginRight = marginRight + 1;
				ImageUtils.log(indent + "Actual VertTbar Height of shown controls: "
						+ marginRight);
			
			
				// This must come after the height sum, so the panels are sized from the final
				// marginRight.
				resizeViewerPanels2("configureToolbar()");
		
	}
	
	/**
	 * anImageOff is the base name of the icons. Both "/icons/<name>.gif" and
	 * "/icons/<name>_off.gif" must exist on the classpath, because getResource returns null for a
	 * missing file and the ImageIcon constructor does not accept null. Pass -1 as mnemonic for
	 * none.
	 */
	private JButton createButton(String anImageOff, String aCommand, int mnemonic, String aToolTip)
    {
        // Create and initialize the button.
        JButton aButton = new JButton();
        aButton.setActionCommand(aCommand);
        aButton.setToolTipText(aToolTip);
        // With no margin, the button is sized to its icon.
        aButton.setMargin(noInsets);
        aButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        if (mnemonic != -1) {
            aButton.setMnemonic(mnemonic);
        }

        // Registers whatever actionListener holds at this moment. Swing ignores a null listener,
        // so buttons made before actionListener is assigned never fire it.
        aButton.addActionListener(actionListener);
      
        String res = "/icons/"+anImageOff+".gif";
        URL imgURL = DocumentViewerPanel.class.getResource(res);
        aButton.setIcon(new ImageIcon(imgURL));
        
        res = "/icons/"+anImageOff+"_off.gif";
        imgURL = DocumentViewerPanel.class.getResource(res);
        // Swing shows this icon while the button is disabled.
        aButton.setDisabledIcon(new ImageIcon(imgURL));
        
        return aButton;
    }
}

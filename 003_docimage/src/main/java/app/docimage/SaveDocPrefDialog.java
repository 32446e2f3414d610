/*
 * Builds and shows a modal window for choosing how documents are saved, with one column for
 * single-page output (format, compression, quality) and one for multi-page output, whose format is
 * fixed to tif. The constructor reads the current choices from the owning DocumentViewerPanel,
 * which also supplies the option arrays, font and log indent, and it blocks until the window is
 * closed. Listener objects receive this dialog and the owner, and setSinglePageDocPrefSettings
 * refills the single-page compression and quality lists for a newly chosen format.
 */
package app.docimage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

final class SaveDocPrefDialog extends JDialog {
	/**
	 * Every widget is placed in this separate JDialog, owned by this instance, rather than in this
	 * JDialog itself; its content pane, bounds and visibility are the ones that matter.
	 */
	JDialog         dialog            = new JDialog(this,true);
	private JPanel  mainPanel         = new JPanel( new BorderLayout() );
	private JPanel  singlePagePanel   = new JPanel();
	private JPanel  multiPagePanel    = new JPanel();
	private JPanel  buttonPanel       = new JPanel( new BorderLayout() );
	private JPanel  buttonBox         = new JPanel();
	
	/**
	 * These are left package-visible; setSinglePageDocPrefSettings reads and refills them through
	 * a passed instance.
	 */
	JComboBox       singleFormatCombo, singleCompressionCombo, 
			        singleQualityCombo, multiCompressionCombo, 
			        multiQualityCombo;
	
    private int		dialogHeight      = 250;
    /**
     * True only while setSinglePageDocPrefSettings empties combos (and, for tif, while it refills
     * and selects the compression list); it stays false throughout the constructor.
     */
    boolean         updatingItems;

    /**
     * Source of every current setting and option array; the constructor also writes
     * multiPageFormat back to it.
     */
    final DocumentViewerPanel owner;

	/**
	 * Preconditions: singlePageFormat must be non-null, and each one-based type and quality value
	 * must be at least 1 and no larger than the array it indexes, or the log or setSelectedIndex
	 * call throws.
	 */
	private SaveDocPrefDialog(DocumentViewerPanel owner, byte marker) {
		super();

		this.owner = owner;

		// create main panel
		mainPanel.setBorder( BorderFactory.createEmptyBorder(15,10,5,10) );

	    // create and configure dialog
		dialog.setTitle( "Save Document Preferences" );
		// The leading slash makes the resource path absolute on the classpath, independent of the
		// package of DocumentViewerPanel.
		URL imgURL       = DocumentViewerPanel.class.getResource( "/icons/saveDlg.gif" );
		dialog.setIconImage( new ImageIcon( imgURL ).getImage() );
		dialog.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
		dialog.setResizable( false );
		// Fixed placement: 670 wide and dialogHeight (250) tall at 50,153; with
		// setResizable(false) the user cannot enlarge it.
		dialog.setBounds( 50, 153, 670, dialogHeight );
		((JPanel)dialog.getContentPane()).setBorder( BorderFactory.createLineBorder( Color.DARK_GRAY ) );

		// Set up for single page format panel 
		// set size and border of single page panel 
		singlePagePanel.setPreferredSize( new Dimension(320, 100) );
		singlePagePanel.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
		// set title of single page panel
		TitledBorder singlePageBorder = new TitledBorder( " One Page Setting" );
		singlePageBorder.setTitleColor(Color.BLUE); 
		singlePageBorder.setTitleJustification(TitledBorder.LEFT);
		singlePageBorder.setTitlePosition(TitledBorder.TOP);
		// This replaces the line border set just above, so only the titled border is shown; the
		// same happens for the multi-page panel.
		singlePagePanel.setBorder( singlePageBorder ) ;

		// set one page selection document format options component
		JPanel singleFormatRow = new JPanel();
		singleFormatRow.setLayout( new BoxLayout( singleFormatRow, BoxLayout.X_AXIS) );
		singleFormatRow.setBorder( BorderFactory.createEmptyBorder(3,0,3,0) );
		singleFormatRow.add( new JLabel( "    Document Format: " ) );
		singleFormatCombo = new JComboBox( owner.bitmapFormats );
		// The prototype string fixes the preferred width at what 17 characters need, whatever the
		// longest option is.
		singleFormatCombo.setPrototypeDisplayValue( "xxxxxxxxxxxxxxxxx" );
		// Capping the maximum at the preferred size keeps the X_AXIS BoxLayout from stretching the
		// combo across the row; the same pair repeats for every combo below.
		singleFormatCombo.setMaximumSize( singleFormatCombo.getPreferredSize() );
		singleFormatCombo.setFont( owner.labelFont );
		singleFormatRow.add( singleFormatCombo );
		singlePagePanel.add( singleFormatRow );
		// Selected before the listener is attached, so the initial choice does not reach
		// SinglePageFormatListener.
		singleFormatCombo.setSelectedItem( owner.singlePageFormat );
		ImageUtils.log( owner.indent+"Single Page Format: "+owner.singlePageFormat );
		singleFormatCombo.addActionListener( new SinglePageFormatListener( this, owner ) );

		// set one page selection compression options component
		JPanel singleCompressionRow = new JPanel();
		singleCompressionRow.setLayout( new BoxLayout( singleCompressionRow, BoxLayout.X_AXIS) );
		singleCompressionRow.setBorder( BorderFactory.createEmptyBorder(3,0,3,0) );
		singleCompressionRow.add( new JLabel( "Compression Type: " ) );
		// singlePageCompType is one-based, so value 1 selects index 0. It must lie between 1 and the option
		// array's length.
		if( owner.singlePageFormat.toLowerCase().startsWith( "tif" ) ) {
			ImageUtils.log( owner.indent+"CompTyp: "+owner.compressionOptions[owner.singlePageCompType -1] );
			singleCompressionCombo = new JComboBox( owner.compressionOptions );
			singleCompressionCombo.setSelectedIndex( (owner.singlePageCompType -1) );
			singleCompressionCombo.setEnabled( true );
		} else {
			// The log reads notApplicable[singlePageCompType - 1], so notApplicable needs at least
			// singlePageCompType entries even though index 0 is selected.
			ImageUtils.log( owner.indent+"CompTyp: "+owner.notApplicable[ (owner.singlePageCompType -1) ] );
			singleCompressionCombo = new JComboBox( owner.notApplicable );
			// Other formats show the not-applicable list fixed at its first entry and greyed out.
			singleCompressionCombo.setSelectedIndex( 0 );
			singleCompressionCombo.setEnabled( false );
		}
		singleCompressionCombo.setPrototypeDisplayValue( "xxxxxxxxxxxxxxxxx" );
		singleCompressionCombo.setMaximumSize( singleCompressionCombo.getPreferredSize() );
		singleCompressionCombo.setFont( owner.labelFont );
		singleCompressionRow.add( singleCompressionCombo );
		singlePagePanel.add( singleCompressionRow );
		// Attached after the initial selection, so that selection does not reach
		// SingleCompressionListener.
		singleCompressionCombo.addActionListener( new SingleCompressionListener( this, owner ) );

		// set one page selection compression quality /ratio component
		JPanel singleQualityRow = new JPanel();
		singleQualityRow.setLayout( new BoxLayout( singleQualityRow, BoxLayout.X_AXIS) );
		singleQualityRow.setBorder( BorderFactory.createEmptyBorder(3,0,3,0) );
		singleQualityRow.add( new JLabel( "      Quality / Ratio: " ) );
		// The quality list is chosen by format: exactly pdf in any case gets ocrOptions, a format
		// whose lowercase form starts with tif (tif, TIFF, tiff) gets qualityOptions, and anything
		// else gets a disabled notApplicable list.
		if( owner.singlePageFormat.equalsIgnoreCase( "pdf" ) ) {
			singleQualityCombo = new JComboBox( owner.ocrOptions );
			// singlePageCompQuality is one-based as well: value 3 selects index 2 of whichever list is
			// shown.
			ImageUtils.log( owner.indent+"CompQlty: "+owner.ocrOptions[ (owner.singlePageCompQuality-1) ] );
			singleQualityCombo.setSelectedIndex( (owner.singlePageCompQuality -1) );
			singleQualityCombo.setEnabled( true );
		} else if( owner.singlePageFormat.toLowerCase().startsWith( "tif" )) {
			// For tif both singlePageCompType and singlePageCompQuality are applied; with compType
			// 2 the saved quality is still selected, but the combo is disabled.
			singleQualityCombo = new JComboBox( owner.qualityOptions );
			ImageUtils.log( owner.indent+"CompQlty: "+owner.qualityOptions[ (owner.singlePageCompQuality -1) ] );
			singleQualityCombo.setSelectedIndex( (owner.singlePageCompQuality -1) );
			// Quality is offered only with the first compression option, singlePageCompType 1.
			if( owner.singlePageCompType == 1 ) singleQualityCombo.setEnabled( true );
			else singleQualityCombo.setEnabled( false );
		} else {
			singleQualityCombo = new JComboBox( owner.notApplicable );
			// This log indexes notApplicable with singlePageCompQuality, so that array must be long
			// enough for it too.
			ImageUtils.log( owner.indent+"CompQlty: "+owner.notApplicable[ (owner.singlePageCompQuality -1) ] );
			singleQualityCombo.setSelectedIndex( 0 );
			singleQualityCombo.setEnabled( false );
		}
		singleQualityCombo.setPrototypeDisplayValue( "xxxxxxxxxxxxxxxxx" );
		singleQualityCombo.setMaximumSize( singleQualityCombo.getPreferredSize() );
		singleQualityCombo.setFont( owner.labelFont );
		singleQualityRow.add( singleQualityCombo );
		singlePagePanel.add( singleQualityRow );

		// Set up for multiple page format panel 
		// set size and border of multiple page panel 
		multiPagePanel.setPreferredSize( new Dimension(320, 100) );
		multiPagePanel.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
		// set title of multiple page panel
		TitledBorder multiPageBorder = new TitledBorder( " Multiple Pages Setting" );
		multiPageBorder.setTitleColor( Color.BLUE ); 
		multiPageBorder.setTitleJustification( TitledBorder.LEFT );
		multiPageBorder.setTitlePosition( TitledBorder.TOP );
		multiPagePanel.setBorder( multiPageBorder );

		// set multi page format options component
		JPanel multiFormatRow = new JPanel();
		multiFormatRow.setLayout( new BoxLayout( multiFormatRow,BoxLayout.X_AXIS ) );
		multiFormatRow.setBorder( BorderFactory.createEmptyBorder(3,0,3,0) );
		multiFormatRow.add( new JLabel("  Document Format: " ) );
		// The multi-page format is shown as read-only text, four columns wide, instead of a combo,
		// since there is no choice to make.
		JTextField tiffField = new JTextField( 4 );
		tiffField.setEditable( false );
		tiffField.setMaximumSize( tiffField.getPreferredSize() );
		tiffField.setHorizontalAlignment(JTextField.CENTER);
		tiffField.setFont( owner.labelFont );
		tiffField.setText( "tif" );
		multiFormatRow.add( tiffField );
		multiPagePanel.add( multiFormatRow );
		// The multi-page format is fixed to tif, so the multiPageFormat tests below take the tif
		// branches.
		owner.multiPageFormat = "tif";

		// set multi page compression options component
        JPanel multiCompressionRow = new JPanel();
        multiCompressionRow.setLayout( new BoxLayout( multiCompressionRow,BoxLayout.X_AXIS ) );
        multiCompressionRow.setBorder( BorderFactory.createEmptyBorder(3,0,3,0) );
        multiCompressionRow.add( new JLabel( "Compression Type: " ) );
		if( owner.multiPageFormat.toLowerCase().startsWith( "tif" )) {
			// multiPageCompType and multiPageCompQuality are one-based indexes, like singlePageCompType.
			ImageUtils.log( owner.indent+"CompTyp: "+owner.compressionOptions[ (owner.multiPageCompType-1) ] );
			multiCompressionCombo = new JComboBox( owner.compressionOptions );
			// With multiPageCompType 3, for example, index 2 of compressionOptions is selected.
			multiCompressionCombo.setSelectedIndex( (owner.multiPageCompType-1) );
			multiCompressionCombo.setEnabled( true );
		}else {
			ImageUtils.log( owner.indent+"CompTyp: "+owner.notApplicable[ (owner.multiPageCompType-1) ] );
			multiCompressionCombo = new JComboBox( owner.notApplicable );
			multiCompressionCombo.setSelectedIndex( 0 );
			multiCompressionCombo.setEnabled( false );
		}
		multiCompressionCombo.setPrototypeDisplayValue( "xxxxxxxxxxxxxxxxx" );
		multiCompressionCombo.setMaximumSize( multiCompressionCombo.getPreferredSize() );
		multiCompressionCombo.setFont( owner.labelFont );
		multiCompressionRow.add( multiCompressionCombo );
		multiPagePanel.add( multiCompressionRow );
		// Attached after the initial selection, so that selection does not reach
		// MultiCompressionListener.
		multiCompressionCombo.addActionListener( new MultiCompressionListener( this, owner ) );

		// set multi page compression quality / ratio component
        JPanel multiQualityRow = new JPanel();
        multiQualityRow.setLayout( new BoxLayout( multiQualityRow,BoxLayout.X_AXIS ) );
        multiQualityRow.setBorder( BorderFactory.createEmptyBorder(3,0,3,0) );
        multiQualityRow.add( new JLabel( "      Quality / Ratio: " ) );
		if( owner.multiPageFormat.equalsIgnoreCase( "pdf" ) ) {
			multiQualityCombo = new JComboBox( owner.ocrOptions );
			ImageUtils.log( owner.indent+"CompQlty: "+owner.ocrOptions[ (owner.multiPageCompQuality-1) ] );
			multiQualityCombo.setSelectedIndex( (owner.multiPageCompQuality-1) );
			multiQualityCombo.setEnabled( true );
		} else {
			// Taken here because multiPageFormat is tif; quality is enabled only when
			// multiPageCompType is 1, the same rule as the single-page column.
			multiQualityCombo = new JComboBox( owner.qualityOptions );
			ImageUtils.log( owner.indent+"CompQlty: "+owner.qualityOptions[ (owner.multiPageCompQuality-1) ] );
			multiQualityCombo.setSelectedIndex( (owner.multiPageCompQuality-1) );
			if( owner.multiPageCompType == 1 ) multiQualityCombo.setEnabled( true );
			else multiQualityCombo.setEnabled( false );
		}
		multiQualityCombo.setPrototypeDisplayValue( "xxxxxxxxxxxxxxxxx" );
		multiQualityCombo.setMaximumSize( multiQualityCombo.getPreferredSize() );
		multiQualityCombo.setFont( owner.labelFont );
		multiQualityRow.add( multiQualityCombo);
		multiPagePanel.add( multiQualityRow );

		// add panels to dialog
		mainPanel.add( singlePagePanel, BorderLayout.WEST );
		mainPanel.add( multiPagePanel, BorderLayout.CENTER );
		mainPanel.add( buttonPanel, BorderLayout.SOUTH );
		buttonPanel.setBorder( BorderFactory.createEmptyBorder(5,0,5,0) );
		JButton OKButton     = new JButton( "Set" );
		imgURL       = DocumentViewerPanel.class.getResource( "/icons/OK.gif" );
		OKButton.setIcon( new ImageIcon( imgURL ));
		JButton cancelButton = new JButton( "Close" );
		imgURL       = DocumentViewerPanel.class.getResource( "/icons/cancel.gif");
		cancelButton.setIcon(new ImageIcon( imgURL ))   ;
		// Set and Close each get a listener bound to this dialog and the owner; what they do is
		// decided in those listener classes.
		OKButton.addActionListener( new SaveFormatOkListener( this, owner ) );
		cancelButton.addActionListener( new CancelListener( this, owner ) );
		buttonBox.add( OKButton );
		buttonBox.add( cancelButton );
		buttonPanel.add( buttonBox, BorderLayout.CENTER );
		// Content goes into the inner dialog's content pane, whose dark grey line border was set
		// earlier.
		dialog.getContentPane().add( mainPanel );
        // On an APPLICATION_MODAL dialog this call blocks until the dialog is hidden, so
        // everything must be built before it, and code after the constructor call runs only once
        // the window is closed.
        dialog.setVisible( true );
	}

	/**
	 * Package entry point that delegates to the private constructor with a marker of 0.
	 */
	SaveDocPrefDialog(DocumentViewerPanel owner) {
		this( owner, (byte)0 );
	}

	// refills the single page compression and quality choices for the selected format
	static void setSinglePageDocPrefSettings(SaveDocPrefDialog prefDialog) {
		// The method is static, so the target dialog arrives as a parameter; self is only a
		// shorter name for it.
		SaveDocPrefDialog self = prefDialog;
		// A selection is required: with nothing selected, getSelectedItem returns null and
		// toString throws. The string form is compared case-insensitively below.
		String fmt = prefDialog.singleFormatCombo.getSelectedItem().toString();
		ImageUtils.log( self.owner.indent+"setSinglePageDocPrefSettings(), fmt: "+fmt+", saveSingleImgFormat: "+self.owner.singlePageFormat );
		// Pdf gets the OCR quality list, whatever format was stored. Index 2 below needs at least
		// three ocrOptions.
		if( fmt.equalsIgnoreCase( "pdf" ) ) {
			// updatingItems is raised only around removeAllItems here and cleared before the lists
			// are refilled, so adding items and selecting index 2 happen with the flag false.
			self.updatingItems = true;
			self.singleCompressionCombo.removeAllItems();
			self.singleQualityCombo.removeAllItems();
			self.updatingItems = false;
			for( String item : self.owner.notApplicable ) {
				self.singleCompressionCombo.addItem( item );
			}
			// For pdf the compression combo gets the not-applicable list and is disabled.
			self.singleCompressionCombo.setEnabled( false );
			for( String item : self.owner.ocrOptions ) {
				self.singleQualityCombo.addItem( item );
			}
			self.singleQualityCombo.setSelectedIndex( 2 );
			self.singleQualityCombo.setEnabled( true );
			return;
		}
		// Example: a selected format of TIFF lowercases to tiff and takes this branch.
		if( fmt.toLowerCase().startsWith( "tif" ) ) {
			// Unlike the pdf branch, the flag stays true while the compression list is refilled
			// and set to index 0, and it drops only before the quality list is refilled.
			self.updatingItems = true;
			self.singleCompressionCombo.removeAllItems();
			for( String item : self.owner.compressionOptions ) {
				self.singleCompressionCombo.addItem( item );
			}
			// Index 0 matches compType 1, the value for which the constructor enables quality, so
			// enabling both combos below is consistent with that rule.
			self.singleCompressionCombo.setSelectedIndex( 0 );
			self.singleQualityCombo.removeAllItems();
			self.updatingItems = false;
			for( String item : self.owner.qualityOptions ) {
				self.singleQualityCombo.addItem( item );
			}
			// Quality defaults to index 1, the second entry of qualityOptions, so that array needs
			// at least two items.
			self.singleQualityCombo.setSelectedIndex( 1 );
			self.singleCompressionCombo.setEnabled( true );
			self.singleQualityCombo.setEnabled( true );
			return;
		}
		// Every other format: both combos are emptied under the flag, refilled from the same
		// notApplicable array and disabled.
		self.updatingItems = true;
		self.singleCompressionCombo.removeAllItems();
		self.singleQualityCombo.removeAllItems();
		self.updatingItems = false;
		for( String item : self.owner.notApplicable ) {
			self.singleCompressionCombo.addItem( item );
			self.singleQualityCombo.addItem( item );
		}
		self.singleCompressionCombo.setEnabled( false );
		self.singleQualityCombo.setEnabled( false );
	}

}

/*
 * Saves a chosen page range of the current document into a folder through the applet's image
 * manager, wrapped in a PrivilegedAction. run writes the request to the image log first, then
 * brackets the save with the applet's shared processCompleted flag. Page bounds travel as the
 * strings given, with no parsing here.
 */
package app.docimage;

import java.security.PrivilegedAction;
import java.util.Date;

final class SaveDocumentAction implements PrivilegedAction
{

    //------------
    // INSTANCE DATA
    //------------

    private String folder;
    private String fileName;
    private String startPage;
    private String endPage;
    private EIM_Applet applet;
   
    //------------
    // CONSTRUCTOR
    //------------

    SaveDocumentAction (EIM_Applet applet, String folder, String fileName, String startPage, String endPage)
    {
    	this.applet = applet;
        this.folder = folder;
        this.fileName = fileName;
        this.startPage = startPage;
        this.endPage = endPage;
     }
    
    @Override
    public final Object run()
    {
        
        try
        {
        	ImageUtils.log("\n" + EIM_Applet.timeFormat.format(new Date()) + EIM_Applet.indent + "EIS_saveDocLNF(), Folder: " + folder + ", Filename: " + fileName + ", Start Page: " + startPage + ", End Page: " + endPage);
        	// The flag drops to "N" before the save and rises to "Y" only if saveDocumentPages
        	// returns normally; on an exception it stays "N", which is the only trace of the
        	// outcome because run always returns null.
        	applet.processCompleted = "N";
    		applet.imageManager.saveDocumentPages(folder, fileName, startPage, endPage);
    		applet.processCompleted = "Y";

        }
        catch (Exception e)
        {
        	System.err.println("EIS_saveDocLNF, EXCEPTION: " + e.getMessage());
        
        }
        
        return null;
    }
    
}

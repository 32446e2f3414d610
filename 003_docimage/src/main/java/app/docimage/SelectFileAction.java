/*
 * Runs the image manager's "EIS_selectFile" event for "nonPDFImageFiles" inside a PrivilegedAction
 * and returns handleEvent's result unchanged.
 */
package app.docimage;

import java.security.PrivilegedAction;

final class SelectFileAction implements PrivilegedAction
{

    //------------
    // INSTANCE DATA
    //------------

	private EIM_Applet applet;
   
    //------------
    // CONSTRUCTOR
    //------------

    SelectFileAction (EIM_Applet applet)
    {
    	this.applet = applet;
     }
    
    @Override
    public final Object run()
    {
    	return (applet.imageManager.handleEvent("EIS_selectFile", "nonPDFImageFiles", "", "", 0, 0, 0));
    }
    
}

/*
 * Runs the applet's image manager open call for one file name inside a PrivilegedAction, so it can
 * execute under AccessController.doPrivileged with this code's permissions.
 */
package app.docimage;

import java.security.PrivilegedAction;

final class OpenFileAction implements PrivilegedAction
{

    //------------
    // INSTANCE DATA
    //------------

    private String fileName;
    private EIM_Applet applet;
   
    //------------
    // CONSTRUCTOR
    //------------

    OpenFileAction (EIM_Applet applet, String fileName)
    {
    	this.applet = applet;
        this.fileName = fileName;
     }
    
    @Override
    public final Object run()
    {
        
        try
        {
        	applet.imageManager.openFilename2(fileName, "N", applet.docSource);
        }
        catch (Exception e)
        {
        	// Failures are only printed, never rethrown, and run returns null either way, so a
        	// caller cannot tell a failed open from a successful one.
        	System.err.println("EIS_openFilename, EXCEPTION: " + e.getMessage());
        
        }
        
        return null;
    }
    
}

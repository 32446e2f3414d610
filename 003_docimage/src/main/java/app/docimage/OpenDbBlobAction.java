/*
 * A PrivilegedAction whose run marks the applet's document source as "DB" and starts an
 * asynchronous open of the named blob with flag "N"; any exception is only printed, and run always
 * returns null.
 */
package app.docimage;

import java.security.PrivilegedAction;

final class OpenDbBlobAction implements PrivilegedAction {
	private EIM_Applet   applet;
	private String       blobName;

	OpenDbBlobAction(EIM_Applet applet,String blobName) {
        this.applet   = applet;
        this.blobName = blobName;
	}
	
    @Override
    public final Object run() {
        try {
	        applet.docSource = "DB";
	        applet.imageManager.openFileAsync(this.blobName,"N");
        } catch(Exception e) {
        	System.err.println("EIS_openDBBLOB, EXCEPTION: "+e.getMessage());
        }
        return null;
    } // end run
    
} // end privileged action class

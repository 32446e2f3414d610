package scanner;

import java.security.PrivilegedAction;
import java.util.Date;

/**
 * Runs insertBlobDocument for a range of pages. processCompleted is "N" while the call runs and ends as
 * "Y" whether the call returns or throws.
 */
final class InsertBlobAction implements PrivilegedAction {

   InsertBlobAction(EPC_Applet caller, String blobKey, String start, String end) {
      applet = caller;
      this.blobKey = blobKey;
      startPage = start;
      endPage = end;
   }

   @Override
   public final Object run() {
      try {
         ImageWatermark.logLine("\n" + EPC_Applet.dateFormat.format(new Date()) + EPC_Applet.logIndent + "Java: EIS_InsertBLOB, BLOB Table PK Value: " + blobKey
               + ", startPage: " + startPage + ", endPage: " + endPage);
         // The flag must be set before the call so that it reads "N" for the whole insert.
         applet.processCompleted = "N"; // Start of process
         applet.imageManager.insertBlobDocument(blobKey, startPage, endPage);
         applet.processCompleted = "Y"; // End of process
      } catch (Exception ex) {
         System.err.println("EIS_InsertBLOB EXCEPTION: " + ex.getMessage());
         applet.processCompleted = "Y"; // make sure it's ended
      }
      return null;
   }

   private String blobKey;
   private String startPage;
   private String endPage;
   private EPC_Applet applet;
}

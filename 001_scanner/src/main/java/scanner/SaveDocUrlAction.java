package scanner;

import java.security.PrivilegedAction;
import java.util.Date;

/**
 * Saves a range of pages to the given folder and file name. Exceptions are printed to stderr, and
 * run always returns null.
 */
final class SaveDocUrlAction implements PrivilegedAction {

   SaveDocUrlAction(EPC_Applet applet, String folder, String file, String start, String end) {
      this.applet = applet;
      this.folder = folder;
      fileName = file;
      startPage = start;
      endPage = end;
   }

   @Override
   public final Object run() {   // save the document pages to the given folder and file
      try {
         ImageWatermark.logLine("\n" + EPC_Applet.dateFormat.format(new Date()) + EPC_Applet.logIndent + "EIS_saveDocURL(), Folder: " + folder + ", Filename: " + fileName + ", Start Page: " + startPage + ", End Page: " + endPage);
         // The flag is set before the call so that it reads "N" while the save is in progress. It
         // is set to "Y" after saveDocumentInBackground returns.
         applet.processCompleted = "N"; // start of process
         applet.imageManager.saveDocumentInBackground(folder, fileName, startPage, endPage);
         applet.processCompleted = "Y"; // completion of process
      } catch (Exception ex) {
         System.err.println("EIS_saveDocURL, EXCEPTION: " + ex.getMessage());
         applet.processCompleted = "Y"; // make sure it's ended
      }
      return null;
   }

   private String folder;
   private String fileName;
   private String startPage;
   private String endPage;
   private EPC_Applet applet;
}

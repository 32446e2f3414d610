package app.fileupload;

import app.docimage.ImageUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Validates the chosen option and path, and closes the dialog only once it has a usable filePath.
 */
final class OpenButtonListener implements ActionListener {

    private FileOpenDialog owner;

    OpenButtonListener(FileOpenDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        String statusMsg = "OK";

        // Taken from the group because selectedOption stays null if the user never clicks a radio
        // button.
        owner.selectedOption = owner.optionGroup.getSelection().getActionCommand();
        String fld = owner.pathField.getText().trim();
        ImageUtils.log("Selected Option: " + owner.selectedOption);

        if ("FBC".equals(owner.selectedOption)) {   // user option is to browse for file
            owner.browseFile();

            // A cancelled chooser leaves filePath null, so the dialog stays open for another try.
            if (owner.filePath != null && !owner.filePath.isEmpty()) { // don't close dialog form yet, if user hasn't chosen a file
                owner.dialog.dispose();
            }
            return;
        }   // user option is to populate filepath

        // Document Filepath must be specified
        if ("LCM".equals(owner.selectedOption) || "SNF".equals(owner.selectedOption) || "URL".equals(owner.selectedOption)) {
            if (fld.trim().isEmpty()) {
                JOptionPane.showMessageDialog(owner.dialog, "Filepath MUST be specified!", "Document Filepath Error",
                        JOptionPane.ERROR_MESSAGE, new ImageIcon(owner.errorIcon));
                owner.pathField.requestFocus();
                return;
            }
        }
        // if user has chosen Shared Network Folder option and Document Filepath is NOT prefixed with two backslashes
        if ("SNF".equals(owner.selectedOption)) {
            System.out.println("fld: " + fld);

            // Accepts the bare "\\" or any path starting with "\\". A path such as "C:\docs\a.tif"
            // is refused.
            if (!(fld.length() == 2 && fld.equals("\\\\"))) {  // Filepath begins with '\\'
                if (!(fld.length() > 2 && fld.substring(0, 2).equals("\\\\"))) {  // Filepath begins with '\\'
                    JOptionPane.showMessageDialog(owner.dialog, "Filepath MUST begin with \\\\ for Shared Network Folder File",
                            "Document Filepath Error", JOptionPane.ERROR_MESSAGE, new ImageIcon(owner.errorIcon));
                    owner.pathField.requestFocus();
                    return;
                }
            }
            // if user has chosen URL option and Document Filepath is NOT prefixed with http:// or https://
        } else if ("URL".equals(owner.selectedOption)) {
            if (!(fld.length() >= 7 && fld.toLowerCase().substring(0, 7).equals("http://"))) {  // Filepath begins with 'http://'
                if (!(fld.length() >= 8 && (fld.toLowerCase().substring(0, 7).equals("http://") || fld.toLowerCase().substring(0, 8).equals("https://")))) {  // Filepath begins with 'http://' or 'https://'
                    JOptionPane.showMessageDialog(owner.dialog, "Filepath MUST begin with http:// or https:// for URL File",
                            "Document Filepath Error", JOptionPane.ERROR_MESSAGE, new ImageIcon(owner.errorIcon));
                    owner.pathField.requestFocus();
                    return;
                }
            }
        }

        // check if file extension is supported
        // indexOf() returns 0 if a period is in position 0 of the string representing file name
        // indexOf() returns -1 if a period does not exist in the string representing file name
        if (owner.selectedOption.equals("LCM") || owner.selectedOption.equals("SNF") || owner.selectedOption.equals("URL")) {
            // Text after the last dot, lowercased: "\\srv\docs\Scan.TIF" gives "tif". With no dot
            // the whole path is taken, so a path like "scan" is refused.
            String fileExt = fld.substring(fld.lastIndexOf(".") + 1).toLowerCase();  // file extension

            System.out.println("fileExt: " + fileExt);
            // A path starting with a dot is refused in every mode, with the image-extension
            // message.
            if ((owner.mode.equals("nonPDF") && !Arrays.asList(owner.imageExtensions).contains(fileExt)) || (fld.indexOf(".") == 0)) {
                JOptionPane.showMessageDialog(owner.dialog, "It has to be one of 'bmp', 'gif', 'jpg', 'jpeg', 'png', 'tif', 'tiff'",
                        "Unsupported File Extension", JOptionPane.ERROR_MESSAGE, new ImageIcon(owner.errorIcon));
                owner.pathField.requestFocus();
                return;
            } else if (owner.mode.equals("PDF") && !fileExt.equalsIgnoreCase("pdf")) {
                JOptionPane.showMessageDialog(owner.dialog, "File extension has to be 'pdf'",
                        "Unsupported File Extension", JOptionPane.ERROR_MESSAGE, new ImageIcon(owner.errorIcon));
                owner.pathField.requestFocus();
                return;
            }

            // check if URL file exists, if user has chosen URL option
            if (owner.selectedOption.equals("URL")) {
                statusMsg = FileOpenDialog.checkUrlExists(fld);
            } else if (owner.selectedOption.equals("LCM") || owner.selectedOption.equals("SNF")) {
                statusMsg = FileOpenDialog.checkFileExists(fld);
            }
            // Both checks return the literal "OK" on success; any other text is shown as the
            // error.
            if (statusMsg != "OK") {
                JOptionPane.showMessageDialog(owner.dialog, statusMsg, "Invalid File", JOptionPane.ERROR_MESSAGE,
                        new ImageIcon(owner.errorIcon));
                owner.pathField.requestFocus();
                return;
            }
            // Set only after every check passes; a failed check leaves filePath unchanged.
            owner.filePath = fld; // populate actual filepath
        }
        owner.dialog.dispose(); // close dialog form
    }
}

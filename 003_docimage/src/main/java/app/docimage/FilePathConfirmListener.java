/*
 * Checks the source that the user chose in the file-open dialog and either stores it in the
 * owner's filePath or keeps the dialog open with an error. The option "FBC" opens the file browser
 * instead. For "LCM", "SNF" and "URL", the typed path must be non-empty and have the right prefix
 * and an extension allowed by the owner's mode. It must then pass an existence check before it is
 * stored and the dialog closes. Any other option closes the dialog without touching filePath.
 */
package app.docimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.fileupload.FileOpenDialog;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

final class FilePathConfirmListener implements ActionListener {
    private FileOpenDialog owner;

    FilePathConfirmListener(FileOpenDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        String fileExt;
        String errMsg = "OK";

        // The selected radio button's action command decides which of the branches below runs.
        owner.selectedOption = owner.optionGroup.getSelection().getActionCommand();
        String fld = owner.pathField.getText().trim();

        ImageUtils.log("Selected Option: " + owner.selectedOption);
        // After browsing, the dialog closes only if browseFile left a non-empty filePath;
        // otherwise it stays open for another try.
        if ("FBC".equals(owner.selectedOption)) {
            owner.browseFile();
            if (!owner.filePath.isEmpty()) {
                owner.dialog.dispose();
            }
            return;
        }

        // fld has already been trimmed, so a path of only blanks is rejected here as missing.
        if ((("LCM".equals(owner.selectedOption))
                || ("SNF".equals(owner.selectedOption))
                || ("URL".equals(owner.selectedOption)))
                && (fld.trim().isEmpty())) {
            JOptionPane.showMessageDialog(owner.dialog, "Filepath MUST be specified!", "Document Filepath Error",
                    JOptionPane.ERROR_MESSAGE, new ImageIcon(owner.errorIcon));
            owner.pathField.requestFocus();
            return;
        } else {
            if ("SNF".equals(owner.selectedOption)) {
                System.out.println("fld: " + fld);
                // A shared-folder path passes when it is exactly two backslashes, or is longer and
                // begins with two. Example: "\\server\docs\a.pdf" passes and "C:\docs\a.pdf" is
                // rejected.
                if (((fld.length() != 2)
                        || (!fld.equals("\\\\")))
                        && ((fld.length() <= 2)
                        || (!fld.substring(0, 2).equals(
                        "\\\\")))) {
                    JOptionPane.showMessageDialog(
                            owner.dialog,
                            "Filepath MUST begin with \\\\ for Shared Network Folder File",
                            "Document Filepath Error",
                            JOptionPane.ERROR_MESSAGE,
                            new ImageIcon(owner.errorIcon));
                    owner.pathField.requestFocus();
                    return;
                }
            } else if ("URL".equals(owner.selectedOption)) {
                if (((fld.length() < 7) || (!fld.toLowerCase().substring(0, 7)
                        .equals("http://")))
                        && ((fld.length() < 8)
                        || ((!fld.toLowerCase().substring(0, 7)
                        .equals("http://")) && (!fld
                        .toLowerCase().substring(0, 8).equals("https://"))))) {
                    JOptionPane
                            .showMessageDialog(
                                    owner.dialog,
                                    "Filepath MUST begin with http:// or https:// for URL File",
                                    "Document Filepath Error",
                                    JOptionPane.ERROR_MESSAGE,
                                    new ImageIcon(owner.errorIcon));
                    owner.pathField.requestFocus();
                    return;
                }
            }

            if ((owner.selectedOption
                    .equals("LCM"))
                    || (owner.selectedOption
                    .equals("SNF"))
                    || (owner.selectedOption
                    .equals("URL"))) {
                // The extension is the text after the last dot, in lower case. Without a dot,
                // lastIndexOf gives -1, so the whole path becomes the extension; "scan" yields
                // "scan".
                fileExt = fld
                        .substring(fld.lastIndexOf(".") + 1)
                        .toLowerCase();
                System.out.println("fileExt: " + fileExt);
                // A path whose first character is a dot is rejected in any mode. In "nonPDF" mode
                // the extension must also appear in imageExtensions.
                if (((owner.mode
                        .equals("nonPDF"))
                        && (!Arrays.asList(owner.imageExtensions)
                        .contains(fileExt)))
                        || (fld.indexOf(".") == 0)) {
                    JOptionPane
                            .showMessageDialog(
                                    owner.dialog,
                                    "It has to be one of 'bmp', 'gif', 'jpg', 'jpeg', 'png', 'tif', 'tiff'",
                                    "Unsupported File Extension",
                                    JOptionPane.ERROR_MESSAGE,
                                    new ImageIcon(owner.errorIcon));
                    owner.pathField.requestFocus();
                    return;
                } else if ((owner.mode
                        .equals("PDF"))
                        && (!fileExt.equalsIgnoreCase("pdf"))) {
                    JOptionPane
                            .showMessageDialog(
                                    owner.dialog,
                                    "File extension has to be 'pdf'",
                                    "Unsupported File Extension",
                                    JOptionPane.ERROR_MESSAGE,
                                    new ImageIcon(owner.errorIcon));
                    owner.pathField.requestFocus();
                    return;
                }

                // URLs are checked over the network and local or shared paths are checked on the
                // file system. Both checks return "OK" or an error text.
                if (owner.selectedOption
                        .equals("URL")) {
                    errMsg = FileOpenDialog.checkUrlExists(fld);
                } else if ((owner.selectedOption
                        .equals("LCM"))
                        || (owner.selectedOption
                        .equals("SNF"))) {
                    errMsg = FileOpenDialog.checkFileExists(fld);
                }

                // The check's result is shown to the user as the error message unless it is the
                // "OK" marker.
                if (errMsg != "OK") {
                    JOptionPane.showMessageDialog(owner.dialog, errMsg,
                            "Invalid File", JOptionPane.ERROR_MESSAGE,
                            new ImageIcon(owner.errorIcon));
                    owner.pathField.requestFocus();
                    return;
                }

                // filePath is set only after every check has passed, so a failed attempt leaves
                // its earlier value.
                owner.filePath = fld;
            }
            // Also reached for options other than the three typed-path ones, which close the
            // dialog and leave filePath untouched.
            owner.dialog.dispose();
        }
    }
}

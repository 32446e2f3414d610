/*
 * Radio-button handler for the file-open dialog: stores the chosen option code in the owner. For
 * FBC it makes the path field read-only and empty; for LCM, SNF and URL it makes the field
 * editable and focused.
 */
package app.fileupload;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenOptionListener implements ActionListener {

    private FileOpenDialog owner;

    OpenOptionListener(FileOpenDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        owner.selectedOption = owner.optionGroup.getSelection().getActionCommand();
        System.out.println("Open Option: " + owner.selectedOption);

        // Only FBC clears the text. Switching among LCM, SNF and URL keeps whatever was already
        // typed.
        if ("FBC".equals(owner.selectedOption)) {
            owner.pathField.setEditable(false);
            owner.pathField.setText("");
        } else if ("LCM".equals(owner.selectedOption)) {
            owner.pathField.setEditable(true);
            owner.pathField.requestFocus();
        } else if ("SNF".equals(owner.selectedOption)) {
            owner.pathField.setEditable(true);
            owner.pathField.requestFocus();
        } else if ("URL".equals(owner.selectedOption)) {
            owner.pathField.setEditable(true);
            owner.pathField.requestFocus();
        }
    }
}

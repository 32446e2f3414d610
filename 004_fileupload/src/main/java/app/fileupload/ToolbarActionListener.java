package app.fileupload;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Routes the viewer toolbar's commands to the panel: Document Manager, close, reload, the four
 * page modes and, in DIRECT mode, update.
 */
final class ToolbarActionListener extends AbstractAction {

    private final PdfViewerPanel owner;

    ToolbarActionListener(PdfViewerPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if ("EIS_open".equals(command)) {
            owner.docManagerDialog.showDialog(owner.supportedOrigins);
            String path = owner.docManagerDialog.getFilePath();
            if (path != null) {
                // The dialog's browse and typed-path options are both local files to updateDocument.
                String option = owner.docManagerDialog.getSelectedOption();
                EPM_Applet.docOrigin = ("FBC".equals(option) || "LCM".equals(option)) ? "LF" : option;
                owner.loadDocument(path);
            }
        } else if ("EIS_close".equals(command)) {
            if (owner.isDocumentOpened()) {
                owner.clearDocument();
            }
        } else if ("EIS_reloadDoc".equals(command)) {
            // A database document reloads from the database.
            if (owner.currentFilePath == null) {
                owner.beep();
            } else if ("DB".equals(EPM_Applet.docOrigin)) {
                owner.loadDbDocument(owner.dbKeyValue);
            } else {
                owner.loadDocument(owner.currentFilePath);
            }
        } else if ("EIS_singlePgView".equals(command)) {
            owner.setPageMode("SINGLEPAGE");
        } else if ("EIS_singlePgContView".equals(command)) {
            owner.setPageMode("CONTINUOUS");
        } else if ("EIS_twoPgsView".equals(command)) {
            owner.setPageMode("FACING");
        } else if ("EIS_twoPgsContView".equals(command)) {
            owner.setPageMode("FACING_CONTINUOUS");
        } else if ("updateDocument".equals(command)) {
            owner.updateDocument();
        }
    }
}

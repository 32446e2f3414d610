package app.docimage;

/**
 * Clears the second status bar, then posts the checking message on the main one. No pages are
 * compared in this thread.
 */
final class ChangeCheckThread extends Thread {
    private DocumentViewerPanel owner;

    ChangeCheckThread(DocumentViewerPanel viewerPanel) {
        owner = viewerPanel;
    }

    @Override
    public final void run() {
        // clear status bar # 2
        owner.clearStatusLabel();

        // display status "Checking" on MAIN status bar
        owner.refreshStatusLabel(owner.warningColor, "Checking if document has been changed. Please Wait...", owner.workingIcon);

    }
}

package app.docimage;

/**
 * Runs on its own thread and only posts the loading status message.
 */
final class LoadingThread extends Thread {
    private DocumentViewerPanel owner;

    LoadingThread(DocumentViewerPanel viewerPanel) {
        owner = viewerPanel;
    }

    @Override
    public final void run() {
        // display status "Loading" on MAIN status bar, unless the open has already failed; the
        // check and the post hold the panel, as the post of the open's error does, so the error
        // comes last
        synchronized (owner) {
            if (owner.errorMessage.equals("OK")) {
                owner.refreshStatusLabel(owner.warningColor, "Loading Document. Please Wait...", owner.workingIcon);
            }
        }

    }
}

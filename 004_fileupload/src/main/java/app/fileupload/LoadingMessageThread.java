package app.fileupload;

/**
 * Shows the loading message in the panel's status bar while a database document loads.
 */
final class LoadingMessageThread extends Thread {

    private final PdfViewerPanel owner;

    LoadingMessageThread(PdfViewerPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshStatusLabel(owner.warnColor, "Loading Document. Please Wait...", owner.workingIcon);
    }
}

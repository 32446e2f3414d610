/*
 * Keeps the four values given at construction and, once started, passes them with the owner to the
 * static openFilenameInternal, so the open runs on this new thread; calling run directly would run
 * it on the caller's.
 */
package app.docimage;

/**
 * Opens a file or URL document off the caller's thread.
 */
final class WorkerThread extends Thread {
    private final DocumentViewerPanel owner;
    private final String fileName;
    private final String reloadFlag;
    private final String origin;

    WorkerThread(DocumentViewerPanel owner, String fileName, String reloadFlag, String origin) {
        this.owner = owner;
        this.fileName = fileName;
        this.reloadFlag = reloadFlag;
        this.origin = origin;
    }

    @Override
    public final void run() {
        DocumentViewerPanel.openFilenameInternal(owner, fileName, reloadFlag, origin);
    }
}

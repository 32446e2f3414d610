package app.fileupload;

/**
 * Loads a database document off the caller's thread.
 */
final class DocumentLoaderThread extends Thread {

    private final PdfViewerPanel owner;
    private final String keyValue;

    DocumentLoaderThread(PdfViewerPanel owner, String keyValue) {
        this.owner = owner;
        this.keyValue = keyValue;
    }

    @Override
    public void run() {
        owner.openDbBlobInternal(keyValue);
    }
}

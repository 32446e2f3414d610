package app.docimage;

/**
 * Started once when the viewer UI is built (no document is open then).
 */
final class ImageLoadThread extends Thread {
    private final DocumentViewerPanel owner;

    ImageLoadThread(DocumentViewerPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ImageUtils.log(owner.indent + "ImageLoadThread started, no document open yet");
    }
}

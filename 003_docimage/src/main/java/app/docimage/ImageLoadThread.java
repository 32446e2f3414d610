package app.docimage;

/**
 * Started once when the viewer UI is built (no document is open then); for the thumbnail bean it
 * loads the image of a key or path from its source (DB, URL, SNF or LF).
 */
final class ImageLoadThread extends Thread {
    private final DocumentViewerPanel owner;
    private final ThumbnailPanel thumbnail;
    private final String pkValue;
    private final String source;

    ImageLoadThread(DocumentViewerPanel owner) {
        this.owner = owner;
        this.thumbnail = null;
        this.pkValue = null;
        this.source = null;
    }

    ImageLoadThread(ThumbnailPanel thumbnail, String pkValue, String source) {
        this.owner = null;
        this.thumbnail = thumbnail;
        this.pkValue = pkValue;
        this.source = source;
    }

    @Override
    public final void run() {
        if (thumbnail != null) {
            thumbnail.loadImageFromSource(pkValue, source);
            return;
        }
        ImageUtils.log(owner.indent + "ImageLoadThread started, no document open yet");
    }
}

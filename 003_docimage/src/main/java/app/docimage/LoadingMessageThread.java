package app.docimage;

/**
 * Shows the thumbnail bean's loading message from its own thread while the image loads.
 */
final class LoadingMessageThread extends Thread {
    private final ThumbnailPanel thumbnail;

    LoadingMessageThread(ThumbnailPanel thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public final void run() {
        // A load that has already shown its image or error keeps its own message.
        if (thumbnail.imagePanel.getComponentCount() == 0) {
            thumbnail.showLoadingMessage();
        }
    }
}

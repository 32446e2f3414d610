package app.docimage;

/**
 * The custom watermark dialog ("Custom Watermark..." button). Only its owner link is here so far:
 * its controls and its "EIS_setImageWatermark" call come with the save, print and watermark work.
 */
final class WatermarkDialog {
    final DocumentViewerPanel owner;

    WatermarkDialog(DocumentViewerPanel owner) {
        this.owner = owner;
    }
}

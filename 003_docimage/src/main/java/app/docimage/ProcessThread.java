/*
 * Runs the viewer panel's document processing on its own thread after setting the shared static
 * appName to "N". Any exception is only printed, as its message, to standard error.
 */
package app.docimage;

final class ProcessThread extends Thread {
    private DocumentViewerPanel owner;

    ProcessThread(DocumentViewerPanel viewerPanel) {
        owner = viewerPanel;
    }

    @Override
    public final void run() {
        try {
            DocumentViewerPanel.appName = "N";
            owner.processDocument();
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
    }
}

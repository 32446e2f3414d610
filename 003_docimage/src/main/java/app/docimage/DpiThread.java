package app.docimage;

import java.io.IOException;

final class DpiThread extends Thread {
    private DocumentViewerPanel owner;

    DpiThread(DocumentViewerPanel viewerPanel) {
        owner = viewerPanel;
    }

    @Override
    public final void run() {
        int i;

        // Pages 1..pagesLeftToLoad inclusive, so both lists must already hold index pagesLeftToLoad. The values stored
        // are whatever imageXResolution and imageYResolution hold after the call, even if it
        // threw.
        for (i = 1; i <= owner.pagesLeftToLoad; i++) {
            try {
                owner.readImageDpi(owner.imageReader, i);
            } catch (IOException ex) {
                System.err.println("EXCEPTION getting X/Y DPI: " + ex.getMessage());
            }
            owner.xDpiPerPage.set(i, owner.imageXResolution);
            owner.yDpiPerPage.set(i, owner.imageYResolution);
        }
    }
}

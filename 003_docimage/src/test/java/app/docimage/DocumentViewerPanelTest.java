package app.docimage;

import static app.docimage.ViewerFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testsupport.DialogCloser;

class DocumentViewerPanelTest {
    @TempDir
    File dir;
    ViewerFixture v;
    DocumentViewerPanel p;

    @BeforeEach
    void build() throws Exception {
        DialogCloser.start();
        DialogCloser.take();
        v = new ViewerFixture();
        p = v.panel;
    }

    @AfterEach
    void dispose() throws Exception {
        v.close();
    }

    @Test
    void multiPageTiffLoadsEveryPageInTheBackground() throws Exception {
        v.open(ViewerFixture.tiff(dir, "eight.tif", 8));
        assertEquals(8, p.totalPages);
        assertEquals(8, p.pageListModel.size());
        assertTrue(onEdt(() -> p.lastPageButton.isEnabled()));
        assertEquals(8, p.originalImages.stream().filter(i -> i != null).count());
        assertEquals(470, p.originalImages.get(7).getWidth());
    }
}

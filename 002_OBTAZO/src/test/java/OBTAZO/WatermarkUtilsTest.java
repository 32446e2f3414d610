/*
 * Tests the licence, watermark and existence-check helpers of WatermarkUtils with a white image, a
 * black mark written to a temporary folder, and files served over HTTP from that folder. A dialog
 * closer started before all tests disposes any message box the helpers raise, so no test waits on
 * one.
 */
package OBTAZO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stubs.UploadServer;
import testsupport.DialogCloser;

/**
 * Extends WatermarkUtils so its helpers are called unqualified, as the example caller does.
 */
class WatermarkUtilsTest extends WatermarkUtils
{
	/**
	 * Static, so JUnit shares one temporary folder among all tests of the class.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void closeDialogs()
	{
		// Starting it again is harmless, since start creates its timer only once.
		DialogCloser.start();
	}

	@Test
	void licenceWithoutKeyIsRefused()
	{
		// With these arguments the answer must begin with the INVALID text and the stored status
		// must read INVALID.
		String answer = initialize("Acme Ltd", "key", "product", "127.0.0.1");
		assertTrue(answer.startsWith("Software Product Key is INVALID"), answer);
		assertEquals("INVALID", getLicenseStatus());
		// Empties the collected message texts so they do not carry into a later check.
		DialogCloser.take();
	}

	/**
	 * Writes a 40 by 10 all-black PNG into the temporary folder and returns its file URL.
	 */
	private static URL greyMark() throws Exception
	{
		BufferedImage mark = new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 10; y++)
				mark.setRGB(x, y, Color.BLACK.getRGB());
		File f = dir.resolve("mark.png").toFile();
		ImageIO.write(mark, "png", f);
		return f.toURI().toURL();
	}

	private static BufferedImage white(int w, int h)
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, Color.WHITE.getRGB());
		return img;
	}

	@Test
	void trialEditionMarksTopAndBottomEvenOfSmallImages() throws Exception
	{
		// The 80 pixel case checks that the marks still reach both edges on a small image.
		for (int size : new int[] { 400, 80 })
		{
			BufferedImage out = addWatermark(white(size, size), greyMark());
			assertEquals(size, out.getWidth());
			// For size 80: (40,1) and (40,78) must be marked, while the centre (40,40) stays
			// white.
			int mid = size / 2;
			assertNotEquals(Color.WHITE.getRGB(), out.getRGB(mid, 1), "top of " + size);
			assertNotEquals(Color.WHITE.getRGB(), out.getRGB(mid, size - 2), "bottom of " + size);
			assertEquals(Color.WHITE.getRGB(), out.getRGB(mid, mid), "middle of " + size);
		}
	}

	@Test
	void fileAndUrlChecks() throws Exception
	{
		Path served = Files.write(dir.resolve("doc.png"), new byte[] { 1, 2, 3 });
		assertEquals("OK", checkFileExists(served.toString()));
		assertEquals("Unknown File.", checkFileExists(dir.resolve("none.png").toString()));

		// The port is read back from the running server rather than assumed.
		HttpServer server = UploadServer.start(0, dir.toFile());
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			assertEquals("OK", checkUrlExists(base + "doc.png"));
			// A missing file on a live server gives the same text as an unknown host.
			assertEquals("Unknown Host or File not found on Application Server.", checkUrlExists(base + "none.png"));
		}
		finally
		{
			// In finally, so the server stops even when an assertion fails.
			server.stop(0);
		}
	}
}

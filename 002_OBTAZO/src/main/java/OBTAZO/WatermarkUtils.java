/*
 * Gives subclasses license start-up and status queries through LicenseValidator, checks that a URL
 * or file exists, and stamps a watermark on images. addWatermark copies the image to RGB and, for
 * the TV, DUV and ESV version codes, reads a PNG logo from a URL, scales it to 90% of the image
 * and overlays it at the top and bottom. appMode is shared static state that LicenseValidator
 * reads to decide whether the server host is checked.
 */
package OBTAZO;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;
import net.coobird.thumbnailator.resizers.configurations.Rendering;

import org.imgscalr.Scalr;

import scanner.AppConfig;

public abstract class WatermarkUtils {

	/**
	 * The host check in LicenseValidator runs only while this equals "FRONTEND", ignoring case.
	 */
	public static String appMode = "FRONTEND";

	private static String indent = "     ";

	protected static void log(String message){
		System.out.println(message);
	}

	protected static String initialize(String licensee,String licenseType, String checkBit, String serverHost){
		
		return LicenseValidator.validateLicense(licensee, licenseType, checkBit, serverHost);
	}

	protected static String getLicenseStatus(){

		String retStr = "INVALID";

		if (LicenseValidator.getLicenseValid()){
			retStr = "VALID";
		}

		return retStr;
	}

	protected static String checkUrlExists(String url){

		String retStr = "OK";

		System.out.println(indent + "Checking if URL exists...");

		try{
			// This static setting applies to every later HttpURLConnection in the JVM; with
			// redirects off, a 301 or 302 reply counts as missing.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection(); 
			con.setRequestMethod("HEAD");
			// The first getResponseCode call sends the HEAD request, and the check below reuses
			// the code it stored.
			System.out.println(indent + "Response Code: " + con.getResponseCode());

			if (!(con.getResponseCode() == HttpURLConnection.HTTP_OK)){
				retStr = "Unknown Host or File not found on Application Server.";	  
			} 

		}catch (Exception ex){
			// getMessage can be null, so callers may receive null rather than "OK" or an error
			// text.
			retStr = ex.getMessage();
		}

		return retStr;
	}
	
	protected static String checkFileExists(String fileName){

		String retStr = "OK";

		System.out.println(indent + "Checking if file exists...");

		File f = new File(fileName);

		// exists is also true for a directory, so a directory path passes this check.
		if(!f.exists()) { 
			retStr = "Unknown File.";	  
		} 

		return retStr;
	}


	/* Read the watermark image, from the URL for STD or otherwise from the given file. */
	private static BufferedImage readWatermarkImage(String watermarkType, String watermarkPath, URL url) throws IOException {

		System.out.println(indent + "readWMImg(), WMType: " + watermarkType);

		BufferedImage watermarkImage = null;
		Iterator<ImageReader> imageReaders = null;


		// For other types the format is the text after the last dot, so "logo.jpg" gives "jpg";
		// with no dot, the whole path becomes the format name.
		if (watermarkType.equals("STD")) {
			imageReaders = ImageIO.getImageReadersByFormatName("png");
		}
		else {
			String watermarkFormat =  watermarkPath.substring(watermarkPath.lastIndexOf('.') + 1);
			imageReaders = ImageIO.getImageReadersByFormatName(watermarkFormat);
		}

		// This IOException is not caught here and goes to the caller.
		if (!imageReaders.hasNext())
			throw new IOException("No reader for format available.");

		ImageReader reader = imageReaders.next();

		try {
			ImageInputStream iis;

			if (watermarkType.equals("STD")) {
				iis = ImageIO.createImageInputStream(url.openStream());
			}else {
				iis = ImageIO.createImageInputStream(new File(watermarkPath));
			}

			// Seek-forward-only input is enough because only the first image, index 0, is read.
			reader.setInput(iis, true);
			watermarkImage = reader.read(0);
			iis.close();
		}
		catch (Error ex) {
			System.err.println("readWMImg(), Error in reader.read(0): " + ex);
		} 

		reader.dispose();

		return watermarkImage;

	}

	protected static BufferedImage addWatermark(BufferedImage img,URL url) {

		String licType = AppConfig.getVersionCode();

		// TYPE_INT_RGB drops any alpha channel, and a new copy is returned even when no watermark
		// is added.
		BufferedImage bi = new BufferedImage(img.getWidth(), img.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.getGraphics();
		g.drawImage(img, 0, 0, null);

		// TV uses 0.35 opacity, while DUV and ESV use the fainter 0.20.
		if (licType.equals("TV") || licType.equals("DUV") || licType.equals("ESV")) {


			float watermarkOpacity  = 0.35f;

			if(licType.equals("DUV") || licType.equals("ESV"))
				watermarkOpacity  = 0.20f;

			try {

				//Read the Watermark logo/image and size it to 90% of the source image
				BufferedImage watermarkLogo = readWatermarkImage("STD", "",url);
				// Integer math rounds down: a 1000x750 image gives a 900x675 box, and Scalr keeps
				// the logo's aspect ratio inside it.
				int watermarkWidth  =  (img.getWidth()  * 90 / 100);
				int watermarkHeight =  (img.getHeight() * 90 / 100);
				BufferedImage resizedWmImg = Scalr.resize(watermarkLogo, Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC,
						watermarkWidth, watermarkHeight, new BufferedImageOp[0]);

				try {

					// Add the watermark at top and bottom, keeping the image size.
					bi = Thumbnails.of(bi)
					.scale(1)
					.rendering(Rendering.DEFAULT)
					.watermark(Positions.TOP_CENTER    , resizedWmImg, watermarkOpacity)
					.watermark(Positions.BOTTOM_CENTER , resizedWmImg, watermarkOpacity)
					.asBufferedImage();

				} catch (Exception ex) {
					System.err.println(indent + "waterMarker(), wm_Img Creation EXCEPTION: " + "\n\t" + ex + "");
				}

				// If either step fails, the caller receives the plain RGB copy without a
				// watermark.
				resizedWmImg.flush();

			} catch (Exception ex) {
				System.err.println(indent + "waterMarker(), wm_Img Creation EXCEPTION: " + "\n\t" + ex + "");
			}

			g.dispose();

		}
		return bi;
	}

}

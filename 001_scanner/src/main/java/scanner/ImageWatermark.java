package scanner;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;
import net.coobird.thumbnailator.resizers.configurations.Rendering;

import org.imgscalr.Scalr;

/**
 * ImageWatermark applies a watermark to an image and offers license helper methods.
 */
public abstract class ImageWatermark {
	public static String frontEndMode= "FRONTEND";
	private static String logPrefix= "     ";

	static {
		System.getProperty("java.io.tmpdir");
	}

	/**
	 * Prints the text to the system standard out.
	 * @param txt the String to log.
	 */
	protected static void logLine(String txt) {
		System.out.println(txt);
	}
	
	/**
	 * Composes string values to validate them against a resident license.
	 * @param custId the Customer ID.
	 * @param custName the Customer name.
	 * @param custKey the Customer Key.
	 * @param digSig the digital signature.
	 * @return the composed license value.
	 */
	protected static String composeValue(String custId, String custName, String custKey, String digSig) {
		return LicenseChecker.validate(custId, custName, custKey, digSig);
	}
	
	/**
	 * Checks that a license is in place.
	 * @return license status.
	 */
	protected static String licenseStatus() {
		if (LicenseChecker.isLicensed()) {
			return "VALID";
		} else {
			return "INVALID";
		}
	}
	
	/**
	 * Utility method to determine the correct multiplier to use to not exceed a bound when resizing.
	 * @param orgWidth the width to be scaled.
	 * @param orgHeight the height to be scaled.
	 * @param targetWidth the width to achieve.
	 * @param targetHeight the height to achieve.
	 * @return the scaling factor.
	 */
	protected static double scaleFactor(int orgWidth, int orgHeight, int targetWidth, int targetHeight) {
		// The smaller ratio keeps both sides within bounds: 2000 x 1000 into 500 x 500 gives 0.25
		// and 0.5, so 0.25, giving 500 x 250. A zero original side yields Infinity or NaN.
		double scaleFactor;
		double widthFactor = (double)targetWidth / orgWidth;
		double heightFactor = (double)targetHeight / orgHeight;
		scaleFactor = Math.min(widthFactor, heightFactor);
		return scaleFactor;
	}
	
	protected static BufferedImage readWatermarkImage(String command, String imgPath, URL imgURL) throws IOException {
		ImageReader reader = null;
		ImageInputStream iis = null;
		Iterator<?> readers;
		BufferedImage img = null;
		String logTxt = logPrefix + "readWMImg(), WMType: " + command;
		logLine(logTxt);
		// "STD" always reads PNG from imgURL and ignores imgPath; any other command picks a reader
		// by the text after the last dot in imgPath, or the whole path if it has no dot.
		if (command.equals("STD")) {
			readers = ImageIO.getImageReadersByFormatName("png");
		} else {
			// Get a format specific reader.
			readers = ImageIO.getImageReadersByFormatName(imgPath
				.substring(imgPath.lastIndexOf('.') + 1));
		}
		if (!readers.hasNext()) {
			throw new IOException("No reader for format available.");
		}
		reader = (ImageReader) readers.next();

		try {
			if (command.equals("STD")) {
				iis = ImageIO.createImageInputStream(imgURL.openStream());
			} else {
				iis = ImageIO.createImageInputStream(new File(imgPath));
			}
			// True means seek forward only; just the first image is read.
			reader.setInput(iis, true);
			img = reader.read(0); 
			iis.close();
		} catch (Error ex) {
			logTxt = "readWMImg(), Error in reader.read(0): " + ex;
			System.err.println(logTxt);
		}
		reader.dispose();

		return img;
	}
	
	protected static BufferedImage applyWatermark(BufferedImage sourceImage, URL wmkURL) {
		BufferedImage outputImg;
		String edition= AppConfig.getVersionCode();
		Graphics2D imgGraphic;
		// Copied into TYPE_INT_RGB, so any alpha is dropped; every edition gets this copy.
		outputImg= new BufferedImage(sourceImage.getWidth(), sourceImage.getHeight(), BufferedImage.TYPE_INT_RGB);
		imgGraphic = outputImg.createGraphics();
		imgGraphic.drawImage(sourceImage, 0, 0, null);
		// Only these three editions are watermarked, at opacity 0.35 for TV and 0.2 for DUV and
		// ESV; others get the plain copy.
		if(edition.equals("TV")|| edition.equals("DUV") || edition.equals("ESV")){
		      BufferedImage wmImage;
		      float opacity=.35f;
		      if(edition.equals("DUV") || edition.equals("ESV")) opacity=.2f;
		      try{
		        wmImage = readWatermarkImage("STD", "", wmkURL);
		        // The mark is scaled to 90% of the page size.
		        int w= sourceImage.getWidth()*90/100;
		        int h= sourceImage.getHeight()*90/100;
				BufferedImage wm_Img= Scalr.resize(wmImage, Scalr.Method.QUALITY, 
				    Scalr.Mode.AUTOMATIC,
					w, h, new BufferedImageOp[0]);
		        try {
			    	// The same scaled watermark is stamped at top center and bottom center; if
			    	// this fails, outputImg stays the unmarked copy.
			    	outputImg= Thumbnails.of(outputImg)
					            .scale(1.0)
					            .rendering(Rendering.DEFAULT)
					            .watermark(Positions.TOP_CENTER, wm_Img, opacity)
					            .watermark(Positions.BOTTOM_CENTER, wm_Img, opacity)
					            .asBufferedImage();
		        }catch(Exception ex){
		           System.err.println(logPrefix+"waterMarker(), wm_Img Creation EXCEPTION: \n\t"+ex);
		        }	
		        wm_Img.flush();
		      }catch(Exception ex){
		        System.err.println(logPrefix+"waterMarker(), wm_Img Creation EXCEPTION: \n\t"+ex);
		      }
		      imgGraphic.dispose();		
		}
		return outputImg;
	}	
	
}

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import OBTAZO.WatermarkUtils;

/**
 * Example caller of the 002 helpers: a subclass of WatermarkUtils, as the product's own panel
 * would be. Arguments: IMAGE_IN IMAGE_OUT WATERMARK_PNG URL_TO_CHECK
 */
public class WatermarkExample extends WatermarkUtils
{
	public static void main(String[] args) throws Exception
	{
		log("Licence: " + initialize("Acme Ltd", "licence-key", "product-key", "127.0.0.1"));
		log("Licence status: " + getLicenseStatus());

		BufferedImage marked = addWatermark(ImageIO.read(new File(args[0])), new File(args[2]).toURI().toURL());
		ImageIO.write(marked, "png", new File(args[1]));
		log("Marked image written to " + args[1]);

		log("File " + args[0] + ": " + checkFileExists(args[0]));
		log("URL " + args[3] + ": " + checkUrlExists(args[3]));
	}
}

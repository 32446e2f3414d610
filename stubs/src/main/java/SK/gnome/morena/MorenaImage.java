package SK.gnome.morena;

import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainSource;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * STAND-IN for the scanner library's image: each one pulls the next page of the source (the next
 * image file of its folder) and produces it. Status 3 means a page was delivered, 0 that the
 * source had none left.
 */
public class MorenaImage implements ImageProducer
{
	private final ImageProducer producer;
	private final int status;

	public MorenaImage(TwainSource source) throws TwainException
	{
		File page = source.nextPage();
		BufferedImage img = null;
		if (page != null) {
			try {
				img = ImageIO.read(page);
			} catch (IOException ex) {
				throw new TwainException("Unable to read page " + page + ": " + ex.getMessage());
			}
		}
		status = img == null ? 0 : 3;
		producer = (img == null ? new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB) : img).getSource();
	}

	public int getStatus()
	{
		return status;
	}

	public void addConsumer(ImageConsumer ic) { producer.addConsumer(ic); }
	public boolean isConsumer(ImageConsumer ic) { return producer.isConsumer(ic); }
	public void removeConsumer(ImageConsumer ic) { producer.removeConsumer(ic); }
	public void startProduction(ImageConsumer ic) { producer.startProduction(ic); }
	public void requestTopDownLeftRightResend(ImageConsumer ic) { producer.requestTopDownLeftRightResend(ic); }
}

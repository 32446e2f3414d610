/*
 * Static helpers shared by the viewer's dialogs: console logging, license checks that pass
 * straight through to LicenseChecker, existence checks for a URL or a local path, a scale factor
 * that fits a size inside a box, and watermarking. The existence checks answer with "OK" or with
 * an error text for the caller to show. Watermarking reads the standard PNG watermark through
 * readWatermarkImage and shrinks it with imgscalr to fit within 90% of the page. It then stamps it
 * at the top centre and the bottom centre with Thumbnailator.
 */
package app.docimage;

import java.awt.Graphics2D;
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
import scanner.LicenseChecker;

public abstract class ImageUtils {
    public static String target = "FRONTEND";
    private static String indent = "     ";

    static {
        System.getProperty("java.io.tmpdir");
    }

    public static void log(String msg) {
        System.out.println(msg);
    }

    /**
     * Returns LicenseChecker.validate's code for the four values unchanged.
     */
    protected static String formatRecord(String dbUser, String secret, String lpu, String exp) {
        String code;
        code = LicenseChecker.validate(dbUser, secret, lpu, exp);
        return code;
    }

    /**
     * Maps LicenseChecker's boolean to the strings "VALID" and "INVALID".
     */
    protected static String validateLicense() {
        if (LicenseChecker.isLicensed()) {
            return "VALID";
        }
        return "INVALID";
    }

    protected static String checkUrlExists(String uriTxt) {
        // to check if uri exists
        log(indent + "Checking if URL exists...");
        try {
            // setFollowRedirects is static, so this turns off redirect following for every
            // HttpURLConnection later made in the JVM, not only this one.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(uriTxt).openConnection();
            // A HEAD request asks only for the status, without the file body.
            con.setRequestMethod("HEAD");
            con.setUseCaches(false);
            log(indent + "Response Code: " + con.getResponseCode());
            // Only status 200 counts as found. With redirects off, a 301 or 302 falls through to
            // the "not found" message.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return "OK";
            }
            return "Unknown Host or File not found on Web/Application Server.";
        } catch (Exception ex) {
            // Any failure, such as a malformed URL or an unknown host, returns the exception's
            // message as the error text.
            return ex.getMessage();
        }
    }

    /**
     * Returns the size that a HEAD request reports for the URL, or -1 when the request fails or
     * the server sends no length. The connection is disconnected in every case.
     */
    protected static int getContentLength(URL url) {
        HttpURLConnection con = null;
        int contentLength = -1;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("HEAD");
            // Opening the input stream is what sends the request, so the length header is only
            // known after this call.
            con.getInputStream();
            contentLength = con.getContentLength();
        } catch (Exception e) {
            return contentLength;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return contentLength;
    }

    /**
     * Returns "OK" when anything exists at the path, a directory included, and "Unknown File."
     * otherwise.
     */
    protected static String checkFileExists(String filePath) {
        // to check if filePath exists
        log(indent + "Checking if file exists...");
        File f = new File(filePath);
        if (f.exists()) {
            return "OK";
        } else {
            return "Unknown File.";
        }
    }

    /**
     * Picks the smaller of the two axis ratios so the scaled size fits inside the target on both
     * axes. Example: 2000x1000 into 800x600 gives min(0.4, 0.6) = 0.4, so the result is 800x400. A
     * zero source size gives infinity rather than an exception.
     */
    protected static double computeScale(int fromW, int fromH, int toW, int toH) {
        double scaleX = (double) toW / (double) fromW, scaleY = (double) toH / (double) fromH;
        return Math.min(scaleX, scaleY);
    }

    /**
     * Reads the first image of a watermark. For "STD" it reads a PNG from wmImgUrl; for any other
     * type it reads the file at path wmImgSrc with a reader chosen by that file's extension.
     * Throws IOException when no reader exists for the format.
     */
    protected static BufferedImage readWatermarkImage(String wmImgType,
                                                      String wmImgSrc, URL wmImgUrl) throws IOException {
        BufferedImage img = null;
        ImageReader reader = null;
        ImageInputStream iis = null;
        Iterator imageReaders;
        log(indent + "readWMImg(), WMType: " + wmImgType);
        if (wmImgType.equals("STD"))
	/* standard watermark is a PNG image */ {
            imageReaders = ImageIO.getImageReadersByFormatName("png");
        } else
	/* custom file based watermark */ {
            // The format name is the text after the last dot of the source path; "logo.gif" asks
            // for a "gif" reader.
            imageReaders = ImageIO.getImageReadersByFormatName(
                    wmImgSrc.substring(wmImgSrc.lastIndexOf('.') + 1));
        }

        if (!imageReaders.hasNext()) {
            throw new IOException("No reader for format available.");
        }

        reader = (ImageReader) imageReaders.next();
        try {
            if (wmImgType.equals("STD")) {
                iis = ImageIO.createImageInputStream(wmImgUrl.openStream()); // standard image is accessed via URL
            } else
	    /* custom file based watermark accessed via file path */ {
                iis = ImageIO.createImageInputStream(new File(wmImgSrc));
            }
            // The true flag means the stream is read forward only.
            reader.setInput(iis, true);
            img = reader.read(0);
            iis.close();
        } catch (Error er) {
            System.err.println("readWMImg(), Error in reader.read(0): " + er);
        }
        reader.dispose();
        return img;
    }

    /**
     * Returns an RGB copy of the source; the TYPE_INT_RGB copy drops any alpha channel. The copy
     * carries the watermark only on TV, DUV and ESV terminals, and is left plain for other
     * terminals or when watermarking fails.
     */
    protected static BufferedImage addWatermark(BufferedImage source, URL wmImgUrl) {
        int hgt, wid;
        float transparency = 0.35f;

        // to add the standard watermark on TV, DUV or ESV terminals
        BufferedImage img = source;
        // The terminal code from AppConfig decides both whether a watermark is applied and how
        // strong it is.
        String terminal = AppConfig.getVersionCode();
        BufferedImage bimg = new BufferedImage(img.getWidth(), img.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) bimg.getGraphics();
        g.drawImage(img, 0, 0, null);
        if (terminal.equals("TV") || terminal.equals("DUV")
                || terminal.equals("ESV")) {
            // set the transparency value to be used
            if (terminal.equals("DUV") || terminal.equals("ESV")) {
                // TV keeps the default opacity of 0.35 and DUV and ESV use 0.2, so the watermark
                // is fainter there.
                transparency = 0.2f; // lessen the watermark intensity on DUV/ESV
            }
            BufferedImage wmImg = null;
            BufferedImage wmImg_resized = null;
            try {
		/* get the standard watermark */
                wmImg = readWatermarkImage("STD", "", wmImgUrl);
		/* 90% width */
                wid = img.getWidth() * 90 / 100;
		/* 90% height */
                hgt = img.getHeight() * 90 / 100;
                // Example: a 1000x800 page gives a 900x720 box. AUTOMATIC mode keeps the
                // watermark's aspect ratio while fitting it to that box.
                wmImg_resized = Scalr.resize(wmImg, Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC, wid, hgt,
                        new BufferedImageOp[0]);
                try {
                    // scale(1) keeps the page size, and the same resized watermark is drawn at the
                    // top and the bottom. On failure bimg stays the plain copy.
                    bimg = Thumbnails.of(bimg).scale(1).rendering(Rendering.DEFAULT)
                            .watermark(Positions.TOP_CENTER, wmImg_resized, transparency)
                            .watermark(Positions.BOTTOM_CENTER, wmImg_resized, transparency).asBufferedImage();
                } catch (Exception e) {
                    System.err.println(indent + "waterMarker(), wm_Img Creation EXCEPTION: \n\t" + e);
                }
                wmImg_resized.flush();
            } catch (Exception er) {
                System.err.println(indent + "waterMarker(), wm_Img Creation EXCEPTION: \n\t" + er);
            }
            g.dispose();
        }
        return bimg;
    }
}

package SK.gnome.twain;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for a scanner device reached through the scanner library. Its pages are the image
 * files (png, jpg, jpeg, gif, bmp) of the folder named by the system property "twain.pages",
 * in name order, one page per MorenaImage. The device is online while that folder exists.
 * Capabilities keep what is set and read it back.
 */
public class TwainSource
{
	/** System property naming the folder the pages are read from. */
	public static final String PAGES_FOLDER = "twain.pages";

	private final String name;
	private final Map<String, Integer> intCapabilities = new HashMap<String, Integer>();
	private List<File> pending;
	private int pixelType;
	private double xResolution = 200;
	private double yResolution = 200;
	private int supportedSizes;
	private int units;
	private int transferCount = -1;
	private boolean visible;
	private boolean borderDetection;
	private boolean feederEnabled;
	private boolean autoFeed;
	private boolean duplexEnabled;
	private boolean autoBright;
	private boolean automaticRotate;
	private boolean automaticDeskew;
	private boolean autoScan;

	TwainSource(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}

	File folder() throws TwainException
	{
		String path = System.getProperty(PAGES_FOLDER);
		if (path == null || !new File(path).isDirectory()) {
			throw new TwainException("Device is offline: no page folder (" + PAGES_FOLDER + "=" + path + ")");
		}
		return new File(path);
	}

	/** The next page file of this session, or null when the folder has no more (for MorenaImage). */
	public File nextPage() throws TwainException
	{
		if (pending == null) {
			File[] files = folder().listFiles((dir, n) -> n.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp)"));
			Arrays.sort(files);
			pending = new ArrayList<File>(Arrays.asList(files));
		}
		return pending.isEmpty() ? null : pending.remove(0);
	}

	void endSession()
	{
		pending = null;
	}

	public boolean hasMoreImages() throws TwainException
	{
		boolean more = pending != null && !pending.isEmpty();
		if (!more) {
			endSession();
		}
		return more;
	}

	public boolean getDeviceOnLine() throws TwainException
	{
		return folder() != null;
	}

	public void setPixelType(int type) throws TwainException { pixelType = type; }
	public void setXResolution(double dpi) throws TwainException { folder(); xResolution = dpi; }
	public void setYResolution(double dpi) throws TwainException { yResolution = dpi; }
	public double getActualXResolution() throws TwainException { return xResolution; }
	public double getActualYResolution() throws TwainException { return yResolution; }
	/** A4 portrait, in inches. */
	public double getPhysicalWidth() throws TwainException { return 8.27; }
	public double getPhysicalHeight() throws TwainException { return 11.69; }
	public void setSupportedSizes(int size) throws TwainException { supportedSizes = size; }
	/** None, A4, B5, Letter, Legal, A5. */
	public int[] getSupportedSupportedSizes() throws TwainException { return new int[] { 0, 1, 2, 3, 4, 5 }; }
	public void setVisible(boolean show) throws TwainException { visible = show; }
	public void setUnits(int unit) throws TwainException { units = unit; }
	public void setTransferCount(int count) throws TwainException { transferCount = count; }
	public void setAutomaticBorderDetection(boolean on) throws TwainException { borderDetection = on; }
	public boolean getAutomaticBorderDetection() throws TwainException { return borderDetection; }
	public void setFeederEnabled(boolean on) throws TwainException { feederEnabled = on; }
	public boolean getFeederEnabled() throws TwainException { return feederEnabled; }
	public void setAutoFeed(boolean on) throws TwainException { autoFeed = on; }
	public void setDuplexEnabled(boolean on) throws TwainException { duplexEnabled = on; }
	public boolean getDuplexEnabled() throws TwainException { return duplexEnabled; }
	public void setAutoBright(boolean on) throws TwainException { autoBright = on; }
	public boolean getAutoBright() throws TwainException { return autoBright; }
	public void setAutomaticRotate(boolean on) throws TwainException { automaticRotate = on; }
	public boolean getAutomaticRotate() throws TwainException { return automaticRotate; }
	public void setAutomaticDeskew(boolean on) throws TwainException { automaticDeskew = on; }
	public boolean getAutomaticDeskew() throws TwainException { return automaticDeskew; }
	public void setAutoScan(boolean on) throws TwainException { autoScan = on; }
	public boolean getAutoScan() throws TwainException { return autoScan; }

	public void setIntCapability(String capName, int cap, int type, int value) throws TwainException
	{
		intCapabilities.put(cap + "/" + type, value);
	}

	/** A capability never set is one the device does not have. */
	public int getIntCapability(String capName, int cap, int type) throws TwainException
	{
		Integer value = intCapabilities.get(cap + "/" + type);
		if (value == null) {
			throw new TwainException("Capability not supported: " + capName);
		}
		return value;
	}
}

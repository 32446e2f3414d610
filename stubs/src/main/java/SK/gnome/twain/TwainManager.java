package SK.gnome.twain;

/**
 * STAND-IN for the scanner library's source manager. It knows one source, the image-folder
 * scanner of {@link TwainSource}; closing the manager ends the source's session, so the next
 * capture starts again at the folder's first image.
 */
public final class TwainManager
{
	private static final TwainSource SOURCE = new TwainSource("Image Folder Scanner");

	private TwainManager() { }

	public static TwainSource[] listSources() throws TwainException
	{
		return new TwainSource[] { SOURCE };
	}

	public static TwainSource getDefaultSource() throws TwainException
	{
		return SOURCE;
	}

	/** The library shows its source chooser here; with one source there is nothing to choose. */
	public static TwainSource selectSource(TwainSource current) throws TwainException
	{
		return SOURCE;
	}

	public static void close() throws TwainException
	{
		SOURCE.endSession();
	}
}

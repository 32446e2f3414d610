package SK.gnome.twain;

/**
 * STAND-IN for the scanner library's exception. Checked, as the library's is.
 */
public class TwainException extends Exception
{
	public TwainException(String message)
	{
		super(message);
	}
}

package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test helper: closes every message box (a dialog holding a JOptionPane) shortly after it shows,
 * and keeps its message text, so code that reports through JOptionPane runs on under Xvfb.
 */
public final class DialogCloser
{
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	private static Timer timer;

	private DialogCloser() { }

	public static synchronized void start()
	{
		if (timer == null)
		{
			timer = new Timer(100, e -> closeMessageBoxes());
			timer.start();
		}
	}

	/** The messages seen so far, joined into one text, then forgotten. */
	public static String take()
	{
		synchronized (messages)
		{
			String all = String.join("\n", messages);
			messages.clear();
			return all;
		}
	}

	private static void closeMessageBoxes()
	{
		for (Window w : Window.getWindows())
		{
			if (w instanceof JDialog && w.isShowing())
			{
				JOptionPane pane = find(w);
				if (pane != null)
				{
					messages.add(String.valueOf(pane.getMessage()));
					w.dispose();
				}
			}
		}
	}

	private static JOptionPane find(Component c)
	{
		if (c instanceof JOptionPane)
			return (JOptionPane) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
			{
				JOptionPane p = find(child);
				if (p != null)
					return p;
			}
		return null;
	}
}

package testsupport;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.sun.net.httpserver.HttpServer;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Test helpers for the applets' jobs: the stub through which a browser hands an applet the page's
 * parameters, a handler that acts on the next modal dialog, and look-ups of components.
 */
public final class UiHelpers
{
	private static final Set<Window> handled = Collections.synchronizedSet(new HashSet<>());
	private static final List<Thread> handlers = Collections.synchronizedList(new ArrayList<>());
	private static volatile Throwable failure;

	private UiHelpers() { }

	/** A port that no server on this machine listens on now. */
	public static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** A stub whose getParameter answers from params, names matched ignoring case; no document base. */
	@SuppressWarnings("removal")
	public static AppletStub appletStub(Map<String, String> params)
	{
		Map<String, String> p = new HashMap<>();
		for (Map.Entry<String, String> e : params.entrySet())
			p.put(e.getKey().toLowerCase(), e.getValue());
		return new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return p.get(name.toLowerCase()); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int w, int h) { }
		};
	}

	/** The same, with each parameter written "name=value"; a later name overrides an earlier one. */
	@SuppressWarnings("removal")
	public static AppletStub appletStub(String... params)
	{
		Map<String, String> p = new HashMap<>();
		for (String s : params)
			p.put(s.substring(0, s.indexOf('=')).toLowerCase(), s.substring(s.indexOf('=') + 1));
		return appletStub(p);
	}

	/**
	 * Runs act, on the event thread, on the next modal dialog that shows within 10 seconds, then
	 * disposes that dialog if act left it open. A failure in act is thrown by stopDialogHandlers.
	 */
	public static void onDialog(Consumer<JDialog> act)
	{
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++)
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && handled.add(w))
					{
						try
						{
							SwingUtilities.invokeAndWait(() -> {
								try { act.accept((JDialog) w); } finally { w.dispose(); }
							});
						}
						catch (InvocationTargetException e)
						{
							failure = e.getCause();
						}
						catch (InterruptedException e)
						{
							// stopped while the act ran
						}
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
		handlers.add(t);
	}

	/**
	 * Stops the handlers whose dialog never showed, so that none acts on a later test's dialog
	 * (call it after each test), and throws what failed in a handler's act.
	 */
	public static void stopDialogHandlers() throws InterruptedException
	{
		synchronized (handlers)
		{
			for (Thread t : handlers)
			{
				t.interrupt();
				t.join(5000);
			}
			handlers.clear();
		}
		Throwable f = failure;
		failure = null;
		if (f != null)
			throw new AssertionError("in a dialog handler: " + f, f);
	}

	/** The first component, root included, in depth-first order that passes which, or null. */
	public static Component find(Component root, Predicate<Component> which)
	{
		if (which.test(root))
			return root;
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
			{
				Component found = find(child, which);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The first component of the type under root, a button only when text is given and is its text. */
	public static <T extends Component> T find(Container root, Class<T> type, String text)
	{
		return type.cast(find(root, c -> type.isInstance(c)
				&& (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))));
	}

	/** The n-th (from 0) component of the type under root, in depth-first order, or null. */
	public static <T extends Component> T nth(Container root, Class<T> type, int n)
	{
		int[] left = { n };
		return type.cast(find(root, c -> type.isInstance(c) && left[0]-- == 0));
	}

	/** Serves path on the server: each request notes the bar's value as it arrives, then its body is read and OK answered. */
	public static AtomicInteger barAtRequest(HttpServer web, String path, JProgressBar bar)
	{
		AtomicInteger value = new AtomicInteger(-1);
		web.createContext(path, ex -> {
			value.set(bar.getValue());
			ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
			ex.sendResponseHeaders(200, 3);
			ex.getResponseBody().write("OK\n".getBytes());
			ex.close();
		});
		return value;
	}
}

package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * STAND-IN for the browser that hosts the applets. Usage:
 * <pre>java stubs.AppletHost APPLET_CLASS [name=value ...]</pre>
 * It hands the applet its parameters through an AppletStub (code and document base are the
 * working folder), calls init() and start(), and shows the applet in a window.
 */
@SuppressWarnings("removal")
public final class AppletHost implements AppletStub
{
	private final Map<String, String> params = new HashMap<>();
	private final URL base;

	private AppletHost(String[] args) throws Exception
	{
		for (int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (eq > 0)
				params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
		}
		base = new File(".").getCanonicalFile().toURI().toURL();
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.err.println("usage: java stubs.AppletHost APPLET_CLASS [name=value ...]");
			System.exit(2);
		}
		AppletHost host = new AppletHost(args);
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(host);
		// As a browser does, init() and start() run on the applet's own thread, not the EDT.
		applet.init();
		applet.start();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame(args[0]);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().add(applet);
			frame.setSize(1280, 900);
			frame.setVisible(true);
		});
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) { }
}

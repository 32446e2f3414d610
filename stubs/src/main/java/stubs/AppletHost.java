package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * STAND-IN for the browser that hosts the applets. Usage:
 * <pre>java stubs.AppletHost APPLET_CLASS [width=W height=H] [name=value ...]</pre>
 * It hands the applet its parameters through an AppletStub (code and document base are the
 * working folder), shows the applet in a window at the tag's width and height (default 1280 x 900),
 * then calls init() and start().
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
		// As a browser does, the applet shows at the tag's width and height before init() and
		// start(), which run on the applet's own thread, not the EDT.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame(args[0]);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			applet.setPreferredSize(new Dimension(host.size("width", 1280), host.size("height", 900)));
			frame.getContentPane().add(applet);
			frame.pack();
			frame.setVisible(true);
		});
		applet.init();
		applet.start();
		SwingUtilities.invokeLater(applet::validate);
	}

	private int size(String name, int otherwise)
	{
		String value = params.get(name);
		return value == null ? otherwise : Integer.parseInt(value.trim());
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) { }
}

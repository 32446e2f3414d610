package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the web application's upload endpoint. Usage:
 * <pre>java stubs.UploadServer PORT ROOT_FOLDER</pre>
 * A POST takes the raw body and writes it to ROOT_FOLDER/destFolder/fileName (both from request
 * headers), answering 200 with "OK: ..." or, after reading the body, "ERROR: Destination folder ... does not exist".
 * GET and HEAD serve the files under ROOT_FOLDER, and answer 404 for a missing one.
 */
public final class UploadServer
{
	private UploadServer() { }

	public static HttpServer start(int port, File root) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try
			{
				if ("POST".equals(exchange.getRequestMethod()))
					upload(exchange, root);
				else
					serve(exchange, root);
			}
			finally
			{
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void upload(HttpExchange exchange, File root) throws IOException
	{
		String folder = exchange.getRequestHeaders().getFirst("destFolder");
		String name = exchange.getRequestHeaders().getFirst("fileName");
		File dest = new File(root, folder == null ? "" : folder);
		String reply;
		if (name == null || !dest.isDirectory())
		{
			exchange.getRequestBody().transferTo(OutputStream.nullOutputStream()); // a real endpoint reads the request first
			reply = "ERROR: Destination folder (" + folder + ") does not exist on the server.";
		}
		else
		{
			File target = new File(dest, new File(name).getName());
			try (InputStream in = exchange.getRequestBody())
			{
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			reply = "OK: " + target.getName() + " saved.";
		}
		byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static void serve(HttpExchange exchange, File root) throws IOException
	{
		File file = new File(root, exchange.getRequestURI().getPath());
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (!file.isFile())
		{
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
		exchange.sendResponseHeaders(200, head ? -1 : file.length());
		if (!head)
			try (OutputStream out = exchange.getResponseBody())
			{
				Files.copy(file.toPath(), out);
			}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("usage: java stubs.UploadServer PORT ROOT_FOLDER");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Upload server on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
	}
}

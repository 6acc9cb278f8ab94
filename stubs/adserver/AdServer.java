package adserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the ad settings server and the own network's banner server (stubs/): neither can be
 * had here. It listens on 127.0.0.1 port 80, which stubs/hosts names for both host names, and
 * serves the files of a folder:
 *   GET /apps_settings/and/ad/NAME               the file settings/NAME
 *   GET /and/banner/bnr.php?mp=M&lang=L&c=N&t=T  the file banner/M_T.png, with X-BMPON and X-SECOND
 * and 404 where there is no such file. Each request's path and query are kept in requests.
 * It writes HTTP itself because the app reads those two header names case by case, and the JDK's
 * HttpServer would send them as X-bmpon and X-second.
 */
public class AdServer implements Runnable
{
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final File folder;
	private final int reloadSeconds;
	private final ServerSocket socket;

	public AdServer(File folder, int reloadSeconds) throws IOException
	{
		this.folder = folder;
		this.reloadSeconds = reloadSeconds;
		socket = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public void run()
	{
		while (!socket.isClosed())
		{
			try (Socket client = socket.accept())
			{
				serve(client);
			}
			catch (Exception e)
			{
				// closed, or a request that isn't one
			}
		}
	}

	private void serve(Socket client) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), ISO_8859_1));
		String target = in.readLine().split(" ")[1];
		while (!in.readLine().isEmpty())
		{
			// the request's headers
		}
		requests.add(target);

		URI uri = URI.create(target);
		String path = uri.getPath();
		File file = folder; // no file there: 404
		String headers = "";
		if (path.startsWith("/apps_settings/and/ad/"))
			file = new File(folder, "settings/" + path.substring(path.lastIndexOf('/') + 1));
		else if (path.equals("/and/banner/bnr.php"))
		{
			Map<String, String> query = new HashMap<>();
			for (String pair : uri.getQuery().split("&"))
			{
				String[] item = pair.split("=", 2);
				query.put(item[0], item.length > 1 ? item[1] : "");
			}
			file = new File(folder, "banner/" + query.get("mp") + "_" + query.get("t") + ".png");
			headers = "X-BMPON: 1\r\nX-SECOND: " + reloadSeconds + "\r\n";
		}

		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		OutputStream out = client.getOutputStream();
		out.write(((file.isFile() ? "HTTP/1.1 200 OK\r\n" + headers : "HTTP/1.1 404 Not Found\r\n")
				+ "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
		out.write(body);
	}

	public void stop() throws IOException
	{
		socket.close();
	}
}

/*
 * Stand-in for the map tile server the app's HttpDataSource template names (which cannot be had
 * here): a small HTTP server on this machine (127.0.0.1, a free port) that serves the files under
 * a folder of the class path, so that a tile URL such as url() + "{zoom}/{x}/{y}.png" answers with
 * the tile file of that zoom, column and row, or 404 when there is none.
 */
package tiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

public class TileServer implements HttpHandler {
	private final String folder;
	private final HttpServer server;

	/** Serves the class path folder (such as "/tiles"). */
	public TileServer(String folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = TileServer.class.getResourceAsStream(folder + exchange.getRequestURI().getPath());
		if (in == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		exchange.sendResponseHeaders(200, bytes.size());
		exchange.getResponseBody().write(bytes.toByteArray());
		exchange.close();
	}
}

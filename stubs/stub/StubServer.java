/*
 * A stand-in for the game's server, which cannot be had here: it runs on this machine at the
 * address of the setting candy.server, records each request (the start request is the path after
 * the slash: serverUrl plus its JSON), and serves /configure.ini from the file stubs/configure.ini.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	private StubServer(URI base, Path config) throws IOException {
		server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = path.equals("/configure.ini") ? Files.readAllBytes(config) : "ok".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Starts the stand-in at the address of the setting candy.server. */
	public static StubServer start() throws IOException {
		return new StubServer(URI.create(System.getProperty("candy.server")), Path.of("stubs", "configure.ini"));
	}

	public void stop() {
		server.stop(0);
	}
}

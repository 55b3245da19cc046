/*
 * Stand-in for the flu trends server, which cannot be had here. A JDK HTTP server bound to
 * 127.0.0.1 that answers GET / with the records of a CSV file (date,region,a,i per line) as
 * {"yyyy-MM-dd": {"<region>": {"a": level, "i": intensity}}}, gzip-encoded when the request
 * accepts gzip. Start: java stubs/trends/TrendsServer.java PORT CSV
 */
package trends;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

public class TrendsServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Trends server on http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer start(int port, final String csvFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, csvFile));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String csvFile) throws IOException {
		byte[] body = toJson(csvFile).getBytes(StandardCharsets.UTF_8);
		String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		boolean gzip = acceptEncoding != null && acceptEncoding.contains("gzip");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (gzip) {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Groups the CSV records by date, then region. */
	static String toJson(String csvFile) throws IOException {
		Map<String, Map<String, String>> dates = new TreeMap<>();
		for (String line : Files.readAllLines(Paths.get(csvFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split(",");
			if (f.length == 4 && !f[0].equals("date")) {
				dates.computeIfAbsent(f[0], d -> new TreeMap<>()).put(f[1], "{\"a\":" + f[2] + ",\"i\":" + f[3] + "}");
			}
		}
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, Map<String, String>> date : dates.entrySet()) {
			json.append(json.length() > 1 ? "," : "").append('"').append(date.getKey()).append("\":{");
			String sep = "";
			for (Map.Entry<String, String> region : date.getValue().entrySet()) {
				json.append(sep).append('"').append(region.getKey()).append("\":").append(region.getValue());
				sep = ",";
			}
			json.append('}');
		}
		return json.append('}').toString();
	}
}

package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the servers the library calls, which can't be had here. It listens on 127.0.0.1
 * port 80; stubs/hosts maps the host names the code uses to that address.
 * - ad server and image host (a plain stand-in of an ad service): the file root/HOST/PATH, the
 *   query string ignored;
 * - upload receiver (/up.php): stores the body under the name in the "filename" header in the
 *   uploads folder and answers with that name and the byte count;
 * - location service (/loc/json): looks the posted first cell tower up in stubs/cells.txt;
 * - geocoder (/maps/geo?output=csv&q=LAT,LON): the nearest place of stubs/places.txt within 1 km.
 */
public class StubServer {
	public static File root;
	public static File uploads;
	/** "HOST/PATH?QUERY" of every request, in order. */
	public static final List<String> requests = new Vector<String>();
	private static HttpServer server;
	private static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));

	public static synchronized void start(File root, File uploads) throws IOException {
		StubServer.root = root;
		StubServer.uploads = uploads;
		requests.clear();
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StubServer::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(host + path + (query == null ? "" : "?" + query));
		byte[] body = readAll(ex.getRequestBody());
		try {
			if (path.equals("/up.php")) {
				String name = new File(ex.getRequestHeaders().getFirst("filename")).getName();
				Files.write(new File(uploads, name).toPath(), body);
				reply(ex, 200, name + " " + body.length);
			} else if (path.equals("/loc/json")) {
				reply(ex, 200, locate(new JSONObject(new String(body, StandardCharsets.UTF_8))));
			} else if (path.equals("/maps/geo")) {
				String[] q = query.replaceFirst(".*q=", "").split(",");
				reply(ex, 200, geocode(Double.parseDouble(q[0]), Double.parseDouble(q[1])));
			} else {
				File file = new File(new File(root, host), path);
				if (file.isFile()) {
					ex.sendResponseHeaders(200, file.length());
					ex.getResponseBody().write(Files.readAllBytes(file.toPath()));
					ex.close();
				} else {
					reply(ex, 404, "not found");
				}
			}
		} catch (Exception e) {
			reply(ex, 500, e.toString());
		}
	}

	/** cells.txt: mcc mnc lac cell_id latitude longitude address, tab-separated. */
	private static String locate(JSONObject request) throws Exception {
		JSONObject tower = request.getJSONArray("cell_towers").getJSONObject(0);
		for (String[] row : table("cells.txt")) {
			if (row[0].equals(request.getString("home_mobile_country_code"))
					&& row[1].equals(request.getString("home_mobile_network_code"))
					&& Integer.parseInt(row[2]) == tower.getInt("location_area_code")
					&& Integer.parseInt(row[3]) == tower.getInt("cell_id")) {
				JSONObject location = new JSONObject();
				location.put("latitude", Double.parseDouble(row[4]));
				location.put("longitude", Double.parseDouble(row[5]));
				if (request.optBoolean("request_address"))
					location.put("address", new JSONObject().put("street", row[6]));
				return new JSONObject().put("location", location).toString();
			}
		}
		return "{}";
	}

	/** places.txt: latitude longitude accuracy address, tab-separated. */
	private static String geocode(double lat, double lon) throws IOException {
		String[] best = null;
		double bestKm = 1;
		for (String[] row : table("places.txt")) {
			double dLat = Math.toRadians(Double.parseDouble(row[0]) - lat);
			double dLon = Math.toRadians(Double.parseDouble(row[1]) - lon) * Math.cos(Math.toRadians(lat));
			double km = 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
			if (km <= bestKm) {
				bestKm = km;
				best = row;
			}
		}
		return best == null ? "602,0,0,0" : "200," + best[2] + ",\"" + best[3] + "\"";
	}

	private static List<String[]> table(String name) throws IOException {
		List<String[]> rows = new Vector<String[]>();
		for (String line : Files.readAllLines(new File(STUBS, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0)
				rows.add(line.split("\t"));
		}
		return rows;
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}

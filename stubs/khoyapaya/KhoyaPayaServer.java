/*
 * Stand-in for the Khoya-Paya service at khoyapaya.gov.in, which can't be had here.
 * A small working server on 127.0.0.1 for the calls the app makes, and nothing else:
 * it registers users and issues their passwords, logs them in with Basic auth,
 * keeps the profiles of missing and sighted children, and lists each state's districts.
 */
package khoyapaya;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KhoyaPayaServer {

	/** A profile as the service keeps it: who reported it, what was sent, and the decoded photo. */
	public record Profile(String reporter, JSONObject body, byte[] photo) {
	}

	// A few districts of each state, in the order of the app's array_state_values (ids 1 to 36)
	private static final String[] DISTRICTS = {
			"Anantapur,Guntur,Krishna", "Papum Pare,Tawang", "Kamrup,Dibrugarh,Cachar", "Patna,Gaya,Muzaffarpur",
			"Raipur,Bilaspur", "North Goa,South Goa", "Ahmedabad,Surat,Vadodara", "Gurugram,Faridabad,Hisar",
			"Shimla,Kangra", "Ranchi,Dhanbad", "Bengaluru Urban,Mysuru,Belagavi", "Thiruvananthapuram,Ernakulam,Kozhikode",
			"Bhopal,Indore,Jabalpur", "Mumbai,Pune,Nagpur", "Imphal West,Thoubal", "East Khasi Hills,West Garo Hills",
			"Aizawl,Lunglei", "Kohima,Dimapur", "Khordha,Cuttack,Ganjam", "Amritsar,Ludhiana,Jalandhar",
			"Jaipur,Jodhpur,Udaipur", "Gangtok,Namchi", "Chennai,Coimbatore,Madurai", "Hyderabad,Warangal",
			"West Tripura,Dhalai", "Lucknow,Kanpur Nagar,Varanasi", "Dehradun,Haridwar,Nainital", "Kolkata,Howrah,Darjeeling",
			"South Andaman,Nicobar", "Chandigarh", "Daman,Diu,Dadra and Nagar Haveli", "New Delhi,North Delhi,South Delhi",
			"Srinagar,Jammu", "Leh,Kargil", "Lakshadweep", "Puducherry,Karaikal" };

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
	private final Map<String, String> passwords = new ConcurrentHashMap<>();
	private final List<Profile> profiles = new ArrayList<>();

	/** Starts the service on 127.0.0.1; port 0 takes any free one. */
	public KhoyaPayaServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		route("/api/v1/users", this::users);
		route("/api/v1/profiles", this::profiles);
		route("/api/v1/states/", this::states);
		server.start();
	}

	private interface Handler {
		void handle(HttpExchange ex) throws IOException, JSONException;
	}

	// A request whose body isn't the JSON that the call needs, or whose photo isn't base64, is a bad request
	private void route(String path, Handler handler) {
		server.createContext(path, ex -> {
			try {
				handler.handle(ex);
			} catch (JSONException | IllegalArgumentException e) {
				send(ex, 400, "Bad Request");
			}
		});
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public JSONObject user(String mobile) {
		return users.get(mobile);
	}

	/** The password issued to a user: the real service sends it by SMS. */
	public String password(String mobile) {
		return passwords.get(mobile);
	}

	public synchronized List<Profile> profiles() {
		return new ArrayList<>(profiles);
	}

	private void users(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/api/v1/users")) {
			register(ex);
		} else {
			String mobile = path.substring("/api/v1/users/".length());
			JSONObject user = mobile.equals(authorisedUser(ex)) ? users.get(mobile) : null;
			if (user == null) {
				send(ex, 403, "Forbidden");
			} else {
				send(ex, 200, new JSONObject().put("name", user.get("name")).put("mobileNumber", mobile)
						.put("email", user.optString("email")).toString());
			}
		}
	}

	private void register(HttpExchange ex) throws IOException, JSONException {
		JSONObject user = new JSONObject(body(ex));
		user.getString("name");
		String mobile = user.getString("mobileNumber");
		if (users.putIfAbsent(mobile, user) != null) {
			send(ex, 409, "Conflict");
			return;
		}
		String password = String.format("%08d", random.nextInt(100000000));
		passwords.put(mobile, password);
		System.out.println("password for " + mobile + ": " + password);
		send(ex, 201, "Created");
	}

	private void profiles(HttpExchange ex) throws IOException, JSONException {
		String reporter = authorisedUser(ex);
		if (reporter == null) {
			send(ex, 403, "Forbidden");
			return;
		}
		JSONObject profile = new JSONObject(body(ex));
		String kind = profile.getString("missingOrSighting");
		String photo = profile.getJSONArray("medias").getJSONObject(0).getString("mediaInBase64");
		if (!kind.equals("M") && !kind.equals("S") || photo.isEmpty()) {
			send(ex, 400, "Bad Request");
			return;
		}
		synchronized (this) {
			profiles.add(new Profile(reporter, profile, Base64.getMimeDecoder().decode(photo)));
		}
		send(ex, 201, "Created");
	}

	private void states(HttpExchange ex) throws IOException, JSONException {
		int id;
		try {
			id = Integer.parseInt(ex.getRequestURI().getPath().substring("/api/v1/states/".length()));
		} catch (NumberFormatException e) {
			id = 0;
		}
		if (id < 1 || id > DISTRICTS.length) {
			send(ex, 404, "Not Found");
			return;
		}
		JSONArray districts = new JSONArray();
		String[] names = DISTRICTS[id - 1].split(",");
		for (int i = 0; i < names.length; i++) {
			districts.put(new JSONObject().put("districtId", String.valueOf(id * 100 + i + 1)).put("name", names[i]));
		}
		send(ex, 200, new JSONObject().put("districts", districts).toString());
	}

	// The registered mobile number whose password the Basic Authorization header holds, else null
	private String authorisedUser(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = pair.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String mobile = pair.substring(0, colon);
		return pair.substring(colon + 1).equals(passwords.get(mobile)) ? mobile : null;
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}

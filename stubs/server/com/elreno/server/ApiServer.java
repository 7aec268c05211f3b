// The replacement of the app's API server (see the guide, "The replacement server"): a small
// HTTP server on the JDK's com.sun.net.httpserver. Every endpoint is the path after /api/, named
// as in the app's Constants (APPVERSIONQUERY, DEVICEREPORT, ...). A request is a POST with a JSON
// body; the reply is one JSON object with a boolean "Success" and the payload fields beside it,
// or {"Success":false,"ErrorNumber":…,"ErrorMessage":…}. Catalogue data is read from
// data/catalogue.json beside this source; files under data/files/ and files the server keeps
// (serve) are answered under /files/.
//
// In a test:   ApiServer server = new ApiServer(); server.start(0); ... server.baseUrl() ... server.stop();
// As a program: java -cp <test classes>:<android-all jar> com.elreno.server.ApiServer PORT
// New endpoint: in the constructor, on("NAME", new Endpoint() { public JSONObject handle(Call call) ... });
// return ok().put(...) for an answer, or throw new Fail(number, message) for a failure.
package com.elreno.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {

	/** Answers one endpoint. */
	public interface Endpoint {
		JSONObject handle(Call call) throws Exception;
	}

	/** One request: its JSON body (empty when the body is not JSON), raw bytes and exchange. */
	public static class Call {
		public final JSONObject body;
		public final byte[] raw;
		public final HttpExchange exchange;

		Call(JSONObject body, byte[] raw, HttpExchange exchange) {
			this.body = body;
			this.raw = raw;
			this.exchange = exchange;
		}
	}

	/** Thrown by an endpoint to answer {"Success":false,"ErrorNumber":number,"ErrorMessage":message}. */
	public static class Fail extends Exception {
		public final int number;

		public Fail(int number, String message) {
			super(message);
			this.number = number;
		}
	}

	/** Catalogue data (data/catalogue.json); tests may change it. */
	public final JSONObject catalogue;
	/** Endpoint names in the order they were answered; tests read it. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** Devices reported through DEVICEREPORT, by Udid. */
	public final Map<String, JSONObject> devices = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

	/** Members by MemberId (the fields the app reads, with Password as the MD5 the app sends). */
	public final Map<String, JSONObject> members = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** Which member each token was given to. */
	public final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
	/** Delivery addresses by AddressBookId; each holds its MemberId. */
	public final Map<String, JSONObject> addresses = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** Coupons given to members, by their code; each holds its MemberId. */
	public final Map<String, JSONObject> memberCoupons = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** Sale orders by SaleOrderId; each holds its MemberId, Status and items. */
	public final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>()); // SMS codes sent (AccountApi), by "Mobile/Scene"

	final File dataDir;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, byte[]> kept = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private HttpServer http;
	private ExecutorService executor;

	public ApiServer() throws Exception {
		this(new File(System.getProperty("server.data", "stubs/server/data")));
	}

	public ApiServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		catalogue = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()),
				StandardCharsets.UTF_8));

		// Version check: the newest app version and where to fetch it.
		on("APPVERSIONQUERY", new Endpoint() {
			public JSONObject handle(Call call) throws Exception {
				JSONObject app = catalogue.getJSONObject("app");
				return ok().put("AppVersion", app.getInt("AppVersion"))
						.put("AppUrl", fileUrl(app.getString("AppUrl")));
			}
		});

		// A device tells which it is on first start; kept by Udid.
		on("DEVICEREPORT", new Endpoint() {
			public JSONObject handle(Call call) throws Exception {
				devices.put(call.body.optString("Udid"), call.body);
				return ok();
			}
		});

		AccountApi.register(this);
		HomeApi.register(this);
		ShopApi.register(this);
		OrdersApi.register(this);
		AlbumApi.register(this);
	}

	/** The member whose token the request's "Token" is; an unknown token fails with 1002. */
	public JSONObject member(Call call) throws Fail {
		String id = tokens.get(call.body.optString("Token"));
		if (id == null || !members.containsKey(id)) {
			throw new Fail(1002, "登录已过期，请重新登录");
		}
		return members.get(id);
	}

	/** The parts of a multipart/form-data body by name. */
	public static Map<String, byte[]> multipart(Call call) throws Fail {
		String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			throw new Fail(400, "不是multipart请求");
		}
		String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 maps every byte to one char and back, so binary parts survive the split.
		String body = new String(call.raw, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		for (String piece : body.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = piece.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = piece.substring(0, headEnd);
			int name = head.indexOf("name=\"");
			if (name < 0) {
				continue;
			}
			String partName = head.substring(name + 6, head.indexOf('"', name + 6));
			String content = piece.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			parts.put(partName, content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	/** Gives the member a new token and returns it. */
	public String newToken(String memberId) {
		String token = java.util.UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, memberId);
		return token;
	}

	/** Adds (or replaces) the endpoint answering /api/NAME; gives the one it replaced. */
	public Endpoint on(String name, Endpoint endpoint) {
		return endpoints.put(name, endpoint);
	}

	public static JSONObject ok() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("Success", true);
		return new JSONObject(map);
	}

	static JSONObject failure(int number, String message) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("Success", false);
		map.put("ErrorNumber", number);
		map.put("ErrorMessage", message);
		return new JSONObject(map);
	}

	/** Starts listening on 127.0.0.1:port (0 = a free port) and returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answerApi(exchange);
			}
		});
		http.createContext("/files/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answerFile(exchange);
			}
		});
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
		return port();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address the app is pointed at ("severpath"). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/api/";
	}

	/** The URL under which the server answers a file of data/files/ or one it keeps. */
	public String fileUrl(String name) {
		return "http://127.0.0.1:" + port() + "/files/" + name;
	}

	/** Keeps the bytes as a file the server answers, and returns its URL. */
	public String serve(String name, byte[] bytes) {
		kept.put(name, bytes);
		return fileUrl(name);
	}

	private void answerApi(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/api/".length());
		byte[] raw = readAll(exchange.getRequestBody());
		String text = new String(raw, StandardCharsets.UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		JSONObject reply;
		try {
			JSONObject body = type != null && type.startsWith("application/json") && text.trim().length() > 0
					? new JSONObject(text) : new JSONObject();
			System.out.println("[server] " + exchange.getRequestMethod() + " /api/" + name + " " + body);
			Endpoint endpoint = endpoints.get(name);
			if (endpoint == null) {
				throw new Fail(404, "未知接口: " + name);
			}
			reply = endpoint.handle(new Call(body, raw, exchange));
		} catch (Fail f) {
			reply = failure(f.number, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = failure(500, "服务器错误");
		}
		send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		calls.add(name);
	}

	private void answerFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		byte[] bytes = kept.get(name);
		File file = new File(new File(dataDir, "files"), name);
		if (bytes == null && !name.contains("..") && file.isFile()) {
			bytes = Files.readAllBytes(file.toPath());
		}
		if (bytes == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "application/octet-stream", bytes);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = new ApiServer();
		server.start(Integer.parseInt(args[0]));
		System.out.println("[server] listening at " + server.baseUrl());
	}
}

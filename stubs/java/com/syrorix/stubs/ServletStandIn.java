package com.syrorix.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MyFlare servlet (the app's HTTP server), on this machine's loopback address:
 * ft=5&ph= answers the admin user stored for that phone, ft=9 the security zones it holds, and
 * ft=10&sck= the circle with that key. Each answers as JSON, the way PortnexusUtils reads it, or
 * in the servlet's "no such thing" forms. Runs and tests give it its data; the app is pointed at
 * it with the system property myflare.servlet.url (see url()).
 */
public class ServletStandIn {

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final Map<String, Object> adminUsers = new HashMap<String, Object>();
	private final Map<String, Object> circles = new HashMap<String, Object>();
	private final List<Object> zones = new ArrayList<Object>();
	public final List<String> requests = new ArrayList<String>();

	public ServletStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/spsedictation/MyFlareServlet", this::answer);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/spsedictation/MyFlareServlet";
	}

	public synchronized void putAdminUser(String phone, Object adminUser) {
		adminUsers.put(phone, adminUser);
	}

	public synchronized void addZone(Object securityZone) {
		zones.add(securityZone);
	}

	public synchronized void putCircle(String key, Object securityCircle) {
		circles.put(key, securityCircle);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		requests.add(raw);
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String body;
		String ft = String.valueOf(query.get("ft"));
		if (ft.equals("5")) {
			Object user = adminUsers.get(query.get("ph"));
			body = user == null ? "<message>No user for this phone</message>" : gson.toJson(user);
		} else if (ft.equals("9")) {
			body = gson.toJson(zones);
		} else if (ft.equals("10")) {
			Object circle = circles.get(query.get("sck"));
			String error = "No security circle " + query.get("sck");
			body = circle == null ? "{\"detailedMessage\":\"" + error + "\",\"detailMessage\":\"" + error + "\"}" : gson.toJson(circle);
		} else {
			body = "<message>Unknown function</message>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

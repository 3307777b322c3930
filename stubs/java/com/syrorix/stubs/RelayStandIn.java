package com.syrorix.stubs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the MyFlare relay (the WebSocket server FlareService streams GPS to), on this
 * machine's loopback address and a free port. It takes the app's messages as FlareService writes
 * them: op R registers a phone on its connection, op MYFL carries a fix with the profile and admin
 * XML, op P pings, op S answers a console. It keeps every message it received, and sends a
 * registered phone a console's JoinRoom URL=... or ExitRoom URL= message. The app is pointed at it
 * with the system property myflare.relay.url (see url()).
 */
public class RelayStandIn extends WebSocketServer {

	private static final Pattern OP = Pattern.compile("^<sc op='([A-Z]+)'");
	private static final Pattern PHONE = Pattern.compile("<phone>MyFlare([^<]*)</phone>");

	private final List<String> received = new ArrayList<String>();
	private final Map<String, WebSocket> phones = new ConcurrentHashMap<String, WebSocket>();
	private final CountDownLatch started = new CountDownLatch(1);

	public RelayStandIn() throws InterruptedException {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		setReuseAddr(true);
		start();
		if (!started.await(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("relay stand-in did not start");
		}
	}

	public String url() {
		return "ws://127.0.0.1:" + getPort() + "/spsedictation/safecomm";
	}

	/** The messages received with that op (R, MYFL, P, S), oldest first. */
	public synchronized List<String> received(String op) {
		List<String> out = new ArrayList<String>();
		for (String message : received) {
			Matcher m = OP.matcher(message);
			if (m.find() && m.group(1).equals(op)) {
				out.add(message);
			}
		}
		return out;
	}

	/** Whether the phone is registered on an open connection. */
	public boolean isRegistered(String phone) {
		WebSocket conn = phones.get(phone);
		return conn != null && conn.isOpen();
	}

	/** A console asks the phone to join its video room. */
	public boolean joinRoom(String phone, String callerName, String console, String url) {
		return sendToPhone(phone, callerName, console, "JoinRoom URL=" + url);
	}

	/** A console ends the video room. */
	public boolean exitRoom(String phone, String callerName, String console) {
		return sendToPhone(phone, callerName, console, "ExitRoom URL=");
	}

	/** Closes the phone's connection, as a relay restart or a network loss would. */
	public void drop(String phone) {
		WebSocket conn = phones.remove(phone);
		if (conn != null) {
			conn.close();
		}
	}

	private boolean sendToPhone(String phone, String callerName, String console, String text) {
		WebSocket conn = phones.get(phone);
		if (conn == null || !conn.isOpen()) {
			return false;
		}
		conn.send("<msg><n>" + escape(callerName) + "</n><f>" + escape(console) + "</f><m>" + escape(text) + "</m></msg>");
		return true;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		synchronized (this) {
			received.add(message);
		}
		Matcher op = OP.matcher(message);
		Matcher phone = PHONE.matcher(message);
		if (op.find() && op.group(1).equals("R") && phone.find()) {
			phones.put(phone.group(1), conn);
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		phones.values().remove(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}

	public void shutdown() throws InterruptedException {
		stop(1000);
	}
}

/*
 * Test rule that starts a GreenMail SMTP server on loopback before each test and stops it after.
 * It finds a free port, starts the server and sets the mail.smtp host and port system properties
 * to it; `after` stops the server but leaves these properties set. `await` lets a test wait for
 * mail and read every message received.
 */
package com.syrorix.myflare;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.rules.ExternalResource;

/** An SMTP server (GreenMail) on a free loopback port, with JavaMail's settings pointed at it. */
public class Mailbox extends ExternalResource {

	public GreenMail greenMail;

	@Override
	protected void before() throws IOException {
		int port;
		// Port 0 makes the system choose a free port; the socket closes at once so the server can
		// bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));
	}

	@Override
	protected void after() {
		greenMail.stop();
	}

	/** Waits up to five seconds for the count of mails, and returns all received. */
	public MimeMessage[] await(int count) {
		// The wait returns after five seconds even if fewer mails came, and its result is ignored,
		// so callers check the array length.
		greenMail.waitForIncomingEmail(5000, count);
		return greenMail.getReceivedMessages();
	}

	public static String body(MimeMessage message) {
		return GreenMailUtil.getBody(message);
	}
}

/*
 * Turns addresses, an HTML body and file paths into one multipart MIME message and sends it with
 * Transport.send in a single blocking call. sendMail catches every failure. send throws, so
 * MailServiceRecord can tell a timeout from other failures. Each call builds a new JavaMail
 * session from the system properties.
 */
package com.syrorix.myflare.common.utils;

import com.syrorix.myflare.app.MyFlareApplication;
import com.syrorix.myflare.common.base.DumpLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends HTML mails over SMTP. The server is taken from JavaMail's own settings, the
 * mail.smtp.host and mail.smtp.port system properties.
 */
public class MailUtils
{
	/**
	 * Sends one mail to every address in the list. With isVideoRecorded the recorded video
	 * (AlertAppCommonFunctions.getVideoFileName) is attached. Failures are logged and dropped, so
	 * callers may use it from their error handlers.
	 */
	public static void sendMail(List<String> toAddressList, String subject, String body,
			boolean isVideoRecorded, String fromAddress)
	{
		List<String> attachments = new ArrayList<String>();
		if (isVideoRecorded)
		{
			// The video path is found through the app context, so MyFlareApplication.onCreate must
			// have run first.
			attachments.add(AlertAppCommonFunctions.getVideoFileName(MyFlareApplication.getAppContext()));
		}
		try
		{
			send(toAddressList, subject, body, attachments, fromAddress);
		}
		catch (Exception e)
		{
			DumpLogger.log("MailUtils.sendMail failed: " + e.getMessage());
		}
	}

	/**
	 * Builds and sends the mail. Empty or null addresses in the list are skipped, and so are
	 * attachments whose file is missing (a recording that never started leaves none). A null or
	 * empty from address leaves the sender to JavaMail's mail.from setting.
	 */
	static void send(List<String> toAddressList, String subject, String body,
			List<String> attachments, String fromAddress) throws MessagingException, IOException
	{
		// A new session on each call, so changed system properties apply to the next mail.
		Session session = Session.getInstance(System.getProperties());
		MimeMessage message = new MimeMessage(session);

		if (fromAddress == null || fromAddress.trim().length() == 0)
		{
			message.setFrom();
		}
		else
		{
			message.setFrom(new InternetAddress(fromAddress.trim()));
		}

		List<InternetAddress> recipients = new ArrayList<InternetAddress>();
		for (String to : toAddressList)
		{
			if (to != null && to.trim().length() > 0)
			{
				recipients.add(new InternetAddress(to.trim()));
			}
		}
		// If every address is skipped, no recipients are set and Transport.send throws.
		message.setRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[recipients.size()]));
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());

		Multipart multipart = new MimeMultipart();
		MimeBodyPart bodyPart = new MimeBodyPart();
		// The body is always sent as UTF-8 HTML, so line breaks must be written as <br/>, as
		// MailServiceRecord does.
		bodyPart.setContent(body, "text/html; charset=UTF-8");
		multipart.addBodyPart(bodyPart);

		if (attachments != null)
		{
			for (String path : attachments)
			{
				if (path == null || path.length() == 0)
					continue;
				File file = new File(path);
				if (!file.exists())
				{
					DumpLogger.log("MailUtils: attachment not found " + path);
					continue;
				}
				MimeBodyPart attachmentPart = new MimeBodyPart();
				// attachFile takes the part's file name from the file, which is read when the
				// message is sent.
				attachmentPart.attachFile(file);
				multipart.addBodyPart(attachmentPart);
			}
		}

		message.setContent(multipart);
		Transport.send(message);
		DumpLogger.log("MailUtils: mail sent to " + recipients.size() + " recipient(s): " + subject);
	}
}

/*
 * Holds one mail's settings between calls. The constructor reads the sender and the user name;
 * setMessageParams or setMessageAndUploadedFile fill in the message. sendMessage then builds the
 * attachment list and passes everything to MailUtils.send. The outcome is both returned and left
 * in result. isFirstTime starts true and only unsetFirstTimeOption clears it, which drops the
 * profile picture from later mails from the same record.
 */
package com.syrorix.myflare.common.utils;

import android.content.Context;
import android.util.Log;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.ui.screens.ReportIncidentMain;
import com.syrorix.myflarealert.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and sends the alert edition's mails (alerts, incident reports, the setup notice)
 * through MailUtils' SMTP transport. The sender and the user name are gathered once, in the
 * constructor; the message itself comes through setMessageParams and setMessageAndUploadedFile.
 */
public class MailServiceRecord implements AlertAppCommonFilesNServices
{
	/**
	 * True until unsetFirstTimeOption is called; while it holds, getAttachments adds the profile
	 * picture.
	 */
	public boolean isFirstTime = true;
	/**
	 * Written on the send thread and read after that thread ends. It is null until a send has run.
	 */
	public String result = null;

	private String type;
	private String runType;
	private String fromAddress;
	private String userName;

	private List<String> recipients = null;
	private String subject;
	private String message;
	private String attachmentPath;
	private String profilePicFile;
	private String uploadedFile;

	private Context me = null;

	/**
	 * type is "alert", "incident" or "configurationcomplete"; runType is the alert mode
	 * ("Test", "911", "Security") or the report kind ("Call", "Text", "Image").
	 */
	public MailServiceRecord(Context context, String type, String runType)
	{
		me = context;
		this.type = type;
		this.runType = runType;
		calculateRequiredFields();
		isFirstTime = true;
	}

	public void unsetFirstTimeOption()
	{
		isFirstTime = false;
	}

	/**
	 * The sender is the first line of the dispatch address file, as the other senders read it.
	 */
	private void calculateRequiredFields()
	{
		// Null when the file is missing; MailUtils.send then leaves the sender to the mail.from
		// setting.
		fromAddress = FileUtils.getLineNFromFile(me, 0, me.getString(R.string.dispatchAddressFile));
		userName = AlertAppCommonFunctions.getUserName(me);
	}

	public void setMessageParams(List<String> recipients, String subject, String message,
			String attachmentPath, String profilePicFile)
	{
		this.recipients = recipients;
		this.subject = subject;
		this.message = message;
		this.attachmentPath = attachmentPath;
		this.profilePicFile = profilePicFile;
	}

	public void setMessageParams(String recipient, String subject, String message,
			String attachmentPath, String profilePicFile)
	{
		// Builds a one-element list. A null recipient stays in it, and MailUtils.send skips it.
		List<String> recipients = new ArrayList<String>();
		recipients.add(recipient);
		setMessageParams(recipients, subject, message, attachmentPath, profilePicFile);
	}

	/**
	 * Replaces the body and the uploaded file (the recorded video) of the next mail; null sends
	 * none.
	 */
	public void setMessageAndUploadedFile(String message, String filePath)
	{
		// Recipients, subject and attachment path from setMessageParams are kept, so a follow-up
		// mail goes to the same people with the new body.
		this.message = message;
		this.uploadedFile = filePath;
	}

	/**
	 * An incident record that got no params (the Call report) goes to the incident report e-mail
	 * read as the report screen reads it.
	 */
	private void setIncidentReportParams()
	{
		String incidentEmail = ReportIncidentMain.getReportEmail(me);

		String mailMessage = "I am reporting an incident by calling the incident report number.";
		// A null user name becomes an empty signature.
		mailMessage += "<br/><br/>Thanks,<br/><br/>" + getDefaultValue(userName);
		// Example: runType "Call" gives the subject "MyFlare Alert - Reporting using Call".
		setMessageParams(incidentEmail, "MyFlare Alert - Reporting using " + runType, mailMessage, null, null);
	}

	/**
	 * The attachments: the report's file, the uploaded video, and the profile picture on the
	 * first mail only.
	 */
	private List<String> getAttachments()
	{
		List<String> attachments = new ArrayList<String>();
		if (attachmentPath != null && attachmentPath.length() > 0)
			attachments.add(attachmentPath);
		if (uploadedFile != null && uploadedFile.length() > 0)
			attachments.add(uploadedFile);
		// Example: with an attachment, a video and a profile picture all set, the first send
		// carries three files and later sends carry two.
		if (isFirstTime && profilePicFile != null && profilePicFile.length() > 0)
			attachments.add(profilePicFile);
		return attachments;
	}

	/**
	 * Blocks the caller until the mail has been sent or has failed, because SynchronousThread.start
	 * waits for run() to return; the send itself runs on that thread, off the main thread.
	 * Returns SUCCESSFUL_MESSAGE_DELIVERY or the failure text.
	 */
	public String sendMessage()
	{
		// Cleared first, so a result left over from an earlier send is never returned.
		result = null;
		// Only an incident record that has no recipients gets the default Call report params.
		if (recipients == null && "incident".equalsIgnoreCase(type))
		{
			setIncidentReportParams();
		}

		// Built on the calling thread from the current fields, before the send thread starts.
		final List<String> attachments = getAttachments();
		Runnable callServer = new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					MailUtils.send(recipients, getDefaultValue(subject), getDefaultValue(message), attachments, fromAddress);
					result = SUCCESSFUL_MESSAGE_DELIVERY;
				}
				catch (Exception e)
				{
					// A SocketTimeoutException anywhere in the cause chain counts as a timeout;
					// any other failure counts as an unknown response.
					result = isTimeout(e) ? MFALERT_TIMED_OUT : MFALERT_UNKNOWN_RESPONSE;
					DumpLogger.log("MailServiceRecord.sendMessage failed. type=" + type + " runType=" + runType
							+ " : " + e.getMessage());
					// The app-wide handler is told only when one has been set.
					if (ApplicationData.unCaughtExceptionHandler != null)
						ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
				}
			}
		};
		SynchronousThread syncThread = new SynchronousThread(callServer);
		syncThread.start();
		Log.d("MYFLARE ALERT", "sendMessage thread done: " + result);
		return result;
	}

	private boolean isTimeout(Throwable e)
	{
		// Follows getCause until it reaches null. Example: a MessagingException that wraps a
		// SocketTimeoutException gives true.
		for (Throwable t = e; t != null; t = t.getCause())
		{
			if (t instanceof SocketTimeoutException)
				return true;
		}
		return false;
	}

	/**
	 * Turns null into the empty string and returns any other value unchanged.
	 */
	public String getDefaultValue(String val)
	{
		if (val == null)
			val = "";
		return val;
	}
}

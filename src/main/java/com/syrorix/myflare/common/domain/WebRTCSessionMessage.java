package com.syrorix.myflare.common.domain;

import com.syrorix.myflare.common.base.MyXMLParser;

public class WebRTCSessionMessage {
	public static final String JOIN_ROOM_URL = "JoinRoom URL=";
	public static final String EXIT_ROOM_URL = "ExitRoom URL";
	public String message;
	public String callerName;
	public String callerIQCName;
	public String webRTCURL;
	public boolean isExitRoom;
	public WebRTCSessionMessage() {
		webRTCURL = null; // will contain URL if msg is valid
		isExitRoom = false;
	}
	
	  // Parses the caller name and iqcName. The message body yields the URL if it contains one.
	  // If the message contains "ExitRoom URL" then isExitRoom is set.
	  public void parseXML(String xmlInput) {
		try{
		MyXMLParser xmlParser = new MyXMLParser(xmlInput);
        String tag = xmlParser.getNextNode();
        // Reads tags until the closing msg tag. Any exception ends parsing and keeps the fields
        // read so far.
        while (!tag.equalsIgnoreCase("/msg"))
        {
        	if (tag.equalsIgnoreCase("n"))
        		callerName = xmlParser.getNextValue().trim();
        	else if (tag.equalsIgnoreCase("f"))
        		callerIQCName = xmlParser.getNextValue().trim();
        	else if (tag.equalsIgnoreCase("m")) {
        		message = xmlParser.getNextValue().trim();
        		// Takes the text after the first JOIN_ROOM_URL.length() characters, so "JoinRoom
        		// URL=abc" gives "abc".
        		if (message.contains(JOIN_ROOM_URL))
        			webRTCURL = message.substring(JOIN_ROOM_URL.length());
        		else if (message.contains(EXIT_ROOM_URL))
        			isExitRoom = true;
        	}
        	tag = xmlParser.getNextNode();
        }         
		}
		catch(Exception e){}
	  }
	  
	  public boolean hasWebRTCURL() {
		  return (webRTCURL != null && webRTCURL.length() > 0);
	  }
	  
	  public boolean hasIQCName() {
		  return (callerIQCName != null && callerIQCName.length() > 0);
	  }	  	  
}

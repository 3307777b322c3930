package com.syrorix.myflare.common.domain;

import java.io.Serializable;

public class DomainObject implements Serializable{
	public static int NO_KEY = -1;
	public static String EMPTY_STRING = "";
	
	public int key; //(User key, staff key, SecurityCircle key, etc)... not necessary for all objects I.e. a list of strings..
	public boolean isPet() {
		return false;
	}
	public boolean isErrorMessageException() {
		// subclasses that want to respond 'yes' will override this method to do so
		return false;
	}	
	public boolean isDomainObjectList() {
		// subclasses that want to respond 'yes' will override this method to do so
		return false;
	}
	
	public DomainObject() {
	}
	
	/**
	 * Runs the no-argument constructor first, then sets key.
	 */
	public DomainObject(int mKey) {
		this();
		key = mKey;
	}
	/**
	 * Appends data with the five XML special characters escaped, so a<b&c becomes a&lt;b&amp;c. A
	 * null data appends nothing.
	 */
	public void xmlEncode(StringBuilder sbuf, String data) {
	    if (data == null) {
	      return;
	    }
	    int len = data.length();
	    for (int i = 0; i < len; i++) {
	      char c = data.charAt(i);
	      switch (c) {
	        case '<':
	          sbuf.append("&lt;");
	          break;
	        case '>':
	          sbuf.append("&gt;");
	          break;
	        case '\'':
	          sbuf.append("&apos;");
	          break;
	        case '&':
	          sbuf.append("&amp;");
	          break;
	        case '"':
	          sbuf.append("&quot;");
	          break;
	        default:
	          sbuf.append(c);
	       }
	    }
	}	
}

/*
 * Carries an error text as a domain object that answers true to isErrorMessageException, so
 * callers can tell it from a result.
 */
package com.syrorix.myflare.common.domain;

public class ErrorMessageException extends DomainObject{
	/**
	 * GenericAsyncTask parses any server reply containing this text as this class.
	 */
	public static final String JSON_EYECATCHER = "Exception";
	String detailMessage;
	
	public ErrorMessageException(String s) {
		detailMessage = s;
	}
	public String getMessage() {
		return detailMessage;
	}
	public void setMessage(String s) {
		detailMessage = s;
	}
	
	@Override
	public boolean isErrorMessageException() {
		return true;
	}
}

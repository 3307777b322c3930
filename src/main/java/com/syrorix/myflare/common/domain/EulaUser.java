/*
 * Holds an EulaUser's keys, app ID, mobile number and personal details; CheckEulaAsyncTask parses
 * server replies into it.
 */
package com.syrorix.myflare.common.domain;

public class EulaUser extends DomainObject{
	public int eulaUserKey;
	public int appUserKey;
	public int appID;
	public String mobilePhoneNumber;
	// Subscribers personal info
	  public String firstName;
	  public String lastName;
	  public String address;
	  public String city;
	  public String country;
	  
	public boolean isEulaUser() {		
		return true;
	}	
}

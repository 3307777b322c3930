/*
 * Describes a circular area by centre and radius, with phone and email contacts; the has checks
 * test the optional fields.
 */
package com.syrorix.myflare.common.domain;

public class SecurityCircle extends DomainObject {
	  public int radius;
	  public double latitude;
	  public double longitude;
	  public String securityPhone;
	  public String[] contactPhones;
	  public String[] contactEmails;
	  public String incidentPhone;	  
	  public String incidentEmail;	  
	  
	  public SecurityCircle() {
		  incidentPhone = null;
		  incidentEmail = null;
	  }

	  /**
	   * The geofence ID is the inherited key as text, so key 42 gives "42".
	   */
	  public String getGeofenceEntryId() {
		return String.valueOf(key);
	  }	  

	  /**
	   * A security phone counts only with at least 10 characters, so "555-1234" fails.
	   */
	  public boolean hasSecurityPhone() {
		  return (securityPhone != null && securityPhone.length() >= 10);
	  }
	  
	  public boolean hasIncidentPhone() {
		  return (incidentPhone != null && incidentPhone.length() > 0);
	  }
	  
	  public boolean hasIncidentEmail() {
		  return (incidentEmail != null && incidentEmail.length() > 0);
	  }	  
}

/*
 * Groups a zone's address, admin users and security circles under organization and zone keys;
 * hasSecurityCircles is false for a null or empty array.
 */
package com.syrorix.myflare.common.domain;

public class SecurityZone extends DomainObject {
		public int securityZoneKey;
		public int organizationKey;
		public User[] adminUsers;
		public String addressLine1;
		public String addressLine2;
		public String city;
		public String state;
		public String zip;
		public String country;
		public SecurityCircle[] securityCircles;
		
		public boolean hasSecurityCircles() {
			return (securityCircles != null && securityCircles.length > 0);
		}
}

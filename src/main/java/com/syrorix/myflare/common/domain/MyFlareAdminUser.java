/*
 * Extends User with an admin key and an admin type drawn from the role constants above, and writes
 * both as XML elements.
 */
package com.syrorix.myflare.common.domain;

public class MyFlareAdminUser extends User {

	static public int NONE = 0;
	static public int TEACHER = 1;
	static public int SECURITY = 2;
	static public int VOLUNTEER = 3;
	static public int POLICE = 4;
	
	/**
	 * Copies only first name, last name and userid, so the new object's key and type keep their
	 * defaults of 0 and NONE.
	 */
	static public MyFlareAdminUser createFromUser(User user) {
		MyFlareAdminUser adminUser = new MyFlareAdminUser();
		adminUser.setFirstName(user.getFirstName());
		adminUser.setLastName(user.getLastName());
		adminUser.setUserid(user.getUserid());
		return adminUser;
	}
	
	public int myFlareAdminUserKey = 0;
	public int adminType = NONE;
	
	public void appendXML(StringBuilder sbuf) {
		sbuf.append("<myfkey>");
		sbuf.append(myFlareAdminUserKey);
		sbuf.append("</myfkey>");
		
		sbuf.append("<myfrole>");
		sbuf.append(adminType);
		sbuf.append("</myfrole>");
	}
}

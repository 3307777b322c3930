/*
 * Posts a domain object to the EULA server through GenericAsyncTask, with phone number and app ID
 * in the query, and parses the reply as an EulaUser.
 */
package com.syrorix.myflare.common.eulaserver;

import android.app.Activity;

import com.google.gson.Gson;
import com.syrorix.myflare.common.domain.DomainObject;
import com.syrorix.myflare.common.domain.EulaUser;

public class CheckEulaAsyncTask extends GenericAsyncTask {

	int appID;
	String phoneNumber;	
	String eulaServer;
	public CheckEulaAsyncTask(Activity act, String eulaServer, String phoneNumber, int appID) {
		super(act);
		this.eulaServer = eulaServer;
		this.phoneNumber = phoneNumber;
		this.appID = appID;
	}
	
	@Override
	DomainObject parseDomainObjectFromJSON(String result) {
		return new Gson().fromJson(result, EulaUser.class);
	}
	
	  public String getServerHostURL() {
		    return eulaServer + "?ft=2&ph=" + phoneNumber + "&appID=" + appID;
		  }	
	  public String getProgressComment() {
		return "Checking Agreement....";
	  }	  
}

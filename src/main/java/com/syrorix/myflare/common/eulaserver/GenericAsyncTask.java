/*
 * Posts one domain object as JSON off the UI thread and returns the parsed reply, with a progress
 * dialog shown meanwhile. doInBackground waits delaySeconds, posts to getServerHostURL and reads
 * the reply. Subclasses supply the URL, the dialog text and parseDomainObjectFromJSON. Error
 * replies and thrown exceptions come back as ErrorMessageException.
 */
package com.syrorix.myflare.common.eulaserver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.syrorix.myflare.common.domain.DomainObject;
import com.syrorix.myflare.common.domain.ErrorMessageException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class GenericAsyncTask extends AsyncTask<DomainObject, Void, DomainObject> {
	public ProgressDialog dialog;
	protected Activity act;

	  int delaySeconds = 0;
	  
	  	public static final String PROD_EULA_SERVER = "cloud1.vendor.example";
		
		/**
		 * With a null activity no dialog is created, and the pre- and post-execute steps skip it.
		 */
		public GenericAsyncTask(Activity act) {
			this.act = act;
			if (act != null)	
				dialog = new ProgressDialog(act);
		}
		
	  @Override
	  protected void onPreExecute() {	
	    if (dialog != null) {
	      dialog.setMessage(getProgressComment());
	      dialog.show();
	    }
	  }
	 
	  @Override
	  protected DomainObject doInBackground(DomainObject... dobj) {
		  
	    // An interrupt only ends the wait early; the request still goes ahead unless the task is
	    // cancelled.
	    if (delaySeconds > 0) {
	    	try {
	    		Thread.sleep(delaySeconds * 1000);
	    	}
	    	catch (InterruptedException e) {
	    		
	    	}
	    }
	    
	    // Checked after the delay, so a task cancelled during the wait sends nothing.
	    if (isCancelled())
	    	return null;

	    try {
	      String result = null;
	      Gson gson = new Gson();      
	      DomainObject domainObj = dobj.length > 0 ? dobj[0] : null;
	      if (domainObj != null) {
		    	  result = gson.toJson(domainObj);
	      }
	      
	      // With no argument or a null one there is nothing to post, and the result is null rather
	      // than an error.
	      if (result == null)
	    	  return null; // nothing to send
	      
	      DefaultHttpClient httpClient = new DefaultHttpClient();
	      HttpPost httpPost = new HttpPost(getServerHostURL());
	      StringEntity se = new StringEntity(result, "UTF-8");  
	
	      se.setContentType("application/json;charset=UTF-8");
	      se.setContentEncoding(new BasicHeader("Content-Type:","application/json;charset=UTF-8"));
	
	      httpPost.setEntity(se);
	      InputStream is = httpClient.execute(httpPost).getEntity().getContent();
		  BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF8"), 8);
		  StringBuilder sb = new StringBuilder();
	
		  sb.append(reader.readLine());
		  String line;
		  // The reply's lines are joined without separators, so a multi-line JSON body becomes one
		  // string.
		  while ((line = reader.readLine()) != null) {
			  sb.append(line);
		  }
		  is.close();	
		  
		  String jsonResults = sb.toString();
		  // This is a plain substring test: any reply that contains "Exception" anywhere, even
		  // inside a data field, is parsed as an error.
		  if (jsonResults.contains(ErrorMessageException.JSON_EYECATCHER)) {
			  return gson.fromJson(jsonResults, ErrorMessageException.class);				  			  
		  }
		  return parseDomainObjectFromJSON(jsonResults);
	    } catch (Exception e) {
	    		// Network, encoding and parse failures all become an error object carrying the
	    		// exception message instead of a thrown exception.
	    		return new ErrorMessageException("Error registering: " + e.getMessage());
	    }
	  }
	 
	  @Override
	  public void onPostExecute(DomainObject result) {
	    try {
	      if (dialog != null) {
	        if (dialog.isIndeterminate())
		        dialog.dismiss();
	      }
	    } catch (Exception e) {
	    }
	  }
	  
	  public void executeOnThreadPool(DomainObject domObject)
	  {
		    // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is
		    // asked for explicitly to let tasks run in parallel.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    	executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, domObject);
		      } else {
		    	 execute(domObject);
		      }	  	  
	  }
	  
	  public void interrupt() {
		  Thread.currentThread().interrupt();
	  }
	  
	  public String getServerHostURL() {
	    return getHostURL();
	  }

	  public String getHostURL() {
	    return "https://" + PROD_EULA_SERVER + "/";
	  }
	  	  
	  public int getDelaySeconds() {
		return delaySeconds;
	}

	public void setDelaySeconds(int delaySeconds) {
		this.delaySeconds = delaySeconds;
	}

	
	public String getProgressComment() {
	    return "Processing. Please Wait..";
	  }
	
	DomainObject parseDomainObjectFromJSON(String result) {
		return null; // overridden by subclasses
	}
}

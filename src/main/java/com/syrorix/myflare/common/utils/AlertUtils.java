/*
 * Builds and shows AlertDialogs for the screens. The one-button variants show a cancelable OK
 * dialog at once and return it. The showAlertIfNoneShown variants wrap them, so a caller that
 * keeps the returned dialog never stacks a second one. The two builder methods return an unshown
 * Builder whose yes and no buttons are wired to the AlertDialogInterface callback; they differ
 * only in plain-text versus justified HTML message.
 */
package com.syrorix.myflare.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrorix.myflare.common.ui.screens.AlertDialogInterface;

public class AlertUtils {

	@SuppressLint("NewApi")
	public static AlertDialog AlertDialogDisplay(final Context context,String content)
	{
	        // The OK button only dismisses. The dialog is returned so callers can later test
	        // isShowing or align its text.
	        AlertDialog.Builder builder =new AlertDialog.Builder(context);
	        builder.setMessage(content)
	               .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {

	               public void onClick(DialogInterface dialog, int which) {
	                      dialog.dismiss();
	            }
	         });		

	        AlertDialog alrt = builder.create();
	        alrt.show();
	        return alrt;
	}
	
	/*
	 * Generally, the gravity can be-
	 * Gravity.LEFT, Gravity.CENTER, Gravity.RIGHT..
	 */
	@SuppressLint("NewApi")
	public static void alignText(Context context, AlertDialog dialog, int gravity){
		// A null dialog is ignored. If the message TextView is not found, the gravity is not
		// applied and only a debug line is logged.
		if(dialog != null){
			TextView textView = (TextView) dialog.findViewById(android.R.id.message);
			
			if(textView != null){			
				textView.setGravity(gravity);
			} else {
				Log.d(AlertAppCommonFilesNServices.MYFLARE_ALERT_TAG, "Message text is null");
			}
		}
	}
	
	@SuppressLint("NewApi")
	public static AlertDialog AlertDialogDisplay(final Context context,String content, final AlertDialogInterface callback)
	{
	        // The OK click is forwarded to callback.okAction with the dialog and button id, so
	        // callback must be non-null for the click to work.
	        AlertDialog.Builder builder =new AlertDialog.Builder(context);
	        builder.setMessage(content)
	               .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {

	               public void onClick(DialogInterface dialog, int which) {
	            	   callback.okAction(dialog, which);
	            }
	         });

	        AlertDialog alrt = builder.create();
	        alrt.show();
	        return alrt;
	}
	
	public static AlertDialog showAlertIfNoneShown(Context context, AlertDialog alertDialog, String content, AlertDialogInterface callback){
		// A new dialog is created only when none was shown before or the previous one is no longer
		// visible; otherwise the visible one is returned unchanged. Callers must store the result
		// for this check to keep working.
		if ((alertDialog == null) || (!alertDialog.isShowing())) {
		    return AlertUtils.AlertDialogDisplay(context, content, callback);
		}		
		return alertDialog;
	}
	
	public static AlertDialog showAlertIfNoneShown(Context context, AlertDialog alertDialog, String content){
		if ((alertDialog == null) || (!alertDialog.isShowing())) {
		    return AlertUtils.AlertDialogDisplay(context, content);
		}
		return alertDialog;
	}
	
	@SuppressLint("NewApi")
	//Common builder with a message and yes/no buttons..
	public static AlertDialog.Builder getBuilder(final android.app.Activity activity
			, String title
			, String positiveTxt
			, String negativeTxt
			, final AlertDialogInterface callback
			, boolean boolCancellable){
		
		// The title text is used as the message body, not as a dialog title. The builder is
		// returned without being created or shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(title);                    
		builder.setCancelable(boolCancellable);
		 builder.setPositiveButton(positiveTxt,
	                new DialogInterface.OnClickListener() {
	              
	            public void onClick(DialogInterface dialog,  final int which) {
	            	callback.yesAction(dialog, which);
	            }
	        });
		 builder.setNegativeButton(negativeTxt,
	                new DialogInterface.OnClickListener() {
	              
	            public void onClick(DialogInterface dialog,  final int which) {
	            	callback.noAction(dialog, which);
	            }
	        });
		 
		 return builder;
	}
	
	@SuppressLint("NewApi")
	//Same as getBuilder, but the message is shown justified in a WebView.
	public static AlertDialog.Builder getBuilderWithJustifiedText(final android.app.Activity activity
			, String title
			, String positiveTxt
			, String negativeTxt
			, final AlertDialogInterface callback
			, boolean boolCancellable){
		
		// The title is placed into the HTML body as is, so any markup in it is rendered. The
		// text-align style is what justifies the lines.
		String webViewText = "<html><head></head><body style=\"text-align:justify;\">   " + title + "</body></html>";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		// The WebView is created with the activity, so this method must be called on the UI
		// thread.
		WebView webView = new WebView(activity);
		webView.loadDataWithBaseURL(null, webViewText, "text/html", "utf-8", null);
		builder.setView(webView);		
		
		
		builder.setCancelable(boolCancellable);
		 // Button handlers are the same as in getBuilder: yesAction and noAction receive the
		 // dialog and the button id.
		 builder.setPositiveButton(positiveTxt,
	                new DialogInterface.OnClickListener() {
	              
	            public void onClick(DialogInterface dialog,  final int which) {
	            	callback.yesAction(dialog, which);
	            }
	        });
		 builder.setNegativeButton(negativeTxt,
	                new DialogInterface.OnClickListener() {
	              
	            public void onClick(DialogInterface dialog,  final int which) {
	            	callback.noAction(dialog, which);
	            }
	        });
		 
		 return builder;
	}
}

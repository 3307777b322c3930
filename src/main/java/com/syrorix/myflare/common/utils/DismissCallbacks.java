/*
 * Callback contract for views that let items be dismissed. canDismiss is first asked about an item
 * by its token, onDismiss then reports the view and a dismissed flag, and isOnMotion takes no
 * arguments.
 */
package com.syrorix.myflare.common.utils;

import android.view.View;

public interface DismissCallbacks {
	/**
	 * Called to determine whether the given item can be dismissed.
	 */
	boolean canDismiss(Object token);

	/**
	 * Called when the user has indicated they would like to dismiss an item.
	 * 
	 * @param view
	 *            The originating view.
	 * @param dismissed
	 *            Dismiss state flag.
	 */
	void onDismiss(View view, Boolean dismissed );

	public void isOnMotion();
	
}

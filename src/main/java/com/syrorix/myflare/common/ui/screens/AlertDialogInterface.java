package com.syrorix.myflare.common.ui.screens;

import android.content.DialogInterface;

/**
 * Callbacks for dialogs built by AlertUtils.getBuilder. ActivationMenuScreen passes itself to
 * receive the Yes and No presses.
 */
public interface AlertDialogInterface {
	/**
	 * function to handle the OK button is pressed
	 * @param dialog
	 * @param id
	 */
	public void okAction(DialogInterface dialog, int id) ;

	/**
	 * function to handle negative button is pressed
	 * @param dialog
	 * @param id
	 */
	public void noAction(DialogInterface dialog, int id) ;

	/**
	 * function to handle positive button is pressed
	 * @param dialog
	 * @param id
	 */
	public void yesAction(DialogInterface dialog, int id) ;
}

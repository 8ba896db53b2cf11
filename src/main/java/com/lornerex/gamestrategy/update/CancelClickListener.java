/*
 * Handles the update dialog's negative button: it only dismisses the dialog, so no download
 * starts.
 */
package com.lornerex.gamestrategy.update;

import android.content.DialogInterface;

//取消
class CancelClickListener
	implements DialogInterface.OnClickListener
{

	final UpdateChecker updater;

	CancelClickListener(UpdateChecker updateChecker)
	{
		
		updater = updateChecker;

	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		
	    dialog.dismiss();

	}

}

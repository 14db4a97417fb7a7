/*
 * Shows a yes/no prompt asking the player to rate or review the app, using text from named string
 * resources. The chosen prompt text goes to MarmaladeRateInternalShowRate. That method posts the
 * dialog to the UI thread and then blocks the calling thread, yielding to the loader, until a
 * button or a cancel sets flag. On yes, it opens the given URL with the app's package name filled
 * in and returns true; otherwise it returns false.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.ideaworks3d.marmalade.LoaderAPI;

class MarmaladeRate {
	/**
	 * -1 means no answer yet, 0 means yes, 1 means cancelled. It is volatile because the dialog's
	 * UI-thread listeners write it while the caller polls it.
	 */
	volatile int flag = -1;

	public boolean MarmaladeRateShowReview(String url) {
		Activity activity = LoaderAPI.getActivity();
		if (activity == null) return false;
		Resources res = activity.getResources();
		String packageName = activity.getPackageName();
		// Review and rate differ only in the message resource; the button labels are shared.
		String msg = res.getString(res.getIdentifier("mr_want_to_review", "string", packageName));
		String yesMsg = res.getString(res.getIdentifier("mr_yes", "string", packageName));
		String noMsg = res.getString(res.getIdentifier("mr_no", "string", packageName));
		return MarmaladeRateInternalShowRate(url, activity, msg, yesMsg, noMsg);
	}
    
    public boolean MarmaladeRateShowRate(String url) {
    	Activity activity = LoaderAPI.getActivity();
    	if (activity == null) return false;
    	Resources res = activity.getResources();
    	String packageName = activity.getPackageName();
        String message = res.getString(res.getIdentifier("mr_want_to_rate", "string", packageName));
		String yesMsg = res.getString(res.getIdentifier("mr_yes", "string", packageName));
		String noMsg = res.getString(res.getIdentifier("mr_no", "string", packageName));
    	return MarmaladeRateInternalShowRate(url, activity, message, yesMsg, noMsg);
    }
    
	protected boolean MarmaladeRateInternalShowRate(final String url, final Activity activity, final String message, final String yes, final String no) {
		final String packageName = activity.getPackageName();
		
		// Reset before the dialog is posted, so an answer from an earlier prompt is not read as
		// this one.
		flag = -1;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = LoaderAPI.getActivity();
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				AlertDialog alert = dialogBuilder.setMessage(message).setCancelable(true).setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						flag = 0;
				   }
				}).setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The no button cancels the dialog, so it ends in onCancel like back or an
						// outside tap, and sets flag to 1.
						dialog.cancel();
				   }
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						flag = 1;
					}
				}).create();
				alert.show();
			}
		  });
		
		// The calling thread polls every 50 ms through the loader yield until a listener sets
		// flag.
		while (flag == -1)
			LoaderAPI.s3eDeviceYield(50);

 		if (flag == 0) {
	        try {
	        	// The first "ANDROID_PACKAGE_NAME" token in the URL is replaced with this app's
	        	// package name.
	        	String url_with_packagename = url.replaceFirst("ANDROID_PACKAGE_NAME", packageName);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_with_packagename)));
				LoaderAPI.s3eDeviceYield(50);
			} catch (Exception e) { e.printStackTrace(); }
			// Returns true once yes was chosen, even if starting the activity threw, because that
			// exception is caught above.
			return true;
		}
		return false;
    }
}

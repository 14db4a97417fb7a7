/*
 * Lets a native Marmalade extension post a tweet, log in and follow an account on Twitter from
 * Java. Each public entry point builds a TwitterStore for the current activity. If the store is
 * already authenticated, it acts at once and returns 0 or 1. Otherwise it fetches an OAuth request
 * token on the calling thread, opens a TwDialog on the UI thread with the authorize URL, and
 * returns -1 while the outcome arrives later through the native Callback. retrieveRequestToken
 * fills the shared consumer, provider and url fields that the dialog reads, and message holds the
 * text to act on once login finishes.
 */
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.garbevel.android.twitter.OAuthRequestTokenTask;
import com.garbevel.android.twitter.TwDialog;
import com.garbevel.android.twitter.TwitterStore;
import com.garbevel.android.twitter.TwitterUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

class MarmaladeTwitter {

	final String TAG = this.getClass().getName();
	/**
	 * Replaced on every public entry point; sendTweet and follow read it, so they only work after
	 * one of those entry points has set it.
	 */
	private TwitterStore store;
	private OAuthProvider provider;
	private OAuthConsumer consumer;
	/**
	 * Pending text kept across the asynchronous login so onComplete can use it after the entry
	 * point has returned; a later call overwrites it.
	 */
	String message = null;
	/**
	 * Authorize URL set by retrieveRequestToken and read later by the UI-thread runnable that
	 * builds the dialog.
	 */
	String url = null;
	int done = 0;
	OAuthRequestTokenTask task;

	/**
	 * Looks a string resource up by name in the app's own package; getIdentifier gives 0 for an
	 * unknown name, and getString then throws Resources.NotFoundException.
	 */
	final String GetStringFromResources(String string)
	{
		Resources resources = LoaderAPI.getActivity().getResources();
		return resources.getString(resources.getIdentifier(string, "string", LoaderAPI.getActivity().getPackageName()));
	}

	/**
	 * Posts to the UI thread, so this can be called from the native caller's thread or from dialog
	 * callbacks alike.
	 */
	private void Toast(final String message)
	{
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(LoaderActivity.m_Activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns 0 when posted at once and 1 when that immediate post failed. It returns -1 both
	 * while waiting for the dialog and when the token request failed, and in that case
	 * Callback(false) has already been sent.
	 */
	public int MarmaladeTwitterPost(String message, final String consumerKey, final String consumerSecret) {
		int ret = 0;
		Log.i(TAG, "PostToTwitter");
		store = new TwitterStore(LoaderActivity.m_Activity);
		Log.i(TAG, "TwitterStore created");

		if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
			Log.i(TAG, "Authenticated in twitter! Post.");
			if(!sendTweet(message, consumerKey, consumerSecret))
			{
				ret = 1;
				Log.i(TAG, "Twit failed!");
			}
			else
			{
				ret = 0;
				Log.i(TAG, "Twit posted!");
			}
		} else {
			Log.i(TAG, "NOT Authenticated in twitter! Login.");
			// The listener reads MarmaladeTwitter.this.message rather than the parameter, so it
			// must be stored here first.
			this.message = message;

			try {
				// Network call on the calling thread; it must finish before the runnable below,
				// which builds the dialog from the consumer, provider and url it sets.
				retrieveRequestToken(consumerKey, consumerSecret);
			} catch (Exception e) {
				e.printStackTrace();
				Toast(GetStringFromResources("CFTwitterDisconnect"));
				Log.e(TAG, "Error during Auth.", e);
				Callback(false);
				return -1;
			}

			// TwDialog is a UI component, so it is created and shown on the UI thread; this method
			// returns without waiting for it.
			LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.d(TAG, "Popping a browser View with the authorize URL : " + url);
					new TwDialog(LoaderActivity.m_Activity, consumer, provider, store, url, new TwDialog.DialogListener() {
						public void onComplete() {
							Log.d(TAG, "onComplete");
							// The dialog was handed the same store, so checking it again shows
							// whether the login left usable credentials before posting.
							if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
								final boolean result = sendTweet(MarmaladeTwitter.this.message, consumerKey, consumerSecret);
								Callback(result);
							} else {
								Toast(GetStringFromResources("CFTwitterError"));
								Callback(false);
							}
						}

						public void onError(String error) {
							Toast(GetStringFromResources("CFTwitterError"));
							Log.d(TAG, "onError");
							Log.e(TAG, error);
							Callback(false);
						}

						public void onCancel() {
							Log.d(TAG, "onCancel");
							Callback(false);
						}
					}).show();
				}
			});

			Log.i(TAG, "PostToTwitter ended. Wait for callback");

			ret = -1; //not ready yet, the result comes through the callback
		}
		return ret;
	}

	/**
	 * Always goes through the dialog, even if already authenticated, and always returns -1;
	 * success or failure arrives only through Callback.
	 */
	public int MarmaladeTwitterLogin(final String consumerKey, final String consumerSecret) {
		int ret = -1;
		store = new TwitterStore(LoaderActivity.m_Activity);
		Log.i(TAG, "Login To Twitter");

		try {
			retrieveRequestToken(consumerKey, consumerSecret);
		} catch (Exception e) {
			e.printStackTrace();
			Toast(GetStringFromResources("CFTwitterDisconnect"));
			Log.e(TAG, "Error during Auth.", e);
			Callback(false);
			return -1;
		}

		LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "Popping a browser View with the authorize URL : "+ url);
				new TwDialog(LoaderActivity.m_Activity, consumer, provider, store, url, new TwDialog.DialogListener() {
					public void onComplete() {
						Log.d(TAG, "onComplete");
						if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
							Toast(GetStringFromResources("CFTwitterLogin"));
							Callback(true);
						} else {
							Toast(GetStringFromResources("CFTwitterError"));
							Callback(false);
						}
					}

					public void onError(String error) {
						Toast(GetStringFromResources("CFTwitterError"));
						Log.d(TAG, "onError");
						Log.e(TAG, error);
						Callback(false);
					}

					public void onCancel() {
						Log.d(TAG, "onCancel");
						Callback(false);
					}
				}).setTwitterTitle(GetStringFromResources("CFTwitterTitle")).show();
			}
		});

		return ret;
	}

	/**
	 * Same flow as MarmaladeTwitterPost with follow in place of sendTweet; message is passed
	 * unchanged to TwitterUtils.follow. Returns 0 or 1 when authenticated, otherwise -1 with the
	 * result sent through Callback.
	 */
	public int MarmaladeTwitterFollow(String message, final String consumerKey, final String consumerSecret) {
		int ret = 0;
		store = new TwitterStore(LoaderActivity.m_Activity);
		if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
			final boolean result = follow(message, consumerKey, consumerSecret);
			ret = result ? 0 : 1;
		} else {
			Log.i(TAG, "NOT Authenticated in twitter! Login.");
			this.message = message;

			try {
				retrieveRequestToken(consumerKey, consumerSecret);
			} catch (Exception e) {
				e.printStackTrace();
				Toast(GetStringFromResources("CFTwitterDisconnect"));
				Log.e(TAG, "Error during Auth.", e);
				Callback(false);
				return -1;
			}

			LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.d(TAG, "Popping a browser View with the authorize URL : "+ url);
					new TwDialog(LoaderActivity.m_Activity, consumer, provider, store, url, new TwDialog.DialogListener() {
						public void onComplete() {
							Log.d(TAG, "onComplete");
							if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
								final boolean result = follow(MarmaladeTwitter.this.message, consumerKey, consumerSecret);
								Callback(result);
							} else {
								Toast(GetStringFromResources("CFTwitterError"));
								Callback(false);
							}
						}

						public void onError(String error) {
							Toast(GetStringFromResources("CFTwitterError"));
							Log.d(TAG, "onError");
							Log.e(TAG, error);
							Callback(false);
						}

						public void onCancel() {
							Log.d(TAG, "onCancel");
							Callback(false);
						}
					}).setTwitterTitle(GetStringFromResources("CFTwitterTitle")).show();
				}
			});

			Log.i(TAG, "FollowOnTwitter ended. Wait for callback");
			ret = -1;
		}
		return ret;
	}

	/**
	 * Returns true only when TwitterUtils.sendTweet throws nothing. Any exception is shown as its
	 * localized message followed by the error string, and the method returns false.
	 */
	public boolean sendTweet(String message, final String consumerKey, final String consumerSecret) {
		boolean result = false;
		try
		{
			Log.i(TAG, "Sending");
			TwitterUtils.sendTweet(store, message, consumerKey, consumerSecret);
			Toast(GetStringFromResources("CFTwitterPost"));
			result = true;
		}
		catch (Exception e)
		{
			Toast(e.getLocalizedMessage()+"\n"+GetStringFromResources("CFTwitterError"));
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Returns true unless TwitterUtils.follow throws; unlike sendTweet, the error toast omits the
	 * exception text.
	 */
	public boolean follow(String message, final String consumerKey, final String consumerSecret) {
		boolean result = false;
		try
		{
			TwitterUtils.follow(store, message, consumerKey, consumerSecret);
			Toast(GetStringFromResources("CFTwitterFollow"));
			result = true;
		}
		catch (Exception e)
		{
			Toast(GetStringFromResources("CFTwitterError"));
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Builds a fresh consumer and provider on each call, so every login starts from a new request
	 * token. The returned authorize URL carries that token, and the callback URI is where the
	 * provider redirects once the user approves.
	 */
	private void retrieveRequestToken(final String consumerKey, final String consumerSecret) throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
		consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		provider = new CommonsHttpOAuthProvider("https://api.twitter.com/oauth/request_token", "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
		url = provider.retrieveRequestToken(consumer, "x-oauthflow-twitter://callback");
	}

	/**
	 * Implemented on the native side; it is invoked from whichever thread runs the listener or the
	 * failing entry point.
	 */
	public native void Callback(boolean nres);
}

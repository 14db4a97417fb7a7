/*
 * Sends analytics hits for native game code through one Google Analytics tracker. GAStartSession
 * creates the tracker and opens the session. Every other reporting method checks that tracker and
 * logs an error while it is null, so GAStartSession has to run first. Purchases produce two hits:
 * a transaction, then a single item under the same ID. Errors during start-up are shown to the
 * player as a short toast on the UI thread.
 */
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ideaworks3d.marmalade.LoaderAPI;

class GoogleAnalyticsMobile {
	/**
	 * Null until GAStartSession succeeds; the null checks in the other methods depend on this.
	 */
	Tracker tracker;
  
	GoogleAnalyticsMobile() {
		tracker = null;
	}
	
	public void GAStartSession(String id) {
		if (LoaderAPI.getActivity() != null) {
			try {
				// The tracker comes from the activity's GoogleAnalytics instance for the given
				// property id.
				tracker = GoogleAnalytics.getInstance(LoaderAPI.getActivity()).getTracker(id);
				
				// "&cd" sets the screen name on the tracker, so later hits carry it until
				// GAOpenPage changes it.
				tracker.set("&cd", "Start");
                	    	// "&sc" set to "start" marks this app view as the start of a session.
                	    	tracker.send(MapBuilder.createAppView().set("&sc","start").build());
			} catch (Exception e) {
				// Any exception thrown while creating or using the tracker leaves a toast instead
				// of a crash. The tracker may already be assigned when this happens.
				Toast ("Google analytics internal error.");
			}
		}
    }

    public void GAStopSession() {
        if (tracker == null) {
            Log.e("Google Analytics", "Google analytics was not inited");
        }
    }

    public void GAItemPurchased(String sku, String itemName, int price) {
        if (tracker == null) {
            Log.e("Google Analytics", "Google analytics was not inited");
            return;
        }

        // The price arrives in millionths of a unit; for example 1990000 becomes 1.99.
        Double totalPrice = price / 1000000.0;
        tracker.send(MapBuilder.createTransaction(
                        sku,                    // (String) transaction ID
                        "GooglePlay",           // (String) affiliation
                        totalPrice,             // (Double) order total (required)
                        0.0,                    // (Double) tax
                        0.0,                    // (Double) shipping
                        "USD")                  // (String) currency code
                .build());
          
        // The item reuses the SKU as its transaction ID, which links it to the transaction sent
        // above. It is sent with quantity 1 and a fixed USD currency.
        tracker.send(MapBuilder.createItem(
                        sku,                    // (String) transaction ID
                        sku,                    // (String) product name
                        sku,                    // (String) product SKU 
                        itemName,               // (String) product category
                        totalPrice,             // (Double) product price
                        1L,                     // (Long) product quantity
                        "USD")                  // (String) currency code
                .build());
    }

    public void GAOpenPage(String page) {
		if (tracker == null) {
            Log.e("Google Analytics", "Google analytics was not inited");
		} else {
			// The screen name stays on the tracker, so later hits also carry it.
			tracker.set("&cd", page);
                        tracker.send(MapBuilder.createAppView().build());
		}
    }
    
    public void GALogEvent(String category, String action, String label, int value) {
        if (tracker == null) {
            Log.e("Google Analytics", "Google analytics was not inited");
        } else {
            // Adding 0l widens the int value to the long that createEvent expects.
            tracker.send(MapBuilder.createEvent(category, action, label, value+0l).build());
        }    
    }

	private void Toast (final String text) {
		final Activity activity = LoaderAPI.getActivity();
		if (activity != null) {
			// A Toast is posted to the UI thread because it has to be created on a thread with a
			// Looper.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}

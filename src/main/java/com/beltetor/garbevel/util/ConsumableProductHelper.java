package com.beltetor.garbevel.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.beltetor.sdk.ConsumableProduct;
import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.GetJarPage;
import com.beltetor.sdk.Localization;
import com.beltetor.sdk.Pricing;
import com.beltetor.sdk.RecommendedPrices;
import com.beltetor.sdk.User;
import com.beltetor.sdk.UserAuth;
import com.beltetor.sdk.listener.EnsureUserAuthListener;
import com.beltetor.sdk.listener.RecommendedPricesListener;

import java.util.ArrayList;

public class ConsumableProductHelper {

	private ConsumableProduct consumableProduct;
	private ArrayList<Pricing> consumablePricingList = new ArrayList<Pricing>(1);

	// This listener is triggered upon completion of a user authentication request. A
	// recommended price is requested when the user is successfully authenticated.
	private EnsureUserAuthListener consumableUserAuthListener = new EnsureUserAuthListener() {
		@Override
		public void userAuthCompleted(User user) {
			if (user != null) {
				//If the user identified by user != null, continue and request pricing from the server.
				Log.i(Constants.TAG, "consumableUserAuthListener");
				Localization localization = new Localization(getJarContext);
				// The list is filled only while empty. It keeps a single entry built from the
				// product current at the first successful sign-in.
				if (consumablePricingList.isEmpty()) {
					// The cast narrows the amount to int.
					Pricing pricing = new Pricing((int) consumableProduct.getAmount(), 0.0F, 0.0F);
					consumablePricingList.add(pricing);
				}
				localization.getRecommendedPricesAsync(consumablePricingList, consumableRecommendedPricesListener);
			} else {
				Log.w(Constants.TAG, "User not picked");
				// Posted through runOnUiThread so the Toast is created on the UI thread, whichever
				// thread delivers this callback.
				activityContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								activityContext, 
								"Please pick a user account to continue.", 
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	// This listener handles the RecommendedPricesListener callback for consumable products. The recommended
	// price is used as the product price for this session and is displayed as so within the GetJarPage
	// object prior to showing the page.
	private RecommendedPricesListener consumableRecommendedPricesListener = new RecommendedPricesListener() {
		@Override
		public void recommendedPricesEvent(RecommendedPrices recommendedPrices) {
			Log.i(Constants.TAG, "consumableRecommendedPricesListener: " + 
					"prices:" + recommendedPrices.getRecommendedPrice(consumablePricingList.get(0)));
			
			// Replaces the stored product with a copy priced at the recommended amount. Id, name
			// and description are kept.
			consumableProduct = new ConsumableProduct(consumableProduct.getProductId(), 
					consumableProduct.getProductName(), consumableProduct.getProductDescription(), 
					recommendedPrices.getRecommendedPrice(consumablePricingList.get(0)).intValue());

			// The page is built and shown on the UI thread after the product has been re-priced.
			activityContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GetJarPage page = new GetJarPage(getJarContext);
					page.setProduct(consumableProduct);
					page.showPage();
				}
			});

		}
	};

	private GetJarContext getJarContext;
	private Activity activityContext;
	private ResourcesHelper RR;
	
	public ConsumableProductHelper(final GetJarContext getJarContext, final Activity activityContext) {
		this.getJarContext = getJarContext;
		this.activityContext = activityContext;
		this.RR = new ResourcesHelper(activityContext);
	}
	
	/**
	 * Starts a purchase. Null is rejected. Pricing and showing the page continue in the two
	 * listeners once sign-in completes.
	 */
	public void buy(ConsumableProduct consumableProduct) {
		
		if (consumableProduct == null) {
			throw new IllegalArgumentException("consumableProduct cannot be null");
		}
		
		
		// Stored for the listeners to read. A second buy() before they run replaces it.
		this.consumableProduct = consumableProduct;
		
		String prompt = "Pick an account for your purchase";
		
		UserAuth userAuth = new UserAuth(getJarContext);
		userAuth.ensureUserAsync(prompt, consumableUserAuthListener);
	}

}

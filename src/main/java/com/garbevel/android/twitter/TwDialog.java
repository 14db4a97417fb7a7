/*
 * Finishes an OAuth login. The consumer must already hold the request token, and mUrl is its
 * authorize page. The WebView follows Twitter's pages until a navigation starts with CALLBACK,
 * then exchanges the verifier for the access token. The consumer and provider are shared with the
 * caller and end up holding that token, which is also written to mStore.
 */
package com.garbevel.android.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * Twitter's authorize page in a WebView. On the redirect to the callback it fetches the access token
 * off the UI thread, keeps it in the store and tells the listener from that thread. A denial, back or
 * cancel ends in onCancel.
 */
public class TwDialog extends Dialog {
    /**
     * Matched by prefix, because the redirect carries its results in the query string.
     */
    static final String CALLBACK = "x-oauthflow-twitter://callback";

    public interface DialogListener {
        void onComplete();

        void onError(String error);

        void onCancel();
    }

    private final OAuthConsumer mConsumer;
    private final OAuthProvider mProvider;
    private final TwitterStore mStore;
    private final String mUrl;
    private final DialogListener mListener;

    public TwDialog(Context context, OAuthConsumer consumer, OAuthProvider provider, TwitterStore store, String url,
            DialogListener listener) {
        super(context);
        mConsumer = consumer;
        mProvider = provider;
        mStore = store;
        mUrl = url;
        mListener = listener;
        // Back or cancel() reach the listener through here. dismiss() does not fire this listener,
        // so the callback path below reports its own outcome.
        setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mListener.onCancel();
            }
        });
    }

    public TwDialog setTwitterTitle(String title) {
        setTitle(title);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other page, including Twitter's login pages, loads normally in the WebView.
                if (!url.startsWith(CALLBACK)) return false;
                dismiss();
                final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                // A redirect without oauth_verifier means the user did not authorize, so it is
                // reported as a cancel.
                if (verifier == null) {
                    mListener.onCancel();
                    return true;
                }
                // retrieveAccessToken does network I/O, which must stay off the UI thread. The
                // listener is therefore called from this worker thread, and a listener that
                // touches views must post back itself.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            mProvider.retrieveAccessToken(mConsumer, verifier);
                            // After the exchange the consumer holds the access token and secret,
                            // so those are what get stored.
                            mStore.save(mConsumer.getToken(), mConsumer.getTokenSecret());
                            mListener.onComplete();
                        } catch (Exception e) {
                            // Any exception from the exchange or the save ends in onError with its
                            // text, never in onCancel.
                            mListener.onError(e.toString());
                        }
                    }
                }).start();
                return true;
            }
        });
        webView.loadUrl(mUrl);
        setContentView(webView);
    }
}

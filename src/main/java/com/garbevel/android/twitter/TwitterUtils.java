/*
 * Each public call builds one Apache HttpClient request. It signs the request with a fresh OAuth
 * consumer made from the given key and secret plus the pair in TwitterStore, and sends it on the
 * calling thread. Any answer but HTTP 200 becomes an IOException, and because these calls block
 * they must run off the UI thread.
 */
package com.garbevel.android.twitter;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.Collections;

/**
 * Calls to Twitter's API 1.1, signed with the consumer and the stored access token.
 */
public class TwitterUtils {
    static final String API = "https://api.twitter.com/1.1/";

    public static boolean isAuthenticated(TwitterStore store, String consumerKey, String consumerSecret) {
        // With no stored token nothing can be checked, so no request is sent. Otherwise any
        // failure of verify_credentials, network or non-200, counts as not authenticated.
        if (store.getToken() == null) return false;
        try {
            execute(store, consumerKey, consumerSecret, new HttpGet(API + "account/verify_credentials.json"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void sendTweet(TwitterStore store, String message, String consumerKey, String consumerSecret) throws Exception {
        execute(store, consumerKey, consumerSecret, post("statuses/update.json", "status", message));
    }

    public static void follow(TwitterStore store, String message, String consumerKey, String consumerSecret) throws Exception {
        // message is sent as the screen_name of the account to follow.
        execute(store, consumerKey, consumerSecret, post("friendships/create.json", "screen_name", message));
    }

    private static HttpPost post(String path, String name, String value) throws IOException {
        HttpPost post = new HttpPost(API + path);
        // The form parameter is set before signing, because signpost's CommonsHttp consumer reads
        // form-encoded bodies into the signature.
        post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair(name, value)), "UTF-8"));
        return post;
    }

    private static void execute(TwitterStore store, String consumerKey, String consumerSecret, HttpUriRequest request)
            throws Exception {
        OAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
        consumer.setTokenWithSecret(store.getToken(), store.getSecret());
        // sign adds the OAuth Authorization header to the request in place.
        consumer.sign(request);
        HttpResponse response = new DefaultHttpClient().execute(request);
        // The body is never read, so the caller learns of a failure only through the status line
        // in the exception message.
        if (response.getStatusLine().getStatusCode() != 200) throw new IOException("Twitter answered " + response.getStatusLine());
    }
}

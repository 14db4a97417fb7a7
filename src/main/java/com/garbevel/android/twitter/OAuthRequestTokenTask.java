package com.garbevel.android.twitter;

/**
 * MarmaladeTwitter keeps a field of this type but fetches its request token itself, so nothing here.
 */
public class OAuthRequestTokenTask {
}

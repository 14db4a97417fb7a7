// Stand-in for Twitter's API server (https://api.twitter.com), which cannot be reached here: an HTTPS server
// on this machine for OAuth 1.0a (request_token; authorize, which approves as the user, or denies when asked
// with cancel; access_token) and the API 1.1 calls the game makes. It issues and checks the tokens and keeps
// what was posted and followed; a duplicate tweet is refused. Its certificate is the key store that
// javax.net.ssl.trustStore names, and the test JVM's jdk.net.hosts.file points api.twitter.com here.
package com.twitter.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TwitterApiStandIn implements HttpHandler {
    public final List<String> tweets = new CopyOnWriteArrayList<String>();
    public final List<String> followed = new CopyOnWriteArrayList<String>();
    /** Callback by request token, then verifier by authorized request token. */
    private final Map<String, String> mCallbacks = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mVerifiers = new ConcurrentHashMap<String, String>();
    private final Set<String> mAccessTokens = ConcurrentHashMap.newKeySet();
    private final HttpsServer mServer;

    public TwitterApiStandIn() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        // No oauth_signature, nonce or timestamp is checked here, and the secrets handed out are
        // never used, whereas api.twitter.com answers 401 when a signature does not verify.
        Map<String, String> oauth = params(exchange.getRequestHeaders().getFirst("Authorization"), "(\\w+)=\"([^\"]*)\"");
        Map<String, String> form = params(exchange.getRequestURI().getRawQuery() + "&" + (body.hasNext() ? body.next() : ""),
                "([^&=]+)=([^&]*)");
        String path = exchange.getRequestURI().getPath();
        String token = oauth.get("oauth_token");
        String answer = "";
        int status = 200;
        if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")) {
            token = UUID.randomUUID().toString();
            mCallbacks.put(token, oauth.get("oauth_callback"));
            answer = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true";
        } else if (path.equals("/oauth/authorize") && mCallbacks.containsKey("" + form.get("oauth_token"))) {
            token = form.get("oauth_token");
            String verifier = UUID.randomUUID().toString();
            mVerifiers.put(token, verifier);
            exchange.getResponseHeaders().set("Location", mCallbacks.remove(token) + (form.containsKey("cancel")
                    ? "?denied=" + token : "?oauth_token=" + token + "&oauth_verifier=" + verifier));
            status = 302;
        } else if (path.equals("/oauth/access_token") && token != null && mVerifiers.containsKey(token)
                && mVerifiers.remove(token).equals(oauth.get("oauth_verifier"))) {
            token = UUID.randomUUID().toString();
            mAccessTokens.add(token);
            // Twitter's answer also carries user_id; this one has only the token, its secret and a
            // fixed screen name.
            answer = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&screen_name=player";
        } else if (!mAccessTokens.contains("" + token)) {
            status = 401;
        } else if (path.equals("/1.1/statuses/update.json") && form.containsKey("status") && !tweets.contains(form.get("status"))) {
            tweets.add(form.get("status"));
        } else if (path.equals("/1.1/friendships/create.json") && form.containsKey("screen_name")) {
            followed.add(form.get("screen_name"));
        } else if (!path.equals("/1.1/account/verify_credentials.json")) {
            status = 403;
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> params(String text, String pattern) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        Matcher matcher = Pattern.compile(pattern).matcher(text == null ? "" : text);
        while (matcher.find()) params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
        return params;
    }
}

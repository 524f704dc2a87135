/* Stand-in for the Android Market API client and its server: flush answers each queued apps query
 * ("pname: <package>") from the listing in market_listing.txt (package, version code). */
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarketSession {

    public interface Callback<T> {
        void onResult(Market.ResponseContext context, T response);
    }

    private final Market.RequestContext context = new Market.RequestContext();
    private final Map<Market.AppsRequest, Callback<Market.AppsResponse>> queue = new LinkedHashMap<Market.AppsRequest, Callback<Market.AppsResponse>>();
    private String account;

    /**
     * Keeps only the email and ignores the password, where the real client signs in with both.
     */
    public void login(String email, String password) {
        account = email;
    }

    public Market.RequestContext getContext() {
        return context;
    }

    public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
        queue.put(request, callback);
    }

    /** Sends the queued queries; the server refuses them without a login and an android id. */
    public void flush() throws IOException {
        if (account == null || context.getAndroidId() == null) {
            throw new IOException("market: not logged in");
        }
        for (Map.Entry<Market.AppsRequest, Callback<Market.AppsResponse>> e : queue.entrySet()) {
            String pname = e.getKey().getQuery().replaceFirst("^pname:\\s*", "").trim();
            List<Market.App> apps = new ArrayList<Market.App>();
            for (Market.App app : listing()) {
                if (app.getPackageName().equals(pname) && apps.size() < e.getKey().getEntriesCount()) {
                    apps.add(app);
                }
            }
            e.getValue().onResult(new Market.ResponseContext(), new Market.AppsResponse(apps));
        }
        queue.clear();
    }

    private static List<Market.App> listing() throws IOException {
        List<Market.App> apps = new ArrayList<Market.App>();
        // Answers come from a bundled listing file, not from the Market server the real client
        // queries.
        BufferedReader in = new BufferedReader(new InputStreamReader(MarketSession.class.getResourceAsStream("/market_listing.txt"), "UTF-8"));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 2 && !line.startsWith("#")) {
                    apps.add(new Market.App(f[0], Integer.parseInt(f[1])));
                }
            }
        } finally {
            in.close();
        }
        return apps;
    }
}

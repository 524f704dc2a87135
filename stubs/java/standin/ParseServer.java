/*
 * Stand-in for the Parse server (not rebuilt): a network interceptor for the real Parse SDK that
 * answers its REST requests from memory, so no call leaves this machine. It keeps users (login,
 * sign-up), objects by class (create, update, queries by equal fields) and the events it is sent.
 * Added by the run before Parse.initialize: Parse.addParseNetworkInterceptor(new ParseServer()).
 */
package standin;

import android.util.Log;

import com.parse.http.ParseHttpRequest;
import com.parse.http.ParseHttpResponse;
import com.parse.http.ParseNetworkInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Routes each intercepted request by its path after /1/: login, classes/<name> queried or created,
 * classes/<name>/<id> updated, and events. Each is answered with JSON built from the class map,
 * which lasts only as long as this interceptor. A request method of GET sent as POST is recognised
 * by its _method body field.
 */
public class ParseServer implements ParseNetworkInterceptor {
    private static final String TAG = "ParseServer";

    /** Objects by class name and object id; users are class _User. */
    private final Map<String, Map<String, JSONObject>> classes = new HashMap<String, Map<String, JSONObject>>();

    @Override
    public synchronized ParseHttpResponse intercept(Chain chain) throws IOException {
        ParseHttpRequest request = chain.getRequest();
        URI uri = URI.create(request.getUrl());
        String[] path = uri.getPath().replaceFirst("^/1/", "").split("/");
        Map<String, String> params = params(uri.getRawQuery());
        try {
            JSONObject body = body(request);
            if (body.has("_method")) { // a GET sent as POST, its parameters in the body
                for (Iterator<String> k = body.keys(); k.hasNext(); ) {
                    String key = k.next();
                    Object v = body.get(key);
                    params.put(key, v instanceof String ? (String) v : v.toString());
                }
            }
            Log.i(TAG, request.getMethod() + " " + uri.getPath() + " " + params + " " + body);
            boolean get = request.getMethod() == ParseHttpRequest.Method.GET || "GET".equals(params.get("_method"));
            if (path[0].equals("login")) {
                return login(params.get("username"), params.get("password"));
            } else if (path[0].equals("classes") && path.length == 2 && get) {
                String where = params.get("where");
                return query(path[1], where == null ? new JSONObject() : new JSONObject(where), params.get("limit"));
            } else if (path[0].equals("classes") && path.length == 2) {
                return create(path[1], body);
            } else if (path[0].equals("classes") && path.length == 3) {
                return update(path[1], path[2], body);
            } else if (path[0].equals("events")) {
                return answer(200, new JSONObject());
            }
            return answer(404, error(123, "unknown request " + uri.getPath()));
        } catch (JSONException e) {
            return answer(400, error(107, "invalid JSON"));
        }
    }

    private Map<String, JSONObject> objects(String className) {
        Map<String, JSONObject> objects = classes.get(className);
        if (objects == null) {
            objects = new LinkedHashMap<String, JSONObject>();
            classes.put(className, objects);
        }
        return objects;
    }

    private ParseHttpResponse login(String username, String password) throws JSONException {
        for (JSONObject user : objects("_User").values()) {
            if (user.optString("username").equals(username) && user.optString("password").equals(password)) {
                JSONObject answer = new JSONObject(user.toString());
                answer.remove("password");
                // The session token is just r: plus the user's objectId, where the real Parse
                // server issues a random token.
                return answer(200, answer.put("sessionToken", "r:" + user.getString("objectId")));
            }
        }
        return answer(404, error(101, "invalid login parameters"));
    }

    private ParseHttpResponse create(String className, JSONObject fields) throws JSONException {
        if (className.equals("_User")) {
            for (JSONObject user : objects("_User").values()) {
                if (user.optString("username").equals(fields.optString("username"))) {
                    return answer(400, error(202, "username " + fields.optString("username") + " already taken"));
                }
            }
        }
        String id = UUID.randomUUID().toString().substring(0, 10);
        String now = now();
        JSONObject object = copy(fields, new JSONObject()).put("objectId", id).put("createdAt", now).put("updatedAt", now);
        objects(className).put(id, object);
        JSONObject answer = new JSONObject().put("objectId", id).put("createdAt", now);
        if (className.equals("_User")) {
            answer.put("sessionToken", "r:" + id);
        }
        return answer(201, answer);
    }

    private ParseHttpResponse update(String className, String id, JSONObject fields) throws JSONException {
        JSONObject object = objects(className).get(id);
        if (object == null) {
            return answer(404, error(101, "object not found for update"));
        }
        copy(fields, object).put("updatedAt", now());
        return answer(200, new JSONObject().put("updatedAt", object.getString("updatedAt")));
    }

    /** The objects whose fields equal each field of where. */
    private ParseHttpResponse query(String className, JSONObject where, String limit) throws JSONException {
        JSONArray results = new JSONArray();
        // Without a limit every match is returned, where the real Parse server returns at most 100
        // by default.
        int max = limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit);
        for (JSONObject object : objects(className).values()) {
            boolean match = true;
            for (Iterator<String> k = where.keys(); k.hasNext(); ) {
                String key = k.next();
                // Only plain equality is checked. Constraints the real Parse server supports, such
                // as $in or $gt, arrive here as JSON objects, which do not equal any stored value,
                // so they match nothing.
                match &= where.get(key).equals(object.opt(key));
            }
            if (match && results.length() < max) {
                results.put(object);
            }
        }
        return answer(200, new JSONObject().put("results", results));
    }

    /** Copies the plain fields; operations such as ACL are kept as given. */
    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> k = from.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!key.startsWith("_")) {
                // The real Parse server applies __op operations such as Increment. Here the
                // operation object itself is stored as the field's value.
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static JSONObject error(int code, String message) {
        Map<String, Object> error = new HashMap<String, Object>();
        error.put("code", code);
        error.put("error", message);
        return new JSONObject(error);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static JSONObject body(ParseHttpRequest request) throws IOException, JSONException {
        if (request.getBody() == null) {
            return new JSONObject();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request.getBody().writeTo(out);
        String text = out.toString("UTF-8");
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static ParseHttpResponse answer(int status, JSONObject json) {
        byte[] bytes = json.toString().getBytes();
        Log.i(TAG, "-> " + status + " " + json);
        return new ParseHttpResponse.Builder().setStatusCode(status).setContent(new ByteArrayInputStream(bytes))
                .setTotalSize(bytes.length).setContentType("application/json").build();
    }
}

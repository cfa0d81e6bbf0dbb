// Stand-in for the app's backend server, for local runs and tests: verb + path -> handler, with {param} segments.
package com.zenbeza.pangu.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Router {

    /** Returns the envelope's data (or a {@link Raw} answer), or throws {@link ApiError}. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** A non-JSON answer, written as is (files, pages). */
    public static class Raw {
        final int status;
        final String contentType;
        final byte[] bytes;

        public Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static class Match {
        final Handler handler;
        final Map<String, String> pathParams;

        Match(Handler handler, Map<String, String> pathParams) {
            this.handler = handler;
            this.pathParams = pathParams;
        }
    }

    private static class Route {
        final String verb;
        final String[] segments;
        final Handler handler;

        Route(String verb, String path, Handler handler) {
            this.verb = verb;
            this.segments = path.split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router get(String path, Handler h) { return add("GET", path, h); }

    public Router post(String path, Handler h) { return add("POST", path, h); }

    public Router put(String path, Handler h) { return add("PUT", path, h); }

    public Router delete(String path, Handler h) { return add("DELETE", path, h); }

    private Router add(String verb, String path, Handler h) {
        routes.add(new Route(verb, path, h));
        return this;
    }

    /** The first route of this verb matching the path; literal segments win over {param} ones. */
    Match find(String verb, String path) {
        String[] parts = path.split("/");
        Match best = null;
        int bestLiterals = -1;
        for (Route r : routes) {
            if (!r.verb.equals(verb) || r.segments.length != parts.length) continue;
            Map<String, String> params = new HashMap<>();
            int literals = 0;
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                String s = r.segments[i];
                if (s.startsWith("{") && s.endsWith("}") && !parts[i].isEmpty()) {
                    params.put(s.substring(1, s.length() - 1), parts[i]);
                } else if (s.equals(parts[i])) {
                    literals++;
                } else {
                    ok = false;
                }
            }
            if (ok && literals > bestLiterals) {
                best = new Match(r.handler, params);
                bestLiterals = literals;
            }
        }
        return best;
    }
}

/*
 * Answers Search, SearchCount, BufferSearch and BufferSearchCount, named by the last path segment,
 * from namesearch/places.json, which the constructor reads once; start() binds to any free port.
 * Name calls keep places whose name contains keyname, with optional typeCode, DiQuKey and
 * QuXianKey filters. Buffer calls instead keep places whose haversine distance from
 * centerX/centerY (longitude/latitude) is within radius metres. Count calls return only maxCount,
 * while the others also return features from StartIndex up to but not including StopIndex. A
 * missing keyname or a bad number gives success false with the message instead of an HTTP error.
 */
package com.mellelin.mmap.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the place-name search service MELLELINNameSearchService calls (the real one
 * can't be had). Answers Search, SearchCount, BufferSearch and BufferSearchCount from
 * namesearch/places.json. Requests may come in origin form or, through an HTTP proxy setting, in
 * absolute form (GET http://host/path?query); both are read the same way.
 */
public class NameSearchServer {

    private static final double EARTH_RADIUS_METRES = 6371000;

    private final List<JsonObject> places = new ArrayList<>();

    private NameSearchServer() {
        try (InputStream in = NameSearchServer.class.getResourceAsStream("/namesearch/places.json")) {
            if (in == null) {
                throw new IllegalStateException("namesearch/places.json is not on the class path");
            }
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement place : data.getAsJsonArray("places")) {
                places.add(place.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static MockWebServer start() {
        final NameSearchServer handler = new NameSearchServer();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handler.dispatch(request);
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    MockResponse dispatch(RecordedRequest request) {
        // getPath() gives "/" for an absolute-form target, so the request line is read instead.
        String[] line = request.getRequestLine().split(" ");
        String target = line.length > 1 ? line[1] : "";
        int scheme = target.indexOf("://");
        if (scheme >= 0) {
            // Absolute form: drop scheme and authority.
            int slash = target.indexOf('/', scheme + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        Map<String, String> params = parseQuery(mark < 0 ? "" : target.substring(mark + 1));
        String call = path.substring(path.lastIndexOf('/') + 1);
        boolean buffer = call.equals("BufferSearch") || call.equals("BufferSearchCount");
        boolean count = call.equals("SearchCount") || call.equals("BufferSearchCount");
        if (!buffer && !count && !call.equals("Search")) {
            return new MockResponse().setResponseCode(404);
        }

        JsonObject answer = new JsonObject();
        try {
            if (!params.containsKey("keyname")) {
                throw new IllegalArgumentException("missing parameter keyname");
            }
            List<JsonObject> matches = buffer ? bufferMatches(params) : nameMatches(params);
            JsonObject message = new JsonObject();
            message.addProperty("maxCount", matches.size());
            if (!count) {
                // StopIndex is capped at the match count, and a start above the stop, such as 5
                // and 3, leaves features empty because the loop never runs.
                int start = Math.max(0, intParam(params, "StartIndex", 0));
                int stop = Math.min(matches.size(), intParam(params, "StopIndex", matches.size()));
                JsonArray features = new JsonArray();
                for (int i = start; i < stop; i++) {
                    features.add(feature(matches.get(i)));
                }
                message.add("features", features);
            }
            answer.addProperty("success", true);
            answer.add("message", message);
        } catch (IllegalArgumentException e) {
            answer = new JsonObject();
            answer.addProperty("success", false);
            answer.addProperty("message", e.getMessage());
        }
        return new MockResponse()
                .setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(new Gson().toJson(answer));
    }

    private List<JsonObject> nameMatches(Map<String, String> params) {
        String region = value(params, "DiQuKey");
        String county = value(params, "QuXianKey");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject place : places) {
            if (matchesNameAndType(place, params)
                    && (region.isEmpty() || region.equals(place.get("region").getAsString()))
                    && (county.isEmpty() || county.equals(place.get("county").getAsString()))) {
                matches.add(place);
            }
        }
        return matches;
    }

    private List<JsonObject> bufferMatches(Map<String, String> params) {
        double x = doubleParam(params, "centerX");
        double y = doubleParam(params, "centerY");
        double radius = doubleParam(params, "radius");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject place : places) {
            if (matchesNameAndType(place, params)
                    && distance(x, y, place.get("x").getAsDouble(), place.get("y").getAsDouble()) <= radius) {
                matches.add(place);
            }
        }
        return matches;
    }

    private static boolean matchesNameAndType(JsonObject place, Map<String, String> params) {
        String keyname = value(params, "keyname");
        String typeCode = value(params, "typeCode");
        return place.get("name").getAsString().contains(keyname)
                && (typeCode.isEmpty() || typeCode.equals(place.get("type").getAsString()));
    }

    /**
     * Great-circle (haversine) distance in metres between two longitude/latitude points.
     */
    static double distance(double x1, double y1, double x2, double y2) {
        double lat1 = Math.toRadians(y1);
        double lat2 = Math.toRadians(y2);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(x2 - x1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static JsonObject feature(JsonObject place) {
        JsonArray attributes = new JsonArray();
        attributes.add(place.get("gid").getAsInt());
        attributes.add(place.get("x").getAsDouble());
        attributes.add(place.get("y").getAsDouble());
        for (String name : new String[]{"name", "type", "region", "county", "phone", "address"}) {
            attributes.add(place.get(name).getAsString());
        }
        JsonObject feature = new JsonObject();
        feature.add("attributes", attributes);
        return feature;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(name, decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    private static int intParam(Map<String, String> params, String name, int missing) {
        String value = value(params, name);
        if (value.isEmpty()) {
            return missing;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad parameter " + name + ": " + value);
        }
    }

    private static double doubleParam(Map<String, String> params, String name) {
        try {
            return Double.parseDouble(value(params, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad or missing parameter " + name);
        }
    }
}

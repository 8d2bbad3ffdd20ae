/*
 * Answers four POST calls from the lawserver/laws.json resource, which is loaded once at start.
 * Each call is picked by its path suffix after any query string is dropped: the dictionaries, the
 * columns, a filtered, sorted and paged law query, and a law by id. Unknown paths get 404 and
 * other methods get 405. A body that is not a JSON object counts as no parameters, and text()
 * turns missing or null fields into "", so an empty parameter turns off its filter. Laws are
 * returned with their dictionary ids replaced by the matching labels.
 */
package com.belvalin.regulation.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the law API server behind WebApi (the real one can't be had). Serves the
 * appLaw/ calls the app makes, by path suffix, from lawserver/laws.json: the dictionaries, the
 * columns, a filtered, ordered and paged law query, and a law by id. Other paths get 404.
 */
public class LawApiServer {

    private static final String[] LAW_FIELDS = {"id", "lawName", "pubDepartValue", "pubWord",
            "ratifyDepat", "ratifyDate", "pubTime", "startTime", "validLevel", "lawTypeValue",
            "timeValidValue", "content", "lawNote", "backdropData"};

    private final JsonObject data;

    private LawApiServer(JsonObject data) {
        this.data = data;
    }

    public static MockWebServer start(int port) {
        final LawApiServer handler = new LawApiServer(load());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handler.dispatch(request);
            }
        });
        try {
            server.start(InetAddress.getByName("localhost"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    private static JsonObject load() {
        try (InputStream in = LawApiServer.class.getResourceAsStream("/lawserver/laws.json")) {
            if (in == null) {
                throw new IllegalStateException("lawserver/laws.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String call = null;
        for (String name : Arrays.asList("appLaw/getLawDicData.do", "appLaw/lawColumn.do",
                "appLaw/queryLaw.do", "appLaw/queryLawById.do")) {
            if (path.endsWith("/" + name)) {
                call = name;
            }
        }
        if (call == null) {
            return new MockResponse().setResponseCode(404);
        }
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        JsonObject body = parseBody(request);
        JsonObject answer;
        switch (call) {
            case "appLaw/getLawDicData.do":
                answer = dictionaries();
                break;
            case "appLaw/lawColumn.do":
                answer = new JsonObject();
                answer.add("data", data.get("columns"));
                break;
            case "appLaw/queryLaw.do":
                answer = queryLaw(body);
                break;
            default:
                answer = queryLawById(body);
                break;
        }
        return new MockResponse()
                .setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(new Gson().toJson(answer));
    }

    private static JsonObject parseBody(RecordedRequest request) {
        String text = request.getBody().clone().readUtf8();
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // Not JSON: treated as no parameters.
        }
        return new JsonObject();
    }

    private JsonObject dictionaries() {
        JsonObject maps = new JsonObject();
        for (String name : Arrays.asList("lawType", "validLevel", "pubDepart", "timeValid")) {
            maps.add(name, data.get(name));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("e", "0");
        answer.addProperty("msg", "");
        answer.add("data", maps);
        return answer;
    }

    private JsonObject queryLaw(JsonObject body) {
        String keyWord = param(body, "keyWord");
        boolean inContent = "正文".equals(param(body, "searchScope"));
        String columnId = param(body, "columnId");
        String timeValidId = param(body, "timeValidId");
        String validLevelId = param(body, "validLevelId");
        String deptId = param(body, "deptId");
        List<String> lawTypeIds = new ArrayList<>();
        for (String id : param(body, "lawTypeId").split(",")) {
            if (!id.trim().isEmpty()) {
                lawTypeIds.add(id.trim());
            }
        }

        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("laws")) {
            JsonObject law = element.getAsJsonObject();
            String searched = text(law, inContent ? "content" : "lawName");
            if ((keyWord.isEmpty() || searched.contains(keyWord))
                    && (columnId.isEmpty() || columnId.equals(text(law, "columnId")))
                    && (timeValidId.isEmpty() || timeValidId.equals(text(law, "timeValid")))
                    && (validLevelId.isEmpty() || validLevelId.equals(text(law, "validLevel")))
                    && (deptId.isEmpty() || deptId.equals(text(law, "pubDepart")))
                    && (lawTypeIds.isEmpty() || lawTypeIds.contains(text(law, "lawType")))) {
                matches.add(law);
            }
        }

        String orderType = param(body, "orderType");
        if (orderType.startsWith("pub") || orderType.startsWith("start")) {
            final String field = orderType.startsWith("pub") ? "pubTime" : "startTime";
            Comparator<JsonObject> order = Comparator.comparing(law -> text(law, field));
            // List.sort is stable, so laws with equal dates keep the data order.
            matches.sort(orderType.endsWith("Down") ? order.reversed() : order);
        }

        JsonObject page = new JsonObject();
        JsonObject answer = new JsonObject();
        if (matches.isEmpty()) {
            page.addProperty("count", 0);
            answer.addProperty("status", "0");
            answer.add("data", page);
            return answer;
        }
        // Pages start at 1, so pn 2 with ps 10 gives from 10 and returns matches 10 to 19. A page
        // past the end gives an empty result, but count still holds every match. No matches at all
        // gives status 0 with no result array.
        int pn = Math.max(1, intParam(body, "pn", 1));
        int ps = intParam(body, "ps", 10);
        if (ps < 1) {
            ps = 10;
        }
        JsonArray result = new JsonArray();
        long from = (long) (pn - 1) * ps;
        for (long i = from; i < Math.min(matches.size(), from + ps); i++) {
            result.add(toQueryLaw(matches.get((int) i), false));
        }
        page.add("result", result);
        page.addProperty("count", matches.size());
        answer.addProperty("status", "1");
        answer.add("data", page);
        return answer;
    }

    private JsonObject queryLawById(JsonObject body) {
        String id = param(body, "id");
        JsonObject answer = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("laws")) {
            JsonObject law = element.getAsJsonObject();
            if (!id.isEmpty() && id.equals(text(law, "id"))) {
                answer.addProperty("status", "1");
                answer.add("data", toQueryLaw(law, true));
                return answer;
            }
        }
        answer.addProperty("status", "0");
        return answer;
    }

    /**
     * The law as the app reads it: the QueryLaw fields (and filePath for LawDetail), with the
     * label fields looked up in the dictionaries and "" for anything the data file leaves out.
     */
    private JsonObject toQueryLaw(JsonObject law, boolean withFilePath) {
        JsonObject out = new JsonObject();
        for (String field : LAW_FIELDS) {
            out.addProperty(field, text(law, field));
        }
        out.addProperty("pubDepartValue", label("pubDepart", text(law, "pubDepart")));
        out.addProperty("lawTypeValue", label("lawType", text(law, "lawType")));
        out.addProperty("validLevel", label("validLevel", text(law, "validLevel")));
        out.addProperty("timeValidValue", label("timeValid", text(law, "timeValid")));
        if (withFilePath) {
            out.addProperty("filePath", text(law, "filePath"));
        }
        return out;
    }

    private String label(String dictionary, String id) {
        return text(data.getAsJsonObject(dictionary), id);
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static String param(JsonObject body, String name) {
        return text(body, name).trim();
    }

    private static int intParam(JsonObject body, String name, int missing) {
        try {
            String value = param(body, name);
            return value.isEmpty() ? missing : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return missing;
        }
    }
}

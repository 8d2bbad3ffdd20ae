package com.belvalin.regulation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/** Waits for the app's background requests and reads the stand-in law server's data file. */
public final class LawTestSupport {

    private LawTestSupport() {
    }

    /** Runs the main looper until the condition holds, as the requests answer from Rx's io threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Drops an app singleton held in a static field (plain or AtomicReference). Robolectric gives each
     * test a new application and data dir, but statics live on, still bound to the first test's.
     */
    public static void clearStatic(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        if (f.get(null) instanceof AtomicReference) {
            ((AtomicReference<?>) f.get(null)).set(null);
        } else {
            f.set(null, null);
        }
    }

    public static JsonObject data() {
        return JsonParser.parseReader(new InputStreamReader(LawTestSupport.class.getClassLoader()
                .getResourceAsStream("lawserver/laws.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static String firstColumnId() {
        return data().getAsJsonArray("columns").get(0).getAsJsonObject().get("columnId").getAsString();
    }

    /** The laws of the data file that the predicate selects, in file order. */
    public static List<JsonObject> laws(Predicate<JsonObject> filter) {
        return StreamSupport.stream(data().getAsJsonArray("laws").spliterator(), false)
                .map(JsonElement::getAsJsonObject).filter(filter).collect(Collectors.toList());
    }

    /** The laws that the app's first query selects: the first column, validity 2001. */
    public static Predicate<JsonObject> firstColumnValid() {
        String column = firstColumnId();
        return law -> column.equals(law.get("columnId").getAsString()) && "2001".equals(law.get("timeValid").getAsString());
    }
}

/*
 * Tests MELLELINNameSearchService against a local MockWebServer started by NameSearchServer, which
 * it reaches as an HTTP proxy through system properties. Expected answers are computed from the
 * namesearch/places.json resource and compared as gid lists in file order. The tests cover name
 * and buffer searches in both the AddressT and the Poi result form, the region, county and type
 * filters, start and stop paging, and the error values when nothing answers.
 */
package com.mellelin.mmap.map;

import static org.junit.Assert.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellelin.mmap.helper.AddressT;
import com.mellelin.mmap.helper.Poi;
import com.mellelin.mmap.standin.NameSearchServer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MELLELINNameSearchServiceTest {

    private MockWebServer server;
    /**
     * JUnit builds a new test object for each method, so setters called in one test do not carry
     * over to another.
     */
    private final MELLELINNameSearchService service = new MELLELINNameSearchService("tk");

    @Before
    public void start() {
        server = NameSearchServer.start();
        // These JVM-wide proxy properties send the service's plain HTTP requests to the mock
        // server; stop clears them so later tests connect directly again.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** The gids of places.json's places that the filter selects, in file order. */
    private static List<Integer> gids(Predicate<JsonObject> filter) {
        return StreamSupport.stream(JsonParser.parseReader(new InputStreamReader(MELLELINNameSearchServiceTest.class
                        .getResourceAsStream("/namesearch/places.json"), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("places").spliterator(), false)
                .map(JsonElement::getAsJsonObject).filter(filter).map(p -> p.get("gid").getAsInt())
                .collect(Collectors.toList());
    }

    private static Predicate<JsonObject> is(String field, String value) {
        // The check is contains, not equals, so a value inside longer text also matches.
        return p -> p.get(field).getAsString().contains(value);
    }

    private static List<Integer> ids(List<?> list) {
        // AddressT results give their id through get_ID and Poi results through gid, so both
        // result forms reduce to the same integer list.
        return list.stream().map(a -> a instanceof Poi ? Integer.valueOf(((Poi) a).gid) : ((AddressT) a).get_ID())
                .collect(Collectors.toList());
    }

    @Test
    public void nameSearchFindsPlacesByName() {
        List<Integer> expected = gids(is("name", "医院"));
        assertEquals(expected.size(), service.getNameSearchCount("医院"));
        List<AddressT> found = service.getNameSearchResult("医院");
        assertEquals(expected, ids(found));
        assertTrue(found.get(0).get_Name().contains("医院"));
        List<Poi> pois = service.getNameSearchResult1("医院");
        assertEquals(expected, ids(pois));
        assertTrue(pois.get(0).mc.contains("医院"));
        // A Poi with only the same x and y is found in a HashSet of results, so Poi equality and
        // hashing ignore the name and rest on the coordinates.
        Poi samePoint = new Poi();
        samePoint.x = pois.get(0).x;
        samePoint.y = pois.get(0).y;
        assertTrue(new HashSet<>(pois).contains(samePoint));
    }

    @Test
    public void bufferSearchFindsPlacesNearAPoint() {
        // Deyang's places lie within 1 km of its hospital, Chengdu's some 60 km away.
        List<Integer> expected = gids(is("region", "德阳市").and(is("name", "小学")));
        // The existing note gives the distances: a 5000 radius reaches Deyang's schools within 1
        // km but none of Chengdu's some 60 km away.
        assertEquals(expected.size(), service.getBufferSearchCount(104.398, 31.127, 5000, "小学"));
        assertEquals(expected, ids(service.getBufferSearchResult(104.398, 31.127, 5000, "小学")));
        assertEquals(expected, ids(service.getBufferSearchResult1(104.398, 31.127, 5000, "小学")));
    }

    @Test
    public void regionCountyTypeFilterAndPaging() {
        service.setRegion("成都市");
        service.setCounty("武侯区");
        service.setTypeCode("3001");
        Predicate<JsonObject> filter = is("region", "成都市").and(is("county", "武侯区")).and(is("type", "3001"));
        // An empty keyword matches every name, so only the three filters narrow the result.
        assertEquals(gids(filter).size(), service.getNameSearchCount(""));
        assertEquals(gids(filter), ids(service.getNameSearchResult("")));
        // Empty strings turn the filters off again, as the comparison against all places below
        // shows.
        service.setRegion("");
        service.setCounty("");
        service.setTypeCode("");
        List<Integer> all = gids(p -> true);
        assertEquals(all.subList(0, 10), ids(service.getNameSearchResult(""))); // default page 0..10
        // Start 3 and stop 6 give the places at indices 3, 4 and 5, so start is inclusive, stop is
        // exclusive, and the settings also apply to getNameSearchResult1.
        service.setStartIndex(3);
        service.setStopIndex(6);
        assertEquals(all.subList(3, 6), ids(service.getNameSearchResult1("")));
    }

    @Test
    public void nothingAnsweringGivesErrorResults() throws Exception {
        // With the server gone, counts give -1 and result lists give null rather than throwing.
        server.shutdown();
        assertEquals(-1, service.getNameSearchCount("医院"));
        assertEquals(-1, service.getBufferSearchCount(104.398, 31.127, 5000, "小学"));
        assertNull(service.getNameSearchResult("医院"));
        assertNull(service.getNameSearchResult1("医院"));
        assertNull(service.getBufferSearchResult(104.398, 31.127, 5000, "小学"));
    }
}

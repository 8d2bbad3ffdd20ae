/*
 * Tests how DataUtils turns a Gson LinkedTreeMap dictionary into "id=label" strings, entries and
 * DictData, and how it cuts the date out of a timestamp.
 */
package com.belvalin.regulation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.regulation.models.DictData;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;

import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataUtilsTest {

    @Test
    public void dictionaryListsAndDateRules() {
        LinkedTreeMap<String, String> map = new LinkedTreeMap<>();
        // The padding on keys and values shows that makeDicList and createDicList trim both, while
        // makeListFromMap keeps the raw text.
        map.put(" 02 ", "行政法规 ");
        map.put("01", " 法律");

        // true adds an "all" entry first, keyed -1 here and "" in createDicList.
        assertEquals(Arrays.asList("-1=全部", "02=行政法规", "01=法律"), DataUtils.makeDicList(map, true));
        assertEquals(Arrays.asList("02=行政法规", "01=法律"), DataUtils.makeDicList(map, false));
        // An argument that is not a map, here an empty string, gives an empty list and no
        // exception.
        assertTrue(DataUtils.makeDicList("", true).isEmpty());
        assertEquals(Arrays.<Map.Entry<String, String>>asList(new SimpleEntry<>("", "全部"),
                new SimpleEntry<>("02", "行政法规"), new SimpleEntry<>("01", "法律")), DataUtils.createDicList(map, true));
        assertTrue(DataUtils.createDicList(null, true).isEmpty());

        List<DictData> list = DataUtils.makeListFromMap(map);
        assertEquals(2, list.size());
        assertEquals(" 02 ", list.get(0).getDataId());
        assertEquals("行政法规 ", list.get(0).getDataValue());
        assertEquals("01", list.get(1).getDataId());

        // Only the date before the space is kept; null gives "" and no exception.
        assertEquals("2020-01-02", DataUtils.getDate("2020-01-02 10:00:00"));
        assertEquals("", DataUtils.getDate(null));
    }
}

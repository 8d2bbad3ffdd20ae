/*
 * Checks DataBaseOperator.insertLaws under Robolectric. A law with every laws-table column set and
 * a law with only an id are read back through queryListMap, and a batch that throws partway leaves
 * the table as it was.
 */
package com.belvalin.regulation.utils.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belvalin.regulation.LawTestSupport;
import com.belvalin.regulation.models.QueryLaw;
import com.belvalin.regulation.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataBaseOperatorTest {

    @Test
    public void insertLawsStoresRowsReadBackAllOrNone() throws Exception {
        // Clearing the static instance makes getInstance build an operator on this test's
        // Robolectric application rather than reuse one bound to an earlier test's application.
        LawTestSupport.clearStatic(DataBaseOperator.class, "instance");
        DataBaseOperator db = DataBaseOperator.getInstance(RuntimeEnvironment.getApplication());
        Map<String, Object> expected = new LinkedHashMap<>();
        JsonObject json = new JsonObject();
        // Every column gets the value "<column>-v" in both the expected row and the JSON. The row
        // comparison below then shows the table has exactly these columns and each is filled from
        // the QueryLaw field of the same name.
        for (String column : Constants.LAWS_TABLE_COLUMNS) {
            expected.put(column, column + "-v");
            json.addProperty(column, column + "-v");
        }
        QueryLaw full = new Gson().fromJson(json, QueryLaw.class);
        QueryLaw bare = new QueryLaw();
        bare.setId("L2");
        db.insertLaws(Arrays.asList(full, bare));

        List<Map<String, Object>> rows = db.queryListMap(Constants.LAWS_TABLE_NAME, null);
        assertEquals(2, rows.size());
        assertEquals(expected, rows.get(0));
        assertEquals("L2", rows.get(1).get("id"));
        assertNull(rows.get(1).get("content")); // NULL cell reads back as null

        try {
            db.insertLaws(Arrays.asList(bare, null)); // fails midway: the first row must not stay
            fail();
        } catch (NullPointerException expectedFailure) {
            // Still two rows, so the bare law inserted before the null entry was not kept:
            // insertLaws writes the list all or nothing.
            assertEquals(2, db.queryListMap(Constants.LAWS_TABLE_NAME, null).size());
        }
    }
}

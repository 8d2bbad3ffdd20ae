/*
 * Checks that a LawDicData parsed by Gson from a dictionary reply comes back from Java
 * serialization with its "e" code and dictionary maps equal, so writeObject must accept LawDicData
 * and the object it holds under "data".
 */
package com.belvalin.regulation.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LawDicDataTest {

    @Test
    public void dictionariesSurviveSerialization() throws Exception {
        LawDicData dic = new Gson().fromJson("{\"e\":\"0\",\"data\":{\"lawType\":{\"101\":\"综合管理\"},"
                + "\"timeValid\":{\"2001\":\"现行有效\"}}}", LawDicData.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(dic);
        }
        LawDicData back;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            back = (LawDicData) in.readObject();
        }
        assertEquals("0", back.getE());
        assertEquals(dic.getData().getLawType(), back.getData().getLawType());
        assertEquals(dic.getData().getTimeValid(), back.getData().getTimeValid());
        // validLevel is absent from the JSON, so it stays null through both Gson and the round
        // trip.
        assertNull(back.getData().getValidLevel());
    }
}

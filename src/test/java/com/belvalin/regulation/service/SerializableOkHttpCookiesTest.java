/*
 * Sends OkHttp cookies through SerializableOkHttpCookies and Java serialization and compares eight
 * attributes before and after. One cookie is host-only, secure and httpOnly, and the other is
 * domain-wide with both flags off, so each flag is checked in both states.
 */
package com.belvalin.regulation.service;

import static org.junit.Assert.assertEquals;

import okhttp3.Cookie;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

public class SerializableOkHttpCookiesTest {

    private static Cookie roundTrip(Cookie cookie) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SerializableOkHttpCookies(cookie));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return ((SerializableOkHttpCookies) in.readObject()).getCookies();
        }
    }

    /**
     * Comparing lists of attribute values rather than the cookies themselves makes a failed
     * assertion print every value side by side.
     */
    private static List<Object> fields(Cookie c) {
        return Arrays.asList(c.name(), c.value(), c.expiresAt(), c.domain(), c.path(), c.secure(), c.httpOnly(), c.hostOnly());
    }

    @Test
    public void cookieSurvivesSerializationHostOnlyAndDomain() throws Exception {
        // hostOnlyDomain sets hostOnly to true, while domain() on the second cookie leaves it
        // false, so the restore must keep that flag as well as the domain text.
        Cookie hostOnly = new Cookie.Builder().name("JSESSIONID").value("abc123").expiresAt(1_900_000_000_000L)
                .hostOnlyDomain("law.example.com").path("/lawapi").secure().httpOnly().build();
        Cookie domain = new Cookie.Builder().name("lang").value("zh").expiresAt(1_800_000_000_000L)
                .domain("example.com").path("/").build();
        assertEquals(fields(hostOnly), fields(roundTrip(hostOnly)));
        assertEquals(fields(domain), fields(roundTrip(domain)));
    }
}

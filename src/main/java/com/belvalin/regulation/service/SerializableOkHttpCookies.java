/*
 * Wraps an OkHttp Cookie so it can pass through Java serialization. writeObject stores the
 * cookie's attributes one by one, readObject reads them back in the same order and rebuilds a
 * Cookie with Cookie.Builder, and getCookies returns that rebuilt cookie when one exists,
 * otherwise the wrapped original.
 */
package com.belvalin.regulation.service;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * 对okhttp3的Cookie巧妙封装，使其能够实现序列化
 */
public class SerializableOkHttpCookies implements Serializable {

    /**
     * Transient because Cookie is not Serializable. After deserialization this final field is left
     * null, which is why the rebuilt cookie goes into clientCookies instead.
     */
    private transient final Cookie cookies;

    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        Cookie cookie = cookies;
        if (clientCookies != null) {
            cookie = clientCookies;
        }
        return cookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writing needs a non-null wrapped cookie. The nine values go out in a fixed order that
        // readObject reads back position by position, so any added attribute must be inserted at
        // the same place in both methods.
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder();
        builder = builder.name(name);
        builder = builder.value(value);
        // In OkHttp, setting expiresAt also marks the built cookie persistent, so a session
        // cookie is built without it.
        builder = persistent ? builder.expiresAt(expiresAt) : builder;
        // hostOnlyDomain limits the rebuilt cookie to that exact host, while domain also matches
        // its subdomains, so the saved hostOnly flag keeps the original scope.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookies = builder.build();
    }
}

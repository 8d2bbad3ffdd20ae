/*
 * Serializable dictionary response: a string e, a message and a MapList holding four Gson
 * JsonElement trees named lawType, validLevel, pubDepart and timeValid. MapList swaps default
 * serialization for writeObject and readObject, which store each tree as JSON text and parse it
 * back in the same fixed order.
 */
package com.belvalin.regulation.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LawDicData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String e;
    private String msg;
    private MapList data;

    /**
     * MapList is an inner, not static, class: building one needs an enclosing LawDicData, as in
     * outer.new MapList(). JsonElement is not Serializable, so each dictionary is serialized as
     * its JSON text instead of by the default field writing.
     */
    public class MapList implements Serializable {

        private static final long serialVersionUID = 1L;

        private JsonElement lawType;
        private JsonElement validLevel;
        private JsonElement pubDepart;
        private JsonElement timeValid;
		public JsonElement getLawType() {
			return lawType;
		}
		public void setLawType(JsonElement lawTypes) {
			this.lawType = lawTypes;
		}
		public JsonElement getValidLevel() {
			return validLevel;
		}
		public void setValidLevel(JsonElement validLevel) {
			this.validLevel = validLevel;
		}
		public JsonElement getPubDepart() {
			return pubDepart;
		}
		public void setPubDepart(JsonElement pubDepart) {
			this.pubDepart = pubDepart;
		}
		public JsonElement getTimeValid() {
			return timeValid;
		}
		public void setTimeValid(JsonElement timeValid) {
			this.timeValid = timeValid;
		}

		/**
		 * defaultWriteObject is never called, so only these four strings reach the stream. A field
		 * added to MapList is lost on a round trip unless it is also written here and read back in
		 * readObject.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			for (JsonElement element : new JsonElement[] {lawType, validLevel, pubDepart, timeValid}) {
				// The order here must match the readElement calls in readObject. A null field is
				// written as a null reference rather than the text null, so it reads back as a
				// Java null.
				out.writeObject(element == null ? null : element.toString());
			}
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			lawType = readElement(in);
			validLevel = readElement(in);
			pubDepart = readElement(in);
			timeValid = readElement(in);
		}

		private JsonElement readElement(ObjectInputStream in) throws IOException, ClassNotFoundException {
			// If the stream holds anything other than a String or null at this position, the cast
			// throws ClassCastException.
			String json = (String) in.readObject();
			// Parsing builds a fresh tree equal in content to the one written, e.g. the text [1,2]
			// becomes a JsonArray of two numbers; malformed text throws JsonSyntaxException.
			return json == null ? null : JsonParser.parseString(json);
		}
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MapList getData() {
        return data;
    }

    public void setData(MapList data) {
        this.data = data;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}

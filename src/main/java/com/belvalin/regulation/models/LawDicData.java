package com.belvalin.regulation.models;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class LawDicData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String e;
    private String msg;
    private MapList data;

    /**
     * MapList is an inner, not static, class: building one needs an enclosing LawDicData, as in
     * outer.new MapList().
     */
    public class MapList {

        /**
         * JsonElement keeps each dictionary in its raw JSON shape, object, array, primitive or
         * JSON null, so callers must check its type before reading.
         */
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

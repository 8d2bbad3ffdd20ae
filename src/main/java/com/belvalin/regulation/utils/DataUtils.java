/*
 * Static helpers for Gson-parsed dictionary data, reading asset text files, and small string
 * checks. The dictionary methods take an untyped Object from a Gson parse, treat null or "" as no
 * data, and otherwise cast it to LinkedTreeMap, so any other type throws ClassCastException.
 */
package com.belvalin.regulation.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.belvalin.regulation.models.DictData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataUtils {

    /**
     * Returns an empty LinkedTreeMap for null or "", and otherwise returns the input map cast, not
     * copied.
     */
    public static Map<String, String> makeDicFromJson(Object map) {
        Map<String, String> datas = new LinkedTreeMap<>();
        if (map != null && !"".equals(map)) {
            datas = (LinkedTreeMap) map;
        }
        return datas;
    }

    /**
     * Concatenates the file's lines with their line breaks removed and logs each one. On
     * IOException it prints the stack trace and returns whatever was read before the failure,
     * possibly "".
     */
    public static String getJsonFromFile(String name, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(name)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                    Log.d("AAA", line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Produces "key=value" strings with both sides trimmed, in map order, optionally preceded by
     * "-1=" and the "all" label. Example: {" 7 ":" X "} → "7=X".
     */
    public static List<String> makeDicList(Object map, boolean showAll) {
        List<String> dics = new ArrayList<>();
        if (map != null && !"".equals(map)) {
            Map dicMap = (LinkedTreeMap) map;
            if (showAll) {
                dics.add("-1=" + "全部");
            }

            for (String key : (Set<String>) dicMap.keySet()) {
                dics.add(key.trim() + "=" + ((String) dicMap.get(key)).trim());
            }

        }
        return dics;
    }

    /**
     * Same as makeDicList, but it returns entries, and its "all" entry has an empty key instead of
     * "-1".
     */
    public static List<Map.Entry<String, String>> createDicList(Object map, boolean showAll) {
        List<Map.Entry<String, String>> dics = new ArrayList<>();
        if (map != null && !"".equals(map)) {
            Map dicMap = (LinkedTreeMap) map;
            if (showAll) {
                dics.add(new AbstractMap.SimpleEntry<String, String>("", "全部"));
            }

            for (String key : (Set<String>) dicMap.keySet()) {
                dics.add(new AbstractMap.SimpleEntry<String, String>(
                        key.trim(),
                        ((String) dicMap.get(key)).trim()
                ));
            }

        }
        return dics;
    }

    /**
     * Each map entry becomes a DictData, with the key as its id and the value as its value, in the
     * map's iteration order.
     */
    public static List<DictData> makeListFromMap(Map<String, String> map) {
        List<DictData> dictTypes = new ArrayList<>();
        for (String key : map.keySet()) {
            DictData dictData = new DictData();
            dictData.setDataId(key);
            dictData.setDataValue(map.get(key));
            dictTypes.add(dictData);
        }
        return dictTypes;
    }

    /**
     * Returns the text before the first space, or "" for null or "". Example: "abc def" → "abc".
     */
    public static String getDate(String time) {
        String date = "";
        if (time != null && !"".equals(time)) {
            date = time.split(" ")[0];
        }
        return date;
    }

    /**
     * Only null and "" count as empty; whitespace-only strings do not.
     */
    public static boolean isEmpty(String content) {
        boolean empty = false;
        if (content == null || "".equals(content)) {
            empty = true;
        }
        return empty;
    }
}

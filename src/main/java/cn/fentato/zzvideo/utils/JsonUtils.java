/*
 * Pulls values out of replies shaped as an array whose first object holds a named array, and
 * returns an empty object or an empty string where data is missing.
 */
package cn.fentato.zzvideo.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

//解析 [{"mytest":[{...},{...}]}] 格式的Json
public class JsonUtils {

    //取出key下的数组
    public static JSONArray getJSONArrayFromJson(String json, String key) throws JSONException {
        JSONArray array = new JSONArray(json);
        // Throws JSONException if the text is not an array, if the array is empty, or if key is
        // absent.
        return array.getJSONObject(0).getJSONArray(key);
    }

    //取出key下数组的第一个对象
    public static JSONObject getJSONObjectFromJson(String json, String key) {
        try {
            return getJSONArrayFromJson(json, key).getJSONObject(0);
        } catch (JSONException e) {
            Log.i("ZhengZhouVideo", "Json解析失败==" + json);
            return new JSONObject();
        }
    }

    //取出URL编码的字符串，没有则返回""
    public static String getStringFromCode(JSONObject object, String key) {
        String value = object.optString(key, "");
        try {
            // Decodes percent escapes and turns "+" into a space, e.g. "a%20b+c" gives "a b c"; a
            // malformed escape returns the raw text.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}

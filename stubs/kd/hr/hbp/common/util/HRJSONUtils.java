// Stand-in for the platform class kd.hr.hbp.common.util.HRJSONUtils: JSON message values to maps and longs.
package kd.hr.hbp.common.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads JSON messages (a JSON text, a JSON object or a map).
 */
public class HRJSONUtils {

    public static Map<String, Object> convertJSONObjectToMap(Object json) {
        if (json == null) {
            return new HashMap<>();
        }
        if (json instanceof Map) {
            return new HashMap<>((Map<String, Object>) json);
        }
        JSONObject object = json instanceof String ? JSON.parseObject((String) json) : (JSONObject) JSON.toJSON(json);
        return new HashMap<>(object);
    }

    /**
     * The value as a Long: numbers and numeric texts are converted, null and blank give 0.
     */
    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0L : Long.valueOf(text);
    }
}

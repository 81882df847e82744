// Stand-in for the host maker's JSON library: the called members, handed on to Jackson.
package com.alibaba.fastjson2;

import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> {
    public static JSONObject parseObject(String text) {
        return parseObject(text, JSONObject.class);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return BwmJsonUtil.parseObject(text, clazz);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}

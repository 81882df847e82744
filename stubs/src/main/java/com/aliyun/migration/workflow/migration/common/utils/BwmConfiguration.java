// Stand-in for the migration host's task configuration: the configuration JSON as a map.
package com.aliyun.migration.workflow.migration.common.utils;

import java.util.LinkedHashMap;

public class BwmConfiguration extends LinkedHashMap<String, Object> {
    public static BwmConfiguration from(String json) {
        return BwmJsonUtil.parseObject(json, BwmConfiguration.class);
    }
}

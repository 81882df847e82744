// Stand-in for the migration host's plug-in SPI: registrars found by ServiceLoader record their plug-in here.
package com.aliyun.migration.workflow.migration.common.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface BwmPluginRegisterSupervisor {
    /**
     * Plug-in class names keyed by keyword, read by the host.
     */
    Map<String, String> PLUGINS = new ConcurrentHashMap<>();

    String keyword();

    void register();

    static void register(String keyword, String className) {
        PLUGINS.put(keyword, className);
    }
}

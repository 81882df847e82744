/*
 * Registers the DataArts Studio reader class name under the keyword dataartsstudio-reader, using
 * the static register method of the supervisor interface. A failed registration is logged and not
 * rethrown, so callers of register see no exception.
 */
package com.aliyun.migration.workflow.migration.dataarts.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.dataarts.module.DataArtsStudioReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataArtsStudioReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(DataArtsStudioReaderRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "dataartsstudio-reader";
    }

    @Override
    public void register() {
        try {
            BwmPluginRegisterSupervisor.register(keyword(), DataArtsStudioReader.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} transform error:{}",
                    keyword(),e);
        }
    }
}

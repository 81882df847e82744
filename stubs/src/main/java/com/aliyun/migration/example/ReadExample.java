// The start: does the migration host's part, finding the reader by its keyword and running it on one export.
package com.aliyun.migration.example;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.Map;
import java.util.ServiceLoader;

/**
 * Usage: ReadExample &lt;export folder or .zip&gt; [configuration JSON]
 */
public class ReadExample {
    public static void main(String[] args) throws Exception {
        ServiceLoader.load(BwmPluginRegisterSupervisor.class).forEach(BwmPluginRegisterSupervisor::register);
        String readerClass = BwmPluginRegisterSupervisor.PLUGINS.get("dataartsstudio-reader");
        Reader reader = (Reader) Class.forName(readerClass).getDeclaredConstructor().newInstance();

        String sourceFilePath = args.length > 0 ? args[0] : "";
        Datasource datasource = new Datasource();
        datasource.setProperties(Map.of("source-file-path", sourceFilePath));
        TaskContext taskContext = new TaskContext();
        taskContext.setReaderDatasource(datasource);
        taskContext.setSourceFilePackage(sourceFilePath);
        taskContext.setBwmConfiguration(args.length > 1 ? args[1] : null);

        reader.init(taskContext);
        Response response = reader.preCheck(datasource);
        if (!response.isSuccess()) {
            System.err.println(response.getErrCode() + ": " + response.getErrMessage());
            System.exit(1);
        }
        System.out.println(BwmJsonUtil.toJsonString(reader.read()));
    }
}

/*
 * Connects the DataArts export loader and converter to the reader contract. init binds the task
 * context and creates both helpers. preCheck confirms that a source path property is set. read
 * loads the export package, converts it into a workflow project package and stores that package
 * back on the context. init must run before preCheck or read, because both use the helpers it
 * creates.
 */
package com.aliyun.migration.workflow.migration.dataarts.module;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.spec.domain.DataArtsPackage;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.aliyun.migration.workflow.migration.common.utils.BwmConfiguration;
import com.aliyun.migration.workflow.migration.dataarts.convert.DataArts2WorkflowConvert;
import com.aliyun.migration.workflow.migration.dataarts.service.DataArtsStudioPackageLoader;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataArtsStudioReader extends AbstractReader {
    private DataArtsStudioPackageLoader loader;

    private DataArts2WorkflowConvert convert;

    @Override
    public Reader init(TaskContext taskContext) {
        this.setTaskContext(taskContext);
        optimalizeReader();
        Datasource scheduleDataSource = taskContext.getReaderDatasource();
        supplyDataSourceOperatorType(scheduleDataSource);
        this.loader = new DataArtsStudioPackageLoader();
        this.convert = new DataArts2WorkflowConvert();
        return this;
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        // preCheck checks the source-file-path property, but read loads from the context's
        // getSourceFilePackage value instead. A blank or missing property fails with
        // FILE_NOT_FOUND before the loader is called.
        Map<String, String> properties = scheduleDataSource.getProperties();
        String sourceFilePath = properties.get("source-file-path");
        if (StringUtils.isBlank(sourceFilePath)) {
            return Response.buildFailure(BwmServiceErrorCode.FILE_NOT_FOUND.getCode(), "sourceFilePath is null");
        }
        return loader.precheck(sourceFilePath);
    }

    @Override
    public WorkflowProjectPackage read() throws Exception {
        String bwmConfiguration = taskContext.getBwmConfiguration();
        BwmConfiguration conf = null;
        // An empty configuration string leaves conf null, and the loader is then called with null.
        if (StringUtils.isNotEmpty(bwmConfiguration)) {
            conf = BwmConfiguration.from(bwmConfiguration);
        }
        // load returns null when the data directory is missing, and that null is passed on to
        // convert.
        DataArtsPackage load = loader.load(taskContext.getSourceFilePackage(), conf);
        WorkflowProjectPackage workflowProjectPackage = convert.convert(load);
        taskContext.setWorkflowProjectPackage(workflowProjectPackage);
        return workflowProjectPackage;
    }
}

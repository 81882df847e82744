// Stand-in for the migration host's API: what the host hands a reader for one task.
package com.aliyun.migration.api.context;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.Datasource;

import lombok.Data;

@Data
public class TaskContext {
    private Datasource readerDatasource;

    /**
     * The task's configuration as a JSON string.
     */
    private String bwmConfiguration;

    private String sourceFilePackage;

    private WorkflowProjectPackage workflowProjectPackage;
}

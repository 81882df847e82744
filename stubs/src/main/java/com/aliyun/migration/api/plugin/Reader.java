// Stand-in for the migration host's API: the reader plug-in contract the host calls.
package com.aliyun.migration.api.plugin;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.Datasource;

public interface Reader {
    Reader init(TaskContext taskContext);

    Response preCheck(Datasource datasource);

    WorkflowProjectPackage read() throws Exception;
}

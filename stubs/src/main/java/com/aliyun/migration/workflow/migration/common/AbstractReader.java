// Stand-in for the migration host's reader base class: holds the task context and the host's hooks.
package com.aliyun.migration.workflow.migration.common;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;

public abstract class AbstractReader implements Reader {
    protected TaskContext taskContext;

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * The host's tuning hook; this stand-in has nothing to tune.
     */
    protected void optimalizeReader() {
    }

    /**
     * The host's hook that tags the data source with its operator type; this stand-in keeps none.
     */
    protected void supplyDataSourceOperatorType(Datasource datasource) {
    }
}

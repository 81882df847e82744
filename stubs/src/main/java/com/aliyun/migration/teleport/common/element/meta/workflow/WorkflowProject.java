// Stand-in for the migration host's model: the project the workflows belong to.
package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.Data;

@Data
public class WorkflowProject {
    private String projectId;

    private String name;
}

// Stand-in for the migration host's model: a file a node needs.
package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.Data;

@Data
public class WorkflowFileResource {
    private String name;

    private String folder;
}

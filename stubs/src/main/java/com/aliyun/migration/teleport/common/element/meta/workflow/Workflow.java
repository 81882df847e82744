// Stand-in for the migration host's model: one workflow of the package.
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Workflow {
    private String workflowId;

    private String workflowName;

    private String categoryValue;

    private String projectId;

    private String projectName;

    private Map<String, Object> customProperties;

    private Map<String, Object> paramMap;

    private List<WorkflowTrigger> triggers;

    private List<RelationPackage> nodeRelations;

    private List<WorkflowNode> workflowNodes;
}

// Stand-in for the migration host's model: one node of a workflow.
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class WorkflowNode {
    private String nodeId;

    private String nodeName;

    private String nodeType;

    private String dbType;

    private String owner;

    private String categoryValue;

    /**
     * In minutes.
     */
    private Integer timeout;

    private Map<String, Object> paramMap;

    private String script;

    private List<WorkflowFileResource> files;

    private Map<String, Object> customProperties;

    private Integer rerunTimes;

    /**
     * In milliseconds.
     */
    private Integer rerunInterval;
}

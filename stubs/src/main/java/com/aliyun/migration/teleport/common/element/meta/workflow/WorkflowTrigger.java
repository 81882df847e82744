// Stand-in for the migration host's model: the schedule of a workflow.
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class WorkflowTrigger {
    private String name;

    private String cron;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private String workflowId;

    private String workflowName;

    private String projectId;

    private String projectName;
}

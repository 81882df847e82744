// Stand-in for the migration host's model: a dependency between two workflows or two nodes.
package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RelationPackage {
    private String from;

    private String to;

    private ReType reType;

    public enum ReType {
        WORKFLOW,
        NODE
    }
}

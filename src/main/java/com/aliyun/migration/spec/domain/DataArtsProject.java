/*
 * Holds the workspace id and name of an export. Lombok adds a builder along with no-argument and
 * all-argument constructors; the reader test expects these values to become the workflow project's
 * id and name.
 */
package com.aliyun.migration.spec.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The export's project.json.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DataArtsProject {
    private String dataArtsWorkSpaceId;

    private String dataArtsWorkspaceName;
}

package com.aliyun.migration.spec.domain;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A job node with what the loader adds from its job and the export.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DataArtsNode extends DataArtsJobNodeDTO {
    private String dataArtsJobName;

    private DataArtsJobScheduleDTO schedule;

    private String owner;

    private String directory;

    private String dataArtsWorkSpaceId;

    private Integer instanceTimeout;

    private List<DataArtsJobParamDTO> params;

    private String jobPath;

    private String scriptContent;

    private boolean haveChildren;

    private List<String> childrenNodeTypeList;

    private boolean headNode;
}

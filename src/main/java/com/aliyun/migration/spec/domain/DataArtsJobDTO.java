/*
 * Binds a whole job file, with its parameters as a list of name–value pairs and its schedule,
 * nodes and basic config as nested objects.
 */
package com.aliyun.migration.spec.domain;

import java.util.List;

import lombok.Data;

/**
 * The content of a jobs/jobs/*.job file.
 */
@Data
public class DataArtsJobDTO {
    private String id;

    private String name;

    private String directory;

    private List<DataArtsJobParamDTO> params;

    private DataArtsJobScheduleDTO schedule;

    private List<DataArtsJobNodeDTO> nodes;

    private DataArtsJobBasicConfigDTO basicConfig;
}

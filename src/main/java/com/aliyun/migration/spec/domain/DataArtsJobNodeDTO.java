package com.aliyun.migration.spec.domain;

import java.util.List;

import lombok.Data;

/**
 * One node of a job file.
 */
@Data
public class DataArtsJobNodeDTO {
    private String name;

    private String type;

    private List<String> preNodeName;

    private List<DataArtsJobNodePropertiesDTO> properties;

    /**
     * In seconds.
     */
    private Integer maxExecutionTime;

    private Integer retryTimes;

    /**
     * In seconds.
     */
    private int retryInterval;
}

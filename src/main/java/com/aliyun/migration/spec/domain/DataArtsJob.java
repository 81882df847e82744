package com.aliyun.migration.spec.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A job as the loader builds it from a .job file.
 */
@Data
public class DataArtsJob {
    private String id;

    private String name;

    private String directory;

    private Map<String, Object> params;

    private String scheduleType;

    private DataArtsJobScheduleDTO schedule;

    private List<DataArtsNode> dataArtsNodeList;
}

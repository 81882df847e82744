/*
 * Holds a job's cron settings: the expression, start and end times as strings, and the jobs it
 * depends on.
 */
package com.aliyun.migration.spec.domain;

import lombok.Data;

@Data
public class DataArtsJobScheduleCronDTO {
    private String expression;

    private String startTime;

    private String endTime;

    private DataArtsJobScheduleCronDependJobsDTO dependJobs;
}

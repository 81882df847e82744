/*
 * Holds a job's schedule: its type and its cron settings.
 */
package com.aliyun.migration.spec.domain;

import lombok.Data;

@Data
public class DataArtsJobScheduleDTO {
    private String type;

    private DataArtsJobScheduleCronDTO cron;
}

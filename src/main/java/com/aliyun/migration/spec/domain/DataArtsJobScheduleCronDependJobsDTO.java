package com.aliyun.migration.spec.domain;

import java.util.List;

import lombok.Data;

@Data
public class DataArtsJobScheduleCronDependJobsDTO {
    /**
     * Names of the jobs this job depends on.
     */
    private List<String> jobs;
}

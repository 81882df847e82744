/*
 * Holds a job file's basic config: its owner and instance timeout.
 */
package com.aliyun.migration.spec.domain;

import lombok.Data;

@Data
public class DataArtsJobBasicConfigDTO {
    private String owner;

    private Integer instanceTimeout;
}

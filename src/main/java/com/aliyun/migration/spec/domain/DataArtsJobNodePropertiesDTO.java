/*
 * One name–value property of a job node, such as jobName.
 */
package com.aliyun.migration.spec.domain;

import lombok.Data;

@Data
public class DataArtsJobNodePropertiesDTO {
    private String name;

    private String value;
}

/*
 * One job parameter, given as a name and a string value.
 */
package com.aliyun.migration.spec.domain;

import lombok.Data;

@Data
public class DataArtsJobParamDTO {
    private String name;

    private String value;
}

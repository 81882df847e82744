/*
 * One input of a config group, named with its group prefix as in linkConfig.database.
 */
package com.aliyun.migration.spec.domain.cdm;

import lombok.Data;

@Data
public class DataArtsCdmJobConfigInput {
    private String name;

    private String value;
}

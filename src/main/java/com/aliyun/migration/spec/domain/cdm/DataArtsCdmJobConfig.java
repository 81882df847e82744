/*
 * A named group of inputs inside a CDM job's or link's config values.
 */
package com.aliyun.migration.spec.domain.cdm;

import java.util.List;

import lombok.Data;

@Data
public class DataArtsCdmJobConfig {
    private String name;

    private List<DataArtsCdmJobConfigInput> inputs;
}

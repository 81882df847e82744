package com.aliyun.migration.spec.domain.cdm;

import java.util.List;

import lombok.Data;

/**
 * The config groups of a CDM job or link.
 */
@Data
public class DataArtsCdmConfigValues {
    private List<DataArtsCdmJobConfig> configs;
}

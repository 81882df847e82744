package com.aliyun.migration.spec.domain.links;

import com.aliyun.migration.spec.domain.cdm.DataArtsCdmConfigValues;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * A CDM link under the keys of the CDM export.
 */
@Data
public class DataArtsLink {
    private String name;

    @JsonProperty("connector-name")
    private String connectorName;

    @JsonProperty("link-config-values")
    private DataArtsCdmConfigValues linkConfigValues;
}

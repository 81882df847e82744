/*
 * Binds one CDM job from the export's JSON. Each @JsonProperty maps a hyphenated or underscored
 * export key to a field, and Jackson applies the same names when writing. That is why the reader
 * test finds job_type and from-config-values in the script of a serialized CDM node. Each
 * config-values field holds groups of name–value inputs.
 */
package com.aliyun.migration.spec.domain.cdm;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * A CDM job under the keys of the CDM export.
 */
@Data
public class DataArtsCdmJob {
    private String name;

    @JsonProperty("job_type")
    private String jobType;

    @JsonProperty("from-connector-name")
    private String fromConnectorName;

    @JsonProperty("to-connector-name")
    private String toConnectorName;

    @JsonProperty("from-link-name")
    private String fromLinkName;

    @JsonProperty("to-link-name")
    private String toLinkName;

    @JsonProperty("from-config-values")
    private DataArtsCdmConfigValues fromConfigValues;

    @JsonProperty("to-config-values")
    private DataArtsCdmConfigValues toConfigValues;

    @JsonProperty("driver-config-values")
    private DataArtsCdmConfigValues driverConfigValues;
}

package com.aliyun.migration.spec.domain.cdm;

import java.util.List;

import lombok.Data;

/**
 * The content of a cdms/&lt;cluster&gt;/*.json file.
 */
@Data
public class DataArtsCdm {
    private List<DataArtsCdmJob> jobs;
}

package com.aliyun.migration.spec.domain;

import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJob;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Everything read from one DataArts Studio export.
 */
@Data
public class DataArtsPackage {
    private DataArtsProject dataArtsProject;

    private List<DataArtsJob> dataArtsJobList;

    /**
     * CDM jobs keyed by cluster name.
     */
    private Map<String, List<DataArtsCdmJob>> dataArtsCdms;

    /**
     * Resources keyed by resource name.
     */
    private Map<String, DataArtsResource> resourceFileMap;
}

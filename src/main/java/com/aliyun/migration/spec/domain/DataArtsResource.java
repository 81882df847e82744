package com.aliyun.migration.spec.domain;

import java.util.List;

import lombok.Data;

/**
 * The content of a jobs/resources/*.resource file.
 */
@Data
public class DataArtsResource {
    private String name;

    private String mainFile;

    private List<String> dependFiles;
}

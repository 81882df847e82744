// Stand-in for the migration host's model: a data source with its properties.
package com.aliyun.migration.teleport.common.element.meta;

import java.util.Map;

import lombok.Data;

@Data
public class Datasource {
    private Map<String, String> properties;
}

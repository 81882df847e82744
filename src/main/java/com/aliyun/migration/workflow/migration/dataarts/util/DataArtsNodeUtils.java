/*
 * Looks up named values in DataArts job node property lists. Each helper returns the value of the
 * first property whose name matches exactly, or null when none does. getStatement and getSql treat
 * a null or empty list as having no match, while getProperty and the node-based helpers iterate
 * the list directly.
 */
package com.aliyun.migration.workflow.migration.dataarts.util;

import com.aliyun.migration.spec.domain.DataArtsJobNodePropertiesDTO;
import com.aliyun.migration.spec.domain.DataArtsNode;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class DataArtsNodeUtils {

    public static String getProperty(List<DataArtsJobNodePropertiesDTO> properties, String propertyKey) {
        for (DataArtsJobNodePropertiesDTO item:properties){
            // Matching is case-sensitive and calls equals on the item's name, so each property is
            // expected to carry a name.
            if (item.getName().equals(propertyKey)){
                return item.getValue();
            }
        }
        return null;
    }

    /**
     * 获取Statement属性
     */
    public static String getStatement(List<DataArtsJobNodePropertiesDTO> properties) {
        // CollectionUtils.isEmpty is true for a null or an empty list, so either case returns null
        // without iterating.
        if (!CollectionUtils.isEmpty(properties)){
            for (DataArtsJobNodePropertiesDTO item:properties){
                if (item.getName().equals("statement")){
                    return item.getValue();
                }
            }
        }
        return null;
    }


    /**
     * 获取SQL属性
     */
    public static String getSql(List<DataArtsJobNodePropertiesDTO> properties) {
        if (!CollectionUtils.isEmpty(properties)){
            for (DataArtsJobNodePropertiesDTO item:properties){
                if (item.getName().equals("sql")){
                    return item.getValue();
                }
            }
        }
        return null;

    }

    /**
     * 获取集群实例名称
     */
    public static String getDataArtsClusterName(DataArtsNode dataArtsNode) {
        for (DataArtsJobNodePropertiesDTO property:dataArtsNode.getProperties()){
            // The constant is the receiver of equals, so a property with a null name is skipped
            // rather than matched.
            if ("clusterName".equals(property.getName())){
                return property.getValue();
            }
        }
        return null;
    }

    /**
     * 获取CDM作业名称
     */
    public static String getCdmJobName(DataArtsNode dataArtsNode) {
        // Same first-match rule as the cluster name lookup, keyed on jobName instead.
        for (DataArtsJobNodePropertiesDTO property:dataArtsNode.getProperties()){
            if ("jobName".equals(property.getName())){
                return property.getValue();
            }
        }
        return null;
    }


}

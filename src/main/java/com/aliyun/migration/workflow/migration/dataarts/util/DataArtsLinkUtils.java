/*
 * Resolves a DataArts link's connector to a data source mapping entry, and reads the MySQL
 * database name from the link's configuration inputs. getDatabaseType checks the enum entries in
 * order, matching the connector name without regard to case. Generic JDBC links also need the
 * database type input, which getDatabaseTypeFromLink reads from the first config only. Both
 * lookups return null when nothing matches.
 */
package com.aliyun.migration.workflow.migration.dataarts.util;

import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfig;
import com.aliyun.migration.spec.domain.cdm.DataArtsCdmJobConfigInput;
import com.aliyun.migration.spec.domain.links.DataArtsLink;
import com.aliyun.migration.workflow.migration.dataarts.enums.DataSourceTypeMappingEnum;

import java.util.List;

public class DataArtsLinkUtils {


    public static DataSourceTypeMappingEnum getDatabaseType(DataArtsLink dataArtsLink) {
        // Holds the database type read from the link, so it is read at most once even when several
        // generic JDBC entries share the connector.
        String dataArtsDataBaseType = null;
        for (DataSourceTypeMappingEnum item: DataSourceTypeMappingEnum.values()){
            // 找到对应的数据源，连续器都不相同，直接返回
            if (item.getDataArtsConnector().equalsIgnoreCase(dataArtsLink.getConnectorName())){
                // 对于通用的数据库连接器，需要判断其他属性
                if (!item.getDataArtsConnector().equalsIgnoreCase("generic-jdbc-connector")){
                    return item;
                }
                // 仅在首次需要时读取连接配置中的数据库类型
                if (dataArtsDataBaseType==null){
                    dataArtsDataBaseType = getDatabaseTypeFromLink(dataArtsLink);
                }
                // A generic JDBC link returns only an entry whose data source type equals its
                // databaseType input, ignoring case. A null input never matches, so the loop falls
                // through to null.
                if (item.getDataArtsDataSourceType().equalsIgnoreCase(dataArtsDataBaseType)){
                    return item;
                }
            }
        }
        return null;
    }

    private static String getDatabaseTypeFromLink(DataArtsLink dataArtsLink) {

        // Only the first config is read, so the link must carry at least one. The first input
        // named linkConfig.databaseType wins.
        List<DataArtsCdmJobConfigInput> inputs = dataArtsLink.getLinkConfigValues().getConfigs().get(0).getInputs();
        for(DataArtsCdmJobConfigInput input:inputs){
            if (input.getName().equals("linkConfig.databaseType")){
                return input.getValue();
            }
        }
        return null;
    }

    // 获取MySQL的数据库名
    public static String getMysqlDatabaseName(DataArtsLink dataArtsLink) {

        List<DataArtsCdmJobConfig> configs = dataArtsLink.getLinkConfigValues().getConfigs();
        // Unlike the database type lookup, this scans every config in order and returns the first
        // linkConfig.database input found.
        for(DataArtsCdmJobConfig config:configs){
            List<DataArtsCdmJobConfigInput> inputs =  config.getInputs();
            for(DataArtsCdmJobConfigInput input:inputs) {
                if(input.getName().equals("linkConfig.database")){
                    return input.getValue();
                }
            }
        }
        return null;
    }
}

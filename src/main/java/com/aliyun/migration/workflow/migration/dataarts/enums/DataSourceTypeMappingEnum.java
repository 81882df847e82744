/*
 * Maps each supported source type to three strings: a connector name, a DataArts data source type
 * and the target data source type returned by getDwDataSourceType. Several constants share
 * generic-jdbc-connector, so the connector alone does not identify one constant. The target type
 * can differ from the source type: HIVE gives ODPS and DWS gives POSTGRESQL.
 */
package com.aliyun.migration.workflow.migration.dataarts.enums;

public enum DataSourceTypeMappingEnum {
    HIVE("hive-connector", "HIVE", "ODPS"),
    MYSQL("generic-jdbc-connector", "MYSQL", "MYSQL"),
    SQL_SERVER("generic-jdbc-connector", "SQLSERVER", "SQLSERVER"),
    ORACLE("generic-jdbc-connector", "ORACLE", "ORACLE"),
    DWS("generic-jdbc-connector", "DWS", "POSTGRESQL"),
    POSTGRESQL("generic-jdbc-connector", "POSTGRESQL", "POSTGRESQL"),
    MONGODB("mongodb-connector", "mongodb", "MONGODB"),
    KAFKA("kafka-connector", "kafka", "KAFKA"),
    ELASTICSEARCH("elasticsearch-connector", "ElasticSearch", "ELASTICSEARCH"),
    ;
    private String dataArtsConnector;

    private String dataArtsDataSourceType;

    private String dwDataSourceType;

    DataSourceTypeMappingEnum(String dataArtsConnector, String dataArtsDataSourceType, String dwDataSourceType) {
        this.dataArtsConnector = dataArtsConnector;
        this.dwDataSourceType = dwDataSourceType;
        this.dataArtsDataSourceType = dataArtsDataSourceType;
    }

    public String getDataArtsConnector() {
        return dataArtsConnector;
    }

    /**
     * Each enum constant is one shared instance, so a setter call changes that mapping for every
     * user of the constant for the rest of the run.
     */
    public void setDataArtsConnector(String dataArtsConnector) {
        this.dataArtsConnector = dataArtsConnector;
    }

    public String getDataArtsDataSourceType() {
        return dataArtsDataSourceType;
    }

    public void setDataArtsDataSourceType(String dataArtsDataSourceType) {
        this.dataArtsDataSourceType = dataArtsDataSourceType;
    }

    public String getDwDataSourceType() {
        return dwDataSourceType;
    }

    public void setDwDataSourceType(String dwDataSourceType) {
        this.dwDataSourceType = dwDataSourceType;
    }
}

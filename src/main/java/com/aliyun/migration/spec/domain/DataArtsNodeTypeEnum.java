/*
 * Lists the node types as the exact strings a node's type field holds in a job file.
 * getDataArtsNodeType returns that string, so TYPE_DLFSubJob gives SubJob and TYPE_SPRKSQL gives
 * SparkSQL.
 */
package com.aliyun.migration.spec.domain;

/**
 * Node types as they are written in a job file.
 */
public enum DataArtsNodeTypeEnum {
    TYPE_Shell("Shell"),
    TYPE_HIVE_SQL("HiveSQL"),
    TYPE_RDSSQL("RDSSQL"),
    TYPE_DWSSQL("DWSSQL"),
    TYPE_DLISQL("DLISQL"),
    TYPE_SPRKSQL("SparkSQL"),
    TYPE_CDMJob("CDMJob"),
    TYPE_DLFSubJob("SubJob"),
    ;
    private final String dataArtsNodeType;

    DataArtsNodeTypeEnum(String dataArtsNodeType) {
        this.dataArtsNodeType = dataArtsNodeType;
    }

    public String getDataArtsNodeType() {
        return dataArtsNodeType;
    }
}

// Stand-in for the migration host's database types: the ones the plug-in names.
package com.aliyun.migration.workflow.migration.common.type;

public enum DbType {
    HIVE("hive"),
    MYSQL("mysql"),
    GAUSSDB("gaussdb"),
    DLI("dli"),
    SPARK("spark"),
    ;
    private final String descp;

    DbType(String descp) {
        this.descp = descp;
    }

    public String getDescp() {
        return descp;
    }
}

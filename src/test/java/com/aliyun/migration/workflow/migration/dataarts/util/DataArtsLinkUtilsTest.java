/*
 * Checks how DataArtsLinkUtils maps a CDM link to a data source type. link() parses JSON written
 * with the export's keys and a single linkConfig group, and splices the given inputs into it as
 * raw text. A generic JDBC link is typed by its linkConfig.databaseType input, a Kafka link by its
 * connector name alone, and an unknown connector gives null.
 */
package com.aliyun.migration.workflow.migration.dataarts.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.aliyun.migration.spec.domain.links.DataArtsLink;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.dataarts.enums.DataSourceTypeMappingEnum;

import org.junit.jupiter.api.Test;

class DataArtsLinkUtilsTest {
    private static DataArtsLink link(String connector, String inputs) {
        // inputs is pasted into the JSON array as is, so an empty string gives an empty inputs
        // list.
        return BwmJsonUtil.parseObject("{\"name\":\"l\",\"connector-name\":\"" + connector + "\","
                + "\"link-config-values\":{\"configs\":[{\"name\":\"linkConfig\",\"inputs\":[" + inputs + "]}]}}", DataArtsLink.class);
    }

    @Test
    void mapsLinksToDataSourceTypes() {
        DataArtsLink mysql = link("generic-jdbc-connector", "{\"name\":\"linkConfig.databaseType\",\"value\":\"MYSQL\"},"
                + "{\"name\":\"linkConfig.database\",\"value\":\"shop\"}");
        assertEquals(DataSourceTypeMappingEnum.MYSQL, DataArtsLinkUtils.getDatabaseType(mysql));
        // The database name comes from the linkConfig.database input.
        assertEquals("shop", DataArtsLinkUtils.getMysqlDatabaseName(mysql));
        assertEquals(DataSourceTypeMappingEnum.KAFKA, DataArtsLinkUtils.getDatabaseType(link("kafka-connector", "")));
        assertNull(DataArtsLinkUtils.getDatabaseType(link("ftp-connector", "")));
    }
}

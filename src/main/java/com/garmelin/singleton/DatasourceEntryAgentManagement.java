/*
 * Builds the DataSource lazily on the first getInstance call, which is synchronized so concurrent
 * first callers still share one instance; the properties are read only then, so later changes to
 * them are ignored here.
 */
package com.garmelin.singleton;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * The PostgreSQL DataSource of the agent-management database, built once from the settings
 * (Java system properties) agent.db.url, agent.db.user and agent.db.password.
 */
public class DatasourceEntryAgentManagement {

    private static DatasourceEntryAgentManagement instance;

    /**
     * Every caller gets this same object, so a setter on it, like the tests' setCurrentSchema,
     * affects all later connections.
     */
    private final PGSimpleDataSource agentDS = new PGSimpleDataSource();

    private DatasourceEntryAgentManagement() {
        agentDS.setURL(System.getProperty("agent.db.url", "jdbc:postgresql://localhost:5432/postgres"));
        agentDS.setUser(System.getProperty("agent.db.user", "postgres"));
        agentDS.setPassword(System.getProperty("agent.db.password", ""));
    }

    public static synchronized DatasourceEntryAgentManagement getInstance() {
        if (instance == null) {
            instance = new DatasourceEntryAgentManagement();
        }
        return instance;
    }

    public DataSource getAgentDS() {
        return agentDS;
    }
}

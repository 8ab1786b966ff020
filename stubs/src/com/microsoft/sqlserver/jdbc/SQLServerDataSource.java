/*
 * Stand-in for the SQL Server JDBC driver's data source, on the classpath with the Maven profile
 * "stubs" in place of the real driver: no SQL Server can be had here. It keeps the members that
 * conexao.Conexao calls and hands on, through Spring's DriverManagerDataSource, to H2 in SQL
 * Server mode, a file database in the working directory named by setDatabaseName. The server name
 * is never reached. A new database gets the tables of sql/sqlserver.sql. AUTO_SERVER lets H2's
 * Shell reach it while the program runs.
 */
package com.microsoft.sqlserver.jdbc;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class SQLServerDataSource extends DriverManagerDataSource {

    private String databaseName;

    public void setUser(String user) {
        setUsername(user);
    }

    public void setServerName(String serverName) {
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    public Connection getConnection() throws SQLException {
        String url = "jdbc:h2:./" + databaseName + ";MODE=MSSQLServer;AUTO_SERVER=TRUE";
        if (Files.notExists(Paths.get(databaseName + ".mv.db"))) {
            url += ";INIT=RUNSCRIPT FROM 'classpath:/sqlserver.sql'";
        }
        setUrl(url);
        return super.getConnection();
    }
}

/*
 * Builds JDBC data sources for a local MySQL database, through Spring, and for a SQL Server
 * database, through Microsoft's driver; each call creates a new object and nothing is cached
 * between calls.
 */
package conexao;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class Conexao {
  
   public DataSource mysqlDataSource() {
    // Opens a fresh connection on every getConnection call; there is no pool.
    DriverManagerDataSource dataSource = new DriverManagerDataSource();
    dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
    dataSource.setUrl("jdbc:mysql://localhost:3306/safespacemysql");
    dataSource.setUsername("root");
    dataSource.setPassword("<MYSQL_PASSWORD>");
    return dataSource;
  }

    public  DataSource sqlServerDataSource() {
    SQLServerDataSource ds = new SQLServerDataSource();
     ds.setUser("db-admin");
     ds.setPassword("<SQLSERVER_PASSWORD>");
     ds.setServerName("sqlserver-host.example");
     ds.setDatabaseName("bd-safespace");
    return ds;
   }
  
}

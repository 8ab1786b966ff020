/*
 * Models an employee and handles login against the SQL Server database, copying the employee into
 * the MySQL database the first time they log in. authenticate fills idFunc and nome from the
 * matching active row. getFkMaquina and hasMaquina then read the employee's machine key from SQL
 * Server by id, so idFunc must be set first, either by authenticate or by setIdFunc. Every
 * instance builds JdbcTemplates on both data sources supplied by Conexao when it is constructed.
 */
package com.mycompany.telalogin;

import conexao.Conexao;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

public class Funcionario {
    /**
     * isOperante has no accessor, so nothing in this class sets or reads it. fkMaquina is set only
     * through setFkMaquina and shown by toString; getFkMaquina ignores it and queries the
     * database.
     */
    private Integer idFunc, isOperante, fkMaquina;
    private String nome, email, senha;
    private Conexao sql = new Conexao();
    /**
     * These field initialisers also run for the temporary instances that BeanPropertyRowMapper
     * creates in authenticate, so each mapped row builds both templates again.
     */
    private JdbcTemplate sqlServer = new JdbcTemplate(sql.sqlServerDataSource());
    private JdbcTemplate mySQL = new JdbcTemplate(sql.mysqlDataSource());

    public Integer getIdFunc() {
        return idFunc;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNome() {
        return nome;
    }

    public void setIdFunc(Integer idFunc) {
        this.idFunc = idFunc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    /**
     * Reads the current value from SQL Server for idFunc. Spring's queryForObject throws if no row
     * matches, and returns null when the column is null.
     */
    public Integer getFkMaquina() throws SQLException {
        String selectMaquinaFunc = "SELECT fkMaquina from Funcionarios where idFunc = '" + idFunc + "'";
        return sqlServer.queryForObject(selectMaquinaFunc, Integer.class);
    }

    public void setFkMaquina(Integer fkMaquina) {
        this.fkMaquina = fkMaquina;
    }
    
    /**
     * Returns true only after a matching active row is found in SQL Server. Every exception is
     * caught and turned into false, including the one queryForObject throws when no row or more
     * than one row matches.
     */
    public Boolean authenticate() throws SQLException {
        try{
            String queryLoginAuth = "SELECT * FROM Funcionarios WHERE email = ? AND senha = ? AND isOperante = 1";
            // Copies columns into a new Funcionario through setters whose names match the columns.
            // Columns without a setter, such as isOperante, are dropped.
            Funcionario func = sqlServer.queryForObject(queryLoginAuth, new BeanPropertyRowMapper<>(Funcionario.class), email, senha);

            if (func != null) {
                idFunc = func.getIdFunc();
                nome = func.getNome();

                String queryLoginMysql = "SELECT idFunc FROM Funcionarios WHERE email = ? AND senha = ?";

                // Returns the first row's idFunc, or null when the result set is empty. Null means
                // the employee is not yet in MySQL.
                Integer resultado = mySQL.query(queryLoginMysql, new ResultSetExtractor<Integer>() {
                    @Override
                    public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
                        return rs.next() ? rs.getInt("idFunc") : null;
                    }
                }, email, senha);

                // First login on this machine: mirror the employee into the local MySQL database
                if (resultado == null) {
                    String insertFuncionario = "INSERT into Funcionarios (email, senha) values (?,?)";
                    mySQL.update(insertFuncionario, email, senha);
                }
                return true;
            }
        }catch(Exception e){}
        return false;
    }
    
    /**
     * Uses the argument rather than the field. Returns true when the row's fkMaquina is non-null
     * and false when it is null. A missing row throws instead of returning false.
     */
    public Boolean hasMaquina(Integer idFunc) throws SQLException{
        String selectMaquinaFunc = "SELECT fkMaquina from Funcionarios where idFunc = ?";
        Integer resultado = sqlServer.queryForObject(selectMaquinaFunc, new Object[]{idFunc}, Integer.class);
        if(resultado != null){
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Funcionario{" + "idFunc=" + idFunc + ", nome=" + nome + ", email=" + email + ", senha=" + senha + ", fkMaquina=" + fkMaquina + '}';
    }
}

/*
 * Registers the current computer and its memory, CPU and disk in SQL Server, then records usage
 * samples for them. Looca supplies the system, memory, processor and disk readings. A new machine
 * needs cadastrarMaquina and then cadastrarComponentes; a known one is loaded with setMaquina.
 * setIdFuncMySQL must run before any atualizar method so the MySQL copies carry the local employee
 * id. Component ids are looked up the first time each is sampled, and each sample is written to
 * both databases. fkHardware is 1 for memory, 2 for CPU and 3 for disk.
 */
package com.mycompany.telalogin;

import com.github.britooo.looca.api.core.Looca;
import com.github.britooo.looca.api.group.discos.Disco;
import com.github.britooo.looca.api.group.discos.DiscoGrupo;
import com.github.britooo.looca.api.group.discos.Volume;
import com.github.britooo.looca.api.group.memoria.Memoria;
import com.github.britooo.looca.api.group.processador.Processador;
import com.github.britooo.looca.api.group.sistema.Sistema;
import com.github.britooo.looca.api.util.Conversor;

import conexao.Conexao;

import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;

public class Maquina {
    /**
     * All of these stay null until they are filled: idMaquina by cadastrarMaquina or setMaquina,
     * the three component ids on the first sample, and idFuncMySql by setIdFuncMySQL.
     */
    private Integer idMaquina, idMemoria, idCpu, idDisco, idFuncMySql;
    private final Looca looca;
    private final Funcionario funcionario;
    private final Conexao sql;
    private final JdbcTemplate mySQL;
    private final JdbcTemplate sqlServer;
    private final Long qtdDiscoIncial;

    public Maquina(Funcionario funcionario) {
        this.looca = new Looca();
        this.sql = new Conexao();
        this.funcionario = funcionario;
        this.sqlServer = new JdbcTemplate(sql.sqlServerDataSource());
        this.mySQL = new JdbcTemplate(sql.mysqlDataSource());
        // Baseline of free space on the first volume when the object is created. Later disk
        // samples are measured against it. get(0) throws if Looca reports no volumes.
        qtdDiscoIncial = looca.getGrupoDeDiscos().getVolumes().get(0).getDisponivel();
    }

    /**
     * Inserts the machine, reads back its generated id, and links it to the employee. The read
     * must follow the insert, because the update needs that id as fkMaquina.
     */
    public void cadastrarMaquina() throws SQLException{
        Sistema sistema = this.looca.getSistema();
        String insertQuery = "insert into Maquinas(sistemaOperacional, arquitetura, fabricante, fkFuncionario) values(?,?,?,?)";
        sqlServer.update(insertQuery, sistema.getSistemaOperacional(), sistema.getArquitetura(), sistema.getFabricante(), funcionario.getIdFunc());
        this.idMaquina = getUltimaMaquinaRegistrada();
        String updateQuery = "update Funcionarios set fkMaquina = ? where idFunc = ?";
        sqlServer.update(updateQuery, idMaquina, this.funcionario.getIdFunc());
    }

    public Integer getUltimaMaquinaRegistrada() throws SQLException{
        // Picks the largest idMaquina for the employee. That is the row just inserted as long as
        // ids grow with each insert.
        String query = "select top 1 idMaquina from Maquinas where fkFuncionario = ? order by idMaquina desc;";
        return sqlServer.queryForObject(query,Integer.class, funcionario.getIdFunc());
    }
    
    /**
     * Each insert uses idMaquina, so cadastrarMaquina or setMaquina must run first; otherwise
     * fkMaquina is written as null.
     */
    public void cadastrarComponentes() throws SQLException{
        cadastrarMemoria();
        cadastrarCPU();
        cadastrarDisco();
    }

    public void cadastrarMemoria() throws SQLException{
        Memoria memoria = looca.getMemoria();
        Long totalMemoria = memoria.getTotal();
        Double medidaAlta = 60.0;
        Double medidaBaixa = 15.0;
        Integer fkHardware = 1;

        String insertMemoria = "insert into Componentes(capacidade, medidaAlta, medidaBaixa, fkMaquina, fkHardware) values(?,?,?,?,?)";
        sqlServer.update(insertMemoria, totalMemoria, medidaAlta, medidaBaixa, this.idMaquina, fkHardware);
    }

    public void cadastrarCPU() throws SQLException {
        // The CPU row has no capacidade column, unlike memory and disk.
        String insertProcessador = "insert into Componentes(medidaAlta, medidaBaixa, fkMaquina, fkHardware) values(?,?,?,?)";
        Double medidaAlta = 70.0;
        Double medidaBaixa = 30.0;
        Integer fkHardware = 2;

        sqlServer.update(insertProcessador, medidaAlta, medidaBaixa, this.idMaquina, fkHardware);
    }

    public void cadastrarDisco() throws SQLException {
        // Only the first disk Looca reports is registered.
        Disco disco = looca.getGrupoDeDiscos().getDiscos().get(0);
        Long totalDisco = disco.getTamanho();
        Double medidaAlta = 300000000.0;
        Double medidaBaixa = 50000000.0;
        Integer fkHardware = 3;
        String insertDisco = "insert into Componentes(capacidade, medidaAlta, medidaBaixa, fkMaquina, fkHardware) values(?,?,?,?,?)";
        sqlServer.update(insertDisco, totalDisco, medidaAlta, medidaBaixa, this.idMaquina, fkHardware);       
    }

    public void setMaquina() throws SQLException{
        // Requires the employee's idFunc to be set. It throws if that employee row does not exist.
        this.idMaquina = this.funcionario.getFkMaquina();
    }

    public void setRam() throws SQLException{
        // queryForObject throws unless exactly one component of this hardware type exists for the
        // machine.
        String selectIdRam = "SELECT idComponente from Componentes where fkMaquina = '" + this.idMaquina + "' and fkHardware = 1";
        this.idMemoria = sqlServer.queryForObject(selectIdRam, Integer.class);
        
    }

    public void setCpu() throws SQLException{
        String selectIdCpu = "SELECT idComponente from Componentes where fkMaquina = '" + this.idMaquina + "' and fkHardware = 2";
        this.idCpu =  sqlServer.queryForObject(selectIdCpu, Integer.class);
    }

    public void setDisco() throws SQLException{
        String selectIdDisco = "SELECT idComponente from Componentes where fkMaquina = '" + this.idMaquina + "' and fkHardware = 3";
        this.idDisco =  sqlServer.queryForObject(selectIdDisco, Integer.class);
    }

    public void atualizarMedidaMemoria() throws SQLException{
        Memoria memoria = this.looca.getMemoria();
        String insertRegistro = "insert into Registros(valorUtilizado, fkComponente, fkMaquina) values(?,?,?)";
        String insertRegistroMySql = "insert into Registros(valorUtilizado, fkFuncionario, fkHardware) values (?,?,?)";

        // The component id is looked up once and then reused by later samples.
        if(this.idMemoria == null){
            setRam();
        }
        sqlServer.update(insertRegistro, memoria.getEmUso(), this.idMemoria, this.idMaquina);
        // The MySQL row stores the employee id and hardware code instead of SQL Server's component
        // and machine ids. If setIdFuncMySQL was never called, fkFuncionario is null.
        mySQL.update(insertRegistroMySql, memoria.getEmUso(), this.idFuncMySql, 1);
    }

    public void atualizarMedidaCpu() throws SQLException{
        Processador processador = this.looca.getProcessador();
        String insertRegistro = "insert into Registros(valorUtilizado, fkComponente, fkMaquina) values(?,?,?)";
        String insertRegistroMySql = "insert into Registros(valorUtilizado, fkFuncionario, fkHardware) values (?,?,?)";
        
        if(this.idCpu == null){
            setCpu();
        }
        sqlServer.update(insertRegistro, processador.getUso(), this.idCpu, this.idMaquina);
        mySQL.update(insertRegistroMySql, processador.getUso(), this.idFuncMySql, 2);
    }

    public void atualizarMedidaDisco() throws SQLException{
        // Builds a fresh DiscoGrupo to read current free space on the first volume. That volume is
        // assumed to be the same one that set the baseline.
        DiscoGrupo discoGrupo = new DiscoGrupo();
        Volume volume = discoGrupo.getVolumes().get(0);
        String insertRegistro = "insert into Registros(valorUtilizado, fkComponente, fkMaquina) values(?,?,?)";
        String insertRegistroMySql = "insert into Registros(valorUtilizado, fkFuncionario, fkHardware) values (?,?,?)";
        
        if(this.idDisco == null){
            setDisco();
        }
        // Disk space consumed since this object was created
        System.out.println(Conversor.formatarBytes(this.qtdDiscoIncial - volume.getDisponivel()));
        sqlServer.update(insertRegistro, this.qtdDiscoIncial - volume.getDisponivel(), this.idDisco, this.idMaquina);
        mySQL.update(insertRegistroMySql, this.qtdDiscoIncial - volume.getDisponivel(), this.idFuncMySql, 3);
    }
    
    /**
     * Disk is sampled separately, when the window closes.
     */
    public void atualizarRegistros() throws SQLException{
        atualizarMedidaMemoria();
        atualizarMedidaCpu();
    }
    
    public void setIdFuncMySQL(String email, String senha){
        String queryLoginAuth = "SELECT idFunc FROM Funcionarios WHERE email = ? and senha = ?";
        // Throws unless exactly one MySQL row matches. A successful authenticate inserts that row
        // if it is missing.
        this.idFuncMySql = mySQL.queryForObject(queryLoginAuth, Integer.class, email, senha);
    }
    
    public Boolean isAtiva (){
        String select = "Select isAtiva from Maquinas where idMaquina =?";
        // If isAtiva is null, unboxing it in the comparison below throws NullPointerException. A
        // missing machine row makes queryForObject throw.
        Integer result = sqlServer.queryForObject(select, Integer.class, this.idMaquina);
        
        if(result == 1){
            return true;
        }
        return false;
    }
}

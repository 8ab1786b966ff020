/*
 * Covers the login path end to end against the two databases and the local Slack server. The tests
 * check password checking and mirroring to MySQL, machine registration and reuse, the refusal of a
 * deactivated machine, the five-second records, and the zipped logs sent at login. Each test
 * creates its own employee, so the tests do not depend on run order.
 */
package com.mycompany.telalogin;

import static com.mycompany.telalogin.Ambiente.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class TelaLoginTest {

    @Test
    void authenticateConfereASenhaEEspelhaOFuncionarioNoMySQL() throws Exception {
        String email = novoFuncionario("Ana Lima");
        Funcionario funcionario = new Funcionario();
        funcionario.setEmail(email);
        funcionario.setSenha("errada");
        // A wrong password fails, and the right one succeeds on the same object afterwards.
        assertFalse(funcionario.authenticate());
        funcionario.setSenha(SENHA);
        assertTrue(funcionario.authenticate());
        assertTrue(funcionario.authenticate());
        // Two successful authentications must still leave exactly one MySQL row, so repeated
        // mirroring does not duplicate the employee.
        assertEquals(1, mySQL.queryForObject("select count(*) from Funcionarios where email = ?", Integer.class, email));
    }

    @Test
    void primeiroLoginCadastraAMaquinaEOSeguinteAReusa() throws Exception {
        String email = novoFuncionario("Bruno Reis");
        // null is the success path: entrar had nothing to show.
        assertNull(entrar(email));
        Integer idMaquina = idMaquina(email);
        assertEquals(idFunc(email), sqlServer.queryForObject("select fkFuncionario from Maquinas where idMaquina = ?", Integer.class, idMaquina));
        // The first login registers one component for each hardware id 1, 2 and 3 and links the
        // machine back to the employee.
        assertEquals(List.of(1, 2, 3), sqlServer.queryForList("select fkHardware from Componentes where fkMaquina = ? order by fkHardware", Integer.class, idMaquina));
        assertNull(entrar(email));
        // The second login takes the existing-machine branch, so the machine count stays 1.
        assertEquals(1, sqlServer.queryForObject("select count(*) from Maquinas where fkFuncionario = ?", Integer.class, idFunc(email)));
    }

    @Test
    void maquinaDesativadaNaoEMonitorada() throws Exception {
        String email = novoFuncionario("Carla Nunes");
        // The machine is created inactive and linked before login, so entrar loads it and stops at
        // the isAtiva check; max(idMaquina) relies on no other insert in between.
        sqlServer.update("insert into Maquinas(isAtiva, fkFuncionario) values (0, ?)", idFunc(email));
        sqlServer.update("update Funcionarios set fkMaquina = (select max(idMaquina) from Maquinas) where email = ?", email);
        int janelas = janelas().size();
        assertEquals("Esta máquina está desativada.", entrar(email));
        // A refused login must not open a main window.
        assertEquals(janelas, janelas().size());
    }

    @Test
    void aCadaCincoSegundosRegistraMemoriaECpuNosDoisBancos() throws Exception {
        String email = novoFuncionario("Diego Melo");
        entrar(email);
        String registros = "select distinct c.fkHardware from Registros r join Componentes c"
                + " on c.idComponente = r.fkComponente and c.fkMaquina = r.fkMaquina where r.fkMaquina = ? order by c.fkHardware";
        // esperar polls for up to 12 s, while the timer fires every 5 s. The distinct list must be
        // exactly 1 and 2, so the timer records no hardware 3.
        assertEquals(List.of(1, 2), esperar(() -> sqlServer.queryForList(registros, Integer.class, idMaquina(email)), List.of(1, 2)));
        assertEquals(List.of(1, 2), esperar(() -> mySQL.queryForList("select distinct fkHardware from Registros where fkFuncionario = ? order by fkHardware",
                Integer.class, idFuncMySql(email)), List.of(1, 2)));
    }

    @Test
    void loginEnviaOsLogsZipadosAoSlackEDeixaSoZips() throws Exception {
        // An empty zip from an earlier run must survive the login's log cleanup.
        Path anterior = Files.write(Files.createDirectories(Paths.get("Logs")).resolve("anterior.zip"), new byte[0]);
        entrar(novoFuncionario("Elisa Prado"));
        assertTrue(Files.exists(anterior));
        try (Stream<Path> arquivos = Files.list(Paths.get("Logs"))) {
            // After login, no text log is left beside the zips.
            assertTrue(arquivos.allMatch(a -> a.toString().endsWith(".zip")));
        }
        Path mensagem = mensagens("Logs Elisa Prado").get(0);
        assertEquals("C04CT7SK3PB", Files.readString(mensagem.resolve("canal.txt")));
        // The upload whose file name starts with "logs-" must hold no nested zips and must contain
        // this employee's technical log, with the name line inside.
        try (ZipFile zip = new ZipFile(anexo(mensagem, "logs-").toFile())) {
            List<? extends ZipEntry> entradas = Collections.list(zip.entries());
            assertTrue(entradas.stream().noneMatch(e -> e.getName().endsWith(".zip")));
            ZipEntry logTecnico = entradas.stream().filter(e -> e.getName().startsWith("Elisa Prado")).findFirst().get();
            assertTrue(new String(zip.getInputStream(logTecnico).readAllBytes(), UTF_8).contains("Nome do usuario : Elisa Prado"));
        }
    }
}

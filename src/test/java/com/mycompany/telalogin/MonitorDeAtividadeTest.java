/*
 * Logs in a fresh employee, then drives that employee's activity monitor by calling its
 * window-listener methods and its private idle timer's action directly. Each test checks the
 * effects: the isOnline flag and notifications in SQL Server, disk records in both databases, and
 * the folders that the local Slack server saved for each message.
 */
package com.mycompany.telalogin;

import static com.mycompany.telalogin.Ambiente.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** Window events are called directly, on the event thread: dispatching a close would end the run. */
class MonitorDeAtividadeTest {

    @Test
    void presencaSegueAJanela() throws Exception {
        // A new employee with a unique email per test keeps the counts and queries below free of
        // other tests' rows.
        String email = novoFuncionario("Fabio Costa");
        entrar(email);
        MonitorDeAtividade monitor = monitor();
        Integer idFunc = idFunc(email);
        List<Integer> estados = new ArrayList<>();
        // The calls and the reads share one event-thread task, so no other window event can run
        // between a call and the read that follows it.
        SwingUtilities.invokeAndWait(() -> {
            monitor.windowDeactivated(null);
            estados.add(isOnline(idFunc));
            monitor.windowActivated(null);
            estados.add(isOnline(idFunc));
            monitor.windowClosed(null);
            estados.add(isOnline(idFunc));
            monitor.windowOpened(null);
            estados.add(isOnline(idFunc));
        });
        // Expected flag after deactivated, activated, closed and opened, in that order: 2, 1, 0,
        // 1.
        assertEquals(List.of(2, 1, 0, 1), estados);
    }

    @Test
    void cadaAlertaDeOciosidadeNotificaComUrgenciaCrescente() throws Exception {
        String email = novoFuncionario("Gabi Rocha");
        entrar(email);
        // The idle timer is a private field reached by reflection, so renaming that field breaks
        // this test.
        Field campo = MonitorDeAtividade.class.getDeclaredField("ociosidade");
        campo.setAccessible(true);
        MonitorDeAtividade monitor = monitor();
        Timer ociosidade = (Timer) campo.get(monitor);
        for (int i = 0; i < 7; i++) {
            // Fires the idle action seven times in a row, without waiting for the timer's delay.
            ociosidade.getActionListeners()[0].actionPerformed(null);
        }
        // Back at the window, then away again: the count starts over
        SwingUtilities.invokeAndWait(() -> monitor.windowActivated(null));
        // One more alert, after activation has reset the idle count.
        ociosidade.getActionListeners()[0].actionPerformed(null);
        // Urgency falls 3, 3, 3, 2, 2, 1, 1 across the seven alerts, then returns to 3 after the
        // reset. Ordering by H2's _ROWID_ gives the rows in insertion order.
        assertEquals(List.of(3, 3, 3, 2, 2, 1, 1, 3), sqlServer.queryForList(
                "select fkUrgencia from Notificacoes where fkFuncionario = ? order by _ROWID_", Integer.class, idFunc(email)));
        assertEquals(8, mensagens("Funcionário(a) Gabi Rocha está há").size());
        // Exactly two of the eight webhook texts say 1 minute: the first alert and the first one
        // after the reset.
        assertEquals(2, mensagens("Funcionário(a) Gabi Rocha está há 1 minutos").size());
    }

    @Test
    void fimDoExpedienteRegistraODiscoAvisaEEnviaORelatorio() throws Exception {
        // Spaces at the ends of the name: the report sent must be the file written
        String nome = " Hugo Alves ";
        String email = novoFuncionario(nome);
        entrar(email);
        MonitorDeAtividade monitor = monitor();
        Integer[] online = new Integer[1];
        SwingUtilities.invokeAndWait(() -> {
            monitor.windowOpened(null);
            // Opening comes before closing, as in a real session, and both run in one event-thread
            // task with the read.
            monitor.windowClosing(null);
            online[0] = isOnline(idFunc(email));
        });
        assertEquals(0, online[0]);
        // Closing writes exactly one record of hardware 3 in each database: in SQL Server through
        // the machine's components, in MySQL by the employee's id.
        assertEquals(1, sqlServer.queryForObject("select count(*) from Registros r join Componentes c on c.idComponente = r.fkComponente"
                + " where c.fkHardware = 3 and c.fkMaquina = ?", Integer.class, idMaquina(email)));
        assertEquals(1, mySQL.queryForObject("select count(*) from Registros where fkHardware = 3 and fkFuncionario = ?", Integer.class, idFuncMySql(email)));
        assertEquals(1, mensagens("URGENTE: *Funcionário(a) " + nome + "* saiu do sistema!").size());
        Path mensagem = mensagens("Relatório do Funcionário " + nome).get(0);
        // The report's channel id is checked as a literal, separately from the channel that login
        // logs go to.
        assertEquals("C04CH0VDWG5", Files.readString(mensagem.resolve("canal.txt")));
        String relatorio = Files.readString(anexo(mensagem, "Relatorio"));
        // The attachment must be the report text itself, holding the start, the end and the time
        // worked.
        assertTrue(relatorio.contains("Início do expediente") && relatorio.contains("Final do expediente") && relatorio.contains("Tempo trabalhado"));
    }
}

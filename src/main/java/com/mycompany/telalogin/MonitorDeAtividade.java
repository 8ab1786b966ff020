/*
 * Watches the aplicativo window and turns focus changes into a presence status and idle alerts.
 * Activation sets isOnline to 1 and stops the one-minute timer. Deactivation starts the timer and
 * sets isOnline to 2. Each tick stores a notification whose urgency rises with the number of
 * consecutive ticks, then sends a message through SlackSafeSpace. Closing sets isOnline to 0,
 * records disk usage through Maquina, sends an exit message and writes a log report that uses the
 * session start time.
 */
package com.mycompany.telalogin;

import com.mycompany.slack.SlackSafeSpace;

import conexao.Conexao;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;
import javax.swing.WindowConstants;

import logs.Log;

import org.json.JSONObject;
import org.springframework.jdbc.core.JdbcTemplate;

public class MonitorDeAtividade implements WindowListener {

    private aplicativo app;
    private Timer ociosidade;
    private Conexao sql = new Conexao();
    private JdbcTemplate sqlServer = new JdbcTemplate(sql.sqlServerDataSource());
    /**
     * contadorDeAlertasSeguidos goes back to 1 on every activation. minutosEmAusencia keeps
     * counting across absences and is never reset.
     */
    private Integer contadorDeAlertasSeguidos = 1, minutosEmAusencia = 0;
    private Funcionario funcionario;
    private Maquina maquina;
    private Date horaInicio;
    /**
     * Shared between the timer and windowClosing. It is cleared after each send, and each put
     * replaces the previous "text" entry.
     */
    private JSONObject json = new JSONObject();

    public MonitorDeAtividade(Funcionario funcionario, Maquina maquina) {
        this.app = new aplicativo();
        app.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // The listener is registered before setVisible, so the first windowOpened event is
        // received.
        app.addWindowListener(this);
        app.setVisible(true);
        this.funcionario = funcionario;
        this.maquina = maquina;

        // Fires every minute while the window is not focused
        this.ociosidade = new Timer(60000, e -> {
            String mensagem = String.format("Funcionário(a) %s está há %d minutos utilizar do aplicativo.", funcionario.getNome(), this.contadorDeAlertasSeguidos);
            json.put("text", mensagem);
            try {
                // Urgency by count: 1 to 3 gives 3, 4 to 5 gives 2, 6 or more gives 1. Example:
                // the fourth tick has a count of 4 and gets urgency 2.
                Integer fkUrgencia = 3;

                if (this.contadorDeAlertasSeguidos > 3 && this.contadorDeAlertasSeguidos < 6) {
                    fkUrgencia = 2;
                } else if (this.contadorDeAlertasSeguidos >= 6) {
                    fkUrgencia = 1;
                }

                String insertQuery = "insert into Notificacoes(fkFuncionario, fkAtividade,fkUrgencia) values(?,?,?)";
                // A runtime database error here escapes both catch blocks. That skips both
                // increments and the message for this tick.
                sqlServer.update(insertQuery, funcionario.getIdFunc(), 1, fkUrgencia);
                this.minutosEmAusencia++;
                this.contadorDeAlertasSeguidos++;

                SlackSafeSpace.enviarMensagem(json);
                json.clear();
            } catch (IOException ex) {
                Logger.getLogger(MonitorDeAtividade.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                Logger.getLogger(MonitorDeAtividade.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    @Override
    public void windowOpened(WindowEvent e) {
        setOnline();
        // Start of the session, passed to the log report on close.
        horaInicio = new Date();
    }

    @Override
    public void windowClosing(WindowEvent e) {
        try {
            // Offline is written first, so it stays recorded even if a later step throws and the
            // remaining steps are skipped.
            this.setOffline();
            maquina.atualizarMedidaDisco();

            String mensagem = String.format("URGENTE: *Funcionário(a) %s* saiu do sistema!", funcionario.getNome());
            json.put("text", mensagem);

            SlackSafeSpace.enviarMensagem(json);
            json.clear();

            Log log = new Log();
            log.escreverLogRelatorio(funcionario.getNome(),horaInicio);
        } catch (IOException ex) {
            Logger.getLogger(MonitorDeAtividade.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(MonitorDeAtividade.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(MonitorDeAtividade.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(MonitorDeAtividade.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Runs the same update as windowClosing, so running it twice leaves the same value.
        this.setOffline();
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
        setOnline();
        ociosidade.stop();
        // Resets the count so the next absence starts again at urgency 3 and a message reading 1
        // minute.
        this.contadorDeAlertasSeguidos = 1;
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        this.ociosidade.start();
        setAway();
    }

    /**
     * isOnline codes used here: 0 offline, 1 online, 2 away.
     */
    public void setOffline() {
        String updateQuery = "update Funcionarios set isOnline = 0 where idFunc = ? ";
        sqlServer.update(updateQuery, this.funcionario.getIdFunc());
    }

    public void setOnline() {
        String updateQuery = "update Funcionarios set isOnline = 1 where idFunc = ? ";
        sqlServer.update(updateQuery, this.funcionario.getIdFunc());
    }
    
    public void setAway() {
        String updateQuery = "update Funcionarios set isOnline = 2 where idFunc = ? ";
        sqlServer.update(updateQuery, this.funcionario.getIdFunc());
    }
}

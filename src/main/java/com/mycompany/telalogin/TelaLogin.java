/*
 * Shows a login form whose button runs entrar on the event thread and shows whatever text it
 * returns in a dialog. entrar checks the credentials, loads or registers the employee's machine,
 * refuses a deactivated machine, runs the Log steps, and then starts the activity monitor and a
 * five-second refresh timer before closing the form. It returns null after a success and also
 * after any exception, so in both cases no dialog appears.
 */
package com.mycompany.telalogin;

import java.awt.EventQueue;
import java.awt.GridLayout;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.Timer;

import logs.Log;

public class TelaLogin extends JFrame {

    private final JTextField campoEmail = new JTextField(20);
    private final JPasswordField campoSenha = new JPasswordField(20);

    public TelaLogin() {
        super("Login");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // Three rows of two cells: email, password, and an empty label that places the button in
        // the right-hand column.
        setLayout(new GridLayout(3, 2, 5, 5));
        JButton botaoEntrar = new JButton("Entrar");
        botaoEntrar.addActionListener(e -> {
            // This listener runs on the event thread, so the window stays frozen until all the
            // database and log work in entrar ends.
            String aviso = entrar(campoEmail.getText(), new String(campoSenha.getPassword()));
            if (aviso != null) {
                JOptionPane.showMessageDialog(this, aviso);
            }
        });
        add(new JLabel("Email"));
        add(campoEmail);
        add(new JLabel("Senha"));
        add(campoSenha);
        add(new JLabel());
        add(botaoEntrar);
        // Pressing Enter in either field triggers Entrar.
        getRootPane().setDefaultButton(botaoEntrar);
        getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Logs the employee in and starts the monitoring. Returns what the employee must be told, or
     * null.
     */
    String entrar(String email, String senha) {
        try {
            Funcionario funcionario = new Funcionario();
            funcionario.setEmail(email);
            funcionario.setSenha(senha);
            if (!funcionario.authenticate()) {
                return "Email ou senha incorretos.";
            }

            Maquina maquina = new Maquina(funcionario);
            // A known machine is loaded; otherwise the machine and its components are registered
            // first.
            if (funcionario.hasMaquina(funcionario.getIdFunc())) {
                maquina.setMaquina();
            } else {
                maquina.cadastrarMaquina();
                maquina.cadastrarComponentes();
            }
            maquina.setIdFuncMySQL(email, senha);
            // This check comes after registration, so a refused login keeps the rows already
            // written. No log, monitor or timer starts, and the form stays open.
            if (!maquina.isAtiva()) {
                return "Esta máquina está desativada.";
            }

            // After these steps, in this order, the Logs folder holds only .zip files, and zips
            // left there from earlier runs are kept.
            Log log = new Log();
            log.createDir();
            log.limparDirAoIniciar();
            log.escreverLogTecnico(funcionario.getNome());
            log.ziparArquivos(funcionario.getNome());
            log.limparTxts();

            new MonitorDeAtividade(funcionario, maquina);
            // The timer fires every 5000 ms on the event thread and is never stopped here. An
            // SQLException in one refresh is logged, and the next tick still runs.
            new Timer(5000, e -> {
                try {
                    maquina.atualizarRegistros();
                } catch (SQLException ex) {
                    Logger.getLogger(TelaLogin.class.getName()).log(Level.SEVERE, null, ex);
                }
            }).start();
            // Closes only the login form: dispose does not trigger EXIT_ON_CLOSE, so the program
            // goes on with the monitor and the timer.
            dispose();
        } catch (Exception ex) {
            // Any failure here, database errors included, is only logged and ends in null, so the
            // user sees no message.
            Logger.getLogger(TelaLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static void main(String[] args) {
        EventQueue.invokeLater(() -> new TelaLogin().setVisible(true));
    }
}

package com.mycompany.telalogin;

import conexao.Conexao;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.SlackLocal;

/**
 * What the tests share: the Slack stand-in on the port that the pom's SLACK_* settings name, both
 * databases, and a login as the button does it. The working directory is target/teste; the
 * stand-in keeps only this run's messages.
 */
class Ambiente {

    static final String SENHA = "senha";
    static final JdbcTemplate sqlServer = new JdbcTemplate(new Conexao().sqlServerDataSource());
    static final JdbcTemplate mySQL = new JdbcTemplate(new Conexao().mysqlDataSource());

    static {
        try {
            FileUtils.deleteDirectory(new File("slack"));
            SlackLocal.main(new String[]{"3091", "slack"});
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Adds an operating employee with an email of its own, and returns that email. */
    static String novoFuncionario(String nome) {
        String email = System.nanoTime() + "@teste.com";
        sqlServer.update("insert into Funcionarios(nome, email, senha, isOperante) values (?, ?, ?, 1)", nome, email, SENHA);
        return email;
    }

    static Integer idFunc(String email) {
        return sqlServer.queryForObject("select idFunc from Funcionarios where email = ?", Integer.class, email);
    }

    static Integer idFuncMySql(String email) {
        return mySQL.queryForObject("select idFunc from Funcionarios where email = ?", Integer.class, email);
    }

    static Integer idMaquina(String email) {
        return sqlServer.queryForObject("select fkMaquina from Funcionarios where email = ?", Integer.class, email);
    }

    static Integer isOnline(Integer idFunc) {
        return sqlServer.queryForObject("select isOnline from Funcionarios where idFunc = ?", Integer.class, idFunc);
    }

    /** Presses "Entrar" with this email and the password: returns what the screen tells, or null. */
    static String entrar(String email) throws Exception {
        String[] aviso = new String[1];
        SwingUtilities.invokeAndWait(() -> aviso[0] = new TelaLogin().entrar(email, SENHA));
        return aviso[0];
    }

    static List<aplicativo> janelas() {
        return Arrays.stream(Frame.getFrames()).filter(aplicativo.class::isInstance).map(aplicativo.class::cast).collect(Collectors.toList());
    }

    /** The monitor of the newest main window. */
    static MonitorDeAtividade monitor() {
        List<aplicativo> janelas = janelas();
        return (MonitorDeAtividade) janelas.get(janelas.size() - 1).getWindowListeners()[0];
    }

    /** The folders of the messages that the Slack stand-in kept whose text or comment holds trecho. */
    static List<Path> mensagens(String trecho) throws IOException {
        List<Path> encontradas = new ArrayList<>();
        for (File pasta : new File("slack").listFiles()) {
            for (String nome : new String[]{"texto.txt", "comentario.txt"}) {
                Path arquivo = pasta.toPath().resolve(nome);
                if (Files.exists(arquivo) && Files.readString(arquivo).contains(trecho)) {
                    encontradas.add(pasta.toPath());
                }
            }
        }
        return encontradas;
    }

    /** The file that came with an upload. */
    static Path anexo(Path mensagem, String prefixo) throws IOException {
        try (Stream<Path> arquivos = Files.list(mensagem)) {
            return arquivos.filter(a -> a.getFileName().toString().startsWith(prefixo)).findFirst().get();
        }
    }

    /** Reads again, for up to 12 seconds, until the value is the one expected. */
    static <T> T esperar(Supplier<T> leitura, T esperado) throws InterruptedException {
        T valor = leitura.get();
        for (int i = 0; i < 60 && !valor.equals(esperado); i++) {
            Thread.sleep(200);
            valor = leitura.get();
        }
        return valor;
    }
}

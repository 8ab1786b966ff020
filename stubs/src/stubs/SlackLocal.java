/*
 * Stand-in for Slack, started by stubs/start and by the tests: no Slack can be had here. A small
 * HTTP server on 127.0.0.1 that takes files.upload calls at /api/files.upload and incoming-webhook
 * POSTs at any path outside /api/. Each message gets a numbered folder of its own under FOLDER:
 * texto.txt for a webhook; canal.txt, comentario.txt and the uploaded file for an upload. It prints
 * one line per message and answers {"ok":true}.
 * Usage: SlackLocal PORT FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONObject;

public class SlackLocal {

    private static final Pattern NOME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern ARQUIVO = Pattern.compile("filename=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        Path pasta = Files.createDirectories(Paths.get(args[1]));
        AtomicInteger contador = new AtomicInteger(pasta.toFile().list().length);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        servidor.createContext("/", troca -> {
            String texto = new JSONObject(new String(troca.getRequestBody().readAllBytes(), UTF_8)).getString("text");
            Path mensagem = Files.createDirectories(pasta.resolve(String.valueOf(contador.incrementAndGet())));
            Files.writeString(mensagem.resolve("texto.txt"), texto);
            System.out.println("webhook: " + texto);
            responder(troca);
        });
        // Other API methods, such as the auth.test that the client calls on its own, are only answered
        servidor.createContext("/api/", SlackLocal::responder);
        servidor.createContext("/api/files.upload", troca -> {
            String tipo = troca.getRequestHeaders().getFirst("Content-Type");
            String corpo = new String(troca.getRequestBody().readAllBytes(), ISO_8859_1);
            Path mensagem = Files.createDirectories(pasta.resolve(String.valueOf(contador.incrementAndGet())));
            String canal = "", comentario = "", nomeDoArquivo = "";
            for (String parte : corpo.split(Pattern.quote("--" + tipo.substring(tipo.indexOf("boundary=") + 9)))) {
                int fimDoCabecalho = parte.indexOf("\r\n\r\n");
                if (fimDoCabecalho < 0) {
                    continue;
                }
                String cabecalho = new String(parte.substring(0, fimDoCabecalho).getBytes(ISO_8859_1), UTF_8);
                byte[] conteudo = parte.substring(fimDoCabecalho + 4, parte.length() - 2).getBytes(ISO_8859_1);
                Matcher nome = NOME.matcher(cabecalho), arquivo = ARQUIVO.matcher(cabecalho);
                nome.find();
                if (arquivo.find()) {
                    nomeDoArquivo = Paths.get(arquivo.group(1)).getFileName().toString();
                    Files.write(mensagem.resolve(nomeDoArquivo), conteudo);
                } else if (nome.group(1).equals("channels")) {
                    canal = new String(conteudo, UTF_8);
                } else if (nome.group(1).equals("initial_comment")) {
                    comentario = new String(conteudo, UTF_8);
                }
            }
            Files.writeString(mensagem.resolve("canal.txt"), canal);
            Files.writeString(mensagem.resolve("comentario.txt"), comentario);
            System.out.println("files.upload #" + canal + ": " + comentario + " (" + nomeDoArquivo + ")");
            responder(troca);
        });
        servidor.start();
    }

    private static void responder(HttpExchange troca) throws IOException {
        byte[] resposta = "{\"ok\":true}".getBytes(UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json");
        troca.sendResponseHeaders(200, resposta.length);
        troca.getResponseBody().write(resposta);
        troca.close();
    }
}

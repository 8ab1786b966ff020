/*
 * Posts JSON bodies to an incoming webhook and uploads a file with a comment to a channel through
 * the Slack client. Each call reads its endpoint and token from the environment again, so changed
 * variables take effect on the next call.
 */
package com.mycompany.slack;

import com.slack.api.Slack;
import com.slack.api.SlackConfig;
import com.slack.api.methods.SlackApiException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends to Slack: messages through the incoming webhook SLACK_WEBHOOK_URL, files through files.upload
 * with SLACK_TOKEN. SLACK_API_URL, when set, replaces the library's methods endpoint prefix.
 */
public class SlackSafeSpace {

    /**
     * One shared HTTP client serves every webhook call and can reuse its connections.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    public static void enviarMensagem(JSONObject json) throws IOException, InterruptedException {
        // With SLACK_WEBHOOK_URL unset, URI.create gets null and throws NullPointerException
        // before any request is made.
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getenv("SLACK_WEBHOOK_URL")))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                .build();
        // The response status and body are never examined, so only I/O failure or interruption
        // reaches the caller.
        client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    public static void enviarArq(String mensagem, String caminhoDoArquivo, String canal) throws IOException, SlackApiException {
        SlackConfig config = new SlackConfig();
        // When unset, the library's default endpoint stays; when set, method names such as
        // files.upload are appended to this prefix.
        if (System.getenv("SLACK_API_URL") != null) {
            config.setMethodsEndpointUrlPrefix(System.getenv("SLACK_API_URL"));
        }
        // Only the last path component is sent as the upload's filename.
        File arquivo = new File(caminhoDoArquivo);
        // The returned response is not inspected.
        Slack.getInstance(config).methods(System.getenv("SLACK_TOKEN")).filesUpload(r -> r
                .channels(List.of(canal))
                .initialComment(mensagem)
                .file(arquivo)
                .filename(arquivo.getName()));
    }
}

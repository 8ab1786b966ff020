/*
 * Writes text logs into a Logs folder under the working directory, packs them into zip archives
 * and posts files to Slack channels through SlackSafeSpace. The technical log records system,
 * memory, CPU and heavy-process data read with Looca. The report log records one employee's shift
 * times and posts that file at once. ziparArquivos packs each non-zip file and posts the archive,
 * after which limparTxts can remove the loose files, while limparDirAoIniciar deletes anything at
 * least three calendar days old. The hoje field is fixed when the object is built, so names and
 * dates taken from it stay the same for the object's lifetime.
 */
package logs;

import com.github.britooo.looca.api.core.Looca;
import com.github.britooo.looca.api.group.memoria.Memoria;
import com.github.britooo.looca.api.group.processador.Processador;
import com.github.britooo.looca.api.group.processos.Processo;
import com.mycompany.slack.SlackSafeSpace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

public class Log {

    /**
     * Collects each FileWriter opened by the two log writers; entries are never removed, and each
     * writer is closed before its method returns.
     */
    private List<FileWriter> listaLog = new ArrayList<>();
    private final String dirName = "Logs";
    private final Path caminho = Paths.get(dirName);
    /**
     * Captured once at construction; the zip name, the cleanup cutoff and the report date all use
     * this moment rather than the time of the call.
     */
    private final Date hoje = new Date();

    public void createDir() throws IOException {
        // Creates only the single Logs level; the check keeps a second call from failing because
        // the folder already exists.
        if (Files.notExists(caminho)) {
            Files.createDirectory(caminho);
        }
    }

    public void ziparArquivos(String nomeFuncionario) throws FileNotFoundException, IOException, Exception {
        File pasta = new File(dirName);

        // Listed before the archive is created, so the new zip is not in this array; listFiles
        // returns null when Logs does not exist, so createDir must have run first.
        File[] arquivos = pasta.listFiles();
        String dia = new SimpleDateFormat("dd").format(hoje);
        String minuto = new SimpleDateFormat("mm").format(hoje);
        String hora = new SimpleDateFormat("HH").format(hoje);

        String mensagemSlack = String.format("Logs %s até ás %s:%s do dia %s", nomeFuncionario, hora, minuto, dia);
        // The name holds only day and hour from hoje, so another call from the same object in the
        // same hour rewrites the same archive, for example Logs/logs-dia-07-hora-14.zip.
        String nomeECaminhoDoArquivo = String.format("Logs/logs-dia-%s-hora-%s.zip", dia, hora);

        FileOutputStream fos = new FileOutputStream(nomeECaminhoDoArquivo);
        ZipOutputStream zipOut = new ZipOutputStream(fos);
        for (File f : arquivos) {
            // Zips already in the folder are skipped, so older archives are never nested inside
            // the new one.
            if (!FilenameUtils.getExtension(f.getPath()).equals("zip")) {
                FileInputStream fis = new FileInputStream(f);

                ZipEntry zipEntry = new ZipEntry(f.getName());
                zipOut.putNextEntry(zipEntry);
                byte[] bytes = new byte[2048];
                int length;
                // read returns -1 only at end of file, which ends the loop; each chunk of up to
                // 2048 bytes is copied as it is read.
                while ((length = fis.read(bytes)) >= 0) {
                    zipOut.write(bytes, 0, length);
                }
                fis.close();
            }
        }

        // Closing the zip stream writes the archive's central directory; it must happen before the
        // upload, or the posted archive would be incomplete.
        zipOut.close();
        fos.close();

        SlackSafeSpace.enviarArq(mensagemSlack, nomeECaminhoDoArquivo, "C04CT7SK3PB");

    }

    public void limparDirAoIniciar() throws IOException {
        File pasta = new File(dirName);

        File[] arquivos = pasta.listFiles();
        // Epoch-day numbers turn both dates into whole days, so their difference counts calendar
        // days, not 24-hour periods.
        long diaAtual = LocalDate.ofInstant(hoje.toInstant(), ZoneId.systemDefault()).toEpochDay();

        // Calendar days are compared, across months too. For example, created on the 30th of a
        // 31-day month and today the 2nd gives 3, so the file is deleted. Zips are deleted too.
        for (File f : arquivos) {
            Path arquivo = Paths.get(f.getAbsolutePath());
            BasicFileAttributes atributosDoArquivo = Files.readAttributes(arquivo, BasicFileAttributes.class);
            // Uses the creation time as the file system reports it, not the time of the last
            // change.
            long dataDeCriacao = LocalDate.ofInstant(atributosDoArquivo.creationTime().toInstant(), ZoneId.systemDefault()).toEpochDay();

            if (diaAtual - dataDeCriacao >= 3) {
                f.delete();
            }
        }
    }

    /**
     * Deletes each file in Logs whose extension is not zip, meant to run after ziparArquivos has
     * packed them; a missing folder gives a null array.
     */
    public void limparTxts() throws FileNotFoundException, IOException {
        File pasta = new File(dirName);

        File[] arquivos = pasta.listFiles();
        for (File f : arquivos) {
            if (!FilenameUtils.getExtension(f.getPath()).equals("zip")) {

                f.delete();
            }

        }
    }

    //Para o logs de demonstração, Parte tecnica
    public void escreverLogTecnico(String nome) throws IOException {
        createDir();

        Looca looca = new Looca();
        Memoria memoriaTotal = looca.getMemoria();
        Processador processador = looca.getProcessador();
        List<Processo> processos = looca.getGrupoDeProcessos().getProcessos();
        Integer totalProcessos = looca.getGrupoDeProcessos().getTotalProcessos();
        Integer totalThreads = looca.getGrupoDeProcessos().getTotalThreads();
        Date dataHoraAtual = new Date();

        String data = new SimpleDateFormat("dd/MM/yyyy").format(dataHoraAtual);
        String hora = new SimpleDateFormat("HH:mm:ss").format(dataHoraAtual);

        // Lowercase hh is the 12-hour clock with no AM/PM marker, so two logs for the same name
        // twelve hours apart on one day get the same file name and the later one replaces the
        // earlier.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss");

        String time = dateFormat.format(new java.util.Date());
        // Only the file name is built here; the ./Logs/ prefix is added when the writer opens it.
        File file = new File(nome.trim() + time + ".txt");

        FileWriter arq = new FileWriter("./" + dirName + "/" + file);
        PrintWriter gravarArq = new PrintWriter(arq);
        listaLog.add(arq);

        gravarArq.printf(String.format("", listaLog));
        gravarArq.printf(String.format("Informações do Log :\n"));
        gravarArq.printf(String.format("\nData da criação do log : %s\n", data));
        gravarArq.printf(String.format("Hora da criação do log : %s \n", hora));
        gravarArq.printf("\nNome do usuario : %s\n", nome);
        gravarArq.print("A aplicação está sendo executada com as seguintes dependências:\n");
        gravarArq.print("Looca-API: Versão 2.1.0\n");
        gravarArq.print("MySQL-Connector: Versão 8.0.30\n");
        gravarArq.print("Mssql-jdbc: Versão 12.1.0.jre11\n");
        gravarArq.print("Spring-jdbc: Versão 5.3.25\n");
        gravarArq.print("Slack-API-Bolt, Jetty & Client: Versão 1.27.1\n");
        gravarArq.print("Commons.IO: Versão 2.5\n");

        // Integer division splits the uptime: a value of 7500 gives 125 minutes, then 2 hours and
        // 5 remaining minutes.
        Long tempoDeAtividadeMinutos = looca.getSistema().getTempoDeAtividade() / 60;
        Long tempoDeAtividadeHoras = tempoDeAtividadeMinutos / 60;
        Long minutosRestantes = tempoDeAtividadeMinutos - (tempoDeAtividadeHoras * 60);
        String sistemaOperacinal = looca.getSistema().getSistemaOperacional();

        gravarArq.printf(String.format("\nSistema Operacional: %s\n", sistemaOperacinal));
        gravarArq.printf(String.format("Tempo de Atividade : %s Horas %s Minutos \n", tempoDeAtividadeHoras, minutosRestantes));

        // The Memoria object is written through its own string form.
        gravarArq.printf(String.format("\n%s", memoriaTotal));

        gravarArq.print("\nProcessador");

        gravarArq.printf(String.format("\nNome:%s\nEm Uso:%.2f",
                processador.getNome(), processador.getUso()));

        gravarArq.printf(String.format("\nProcessos em uso :%d", totalProcessos));
        gravarArq.printf(String.format("\nThreads em uso :%d\n", totalThreads));

        gravarArq.printf(String.format("\nDetalhes dos processos que estão consumindo muito do Hardware: \n"));

        for (Processo processo : processos) {

            // A process is listed when either its memory use or its CPU use is above 40; both are
            // checked against the same threshold.
            if (processo.getUsoMemoria() > 40 || processo.getUsoCpu() > 40) {

                gravarArq.printf("\n%s", processo);
            }

        }

        // Closing the FileWriter flushes what the PrintWriter passed to it; without this the file
        // could be left empty or cut short.
        arq.close();

    }

    //Para o logs de demonstração, Parte de Relatório
    public void escreverLogRelatorio(String nomeFuncionario, Date inicioExpediente) throws IOException, Exception {
        createDir();
        
       
        Date dataHoraAtual = new Date();

        // Day and date come from hoje, set when this object was built, while the end time below is
        // taken now, so a long-lived object can pair an older date with the current end time.
        String dia = new SimpleDateFormat("dd").format(hoje);
        String data = new SimpleDateFormat("dd/MM/yyyy").format(hoje);
        String horaInicioExpediente = new SimpleDateFormat("HH:mm:ss").format(inicioExpediente);
        String horaFinalExpediente = new SimpleDateFormat("HH:mm:ss").format(dataHoraAtual);

        // For example, 9,000,000 ms prints 2:30:0. Parts are not zero-padded, and the "% 24" makes
        // hours wrap after a full day.
        long milissegundosTrabalhados = dataHoraAtual.getTime() - inicioExpediente.getTime();
        long diferencaEmHoras = (milissegundosTrabalhados / (1000 * 60 * 60)) % 24;
        long diferencaEmMinutos = (milissegundosTrabalhados / (1000 * 60)) % 60;
        long diferencaEmSegundos = (milissegundosTrabalhados / 1000) % 60;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String time = dateFormat.format(new java.util.Date());
        // The name has only the date, so a second report for the same employee on the same day
        // replaces the first, because FileWriter truncates the file.
        File file = new File("Relatorio" + nomeFuncionario.trim() + time + ".txt");
        String nomeECaminhoDoArquivo = dirName + "/" + file;

        FileWriter arq = new FileWriter("./" + dirName + "/" + file);
        PrintWriter gravarArq = new PrintWriter(arq);
        listaLog.add(arq);

        gravarArq.printf(String.format("", listaLog));
        gravarArq.printf("Relatório");

        gravarArq.printf("\nNome do Funcionário : %s ", nomeFuncionario);
        gravarArq.printf(String.format("Dia: %s\n", data));
        gravarArq.printf(String.format("Início do expediente %s \n", horaInicioExpediente));
        gravarArq.printf(String.format("Final do expediente %s \n", horaFinalExpediente));
        gravarArq.printf(String.format("Tempo trabalhado %s:%s:%s\n", diferencaEmHoras, diferencaEmMinutos,
                diferencaEmSegundos));
        String mensagemSlack = String.format("Relatório do Funcionário %s no dia %s", nomeFuncionario, dia);

        arq.close();
        // The writer is closed first so that the posted file holds the full report.
        SlackSafeSpace.enviarArq(mensagemSlack, nomeECaminhoDoArquivo, "C04CH0VDWG5");
    }


}

/*
 * Exercises TotallWebStarter against a local HTTP server that answers every path with "OK", except
 * /erro, which gets a 120-character page, and records each path it served. Each test writes a
 * Config.properties into a temporary folder through executa, points the starter's config and log
 * directories there and runs it. It then checks the returned count, the requests seen, the
 * scheduled times and the daily log. The server is started before each test, and the last
 * starter's logger is shut down before the server stops.
 */
package br.com.quarivan.wsstarter;

import br.com.quarivan.wsstarter.config.ConfigProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class TotallWebStarterTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * A char array starts as all '\0', so the replace yields 120 'x' characters.
     */
    private static final String PAGINA_ERRO = new String(new char[120]).replace('\0', 'x');
    /**
     * Filled by the server's handler threads while the test thread polls it, so the list must
     * tolerate concurrent access.
     */
    private final List<String> pedidos = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    private String url;
    private TotallWebStarter starter;

    @Before
    public void iniciaServidor() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into url below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            byte[] corpo = (caminho.equals("/erro") ? PAGINA_ERRO : "OK").getBytes();
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream os = troca.getResponseBody()) {
                os.write(corpo);
            }
            // Recorded only after the body is written and the stream closed, so a counted request
            // has already had its response sent.
            pedidos.add(caminho);
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void para() {
        starter.desligarLogger();
        server.stop(0);
    }

    // Sem config (null), o arquivo não existe.
    private int executa(String config) throws IOException {
        // Tests that call executa more than once shut the previous starter's logger before
        // replacing it.
        if (starter != null)
            starter.desligarLogger();
        ConfigProperties.Load().clear();
        if (config != null)
            Files.write(new File(pasta.getRoot(), "Config.properties").toPath(),
                    config.getBytes(StandardCharsets.ISO_8859_1));
        starter = new TotallWebStarter();
        // Both directories get a trailing separator, so log() finds the daily log in the same
        // temporary folder.
        starter.setDIR_CONF(pasta.getRoot() + File.separator);
        starter.setDIR_LOG(pasta.getRoot() + File.separator);
        return starter.executaServicos();
    }

    /**
     * Polls at most 100 times every 50 ms, about five seconds, and returns silently if the count
     * is never reached, leaving the assertions to fail.
     */
    private void aguarda(int vezes) throws InterruptedException {
        for (int i = 0; i < 100 && pedidos.size() < vezes; i++)
            Thread.sleep(50);
    }

    private String log() throws IOException {
        // The log name uses today's date in yyyy-MM-dd format.
        String dia = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return new String(Files.readAllBytes(new File(pasta.getRoot(),
                "TotallWebStarter_" + dia + ".log").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void chamaAsDuasUrlsEmIntervaloFixo() throws Exception {
        // Two URLs separated by ';' share one entry with espera1=10 and intervalo1=100; the test
        // waits for four requests before checking both paths.
        assertEquals(1, executa("servicos1=" + url + "/a;" + url + "/b\nespera1=10\nintervalo1=100\n"));
        aguarda(4);
        assertTrue(pedidos.contains("/a"));
        assertTrue(pedidos.contains("/b"));
    }

    @Test
    public void agendaDiariamenteAmanhaNaHora() throws Exception {
        // With hora1=08:30 the first run is expected tomorrow at exactly 08:30:00.000 local time,
        // whatever the current time is.
        assertEquals(1, executa("servicos1=" + url + "/a\nhora1=08:30\n"));
        Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DATE, 1);
        amanha.set(Calendar.HOUR_OF_DAY, 8);
        amanha.set(Calendar.MINUTE, 30);
        amanha.set(Calendar.SECOND, 0);
        amanha.set(Calendar.MILLISECOND, 0);
        assertEquals(amanha.getTimeInMillis(), starter.getServicos().get(0).getHora().getTime());
        assertTrue(log().contains("08:30: " + url + "/a;"));
    }

    @Test
    public void servicoInativoNaoEhChamado() throws Exception {
        // ativo2=0 must leave entry 2 inactive, so /c is never requested.
        assertEquals(1, executa("servicos1=" + url + "/a\nespera1=10\nintervalo1=100\n"
                + "servicos2=" + url + "/c\nativo2=0\nespera2=10\nintervalo2=100\n"));
        aguarda(3);
        assertTrue(pedidos.contains("/a"));
        assertFalse(pedidos.contains("/c"));
        assertFalse(starter.getServicos().get(1).isAtivado());
    }

    @Test
    public void urlInvalidaTiraSoSuaEntrada() throws Exception {
        // The bad "htp:/mal" must drop all of entry 1, including the valid /x, while entry 2 still
        // runs.
        assertEquals(1, executa("servicos1=" + url + "/x;htp:/mal\nespera1=10\nintervalo1=100\n"
                + "servicos2=" + url + "/a\nespera2=10\nintervalo2=100\n"));
        aguarda(3);
        assertTrue(pedidos.contains("/a"));
        assertFalse(pedidos.contains("/x"));
        assertTrue(log().contains("URL inválida: unknown protocol: htp"));
    }

    @Test
    public void configuracaoInvalidaNaoAgendaNada() throws Exception {
        // No file, espera1=0, espera without intervalo and hora "8h30" must each schedule nothing.
        assertEquals(0, executa(null));
        assertEquals(0, executa("servicos1=" + url + "/a\nespera1=0\nintervalo1=100\n"));
        assertTrue(log().contains("espera1: Espera deve ser um número válido maior que zero!"));
        assertEquals(0, executa("servicos1=" + url + "/a\nespera1=10\n"));
        assertEquals(0, executa("servicos1=" + url + "/a\nhora1=8h30\n"));
    }

    @Test
    public void registraPaginaDeErroMasNaoOK() throws Exception {
        // The error page's body must be logged after "retornou:", while the plain "OK" reply
        // leaves no trace of /ok in the log.
        assertEquals(1, executa("servicos1=" + url + "/erro;" + url + "/ok\nespera1=10\nintervalo1=100\n"));
        aguarda(4);
        String log = log();
        assertTrue(log.contains(url + "/erro retornou: " + PAGINA_ERRO));
        assertFalse(log.contains("/ok"));
    }
}

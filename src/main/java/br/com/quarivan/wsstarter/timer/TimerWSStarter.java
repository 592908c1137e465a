/*
 * Schedules calls to each URL of one service on a private Timer, either at a fixed rate after a
 * delay or once a day from a given time. Each call reads the whole response, and failures are
 * logged as warnings instead of being thrown.
 */
package br.com.quarivan.wsstarter.timer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class TimerWSStarter {

	private static final Logger LOGGER = Logger.getLogger(TimerWSStarter.class.getName());

	/**
	 * A single background thread per instance runs every URL of the service in turn, so a slow URL
	 * delays the others.
	 */
	private Timer timer = new Timer();

	public TimerWSStarter(Integer espera, Integer intervalo, String[] servicos)
			throws MalformedURLException {

            // A bad URL throws and cancels the URLs of this service already scheduled.
            for (String srv : servicos) {
                // espera and intervalo are in milliseconds; at fixed rate, a late run is followed
                // by quicker runs to keep the average interval.
                timer.scheduleAtFixedRate(novaTarefa(srv), espera, intervalo);
            }
            
	}

	public TimerWSStarter(Date hora, String[] servicos) throws MalformedURLException {
		
            // One day in milliseconds: 24*60*60*1000 = 86,400,000.
            long periodo = 24 * 60 * 60 * 1000;
            
            for (String srv : servicos) {
                // Fixed-delay repeat: a late run pushes the following runs later instead of
                // catching up.
                timer.schedule(novaTarefa(srv), hora, periodo);
            }
            
	}

	private ExecutaTarefa novaTarefa(String srv) throws MalformedURLException {
		try {
			return new ExecutaTarefa(new URL(srv));
		} catch (MalformedURLException ex) {
			// The Timer thread ends too, so it does not keep the program alive.
			timer.cancel();
			throw ex;
		}
	}

	class ExecutaTarefa extends TimerTask {

            URL servico;

            public ExecutaTarefa(URL url) {
                servico = url;
            }

            @Override
            public void run() {
                try {
                    // Executar a URL especificada
                    URLConnection conn = servico.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String inputLine;
                    String paginaInteira = "";

                    try {
                        while ((inputLine = in.readLine()) != null) {
                                // Lines are joined without separators, so a reply of "O" and "K"
                                // on two lines reads as "OK".
                                paginaInteira = paginaInteira + inputLine;
                        }
                    } finally {
                        in.close();
                    }

                    // Verificando a saída... não reportar em caso de "" ou OK.
                    if (!paginaInteira.equals("OK") && !paginaInteira.equals("")
                                    && paginaInteira.length() > 100){
                        LOGGER.warning(servico + " retornou: " + paginaInteira);
                    }
                } catch (IOException ex) {
                    // A failed call is only logged; the task stays scheduled for its next run.
                    LOGGER.warning("Erro ao executar " + servico + ": " + ex);
                }
            
            }
        }
}

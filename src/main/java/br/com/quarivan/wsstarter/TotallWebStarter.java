/*
 * Reads numbered service entries from a properties file, turns each enabled one into a
 * TimerWSStarter that calls its URLs on a schedule, and logs to a daily file. executaServicos
 * drives the run: it opens the log, loads the entries into servicos through ConfigProperties, then
 * creates the timers and counts them. The directory, file name and level setters only matter if
 * called before executaServicos, because that is when paths and level are read.
 */
package br.com.quarivan.wsstarter;

import br.com.quarivan.wsstarter.config.ConfigProperties;
import br.com.quarivan.wsstarter.timer.TimerWSStarter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class TotallWebStarter {

	/**
	 * Both directories are joined directly in front of the file names, so they must end with a
	 * separator.
	 */
	private String DIR_LOG = "..\\";
	private String DIR_CONF = "..\\";
	private String PROPERTIES_FILE = "Config";
	private String LOG_FILE = "TotallWebStarter";
	private String LEVEL_LOG = "INFO";

	private List<Servico> servicos = new ArrayList<Servico>();
	/**
	 * Number of entries whose timer was created in the last executaServicos call; it is also that
	 * method's return value.
	 */
	private int servicosAtivos;

	// Logger do pacote: os loggers das classes do pacote gravam no arquivo através dele.
	private Logger logger = Logger.getLogger("br.com.quarivan.wsstarter");
	private FileHandler fileHandler;

	public TotallWebStarter() {
	}

	public void carregaLog() {
		Date data = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The name is LOG_FILE, '_', today's yyyy-MM-dd and '.log'; the true flag appends, so
			// several runs on one day share one file.
			fileHandler = new FileHandler(DIR_LOG + LOG_FILE + "_"
					+ sdf.format(data) + ".log", true);
			fileHandler.setEncoding("UTF-8");
			// Uma linha de texto por registro.
			fileHandler.setFormatter(new SimpleFormatter() {
				@Override
				public String format(LogRecord r) {
					return String.format("%1$tF %1$tT %2$s %3$s%n",
							new Date(r.getMillis()), r.getLevel(), formatMessage(r));
				}
			});
			// Child loggers with no level of their own, such as TimerWSStarter's, take this level
			// too.
			logger.setLevel(Level.parse(LEVEL_LOG));
			logger.addHandler(fileHandler);
		} catch (IOException ex) {
			// Without the file the message still goes to the handlers inherited from the root
			// logger, and the run continues.
			logger.log(Level.SEVERE, "Não foi possível abrir o log!", ex);
		}
	}

	/**
	 * Setting the field to null makes later calls do nothing.
	 */
	public void desligarLogger() {
		if (fileHandler != null) {
			logger.removeHandler(fileHandler);
			fileHandler.close();
			fileHandler = null;
		}
	}

	/**
	 * Returns false at the first invalid entry or unreadable file; servicos then keeps only the
	 * entries added before it.
	 */
	private boolean carregaPropriedades() {

		Locale brazilian = new Locale("pt", "BR");
		// Changes the default locale for the whole JVM, which the date formats below then use.
		Locale.setDefault(brazilian);

		try {
			// The file is loaded into ConfigProperties' static Properties; the instance itself is
			// not kept.
			new ConfigProperties(
					new FileInputStream(DIR_CONF + PROPERTIES_FILE
							+ ".properties"));
			Integer indSrv = 1;
			// Scans keys servicos1 to servicos99; missing numbers are skipped, so entries need not
			// be consecutive.
			while (indSrv < 100) {
				String propServicos = ConfigProperties.Propriedade("servicos"
						+ indSrv.toString());
				if (propServicos != null) {
                                    
                                    Servico srv = new Servico();
                                    srv.setURLs(propServicos.trim().split(";"));

                                    try {
					if (srv.getURLs() == null || srv.getURLs().length == 0)
						throw new Exception("Nenhum serviço informado!");
                                    } catch (Exception ex) {
                                            logger.severe("servicos" + indSrv + ": " + ex.getMessage());
                                            return false;
                                    }
					
					
					// Verifica se não deve ser executado
					String ativo = ConfigProperties.Propriedade("ativo"
							+ indSrv.toString());
					// Only the exact value '0' disables an entry; a missing or any other value
					// keeps it enabled.
					if (ativo != null && ativo.equals("0"))
						srv.setAtivar(false);
					else
						srv.setAtivar(true);

					// Houver hora especifica
					String hora = ConfigProperties.Propriedade("hora"
							+ indSrv.toString());
					if (hora != null) {
                                            
						SimpleDateFormat format = new SimpleDateFormat(
								"dd/MM/yyyy");
						Calendar c = new GregorianCalendar();
						c.add(Calendar.DATE, 1); // adiciona 1 dia
						Date data = c.getTime();
                                                
						String stringData = format.format(data); // String com
																	// data de
																	// amanha
						SimpleDateFormat format2 = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
						try {
                                                    // The first run is always tomorrow: hora5=08:30
                                                    // becomes tomorrow's date at 08:30:00, even if 08:30
                                                    // today is still ahead.
                                                    srv.setHora(format2.parse(stringData + " " + hora + ":00"));
						} catch (ParseException e) {
							logger.severe("hora" + indSrv + ": " + e.getMessage());
							return false;
						}

					}

					// Somente se não houver hora especifica
					if (srv.getHora() == null) {
						try {
							// A missing or non-numeric esperaN or intervaloN makes new Integer
							// throw NumberFormatException, which fails the whole load just like a
							// value of zero or less.
							srv.setEspera(new Integer(
									ConfigProperties.Propriedade("espera"
											+ indSrv.toString())));

							// Avalia para não permitir espera não definida
							if (srv.getEspera() <= 0)
								throw new Exception(
										"Espera deve ser um número válido maior que zero!");
						} catch (Exception ex) {
							logger.severe("espera" + indSrv + ": " + ex.getMessage());
							return false;
						}

						try {
							srv.setIntervalo(new Integer(
									ConfigProperties.Propriedade("intervalo"
											+ indSrv.toString())));

							// Avalia para não permitir intervalo não definido
							if (srv.getIntervalo() <= 0)
								throw new Exception(
										"Intervalo deve ser um número válido maior que zero!");
						} catch (Exception ex) {
							logger.severe("intervalo" + indSrv + ": " + ex.getMessage());
							return false;
						}
					}

					// Disabled entries are kept in the list too; executaServicos skips them.
					servicos.add(srv);

				}
				indSrv++;

			}
			return true;
		} catch (FileNotFoundException ex) {
			logger.severe("Arquivo de configuração não encontrado: " + ex.getMessage());
			return false;
		} catch (IOException ex) {
			logger.severe("Erro ao ler a configuração: " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns how many entries got a timer, or 0 if the configuration failed to load. The log is
	 * opened first so that load errors reach the file.
	 */
	public int executaServicos() {

		servicosAtivos = 0;

		carregaLog();

		if (carregaPropriedades() == true) {
			for (Servico srv : servicos) {
				// Entries with ativoN=0 get no timer and are not counted.
				if (!srv.isAtivar())
					continue;
				try {
					if (srv.getHora() == null) {
						new TimerWSStarter(
								srv.getEspera(), srv.getIntervalo(),
								srv.getURLs());

					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						logger.info("Serviço agendado diariamente às "
								+ sdf.format(srv.getHora()) + ": " + srv.URLsToString());

						// A MalformedURLException skips only this entry.
						new TimerWSStarter(
								srv.getHora(), srv.getURLs());
					}

					// Reached only when the constructor did not throw, so ativado and the count
					// reflect timers actually created.
					srv.setAtivado(true);
					servicosAtivos++;
				} catch (MalformedURLException ex) {
					logger.severe("URL inválida: " + ex.getMessage());
				}
			}

			if (servicosAtivos == 0) {
				logger.warning("Nenhum serviço ativo!");
			}
		}

		return servicosAtivos;

	}

	public void setDIR_LOG(String dir) {
		DIR_LOG = dir;
	}

	public void setDIR_CONF(String DIR_CONF) {
		this.DIR_CONF = DIR_CONF;
	}

	public void setLOG_FILE(String LOG_FILE) {
		this.LOG_FILE = LOG_FILE;
	}

	public void setPROPERTIES_FILE(String PROPERTIES_FILE) {
		this.PROPERTIES_FILE = PROPERTIES_FILE;
	}

	public void setLEVEL_LOG(String LEVEL_LOG) {
		this.LEVEL_LOG = LEVEL_LOG;
	}

        public List<Servico> getServicos() {
            return servicos;
        }
 
        
}

/*
 * Holds one configured service entry: its URLs, and either a daily time or a start delay plus
 * repeat interval. TotallWebStarter fills it while loading the configuration and reads it back to
 * build the timers.
 */
package br.com.quarivan.wsstarter;

import java.util.Date;

public class Servico {
    
    private String[] URLs = null;
    /**
     * When non-null the entry runs daily at this clock time, and espera and intervalo are then
     * left null.
     */
    private Date hora =  null;
    private Integer espera = null;
    private Integer intervalo = null;
    /**
     * ativar is the configured on/off switch; ativado turns true only after a timer was actually
     * created.
     */
    private boolean ativar = true;
    private boolean ativado = false;

    public String[] getURLs() {
        return URLs;
    }

    public void setURLs( String[] URLs ) {
        this.URLs = URLs;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora( Date dataHora ) {
        this.hora = dataHora;
    }

    public Integer getEspera() {
        return espera;
    }

    public void setEspera( Integer espera ) {
        this.espera = espera;
    }

    public Integer getIntervalo() {
        return intervalo;
    }

    public void setIntervalo( Integer intervalo ) {
        this.intervalo = intervalo;
    }

    public boolean isAtivado() {
        return ativado;
    }

    public void setAtivado( boolean ativado ) {
        this.ativado = ativado;
    }

    public boolean isAtivar() {
        return ativar;
    }

    public void setAtivar( boolean ativar ) {
        this.ativar = ativar;
    }
    
      /**
       * Puts a ';' after every URL, so {"a","b"} gives "a;b;"; throws NullPointerException if URLs
       * was never set.
       */
      public String URLsToString(){
       String retorno = "";
        
        for (String srv : URLs) {
            retorno = retorno + srv + ";";
        } 
        
        return retorno;
    }
    
}

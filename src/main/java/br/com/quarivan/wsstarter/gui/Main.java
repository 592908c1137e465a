/*
 * Starts the scheduler with the default directories and ignores the count; any Timer threads
 * created keep the program running after main returns.
 */
package br.com.quarivan.wsstarter.gui;

import br.com.quarivan.wsstarter.TotallWebStarter;

import java.io.IOException;
import java.net.MalformedURLException;

public class Main {

	/**
	 * @param args
	 *            the command line arguments
	 * @throws IOException
	 */
	public static void main(String[] args) throws MalformedURLException,
			IOException {

            TotallWebStarter totallWebStarter = new TotallWebStarter();
            totallWebStarter.executaServicos();
	}

}

/*
 * Wraps one static Properties shared by all instances: the constructor loads a stream into it and
 * closes the stream, and the static methods read from it.
 */
package br.com.quarivan.wsstarter.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigProperties {
	static Properties properties = new Properties();

	public ConfigProperties(InputStream fis) throws IOException {
		try {
			// Loading again adds or overwrites keys but never removes old ones.
			properties.load(fis);
		} finally {
			fis.close();
		}
        }
        
        public static Properties Load() {
	
  	   return properties;
	}
	
	public static String Propriedade(String propriedade){
		
		// Retorna propriedade passada
	   return ConfigProperties.Load().getProperty(propriedade);
	   
	}
}

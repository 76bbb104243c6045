/*
 * Serializable value holding a country's name, flag path and code, read through getters; the
 * fields are package-private, so classes in this package can also set them.
 */
package com.evdetor.logoquizworldflags.model;

import java.io.Serializable;

public class Country implements Serializable {

    public Country(long id, String name, String flagPath, String code) {
        this.name = name;
        this.flagPath = flagPath;
        this.code = code;
    }
	
    public String getFlagPath() {
    	return flagPath;
   }
    
    public String getName() {
    	return name;
    }
    
    public String getCode() {
    	return code;
    }
    
    
    String name;
    String flagPath;
    String code;

}

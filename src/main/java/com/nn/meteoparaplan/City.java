/*
 * Stores a city's name, its absolute forecast link and its numeric id; the last two both come from
 * one relative link.
 */
package com.nn.meteoparaplan;

public class City {

	private String name;
	private String link;
	private int id;
	
	void setName(String name) {
		this.name = name;
	}
	
	void setLink(String linkToCity) {
		// the city id follows the '=' in the link
		this.link = "http://meteo.paraplan.net" + linkToCity;
		// E.g. a link ending "=42" gives id 42; with no '=', indexOf gives -1 and the whole link
		// is parsed.
		this.id = Integer.parseInt(linkToCity.substring(linkToCity.indexOf('=') + 1)); 
	}
	
	String getName() {
		return name;
	}
	
	String getLink() {
		return link;
	}
	
	int getId() {
		return id;
	}
}

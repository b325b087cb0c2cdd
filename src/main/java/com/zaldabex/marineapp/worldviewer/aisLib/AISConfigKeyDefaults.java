/*
 * One row of AISConfig's table: preference key, default string, and value kind.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

class AISConfigKeyDefaults {
	String key;
	String def;
	AISConfigFieldType type;

	public AISConfigKeyDefaults(String k, String d, AISConfigFieldType t) {
		key		= k;
		def		= d;
		type	= t;
	}

}

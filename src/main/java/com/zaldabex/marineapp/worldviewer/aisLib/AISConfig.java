/*
 * Keeps the AIS settings as strings in the "aisDefaults" shared preference file. Keys, default
 * strings and value kinds come from a table indexed by the ordinal of AISConfigField. init must
 * run before any getter or setter, because it sets the static preferences and the one editor that
 * every setter shares. Setters only stage changes on that editor, and save() writes them.
 * getIntCfg and setIntCfg turn ON/OFF strings into 1/0 for boolean fields and parse or format
 * numbers for all other fields.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Uses a shared preference file to store the AIS configuration.
 */

public class AISConfig {
	private static Context context;
	private static SharedPreferences keyValues;
	/**
	 * One editor shared by every setter, so staged edits pile up until save() commits them.
	 */
	private static SharedPreferences.Editor keyValuesEditor;
	/**
	 * Lookups index this array by AISConfigField ordinal, so its 16 entries must stay in the same
	 * order as the 16 enum constants.
	 */
	private static AISConfigKeyDefaults aisCfgKeys[] = {
			new AISConfigKeyDefaults("AisLastUpdateTime", "0", AISConfigFieldType.AIS_CFG_TYPE_STR),
			new AISConfigKeyDefaults("AisSTATE", "1", AISConfigFieldType.AIS_CFG_TYPE_INT),
			new AISConfigKeyDefaults("AisMarkerDBDownloaded", "0", AISConfigFieldType.AIS_CFG_TYPE_INT),
			new AISConfigKeyDefaults("Ais_Cargo", "ON", AISConfigFieldType.AIS_CFG_TYPE_BOOL),
			new AISConfigKeyDefaults("Ais_Tanker", "ON", AISConfigFieldType.AIS_CFG_TYPE_BOOL),
			new AISConfigKeyDefaults("Ais_Passenger_Cruise", "ON", AISConfigFieldType.AIS_CFG_TYPE_BOOL),
			new AISConfigKeyDefaults("Ais_High_Speed_Craft", "ON", AISConfigFieldType.AIS_CFG_TYPE_BOOL),
			new AISConfigKeyDefaults("Ais_Yachts_Sailing", "ON", AISConfigFieldType.AIS_CFG_TYPE_BOOL),
			new AISConfigKeyDefaults("Ais_Fishing", "ON", AISConfigFieldType.AIS_CFG_TYPE_BOOL),
			new AISConfigKeyDefaults("Ais_SAR_Military", "ON", AISConfigFieldType.AIS_CFG_TYPE_BOOL),
			new AISConfigKeyDefaults("Ais_Auxiliary_OtherType", "ON", AISConfigFieldType.AIS_CFG_TYPE_BOOL),
			new AISConfigKeyDefaults("Ais_Unknown", "ON", AISConfigFieldType.AIS_CFG_TYPE_BOOL),
			new AISConfigKeyDefaults("AisMarkerUpdated", "0", AISConfigFieldType.AIS_CFG_TYPE_INT),
			new AISConfigKeyDefaults("Ais_Auto_Update", "15", AISConfigFieldType.AIS_CFG_TYPE_INT),
			new AISConfigKeyDefaults("Ais_Last_Updated_Version", "0", AISConfigFieldType.AIS_CFG_TYPE_INT),
			new AISConfigKeyDefaults("Ais_Data_Updating", "0", AISConfigFieldType.AIS_CFG_TYPE_INT)
	};

	public static void init(Context ctx){
		context	= ctx;
		// Mode 0 is Context.MODE_PRIVATE.
		keyValues = context.getSharedPreferences("aisDefaults", 0);
		keyValuesEditor	= keyValues.edit();
		boolean flag = false;
		for(AISConfigKeyDefaults kv : aisCfgKeys)	{
			String key = kv.key;
			if (keyValues.getString(key, kv.def) == null)	{
				keyValuesEditor.putString(key, kv.def);
				flag = true;
			}
		}
		// apply() writes in the background, and only when at least one key was put.
		if (flag)	{
			keyValuesEditor.apply();
		}
	}
	
	/**
	 * Returns the stored string, or the table default when the key has never been written.
	 */
	public static String getCfg(AISConfigField f)	{
		String key = aisCfgKeys[f.ordinal()].key;
		return keyValues.getString(key, aisCfgKeys[f.ordinal()].def);
	}
	
	/**
	 * Boolean fields map "ON" to 1, "OFF" to 0 and any other text to -1. All other kinds go
	 * through Long.parseLong, which throws NumberFormatException on non-numeric text. For example,
	 * Ais_Auto_Update's default "15" yields 15.
	 */
	public static long getIntCfg(AISConfigField f)	{
		String s = getCfg(f);
		long value;
		if (aisCfgKeys[f.ordinal()].type == AISConfigFieldType.AIS_CFG_TYPE_BOOL)	{
			int index = -1;
			switch (s) {
				case "ON" :
					index = 0;
					break;
				case "OFF" :
					index = 1;
					break;
			}

			switch (index) {
				case 0 :
					value = 1;
					break;
				case 1 :
					value = 0;
					break;
                default:
                    value = -1;
			}
			
		}	else	{
			value = Long.parseLong(s);
		}
		return value;
	}
	
	/**
	 * A null value is ignored. The new value is only staged on the shared editor and stays
	 * unwritten until save().
	 */
	public static void setCfg(AISConfigField f, String value)	{
		if (value != null){
			String key = aisCfgKeys[f.ordinal()].key;
			if (keyValues.getString(key, aisCfgKeys[f.ordinal()].def) != null)	{
				keyValuesEditor.remove(key);
			}
			keyValuesEditor.putString(key, value);
		}
	}
	
	public static void setIntCfg(AISConfigField f, long value)	{
		String s;
		// Only 1 becomes "ON"; 0, -1 or any other number becomes "OFF".
		if (aisCfgKeys[f.ordinal()].type == AISConfigFieldType.AIS_CFG_TYPE_BOOL)	{
            s = value == 1L ? "ON" : "OFF";
		}	else	{
			s = String.valueOf(value);
		}
		setCfg(f, s);
	}
	
	/**
	 * commit() writes synchronously and blocks the calling thread until the file is written.
	 */
	public static void save()	{
		keyValuesEditor.commit();
	}
}

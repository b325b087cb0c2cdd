/*
 * Value kinds for AIS settings; AISConfig treats only BOOL specially and parses the others as
 * numbers.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

enum AISConfigFieldType {
	AIS_CFG_TYPE_INT, AIS_CFG_TYPE_BOOL, AIS_CFG_TYPE_STR, AIS_CFG_TYPE_REAL, AIS_CFG_TYPE_MAX
}

/*
 * Names each AIS setting. AISConfig uses each constant's ordinal as an index into its key table,
 * so adding or reordering constants must be mirrored in that table.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

public enum AISConfigField {
	AIS_CFG_FIELD_LASTUPDATETIME,
	AIS_CFG_FIELD_STATE,
	AIS_CFG_FIELD_MARKER_DB_DOWNLOADED,
	AIS_CFG_FIELD_CARGO,				// bool
	AIS_CFG_FIELD_TANKER,				// bool
	AIS_CFG_FIELD_PASSENGER_CRUISE,		// bool
	AIS_CFG_FIELD_HIGH_SPEED_CRAFT,		// bool
	AIS_CFG_FIELD_YACHTS_SAILING,		// bool
	AIS_CFG_FIELD_FISHING,				// bool
	AIS_CFG_FIELD_SAR_MILITARY,			// bool
	AIS_CFG_FIELD_AUXILIARY_OTHERTYPE,	// bool
	AIS_CFG_FIELD_UNKNOWN,				// bool
	AIS_CFG_FIELD_MARKER_DB_UPDATED,
	AIS_CFG_FIELD_AUTO_UPDATE,
	AIS_CFG_FIELD_LAST_UPDATED_VERSION,
	AIS_CFG_FIELD_DATA_UPDATING
}

/*
 * Gson model that maps the "chart6" to "chart17" keys of a chart entry onto twelve private string
 * fields, each read back through its own getter with no conversion. A key missing from the JSON
 * leaves its field null, so callers can get either a real null or the text "null" for a level
 * without a file, and must check for both.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a chart's "mbtiles_names" object: the MBTiles file of each zoom level from 6 to
 * 17, or the text "null" where the chart has no file for that level.
 */
public class MbtilesNamesPojo {

/**
 * Each field holds the file name exactly as it appears in the JSON, and getChart6 through
 * getChart17 return it as is.
 */
@SerializedName("chart6")
@Expose
private String chart6;
@SerializedName("chart7")
@Expose
private String chart7;
@SerializedName("chart8")
@Expose
private String chart8;
@SerializedName("chart9")
@Expose
private String chart9;
@SerializedName("chart10")
@Expose
private String chart10;
@SerializedName("chart11")
@Expose
private String chart11;
@SerializedName("chart12")
@Expose
private String chart12;
@SerializedName("chart13")
@Expose
private String chart13;
@SerializedName("chart14")
@Expose
private String chart14;
@SerializedName("chart15")
@Expose
private String chart15;
@SerializedName("chart16")
@Expose
private String chart16;
@SerializedName("chart17")
@Expose
private String chart17;

public String getChart6() {
return chart6;
}

public String getChart7() {
return chart7;
}

public String getChart8() {
return chart8;
}

public String getChart9() {
return chart9;
}

public String getChart10() {
return chart10;
}

public String getChart11() {
return chart11;
}

public String getChart12() {
return chart12;
}

public String getChart13() {
return chart13;
}

public String getChart14() {
return chart14;
}

public String getChart15() {
return chart15;
}

public String getChart16() {
return chart16;
}

public String getChart17() {
return chart17;
}

}

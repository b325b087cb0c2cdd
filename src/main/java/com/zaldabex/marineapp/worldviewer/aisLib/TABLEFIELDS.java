package com.zaldabex.marineapp.worldviewer.aisLib;

/**
 * Pairs a column name with its AisDatabase.TableKeyTypes value.
 */
class TABLEFIELDS {
    String name;
    AisDatabase.TableKeyTypes type;

    public TABLEFIELDS(String name1, AisDatabase.TableKeyTypes type1) {
        name = name1;
        type = type1;
    }
}

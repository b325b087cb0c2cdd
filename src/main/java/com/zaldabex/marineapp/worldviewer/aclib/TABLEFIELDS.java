/*
 * Pairs a table column name with its AcDatabase key type.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

class TABLEFIELDS {
    String name;
    AcDatabase.TableKeyTypes type;

    public TABLEFIELDS(String name1, AcDatabase.TableKeyTypes type1) {
        name = name1;
        type = type1;
    }
}

/*
 * Pairs a preference key with its default string and the type that decides how it is read.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

class ACConfigKeyDefaults {
    public ACConfigKeyDefaults(String key, String def, ACConfigFieldType type) {
        this.key = key;
        this.def = def;
        this.type = type;
    }

    String key;
    String def;
    ACConfigFieldType type;
}

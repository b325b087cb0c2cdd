package com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigDataTest {

    /**
     * Each field reads its own key: the defaults of the later fields come out as declared.
     */
    @Test
    public void laterFieldsReadTheirOwnKeys() {
        ConfigData.init(RuntimeEnvironment.getApplication());
        assertEquals(1, ConfigData.getIntCfg(ConfigField.CFG_HEADING_LINE));
        assertEquals(0, ConfigData.getIntCfg(ConfigField.CFG_WEATHER_TYPE));
        assertEquals("OFF", ConfigData.getCfg(ConfigField.CFG_SELECTED_CHART_INDEX));
        ConfigData.setIntCfg(ConfigField.CFG_WEATHER_TYPE, 1);
        ConfigData.setIntCfg(ConfigField.CFG_APP_PREMIUM_USER, 0);
        ConfigData.save();
        assertEquals(1, ConfigData.getIntCfg(ConfigField.CFG_WEATHER_TYPE));
        assertEquals(1, ConfigData.getIntCfg(ConfigField.CFG_HEADING_LINE));
    }
}

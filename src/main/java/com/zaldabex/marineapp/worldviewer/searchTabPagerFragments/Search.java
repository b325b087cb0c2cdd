/*
 * Hosts a three-tab screen (search, position, my info) whose pages come from TabPagerAdapter in a
 * ViewPager, with tabs and pages kept in step in both directions. Before the layout is set it
 * styles the status bar according to the Android version and applies the keep-screen-on setting.
 * The launching intent's extras pick the first page and are kept so their marker coordinates can
 * be read later. Two public methods send a result back to the caller with a fixed result code and
 * close the screen.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.google.android.material.tabs.TabLayout;

public class Search extends AppCompatActivity {

    /**
     * Index of the page shown first, taken from the launch extras under "itIsFrom".
     */
    int itIsFrom;
    /**
     * Launch extras, kept for the whole activity lifetime so getData and getData1 can read them
     * after onCreate.
     */
    Bundle extras;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On Android O and later the status bar gets the app colour and dark icons. Older versions
        // hide the status bar with fullscreen mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Window window = Search.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.thickblue));

            Search.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Only a stored value of 1 keeps the screen on. Any other value clears the flag, so a
        // setting switched off since the last visit takes effect.
        if(ConfigData.getIntCfg(ConfigField.CFG_SCREEN_ALWAYS_ON) == 1)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_search);
        Intent gotintent = getIntent();
        extras = gotintent.getExtras();
        // The activity must be started with extras, because getExtras returns null otherwise and
        // this call would throw. A missing key gives 0, the first tab.
        itIsFrom = extras.getInt("itIsFrom");

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.search)).setIcon(R.drawable.ftm_icon_search));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.position)).setIcon(R.drawable.latlong));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.myinfo)).setIcon(R.drawable.favorite));
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The page count is taken from the tabs just added (3), so every tab has a matching page.
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping pages moves the tab indicator, and the tab listener below does the reverse, so
        // both stay in sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Set after the adapter is attached, so the requested page already exists.
        viewPager.setCurrentItem(itIsFrom);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     * Marker latitude from the launch extras, or 0.0 when the key is absent. It is boxed to
     * Double.
     */
    public Double getData()
    {
        return extras.getDouble("markerLat");
    }
    public Double getData1()
    {
        return extras.getDouble("markerLon");
    }
    /**
     * Sends the given string back under "tracklatlngname" with result code 26, which the caller
     * uses to tell this result apart from the others.
     */
    public void displayTrack(String s)
    {
        Intent intent = new Intent(Search.this,MainActivity.class);
        intent.putExtra("tracklatlngname",s);
        setResult(26,intent);
        finish();
    }
    /**
     * Packs the four track-selection values under their extra keys and returns them with result
     * code 32, then closes the screen.
     */
    public void x(int selectedTracksId, int selectedTrackId, String latLngList,Integer selectedTrackItemId)
    {

        Intent intent=new Intent(Search.this,MainActivity.class);

        intent.putExtra("tran",selectedTracksId);
        intent.putExtra("tracou",selectedTrackId);
        intent.putExtra("tracklat",latLngList);
        intent.putExtra("teaseg",selectedTrackItemId);
        setResult(32,intent);
        finish();
    }

}

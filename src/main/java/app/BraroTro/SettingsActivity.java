/*
 * Shows the settings screen and keeps each control in step with one stored preference. Four
 * switches store "1" or "0", and two spinners store their selected position as a string, all
 * through UPref objects built from Preferences keys. onCreate first reads every stored value into
 * the controls, then attaches listeners, so each later user change is written back at once and
 * nothing needs saving on exit. The cover switch also copies its value into
 * Config.headerPlayerStyle, and the download-notification switch is hidden when Config marks the
 * app blocked or listen-only.
 */
package app.BraroTro;

import MyClasses.Globals;
import MyClasses.Preferences;

import MyUtils.UPref;

import TheConfig.Config;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

public class SettingsActivity extends MyBaseActivity {
    /**
     * Each UPref wraps one preference key; the switch prefs are read as ints, where 1 means on and
     * any other value means off.
     */
    UPref musicNotifPref = new UPref(Preferences.musicNotifPref);
    UPref downloadNotifPref = new UPref(Preferences.downloadNotifPref);
    UPref headsetControlPref = new UPref(Preferences.headsetControl);
    UPref songClickActionPref = new UPref(Preferences.songClickActionPref);
    UPref searchCountPref = new UPref(Preferences.searchCountPref);
    UPref coverCirclePref = new UPref(Preferences.headerPlayerStyle);
    Switch musicNotif, downloadNotif,headsetControl,coverCircle;
    Spinner songClickAction,searchCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showFeedBackDialog(SettingsActivity.this);
            }

        });
        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.openLink(SettingsActivity.this, Globals.privacyLink);
            }
        });
        musicNotif=(Switch) findViewById(R.id.notification);
        headsetControl=(Switch) findViewById(R.id.headsetSwitch);
        downloadNotif=(Switch) findViewById(R.id.dnldNotification);
        songClickAction =(Spinner) findViewById(R.id.song_click_action_spinner);
        searchCount=(Spinner) findViewById(R.id.search_count_spinner);
        coverCircle=(Switch) findViewById(R.id.coverCircle);

        // Controls are set before their listeners are attached, so restoring the saved values here
        // does not trigger any save, toast or dialog below.
        musicNotif.setChecked(musicNotifPref.getIntValue(this)==1);
        downloadNotif.setChecked(downloadNotifPref.getIntValue(this)==1);
        headsetControl.setChecked(headsetControlPref.getIntValue(this)==1);
        coverCircle.setChecked(coverCirclePref.getIntValue(this)==1);
        // The stored int is used directly as the spinner position, so it must stay within the
        // spinner's item count; SplachScreenActivity seeds these to 0 and 1 on first launch.
        songClickAction.setSelection(songClickActionPref.getIntValue(this));
        searchCount.setSelection(searchCountPref.getIntValue(this));

        coverCircle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                coverCirclePref.save(isChecked?"1":"0",SettingsActivity.this);
                // Reads back the value just saved, so Config.headerPlayerStyle holds the same int
                // (1 or 0) that SplachScreenActivity loads at start-up; the toast tells the user
                // the change is not applied on this screen.
                Config.headerPlayerStyle=coverCirclePref.getIntValue(SettingsActivity.this);
                Toast.makeText(SettingsActivity.this, R.string.changes_aply_later, Toast.LENGTH_LONG).show();
            }
        });
        musicNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                musicNotifPref.save(isChecked?"1":"0",SettingsActivity.this);
            }
        });
        downloadNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                downloadNotifPref.save(b?"1":"0",SettingsActivity.this);
            }
        });
        headsetControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                headsetControlPref.save(b?"1":"0",SettingsActivity.this);
                // Turning headset control on also opens the headset dialog; turning it off only
                // saves.
                if (b)Globals.showHeadsetDialog(SettingsActivity.this);
            }
        });
        songClickAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position is stored as a decimal string, e.g. the third entry saves "2", which
                // getIntValue later returns as 2 for setSelection.
                songClickActionPref.save(position + "", SettingsActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        searchCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                searchCountPref.save(position + "", SettingsActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.headsetinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showHeadsetDialog(SettingsActivity.this);
            }
        });
        // Only the switch view is hidden; its stored preference keeps its current value.
        if (Config.blocked||Config.listenOnly){
            findViewById(R.id.dnldNotification).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow enabled above closes this screen; the call still falls through to the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Runs start-up work in parallel and opens MainActivity only once every step has reported
 * finished. The steps are the first-run dialog, an install-registration request, a remote
 * configuration request, a background task that seeds preferences and starts the database, and an
 * interstitial ad load. Each finishing callback sets its own flag and calls openMainActivity,
 * which checks all flags plus paused and mainOpened, so whichever step arrives last launches the
 * main screen exactly once. The configuration reply, or a cached copy in the "profil" preference,
 * fills static Config fields read elsewhere, such as blocked and listen-only modes, tab positions
 * and ad units.
 */
package app.BraroTro;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import Db_Utils.DbHelper;

import IxbeNex.LocalMusicAdapter;

import MyClasses.Globals;
import MyClasses.MyAsyncTask;
import MyClasses.Preferences;
import MyClasses.PrromoteApp;

import MyUtils.UPref;
import MyUtils.Uscreen;
import MyUtils.Utils;

import TheConfig.Config;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.stephentuso.welcome.WelcomeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SplachScreenActivity extends MyBaseActivity {
    public static final int MULTIPLE_PERMISSIONS = 10;
    DbHelper dbHelper;
    ImageView loading;
    /**
     * Gate flags checked together in openMainActivity; each is set true by one asynchronous step
     * and none is ever reset, so the launch happens once all have arrived, in any order.
     */
    boolean hostRequestFinished = false, localTaskFinished = false, timerFinished = true, serverCall = false, interFinishLoading = false, firstDialogClosed = false, mainOpened = false;
    private InterstitialAd mInterstitialAd;
    long openingTime;
    boolean animationRuning = false;
    int currentRotation = 0;
    /**
     * The logo turns 6 degrees counterclockwise per tick, with ticks posted every 2 ms, so the
     * real speed depends on how fast the main thread runs them.
     */
    int rotationStep = 6;
    Handler loadingAnimationHandler = new Handler();
    private Runnable loadingAnimation = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself while animationRuning is true; clearing the flag in
            // openMainActivity or onDestroy stops the loop at the next tick.
            if (animationRuning) {
                currentRotation = currentRotation - rotationStep;
                loading.setRotation(currentRotation);
                loadingAnimationHandler.postDelayed(loadingAnimation, 2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeHelper welcomeScreen = new WelcomeHelper(this, MyWelcomeActivity.class);
        welcomeScreen.show(savedInstanceState);
        setTitle("SplashScreen");
        setContentView(R.layout.splash_activity_layout);
        final ImageView logo = (ImageView) findViewById(R.id.logo);
        checkIntentOpenerData();
        // Cleared on every launch so a keyword from an earlier run does not linger; an intent
        // "search" extra takes priority, and otherwise handelResponse may fill it from the
        // configuration.
        Config.searchKeyword = "";
        try {
            String s = getIntent().getStringExtra("search");
            if (s != null && s.length() > 0) {
                Config.searchKeyword = s;
            }


        } catch (Exception e) {
        }
        UPref firstTime = new UPref("firstTime");
        // firstTime stays 0 until startbackgroundProcess saves "1", so this dialog appears on the
        // first launch and holds back openMainActivity until it is closed.
        if (firstTime.getIntValue(SplachScreenActivity.this) == 0) {
            final Dialog dialog = new Dialog(SplachScreenActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.first_message_layout);
            dialog.show();
            View v = dialog.findViewById(R.id.privacyPolicy);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.openLink(SplachScreenActivity.this, Globals.privacyLink);
                }
            });
            dialog.findViewById(R.id.soundcloud).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.openLink(SplachScreenActivity.this, "https://soundcloud.com/home");
                }
            });
            dialog.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });

            // Either listener opens the dialog gate; if other steps are still pending, the last of
            // them calls openMainActivity and launches.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    firstDialogClosed = true;
                    openMainActivity();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    firstDialogClosed = true;
                    openMainActivity();
                }
            });

        } else {
            // Later launches skip the dialog, so this gate is open from the start.
            firstDialogClosed = true;
        }

        Globals.init();
        // Loads the stored cover style into Config early, so other screens read the persisted
        // value.
        Config.headerPlayerStyle = new UPref(Preferences.headerPlayerStyle).getIntValue(this);
        UPref UinstallAction = new UPref("UinstallAction");
        // The registration request is repeated on each launch until the server answers exactly
        // "1"; an error or any other answer leaves the pref at 0. The launch is never held back by
        // it, since the flag is set either way.
        if (UinstallAction.getIntValue(SplachScreenActivity.this) == 0) {
            Ion.with(this).load("http://app-backend.example/UAnalytics/RegisterAction.php?p=" + getPackageName() + "&a=Downloads&UID=1")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            try {
                                if (e == null && (result == "1" || result.equals("1"))) {
                                    new UPref("UinstallAction").save("1", SplachScreenActivity.this);
                                }
                            } catch (Exception ex) {
                            }
                            hostRequestFinished = true;
                            openMainActivity();
                        }
                    });
        } else {
            hostRequestFinished = true;
        }

        // Developer options enabled puts the app in blocked mode
        int dvm = Settings.Secure.getInt(SplachScreenActivity.this.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        // Config.adb records the setting so handelResponse can force blocked mode again after a
        // parse failure, and openMainActivity rereads it just before launching.
        Config.adb = dvm;
        if (dvm == 1) {
            Config.blocked = true;
        }
        String lang = getLocal();
        Log.e("tag5", "lang :" + lang);
        UPref profil = new UPref("profil");
        String oldResponse = profil.getStringValue(SplachScreenActivity.this);
        int hasOldResponse;
        // A cached configuration shorter than 5 characters counts as absent; hasOldResponse tells
        // the server whether a cached one exists.
        if (oldResponse.length() >= 5) {
            hasOldResponse = 1;
        } else hasOldResponse = 0;
        Ion.with(this).load("http://app-backend.example/musicApp/musicAppConfigUniv3.php")
                .addQuery("p", getPackageName())
                .addQuery("dvm", dvm + "")
                .addQuery("lang", lang + "")
                .addQuery("hasOldResponse",hasOldResponse+"")
                .noCache()
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.e("tag5", "res : " + result);
                        if (e == null) {
                            // On a reply of exactly "5" the cached configuration is applied
                            // instead, if longer than 4 characters. Otherwise "-1" is passed,
                            // whose length of 2 sends it into JSON parsing, which fails and
                            // applies the defaults.
                            if ( !result.equals("5")&&result != "5") {
                                if (handelResponse(result)) {
                                    // Only replies that parse completely are cached, so a broken
                                    // reply never replaces a good cached copy.
                                    new UPref("profil").save(result, SplachScreenActivity.this);
                                }

                            } else {
                                String oldRes=new UPref("profil").getStringValue(SplachScreenActivity.this);
                                Log.e("tag7","using old resp :"+oldRes);
                                if(oldRes.length()>4) {
                                    handelResponse(oldRes);
                                }else {
                                    handelResponse("-1");
                                }
                            }
                        } else {
                            // A network failure falls back the same way as a "5" reply.
                            String oldRes=new UPref("profil").getStringValue(SplachScreenActivity.this);
                            if(oldRes.length()>4) {
                                handelResponse(oldRes);
                            }else {
                                handelResponse("-1");
                            }
                        }
                        // serverCall is set after every outcome, so the launch never waits on a
                        // retry.
                        serverCall = true;
                        openMainActivity();
                    }


                });
        checkPermissions(this);
        dbHelper = DbHelper.getInstance(this);
        loading = (ImageView) findViewById(R.id.loading);
        runLoadingAnimation();
        // After 1200 ms the background task starts; localTaskFinished is set only when that task
        // completes.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        timerFinished = true;
                        startbackgroundProcess();
                    }
                },
                1200);
        loadInter();

    }


    /**
     * Sends the device language code, e.g. "en", with the configuration request.
     */
    String getLocal() {
        return Locale.getDefault().getLanguage();
    }

    void loadInter() {
        UPref i = new UPref("interstitial");
        String inter = i.getStringValue(this);
        // An ad unit id shorter than 5 characters is treated as unset and the bundled id is used;
        // the stored id comes from the last configuration that parsed, or from first-run seeding.
        if (inter.length() < 5) {
            inter = getString(R.string.inter_ad_unit);
        }
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(inter);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Loaded or failed, the ad no longer holds the launch; after a failed load
                // showInter simply returns false.
                interFinishLoading = true;
                openMainActivity();


            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad finishes the splash, leaving MainActivity, which was started
                // before the ad was shown.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interFinishLoading = true;
                openMainActivity();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Lets a launching intent carrying "customIntent" forward its package, URL data and web URL to
     * Utils.openIntentWithData; the splash continues afterwards, and any exception is only logged.
     */
    private void checkIntentOpenerData() {
        try {
            String customIntent = getIntent().getStringExtra("customIntent");
            if (customIntent != null && customIntent.length() > 0) {
                String packageName = getIntent().getStringExtra("package");
                String urlData = getIntent().getStringExtra("urlData");
                String webUrl = getIntent().getStringExtra("webUrl");
                Utils.openIntentWithData(this, packageName, urlData, webUrl);
            }

        } catch (Exception ee) {
            Log.e("tag5", "exeption while geting search :" + ee.getMessage());
            ee.printStackTrace();
        }
    }

    /**
     * Applies a configuration reply to Config and returns true only when every required key was
     * read. A one-character reply gets the defaults from handelResonsError. Status 0 clears both
     * blocked and listen-only, 1 sets listen-only, and any other value sets blocked. Ad units and
     * banner position are persisted for loadInter and later launches. A missing key throws: fields
     * assigned before it keep their new values unless handelResonsError overwrites them.
     */
    private boolean handelResponse(String result) {
        boolean situationOk = false;
        if (result.length() == 1) {
            handelResonsError();

        } else {
            try {
                JSONObject js = new JSONObject(result);
                int blockedVal = js.getInt("status");
                if (blockedVal == 0) {
                    Config.blocked = false;
                    Config.listenOnly = false;
                } else if (blockedVal == 1) {
                    Config.blocked = false;
                    Config.listenOnly = true;
                } else {
                    Config.blocked = true;
                    Config.listenOnly = false;
                }
                Config.tabsSize = js.getInt("tabsCount");
                Config.MyLibPos = js.getInt("MyLib");
                Config.interRate = js.getInt("interRate");
                Config.ExplorerPos = js.getInt("Explorer");
                Config.SearchPos = js.getInt("Search");
                Config.LocalMusic = js.getInt("LocalMusic");
                Globals.devName = js.getString("devName");
                Config.selectedTab = js.getInt("selectedTab");
                String banner = js.getString("banner");
                String interstitial = js.getString("interstitial");
                int bannerPosition = js.getInt("bannerPosition");
                new UPref("banner").save(banner, this);
                new UPref("interstitial").save(interstitial, this);
                new UPref("bannerPosition").save("" + bannerPosition, this);
                // A keyword from the launching intent wins over the server's default search.
                if (Config.searchKeyword.length() == 0) {
                    Config.searchKeyword = js.getString("search");
                }
                // promoteApp is optional; type 2 needs only cover, button text, link, id and show
                // limits, while any other type also needs title, description, icon and downloads,
                // with cover optional.
                if (js.has("promoteApp")) {
                    JSONObject jo = js.getJSONObject("promoteApp");
                    int type = jo.getInt("type");
                    if (type == 2) {
                        String cover = jo.getString("cover");
                        String url = jo.getString("url");
                        String actionBtn = jo.getString("btnText");
                        if (actionBtn.length() == 0) {
                            actionBtn = getString(R.string.actionBtnDefault);
                        }
                        String id = jo.getString("id");
                        int maxShow = jo.getInt("maxShow");
                        int showAfter = jo.getInt("showAfter");
                        Config.promoteApp = new PrromoteApp(id, cover, actionBtn, url, type, maxShow, showAfter);
                    } else {
                        String cover;
                        if (jo.has("cover")) {
                            cover = jo.getString("cover");
                        } else {
                            cover = "";
                        }
                        String actionBtn = jo.getString("btnText");
                        if (actionBtn.length() == 0) {
                            actionBtn = getString(R.string.actionBtnDefault);
                        }
                        String title = jo.getString("title");
                        String Description = jo.getString("Description");
                        String id = jo.getString("id");
                        String icon = jo.getString("icon");
                        String downloads = jo.getString("downloads");
                        String url = jo.getString("url");
                        int maxShow = jo.getInt("maxShow");
                        int showAfter = jo.getInt("showAfter");
                        Config.promoteApp = new PrromoteApp(id, title, Description, url, cover, icon, type, downloads, actionBtn, maxShow, showAfter);
                    }
                }
                situationOk = true;
            } catch (Exception e) {

                e.printStackTrace();
                handelResonsError();
                // After a parse failure, developer options being on restores the blocked mode that
                // handelResonsError just cleared.
                if (Config.adb == 1) {
                    Config.blocked = true;
                }
            }

        }
        return situationOk;
    }

    /**
     * Defaults for a missing or unreadable configuration: three tabs with MyLib at 0, Search at 1
     * and LocalMusic at 2, ExplorerPos 3, first tab selected, and listen-only mode.
     */
    void handelResonsError() {
        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        Config.tabsSize = 3;
        Config.MyLibPos = 0;
        Config.ExplorerPos = 3;
        Config.SearchPos = 1;
        Config.LocalMusic = 2;
        Config.selectedTab = 0;
        Config.blocked = false;
        Config.listenOnly = true;
        Config.interRate = 3;
    }

    /**
     * MyAsyncTask is given a work callback and a completion callback; the completion callback
     * opens the localTaskFinished gate.
     */
    void startbackgroundProcess() {
        MyAsyncTask mst = new MyAsyncTask(new EventHandler_yo() {
            @Override
            public void callback(Event1 e) {
                UPref firstTime = new UPref("firstTime");
                // On first launch, creates the playlists and seeds every setting SettingsActivity
                // reads, plus the ad defaults, then marks firstTime so neither this nor the first
                // dialog runs again.
                if (firstTime.getIntValue(SplachScreenActivity.this) == 0) {
                    dbHelper.initPlaylists(SplachScreenActivity.this);
                    firstTime.save("1", SplachScreenActivity.this);
                    new UPref(Preferences.downloadNotifPref).save("1", SplachScreenActivity.this);
                    new UPref(Preferences.musicNotifPref).save("1", SplachScreenActivity.this);
                    new UPref(Preferences.songClickActionPref).save("0", SplachScreenActivity.this);
                    new UPref(Preferences.searchCountPref).save("1", SplachScreenActivity.this);
                    new UPref(Preferences.headsetControl).save("1", SplachScreenActivity.this);
                    new UPref(Preferences.headerPlayerStyle).save("0", SplachScreenActivity.this);
                    new UPref("banner").save(getString(R.string.banner_ad_unit), SplachScreenActivity.this);
                    new UPref("interstitial").save(getString(R.string.inter_ad_unit), SplachScreenActivity.this);
                    new UPref("bannerPosition").save("1", SplachScreenActivity.this);
                }
                // Local music is loaded only if read permission is already granted; onResume
                // repeats this after the permission prompt returns.
                if (ContextCompat.checkSelfPermission(SplachScreenActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    LocalMusicAdapter.init(SplachScreenActivity.this);
                dbHelper.start(SplachScreenActivity.this);
                Uscreen.Init(SplachScreenActivity.this);
            }

        }
                , new EventHandler_yo() {
            @Override
            public void callback(Event1 e) {
                localTaskFinished = true;
                openMainActivity();

            }
        });
        mst.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Loads local music once permission is granted, e.g. after the prompt from
        // checkPermissions. It then retries the launch, which is needed because openMainActivity
        // refuses while paused and a step may have finished then.
        if (ContextCompat.checkSelfPermission(SplachScreenActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            LocalMusicAdapter.init(this);
        openMainActivity();

    }

    /**
     * Called by every finishing step; it does nothing until all gates are open, and mainOpened
     * ensures MainActivity is started only once.
     */
    private void openMainActivity() {
        if (firstDialogClosed)
            if (hostRequestFinished && localTaskFinished && timerFinished && !paused && serverCall && interFinishLoading && !mainOpened) {
                // closing the first dialog with back fires both its cancel and dismiss listeners
                mainOpened = true;
                // Developer options are checked again here, so enabling them during the splash
                // still leaves the app blocked even if the configuration cleared it.
                int dvm = Settings.Secure.getInt(SplachScreenActivity.this.getContentResolver(),
                        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
                Config.adb = dvm;
                if (dvm == 1) {
                    Config.blocked = true;
                }

                animationRuning = false;
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                // If an interstitial is shown, the splash stays beneath it and finishes in
                // onAdClosed; otherwise it finishes now.
                if (!showInter()) {
                    finish();
                }
            }

    }

    boolean showInter() {
        boolean display = false;
        // isLoaded is false after a failed load, so the caller then finishes at once.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            display = true;
            mInterstitialAd.show();
        }
        return display;
    }

    void runLoadingAnimation() {
        animationRuning = true;
        loadingAnimationHandler.postDelayed(loadingAnimation, 2);
    }

    @Override
    protected void onDestroy() {
        // Stops the animation loop and detaches the ad listener, so later ad callbacks no longer
        // call finish or openMainActivity here.
        super.onDestroy();
        animationRuning = false;
        loadingAnimation = null;
        loadingAnimationHandler = null;
        if (mInterstitialAd != null)
            mInterstitialAd.setAdListener(null);

    }

    /**
     * Set in onPause and cleared in onResume; openMainActivity will not launch while it is true.
     */
    boolean paused = false;

    /**
     * Requests write and read storage together, listing only those not yet granted; no prompt
     * appears when both are held. A grant is picked up in onResume.
     */
    public static void checkPermissions(final Activity ac) {
        final String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(ac, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(ac, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }
}

/*
 * Hosts the native game engine on Android and connects it to the platform and to store, ad,
 * analytics and social SDKs. onCreate cleans the expansion folder, builds the GL view inside a
 * RelativeLayout and sets up the SDKs, sensors and soft keyboard before calling the native
 * onCreate. Each lifecycle callback then forwards to BulkyEngineJNI while holding the renderer's
 * mutex. Key and sensor events go into the view's queues. Native code calls the public and
 * protected methods to buy items, show ads, post to Facebook or Twitter and read files. Results
 * come back through BulkyEngineJNI callbacks such as onItemBought and onCurrencyRedeemed. Static
 * fields hold the chosen store, the SDK enable flags, the expansion zip and the social connectors.
 */
package com.prinenor.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.expansion.zipfile.APEZProvider;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.prinenor.service.BulkyChannelv2;
import com.prinenor.service.IInAppBuyable;
import com.prinenor.service.SFRHelper;
import com.prinenor.service.ShopManager;
import com.prinenor.service.WTHelper;
import com.prinenor.service.twitter.TwitterManager;
import com.chartboost.sdk.ChartBoost;
import com.facebook.android.FacebookConnector;
import com.facebook.android.SessionEvents;
import com.flurry.android.FlurryAgent;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.wildtangent.igp.PurchaseServiceClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.metaps.sdk.MetapsFactory;
import net.metaps.sdk.Receiver;
import net.metaps.sdk.TapHistory;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingActivity;
import net.robotmedia.billing.model.Transaction;

/**
 * Besides being the engine's activity, it receives sensor events, serves as the AdWhirl callback
 * target and takes in-app purchase results from the billing base class and from store helpers
 * through IInAppBuyable.
 */
public class BulkyEngineActivity extends AbstractBillingActivity implements SensorEventListener, AdWhirlLayout.AdWhirlInterface, IInAppBuyable {
    /**
     * These values go to the SDKs: the Google Play key through getPublicKey, the Tapjoy, AdColony
     * and ChartBoost values during onCreate, the Flurry id in onStart and the AdWhirl key when the
     * banner is created.
     */
    private static final String GOOGLEPLAY_PUBLICKEY  = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    private static final String TAPJOY_APPID         = "YOUR_TAPJOY_APP_ID";
    private static final String TAPJOY_SECRETKEY     = "YOUR_TAPJOY_SECRET_KEY";
    private static final String FLURRY_APPID         = "YOUR_FLURRY_APP_ID";
    private static final String ADWHIRL_KEY          = "YOUR_ADWHIRL_KEY";
    private static final String ADCOLONY_APPID       = "YOUR_ADCOLONY_APP_ID";
    private static final String ADCOLONY_VIDEOZONE1_ID = "YOUR_ADCOLONY_VIDEOZONE_ID";
    private static final String CHARTBOOST_APPID     = "YOUR_CHARTBOOST_APP_ID";
    private static final String CHARTBOOST_APPSIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
    private static final String FACEBOOK_PERMISSION = "publish_stream";
    private static final String FACEBOOK_TAG        = "Facebook";

    public static boolean isChannelRunning = false;
    /**
     * The Giftiz flag is false here, so both Giftiz hooks near the end return at once.
     */
    public static boolean bGiftizEnabled = false;
    public static boolean bAdColonyEnabled = true;
    /**
     * onCreate overwrites the Tapjoy and Metaps flags from the device language, so these initial
     * values only count before that runs.
     */
    public static boolean bTapjoyEnabled = true;
    public static boolean bMetapsEnabled = true;

    /**
     * Created lazily by buyItem for the WILDTANGENT store and unbound in onDestroy if it exists.
     */
    private PurchaseServiceClient m_WTclient;
    /**
     * Static, so the expansion zip opened by either open method is reused by later calls and by
     * later instances of the activity.
     */
    public static ZipResourceFile expansionFile;

    /**
     * Static and null until initFacebook's runnable has run on the UI thread; every Facebook
     * method below checks it for null first.
     */
    private static FacebookConnector facebookConnector;
    protected static TwitterManager m_twitter;
    /**
     * Every native lifecycle call below locks this view's renderer mutexRenderer, so the view must
     * exist before any of those callbacks run.
     */
    protected BulkyEngineGLSurfaceView      m_view;
    protected BulkyEngineSoftKeyboard       m_softkeyb;
    protected BulkyEngineSensor             m_sensorAccelerometer;
    protected BulkyEngineSensor             m_sensorMagneticField;
    protected RelativeLayout                m_mainLayout;
    protected AdWhirlLayout                 adWhirlLayout;
    protected AdColonyVideoAd               m_videoAd;
    protected InputMethodManager            m_inputMethodManager;
    protected Configuration                 m_config;
    /**
     * Created once, on the first resume with Metaps enabled; the null check stops a second
     * registration on later resumes.
     */
    protected BulkyMetapsReceiver           receiver = null;

    public static String packageName;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the manifest's debuggable flag; the value gates all the lifecycle logging in this
        // class.
        BulkyEngineLog.DEBUGGABLE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (BulkyEngineLog.DEBUGGABLE)
            Log.i("BulkyEngine", "*** BulkyEngineActivity.onCreate(" + (savedInstanceState != null ? savedInstanceState.toString() : "null") + ") ***");
        // static reference to activity instance
        BulkyEngineJNI.activity = this;
        // Deletes every file in the app's OBB folder whose name does not end in
        // ".<versionCode>.<package>.obb". With versionCode 12, a file ending ".11.<package>.obb"
        // is removed and one ending ".12.<package>.obb" is kept. dir.delete() only succeeds once
        // the folder is empty, so the folder stays when a current file remains. Any failure, such
        // as listFiles returning null or the package lookup throwing, is swallowed.
        try
        {
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + getPackageName()); 
            if(dir.exists())
            {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                for (File file : dir.listFiles())
                    if (!file.getName().endsWith("." + versionCode + "." + getPackageName() + ".obb"))
                        file.delete();
                dir.delete();
            }
        }
        catch (Exception e) {}
        // The window flags and the no-title request come before super.onCreate and setContentView,
        // because a window feature cannot be requested after content has been added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
        // create a view
        m_view = new BulkyEngineGLSurfaceView(this);
        // create the main layout
        m_mainLayout = new RelativeLayout(getApplicationContext());
        // add our GL view
        m_mainLayout.addView(m_view);
        // AdWhirl's cached configuration expires after 1000*60*5 = 300000 ms, or five minutes. The
        // targeting values set next are global and apply to every banner created later.
        AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
        AdWhirlTargeting.setAge(23);
        AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.MALE);
        AdWhirlTargeting.setKeywords("online games gaming");
        AdWhirlTargeting.setPostalCode("94123");
        AdWhirlTargeting.setTestMode(false);
        // Only the GL view is in the layout at this point; showBannerAds adds the banner to
        // m_mainLayout later.
        setContentView(m_mainLayout);
        
        // Configures AdColony with the app's versionName and the video zone, and registers the
        // listener that credits rewards. If the package lookup throws, m_videoAd stays null.
        if(bAdColonyEnabled)
        {
            try {
                AdColony.configure(this, this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName, ADCOLONY_APPID, ADCOLONY_VIDEOZONE1_ID);
                AdColony.addV4VCListener(new BulkyV4VCListener());
                m_videoAd= new AdColonyVideoAd(ADCOLONY_VIDEOZONE1_ID);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        // Picks exactly one offer wall from the device language. The listed codes, including both
        // "id" and "in", which Java may report for Indonesian, select Metaps; any other language,
        // such as "fr", selects Tapjoy. Exactly one of the two flags is true afterwards.
        String locale = Locale.getDefault().getLanguage();
        if(locale != null && (locale.equalsIgnoreCase("ja") || locale.equalsIgnoreCase("zh") || locale.equalsIgnoreCase("ko") || locale.equalsIgnoreCase("vi") || locale.equalsIgnoreCase("th")
                || locale.equalsIgnoreCase("tl") || locale.equalsIgnoreCase("id") || locale.equalsIgnoreCase("in") || locale.equalsIgnoreCase("ms")))
        {
            bTapjoyEnabled = false;
            bMetapsEnabled = true;
        }
        else
        {
            bTapjoyEnabled = true;
            bMetapsEnabled = false;
        }

        // The Tapjoy connect request has to happen before getTapjoyConnectInstance is used in
        // onResume and TapJoyShowOffers.
        if(bTapjoyEnabled)
            TapjoyConnect.requestTapjoyConnect(this, TAPJOY_APPID, TAPJOY_SECRETKEY);

        // The store is fixed to GOOGLE_PLAY here, so the switch below takes its default branch and
        // the ChartBoost block runs; the other branches only apply if this assignment changes.
        ShopManager.store = ShopManager.Stores.GOOGLE_PLAY;

        switch(ShopManager.store)
        {
            case WILDTANGENT:
                WTHelper.init(this);
                break;
            case SFR_SMS:
                SFRHelper.getInstance().init(this);
                break;
            default:
                break;
        }

        // For every store except SFR_SMS, ChartBoost is set up with the app id and signature,
        // installed and shows an interstitial at startup.
        if(ShopManager.store != ShopManager.Stores.SFR_SMS)
        {
            ChartBoost c = ChartBoost.getSharedChartBoost(this);
            c.setAppId(CHARTBOOST_APPID);
            c.setAppSignature(CHARTBOOST_APPSIGNATURE);
            c.install();
            c.showInterstitial();
        }
        
        // The soft keyboard is bound to the GL view; key events and the showKeyboard and
        // isKeyboardVisible methods all go through it.
        m_softkeyb = new BulkyEngineSoftKeyboard(this, m_view);
        
        // Only these two sensor types are requested here, both at game delay. Every later use of
        // these fields checks for null first.
        m_sensorAccelerometer = BulkyEngineSensor.getSensor(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME, this);
        m_sensorMagneticField = BulkyEngineSensor.getSensor(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_DELAY_GAME, this);

        // The native onCreate is called last, once the view, keyboard and sensors it may rely on
        // exist. Unlike the later lifecycle calls, it runs without taking the renderer mutex.
        BulkyEngineJNI.onCreate();
    }
    
    @Override
    public void onLowMemory() {
        if (BulkyEngineLog.DEBUGGABLE)
            Log.i("BulkyEngine", "*** BulkyEngineActivity.onLowMemory() ***");
        // Only logs, then defers to the framework; nothing is forwarded to native code.
        super.onLowMemory();
    }

    @Override
    protected void onRestart() {
        if (BulkyEngineLog.DEBUGGABLE)
            Log.i("BulkyEngine", "*** BulkyEngineActivity.onRestart() ***");
        // Taking the renderer's mutex keeps this native call from overlapping any other code that
        // synchronizes on the same object, such as the other lifecycle calls here.
        synchronized(m_view.getRenderer().mutexRenderer) {
            BulkyEngineJNI.onRestart();
        }
        super.onRestart();
    }

    @Override
    protected void onStart() {
        if (BulkyEngineLog.DEBUGGABLE)
            Log.i("BulkyEngine", "*** BulkyEngineActivity.onStart() ***");
        synchronized(m_view.getRenderer().mutexRenderer) {
            BulkyEngineJNI.onStart();
        }
        super.onStart();
        // The Flurry session opened here is closed by onEndSession in onStop.
        FlurryAgent.onStartSession(this, FLURRY_APPID);
        // A new Amazon observer is registered on each start when the store is AMAZON. Its purchase
        // responses are matched against requestMap entries that buyItem adds.
        if(ShopManager.store == ShopManager.Stores.AMAZON)
            PurchasingManager.registerObserver(new BulkyAmazonObserver());
    }

    @Override
    protected void onResume() {
        if (BulkyEngineLog.DEBUGGABLE)
            Log.i("BulkyEngine", "*** BulkyEngineActivity.onResume() ***");
        // Resume order: sensors, then the GL view and the keyboard, then the native engine under
        // the renderer lock, then super. onPause undoes these steps in the same order.
        if(m_sensorAccelerometer != null)
            m_sensorAccelerometer.onResume();
        if(m_sensorMagneticField != null)
            m_sensorMagneticField.onResume();
        m_view.onResume();
        m_softkeyb.onResume();
        synchronized(m_view.getRenderer().mutexRenderer) {
            BulkyEngineJNI.onResume();
        }
        super.onResume();
        // The Twitter manager resumes on a new background thread, so its onResume does not block
        // the UI thread.
        if(m_twitter != null)
        {
            final Activity activity = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_twitter.onResume(activity);
                }
            }).start();
        }
        // Logs whether the Facebook session is valid and asks the SDK to extend the access token
        // when needed.
        if (facebookConnector != null) {
            Log.i(FACEBOOK_TAG, "Logged into Facebook : " + facebookConnector.getFacebook().isSessionValid());
            facebookConnector.getFacebook().extendAccessTokenIfNeeded(this, null);
        }
        // Asks Tapjoy for the current point balance and spends all of it at once. After the spend
        // succeeds, the native side is credited with the full amount. With a balance of 50,
        // spendTapPoints(50) runs and onCurrencyRedeemed(50) follows. A balance of 0 does nothing,
        // and failures are only logged.
        if(bTapjoyEnabled)
        {
            TapjoyConnect.getTapjoyConnectInstance().getTapPoints
            (
                new TapjoyNotifier()
                {
                    public void getUpdatePointsFailed(String error)
                    {
                        Log.w("BulkyEngine", error);
                    }

                    public void getUpdatePoints(String currencyName, int pointTotal)
                    {
                        if (pointTotal > 0)
                        {
                            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints
                            (
                                    pointTotal, new TapjoySpendPointsNotifier()
                                    {
                                        public void getSpendPointsResponseFailed(String error) { Log.e("BulkyLog", error); }
                                        public void getSpendPointsResponse(String currencyName, int pointsLeft) { BulkyEngineJNI.onCurrencyRedeemed(pointTotal); }
                                    }
                            );
                        }
                    }
                }
            );
        }
        // The SFR helper gets the resume for the SFR_SMS store; for every other store, only the
        // shared ChartBoost instance is fetched again.
        if(ShopManager.store == ShopManager.Stores.SFR_SMS)
            SFRHelper.getInstance().onResume(this);
        else
            ChartBoost.getSharedChartBoost(this);
        // The Metaps reward receiver is started once. confirmOfferResultAll runs on every resume,
        // and credits arrive through BulkyMetapsReceiver.retrieve. Any exception is printed and
        // ignored.
        if(bMetapsEnabled)
        {
            try
            {
                if (receiver == null)
                {
                    receiver = new BulkyMetapsReceiver();
                    MetapsFactory.startReward(this, receiver, null, null);
                }
                MetapsFactory.confirmOfferResultAll();
    
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        if (BulkyEngineLog.DEBUGGABLE)
            Log.i("BulkyEngine", "*** BulkyEngineActivity.onPause() ***");
        if(m_sensorAccelerometer != null)
            m_sensorAccelerometer.onPause();
        if(m_sensorMagneticField != null)
            m_sensorMagneticField.onPause();
        // The view and keyboard are paused before the native pause, matching the order used in
        // onResume.
        m_view.onPause();
        m_softkeyb.onPause();
        synchronized(m_view.getRenderer().mutexRenderer) {
            BulkyEngineJNI.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (BulkyEngineLog.DEBUGGABLE)
            Log.i("BulkyEngine", "*** BulkyEngineActivity.onStop() ***");
        synchronized(m_view.getRenderer().mutexRenderer) {
            BulkyEngineJNI.onStop();
        }
        super.onStop();
        // Closes the Flurry session after super.onStop.
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        if (BulkyEngineLog.DEBUGGABLE)
            Log.i("BulkyEngine", "*** BulkyEngineActivity.onDestroy() ***");
        synchronized(m_view.getRenderer().mutexRenderer) {
            BulkyEngineJNI.onDestroy();
        }
        super.onDestroy();
        // The WildTangent client is only unbound if buyItem created one.
        if (ShopManager.store == ShopManager.Stores.WILDTANGENT && m_WTclient != null) 
            m_WTclient.unbind();
    }

    /**
     * Every key goes to both the soft keyboard and the view's event queue. The method returns true
     * without calling super, so the framework's own key handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        m_softkeyb.onKeyEvent(keyCode, event);
        m_view.queueKeyDownEvent(keyCode, event);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        m_softkeyb.onKeyEvent(keyCode, event);
        m_view.queueKeyUpEvent(keyCode, event);
        return true;
    }

    public BulkyEngineSoftKeyboard getSoftKeyboard() {
        return m_softkeyb;
    }
    
    /**
     * Only the first call creates the Twitter manager, so later calls with different keys keep
     * using it. Each call still checks for a saved login.
     */
    public void initTwitter(String consumerKey, String consumerSecret, String callbackUrl) {
        if(m_twitter == null)
            m_twitter = new TwitterManager(consumerKey, consumerSecret, callbackUrl);
        m_twitter.checkForSavedLogin(this);
    }

    /**
     * The connector is built on the UI thread, so calls made right after this one may still find
     * facebookConnector null.
     */
    public void initFacebook(final String appId) {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebookConnector = new FacebookConnector(appId, activity, getApplicationContext(), new String[]{ FACEBOOK_PERMISSION });
            }
        });
    }

    /**
     * Every activity result goes to Facebook's authorizeCallback when a connector exists; super is
     * not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookConnector != null)
            facebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Returns a rotation index from 0 to 3, measured from the device's natural orientation, which
     * is derived from the current rotation and the configuration's orientation.
     */
    public int getScreenOrientation()
    {
        int rotation, orientation;

        Configuration configuration = getResources().getConfiguration();
        int naturalOrientation;
        //get rotation
        rotation = getWindowManager().getDefaultDisplay().getOrientation();

        // At ROTATION_0 or ROTATION_180 the current configuration orientation is the natural one.
        // At 90 or 270 it is swapped. A phone held landscape at ROTATION_90 is therefore naturally
        // portrait.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
            naturalOrientation = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        else
            naturalOrientation = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        // Because + binds tighter than &, this computes (offset + rotation) & 3. A
        // portrait-natural phone at ROTATION_90 gives (0+1)&3 = 1. A landscape-natural device at
        // ROTATION_0 gives (-1+0)&3 = 3, which shifts landscape-natural devices by one step.
        orientation = (naturalOrientation == Configuration.ORIENTATION_PORTRAIT ? 0 : -1) + rotation & 3;

        return orientation;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Passes each reading to the view's queue for its sensor type and drops other types. Only
     * accelerometer and magnetic field listeners are registered in onCreate.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch(event.sensor.getType())
        {
        case Sensor.TYPE_ACCELEROMETER:
            m_view.queueSensorAccelerometerEvent(event);
            break;
        case Sensor.TYPE_MAGNETIC_FIELD:
            m_view.queueSensorMagneticFieldEvent(event);
            break;
        case Sensor.TYPE_ORIENTATION:
            m_view.queueSensorOrientationEvent(event);
            break;
        case Sensor.TYPE_GYROSCOPE:
            m_view.queueSensorGyroscopeEvent(event);
            break;
        default:
            break;
        }
    }

    protected void showKeyboard(boolean bShow) {
        if (BulkyEngineLog.DEBUGGABLE)
            Log.i("BulkyEngine", "*** BulkyEngineActivity.showKeyboard(" + bShow + ") ***");
        if(bShow)
            m_softkeyb.show();
        else
            m_softkeyb.hide();

    }

    protected boolean isKeyboardVisible() {
        return m_softkeyb.isVisible();
    }
    
    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or a removed card returns false.
     */
    protected boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();        
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Both enable methods do nothing when the sensor field is null.
     */
    protected void enableSensorAccelerometer(boolean bEnable) {
        if(m_sensorAccelerometer != null)
            m_sensorAccelerometer.enable(bEnable);
    }

    protected void enableSensorMagneticField(boolean bEnable) {
        if(m_sensorMagneticField != null)
            m_sensorMagneticField.enable(bEnable);
    }

    /**
     * Opens the BulkyChannelv2 activity and passes the address in the "url" extra.
     */
    protected void showBulkyChannel(String url)
    {
        Intent i = new Intent(this, BulkyChannelv2.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    /**
     * Shows an "OK" button and puts the text in the message body, since no icon is given.
     */
    protected void showSystemPopUp(String strMsg, boolean bIsError)
    {
        showSystemPopUp(strMsg, bIsError, null, null);
    }

    /**
     * The dialog is built on the calling thread and shown on the UI thread. It cannot be
     * cancelled: the key listener consumes the SEARCH key, and setCancelable(false) blocks BACK
     * and outside touches, so only the positive button closes it. With an icon, the text goes in
     * the title instead of the body.
     */
    protected void showSystemPopUp(String strMsg, boolean bIsError, String strOK, Drawable icon)
    {
        final AlertDialog.Builder adb = new AlertDialog.Builder(BulkyEngineActivity.this)
        .setPositiveButton(strOK == null ? "OK" : strOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                //Do nothing.
            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dlg, int keycode, KeyEvent ev) {
                return keycode == KeyEvent.KEYCODE_SEARCH;
            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) { }
        })
        .setCancelable(false);

        if(icon != null)
            adb.setTitle(strMsg).setIcon(icon);
        else
            adb.setMessage(strMsg);
        // The builder is handed to the runnable subclass, and run() shows it on the UI thread.
        runOnUiThread(new AlertBuilderRunnable(adb) {
            @Override
            public void run() {
                adb.show();
            }
        });
    }

    /**
     * Asks with the system yes and no strings. Yes queues finish() onto the GL view's event queue,
     * so it runs after the events already queued; No queues an empty runnable. The dialog cannot
     * be cancelled, as in showSystemPopUp.
     */
    protected void promptForExit() {
        final AlertDialog.Builder adb = new AlertDialog.Builder(BulkyEngineActivity.this)
        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                m_view.queueEvent(new Runnable() {
                    public void run() {
                        finish();
                    }
                });
            }
        })
        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                m_view.queueEvent(new Runnable() {
                    public void run() {
                    }
                });
            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dlg, int keycode, KeyEvent ev) {
                return keycode == KeyEvent.KEYCODE_SEARCH;
            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) { }
        })
        .setCancelable(false);
        // The message is the "exit" string resource followed by a question mark.
        adb.setMessage(getResources().getText(R.string.exit) + "?");
        runOnUiThread(new AlertBuilderRunnable(adb) {
            @Override
            public void run() {
                adb.show();
            }
        });
    }

    /**
     * Builds <external storage>/Android/data/<package>/files, creates the folders with mkdirs if
     * they are missing and returns the absolute path.
     */
    protected String getExternalPath() {
        File externalRoot = Environment.getExternalStorageDirectory();
        File androidDir = new File(externalRoot, "Android");
        File dataDir = new File(androidDir, "data");
        File bulkyDir = new File(dataDir, getPackageName());
        File filesDir  = new File(bulkyDir, "files");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir.getAbsolutePath();
    }

    /**
     * Lists a folder's entries, looking first under the internal files directory and then under
     * getExternalPath. Names are joined with "|" in the order File.list returns them: entries
     * "a.png" and "b.png" give "a.png|b.png". A missing folder, a non-directory, an empty folder
     * or any exception gives "".
     */
    protected String getFilesInDirectory(String filedir)
    {
        try
        {
            File sourceDir = new File(getFilesDir(), filedir);
            if(!sourceDir.exists())
                sourceDir = new File(getExternalPath() + "/" + filedir);
            if(sourceDir.isDirectory())
            {
                String[] files = sourceDir.list();
                String dest = "";

                for (String file : files) 
                {
                    if(dest.equalsIgnoreCase(""))
                        dest = file;
                    else
                        dest += "|" + file;
                }

                return dest;
            }
            else
                return "";
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Posts to the wall straight away when the Facebook session is valid. Otherwise it registers a
     * one-shot auth listener that removes itself and posts on success, or logs the error on
     * failure, then starts the login on the UI thread. Without a connector, nothing happens.
     */
    public void postMessage(final String name, final String description, final String picture, final String link, final String caption)
    {
        if(facebookConnector != null)
        {
            if(facebookConnector.getFacebook().isSessionValid())
                postMessageInThread(name, description, picture, link, caption);
            else
            {
                SessionEvents.AuthListener listener = 
                        new SessionEvents.AuthListener() {
                            public void onAuthSucceed() 
                            {
                                SessionEvents.removeAuthListener(this);
                                postMessageInThread(name, description, picture, link, caption);
                            }
                            public void onAuthFail(String error) 
                            {
                                SessionEvents.removeAuthListener(this);
                                Log.e(FACEBOOK_TAG, error);
                            }
                        };
                SessionEvents.addAuthListener(listener);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        facebookConnector.login();
                    }
                });
            }
        }
    }

    /**
     * The new thread prepares a Looper and then hands the wall post to the UI thread through
     * runOnUiThread, so the postMessageOnWall call runs on the UI thread. Errors are logged, not
     * rethrown.
     */
    protected void postMessageInThread(final String name, final String description, final String picture, final String link, final String caption) 
    {
        Thread t = new Thread() 
        {
            public void run() 
            {
                Looper.prepare();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try 
                        {
                            facebookConnector.postMessageOnWall("", "", name, caption, picture, link, description, "", "", "");
                            mFacebookHandler.post(mUpdateFacebookNotification);
                        } 
                        catch(Exception ex) 
                        {
                            Log.e(FACEBOOK_TAG, "Error sending msg", ex);
                        }
                    }
                });

            }
        };
        t.start();
    }

    /**
     * The handler is created during activity construction and bound to that thread's Looper; the
     * notification runnable it receives after each post has an empty body.
     */
    private final Handler mFacebookHandler = new Handler();
    final Runnable mUpdateFacebookNotification = new Runnable() 
    {
        public void run() {
        }
    };

    /**
     * Works like postMessage, except that login is called directly on the calling thread and a
     * failed login is only removed, not logged.
     */
    public void postPicture(final File file, final String msg)
    {
        if(facebookConnector != null)
        {
            if(facebookConnector.getFacebook().isSessionValid())
                postPictureInThread(file, msg);
            else 
            {
                SessionEvents.AuthListener listener = 
                        new SessionEvents.AuthListener() {
                            public void onAuthSucceed() 
                            {
                                SessionEvents.removeAuthListener(this);
                                postPictureInThread(file, msg);
                            }
                            public void onAuthFail(String error) { SessionEvents.removeAuthListener(this); }
                        };
                SessionEvents.addAuthListener(listener);
                facebookConnector.login();
            }
        }
    }

    /**
     * The picture upload runs on a new background thread; any exception is logged.
     */
    protected void postPictureInThread(final File file, final String msg) 
    {
        Thread t = new Thread() 
        {
            public void run() 
            {
                try 
                {
                    facebookConnector.postPictureOnWall(file, msg);
                    mFacebookHandler.post(mUpdateFacebookNotification);
                }
                catch (Exception ex) 
                {
                    Log.e(FACEBOOK_TAG, "Error sending picture", ex);
                }
            }
        };
        t.start();
    }
    
    /**
     * Logs out of Facebook when a connector exists; both possible exceptions are only printed.
     */
    public void clearCredentials() 
    {
        if(facebookConnector != null)
        {
            try 
            {
                facebookConnector.getFacebook().logout(getApplicationContext());
            } 
            catch (MalformedURLException e) 
            {
                e.printStackTrace();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until initTwitter has created the manager.
     */
    public void postTweet(final String message)
    {
        if(m_twitter != null)
            m_twitter.postTweet(message, this);
    }

    /**
     * On first use, opens the main expansion zip for the current versionCode (patch version 0) and
     * registers it with APEZProvider; failures are silently ignored. Returns null when no zip
     * could be opened or reading the entry throws an IOException.
     */
    protected InputStream openInAPKExpansion(String filename)
    {
        if (expansionFile == null)
        {
            try {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                expansionFile = APKExpansionSupport
                        .getAPKExpansionZipFile(getApplicationContext(),
                                versionCode, 0);
                APEZProvider.setAPKZipFile(expansionFile);
            } catch (Exception e) {
            }
        }
        InputStream stream = null;
        try {
            if (expansionFile != null)
                stream = expansionFile.getInputStream(filename);
        } catch (IOException e) {
        }
        return stream;        
    }

    /**
     * Opens the expansion zip lazily, as openInAPKExpansion does. If the zip is still null, or the
     * descriptor lookup throws, the exception is printed and null is returned.
     */
    protected AssetFileDescriptor openFdInAPKExpansion(String filename)
    {
        AssetFileDescriptor assetFileDescriptor = null;

        if (expansionFile == null)
        {
            try {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                expansionFile = APKExpansionSupport
                        .getAPKExpansionZipFile(getApplicationContext(),
                                versionCode, 0);
                APEZProvider.setAPKZipFile(expansionFile);
            } catch (Exception e) {
            }
        }
        try
        {
            assetFileDescriptor = expansionFile.getAssetFileDescriptor(filename);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return assetFileDescriptor;
    }

    @Override
    public byte[] getObfuscationSalt() {
        return new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    @Override
    public String getPublicKey() {
        return GOOGLEPLAY_PUBLICKEY;
    }

    @Override
    public void onBillingChecked(boolean supported) {
        if (supported)
            Log.i("In-App Billing", "In-app billing supported");
        else
            Log.i("In-App Billing", "In-app billing NOT supported !");
    }

    @Override
    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        if(state == Transaction.PurchaseState.PURCHASED)
        {
            ShopManager.getInstance().getKey(itemId);
        }
    }
    
    @Override
    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
        String responseCode = response.toString();
        if(responseCode.equalsIgnoreCase("RESULT_OK"))
        {
            int itemCode = ShopManager.getInstance().getKey(itemId);
            BulkyEngineJNI.onItemBought(itemCode);
        }
        else
        {
            Log.e("In-App Billing", "Error during the transaction : " + responseCode);
        }
    }
    
    /**
     * Subtracts 1 before notifying the engine, so item 1 is reported as 0; onInAppItemPurchased
     * passes ids through unchanged.
     */
    public void onPixtelItemPurchased(int itemId)
    {
        BulkyEngineJNI.onItemBought(itemId - 1);
    }
    
    /**
     * Looks up the product name for the engine's item id, then starts the purchase for the current
     * store. Amazon stores the returned request id and the name in requestMap for
     * BulkyAmazonObserver. Google Play uses the billing base class. WildTangent reuses or creates
     * its client and binds it. SFR passes the numeric id to its helper. If store is null, nothing
     * happens.
     */
    public void buyItem(int itemId, int quantity)
    {
        String itemName = ShopManager.getInstance().getItems().get(itemId);
        if(ShopManager.store != null)
        {
            switch(ShopManager.store)
            {
                case AMAZON:
                    ShopManager.getInstance().requestMap
                    .put(PurchasingManager.initiatePurchaseRequest(itemName), itemName);
                    break;
                case GOOGLE_PLAY:
                    requestPurchase(itemName);
                    break;
                case WILDTANGENT:
                    if(m_WTclient == null) {
                        m_WTclient = new WTHelper(this, WTHelper.getItem(itemId));
                    } else {
                        m_WTclient.setItemName(WTHelper.getItem(itemId));
                    }
                    boolean bindSuccess = m_WTclient.bind();
                    // When binding fails, a dialog offers to open the download address from the
                    // no_games_app_download_url resource. The dialog is built here and shown on
                    // the UI thread.
                    if(!bindSuccess)
                    {
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // If no activity can open the link, the ActivityNotFoundException
                                // is swallowed and nothing is shown.
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    Uri u = Uri.parse(getString(R.string.no_games_app_download_url));
                                    i.setData(u);
                                    startActivity(i);
                                }
                                catch (ActivityNotFoundException ex) {
                                    // nothing can open the download link
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.no_games_app_dialog_message);
                        builder.setPositiveButton(R.string.no_games_app_button_text_yes, dialogListener);
                        builder.setNegativeButton(R.string.no_games_app_button_text_no, null);
                        final AlertDialog dialog = builder.create();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                    }
                    break;
                case SFR_SMS:
                    SFRHelper.getInstance().buyItem(itemId, this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the dialog builder for the runnable that shows it; each subclass supplies run().
     */
    abstract class AlertBuilderRunnable implements Runnable
    {
        public AlertDialog.Builder adb;

        public AlertBuilderRunnable(AlertDialog.Builder adb)
        {
            this.adb = adb;
        }
    }

    /**
     * Part of AdWhirlLayout.AdWhirlInterface; does nothing.
     */
    public void adWhirlGeneric() {}

    /**
     * The first call with visible=true creates the banner on the UI thread and pins it to the
     * bottom-left of the main layout. After that, calls only toggle its visibility between VISIBLE
     * and GONE, also on the UI thread. Hiding before the banner exists does nothing.
     */
    public void showBannerAds(boolean visible)
    {
        if(adWhirlLayout != null)
        {
            if(visible)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(adWhirlLayout.getVisibility() != View.VISIBLE)
                            adWhirlLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(adWhirlLayout.getVisibility() != View.GONE)
                            adWhirlLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
        else
        {
            if(visible)
            {
                try
                {
                    final Activity activity = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adWhirlLayout = new AdWhirlLayout(activity, ADWHIRL_KEY);
                            RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The banner is capped at 320x52 density-independent pixels, converted
                            // to pixels: at density 2.0 the limit is 640x104.
                            int diWidth = 320;
                            int diHeight = 52;
                            final float density = getResources().getDisplayMetrics().density;

                            adWhirlLayout.setAdWhirlInterface((AdWhirlLayout.AdWhirlInterface) activity);
                            adWhirlLayout.setMaxWidth((int) (diWidth * density));
                            adWhirlLayout.setMaxHeight((int) (diHeight * density));

                            adWhirlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            adWhirlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            m_mainLayout.addView(adWhirlLayout, adWhirlLayoutParams);
                        }
                    });
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void giftizMissionComplete()
    {
        if(!bGiftizEnabled)
            return;
    }

    public void showGiftizButton(boolean show)
    {
        if(!bGiftizEnabled)
            return;
    }

    /**
     * Plays a video-for-virtual-currency ad and tells the engine when it starts and finishes; the
     * reward itself arrives through BulkyV4VCListener.
     */
    public void showAdVideo()
    {
        if(bAdColonyEnabled)
        {
            m_videoAd.showV4VC(new AdColonyVideoListener()
            {
                @Override
                public void onAdColonyVideoStarted() {
                    BulkyEngineJNI.onVideoAdWillStart();
                }

                @Override
                public void onAdColonyVideoFinished() {
                    BulkyEngineJNI.onVideoAdWillFinish();
                }
            });
        }
    }

    /**
     * False whenever AdColony is disabled; otherwise the video ad's own readiness is returned.
     */
    public boolean isAdVideoReady()
    {
        if(bAdColonyEnabled)
            return m_videoAd.isReady();
        else
            return false;
    }

    /**
     * params is a flat list of key and value pairs, so {"level","3","mode","hard"} becomes
     * {level=3, mode=hard}. The length must be even, because an odd count reads past the end and
     * throws. A repeated key keeps its last value. A null params logs the event with no
     * parameters.
     */
    public void logFlurryEvent(String event, String[] params)
    {
        if(params != null)
        {
            Map<String, String> logParams = new HashMap<String, String>();
            for(int i = 0; i < params.length; i += 2)
                logParams.put(params[i], params[i+1]);
            FlurryAgent.logEvent(event, logParams);
        }
        else
        {
            FlurryAgent.logEvent(event);
        }
    }

    /**
     * On the UI thread, shows the Tapjoy offer wall if Tapjoy is enabled, otherwise the Metaps
     * one; onCreate leaves exactly one of the two enabled. A Metaps failure is only printed.
     */
    public void TapJoyShowOffers()
    {
        if(bTapjoyEnabled || bMetapsEnabled)
        {
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    if(bTapjoyEnabled)
                        TapjoyConnect.getTapjoyConnectInstance().showOffers();
                    else if(bMetapsEnabled)
                    {
                        try
                        {
                            Intent intent = MetapsFactory.getIntent(activity);
                            activity.startActivity(intent);
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Credits the engine only for a successful view with a positive amount.
     */
    private class BulkyV4VCListener implements AdColonyV4VCListener {           
        @Override
        public void onV4VCResult(boolean success, String name, int amount) {
            if (success && amount > 0)
                BulkyEngineJNI.onCurrencyRedeemed(amount);
        }
    }
    
    /**
     * Passes the id through unchanged; a cancellation is ignored.
     */
    public void onInAppItemPurchased(int itemId)
    {
        BulkyEngineJNI.onItemBought(itemId);
    }

    public void onInAppItemCanceled(int itemId)
    {}
    
    /**
     * Turns each successful Amazon purchase into an engine item code, using the name that buyItem
     * stored under the request id. The entry is removed afterwards, so a repeated response for the
     * same request does nothing. Unknown request ids and other statuses are ignored.
     */
    private class BulkyAmazonObserver extends BasePurchasingObserver
    {

        public BulkyAmazonObserver()
        {
            super(BulkyEngineActivity.this);
        }

        public void onPurchaseResponse(PurchaseResponse purchaseResponse)
        {
            switch(purchaseResponse.getPurchaseRequestStatus())
            {
            case SUCCESSFUL:
                String itemId = ShopManager.getInstance().requestMap.get(purchaseResponse.getRequestId());
                if(itemId != null)
                {
                    int itemCode = ShopManager.getInstance().getKey(itemId);
                    BulkyEngineJNI.onItemBought(itemCode);
                    ShopManager.getInstance().requestMap.remove(purchaseResponse.getRequestId());
                }
                break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Credits positive Metaps amounts to the engine and returns true from both callbacks.
     */
    protected class BulkyMetapsReceiver implements Receiver
    {
        @Override
        public boolean finalizeOnError(TapHistory tap) {
            return true;
        }

        @Override
        public boolean retrieve(int currencyAmount, TapHistory tap) {
            if (currencyAmount > 0)
                BulkyEngineJNI.onCurrencyRedeemed(currencyAmount);
            return true;
        }
    }
    
}

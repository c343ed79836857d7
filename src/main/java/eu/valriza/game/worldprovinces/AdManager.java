package eu.valriza.game.worldprovinces;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.DateFormats;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import ads.MessageBuilder;
import ads.StateChange;
import ads.StateEvent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdManager {
    // ===== Static constants =====
    private static long bannerRetryDelay = 45 * 1000L; // delay before retrying banner load after error
    private static long bannerRefreshDelay = 5 * 1000L; // delay before reloading the banner after showing an interstitial
    /**
     * Static and not final, so when initialize lowers it to one minute in test mode the change
     * holds for every instance in the process. It is passed to MessageBuilder.isScreenAdDue and
     * used for the countdowns in logAdStatistics.
     */
    private static long adCacheDuration = 1000 * 60 * 30; // 30 minutes, interval checked before loading an interstitial
    /**
     * Minimum gap between two interstitial load requests in loadInterstitial. Example: with a
     * request at 0 s, a call at 10 s is dropped and a call at 16 s goes ahead, since 16000 - 0 >
     * 15000.
     */
    private static long interstitialRequestInterval = 15 * 1000; // 15 seconds
    
    // ===== Core dependencies =====
    private Activity activity;                    // Host activity context
    private TMApplication application;       // Used for logging and the SDK init flag
    /**
     * Replaced on each showConsentDialog call; while it is null, canRequestAds returns false.
     */
    private ConsentManager consentForm;    // Consent dialog helper
    
    // ===== Listeners =====
    private AdEventListener eventListener = null;          // Event callback
    /**
     * When set, a consent result that allows ads calls this listener instead of configureAdMobSdk,
     * so the SDK is then not started by this class.
     */
    private ConsentListener consentListener = null;    // Consent status callback
    
    // ===== State flags =====
    private boolean testMode = false;                      // Enables test ad mode
    
    // ===== Ad containers and views =====
    private Display display = null;                     
    /**
     * Built by createBannerAd and set to null by destroyBanner; loadBannerAd loads nothing while
     * it is null.
     */
    private AdView adView = null;                   // Main banner view
    /**
     * Hidden when a banner load fails and shown when one succeeds; resumeBanner can swap it for a
     * new container.
     */
    private RelativeLayout bannerContainer = null;    // Parent layout
    
    // ===== Banner logic =====
    private long lastBannerShownTime = 0L;           // Time of the last successful banner load
    /**
     * Set at the start of every loadBannerAd call, whether or not a view is then loaded.
     */
    private long lastBannerLoadTime = 0L;            // Time of the last banner load request
    /**
     * setBannerSize maps 1 to BANNER, 2 to LARGE_BANNER and 3 to LEADERBOARD; any other value
     * falls back to BANNER.
     */
    private int bannerSizeType = 0;                      // Selected banner size
    /**
     * Reset only when the sixth failure in a row schedules a retry, or when showInterstitial
     * schedules a banner reload.
     */
    private long bannerErrorCount  = 0L;  // Number of sequential errors when loading a banner
    private long bannerFailCount  = 0L;   // Total number of errors when loading a banner
    private long bannerLoadCount  = 0L;   // Number of unique loads banner (status = LOADED)
    private BannerStatus bannerStatus = BannerStatus.UNDEFINED;      // Last operation name
    
    // ===== Interstitial logic =====
    private InterstitialAd interstitialAd = null;    // Loaded interstitial
    private InterstitialStatus interstitialStatus = InterstitialStatus.UNDEFINED;    // Last operation name
    private long interstitialLoadedTime = 0L;          // Load interstitial timestamp
    private long interstitialShownTime = 0L;          // Last time when interstitial was shown
    private long lastInterstitialRequestTime  = 0L;  // The last time an interstitial was requested
    private long interstitialLoadCount  = 0L;  // Number of unique loads interstitial (status = LOADED)
    
    // ===== Lifecycle and init guards =====
    private boolean initialized = false;
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);
   
    // ===== Logging =====
    private void logMessage(String message, int code) {
        // application is assigned in initialize (or showConsentDialog with a non-null activity);
        // any logging call made before that throws NullPointerException.
        application.getGameState().addLogEntry(message, code);
    }

    /**
     * Called synchronously from notifyAdEvent, before the event is logged, on whatever thread
     * delivered the SDK callback.
     */
    public interface AdEventListener {
        void onAdEvent(StateEvent event, StateChange eventType);
    }
    
    /**
     * toString returns the stored name, which here always matches the constant's own name.
     */
    public enum BannerStatus {
        UNDEFINED("UNDEFINED"),
        STARTED("STARTED"),
        CLOSED("CLOSED"),
        FAILED_TO_LOAD("FAILED_TO_LOAD"),
        IMPRESSION("IMPRESSION"),
        OPENED("OPENED"),
        LOADED("LOADED"),
        CLICKED("CLICKED");

        private String sName;

        BannerStatus(String sName) {
            this.sName = sName;
        }

        @Override
        public String toString() {
            return sName;
        }
    }
    
    public enum InterstitialStatus {
        UNDEFINED,
        STARTED,
        LOADED,
        FAILED_TO_LOAD,
        OPENED,
        DISMISSED_FULL_SCREEEN_CONTENT,
        FAILED_TO_SHOW_FULL_SCREEN_CONTENT
    }
    
    /**
     * Fired by showConsentDialog when consent allows ads, and also when the consent request fails
     * and ads still cannot be requested.
     */
    public interface ConsentListener {
        void onConsentReady();
    }
    
    /**
     * isTablet evaluates only DEVICE_TYPE, the single constant; any other input would leave its
     * result false.
     */
    public enum DeviceCategory {
        DEVICE_TYPE
    }
    
    
    /**
     * Stores the host activity, display, container and test flag, resolves the banner size, then
     * starts the consent flow, which in turn may start the SDK. Any exception is caught and
     * dropped, so the method always returns normally, possibly with only part of this state set.
     */
    public void initialize(Activity activity, Display display, 
        RelativeLayout bannerContainer, boolean testModeOn, int bannerSizeType) {
        try {
            application = (TMApplication) activity.getApplication();
            this.activity = activity;
            this.display = display;
            this.bannerContainer = bannerContainer;
            this.testMode = testModeOn;
            // Test mode shortens the interstitial gate to one minute; the static field stays
            // changed for the rest of the process.
            if (testModeOn) {
                adCacheDuration = 60 * 1000L;            
            }
            logMessage("$TECH ONCREATE START initializeMobileAdsSdk=", 4 );
               
            if (bannerSizeType == 0) {
                // Cycle through the banner sizes allowed for this device
                PrefsStore ps = new PrefsStore(activity);
                int lastBannerSizeType = ps.getIntPref(PrefsStore.admobBannerLastSeen);
                int maxBannerSizeType = isTablet(activity, DeviceCategory.DEVICE_TYPE) 
                        ? 3
                        : 2;
                // Worked example: on a phone the maximum is 2, so a stored 0 becomes 1, 1 becomes
                // 2 and 2 wraps to 1; on a tablet 2 becomes 3 and 3 wraps to 1.
                this.bannerSizeType = lastBannerSizeType < maxBannerSizeType
                        ? ++lastBannerSizeType
                        : 1;
                MessageBuilder.saveBannerSizeType(activity, this.bannerSizeType);
            } else {
                this.bannerSizeType = bannerSizeType;
            }
            
          
            // Request consent and start ads when allowed
            showConsentDialog(null);
           
            logMessage("$TECH ONCREATE END isCanRequestAds=" + this.canRequestAds(), 4 );
            
        } catch(Exception e) {
            
        }
    }
    
    public void setEventListener(AdEventListener listener) {
        this.eventListener = listener;
    }
    
    public void setConsentListener(ConsentListener listener) {
        this.consentListener = listener;
    }
    
    /**
     * Always returns Boolean.TRUE; there is no condition behind it.
     */
    public Boolean isAdsEnabled() {
        return Boolean.TRUE;
    }
    /**
     * The first call for an application object starts MobileAds.initialize on a new thread and
     * leaves banner and interstitial loading to MobileAdsInitCallback. Any later call, for example
     * after a second consent callback or with a new activity, skips the SDK start and creates and
     * loads ads directly on the caller's thread.
     */
    public void configureAdMobSdk() {
        try {
            logMessage("$TECH ADM configureAdMobSDK isCanRequestAds=" + this.canRequestAds(), 4 );
       
            // getAndSet is atomic, so even when calls race only one caller sees false and starts
            // initialization.
            if (!application.initStarted.getAndSet(true)) {
                new Thread(
                    () -> {
                        MobileAds.initialize(
                            activity.getApplicationContext(),
                            new MobileAdsInitCallback(this));
                    }
                ).start();
            } else {
                // AdMob SDK already initialized → load immediately
                createBannerAd(false);
                // With reCreate false, an existing adView is reused, so this only reattaches and
                // reloads it.
                loadBannerAd();
                loadInterstitial();
                logMessage("$TECH ADM createAdMobBaner", 4 );
            }
        } catch(Exception e) {

        }
    }
    
    /**
     * Does nothing while adView is null. Otherwise it removes the banner view and then any
     * remaining children, so the container ends up empty.
     */
    private void removeBannerViews() {
        // Remove existing ad views from the container
        if (this.adView != null) {
            if (this.bannerContainer.getChildCount() > 0  && this.adView != null) {
                this.bannerContainer.removeView(this.adView);
            }
            if (this.bannerContainer.getChildCount() > 0) {
                this.bannerContainer.removeAllViews();
            }
        }
    }
    
    /**
     * With reCreate false an existing adView is reused as is. With true it is released through destroy()
     * and rebuilt. The listener and size are set only on a freshly built view.
     */
    private void createBannerAd(boolean reCreate) {
       try {
            logMessage("$BAD createAdMobBaner=start", 1 );
       
            // Without a container no view is built, and loadBannerAd later skips the load as well.
            if (this.bannerContainer != null) {
                try {
                    // Remove and destroy existing ad view if it exists
                    if (this.adView != null && reCreate) {
                        this.adView.destroy();
                        this.adView = null;
                    }

                    // Check if ad view already exists and is valid
                    boolean adViewValid = false;
                    if (this.adView != null) {
                        adViewValid  = true;
                    }

                    // Initialize the AdView if it is not valid or doesn't exist
                   
                    if (!adViewValid) {     
                        logMessage("$BAD new AdView=start", 1 );
                        // Built on the application context rather than the activity, so the view
                        // does not hold the activity that created it.
                        this.adView = new AdView(this.activity.getApplicationContext());

                        // Set AdListener to handle ad events
                        this.adView.setAdListener(new AdListener() {
                        
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {// Called when an ad fails to load
                   
                                bannerStatus = BannerStatus.FAILED_TO_LOAD;
                                bannerContainer.setVisibility(View.GONE);
                                notifyAdEvent(StateEvent.B_BANER, StateChange.B_NOT_FILLED, loadAdError.getMessage());
                                bannerFailCount++;
                                bannerErrorCount++;
                                logMessage( "$BAD onAdFailedToLoad amsBanerLocalErrorLoadCount="+String.valueOf(bannerErrorCount ), 1 );
                                if (bannerErrorCount  > 5) {
                                    logMessage( "$BAD start loadAdBaner after error load", 1 );
                                    bannerErrorCount = 0;
                                    // Posted to the main looper because the banner view must be
                                    // touched on the UI thread; consent is checked again at run
                                    // time, since it may have been withdrawn during the delay.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (canRequestAds()) {
                                                loadBannerAd();
                                            }
                                        }
                                    }, bannerRetryDelay);
                                }   
                            }
                            @Override
                            public void onAdClosed(){
                                bannerStatus = BannerStatus.CLOSED;
                            }
                            @Override
                            public void onAdImpression(){
                                
                                bannerStatus = BannerStatus.IMPRESSION;
                            }
                            @Override
                            public void onAdOpened(){
                                bannerStatus = BannerStatus.OPENED;
                            }
                            @Override
                            public void onAdLoaded() {// Called after an ad is loaded
                                bannerStatus = BannerStatus.LOADED;
                                bannerLoadCount ++;
                                bannerContainer.setVisibility(View.VISIBLE);
                                lastBannerShownTime = DateFormats.getCurrentTimeMillis();
                                notifyAdEvent(StateEvent.B_BANER, StateChange.A_LOADED, "");
                            }
                            @Override
                            public void onAdClicked(){
                                bannerStatus = BannerStatus.CLICKED;
                            }
                        });
                        // Runs only for a freshly built view, applying the size type chosen in
                        // initialize.
                        setBannerSize();
                    }
                } catch(Exception e) {
                }
            } else {
                if (this.bannerContainer != null) {
                    this.bannerContainer.setVisibility(View.GONE);
                }
            }
            logMessage("$BAD createAdMobBaner=end", 1 );
        } catch(Exception e) {
        }
    }
    
    /**
     * Both branches return the same plain request. In test mode the call has a global side effect:
     * MobileAds.setRequestConfiguration registers two test device IDs, the second being the
     * uppercase MD5 hex of this device's Android ID.
     */
    private AdRequest buildAdRequest() {
        if (testMode) {
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            testDeviceIds.add(md5Hex(AppMethods.getAndroidId(
                this.activity.getApplicationContext())).toUpperCase());
            RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build();
            MobileAds.setRequestConfiguration(configuration);
            return new AdRequest.Builder().build();
        } else {
            return new AdRequest.Builder().build();
        }
    }
    /**
     * Computes the physical screen diagonal in inches from pixels divided by dots per inch.
     * Example: 1200 x 1920 px at 240 dpi gives 5 x 8 in, a diagonal of about 9.43, so true; 1080 x
     * 1920 px at 440 dpi gives about 2.45 x 4.36 in, a diagonal of about 5.0, so false. Any
     * exception yields false.
     */
    private static boolean isTabletSized(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float height = metrics.heightPixels / metrics.ydpi;
            float width = metrics.widthPixels / metrics.xdpi;
            double diagonal = Math.sqrt((width * width) + (height * height));
            if (diagonal >= 7) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True only when the configuration reports a large or extra-large layout and the physical
     * diagonal is at least 7 inches; an exception prints its trace and gives false.
     */
    public static boolean isTablet(Context context, DeviceCategory deviceCategory) {
        boolean result = false;
        try {
            if (deviceCategory == DeviceCategory.DEVICE_TYPE) {
                result = (isLargeScreen(context)
                        && isTabletSized(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    /**
     * The due check is delegated to MessageBuilder.isScreenAdDue with the current adCacheDuration;
     * an exception there is logged and treated as not due.
     */
    private boolean shouldShowInterstitial() {
        boolean retBool = false;
        try {
            retBool = MessageBuilder.isScreenAdDue(
                activity.getApplicationContext(), 
                false,
                adCacheDuration);
                
            if (retBool) {
                logMessage("$SAD is load screen T act.=", 2);
            } else {
                logMessage("$SAD is load screen F act.=", 2);
            }
        } catch (Exception e) {
            logMessage("$SAD Exception screen=" + e.getMessage(), 2);
        } 
        return retBool;
    }

    /**
     * Masks the size bits out of screenLayout; since SMALL < NORMAL < LARGE < XLARGE, both LARGE
     * and XLARGE pass the >= test.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    /**
     * A request is sent only when MessageBuilder reports that an interstitial is due and more than
     * interstitialRequestInterval has passed since the previous request. The result arrives later
     * in InterstitialLoadCallback, so the STARTED status and D_LOAD event set below describe a
     * request in flight, not a loaded ad. Any exception is swallowed.
     */
    private void loadInterstitial() {
        try {
            logMessage("$SAD loadInterstitial=A", 2 );

            if (this.shouldShowInterstitial()) {
                long currentTime = DateFormats.getCurrentTimeMillis();
                if ((currentTime - this.lastInterstitialRequestTime) > interstitialRequestInterval) {
                     // Same test-device setup as buildAdRequest, applied globally before the
                     // interstitial request is built.
                     if (testMode) {
                        List<String> testDeviceIds = new ArrayList<>();
                        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
                        testDeviceIds.add(md5Hex(AppMethods.getAndroidId(
                            this.activity.getApplicationContext())).toUpperCase());
                        RequestConfiguration configuration =
                            new RequestConfiguration.Builder()
                                .setTestDeviceIds(testDeviceIds)
                                .build();
                        MobileAds.setRequestConfiguration(configuration);
                    }
                    // Stamped before the asynchronous load starts, so repeated calls within the
                    // interval are dropped even while the first load is still pending.
                    this.lastInterstitialRequestTime = DateFormats.getCurrentTimeMillis();
                    logMessage("$SAD loadInterstitial=B", 2 );
                    // The worker thread only builds the AdRequest; InterstitialAd.load itself is
                    // posted back to the UI thread through runOnUiThread.
                    new Thread(() -> {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        activity.runOnUiThread(() -> {
                            InterstitialAd.load(
                                    this.activity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                                    adRequest,
                                    new InterstitialLoadCallback(this));
                        });
                    }).start();
                    notifyAdEvent(StateEvent.C_SCREEN, StateChange.D_LOAD, "");
                    this.interstitialStatus = InterstitialStatus.STARTED;
                }
            }
        } catch(Exception e) {}
    }
    
    
    // Forward an ad event to the listener and log it
    private void notifyAdEvent(StateEvent eventType, StateChange eventValue, String info) {
        
        String sType =  "";
        int pLevel = 0;
        if (this.eventListener != null) {
            this.eventListener.onAdEvent(eventType, eventValue);
        }
        if (eventType == StateEvent.B_BANER) {
            sType = "BAD"; 
            pLevel = 1;
        } else  
        if (eventType == StateEvent.C_SCREEN) {
            sType = "SAD"; 
            pLevel = 2;
        }
        logMessage("$" + sType+ "=" + eventType.toString() + " " + eventValue.toString()+ " m=" + info, pLevel);
    }
    
    /**
     * Does nothing while adView is null; every case uses the same banner ad unit and differs only
     * in size.
     */
    private void setBannerSize() {
        if (this.adView != null) {
            switch (this.bannerSizeType) {   
                case 1:
                    this.adView.setAdSize(AdSize.BANNER);
                    this.adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                    break;
                case 2:
                    this.adView.setAdSize(AdSize.LARGE_BANNER);
                    this.adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                    break;
                case 3:
                    this.adView.setAdSize(AdSize.LEADERBOARD);
                    this.adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                    break;
                default:
                    this.adView.setAdSize(AdSize.BANNER);
                    this.adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            }
        }
    }
    
    public void clearInterstitial() {
        // Dropping the reference makes the next showInterstitial request a new load instead of
        // showing this ad.
        if (this.interstitialAd != null) {
            try {
                this.interstitialAd = null;
            } catch (Exception e) {
                
            }
        }
    }
 
    public boolean canRequestAds() {
        // False until showConsentDialog has created consentForm; each call is logged at level 4
        // with "1", "0", or "?" when no form exists yet.
        boolean canRequest = false;
        String sMsg = "?";
        if (this.consentForm != null) {
            canRequest = consentForm.canRequestAds();
            sMsg = canRequest ? "1" : "0"; 
        }
        logMessage("$TECH isCanRequestAds=" + sMsg, 4 );    
        return canRequest;
    }
    
    public void loadBannerAd() {
        // Order matters: status and time are stamped, the request is built (with the test-mode
        // side effect), the container is emptied, the view is detached from any other parent,
        // reattached and loaded. With no adView, only the stamps and the request are made.
        if (this.bannerContainer != null) {
            logMessage("$BAD loadAdBaner=start", 1 );
            this.bannerStatus = BannerStatus.STARTED;
            this.lastBannerLoadTime = DateFormats.getCurrentTimeMillis();
            AdRequest adRequest = this.buildAdRequest();
           
            this.removeBannerViews();
        
            if (this.adView != null) {
               
                // An Android View can have only one parent, and addView throws
                // IllegalStateException otherwise, so a view left in an old container is detached
                // first.
                if (this.adView.getParent() != null) {
                    // get parent
                    ViewGroup parent = (ViewGroup)this.adView.getParent();
                    parent.removeView(this.adView);
                }
                
                this.bannerContainer.addView(this.adView);

                logMessage("$BAD loadAdBaner=load start", 1 );     
               
                this.adView.loadAd(adRequest);
                logMessage("$BAD loadAdBaner=load end", 1 );    
            }
        }
    }
      
    /**
     * Each call builds a new BANNER-sized AdView for the given layout, destroys the tagged one it
     * replaces and loads the new one; the size type only selects the ad unit. It returns early
     * when the main banner container has not been set, even though that container is not used
     * here.
     */
    public void loadListViewBannerAd(LinearLayout layoutView, Integer bannerSizeType) {
        if (this.bannerContainer == null) {
            return ;
        }
        logMessage("$BLVAD loadAdBanerForListView=load start", 1 );   
        AdView listViewAdView = new AdView(this.activity.getApplicationContext());
       
        listViewAdView.setTag("ads_item");
        listViewAdView.setAdSize(AdSize.BANNER);
        if (bannerSizeType == 1) {
            listViewAdView.setAdUnitId("YOUR_LIST_BANNER_AD_UNIT_ID_1");
        } else        
        if (bannerSizeType == 2) {
            listViewAdView.setAdUnitId("YOUR_LIST_BANNER_AD_UNIT_ID_2");
        } else 
        if (bannerSizeType == 3) {
            listViewAdView.setAdUnitId("YOUR_LIST_BANNER_AD_UNIT_ID_3");
        }
        
        listViewAdView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
       
        // The old view is found by its tag before removeAllViews so it can be destroyed instead of
        // only being detached.
        View oldAdView = layoutView.findViewWithTag("ads_item");
        if (oldAdView instanceof AdView) ((AdView) oldAdView).destroy();
        layoutView.removeAllViews();
        layoutView.addView(listViewAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Visibility follows the result, so a row whose load fails collapses instead of leaving an
        // empty gap.
        listViewAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                layoutView.setVisibility(View.GONE);
                logMessage("$BLVAD onAdFailedToLoad=" + adError.getMessage(), 1);
            }
            @Override
            public void onAdLoaded() {
                layoutView.setVisibility(View.VISIBLE);
                logMessage("$BLVAD onAdLoaded", 1);
            }
        });
        listViewAdView.loadAd(adRequest);   
    }
    
    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex digits,
     * padding each byte to two digits: 0x0A becomes "a", then "0a". Returns an empty string if MD5
     * is unavailable; callers uppercase the result.
     */
    public final String md5Hex(final String s) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                String s1 = Integer.toHexString(aByte & 0xFF);
                while (s1.length() < 2) {
                    s1 = "0" + s1;
                }
                sb.append(s1);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
  
  
    /**
     * A non-null newActivity only replaces the application object; the ConsentManager is still
     * built on this.activity. Ads are started or the listener notified both from the asynchronous
     * consent callback and right after the request, so a status that is already granted takes
     * effect without waiting. That means configureAdMobSdk or onConsentReady may run twice, and
     * the initStarted flag keeps the SDK start to one.
     */
    public void showConsentDialog(Activity newActivity) {
        if (newActivity != null) {
            application = (TMApplication) newActivity.getApplication();
        }
        logMessage("$TECH showConsetInformationDialog=START", 4 );
        
  
        // See status of consent, ask gdpr
        this.consentForm = new ConsentManager(this.activity);
        this.consentForm.requestConsent(error -> {
            // When the consent request reports an error and ads still cannot be requested, the
            // listener is told consent handling is finished, so the caller does not wait forever.
            if (error != null) {
                // Consent not obtained in current session.
                if (!this.canRequestAds()) {
                    if (this.consentListener != null) {
                        this.consentListener.onConsentReady();                    
                    }
                }
            }
            if (this.canRequestAds()) {
                if (this.consentListener == null) {
                    this.configureAdMobSdk();
                } else {
                    this.consentListener.onConsentReady();
                }
            }
        });
        logMessage("$TECH showConsetInformationDialog=" + canRequestAds()
        + " = " + (this.consentListener == null), 4 );
   
        // If we can request ads, initialize the SDK
        if (this.canRequestAds()) {
            if (this.consentListener == null) {
                this.configureAdMobSdk();
            } else {
                this.consentListener.onConsentReady();
            }
        }
    }
    
    /**
     * Does nothing before the consent flow has run; a form error is only shown to the user as a
     * short toast.
     */
    public void showPrivacyOptions() {
        if (this.consentForm == null) {
            return ;
        }
        
        this.consentForm.showPrivacyOptionsForm(this.activity, formError -> {
            if (formError != null) {
                Toast.makeText(this.activity, formError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
   
    /**
     * The view is detached, released through destroy() and then cleared, so loadBannerAd does nothing
     * until createBannerAd runs again. The interstitial is cleared only when a banner view exists.
     */
    public void destroyBanner() {
        if (this.adView != null) {
            try {
                this.removeBannerViews();
                this.adView.destroy();
                this.adView = null;
                clearInterstitial();
            } catch(Exception e) {
                
            }
        }
    }
    
    /**
     * Forwards to the SDK view; resumeBanner later calls adView.resume to undo it.
     */
    public void pauseBanner() {
        if (this.adView != null) {
            try {
                this.adView.pause();
            } catch(Exception e) {
              
            }
        }
    }

    /**
     * Activity and container are compared by reference. When either changed, the old container is
     * emptied, the new ones are stored and the existing view is loaded into the new container if
     * consent allows. The view is then resumed, and if consent is still missing the consent flow
     * runs again on the new activity. Exceptions are swallowed.
     */
    public void resumeBanner(Activity newActivity, RelativeLayout newBannerContainer) {
        try {
           
            if (this.activity != newActivity
                || this.bannerContainer != newBannerContainer) {
                this.removeBannerViews();
                this.activity = newActivity;
                this.bannerContainer  = newBannerContainer;
                if (this.canRequestAds()) {
                    this.loadBannerAd();
                }
            }
            
            if (this.adView != null) {
                this.adView.resume();
            }
            if (!this.canRequestAds()) {
                // forced show consent dialog
                this.showConsentDialog(null);
            }
        } catch (Exception e) {
           
        }
    }
    
    /**
     * Only swaps the reference; the banner stays in its current container until resumeBanner or
     * loadBannerAd moves it.
     */
    public void setActivity(Activity newActivity) {
        this.activity = newActivity;
    }

    // ===== Access for the SDK callback classes =====
    static Activity getActivity(AdManager adManager) {
        return adManager.activity;
    }

    static long getInterstitialLoadCount(AdManager adManager) {
        return adManager.interstitialLoadCount;
    }

    static void setInterstitialAd(AdManager adManager, InterstitialAd interstitialAd) {
        adManager.interstitialAd = interstitialAd;
    }

    static void setInterstitialLoadCount(AdManager adManager, long interstitialLoadCount) {
        adManager.interstitialLoadCount = interstitialLoadCount;
    }

    static void setInterstitialLoadedTime(AdManager adManager, long interstitialLoadedTime) {
        adManager.interstitialLoadedTime = interstitialLoadedTime;
    }

    static void setInterstitialStatus(AdManager adManager, InterstitialStatus interstitialStatus) {
        adManager.interstitialStatus = interstitialStatus;
    }

    static void logAdMessage(AdManager adManager, String message, int code) {
        adManager.logMessage(message, code);
    }

    static void createBannerAdSafely(AdManager adManager, boolean reCreate) {
        adManager.createBannerAd(reCreate);
    }

    static void requestInterstitial(AdManager adManager) {
        adManager.loadInterstitial();
    }

    static void notifyAdEventStatic(AdManager adManager, StateEvent eventType, StateChange eventValue, String info) {
        adManager.notifyAdEvent(eventType, eventValue, info);
    }
    
    /**
     * Returns true only when an interstitial was stored at call time; otherwise it requests a load
     * and returns false. In both cases it then checks whether the banner needs a refresh.
     */
    public boolean showInterstitial() {
        boolean retBool = false;
        try {   
            if (this.interstitialAd != null) {
                retBool = true;
                this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The reference is cleared once the ad is on screen so it is never shown
                        // twice; marking it through MessageBuilder.markScreenAdShown feeds the due
                        // check used by shouldShowInterstitial.
                        interstitialAd = null;
                        interstitialStatus = InterstitialStatus.OPENED;
                        interstitialShownTime = DateFormats.getCurrentTimeMillis();
                        MessageBuilder.markScreenAdShown(activity);
                        notifyAdEvent(StateEvent.C_SCREEN, StateChange.C_SHOW_SCREEN, "");
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialStatus = InterstitialStatus.DISMISSED_FULL_SCREEEN_CONTENT;
                        notifyAdEvent(StateEvent.C_SCREEN, StateChange.B_NOT_FILLED, "");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialStatus = InterstitialStatus.FAILED_TO_SHOW_FULL_SCREEN_CONTENT;
                        notifyAdEvent(StateEvent.C_SCREEN, StateChange.B_NOT_FILLED, adError.getMessage());
                    }
                });
                this.interstitialAd.show(this.activity);
                // The listener sees C_SHOW_SCREEN here and again when onAdShowedFullScreenContent fires.
                notifyAdEvent(StateEvent.C_SCREEN, StateChange.C_SHOW_SCREEN, "");
            } else {
                this.loadInterstitial();
            }
           
            long currentTime = DateFormats.getCurrentTimeMillis();
            long interstitialDelta = 150000L; // 2.5 min
            long bannerDelta = 45000L; // 45 sec
           
            // Example: with the last banner loaded and requested at 0 s, a call at 200 s passes
            // both tests (200 > 150 and 200 > 45) and schedules a reload for 205 s; a call at 100
            // s fails the first test and does nothing.
            if ((currentTime - this.lastBannerShownTime) > interstitialDelta 
                && ((currentTime - this.lastBannerLoadTime) > bannerDelta)
                    ) {
                logMessage( "$BAD start loadAdBaner after showInterstitial", 1 );
                bannerErrorCount = 0;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (canRequestAds()) {
                            loadBannerAd();
                        }
                    }
                }, bannerRefreshDelay);
            }
            
        } catch (Exception e) {

        }
        return retBool;
    }
   
    /**
     * Logs one level-4 line with countdowns in whole seconds and the banner and interstitial
     * counters. Each countdown is the interval minus the time elapsed, so it goes negative once
     * the interval has passed. Example: with 15000 ms and the last request 5000 ms ago, sfl =
     * 10000 / 1000 = 10; with 16500 ms elapsed, -1500 / 1000 truncates to -1.
     */
    public void logAdStatistics(Activity activity) {
        String sfl, ssa, sls, blf, slf, amsLoad;
        
        long sflInterval = (interstitialRequestInterval 
            - (DateFormats.getCurrentTimeMillis() - this.lastInterstitialRequestTime));
        sfl = "sfl=" + AppMethods.longToString(sflInterval / 1000);
        
        // ssa counts down from the value stored under PrefsStore.admobLastSeen, while sls below
        // counts from this instance's own interstitialShownTime.
        long adCacheIntervalA = (adCacheDuration
            - (DateFormats.getCurrentTimeMillis() - new PrefsStore(this.activity).getLongPref(PrefsStore.admobLastSeen)));
        ssa = "ssa=" + AppMethods.longToString((adCacheIntervalA / 1000));
        
        long adCacheIntervalB = (adCacheDuration    
            - (DateFormats.getCurrentTimeMillis() - this.interstitialShownTime));
        sls = "sls=" + AppMethods.longToString((adCacheIntervalB / 1000));
        
        blf = "blf=" + DateFormats.formatTime(this.lastBannerLoadTime) 
            + ",bll=" + DateFormats.formatTime(this.lastBannerShownTime);
            
        slf = "slf=" + DateFormats.formatTime(this.lastInterstitialRequestTime) 
            + ",sll=" + DateFormats.formatTime(this.interstitialLoadedTime)
            + ",sls=" + DateFormats.formatTime(this.interstitialShownTime);

         amsLoad = "BGL_OK=" + AppMethods.longToString(this.bannerLoadCount) 
            + ",BGL_ER=" + AppMethods.longToString(this.bannerFailCount) 
            + ",BLL_ER=" + AppMethods.longToString(this.bannerErrorCount) 
            + ",SGL_OK=" + AppMethods.longToString(this.interstitialLoadCount);
         
        logMessage("$STAT=" + sfl + " " + ssa + " " + sls
            + " " + blf + " " + slf + " " + amsLoad, 4 );
    }
}

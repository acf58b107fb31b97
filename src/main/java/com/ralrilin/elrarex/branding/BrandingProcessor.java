/*
 * Applies a brand's wallpapers to the device. processBranding checks which screens and
 * orientations the brand's wallpapers cover, then hands each one to WallpaperDownloader. The
 * outcome of each download sets the lock screen bitmap and the home screen path entries, and is
 * then passed to a per-wallpaper callback that reports to the caller's WallpaperCallback. The
 * fields completedCount and wallpaperFailed are shared by all these callbacks: the caller gets at
 * most one failure report, and gets overall success only when the completed count equals the list
 * size and no failure has been reported.
 */
package com.ralrilin.elrarex.branding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ralrilin.elrarex.models.device_template.blueprint.Brand;
import com.ralrilin.elrarex.models.device_template.blueprint.Wallpaper;
import com.ralrilin.elrarex.tasks.WallpaperDownloader;
import com.ralrilin.elrarex.utils.DisplayUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.elrarex.R;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;

import java.util.List;

public class BrandingProcessor {

    private final Brand brand;
    private final Context context;
    /**
     * Passed to DisplayUtils.setLockScreenWallpaper, and also lets a failed lock screen step still
     * count as success when a download finishes.
     */
    private final boolean lockScreenAllowed;
    /**
     * When true, screens that no brand wallpaper covers are left as they are instead of being
     * reset to defaults.
     */
    private final boolean preserveDefaults;
    private final WallpaperCallback callback;
    /**
     * Latches true on the first reported failure, which silences later failure reports and the
     * final success report.
     */
    private boolean wallpaperFailed = false;
    /**
     * Counts wallpapers whose handling has ended: a successful download, a final failure after
     * retries, or a blank URL or ID. A null wallpaper is not counted.
     */
    private int completedCount = 0;

    /**
     * The builder getters return Boolean, which is unboxed into the primitive fields here. The
     * builder's own fields are primitive, so they default to false.
     */
    public BrandingProcessor(Builder builder) {
        this.brand = builder.getBrand();
        this.context = builder.getContext();
        this.lockScreenAllowed = builder.getLockScreenAllowed();
        this.preserveDefaults = builder.getPreserveDefaults();
        this.callback = builder.getCallback();
    }

    /**
     * Renders the bundled gradient drawable to a bitmap and gives it to DisplayUtils as the lock
     * screen wallpaper.
     */
    private void applyDefaultGradient() {
        Drawable defaultLockScreenWallpaper = ContextCompat.getDrawable(context, R.drawable.selvarex_gradient);
        Bitmap lockScreenBitmap = DisplayUtils.drawableToBitmap(defaultLockScreenWallpaper);
        DisplayUtils.setLockScreenWallpaper(context, lockScreenBitmap, this.lockScreenAllowed);
    }

    /**
     * Puts empty strings under both default wallpaper path keys on editors of the
     * currentAppDetails preferences.
     */
    private void clearStoredWallpaperPaths(){
        SharedDataWrapper defaultWallPaperSharedPreferences = PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE);
        defaultWallPaperSharedPreferences.edit().putString("defaultPortraitWallpaperPath","");
        defaultWallPaperSharedPreferences.edit().putString("defaultLandscapeWallpaperPath","");
    }

    /**
     * A null wallpaper reports false without touching completedCount. A blank URL or ID counts as
     * completed and reports true, so that entry does not hold back the overall success check.
     */
    private void downloadWallpaper(final Wallpaper wallpaper, WallpaperCallback callback) {
        if (wallpaper == null) {
            Logger.debug("BrandingProcessor", "downloadAndSetWallpapers: wallpaper is null" );
            callback.onResult(false, "wallpaper object is null");
        }else{
            final String wallpaperUrl = wallpaper.getUrl();
            final String wallPaperId = wallpaper.getWallpaper();
            if(TextUtils.isEmpty(wallpaperUrl) || TextUtils.isEmpty(wallPaperId)){
                Logger.debug("BrandingProcessor", "downloadAndSetWallpapers: Null URL or ID");
                completedCount++;
                callback.onResult(true, "No wallpapers found.");
            }else{
                // retryCount lives in this one listener, and every retry passes the same listener
                // (this) to a new downloader, so the count carries over between attempts. Failures
                // at counts 0, 1 and 2 trigger retries, and the failure at count 3 gives up, which
                // makes four attempts in all.
                new WallpaperDownloader(context, wallpaper, new WallpaperDownloader.DownloadListener(){
                    int retryCount = 0;
                    @Override
                    public void onResult(boolean success, String path) {
                        if (success) {
                            completedCount++;
                            Logger.debug("BrandingProcessor", "Wallpaper Downloader: Success");
                            // Both screen steps run whatever the other's result, and the lock
                            // screen is set first.
                            boolean lockScreenOk = setLockScreenWallpaper(wallpaper, path);
                            boolean homeScreenOk = setHomeScreenWallpaper(wallpaper,path);

                            // Success needs the home screen step and either the lock screen step
                            // or lockScreenAllowed. For example, homeScreenOk true and
                            // lockScreenOk false reports success if lockScreenAllowed is true, and
                            // failure if it is false.
                            if(homeScreenOk && (lockScreenOk || lockScreenAllowed)){
                                Logger.debug("BrandingProcessor", "downloadAndSetWallpapers: success: "+ wallPaperId);
                                callback.onResult(true,path);
                            }else{
                                Logger.debug("BrandingProcessor", "downloadAndSetWallpapers: failure: "+ wallPaperId);
                                callback.onResult(false,path);
                            }
                        } else {
                            Logger.debug("BrandingProcessor", "Wallpaper Downloader: Failure " +
                                    "Retry count  "+retryCount );
                            if(retryCount < 3) {
                                retryCount++;
                                // Each retry is started from the IO executor rather than directly
                                // inside this callback.
                                ExecutorUtils.runIo(() -> {
                                            new WallpaperDownloader(context, wallpaper, this).start();
                                        }
                                );
                            }else{
                                // A download that fails after every retry still counts as
                                // completed, and its failure is logged before it is reported.
                                completedCount++;
                                LoggerKt.logFailure("Failed to download wallpaper, reason: " + path,
                                        FailureEvents.handledRuntimeExceptionFailure("BrandingProcessor", "Branding", "Wallpaper"));
                                callback.onResult(false,path);
                            }
                        }
                    }
                }).start();
            }
        }
    }


    private void installWallpapers() {
        if (brand != null && brand.getWallpapers()!=null && brand.getWallpapers().size() > 0) {
            // Each flag latches: once any wallpaper sets it true, later wallpapers skip that
            // check, so each flag means at least one wallpaper covers that screen.
            boolean portraitHomeScreenPresent = false, landscapeHomeScreenPresent = false, lockScreenPresent = false;
            for (Wallpaper wallpaper : brand.getWallpapers()) {
                Logger.debug("BrandingProcessor", "installWallpapers: id " + wallpaper.getWallpaper());
                if( wallpaper.getScreenTypes() != null){
                    if(!portraitHomeScreenPresent){
                        // The orientation match here is the case-sensitive equals, while
                        // setHomeScreenWallpaper compares a single orientation with
                        // equalsIgnoreCase.
                        portraitHomeScreenPresent = ("PORTRAIT".equals(wallpaper.getOrientation()))
                                && (wallpaper.getScreenTypes().contains("HOMESCREEN"));
                        Logger.debug("BrandingProcessor", "installWallpapers: PortraitHomeScreen Present: " + portraitHomeScreenPresent);
                    }
                    if(!landscapeHomeScreenPresent){
                        landscapeHomeScreenPresent = ("LANDSCAPE".equals(wallpaper.getOrientation()))
                                && (wallpaper.getScreenTypes().contains("HOMESCREEN"));
                        Logger.debug("BrandingProcessor", "installWallpapers: LandscapeHomeScreen Present: " + landscapeHomeScreenPresent);
                    }
                    if(!lockScreenPresent){
                        lockScreenPresent = (wallpaper.getScreenTypes().contains("LOCKSCREEN"));
                        Logger.debug("BrandingProcessor", "installWallpapers: LockScreen Present: " + lockScreenPresent);
                    }
                }

                // Every wallpaper is handed to downloadWallpaper, including those with null screen
                // types.
                downloadWallpaper(wallpaper, new WallpaperCallback() {

                    @Override
                    public void onResult(boolean isSuccess, String message) {
                        if(isSuccess){
                            // Overall success is reported once every wallpaper has been counted.
                            // For three wallpapers, callbacks that see counts of 1 and 2 stay
                            // silent, and the one that sees 3 reports success.
                            if(!wallpaperFailed && (completedCount == brand.getWallpapers().size())){
                                callback.onResult(true,"all wallpapers set successfully");
                            }
                        }else{
                            // Only the first failure is reported to the caller and logged. Later
                            // failures are dropped.
                            if(!wallpaperFailed) {
                                wallpaperFailed = true;
                                callback.onResult(false,"Error setting wallpaper: "+ wallpaper.getWallpaper() + ", reason: " + message
                                        + ", wallpaper URL: " + wallpaper.getUrl() + " ");
                                LoggerKt.logFailure("Error setting wallpaper: "+ wallpaper.getWallpaper() + ", reason: " + message
                                                + ", wallpaper URL: " + wallpaper.getUrl() + " ",
                                        FailureEvents.provisioningFailure("BrandingProcessor", "Branding", "Wallpaper"));
                            }
                        }
                    }
                });
            }

            // The code below does not wait for any of the download callbacks started above.
            SharedDataWrapper defaultWallPaperSharedPreferences = PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE);

            // Unless preserveDefaults is set, any screen left uncovered gets a default: the
            // gradient for the lock screen, or an empty path for a missing home screen
            // orientation.
            if (!lockScreenPresent && !this.preserveDefaults) {
                applyDefaultGradient();
            }
            if (!portraitHomeScreenPresent && !this.preserveDefaults) {
                defaultWallPaperSharedPreferences.edit().putString("defaultPortraitWallpaperPath", "");
            }
            if (!landscapeHomeScreenPresent && !this.preserveDefaults) {
                defaultWallPaperSharedPreferences.edit().putString("defaultLandscapeWallpaperPath", "");
            }
        } else {
            //if no wallpaper is found, delete the saved wallpaper paths
            clearStoredWallpaperPaths();
            
            // With no wallpaper list, the gradient is applied even when preserveDefaults is set,
            // and the caller gets success straight away.
            applyDefaultGradient();
            callback.onResult(true, "no Wallpapers found");
        }
    }

    /**
     * Returns false only when orientation data is missing: an empty single orientation with no
     * screen types, or a null orientations list on a HOMESCREEN wallpaper. Every other case
     * returns true, including cases that write nothing.
     */
    private boolean setHomeScreenWallpaper( Wallpaper wallpaper, String path) {
        SharedDataWrapper defaultWallPaperPortraitSharedPreferences = PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE);

        Logger.debug("BrandingProcessor", "setHomeScreenWallpaper: path " + path);
        Logger.debug("BrandingProcessor", "setHomeScreenWallpaper: screenType " + wallpaper.getScreenTypes());
        Logger.debug("BrandingProcessor", "setHomeScreenWallpaper: orientation " + wallpaper.getOrientation());

        //without screen types, set the wallpaper as default for its single orientation value
        if((wallpaper.getScreenTypes()==null)) {
            // This branch reads the single getOrientation value, while the HOMESCREEN branch below
            // reads the getOrientations list.
            String orientation = wallpaper.getOrientation();

            if (TextUtils.isEmpty(orientation)) {
                Logger.debug("BrandingProcessor", "setHomeScreenWallpaper: orientation is null");
                return false;
            }else {
                // The match ignores case, so "portrait" matches too. A value such as "SQUARE"
                // falls through to the else branch below, which returns true without writing
                // anything.
                if ("PORTRAIT".equalsIgnoreCase(orientation)) {
                    defaultWallPaperPortraitSharedPreferences.edit().putString("defaultPortraitWallpaperPath", path);
                    return true;
                }else if ("LANDSCAPE".equalsIgnoreCase(orientation)) {
                    defaultWallPaperPortraitSharedPreferences.edit().putString("defaultLandscapeWallpaperPath", path);
                    return true;
                }
            }
        }

        //Set the wallpaper based on screen_types and orientation values
        if(wallpaper.getScreenTypes() != null && wallpaper.getScreenTypes().contains("HOMESCREEN")){
            List<String> orientations = wallpaper.getOrientations();
            if (orientations != null) {

                // One wallpaper can fill both keys when its list holds both orientations.
                if (orientations.contains("PORTRAIT")) {
                    defaultWallPaperPortraitSharedPreferences.edit().putString("defaultPortraitWallpaperPath", path);
                }
                if (orientations.contains("LANDSCAPE")) {
                    defaultWallPaperPortraitSharedPreferences.edit().putString("defaultLandscapeWallpaperPath", path);
                }
                return true;
            } else {
                Logger.debug("BrandingProcessor", "setHomeScreenWallpaper: orientation is null");
                return false;
            }
        }else{
            Logger.debug("BrandingProcessor", "setHomeScreenWallpaper: Wallpaper not found");
            return true;
        }
    }

    /**
     * Decodes the downloaded file into a bitmap and returns the result from DisplayUtils. A
     * wallpaper without LOCKSCREEN returns true, so it never fails the lock screen part of the
     * success check.
     */
    private boolean setLockScreenWallpaper(Wallpaper wallpaper, String path) {

        //set the wallpaper if it is set for lock screen
        if( wallpaper.getScreenTypes() != null && wallpaper.getScreenTypes().contains("LOCKSCREEN") ){
            Logger.debug("BrandingProcessor", "setLockScreenWallpaper: "+path);
            Bitmap wallpaperBitmap = BitmapFactory.decodeFile(path);
            return DisplayUtils.setLockScreenWallpaper(context, wallpaperBitmap, lockScreenAllowed);
        }else{
            Logger.debug("BrandingProcessor", "setLockScreenWallpaper: Wallpaper not found");
            return true;
        }
    }

    /**
     * Used both for the per-wallpaper results inside this class and for the caller's overall
     * result. The message carries either a file path or a reason.
     */
    public interface WallpaperCallback{
        void onResult(boolean isSuccess, String message);
    }

    /**
     * For an empty or missing wallpaper list, the callback fires before this method returns.
     * Otherwise the results arrive through the download callbacks.
     */
    public void processBranding() {
        Logger.debug("BrandingProcessor", "processBranding called");
        installWallpapers();
    }

    /**
     * Only the context is required by the constructor. The brand and callback start as null and
     * the flags as false, and build passes them on as they are.
     */
    public static class Builder {
        private final Context context;
        private Brand brand;
        private WallpaperCallback callback;
        private boolean preserveDefaults;
        private boolean lockScreenAllowed;

        public Builder(Context context) {
            this.context = context;
        }

        public BrandingProcessor build(){
            return new BrandingProcessor(this);
        }

        public Brand getBrand() {
            return brand;
        }

        public WallpaperCallback getCallback() {
            return callback;
        }

        public Context getContext() {
            return context;
        }

        /**
         * Returns the primitive field boxed as a Boolean.
         */
        public Boolean getPreserveDefaults(){
            return this.preserveDefaults;
        }

        public Boolean getLockScreenAllowed(){
            return this.lockScreenAllowed;
        }

        public Builder setBrand(Brand brand) {
            this.brand = brand;
            return this;
        }

        public Builder setCallback(WallpaperCallback callback) {
            this.callback = callback;
            return this;
        }
        /**
         * The Boolean argument is unboxed into the primitive field.
         */
        public Builder setPreserveDefaults(Boolean preserveDefaults) {
            this.preserveDefaults = preserveDefaults;
            return this;
        }
        public Builder setLockScreenAllowed(Boolean lockScreenAllowed) {
            this.lockScreenAllowed = lockScreenAllowed;
            return this;
        }
    }
}

/*
 * Holds shared time constants, one mutable poll interval, and the enums the app uses for events,
 * triggers, states and modes. Implementing ProvisionConstants makes any constants declared there
 * reachable through this class too. Three enums carry helpers that match strings against constant
 * names: AudioStreamType and EnabledState test membership, AudioStreamType maps a name to its
 * AudioManager stream, and LocationMode pairs each name with an int and checks names through
 * valueOf.
 */
package io.selvarex.commons;

import android.media.AudioManager;
import android.provider.Settings;

import com.ralrilin.elrarex.models.provisioning_models.ProvisionConstants;

import java.util.concurrent.TimeUnit;

public class CommonConstants implements ProvisionConstants {

    /**
     * 86,400,000 and 3,600,000 milliseconds respectively.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    /**
     * Not final, so it can be reassigned at run time. It starts at ONE_HOUR_MILLIS.
     */
    public static long defaultPollIntervalMillis = ONE_HOUR_MILLIS;

    /**
     * These and DEFAULT_SESSION_TIMEOUT_MILLIS are boxed Longs: 300,000, 1,800,000 and 1,800,000
     * ms. The 1000L makes the product long; compare them with equals or after unboxing, since ==
     * between two Long objects compares references.
     */
    public static final Long FIVE_MINUTES_MILLIS= 5 * 60 * 1000L;
    public static final Long THIRTY_MINUTES_MILLIS = 30 * 60 * 1000L;

    public static String configBlob = "CONFIG_SECRET_PLACEHOLDER";

    public static final Long DEFAULT_SESSION_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(30);

    public enum BuildFlavor {
        alpha,
        beta,
        prod
    }

    public enum CrashProtectorCommand {
        START_CRASH_PROTECTOR_SERVICE
    }

    public enum BatteryPlugType {
        BATTERY_PLUGGED_AC,
        BATTERY_PLUGGED_USB,
        BATTERY_PLUGGED_WIRELESS,
        BATTERY_UNPLUGGED
    }

    public enum BatteryChargeStatus {
        BATTERY_STATUS_UNKNOWN,
        BATTERY_STATUS_CHARGING,
        BATTERY_STATUS_DISCHARGING,
        BATTERY_STATUS_NOT_CHARGING,
        BATTERY_STATUS_FULL
    }

    public enum OutputFormat {
        SIMPLE,
        FORMAL
    }

    public enum DpcEvent {
        RELOAD_APP_LIST,
        POLICY_CHANGE_STARTED,
        POLICY_CHANGE_SUCCEED,
        POLICY_CHANGE_FAILED,
        CAPTURE_SCREENSHOT,
        INITIATE_VIDEO_STREAM_FOR_WS,
        UPDATE_SECURITY_STATE,
        INSTALL,
        UNINSTALL,
        OTA_IN_PROGRESS,
        SHOW_DPC_UPDATE_DIALOG,
        REFRESH_WALLPAPER,
        PASSWORD_RESET,
        DB_MIGRATION_COMPLETE,
    }

    public enum TaskStatus {
        INITIATED, IN_PROGRESS, SUCCESS, FAILURE
    }

    public enum UpdateTrigger {
        ROUTINE_UPDATE,
        USB_DEVICE_CHANGED,
        SIGNIFICANT_LOCATION_UPDATE,
        POWER_CHANGE_UPDATE,
        FORCED_HEARTBEAT,
        REBOOTING,
        BOOT_COMPLETED,
        SCREEN_ON,
        SCREEN_OFF,
        NETWORK_CHANGE,
        SECURITY_CHANGE,
        ADB_STATE_CHANGE,
        DEVICE_SHUTDOWN,
        GEOFENCE_STATE_CHANGE,
        WIFI_AP_UPDATE,
        NO_NETWORK_FALLBACK;
    }


    public enum UpdateMode {
        UPDATE_FULL,
        UPDATE_EVERY_MINUTE,
        UPDATE_REALTIME,
        UPDATE_OPTIMISE
    }

    public enum LogType {
        BUG_REPORT,
        DPC_LOGS
    }

    public enum FileAccessType {
        DOCUMENT,
        RANDOM_ACCESS,
        FILE
    }

    public enum AudioStreamType {
        STREAM_RING(AudioManager.STREAM_RING),
        STREAM_MUSIC(AudioManager.STREAM_MUSIC),
        STREAM_ALARM(AudioManager.STREAM_ALARM),
        STREAM_NOTIFICATION(AudioManager.STREAM_NOTIFICATION);

        /**
         * The AudioManager stream constant for this entry, returned by getValue and map.
         */
        int value;

        AudioStreamType(int value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match on name(): null or an unknown string gives false, and "ring"
         * fails where "STREAM_RING" matches.
         */
        public static boolean contains(String type) {
            boolean contains = false;
            for (AudioStreamType audioStreamType : values()){
                if (audioStreamType.name().equals(type)) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }

        /**
         * Returns -1 when no name matches, including for null, so callers must check the result
         * before passing it to AudioManager.
         */
        public static int map(String streamType) {
            for (AudioStreamType type: values()) {
                if (type.name().equals(streamType)) {
                    return type.getValue();
                }
            }
            return -1;
        }

        public int getValue() {
            return value;
        }
    }

    public enum EnabledState {
        ENABLED, DISABLED;
        /**
         * Same exact name match as AudioStreamType.contains: "ENABLED" gives true, while "enabled"
         * and null give false.
         */
        public static boolean contains(String
                                               state) {
            boolean contains = false;
            for (EnabledState enabledState : values()){
                if (enabledState.name().equals(state)) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }
    }

    public enum LocationMode {
        LOCATION_MODE_OFF(Settings.Secure.LOCATION_MODE_OFF),
        LOCATION_MODE_ON(1),
        LOCATION_MODE_SENSORS_ONLY(Settings.Secure.LOCATION_MODE_SENSORS_ONLY),
        LOCATION_MODE_BATTERY_SAVING(Settings.Secure.LOCATION_MODE_BATTERY_SAVING),
        LOCATION_MODE_HIGH_ACCURACY(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        private final int value;

        LocationMode(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
         * null; both become false.
         */
        public static boolean exists(String name) {
            try {
                valueOf(name);
                return true;
            } catch (IllegalArgumentException | NullPointerException e) {
                return false;
            }
        }

        /**
         * Gives name/value, such as "LOCATION_MODE_ON/1"; valueOf and exists do not accept that
         * string, since they take the bare name.
         */
        @Override
        public String toString() {
            return this.name() + "/" + this.value();
        }
    }
}

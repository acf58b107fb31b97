/*
 * Groups the string and integer constants the wider program shares: service identifiers, extra key
 * codes, restriction keys, and broadcast action and extra names. Each group sits in its own nested
 * class and holds only public static final fields, so callers reach a value by qualified name,
 * such as BluebirdPrescribe.Intents.ACTION_BARCODE_OPEN, without creating any object. Every field
 * is a compile-time constant, so Java copies its value into each class that reads it, and a
 * changed value takes effect only in classes recompiled afterwards.
 */
package com.veldazo.system;

/**
 * Has no fields or methods of its own and only serves as the namespace for the four nested classes
 * below.
 */
public class BluebirdPrescribe {
    /*** Services ***/
    public class Service {
        /**
         * Service identifiers mix snake_case, plain lower-case and camelCase spellings, so any
         * lookup must pass the value exactly as written here rather than a form derived from the
         * constant name.
         */
        public static final String KEYPAD_SERVICE = "bb_keypad";
        public static final String KEYMAPPER_SERVICE = "keymapper";
        public static final String CUSTOM_SETTINGS = "customizing";

        public static final String SLED_SERVICE = "sled";
        public static final String SYSTEM_UPDATE_SERVICE = "bluebird_system_update";
        public static final String SECURITY_SERVICE = "bluebird_security_service";
        public static final String BLUEEXTENDED_POLICY = "blue_extended_policy";
        public static final String CAMERA_BARCODE_SERVICE = "cameraBarcodeService";

        public static final String KOREAPOST_SERVICE = "korea_post_service";
        public static final String BARCODE_REMOTE_SERVICE = "barcodeRemoteService";

        /**
         * Shares the barcodeRemote prefix with BARCODE_REMOTE_SERVICE but is a separate
         * identifier, so the two values cannot stand in for each other.
         */
        public static final String BARCODE_REMOTE_CALLBACK = "barcodeRemoteCallback";
        public static final String EPAYMENT_SERVICE = "epayment";    // Epayment service
        public static final String EXTNFC_SERVICE = "extnfc";
        public static final String IRDA_SERVICE = "irda";
    }


    /*** Key codes ***/
    public class KeyEvents {
        /**
         * Key codes run without gaps from 286 to 294, one per constant. A new key must take an int
         * not already listed, or two keys would compare equal wherever these values are tested.
         */
        public static final int KEYCODE_HOTSWAP = 286;
        public static final int KEYCODE_PTT_SCAN_L = 287;
        public static final int KEYCODE_PTT_SCAN_R = 288;
        public static final int KEYCODE_SLED = 289;
        public static final int KEYCODE_PISTOLGUN = 290;
        public static final int KEYCODE_DEV_ATTACH = 291;
        public static final int KEYCODE_PTT_GROUP = 292;
        /**
         * HOTSWAP_END is 293, seven above KEYCODE_HOTSWAP at 286, so neither value can be derived
         * from the other by adding one.
         */
        public static final int KEYCODE_HOTSWAP_END = 293;
        public static final int KEYCODE_TAMPER = 294;
    }

    /**
     * Restriction keys are strings that begin with no_. The value, not the constant name, is the
     * key, and the two do not always match word for word.
     */
    public class DISALLOW {
        // Disallowed keys.
        public static final String DISALLOW_HOME_KEY = "no_home_key";
        public static final String DISALLOW_POWER_KEY = "no_power_key";
        public static final String DISALLOW_BACK_KEY = "no_back_key";
        /**
         * The value ends in _key, although the constant name does not.
         */
        public static final String DISALLOW_TASK_MANAGER = "no_task_manager_key";

        // Disallowed clipboard.
        public static final String DISALLOW_CLIPBOARD = "no_clipboard";

        // Disallowed Scan-key.
        public static final String DISALLOW_PTTSCAN_L_KEY = "no_SCANPTT_L_key";
        /**
         * The scan-key values use upper-case SCANPTT, while the constant names read PTTSCAN.
         * String comparison is case-sensitive, so these exact spellings must be used.
         */
        public static final String DISALLOW_PTTSCAN_R_KEY = "no_SCANPTT_R_key";

        // Disallowed Tethering.
        public static final String DISALLOW_TETHER_USB = "no_tether_usb";
        /**
         * These are three separate keys, and nothing in their values groups them, so code that
         * handles tethering as a whole must list each one.
         */
        public static final String DISALLOW_TETHER_BT = "no_tether_bt";
        public static final String DISALLOW_TETHER_WIFI = "no_tether_wifi";

        public static final String DISALLOW_WIFI_DIRECT = "no_wifi_direct";


        /**
         * From here on, each value is its constant name in lower case with DISALLOW_ replaced by
         * no_, as with no_wifi_direct above.
         */
        public static final String DISALLOW_DATE_TIME = "no_date_time";
        public static final String DISALLOW_SET_DEVICE_ADMIN = "no_set_device_admin";
        public static final String DISALLOW_OTA_UPGRADE = "no_ota_upgrade";
        public static final String DISALLOW_NFC = "no_nfc";
        public static final String DISALLOW_LOCATION = "no_location";
        public static final String DISALLOW_MOBILE_DATA = "no_mobile_data";
        public static final String DISALLOW_MOCK_LOCATION = "no_mock_location";
    }

    /*****
     * Intent action
     *****/
    public class Intents {
        //Toggle for scan-key and ptt-key.
        public static final String ACTION_CALLBACK_SCANKEY_STATUS = "com.veldazo.android.action.CALLBACK_SCANKEY_STATUS";
        /**
         * EXTRA_KEY_STATUS is a bare key with no package prefix, unlike the action strings around
         * it, and must be read under exactly this name.
         */
        public static final String ACTION_CALLBACK_PTTKEY_STATUS = "com.veldazo.android.action.CALLBACK_PTTKEY_STATUS";
        public static final String EXTRA_KEY_STATUS = "EXTRA_KEY_STATUS";
        public static final String ACTION_GET_SCANKEY_STATUS = "com.veldazo.android.action.GET_SCANKEY_STATUS";
        public static final String ACTION_GET_PTTKEY_STATUS = "com.veldazo.android.action.GET_PTTKEY_STATUS";

        public static final String ACTION_SECURITY_IMPORT_LOGIN_DATA = "com.veldazo.android.action.IMPORT_LOGIN_DATA";
        /**
         * The constant is named EXTRA_LOG_IMPORT_PATH, but its value is EXTRA_IMPORT_LOGIN_PATH.
         * Sender and receiver must both use this constant or that exact string.
         */
        public static final String EXTRA_LOG_IMPORT_PATH = "EXTRA_IMPORT_LOGIN_PATH";
        public static final String ACTION_SECURITY_LOG_EXPORT = "com.veldazo.android.action.EXPORT_LOGIN_LOG";


        //Barcode
        public static final String ACTION_BARCODE_OPEN = "kr.co.bluebird.android.bbapi.action.BARCODE_OPEN";
        /**
         * Most barcode actions share the kr.co.bluebird.android.bbapi.action prefix, which the
         * open action above also uses.
         */
        public static final String ACTION_BARCODE_CLOSE = "kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE";
        public static final String ACTION_BARCODE_REAL_CLOSE = "kr.co.bluebird.android.bbapi.action.BARCODE_REAL_CLOSE";
        public static final String ACTION_BARCODE_SET_DEFAULT_PROFILE = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_DEFAULT_PROFILE";
        public static final String ACTION_BARCODE_SET_TRIGGER = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_TRIGGER";
        public static final String ACTION_BARCODE_SET_PARAMETER = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_PARAMETER";
        public static final String ACTION_BARCODE_GET_PARAMETER = "kr.co.bluebird.android.bbapi.action.BARCODE_GET_PARAMETER";
        public static final String ACTION_BARCODE_SET_DATAWEDGE_MODE = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_DATAWEDGE_MODE";
        public static final String ACTION_BARCODE_FIRMWARE_UPGRADE = "kr.co.bluebird.android.bbapi.action.BARCODE_FIRMWARE_UPGRADE";

        /**
         * These three barcode actions use the shorter kr.co.bluebird.android.action prefix without
         * bbapi, so a filter built from the bbapi prefix will not match them.
         */
        public static final String ACTION_BARCODE_ILLUMINATION_CONTROL = "kr.co.bluebird.android.action.BARCODE_ILLUMINATION_CONTROL";
        public static final String ACTION_BARCODE_AIMER_CONTROL = "kr.co.bluebird.android.action.BARCODE_AIMER_CONTROL";
        public static final String ACTION_BARCODE_GET_STATUS = "kr.co.bluebird.android.action.BARCODE_GET_STATUS";
        public static final String ACTION_BARCODE_SETTING_CHANGED = "kr.co.bluebird.android.bbapi.action.BARCODE_SETTING_CHANGED";

        public static final String ACTION_BBSETTINGS_START = "kr.co.bluebird.android.bbapi.action.BBSETTINGS_START";
        public static final String ACTION_BBSETTINGS_END = "kr.co.bluebird.android.bbapi.action.BBSETTINGS_END";

        //callbacks
        public static final String ACTION_BLCONNECTOR_CALLBACK_SUCCESS = "kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_SUCCESS";
        public static final String ACTION_BLCONNECTOR_CALLBACK_FAILED = "kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_FAILED";
        public static final String ACTION_BLCONNECTOR_CALLBACK_DECODING_DATA = "kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_DECODING_DATA";
        /**
         * Unlike its siblings, this value ends in CALLBACK_ERROR rather than following the
         * constant name's DECODE_ERROR.
         */
        public static final String ACTION_BLCONNECTOR_CALLBACK_DECODE_ERROR = "kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_ERROR";
        public static final String ACTION_BLCONNECTOR_CALLBACK_DECODE_TIMEOUT = "kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_DECODE_TIMEOUT";

        public static final String ACTION_BARCODE_START_IMAGE_CAPTURE = "kr.co.bluebird.android.bbapi.action.BARCODE_START_IMAGE_CAPTURE";
        public static final String ACTION_BARCODE_STOP_IMAGE_CAPTURE = "kr.co.bluebird.android.bbapi.action.BARCODE_STOP_IMAGE_CAPTURE";

        //Peripheral Callback
        public static final String ACTION_PERIPHERAL_SETTING_CHANGED = "kr.co.bleubird.android.action.PERIPHERAL_SETTING_CHANGED";

        //Power key down callback
        public static final String ACTION_POWER_KEY_DOWN = "kr.co.bluebird.android.action.POWER_KEY_DOWN";

        //MDM property 설정용 action
        public static final String ACTION_SET_MDM_DATA_USAGE_ROAMING = "com.bluebirdcorp.intent.action.SET_MDM_DATA_ROAMING";

        /**
         * The time and timezone actions use the com.bluebirdcorp.intent.action prefix, and this
         * value also repeats ACTION_ inside the string.
         */
        public static final String ACTION_REQUEST_TIME_CHANGE = "com.bluebirdcorp.intent.action.ACTION_REQUEST_TIME_CHANGE";
        public static final String ACTION_TIMEZONE_SYNC = "com.bluebirdcorp.intent.action.TIMEZONE_SYNC";

        //OTA 업데이트용 action
        public static final String ACTION_OTA_UPDATE_START = "com.bluebirdcorp.intent.action.OTA_UPDATE_START";
        public static final String ACTION_OTA_NETWORK_UPDATE_START = "com.bluebirdcorp.intent.action.OTA_NETWORK_UPDATE_START";
        public static final String ACTION_DOWNLOAD_PROGRESS = "com.bluebirdcorp.intent.action.DOWNLOAD_PROGRESS";
        public static final String ACTION_UPDATECHECK_SUCCESS = "com.bluebirdcorp.intent.action.UPDATECHECK_SUCCESS";

        /**
         * These two are action strings in the same com.bluebirdcorp.intent.action namespace, even
         * though their constant names lack the ACTION_ prefix.
         */
        public static final String GPS_INTERMEDIATEPOS_ON = "com.bluebirdcorp.intent.action.GPS_INTERMEDIATEPOS_ON";
        public static final String GPS_INTERMEDIATEPOS_OFF = "com.bluebirdcorp.intent.action.GPS_INTERMEDIATEPOS_OFF";


        //SLED
        public static final String ACTION_SLED_ATTACHED = "kr.co.bluebird.android.sled.action.SLED_ATTACHED";
        /**
         * The SLED actions share their own sled.action prefix, which is separate from the barcode
         * and bbapi namespaces.
         */
        public static final String ACTION_SLED_DETACHED = "kr.co.bluebird.android.sled.action.SLED_DETACHED";
        public static final String ACTION_SLED_TRIGGER_PRESSED = "kr.co.bluebird.android.sled.action.SLED_TRIGGER_PRESSED";
        public static final String ACTION_SLED_TRIGGER_RELEASED = "kr.co.bluebird.android.sled.action.SLED_TRIGGER_RELEASED";
        public static final String ACTION_WAKEUP_FROM_SLED = "kr.co.bluebird.android.sled.action.WAKEUP_FROM_SLED";

        /**
         * Uses the com.veldazo.android.action prefix like the key-status actions, and its value
         * repeats ACTION_ after that prefix.
         */
        public static final String ACTION_KEYPAD_SWITCH = "com.veldazo.android.action.ACTION_KEYPAD_SWITCH";

        //Hot Swap
        public static final String ACTION_KEY_HOTSWAP_START = "com.bluebirdcorp.android.hotswap.start";
        /**
         * The hot-swap values have no action segment. Start and complete end in lower case, while
         * the cover events use upper-case KEY_COVER names.
         */
        public static final String ACTION_KEY_HOTSWAP_COMPLETE = "com.bluebirdcorp.android.hotswap.complete";
        public static final String ACTION_KEY_BATT_COVER_OPEN = "com.bluebirdcorp.android.hotswap.KEY_COVER_OPEN";
        public static final String ACTION_KEY_BATT_COVER_CLOSE = "com.bluebirdcorp.android.hotswap.KEY_COVER_CLOSE";

        //Keyevent Press/release
        public static final String ACTION_KEY_SCAN_PRESS = "kr.co.bluebird.android.barcodeservice.KEY_SCAN_PRESS";
        public static final String ACTION_KEY_SCAN_RELEASE = "kr.co.bluebird.android.barcodeservice.KEY_SCAN_RELEASE";
        /**
         * The PTT and PTT group actions use the com.veldazo prefix, while the scan actions above
         * use kr.co.bluebird. Each action must be sent and filtered with exactly its own value.
         */
        public static final String ACTION_KEY_PTT_PRESS = "com.veldazo.android.barcodeservice.KEY_PTT_PRESS";
        public static final String ACTION_KEY_PTT_RELEASE = "com.veldazo.android.barcodeservice.KEY_PTT_RELEASE";
        public static final String ACTION_KEY_PTT_GROUP_PRESS = "com.veldazo.android.barcodeservice.KEY_PTT_GROUP_PRESS";
        /**
         * The group press and release are actions separate from the single PTT press and release,
         * so a receiver that handles both kinds must register all four strings.
         */
        public static final String ACTION_KEY_PTT_GROUP_RELEASE = "com.veldazo.android.barcodeservice.KEY_PTT_GROUP_RELEASE";
        //for BOS
        public static final String ACTION_KEY_EVENT_FOR_BOS_PTT = "com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY";
    }
}

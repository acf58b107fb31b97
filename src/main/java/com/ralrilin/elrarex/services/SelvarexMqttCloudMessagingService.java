/*
 * Keeps an MQTT client connected to the broker and subscribed to this device's own channel, and
 * passes each incoming message to the command processor. A start command runs initClient on a
 * background task. initClient creates the client, which starts the 45-second ping loop, and then
 * asks SecretsManager for MQTT credentials. The credentials callback posts connect to mainHandler,
 * and MqttConnection's connect and reconnect callbacks call subscribe. mqttClient, deviceChannel
 * and mqttSecrets are shared by the executor tasks, the handler thread and the MQTT callbacks.
 * releaseResources closes the client and clears mqttClient, so the next start creates a new one.
 */
package com.ralrilin.elrarex.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.logging2.Logger;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.http_inbox.HttpInbox;
import com.ralrilin.mqtt.MqttConnectionManager;
import com.ralrilin.mqtt.connection.factory.ConnectionProvider;
import com.ralrilin.mqtt.connection.factory.DefaultConnectionProvider;
import com.ralrilin.mqtt.provider.security.DefaultSecurityTypeProvider;
import com.ralrilin.mqtt.provider.uri.DefaultMqttUriProvider;
import com.ralrilin.mqtt.security.MqttSecurityType;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.elrarex.secrets.SecretType;
import com.ralrilin.elrarex.secrets.SecretsManager;
import com.ralrilin.elrarex.secrets.api.SecretsSource;
import com.ralrilin.elrarex.secrets.mqtt.MqttCredentials;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.BaseService;

import java.io.IOException;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.msgpack.jackson.dataformat.MessagePackFactory;
import remoteconfig.RemoteManager;

public class SelvarexMqttCloudMessagingService extends BaseService {

    private static final String LOG_TAG = "SelvarexMqttCloudMessagingService";

    private MqttAsyncClient mqttClient = null;
    private MqttConnection connection;

    private String deviceChannel;
    private MqttCredentials mqttSecrets;

    /**
     * Bound to the looper of the thread that constructs the service, which is the main thread for
     * an Android service, so connect and the delayed re-subscribe run there rather than on
     * executor threads.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Guards only the check-and-create in initClient, so concurrent start commands create at most
     * one client while mqttClient is null.
     */
    private final Object lock = new Object();

    /**
     * Receives the result of the QoS 1 subscribe in subscribe(). Success and failure are both
     * reported to HttpInbox as the channel status, and a failure also queues another subscribe
     * attempt 10 seconds later.
     */
    private final IMqttActionListener subscribeCallback = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken token) {
            Logger.info(LOG_TAG, "MQTT subscription successful");
            HttpInbox.notifyMqttChannelStatus(true);
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            HttpInbox.notifyMqttChannelStatus(false);
            scheduleReconnect();
        }
    };

    /**
     * Handler function to deal with messages received from the MQTT broker
     *
     * @param mqttMessage MQTT message object
     */
    private void handleMessage(MqttMessage mqttMessage) {
        // Payloads are MessagePack, so the mapper is built on MessagePackFactory; a new mapper is
        // made for each message.
        ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());
        try {
            // The payload must decode to a map of string keys to string values; anything else
            // makes Jackson throw an IOException subclass, which is logged below, and the message
            // is dropped.
            Map<String, String> map = mapper.readValue(mqttMessage.getPayload(), new TypeReference<Map<String, String>>(){});
            Logger.debug(LOG_TAG, map.toString());
            // Each decoded map becomes one Command, submitted to the processor obtained for this
            // service.
            CommandProcessor.getInstance(this).submit(Command.from(map));
        } catch (IOException e) {
            Logger.errorWithThrowable(LOG_TAG, "Exception reading command data", e);
        }
    }

    /**
     * Set to true in createClient and to false once a connect succeeds; here it is only read for
     * the log message in initClient.
     */
    private boolean connecting = false;

    /**
     * Receives the credentials requested by initClient or connect. MqttCredentials are stored and
     * connect is posted to mainHandler. Secrets of another type, or a failure, make it request
     * again at once, with no delay, using this same listener.
     */
    private SecretsManager.SecretsListener secretsCallback = new SecretsManager.SecretsListener() {
        @Override
        public void onSuccess(SecretsSource secrets) {
            if(secrets instanceof  MqttCredentials) {
                mqttSecrets = (MqttCredentials) secrets;
                mainHandler.post(SelvarexMqttCloudMessagingService.this::connect);
            } else {
                Logger.error(LOG_TAG, "Secrets received are not MQTT secrets");
                requestSecrets(this);
            }
        }

        @Override
        public void onFailure(String reason) {
            Logger.error(LOG_TAG, "Failed to get MQTT secrets, reason: " + reason + ", reattempting");
            requestSecrets(this);
        }
    };

    /**
     *
     * MQTT connection manager to handle MQTT connect/reconnect
     *
     */
    class MqttConnection extends MqttConnectionManager {

        /** Instantiate a MQTT manager object
         *
         * @param client               pre-created client object
         * @param context              context for intents in this class
         * @param uihandler            handler for posting on the UI thread
         * @param reconnectiondelay    reconnection delay in milliseconds
         * @param tag                  tag for logging
         * @param securityType         the security type of the connection
         */
        MqttConnection(MqttAsyncClient client, Context context, Handler uihandler, long reconnectiondelay, String tag, MqttSecurityType securityType) {
            super(client, context, uihandler, reconnectiondelay, tag, securityType);
        }

        @Override
        public void onReconnected() {
            // Subscribes again after the base class reports a reconnect, as long as
            // releaseResources has not cleared the client.
            if(mqttClient != null)
                subscribe();
        }

        @Override
        public void onConnectSuccess() {
            // A successful connect ends the connecting phase and subscribes to the device channel.
            connecting = false;
            subscribe();
        }

        @Override
        public void onAlreadyConnected() {
            Logger.debug(LOG_TAG, "Subscribing as MQTT is connected while retrying to connect");
            subscribe();
        }

        @Override
        public void onMessageArrived(String topic, MqttMessage mqttMessage) {
            handleMessage(mqttMessage);
        }
    }

    /**
     * Retries only the subscription, not the connection, 10 000 ms later on mainHandler. If the
     * client was released in the meantime nothing happens, and subscribe itself skips a
     * disconnected client.
     */
    private void scheduleReconnect() {
        mainHandler.postDelayed(() -> {
            if(mqttClient != null)
                subscribe();
        }, 10000L);
    }

    /**
     * Subscribes to deviceChannel at QoS 1 only while the client is connected. When it is not,
     * nothing is sent and no status is reported, and the next connect or reconnect callback
     * subscribes instead. Errors thrown at once report the channel as down here; results that
     * arrive later go to subscribeCallback.
     */
    private void subscribe() {
        try {
            if(mqttClient.isConnected()) {
                mqttClient.subscribe(deviceChannel, 1, null, subscribeCallback);
            }
        } catch(MqttException e) {
            Logger.errorWithThrowable(LOG_TAG, "MQTT subscription failed", e);
            HttpInbox.notifyMqttChannelStatus(false);
        }
    }

    private void requestSecrets(SecretsManager.SecretsListener listener) {
        SecretsManager.Companion
                .getInstance(getApplicationContext())
                .getSecrets(SecretType.MQTT, listener);
    }

    /**
     * Create the Default MQTT client
     *
     */
    private synchronized void initClient() {
        // Serializes concurrent start commands: only the first one to find mqttClient null creates
        // a client and requests credentials, and later ones just log the current state.
        synchronized (lock) {
            if (mqttClient == null) {
                // Without a channel id from onCreate, no client is created and no credentials are
                // requested, and nothing tries again until the next start command.
                if(!TextUtils.isEmpty(deviceChannel)) {
                    createClient(new DefaultConnectionProvider(
                            new DefaultSecurityTypeProvider(),
                            new DefaultMqttUriProvider())
                    );
                    // Credentials are requested after createClient, so connect, posted from the
                    // credentials callback, finds the client already set; if creation failed,
                    // connect only logs.
                    requestSecrets(secretsCallback);
                } else {
                    Logger.error(LOG_TAG, "MQTT channel details absent");
                }
            } else {
                Logger.info(LOG_TAG, "MQTT already connected / connecting / connection is lost, connected: " + mqttClient.isConnected() + ", connecting = " + connecting);
            }
        }
    }


    private void connect() {
        // A missing user name or password counts as invalid and leads to a new credentials request
        // instead of a connect attempt.
        if(mqttSecrets == null ||
           TextUtils.isEmpty(mqttSecrets.getUserName()) ||
                TextUtils.isEmpty(mqttSecrets.getPassword())) {
            Logger.error(LOG_TAG, "Invalid MQTT credentials");
            requestSecrets(secretsCallback);
        } else {
            if (mqttClient != null) {
                Logger.debug(LOG_TAG, "MQTT credentials are valid, attempting to connect ... " + mqttClient.getServerURI());
                // Each call builds a new MqttConnection over the existing client, with a 10 000 ms
                // reconnection delay, and replaces any earlier one held in connection.
                connection = new MqttConnection(mqttClient,
                        getApplicationContext(),
                        mainHandler,
                        10000L,
                        LOG_TAG,
                        new DefaultSecurityTypeProvider().getSecurityType(this));

                connection.connect(mqttSecrets.getUserName(),
                        mqttSecrets.getPassword(),
                        RemoteManager.getInstance(this).getBoolean("esper.dpc.mqtt.cleansession", false),
                        true);
            } else {
                Logger.debug(LOG_TAG, "connectClient client :" + mqttClient);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(LOG_TAG, "onCreate");

        // Read once in onCreate, which runs before any onStartCommand, so initClient sees the
        // value; an empty id stops initClient from creating a client.
        deviceChannel = DeviceUtils.getMqttId(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(LOG_TAG, "onStartCommand");

        final SelvarexMqttCloudMessagingService self = this;
        // Client setup runs off the calling thread because it may create the client and call
        // SecretsManager. The ping is submitted as a separate task, so it can run before the
        // client exists or connects, and then it only logs.
        ExecutorUtils.runDefault(()->self.initClient());
        if(intent != null && intent.getBooleanExtra("PING_BROKER", false)){
            Logger.debug(LOG_TAG, "onStartCommand: Initiating ping to broker...");
            ExecutorUtils.runDefault(this::ping);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void releaseResources() {
        Logger.debug(LOG_TAG, "onDestroyService");

        if (mqttClient == null) {
            super.releaseResources();
            return;
        }

        try {
            mqttClient.disconnectForcibly();
            mqttClient.close(true);
        } catch (MqttException e) {
            Logger.debugWithThrowable(LOG_TAG,"onDestroyService: ", e);
        }

        mqttClient = null;
        Logger.debug(LOG_TAG, "onDestroyService client " + mqttClient);
        super.releaseResources();
    }

    /**
     * Create an MQTT client to use
     *
     * @param provider provider of the client connection
     */
    public void createClient(ConnectionProvider provider) {
        // Set to connecting before creation, and left that way if the provider returns no client.
        connecting = true;
        mqttClient = provider.createConnection(this).create();
        if(mqttClient == null) {
            Logger.error(LOG_TAG, "createClient: Failed to create MQTT client!");
        } else {
            // The ping loop starts only when a client was created.
            schedulePing();
        }
    }

    IMqttActionListener pingCallback = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Logger.debug(LOG_TAG, "schedulePing onFailure " + exception);
        }
    };

    public void ping() {
        // Reads the field once, so the null check, the connected check and the publish all use the
        // same client even if releaseResources clears the field in between.
        final MqttAsyncClient client = mqttClient;
        if (client == null) {
            Logger.debug(LOG_TAG, "ping: client is null");
        } else {
            if(client.isConnected()) {
                try {
                    // Publishes an empty, non-retained QoS 1 message to the topic from remote
                    // config, which defaults to device/ping; the outcome is only logged through
                    // pingCallback.
                    client.publish(
                            RemoteManager.getInstance(this).getStringWithDefault("esper.dpc.mqtt.ping.topic", "device/ping"),
                            new byte[0],
                            1,
                            false).setActionCallback(pingCallback);
                } catch (MqttException e) {
                    Logger.errorWithThrowable(LOG_TAG, "ping: MqttException", e);
                }
            } else {
                Logger.debug(LOG_TAG, "ping: client is not connected");
            }
        }}

    /**
     * Each run pings and then schedules itself again 45 000 ms later, so pings repeat about every
     * 45 seconds until this method finds mqttClient null and the chain stops.
     */
    public void schedulePing() {
        if (mqttClient == null) {
            Logger.error(LOG_TAG, "schedulePing: client is null");
        } else {
            ExecutorUtils.scheduleDelayed(()->{
                ping();
                schedulePing();
            }, 45000L);
        }

    }
}

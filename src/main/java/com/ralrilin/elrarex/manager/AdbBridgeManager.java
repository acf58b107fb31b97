package com.ralrilin.elrarex.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.elrarex.api.EnterpriseApi;
import com.ralrilin.elrarex.models.ADBInfo;
import com.ralrilin.elrarex.models.RemoteADBCertsModel;
import com.ralrilin.elrarex.utils.AdbUtils;
import com.ralrilin.elrarex.utils.CryptoUtils;
import com.ralrilin.elrarex.utils.DpcBaseUtils;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.spongycastle.cert.X509CertificateHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relays bytes between a TLS socket to a remote mediator and the local ADB daemon at loopback port
 * 5555. All sockets, streams and flags are static, so only one session exists at a time.
 */
public class AdbBridgeManager {

    private static final String TAG = "ADBManager";

    private static ADBInfo adbInfo;
    private static AdbResultCallback resultCallback;

    private static Socket remoteSocket;
    private static Socket daemonSocket;

    private static InputStream remoteInput;
    private static OutputStream daemonOutput;
    private static InputStream daemonInput;
    private static OutputStream remoteOutput;

    /**
     * Both start true, so isConnected() stays false until each side has connected.
     */
    private static boolean remoteDisconnected = true;
    private static boolean daemonDisconnected = true;

    private static SSLSocketFactory sslSocketFactory;
    private static Certificate deviceCertificate;

    public interface AdbResultCallback {
        void onResult(boolean success, String errorMessage);
    }

    /**
     * On a background thread, connects to the mediator first, then the daemon, then starts one
     * pump thread per direction. Success is reported only after both sockets are open.
     */
    private static void startAdbBridge() {

        new Thread(() -> {

            if (!initiateConnection(adbInfo, sslSocketFactory, resultCallback))
                return;

            try {
                daemonSocket = new Socket(InetAddress.getLoopbackAddress(), 5555);
                daemonInput = daemonSocket.getInputStream();
                daemonOutput = daemonSocket.getOutputStream();

                daemonDisconnected = false;
                resultCallback.onResult(true, null);
            } catch (IOException e) {
                resultCallback.onResult(false, "Failed to connect to ADB daemon: " + e.getMessage());
                closeStreams();
                Logger.debugWithThrowable(TAG, "process: connecting to daemon", e);
                return;
            }

            /* ADB Client (mediator) to Daemon */
            new Thread(() -> {
                // Each pass reads the static stream fields again, so a daemon reconnect below is
                // picked up on the next write.
                while (!remoteDisconnected) {
                    try {
                        // At most 1000 bytes per read. Only the first len bytes are written on.
                        byte[] clientToDaemon = new byte[1000];
                        int len = remoteInput.read(clientToDaemon);
                        // A read of -1 (remote closed) falls to the else branch and ends both
                        // directions.
                        if (len > 0 && daemonOutput != null) {
                            try {
                                daemonOutput.write(clientToDaemon, 0, len);
                            } catch (SocketException e) {
                                LoggerKt.logFailureThrowable("adbDaemonOutputStream SocketException: ", e, FailureEvents.networkConnectionFailure(TAG, "Adb", null));
                                // A failed daemon write reopens the daemon socket instead of
                                // ending the session.
                                daemonSocket = new Socket(InetAddress.getLoopbackAddress(), 5555);
                                daemonInput = daemonSocket.getInputStream();
                                daemonOutput = daemonSocket.getOutputStream();
                            }
                        } else {
                            Logger.info(TAG, "Nothing to read, client disconnected");
                            remoteDisconnected = true;
                            daemonDisconnected = true;
                            closeStreams();
                        }
                    } catch (IOException e) {
                        Logger.debugWithThrowable(TAG, "process: mediator->daemon thread", e);
                        closeStreams();
                    }
                }
                Logger.info(TAG, "ADB Daemon disconnected");
            }).start();

            /* ADB Daemon to Client (mediator) */
            new Thread(() -> {
                // Stops once daemonDisconnected is set, which closeStreams() does after any error
                // in either pump.
                while (!daemonDisconnected) {
                    try {
                        byte[] daemonToClient = new byte[1000];
                        int len = daemonInput.read(daemonToClient);
                        if (len > 0 && remoteOutput != null) {
                            try {
                                remoteOutput.write(daemonToClient, 0, len);
                            } catch (SocketException e) {
                                LoggerKt.logFailureThrowable("adbClientOutputStream SocketException: ", e, FailureEvents.networkConnectionFailure(TAG, "Adb", null));
                                closeStreams();
                            }
                        }
                    } catch (IOException e) {
                        Logger.debugWithThrowable(TAG, "process: daemon->mediator thread", e);
                        closeStreams();
                    }
                }
                Logger.info(TAG, "ADB Client disconnected");
            }).start();
        }).start();
    }

    /**
     * Each stream is closed in its own try, so one failure does not stop the rest. Closing a
     * socket's stream also closes that socket. Repeated calls only close again and reset the
     * flags.
     */
    public static void closeStreams() {
        try {
            if (daemonInput != null)
                daemonInput.close();
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "cleanup: daemon in", e);
        }
        try {
            if(remoteOutput != null) remoteOutput.close();
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "cleanup: client out", e);
        }
        try {
            if(remoteInput != null) remoteInput.close();
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "cleanup: client in", e);
        }
        try {
            if (daemonOutput != null)
                daemonOutput.close();
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "cleanup: daemon out", e);
        }
        // Setting the flags last makes both pump loops exit on their next check.
        remoteDisconnected = true;
        daemonDisconnected = true;
    }

    public static SSLSocket wrapSslSocket(String address, int port, Socket socket, SSLSocketFactory sslSocketFactory) throws IOException {
        // autoClose is true, so closing the TLS socket also closes the plain socket under it.
        return (SSLSocket) sslSocketFactory.createSocket(socket, address, port, true);
    }

    public static Socket openSocket(String address, int port) throws IOException {
        return new Socket(InetAddress.getByName(address), port);
    }

    /**
     * Two chained async calls. First the server certificate is fetched into the static
     * deviceCertificate, then this device's encoded certificate is PATCHed. The callback fires
     * once on each path, and the static field is reset to null if the upload fails.
     */
    private static void exchangeCertificates(Context context, String deviceCertificate, AdbResultCallback adbResultCallback) {
        RemoteADBCertsModel remoteADBCertsModel = new RemoteADBCertsModel();
        remoteADBCertsModel.setDeviceCertificate(deviceCertificate);

        // Uses the static adbInfo, which enableAdb sets before calling this.
        Bundle bundle = DpcBaseUtils.getAuthDetailsBundle(context);
        EnterpriseApi enterpriseApi = HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(bundle)).create(EnterpriseApi.class);
        String authHeader = CommonsUtils.buildAuthorizationHeader(bundle);

        /* Get server certificate */
        enterpriseApi.getRemoteAdbCerts(authHeader, adbInfo.getRemoteAdbUrl()).enqueue(new Callback<RemoteADBCertsModel>() {
            @Override
            public void onFailure(Call<RemoteADBCertsModel> call, Throwable t) {
                LoggerKt.logFailureThrowable("Failed to get server certificate", t, FailureEvents.networkCallExecutionFailure(TAG, "Adb", null));
                adbResultCallback.onResult(false,"Failed to get server certificate: " + t.getMessage());
            }

            @Override
            public void onResponse(Call<RemoteADBCertsModel> call, Response<RemoteADBCertsModel> response) {
                // A missing body or empty certificate counts as failure, the same as a non-2xx
                // code.
                if (response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(response.body().getClientCertificate())) {
                    // The static field holds the server's certificate, later trusted by the TLS
                    // context. Inside the upload call, deviceCertificate is the String parameter,
                    // this device's own certificate.
                    AdbBridgeManager.deviceCertificate = CryptoUtils.parseCertificate(response.body().getClientCertificate());

                    /* Upload device certificate */
                    enterpriseApi.postRemoteAdbCerts(authHeader, deviceCertificate, adbInfo.getRemoteAdbUrl()).enqueue(new Callback<RemoteADBCertsModel>() {
                        @Override
                        public void onFailure(Call<RemoteADBCertsModel> call, Throwable t) {
                            LoggerKt.logFailureThrowable("Failed to patch device certificate", t,
                                    FailureEvents.networkCallExecutionFailure(TAG, "Adb", null));
                            adbResultCallback.onResult(false, "Failed to patch device certificate: " + t.getMessage());
                            AdbBridgeManager.deviceCertificate = null;
                        }

                        @Override
                        public void onResponse(Call<RemoteADBCertsModel> call, Response<RemoteADBCertsModel> response) {
                            if (response.isSuccessful())
                                adbResultCallback.onResult(true, null);
                            else {
                                AdbBridgeManager.deviceCertificate = null;
                                adbResultCallback.onResult(false,"Failed to patch certificate: response code: " + response.code());
                            }
                        }
                    });
                } else {
                    LoggerKt.logFailure("Failed to get server certificate" + response.code(), FailureEvents.networkCallExecutionFailure(TAG, "Adb", null));
                    adbResultCallback.onResult(false,"Failed to get server certificate: response code: " + response.code());
                }
            }
        });
    }

    /**
     * A non-empty host takes priority over the IP. Remote mode already requires a non-empty IP
     * (see isRemoteAdb).
     */
    public static String resolveRemoteHost(ADBInfo remoteAdbInfo) {
        if (remoteAdbInfo.getRemoteAdbHost() != null && !remoteAdbInfo.getRemoteAdbHost().isEmpty()) {
            Logger.debug(TAG, "extractSocketAddress: Setting socket address as host");
            return remoteAdbInfo.getRemoteAdbHost();
        } else {
            Logger.debug(TAG, "extractSocketAddress: Setting socket address as ip");
            return remoteAdbInfo.getRemoteAdbIp();
        }
    }

    /**
     * Builds a self-signed certificate for the key pair and re-parses it through
     * CertificateFactory to get a java.security.cert.Certificate.
     */
    private static Certificate createCertificate(KeyPair keyPair) throws CertificateException, IOException {
        X509CertificateHolder x509CertificateHolder = CryptoUtils.createSelfSignedCertificate(keyPair);

        InputStream inputStream = new ByteArrayInputStream(x509CertificateHolder.getEncoded());
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        return certificateFactory.generateCertificate(inputStream);
    }

    /**
     * Returns "" before any enableAdb call.
     */
    public static String getRemoteAdbIp() {
        if (adbInfo != null) {
            return adbInfo.getRemoteAdbIp();
        }
        return "";
    }

    /**
     * Returns 0 before any enableAdb call.
     */
    public static int getRemoteAdbPort() {
        if (adbInfo != null) {
            return adbInfo.getRemoteAdbPort();
        }
        return 0;
    }

    /**
     * Both certificate entries become trust anchors, and the device key is offered as the client
     * identity.
     */
    private static SSLContext createSslContext(Certificate deviceCert, PrivateKey deviceKey, Certificate serverCert)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {

        SecureRandom random = new SecureRandom();
        // 1024 random bytes, Base64-encoded, are the in-memory key password. The same string must
        // go to setKeyEntry and KeyManagerFactory.init, or the key cannot be recovered.
        byte[] ivBytes = new byte[1024];
        random.nextBytes(ivBytes);
        String iv = Base64.encodeToString(ivBytes,Base64.DEFAULT);

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        keyStore.load(null, null);   // You don't need the KeyStore instance to come from a file.
        keyStore.setCertificateEntry("ca-cert", serverCert);
        keyStore.setCertificateEntry("device-cert", deviceCert);
        keyStore.setKeyEntry("device-key", deviceKey, iv.toCharArray(), new Certificate[]{deviceCert});

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        keyManagerFactory.init(keyStore, iv.toCharArray());
        KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the provider use its default source.
        sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);

        return sslContext;
    }

    public static boolean initiateConnection(ADBInfo remoteAdbInfo, SSLSocketFactory sslSocketFactory, AdbResultCallback adbResultCallback) {

        try {

            String remoteAddress = resolveRemoteHost(remoteAdbInfo);
            int port = remoteAdbInfo.getRemoteAdbPort();
            Logger.debug(TAG, "initiateConnectionToRemote: Connecting to remote: " + remoteAddress);
            remoteSocket = openSocket(remoteAddress, port);

            Logger.debug(TAG, "initiateConnectionToRemote: Initiating a secure connection");
            SSLSocket socket = wrapSslSocket(remoteAddress, port, remoteSocket, sslSocketFactory);
            // The device dials out but acts as the TLS server in the handshake.
            socket.setUseClientMode(false);
            remoteInput = socket.getInputStream();
            remoteOutput = socket.getOutputStream();

            // Set only after both TLS streams were obtained.
            remoteDisconnected = false;
            return true;
        } catch (IllegalArgumentException | IOException e) {
            adbResultCallback.onResult(false, "initiateConnectionToRemote: Failed to connect to mediator: " + e.getMessage());
            closeStreams();
            Logger.errorWithThrowable(TAG, "initiateConnectionToRemote: connecting to mediator", e);
            return false;
        }
    }

    /**
     * True only when the state exactly equals the ENABLED name; null gives false.
     */
    static boolean isAdbEnabled(ADBInfo remoteAdbInfo) {
        return CommonConstants.EnabledState.ENABLED.name().equals(remoteAdbInfo.getAdbState());
    }

    /**
     * Remote mode needs ENABLED state, a non-empty IP and a port other than -1. A host alone is
     * not enough, even though resolveRemoteHost prefers it.
     */
    public static boolean isRemoteAdb(ADBInfo remoteAdbInfo) {

        Logger.debug(TAG, "isRemoteADB: State: " + remoteAdbInfo.getAdbState());
        Logger.debug(TAG, "isRemoteADB: ADB IP: " + remoteAdbInfo.getRemoteAdbIp());
        Logger.debug(TAG, "isRemoteADB: ADB Port: " + remoteAdbInfo.getRemoteAdbPort());

        return CommonConstants.EnabledState.ENABLED.name().equals(remoteAdbInfo.getAdbState()) &&
                !TextUtils.isEmpty(remoteAdbInfo.getRemoteAdbIp()) &&
                remoteAdbInfo.getRemoteAdbPort() != -1;
    }

    /**
     * True only while both pump directions are running.
     */
    public static boolean isConnected() {
        return !(remoteDisconnected || daemonDisconnected);
    }

    /**
     * Null adbInfo fails at once. In remote mode the local daemon is enabled, a 2048-bit key pair
     * and self-signed certificate are made, certificates are exchanged, and the bridge starts.
     * Otherwise any bridge is torn down and the daemon is only switched on or off.
     */
    public static void enableAdb(Context context, ADBInfo adbInfo, AdbResultCallback adbResultCallback) {

        if (adbInfo != null) {
            // Stored statically before exchangeCertificates and startAdbBridge, which both read
            // it.
            AdbBridgeManager.adbInfo = adbInfo;
            resultCallback = adbResultCallback;

            if (isRemoteAdb(adbInfo)) {

                Logger.info(TAG, "Enabling local ADB");
                AdbUtils.toggleAdbDaemon(context, true);
                Logger.info(TAG, "Starting remote ADB in SSL mode");
                
                try {
                    KeyPair keyPair = CryptoUtils.generateKeyPair(2048);
                    Certificate deviceCertificate = createCertificate(keyPair);
                    // Runs when the exchange finishes. On success the caller's final result comes
                    // from startAdbBridge, not from here.
                    exchangeCertificates(context, CryptoUtils.encodeCertificate(deviceCertificate), (success, errorMessage) -> {

                        if (success) {
                            Logger.info(TAG, "Certificate exchange complete");
                            // Establishing an SSL connection
                            try {
                                // AdbBridgeManager.deviceCertificate is the server certificate
                                // just fetched. The local deviceCertificate is this device's own.
                                SSLContext sslContext = createSslContext(deviceCertificate, keyPair.getPrivate(), AdbBridgeManager.deviceCertificate);

                                sslSocketFactory = sslContext.getSocketFactory();
                                startAdbBridge();
                            } catch (CertificateException | NoSuchAlgorithmException | IOException | KeyStoreException | KeyManagementException |
                                     UnrecoverableKeyException e) {
                                LoggerKt.logFailureThrowable("Unable to prepare secure connection" + e.getMessage(), e,
                                        FailureEvents.networkCallExecutionFailure(TAG, "Adb", null));
                            }
                        } else {
                            adbResultCallback.onResult(false, errorMessage);
                        }
                    });
                } catch (IOException | CertificateException | NoSuchAlgorithmException | RuntimeException e) {
                    LoggerKt.logFailureThrowable("Unable to generate device certificate" + e.getMessage(), e,
                            FailureEvents.networkConnectionFailure(TAG, "Adb", null));
                }
            } else {
                Logger.info(TAG, "Remote ADB not enabled");
                // Tears down any running bridge before the daemon state is changed.
                closeStreams();
                boolean result = AdbUtils.toggleAdbDaemon(context, isAdbEnabled(adbInfo));
                String errorMessage = null;
                if(!result)
                    errorMessage = "Failed to perform this ADB operation";
                else {
                    PrefsHelper.getPreferences(context, "ADB_PREFS", Context.MODE_PRIVATE).edit()
                            .putString("commandAdbState", adbInfo.getAdbState());
                }

                adbResultCallback.onResult(result, errorMessage);
            }
        } else {
            adbResultCallback.onResult(false, "ADB control info not provided");
        }
    }
}

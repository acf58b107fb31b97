/*
 * A process-wide singleton that tracks whether the device can reach the internet and pushes
 * changes through a StateObservable that starts at false. System listening is tied to the
 * observable's active and idle hooks. On API 21 and above it registers a NetworkCallback for
 * networks with the INTERNET capability and keeps a set of the available ones; on older versions
 * it listens for CONNECTIVITY_ACTION broadcasts. The state turns true only when SecurityAnalysis
 * reports the device routed to the internet. It turns false when the last tracked network is lost
 * or, on older versions, when no active network is connected.
 */
package com.ralrilin.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.ralrilin.observer.Observable;
import com.ralrilin.observer.StateObservable;
import com.ralrilin.security2.SecurityAnalysis;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

public class InternetStateNotifier {

  private static final Object lock = new Object();
  /**
   * Created by the first getInstance call and kept for the life of the process.
   */
  private static InternetStateNotifier instance;

  /**
   * Observers see false until a callback or broadcast reports otherwise.
   */
  private final StateObservable<Boolean> internetState = new StateObservable<>(false);// No Internet by default
  private final Observable<Boolean> internetStateObservable = internetState.asObservable();

  private final ConnectivityManager connectivityManager;
  // Used on Android Lollipop (API 21) and above
  @SuppressLint("NewApi")
  private final NetworkRequest networkRequest;
  @SuppressLint("NewApi")
  private final ConnectivityManager.NetworkCallback networkCallback;
  private final BaseReceiver legacyReceiver;
  /**
   * Holds networks reported as available and not yet lost. Only its emptiness is used to decide
   * when to report false.
   */
  private final Set<Network> availableNetworks = Collections.synchronizedSet(new HashSet<Network>());

  private void setInternetState(boolean newState) {
    internetState.setValue(newState);
  }

  @SuppressLint("NewApi")
  private InternetStateNotifier(Context context) {
    // Keeping the application context stops the singleton from holding on to an Activity.
    context = context.getApplicationContext();
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
   NetworkRequest request = null;
    ConnectivityManager.NetworkCallback callback;

    BaseReceiver receiver = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // lollipop and beyond
      request = new NetworkRequest.Builder()
          .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
          .build();
      callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
          super.onAvailable(network);
          Logger.debug("InternetStateChangeNotifier", "network available");
          availableNetworks.add(network);
          // A network that is available but not routed leaves the state unchanged rather than
          // setting it false.
          if (isRoutedToInternet()) {
              Logger.debug("InternetStateChangeNotifier", "network is routed to Internet");
              setInternetState(true);
          }
        }

        @Override
        public void onLost(Network network) {
          super.onLost(network);
          availableNetworks.remove(network);
          // The state stays true while any other tracked network remains, even one that never
          // passed the routing check.
          if (availableNetworks.isEmpty()) {
            setInternetState(false);
          }
        }
      };
    } else {
      // CONNECTIVITY_CHANGE broadcast on older versions
      receiver = new BaseReceiver(context) {
        @Override
        protected IntentFilter getIntentFilter() {
          return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        @Override
        protected void onPreReceive(Context context, Intent intent) {
          Logger.debug("InternetStateChangeNotifier", "onReceiveIntent: " + intent);
          onConnectivityChanged();
        }
      };
      // On older versions both the request and the callback stay null. registerNetworkListener and
      // unregisterNetworkListener use the same SDK check, so the null values are never passed to
      // ConnectivityManager.
      callback = null;
    }
    networkRequest = request;
    networkCallback = callback;
      legacyReceiver = receiver;

      // System listeners run only between these two hooks, so nothing is registered while the
      // observable is idle.
      internetStateObservable.setOnActive(this::registerNetworkListener);
      internetStateObservable.setOnIdle(this::unregisterNetworkListener);
  }

   public static InternetStateNotifier getInstance(Context context) {
        // The context only matters on the first call; later calls ignore it and return the
        // existing instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new InternetStateNotifier(context);
                }
            }
        }
        return instance;
    }

  private void registerNetworkListener() {
    Logger.debug("InternetStateChangeNotifier", "registerReceiver");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Clearing first stops networks from an earlier registration, whose onLost may not have
      // arrived before unregistering, from keeping the state true.
      availableNetworks.clear();
      connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    } else {
      legacyReceiver.register();
    }
  }

  private void unregisterNetworkListener() {
    Logger.debug("InternetStateChangeNotifier", "unregister");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      connectivityManager.unregisterNetworkCallback(networkCallback);
    } else {
        legacyReceiver.unregister();
    }
  }

  @SuppressWarnings("deprecation")
  private void onConnectivityChanged() {
    boolean isConnected = isConnected();
    if (isConnected) {
        Logger.debug("InternetStateChangeNotifier", "connected to a network");
        // The routing check runs through ExecutorUtils.runDefault, so a connect updates the state
        // after the broadcast returns. A disconnect sets false at once on the current thread.
        ExecutorUtils.runDefault(() -> setInternetState(isRoutedToInternet()));
    } else{
      setInternetState(false);
    }
  }

  public boolean isInternetAvailable() {
    // -2 accepts any network type
    return isConnectedVia(-2);
  }

  /**
   * Checks that the active network is of the given type
   * and that the device is routed to the internet
   * @param type connectivity type like TYPE_WIFI, TYPE_BLUETOOTH, or -2 for any type
   */
  public boolean isConnectedVia(int type) {
    // && skips the routing check when no matching network is connected.
    return isConnectedTo(type) && isRoutedToInternet();
  }

  public boolean isConnected() {
    return isConnectedTo(-2);
  }

  @SuppressWarnings("deprecation")
  public boolean isConnectedTo(int type) {
    // Looks only at the active network. A null result, meaning no active network, gives false.
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    return info != null && info.isConnected() &&
        (type == -2 || info.getType() == type);
  }

  public boolean isRoutedToInternet() {
      // Nothing is cached, so each call repeats the SecurityAnalysis check.
      boolean routed = SecurityAnalysis.getInstance().isConnectedToInternet();
      Logger.debug("InternetStateChangeNotifier", "isRoutedToInternet: isRouted? :" + routed);
      return routed;
  }

  public void addInternetListener(Observable.Observer<Boolean> listener) {
    internetStateObservable.observe(listener);
  }

  public void removeInternetListener(Observable.Observer<Boolean> listener) {
    internetStateObservable.removeObserver(listener);
  }
}

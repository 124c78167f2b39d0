/*
 * Keeps one shared instance, created on first use under the class lock, that subscribes a receiver
 * to connectivity changes and reads the active network through ConnectivityManager. Nothing is
 * stored between calls: each method works on the Context it is given.
 */
package com.elratix.swingmobileengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Gestionnaire de l'état du réseau (instance unique).
 */
public class SwingNetworkAvailability {
  private static SwingNetworkAvailability instance = null;

  private SwingNetworkAvailability() {
  }

  public static synchronized SwingNetworkAvailability getInstance() {
    if (instance == null) {
      instance = new SwingNetworkAvailability();
    }
    return instance;
  }

  /** Abonne le receiver aux changements de connectivité. */
  public void registerNetworkAvailability(Context context, BroadcastReceiver receiver) {
    context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  /** Réseau actif, null si aucun. */
  public NetworkInfo getActiveNetwork(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no connectivity service, the result is null, the same as when no network is active.
    if (connectivityManager == null) {
      return null;
    }
    return connectivityManager.getActiveNetworkInfo();
  }
}

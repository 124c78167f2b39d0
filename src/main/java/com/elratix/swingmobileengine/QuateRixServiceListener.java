package com.elratix.swingmobileengine;

/**
 * Retour vers l'interface.
 */
public interface QuateRixServiceListener {
  void onRegister(String regKey);
}

/*
 * Enumerates four initialisation modes: unknown, server-based, or user login with or without
 * database.
 */
package com.elratix.swingmobileengine;

public enum SwingMobileInitModeType {
  SwingMobileInitModeType_Unknown,
  SwingMobileInitModeType_SwingServer,
  SwingMobileInitModeType_UserLoginWithDb,
  SwingMobileInitModeType_UserLoginWithoutDb,
}

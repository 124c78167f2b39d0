/*
 * Enumerates four network connection states, with Mobile and WifiOrOther kept separate.
 */
package com.elratix.swingmobileengine;

public enum SwingNetworkState
{
    NotConnected,
    Connected,
    Mobile,
    WifiOrOther;
}

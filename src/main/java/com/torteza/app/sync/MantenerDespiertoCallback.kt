package com.torteza.app.sync

import android.net.ConnectivityManager
import android.net.Network

/** Cada vez que aparece la red, revisa las conexiones. */
internal class MantenerDespiertoCallback : ConnectivityManager.NetworkCallback() {
    /**
     * Runs whenever a default network becomes available, including at registration if one already
     * exists.
     */
    override fun onAvailable(network: Network) = Mesero.despertar()
}

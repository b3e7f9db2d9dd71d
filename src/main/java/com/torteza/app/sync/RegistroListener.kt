package com.torteza.app.sync

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

// El registro del servicio en la red no necesita reaccionar a ningún aviso.
internal class RegistroListener : NsdManager.RegistrationListener {
    /**
     * Failure codes are ignored, so a failed registration or unregistration leaves no trace.
     */
    override fun onServiceRegistered(s: NsdServiceInfo) {}
    override fun onRegistrationFailed(s: NsdServiceInfo, code: Int) {}
    override fun onServiceUnregistered(s: NsdServiceInfo) {}
    override fun onUnregistrationFailed(s: NsdServiceInfo, code: Int) {}
}

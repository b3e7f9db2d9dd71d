package com.torteza.app.sync

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref

/**
 * Lista las cajas visibles en la red: acumula los servicios descubiertos
 * y Mesero los resuelve de uno en uno.
 */
class BuscarDiscoveryListener(
    private val pendientes: ArrayDeque<NsdServiceInfo>,
    private val resolviendo: Ref.BooleanRef,
    private val nsd: NsdManager,
) : NsdManager.DiscoveryListener {
    override fun onStartDiscoveryFailed(t: String, e: Int) {}

    override fun onStopDiscoveryFailed(t: String, e: Int) {}

    override fun onDiscoveryStarted(t: String) {}

    override fun onDiscoveryStopped(t: String) {}

    override fun onServiceLost(i: NsdServiceInfo) {}

    override fun onServiceFound(i: NsdServiceInfo) {
        // Discovery callbacks may arrive on other threads, so the queue is touched only under its
        // own lock.
        synchronized(pendientes) { pendientes.addLast(i) }
        // Enqueue first, then try to resolve; Mesero resolves one service at a time.
        Mesero.resolverSiguiente(resolviendo, pendientes, nsd)
    }
}

/*
 * Runs a foreground service that keeps the connection between phones alive while the screen is
 * locked. onStartCommand posts an ongoing notification and takes a Wi-Fi lock, a partial wake lock
 * and a default-network callback. It then starts Mesero or Principal, depending on this phone's
 * role. The three handles live in fields, so repeated start commands acquire each one once, and
 * onDestroy releases each one and clears its field. The companion starts the service only when
 * haceFalta finds a role that needs it.
 */
package com.torteza.app.sync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.torteza.app.MainActivity
import com.torteza.app.R

class ServicioConexion : Service() {

    /**
     * Null means not yet acquired, which lets mantenerDespierto run on every start command without
     * taking a second lock.
     */
    private var wifi: WifiManager.WifiLock? = null
    private var cpu: PowerManager.WakeLock? = null
    private var red: ConnectivityManager.NetworkCallback? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val esMesero = Mesero.esMesero(this)
        val texto = if (esMesero) "Conectado con la caja (${Mesero.caja(this)})"
        else "Atendiendo a los celulares de mesero"
        // startForeground must follow startForegroundService promptly. On API 34 and up the
        // special-use type is passed, and older versions get 0.
        ServiceCompat.startForeground(
            this, ID, notificacion(texto),
            if (Build.VERSION.SDK_INT >= 34) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0,
        )
        mantenerDespierto()
        // El mesero se conecta a la caja; la caja atiende a sus meseros.
        if (esMesero) Mesero.iniciar(this) else Principal.encender(this)
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent, which this method never reads.
        return START_STICKY
    }

    private fun mantenerDespierto() {
        if (wifi == null) {
            val mgr = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Low-latency mode exists from API 29, and older devices fall back to the deprecated
            // high-performance mode.
            val modo =
                if (Build.VERSION.SDK_INT >= 29) WifiManager.WIFI_MODE_FULL_LOW_LATENCY
                else
                    @Suppress("DEPRECATION") WifiManager.WIFI_MODE_FULL_HIGH_PERF
            wifi = mgr.createWifiLock(modo, "torteza:wifi").apply {
                // Without reference counting, a single release in onDestroy frees the lock however
                // many times acquire ran.
                setReferenceCounted(false)
                acquire()
            }
        }
        if (cpu == null) {
            val mgr = getSystemService(Context.POWER_SERVICE) as PowerManager
            cpu = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "torteza:conexion").apply {
                setReferenceCounted(false)
                acquire()
            }
        }
        if (red == null) {
            val mgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val cb = MantenerDespiertoCallback()
            // A registration failure is swallowed, but red is still set, so onDestroy also tries
            // to unregister it and swallows that result.
            runCatching { mgr.registerDefaultNetworkCallback(cb) }
            red = cb
        }
    }

    private fun notificacion(texto: String): Notification {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when absent, so later edits to its name, description or
        // importance don't reach devices that already have it.
        if (nm.getNotificationChannel(CANAL) == null) {
            nm.createNotificationChannel(
                NotificationChannel(CANAL, "Conexión entre celulares", NotificationManager.IMPORTANCE_LOW)
                    .apply {
                        description = "Mantiene la caja y los celulares de mesero conectados con la pantalla bloqueada"
                        setShowBadge(false)
                    },
            )
        }
        // Tapping the notification opens MainActivity. FLAG_IMMUTABLE is required for
        // PendingIntents from API 31.
        val abrir = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(this, CANAL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Mi Comanda")
            .setContentText(texto)
            .setOngoing(true)
            .setSilent(true)
            .setContentIntent(abrir)
            .build()
    }

    /**
     * Swiping the app out of recents stops the service, which runs onDestroy and frees the locks.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopSelf()
    }

    override fun onDestroy() {
        // Each release is wrapped separately, so one failure doesn't skip the others or
        // super.onDestroy.
        runCatching { wifi?.release() }
        wifi = null
        runCatching { cpu?.release() }
        cpu = null
        red?.let { cb ->
            runCatching {
                (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(cb)
            }
        }
        red = null
        super.onDestroy()
    }

    companion object {
        private const val CANAL = "conexion"
        private const val ID = 7301

        /** True si este celular tiene un rol al que le sirve mantener las conexiones en vivo. */
        fun haceFalta(ctx: Context): Boolean = Mesero.esMesero(ctx) || Principal.emparejados(ctx).isNotEmpty()

        /** Prende el servicio si al menos uno de los roles lo usa. */
        fun iniciar(ctx: Context) {
            // With no waiter role and no paired phones there is nothing to keep alive, so nothing
            // starts.
            if (!haceFalta(ctx)) return
            // Starting a foreground service from the background can throw on newer Android
            // versions, and any such failure is dropped here.
            runCatching { ContextCompat.startForegroundService(ctx, Intent(ctx, ServicioConexion::class.java)) }
        }

        fun detener(ctx: Context) {
            runCatching { ctx.stopService(Intent(ctx, ServicioConexion::class.java)) }
        }

        /** True si la app está exenta de la optimización de batería. */
        fun sinRestriccionBateria(ctx: Context): Boolean =
            (ctx.getSystemService(POWER_SERVICE) as PowerManager)
                .isIgnoringBatteryOptimizations(ctx.packageName)
    }
}

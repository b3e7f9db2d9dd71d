/*
 * Runs the sync loop until its coroutine is cancelled or access is refused. Each pass first sends
 * queued items, then asks the server for changes since the stored version, and downloads and
 * applies a full snapshot when needed. The outcome of each pass is recorded in Mesero.estado.
 */
package com.torteza.app.sync

import android.content.Context

import com.torteza.app.sync.Mesero.Estado
import com.torteza.app.sync.Mesero.FueraDePlan
import com.torteza.app.sync.Mesero.NoAutorizado
import com.torteza.app.sync.Mesero.aplicar
import com.torteza.app.sync.Mesero.conDatos
import com.torteza.app.sync.Mesero.enviarPendientes
import com.torteza.app.sync.Mesero.estado
import com.torteza.app.sync.Mesero.host
import com.torteza.app.sync.Mesero.pedir
import com.torteza.app.sync.Mesero.pendientes
import com.torteza.app.sync.Mesero.puerto
import com.torteza.app.sync.Mesero.redescubrir
import com.torteza.app.sync.Mesero.token
import com.torteza.app.sync.Mesero.version

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

import org.json.JSONObject

internal suspend fun CoroutineScope.iniciarBucle(app: Context) {
    var fallosSeguidos = 0

    while (isActive) {
        try {
            if (pendientes.isNotEmpty()) enviarPendientes(app)

            val host = host(app)
            val base = "http://$host:${puerto(app)}"

            val cambios = JSONObject(
                pedir("GET", "$base/cambios?desde=$version", token(app), null, 35000)
            )

            // A full download also happens when conDatos is false, even if the versions match, so
            // data gets loaded at least once.
            if (cambios.getLong("version") != version || !conDatos) {
                val foto = Foto.deJson(pedir("GET", "$base/datos", token(app), null, 35000))
                aplicar(app, foto)
                // The version is stored only after aplicar returns, so if applying fails the next
                // pass downloads the snapshot again.
                version = foto.version
            }

            fallosSeguidos = 0
            if (estado !is Estado.Conectado) {
                estado = Estado.Conectado(System.currentTimeMillis())
            }
        } catch (e: NoAutorizado) {
            // Returning here ends the loop for good, unlike every other failure, which retries.
            estado = Estado.Quitado
            return
        } catch (e: FueraDePlan) {
            estado = Estado.FueraDePlan
            withTimeoutOrNull(30_000) { esperarDespertador() }
            continue
        } catch (e: Exception) {
            fallosSeguidos++
            val ultimo = (estado as? Estado.SinConexion)?.ultimo ?: System.currentTimeMillis()
            estado = Estado.SinConexion(ultimo)

            // Rediscovery runs on the 4th, 8th, 12th and later consecutive failures.
            if (fallosSeguidos % 4 == 0) redescubrir(app)

            // Waits 2 s after failures 1 and 2 and 5 s from the third on; esperarDespertador
            // returning can cut the wait short.
            val espera = if (fallosSeguidos < 3) 2_000L else 5_000L
            withTimeoutOrNull(espera) { esperarDespertador() }
        }
    }
}

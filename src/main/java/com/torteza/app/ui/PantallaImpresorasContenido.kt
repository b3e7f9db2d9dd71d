package com.torteza.app.ui

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.torteza.app.AppVm
import com.torteza.app.impresion.ConfigImpresoras
import com.torteza.app.impresion.ImpresoraBluetooth

/**
 * Cuerpo de PantallaImpresoras: permisos y estado de Bluetooth, impresora
 * vinculada, modo mesero, tildes, selección de impresora, ajustes de
 * Bluetooth y el registro técnico.
 */
@Composable
fun PantallaImpresorasContenido(
    sinPermiso: Boolean,
    adapter: BluetoothAdapter?,
    ctx: Context,
    vm: AppVm,
    version: MutableIntState,
    pedirPermiso: ManagedActivityResultLauncher<String, Boolean>,
    verTildes: MutableState<Boolean>,
    eligiendo: MutableState<Boolean>
) {
    // key(version) recompone todo cuando se vincula o cambia una impresora.
    key(version.intValue) {
        // Branch order matters: the paired list is read only once permission is granted, an
        // adapter exists and Bluetooth is on, so the later branches can rely on the earlier
        // checks.
        when {
            sinPermiso -> Tarjeta {
                PantallaImpresorasPermisoContenido(pedirPermiso, ctx)
            }
            adapter == null -> Tarjeta {
                SinAdaptador()
            }
            !adapter.isEnabled -> Tarjeta {
                with(PantallasConfigBluetoothApagado(ctx)) { invoke() }
            }
            else -> {
                val lista = ImpresoraBluetooth.emparejadas(ctx)
                val mac = ConfigImpresoras.impresora(ctx)
                // A saved MAC may no longer be among the paired devices; then dispositivoActual is
                // null and the card shows the raw MAC as the name.
                val dispositivoActual = mac?.let { m -> lista.firstOrNull { it.address == m } }
                val nombreActual = dispositivoActual?.let { ImpresoraBluetooth.nombre(it) } ?: mac

                // Impresora vinculada, o aviso de que no hay ninguna.
                if (mac != null) {
                    Tarjeta {
                        with(PantallasConfigProbarImpresion(nombreActual ?: mac, dispositivoActual, ctx, mac)) { invoke() }
                    }
                } else {
                    Tarjeta {
                        SinImpresora()
                    }
                }

                // The linked printer is left out, so the picker only offers other devices.
                val candidatas = lista.filter { it.address != mac }
                // Las que parecen impresoras primero; las demás al final.
                val ordenadas = candidatas.sortedByDescending {
                    ImpresoraBluetooth.pareceImpresora(it)
                }

                // Modo mesero: solo con una impresora vinculada.
                if (mac != null && vm.modoMesero) {
                    Tarjeta {
                        with(PantallasConfigPapelImpresora(ctx, version)) { invoke() }
                    }
                }

                // Tildes de cocina: solo con una impresora vinculada.
                if (mac != null) {
                    Tarjeta {
                        PantallaImpresorasTildes(ctx, mac, verTildes, version)
                    }
                }

                // Sin impresora -> "Elegir impresora"; con impresora ya
                // elegida -> "Cambiar impresora". Al tocarlo se despliega la
                // lista de emparejados para elegir.
                if (!eligiendo.value) {
                    BotonBorde(if (mac == null) "Elegir impresora" else "Cambiar impresora") {
                        eligiendo.value = true
                    }
                } else {
                    // The picker replaces the button while eligiendo is true, and
                    // PantallaImpresorasElegir gets the state so it can close itself.
                    Tarjeta {
                        PantallaImpresorasElegir(ctx, ordenadas, eligiendo, version)
                    }
                }

                // Atajo al menú de Bluetooth del sistema.
                BotonBorde("Abrir ajustes de Bluetooth", Colores.suave) {
                    ctx.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                }

                // Registro técnico: historial acumulado para diagnosticar.
                val historial = ConfigImpresoras.historial(ctx)
                // When the history is empty the whole card is hidden rather than showing only a
                // title.
                if (historial.isNotEmpty()) {
                    Tarjeta {
                        Text(
                            "Registro técnico", color = Colores.suave,
                            fontSize = 13.sp, fontWeight = FontWeight.Bold
                        )
                        Text(
                            historial.joinToString("\n"), color = Colores.suave,
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.SinAdaptador() {
    Text("Este teléfono no tiene Bluetooth", color = Colores.rojo, fontWeight = FontWeight.Bold)
    TextoSuave("Sin Bluetooth no se puede usar una impresora.")
}

@Composable
private fun ColumnScope.SinImpresora() {
    Text("\uD83D\uDDA8  Sin impresora", color = Colores.titulo, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    TextoSuave("Empareja la impresora en los ajustes de Bluetooth del celular y elígela aquí abajo.")
}

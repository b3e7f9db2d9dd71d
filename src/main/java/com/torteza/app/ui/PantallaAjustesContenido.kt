/*
 * Builds the settings screen body as a stack of cards that all edit the shared `d` state, while
 * the logo, letter choice and account text live in separate states passed in by the caller. Each
 * edit replaces `d.value` with a modified copy, and nothing is stored until the save button runs.
 * Saving merges the account lines into the data, writes it through `Ajustes.guardar` and then goes
 * back through the view model. The letter card is registered with `vistaLetra` so the effect can
 * scroll to it.
 */
package com.torteza.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torteza.app.Ajustes
import com.torteza.app.AppVm

/** Cuerpo (hijos del padre) de [PantallaAjustes]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PantallaAjustesContenido(
    vistaLetra: BringIntoViewRequester,
    ctx: Context,
    vm: AppVm,
    logo: MutableState<Bitmap?>,
    elegirLogo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    d: MutableState<Ajustes.Datos>,
    eleccionLetra: MutableIntState,
    cuentas: MutableState<String>,
) {
    Tarjeta { LogoContenido(logo, elegirLogo, ctx) }
    Tarjeta { CamposDatosNegocio(d) }
    // Desplaza la vista hasta la tarjeta de la letra cada vez que cambia la elección de letra.
    LaunchedEffect(eleccionLetra.intValue) { AjustarVistaLetra(vistaLetra, eleccionLetra).ajustar() }
    // The modifier ties this card to `vistaLetra`; without it the effect above would have nothing
    // to scroll into view.
    Tarjeta(modifier = Modifier.bringIntoViewRequester(vistaLetra)) { PruebaLetraNombre(ctx, d, eleccionLetra, logo) }
    Tarjeta { PropinaPorcentaje(d) }
    Tarjeta {
        Text("Papel de la impresora", fontWeight = FontWeight.Bold, color = Colores.titulo)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Selection is exact equality, so a stored width other than 58 or 80 leaves both
            // options unselected; assigning a new copy is what triggers recomposition.
            OpcionGrande("58 mm\n(pequeña)", d.value.anchoPapel == 58, Colores.principal, Modifier.weight(1f)) { d.value = d.value.copy(anchoPapel = 58) }
            OpcionGrande("80 mm\n(grande)", d.value.anchoPapel == 80, Colores.principal, Modifier.weight(1f)) { d.value = d.value.copy(anchoPapel = 80) }
        }
    }
    Tarjeta {
        Text("Cuentas para transferencias", fontWeight = FontWeight.Bold, color = Colores.titulo)
        TextoSuave("Una por línea (Nequi 300 123 4567, Bancolombia …). Al cobrar con transferencia se elige a cuál entró.")
        // The raw multiline text is kept as typed here, and splitting into a list happens only on
        // save.
        OutlinedTextField(value = cuentas.value, onValueChange = { cuentas.value = it }, modifier = Modifier.fillMaxWidth(), minLines = 3)
    }
    // A blank or whitespace-only business name shows an error and returns before saving or
    // leaving. Account lines are trimmed and blank lines dropped, so "Nequi 1\n\n  Banco 2 " saves
    // as ["Nequi 1", "Banco 2"]. The screen closes only after storing.
    BotonPrincipal("Guardar", onClick = {
        if (d.value.negocio.isBlank()) { Avisos.error("Escribe el nombre del negocio"); return@BotonPrincipal }
        Ajustes.guardar(ctx, d.value.copy(cuentas = cuentas.value.split("\n").map { it.trim() }.filter { it.isNotEmpty() }))
        Avisos.ok("Ajustes guardados")
        vm.atras()
    })
}

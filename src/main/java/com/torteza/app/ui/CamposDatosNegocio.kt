/*
 * Editable business details for the ticket header. Each field reads one property of d and writes
 * back a copy of Ajustes.Datos with only that property changed, so every keystroke assigns a new
 * value to the MutableState instead of mutating the old one.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.Ajustes

/**
 * Datos del negocio que salen en el encabezado de los tickets.
 */

@Composable
fun ColumnScope.CamposDatosNegocio(d: MutableState<Ajustes.Datos>) {
    Text("Negocio (sale en los tickets)", color = Colores.titulo, fontWeight = FontWeight.Bold)
        CampoTexto("Nombre", d.value.negocio) { d.value = d.value.copy(negocio = it) }
        CampoTexto("Dirección (opcional)", d.value.direccion) { d.value = d.value.copy(direccion = it) }
        CampoTexto("NIT (opcional)", d.value.nit) { d.value = d.value.copy(nit = it) }
        CampoTexto("Teléfono (opcional)", d.value.telefono) { d.value = d.value.copy(telefono = it) }
        CampoTexto("Alias o zona (opcional)", d.value.alias) { d.value = d.value.copy(alias = it) }
        // The hint says the alias prints small under the date on the comanda, preliminary and
        // invoice.
        TextoSuave("Ej.: Zona piscina. Sale pequeño debajo de la fecha en la comanda, la preliminar y la factura.")
}

/*
 * Shows help topics that Guia.para filters by the user's level, waiter mode and the search text,
 * grouped under section headers in the order of Guia.SECCIONES. Each topic is a card that expands
 * on tap to show its text, its route and, when allowed, a shortcut to its destination. The search
 * text and the open card's title are local remembered state.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.Guia

@Composable
fun PantallaGuia(vm: AppVm) {
 var buscar by remember{mutableStateOf("")}
 // Title of the one card opened by tapping, or null when none is open.
 var abierto by remember{mutableStateOf<String?>(null)}
 // Recomputed on every recomposition, so each keystroke in the field re-filters the list at once.
 val temas = Guia.para(Guia.nivel(vm.usuario), vm.modoMesero, buscar)
 ConBarra(vm, "Guía de uso") {
  Column(Modifier.fillMaxSize()) {
   OutlinedTextField(value=buscar, onValueChange={buscar=it}, modifier=Modifier.fillMaxWidth().padding(horizontal=16.dp,vertical=8.dp), placeholder={ Text("Buscar en la guía") }, singleLine=true)
   LazyColumn(Modifier.weight(1f), contentPadding=PaddingValues(start=16.dp, top=0.dp, end=16.dp, bottom=16.dp), verticalArrangement=Arrangement.spacedBy(8.dp)) {
    // Only this message appears when nothing matches, because every per-section filter below is
    // then empty.
    if (temas.isEmpty()) item { Text("No hay temas para esa búsqueda.", color=Colores.suave) }
    // Looping over SECCIONES rather than over the topics fixes the section order, and a topic
    // whose seccion is not listed there is never shown.
    Guia.SECCIONES.forEach { sec ->
     val delaSeccion = temas.filter { it.seccion == sec }
     if (delaSeccion.isNotEmpty()) {
      item(key="s-$sec") { Text(sec.uppercase(), color=Colores.suave, fontSize=13.sp, fontWeight=FontWeight.Bold, modifier=Modifier.padding(top=8.dp)) }
      items(delaSeccion, key={it.seccion + it.titulo}) { t ->
       val exp = abierto == t.titulo || buscar.isNotBlank()
       // Tapping the open card closes it and tapping another moves the focus; matching is by
       // title, so same-titled topics in different sections open together.
       Tarjeta(onClick = { abierto = if (abierto == t.titulo) null else t.titulo }) {
        Text(t.titulo, color=Colores.titulo, fontWeight=FontWeight.Bold)
        if (exp) {
         Text(t.texto, color=Colores.texto)
         Text("📍 ${t.ruta}", color=Colores.principal, fontSize=14.sp, fontWeight=FontWeight.SemiBold)
         // Atajo a la pantalla de destino, solo si el usuario puede ir a ella.
         val dest = t.destino?.takeIf { vm.puedeIr(it) }
         if (dest != null) TextButton(onClick = { vm.ir(dest) }, contentPadding=PaddingValues(0.dp)) {
          Text("Ir ahí")
         }
        }
       }
      }
     }
    }
   }
  }
 }
}

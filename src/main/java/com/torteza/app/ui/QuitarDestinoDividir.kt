package com.torteza.app.ui

import com.torteza.app.AppVm
import com.torteza.app.CuentaRepartida
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa

/** Acción del panel de dividir; solo usa el ítem, los dos índices, el modelo, la mesa y el mapa recibidos. */
fun quitarDestinoDividir(
    item: ItemMesa, indice: Int, otro: Int, vm: AppVm, mesaServidor: Mesa,
    mapa: Map<Long, List<CuentaRepartida>>,
) {
    // The shown body's only effect is resetting the split destination, whatever arguments are
    // passed.
    vm.dividirDestino = null
}

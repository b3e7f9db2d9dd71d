package com.torteza.app

/**
 * Las pantallas de la pila de navegación de [AppVm]. [soloAdmin] marca las que
 * solo abre un administrador (ver [AppVm.puedeIr]).
 */
sealed class Pantalla(val soloAdmin: Boolean = false) {
    data object Cargando : Pantalla()
    data object Activacion : Pantalla()
    data object PrimerUso : Pantalla()
    data object Pin : Pantalla()
    data object Inicio : Pantalla()
    data object Usuarios : Pantalla(soloAdmin = true)
    data object Catalogo : Pantalla(soloAdmin = true)
    data object MesasLocal : Pantalla(soloAdmin = true)
    data object Mesas : Pantalla()
    data object Pedidos : Pantalla()
    data object Cierre : Pantalla()
    data object Bitacora : Pantalla(soloAdmin = true)
    data object Meseros : Pantalla(soloAdmin = true)
    data object Emparejar : Pantalla()
    data object Impresoras : Pantalla(soloAdmin = true)
    data object Ajustes : Pantalla(soloAdmin = true)
    data object Respaldo : Pantalla(soloAdmin = true)
    data object Guia : Pantalla()
    data object RecuperarPin : Pantalla()
    data class EditarUsuario(val id: Long) : Pantalla(soloAdmin = true)
    data class EditarProducto(val id: Long) : Pantalla(soloAdmin = true)
    data class EditarCategoria(val id: Long) : Pantalla(soloAdmin = true)
    data class Mesa(val id: Long, val abrirProductos: Boolean = false) : Pantalla()
    data class Cobro(val mesaId: Long) : Pantalla()
    data class VerFactura(val id: Long, val desdeCobro: Boolean = false, val volverAMesa: Long? = null) : Pantalla()
    data class Documento(val doc: Doc) : Pantalla()
    data class CambiarPin(val obligatorio: Boolean) : Pantalla()
}

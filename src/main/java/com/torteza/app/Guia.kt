/*
 * Holds the in-app help manual as one fixed list of topics and picks which topics to show to the
 * current user. `nivel` turns the signed-in user into a permission number. `para` takes that
 * number and whether this phone is a waiter phone, then keeps the topics the user may see. When a
 * search text is given, it also keeps only the topics whose combined text contains every search
 * word. `normalizar` is applied to both the search and the topic text, so case and accents do not
 * affect matching. Nothing here changes after startup, and no call order is required.
 */
package com.torteza.app

import com.torteza.app.datos.Usuario
import java.text.Normalizer

/**
 * Manual de uso dentro de la app. Hay una sola lista ([temas]).
 *
 * Cada tema dice su [nivel] de permiso, dónde queda ([donde], para filtrar
 * por tipo de celular) y lleva [ruta]/[destino] con la pantalla del consejo.
 */
object Guia {

    // donde queda el tema según el tipo de celular:
    //   TODOS  - en cualquier celular
    //   CAJA   - solo en el celular de caja (donde guarda)
    //   MESERO -> solo en un celular de mesero conectado
    enum class Celular { TODOS, CAJA, MESERO }

    // niveles de permiso: 0 mesero . 1 cajero . 2 admin
    const val MESERO = 0
    /**
     * Levels are ordered so that a higher number sees everything a lower one does. `para` hides a
     * topic only when its level is greater than the user's level, so CAJERO (1) sees topics at
     * levels 0 and 1.
     */
    const val CAJERO = 1
    /**
     * ADMIN is the highest level. A topic marked ADMIN appears only when `nivel` returned 2, which
     * happens only for a user whose `esAdmin` is true.
     */
    const val ADMIN = 2

    /**
     * Describes one help entry. With the defaults, an entry opens no screen, is visible at the
     * lowest level and shows on every kind of phone. In `para`, `claves` is only added to the
     * search text, so these words let a topic be found by terms that do not appear in its title or
     * body. Several entries below pass `destino` as null because the advice has no screen to jump
     * to.
     */
    data class Tema(
        val seccion: String,
        val titulo: String,
        val texto: String,
        val ruta: String,
        val destino: Pantalla? = null,   // pantalla del tema; null = ninguna
        val nivel: Int = MESERO,         // nivel mínimo para verlo
        val donde: Celular = Celular.TODOS, // en qué celular aplica
        val claves: String = ""          // palabras extra para encontrarlo
    )

    // Orden de las secciones.
    val SECCIONES = listOf(
        "Vender", "Cobrar", "Cierre", "Administrar", "Configurar",
        "Impresora", "Varios celulares", "Datos y cuenta"
    )

    /**
     * Each entry's `seccion` is one of the SECCIONES strings, and entries are grouped by section
     * in that same order. `para` keeps this list order in its result. The arguments are positional
     * after `texto`: route, then screen, then level. So `"Mesa → Cobrar", Pantalla.Mesas, CAJERO`
     * sets `nivel` to 1. Only the "Sin conexión con la caja" entry is marked `Celular.MESERO`.
     * Entries marked `ADMIN, Celular.CAJA` need both an administrator and a phone that is not a
     * waiter phone.
     */
    val temas = listOf(
        // ───── Vender ─────
        Tema("Vender", "Abrir una mesa", "Toca la mesa y agrega productos: queda ocupada (en rojo) hasta que se cobre.",
            "Mesas → toca la mesa", Pantalla.Mesas, claves = "ocupada atender"),
        Tema("Vender", "Nuevo cliente o mesa", "Para quien no está en una mesa fija: crea un cliente con su nombre o una mesa temporal. Se quita sola al cobrarla.",
            "Mesas → ＋ Nuevo", Pantalla.Mesas, claves = "cliente temporal nombre"),
        Tema("Vender", "Agregar productos", "En la mesa, toca Agregar, busca el producto o escoge la categoría. Si tiene variantes (tamaño, sabor) te pide cuál. Puedes poner cantidad y nota (\"sin cebolla\").",
            "Mesa → Agregar", Pantalla.Mesas, claves = "variante nota cantidad buscar"),
        Tema("Vender", "Cambiar o quitar un producto", "En la mesa, toca el producto: cambia la cantidad, la nota o el descuento, o quítalo. Queda en la bitácora.",
            "Mesa → toca el producto", Pantalla.Mesas, claves = "editar eliminar descuento"),
        Tema("Vender", "Comanda para la cocina", "Imprime lo que va a la cocina. \"Nuevo\" saca solo lo que no se ha enviado; \"Todo\", la cuenta completa. Si hay varias categorías, puedes sacarla por categoría. En \"Impresas\" puedes reimprimir una anterior.",
            "Mesa → Comanda", Pantalla.Mesas, claves = "cocina imprimir reimprimir categoria nuevo"),
        Tema("Vender", "Prefactura", "La cuenta para mostrarle al cliente antes de pagar. Desde ahí puedes ir a Cobrar.",
            "Mesa → Prefactura", Pantalla.Mesas, claves = "cuenta preliminar"),
        Tema("Vender", "Trasladar una mesa", "Pasa todo lo de una mesa a otra (si la otra está ocupada, se juntan).",
            "Mesa → ⋯ (arriba) → Trasladar", Pantalla.Mesas, claves = "mover cambiar juntar"),
        Tema("Vender", "Pedidos rápidos", "Para llevar o mostrador, sin mesa. Se crean, se saca la comanda y se cobran después.",
            "Pedidos → ＋ Nuevo pedido", Pantalla.Pedidos, claves = "llevar mostrador domicilio"),

        // ───── Cobrar ─────
        Tema("Cobrar", "Cobrar una mesa", "Escoge efectivo, transferencia o mixto. En efectivo, escribe con cuánto paga y te dice las vueltas. Al cobrar se abre la factura para imprimirla.",
            "Mesa → Cobrar", Pantalla.Mesas, CAJERO, claves = "pagar efectivo transferencia mixto vueltas factura"),
        Tema("Cobrar", "Propina", "Al cobrar sale la propina sugerida: la puedes cambiar o quitar. El porcentaje se configura en Ajustes.",
            "Mesa → Cobrar", Pantalla.Mesas, CAJERO, claves = "servicio porcentaje"),
        Tema("Cobrar", "Cuenta dividida", "Cuando cada uno paga lo suyo: escoge qué productos paga esta persona y cóbralos, o guárdalos como una cuenta con nombre para cobrarla después.",
            "Mesa → Cobrar → Cuenta dividida", Pantalla.Mesas, CAJERO, claves = "dividir separar partes nombre pendiente"),
        Tema("Cobrar", "Ver e imprimir una factura", "Todas las facturas del día están en el cierre. Toca una para verla o volver a imprimirla.",
            "Cierre → Facturas", Pantalla.Cierre, CAJERO, claves = "reimprimir factura"),
        Tema("Cobrar", "Anular o reabrir una factura", "Si se cobró mal: abre la factura y anúlala (con el motivo). \"Anular y reabrir\" devuelve los productos a la mesa para corregir y cobrar otra vez.",
            "Cierre → Facturas → toca la factura", Pantalla.Cierre, ADMIN, claves = "anular error devolver reabrir"),

        // ───── Cierre ─────
        Tema("Cierre", "Cierre del día", "Total vendido, efectivo, transferencias por cuenta, propinas y lo que queda por cobrar. En Productos, lo vendido y por categoría. Puedes ver días anteriores.",
            "Cierre → General", Pantalla.Cierre, CAJERO, claves = "reporte ventas total dia"),
        Tema("Cierre", "Cuadre por usuario", "Cuánto facturó cada persona y cuánto efectivo debe tener. Se imprime aparte del cierre.",
            "Cierre → Usuarios", Pantalla.Cierre, CAJERO, claves = "cuadre caja efectivo usuario cajero"),
        Tema("Cierre", "Imprimir o guardar en PDF", "\"Imprimir cierre\" saca el reporte del día. En la vista del documento, el ⋯ de arriba lo guarda o comparte en PDF (sirve con cualquier documento).",
            "Cierre → Imprimir cierre → ⋯ → PDF", Pantalla.Cierre, CAJERO, claves = "pdf compartir whatsapp"),

        // ───── Administrar ─────
        Tema("Administrar", "Productos y precios", "Crea, cambia el precio o desactiva productos. Cada producto puede tener variantes con su propio precio (ej. personal / jarra).",
            "Inicio → Productos", Pantalla.Catalogo, ADMIN, Celular.CAJA, claves = "precio variante catalogo menu"),
        Tema("Administrar", "Categorías y qué sale en la comanda", "Agrupa los productos. En cada categoría decides si sale en la comanda de la cocina (las bebidas, por ejemplo, no).",
            "Inicio → Productos → Categorías", Pantalla.Catalogo, ADMIN, Celular.CAJA, claves = "cocina bebidas"),
        Tema("Administrar", "Mesas", "Agrega, renombra u ordena las mesas fijas del local.",
            "Inicio → Editar mesas", Pantalla.MesasLocal, ADMIN, Celular.CAJA, claves = "agregar renombrar"),
        Tema("Administrar", "Usuarios y roles", "Cada persona entra con su PIN. Mesero: solo registra pedidos. Cajero: registra y cobra. Administrador: todo.",
            "Inicio → Usuarios", Pantalla.Usuarios, ADMIN, Celular.CAJA, claves = "pin mesero cajero administrador permisos"),
        Tema("Administrar", "Bitácora", "Qué se agregó, cambió o eliminó en las mesas, quién y a qué hora. Filtra por mesa, usuario y acción, y compártela en CSV.",
            "Inicio → Bitácora", Pantalla.Bitacora, ADMIN, Celular.CAJA, claves = "historial eliminado quien"),

        // ───── Configurar ─────
        Tema("Configurar", "Datos del negocio y logo", "Nombre, NIT, dirección, teléfono y logo que salen en los tickets. El alias o zona sale debajo de la fecha.",
            "Inicio → Ajustes", Pantalla.Ajustes, ADMIN, Celular.CAJA, claves = "nit direccion telefono ticket encabezado alias"),
        Tema("Configurar", "Letra del nombre en el ticket", "Escoge la letra con la que sale el nombre del negocio y si va en mayúsculas. Imprime una prueba para ver cómo queda.",
            "Inicio → Ajustes → Letra del nombre", Pantalla.Ajustes, ADMIN, Celular.CAJA, claves = "fuente mayusculas"),
        Tema("Configurar", "Propina sugerida", "Actívala o quítala y pon el porcentaje.",
            "Inicio → Ajustes → Propina", Pantalla.Ajustes, ADMIN, Celular.CAJA, claves = "servicio porcentaje"),
        Tema("Configurar", "Cuentas para transferencias", "Nequi, Bancolombia, Daviplata…: al cobrar por transferencia escoges a cuál llegó, y el cierre las suma por separado.",
            "Inicio → Ajustes → Cuentas", Pantalla.Ajustes, ADMIN, Celular.CAJA, claves = "nequi bancolombia daviplata"),

        // ───── Impresora ─────
        Tema("Impresora", "Conectar la impresora", "Prende la impresora Bluetooth, da el permiso y escógela de la lista. Con \"Probar\" sale una hoja de prueba. Cada celular usa su propia impresora.",
            "Inicio → Impresora", Pantalla.Impresoras, claves = "bluetooth emparejar probar"),
        Tema("Impresora", "Papel y tildes", "Escoge el papel (58 u 80 mm). Si las tildes o la ñ salen raras, toca \"Probar tildes\" y elige la opción que se vea bien.",
            "Inicio → Impresora → Papel / Tildes y ñ", Pantalla.Impresoras, claves = "58 80 ñ acentos raros"),
        Tema("Impresora", "No imprime", "Revisa que la impresora esté prendida, con papel y cerca. Si no aparece, búscala en los ajustes de Bluetooth del celular y vuelve a escogerla aquí.",
            "Inicio → Impresora", Pantalla.Impresoras, claves = "error falla problema"),

        // ───── Varios celulares ─────
        Tema("Varios celulares", "Caja y celulares de mesero", "La caja guarda toda la información. Los celulares de mesero se conectan a ella por el wifi del local (no hace falta internet) y ven las mismas mesas en vivo.",
            "Inicio → Celulares de mesero", Pantalla.Meseros, ADMIN, Celular.CAJA, claves = "wifi varios meseros"),
        Tema("Varios celulares", "Conectar un celular de mesero", "En la caja: Agregar celular (sale un código de 6 números). En el otro celular: instala la app, toca \"Soy el celular de un mesero\", escoge la caja y escribe el código.",
            "Inicio → Celulares de mesero → Agregar celular", Pantalla.Meseros, ADMIN, Celular.CAJA, claves = "emparejar codigo"),
        Tema("Varios celulares", "Plan de celulares de mesero", "Tu plan dice cuántos celulares de mesero puedes conectar. Para más, pide un código nuevo a tu proveedor y ponlo en Actualizar plan. No se pierde nada.",
            "Inicio → Mi cuenta → Actualizar plan", Pantalla.Activacion, ADMIN, Celular.CAJA, claves = "cupo limite licencia"),
        Tema("Varios celulares", "Sin conexión con la caja", "Si se cae el wifi, el mesero sigue agregando: queda guardado (⏳) y se envía solo al volver. Cobrar y crear cuentas necesitan la caja.",
            "Arriba de Mesas: 🟠 Sin caja", null, donde = Celular.MESERO, claves = "wifi pendientes offline"),
        Tema("Varios celulares", "Que siga conectado con la pantalla bloqueada", "Permite la notificación de conexión y quita el ahorro de batería a la app. En Xiaomi: Ajustes → Apps → Mi Comanda → Ahorro de batería → Sin restricciones.",
            "Inicio → tarjeta de batería", null, claves = "bateria xiaomi bloqueado segundo plano"),
        Tema("Varios celulares", "Desconectar un celular de mesero", "En la pantalla del PIN del mesero: \"Desconectar de la caja\" (pide el PIN de un administrador). En la caja también puedes quitarlo de la lista.",
            "PIN → Desconectar de la caja", null, ADMIN, claves = "quitar dejar de ser mesero"),

        // ───── Datos y cuenta ─────
        Tema("Datos y cuenta", "Respaldo", "Guarda toda la información fuera del celular: compártela (WhatsApp, Drive) o como archivo. Con Google Drive se hace sola y guarda los últimos 15.",
            "Inicio → Respaldo", Pantalla.Respaldo, ADMIN, Celular.CAJA, claves = "copia seguridad drive restaurar"),
        Tema("Datos y cuenta", "Restaurar un respaldo", "Recupera la información en este u otro celular desde el archivo o desde Drive. Reemplaza lo que hay.",
            "Inicio → Respaldo → Restaurar", Pantalla.Respaldo, ADMIN, Celular.CAJA, claves = "recuperar celular nuevo"),
        Tema("Datos y cuenta", "Cambiar mi PIN", "El número de 4 dígitos con el que entras.",
            "Inicio → Cambiar mi PIN", Pantalla.CambiarPin(false), claves = "clave contraseña"),
        Tema("Datos y cuenta", "Olvidé el PIN", "Otro administrador puede ponerte uno nuevo en Usuarios. Si es el único administrador: en la pantalla del PIN toca \"¿Olvidaste tu PIN?\" y envía el código a tu proveedor.",
            "PIN → ¿Olvidaste tu PIN?", null, claves = "clave olvide recuperar"),
        Tema("Datos y cuenta", "Actualizar la app", "Cuando hay versión nueva sale arriba en Inicio. También puedes buscarla en Inicio, abajo de todo: \"Buscar actualización\".",
            "Inicio → Buscar actualización", null, ADMIN, claves = "version nueva")
    )

    // Nivel de permiso según el usuario conectado (>=).
    fun nivel(u: Usuario?): Int = when {
        // With no user signed in, the level is the lowest, so only topics left at the default
        // MESERO level can pass the level check.
        u == null -> MESERO
        // The order of checks matters. A user who is an admin and can also charge gets 2 here and
        // never reaches the CAJERO branch.
        u.esAdmin -> ADMIN
        // A user who can charge but is not an admin gets 1. Every other user falls through to 0.
        u.puedeCobrar -> CAJERO
        else -> MESERO
    }

    // Texto sin tildes y en minúscula, para que "pdf"/"PDF" y "ñ" se cuenten igual.
    fun normalizar(s: String): String {
        // Lowercasing before NFD and dropping the combining marks turns "Ñ" into "n" and
        // "Categorías" into "categorias". A search for "nino" therefore matches "niño", and "PDF"
        // matches "pdf". Both the query and the topic text go through this, so they compare equal.
        // The result is used only for comparison, never shown, so losing the accents is harmless
        // here.
        return Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD)
            .replace("\\p{M}".toRegex(), "")
    }

    // Temas visibles para este usuario, y (si buscan) para estas palabras.
    // La búsqueda usa la lista COMPLETA, pero solo permitida según su nivel,
    // y separa las palabras: todas deben aparecer, en cualquier orden.
    fun para(nivel: Int, mesero: Boolean, buscar: String = ""): List<Tema> {
        // The search is normalized and then split only on the space character. Empty pieces from
        // repeated, leading or trailing spaces are dropped, so `"  PDF  cierre"` becomes `["pdf",
        // "cierre"]`. An empty or all-space search gives no words at all. In that case `all` is
        // true for every topic, so every topic the user may see is returned.
        val palabras = normalizar(buscar).split(" ").filter { it.isNotBlank() }
        // Filtering builds a new list in the same order as `temas`. The first check drops topics
        // above the user's level: a topic at level 2 seen by a user at level 1 is dropped because
        // 2 > 1.
        return temas.filter { t ->
            if (t.nivel > nivel) return@filter false
            if (t.donde != Celular.TODOS && (t.donde == Celular.MESERO) != mesero)
                // This labelled return exits only the lambda for this topic and excludes it. It
                // does not return from `para`.
                return@filter false
            // Title, text, route, claves and section are joined with spaces and normalized the
            // same way as the search. A query word, which never contains a space, therefore
            // matches inside one field and cannot join the end of one field with the start of the
            // next. The text is rebuilt for every topic on every call.
            val haystack = normalizar(
                "${t.titulo} ${t.texto} ${t.ruta} ${t.claves} ${t.seccion}"
            )
            // Each word only has to appear somewhere as a substring, in any order. `"cierre pdf"`
            // finds "Imprimir o guardar en PDF" because its route has "Cierre" and its claves have
            // "pdf". Because matching works on substrings, `"pin"` also matches the "Propina"
            // topics, since "propina" contains "pin".
            palabras.all { haystack.contains(it) }
        }
    }
}

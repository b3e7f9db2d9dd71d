/*
 * Returns the result of Licencia.consultarRemoto for this context, which may be null.
 */
package com.torteza.app

suspend fun AppVm.verificarRemotoActiva(): Boolean? {
    return Licencia.consultarRemoto(ctx)
}

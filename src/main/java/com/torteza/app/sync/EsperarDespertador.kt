package com.torteza.app.sync

/**
 * Espera hasta la próxima señal del despertador.
 */
internal suspend fun esperarDespertador() {
    // Suspends until a signal arrives. Each signal is taken by one waiter.
    Mesero.despertador.receive()
}

package com.torteza.app.sync

/**
 * Igual que [esperarDespertador]: espera hasta la próxima señal del despertador.
 */
internal suspend fun esperarDespertadorSegundo() {
    // Reads the same despertador, so one signal wakes only one waiter.
    Mesero.despertador.receive()
}

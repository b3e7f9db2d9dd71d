package com.torteza.app.ui

import android.content.Context
import com.torteza.app.Respaldo
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps Respaldo.crear as a suspend producer of the backup bytes; the scope argument is not used.
 */
internal class RespaldoDatos(
    private val ctx: Context
) : suspend (CoroutineScope) -> ByteArray {
    override suspend operator fun invoke(scope: CoroutineScope): ByteArray {
        return Respaldo.crear(ctx)
    }
}

/*
 * Passes the context to Mesero.dejarDeBuscar and returns its result.
 */
package com.torteza.app.sync

import android.content.Context

import com.torteza.app.sync.Mesero.dejarDeBuscar

internal fun dejarDeBuscarCercanos(ctx: Context) = dejarDeBuscar(ctx)

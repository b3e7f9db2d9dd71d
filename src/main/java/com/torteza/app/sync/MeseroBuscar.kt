package com.torteza.app.sync

import android.content.Context

import com.torteza.app.sync.Mesero.buscar

// --- Los verbos de la adición: traer cajas a la vista o despedirlas ---
internal fun buscarCercanos(ctx: Context) = buscar(ctx)

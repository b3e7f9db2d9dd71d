package com.torteza.app

import java.text.NumberFormat
import java.util.Locale

/** Quita los espacios de los bordes y pone la primera letra en mayúscula; el resto queda igual. */
fun String.nombrePropio(): String =
    trim().replaceFirstChar { it.titlecase() }

/**
 * Groups thousands by Colombian convention, so 1234567 prints as "$ 1.234.567".
 */
fun pesos(v: Long): String = "$ " + NumberFormat.getIntegerInstance(Locale("es", "CO")).format(v)

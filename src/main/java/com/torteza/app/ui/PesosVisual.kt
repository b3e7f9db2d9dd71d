package com.torteza.app.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.torteza.app.FormatoPesos

// Pesos a la vista: el formato sale de FormatoPesos y solo se aplica en pantalla; el
// valor del campo sigue siendo el número plano.

/** Formatea el valor del campo mientras se escribe. El valor crudo (sus dígitos) es el
 *  de siempre; esto solo cambia cómo se ve. */
internal object PesosVisual : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // Captured once so the formatted text and both offset mappings come from the same string.
        val crudo = text.text
        return TransformedText(
            AnnotatedString(FormatoPesos.formatear(crudo)),
            object : OffsetMapping {
                // Both mappings take the raw length because separator positions depend on the
                // total digit count.
                override fun originalToTransformed(offset: Int): Int =
                    FormatoPesos.aFormato(crudo.length, offset)

                // This must invert originalToTransformed, or the cursor jumps while typing.
                override fun transformedToOriginal(offset: Int): Int =
                    FormatoPesos.aDigitos(crudo.length, offset)
            }
        )
    }
}

package com.torteza.app.impresion

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

/**
 * El comprobante como PDF, para compartirlo.
 *
 * Va como imagen (no texto): así sale igual a como se dibuja el ticket.
 */
object PdfTicket {

    /**
     * [bytes] son los ESC/POS del ticket. [columnas] el ancho del papel en
     * columnas, necesario para acomodarlo en la página.
     */
    @Throws(IOException::class)
    fun compartir(
        ctx: Context,
        bytes: ByteArray,
        columnas: Int,
        tildes: Ticket.Tildes,
        nombreArchivo: String,
    ) {
        val archivo = crear(ctx, bytes, columnas, tildes, nombreArchivo)
        // The authority must match the FileProvider declared as package name plus ".archivos".
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.archivos", archivo)
        ctx.startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND)
                    .setType("application/pdf")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                "Compartir PDF"
            )
        )
    }

    /** Arma el PDF en caché y devuelve el archivo. */
    @Throws(IOException::class)
    fun crear(
        ctx: Context,
        bytes: ByteArray,
        columnas: Int,
        tildes: Ticket.Tildes,
        nombreArchivo: String,
    ): File {
        // Escala 2 para más nitidez.
        val hojas = VistaTicket.dibujar(bytes, columnas, tildes, escala = 2)
        // The pages are assumed to share the first one's width.
        val ancho = hojas.first().width
        val altoTotal = hojas.sumOf { it.height }

        // Ancho real del papel en puntos (2.835 por mm), alto el que tenga el ticket.
        val anchoMm = if (columnas >= 48) 80 else 58
        // 80 mm × 2.835 gives 226 points, 58 mm gives 164.
        val pdfAncho = (anchoMm * 2.835f).toInt()
        val factor = pdfAncho.toFloat() / ancho
        // The extra point keeps truncation from clipping the last row of pixels.
        val pdfAlto = (altoTotal * factor).toInt() + 1

        val doc = PdfDocument()
        val hoja = doc.startPage(PdfDocument.PageInfo.Builder(pdfAncho, pdfAlto, 1).create())
        val canvas = hoja.canvas
        // Bitmaps are drawn in pixel units and the scaled canvas maps them onto the page width.
        canvas.scale(factor, factor)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        // All pages are stacked top to bottom on one tall PDF page.
        var y = 0f
        for (bmp in hojas) {
            canvas.drawBitmap(bmp, 0f, y, paint)
            y += bmp.height
        }
        doc.finishPage(hoja)

        val dir = File(ctx.cacheDir, "respaldos").apply { mkdirs() }
        // Characters forbidden in file names become "-"; a repeated name overwrites the previous
        // file.
        val nombre = nombreArchivo.replace(Regex("[\\\\/:*?\"<>|]"), "-")
        val archivo = File(dir, "$nombre.pdf")
        // The document and the bitmaps are released even when writing the file fails.
        try {
            archivo.outputStream().use { doc.writeTo(it) }
        } finally {
            doc.close()
            hojas.forEach { it.recycle() }
        }
        return archivo
    }
}

package com.torteza.app

import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Protección del PIN de administración. Se guarda como PBKDF2 con sal aleatoria.
 * El formato guardado es "hexSal:hexHash"; un valor que no tenga exactamente
 * dos partes separadas por ":" nunca coincide.
 */
object Pin {

    private const val ITERACIONES = 10_000

    /**
     * isDigit also accepts non-ASCII Unicode digits, not only 0-9.
     */
    fun valido(pin: String): Boolean = pin.length == 4 && pin.all { it.isDigit() }

    fun proteger(pin: String): String {
        // A new 16-byte salt on every call means the same PIN never gives the same stored value
        // twice.
        val sal = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return "${sal.hex()}:${derivar(pin, sal).hex()}"
    }

    fun coincide(pin: String, guardado: String): Boolean {
        val partes = guardado.split(":")
        if (partes.size != 2) return false
        val (salHex, hashHex) = partes
        // Any non-hex character in the salt makes toInt(16) throw instead of returning false. The
        // hash is compared as lowercase hex text.
        return derivar(pin, salHex.desdeHex()).hex() == hashHex
    }

    /**
     * A 256-bit key is 32 bytes, so the hash is 64 hex characters.
     */
    private fun derivar(pin: String, sal: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(PBEKeySpec(pin.toCharArray(), sal, ITERACIONES, 256))
            .encoded

    private fun ByteArray.hex(): String = joinToString("") { "%02x".format(it) }

    /**
     * With an odd length, the last character is dropped.
     */
    private fun String.desdeHex(): ByteArray =
        ByteArray(length / 2) { substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}

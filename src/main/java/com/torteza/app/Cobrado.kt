package com.torteza.app

/** Resultado de un cobro. */
class Cobrado(val facturaId: Long, val quedan: Boolean)

package com.torteza.app

/**
 * Lo que cubre un cobro parcial: las cantidades escogidas por línea
 * (id de ítem → cantidad) o la cuenta repartida que se cobra.
 */
class Parte(val escogido: Map<Long, Int>, val cuentaId: Long?)

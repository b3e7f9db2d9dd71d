package com.torteza.app.sync

import fi.iki.elonen.NanoHTTPD

// Estado 402 para las peticiones fuera del plan.
internal class FueraDePlanStatus : NanoHTTPD.Response.IStatus {
    /**
     * NanoHTTPD has no built-in status for this code, so it is supplied here.
     */
    override fun getRequestStatus(): Int = 402
    override fun getDescription(): String = "402 Payment Required"
}

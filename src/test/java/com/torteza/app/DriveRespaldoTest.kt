/*
 * Exercises DriveRespaldo and its worker RespaldoDriveWorker against a local HTTPS server, nube,
 * whose in-memory map drive holds every uploaded file and folder by id. Each test gets a new
 * server and a newly initialised WorkManager in the @Before step. The @After step stops the server
 * and closes AppDb, so no files, scheduled work or open database carry over to the next test. One
 * test checks repeated uploads, pruning to CONSERVAR, listing and download. The other runs the
 * worker directly to check the connected gate, error reporting and disconnection.
 */
package com.torteza.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torteza.app.datos.AppDb
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executors
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import standin.ServidorStandIn

/** Google Drive backup against the Drive stand-in (stubs/servidor) on 127.0.0.1. */
@RunWith(AndroidJUnit4::class)
class DriveRespaldoTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    // Started inside each test, where Robolectric's security provider is already in place.
    private lateinit var nube: ServidorStandIn

    /**
     * Runs after each test; nube must already be assigned by iniciarWorkManager, or this lateinit
     * access throws.
     */
    @After
    fun detener() { nube.detener(); AppDb.cerrar() }

    // On a phone androidx.startup starts WorkManager with the app; here each test has a new app,
    // so the one a test before made is dropped.
    @Before
    fun iniciarWorkManager() {
        // Built here rather than in a field initializer, for the reason given on nube; it is given
        // the key store file under target and its char array.
        nube = ServidorStandIn(Path.of("target/standin.p12"), "standin".toCharArray())
        // Clears WorkManagerImpl's private static default instance by reflection, so initialize
        // below can install a new instance bound to this test's application.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // Also clears the delegate, which getInstance would otherwise hand back instead of the new
        // default instance.
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(ctx, Configuration.Builder().build())
    }

    /**
     * Backups are the entries whose parent entry in nube.drive is named DriveRespaldo.CARPETA.
     */
    private fun enCarpeta() = nube.drive.values.filter {
        nube.drive[it.padre ?: ""]?.nombre == DriveRespaldo.CARPETA
    }

    @Test
    fun respaldaListaYBajaConservandoQuince() = runBlocking {
        // Connects an account without scheduling periodic work, so only the explicit calls below
        // upload.
        DriveRespaldo.conectarSinProgramar(ctx, "dueno@example.com")
        // Each of the CONSERVAR + 2 uploads returns null, meaning no error; afterwards only
        // CONSERVAR files remain, so the two oldest were deleted.
        repeat(DriveRespaldo.CONSERVAR + 2) { assertNull(DriveRespaldo.respaldarAhora(ctx)) }
        // Every upload reuses one folder rather than creating a new one each time.
        assertEquals(1, nube.drive.values.count { it.nombre == DriveRespaldo.CARPETA })
        assertEquals(DriveRespaldo.CONSERVAR, enCarpeta().size)
        assertTrue(DriveRespaldo.ultimo(ctx) > 0)

        val lista = DriveRespaldo.listar(ctx)
        // The expected order reads each id after its first character as a number and puts the
        // highest first; listar must match that order exactly.
        assertEquals(enCarpeta().sortedByDescending { it.id.drop(1).toLong() }.map { it.id }, lista.map { it.id })
        val bytes = DriveRespaldo.descargar(ctx, lista.first().id)
        // Download returns the stored bytes unchanged.
        assertArrayEquals(nube.drive[lista.first().id]!!.datos, bytes)
        // Lo que baja es un respaldo que Respaldo sabe abrir (un zip cifrado).
        assertEquals("PK", String(Respaldo.descifrar(bytes, null).copyOfRange(0, 2)))
    }

    @Test
    fun elTrabajoSubeSoloConectadoYLaFallaQuedaParaLaPantalla() = runBlocking {
        // Builds a new RespaldoDriveWorker on each call, with its own single-thread executor and
        // progress and foreground updaters tied to the current WorkManager database.
        val trabajo = {
            val hilo = Executors.newSingleThreadExecutor()
            RespaldoDriveWorker(ctx, WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
                0, 0, hilo, WorkManagerTaskExecutor(hilo), WorkerFactory.getDefaultWorkerFactory(),
                WorkProgressUpdater(WorkManagerImpl.getInstance(ctx).workDatabase, WorkManagerTaskExecutor(hilo)),
                WorkForegroundUpdater(WorkManagerImpl.getInstance(ctx).workDatabase, WorkManagerImpl.getInstance(ctx).processor, WorkManagerTaskExecutor(hilo))))
        }
        // With no account connected, the worker reports success but uploads nothing.
        assertEquals(ListenableWorker.Result.success(), trabajo().doWork())
        assertTrue(nube.drive.isEmpty())

        // Connecting with a null account still lets the worker upload one backup.
        DriveRespaldo.conectarSinProgramar(ctx, null)
        assertEquals(ListenableWorker.Result.success(), trabajo().doWork())
        assertEquals(1, enCarpeta().size)

        // Una subida que falla deja su error para la pantalla, y el trabajo se reintenta.
        nube.fallarDrive = 500
        // A 500 response from the server turns into a retry result.
        assertEquals(ListenableWorker.Result.retry(), trabajo().doWork())
        // The stored error text starts with the HTTP status, for the screen to show.
        assertTrue(DriveRespaldo.error(ctx)!!.startsWith("Drive respondió 500"))
        nube.fallarDrive = 0

        // Schedules the unique periodic work respaldo-drive, so desconectar has something to
        // cancel.
        DriveRespaldo.programar(ctx)
        // Disconnecting clears the connected flag, the account and the stored error.
        DriveRespaldo.desconectar(ctx)
        assertFalse(DriveRespaldo.conectado(ctx))
        assertNull(DriveRespaldo.cuenta(ctx))
        assertNull(DriveRespaldo.error(ctx))
        // get() blocks on the future; every work item under that unique name must end up
        // CANCELLED.
        val periodico = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("respaldo-drive").get()
        assertTrue(periodico.all { it.state == WorkInfo.State.CANCELLED })
    }
}

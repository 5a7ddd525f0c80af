/*
 * Runs the provider from ProfilingProviderFactory against local endpoints and checks the
 * ProfilingResult it returns for "session-42". A ProfilingServer on a free port records what the
 * last request posted, so the first test can check the sent parameters. The second test uses a
 * socket that accepts connections but never replies, so the call can end only by its timeout.
 */
package com.pelvinex.profiling

import com.pelvinex.profiling.provider.ProfilingProviderFactory
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ProfilingServer

@RunWith(RobolectricTestRunner::class)
class ProfilingTest {
    private fun profile(url: String, timeout: Int) = runBlocking {
        val provider = ProfilingProviderFactory.forProvider()
        provider.init(ProfilingConfig(RuntimeEnvironment.getApplication(), "session-42", url, timeout))
        provider.profile()
    }

    @Test
    fun profileSendsTrackingParamsToTheServer() {
        val server = ProfilingServer(0)
        try {
            assertEquals(ProfilingResult("session-42", ProfilingStatus(ProfilingStatusCode.Success)), profile(server.url(), 5))
            assertEquals("session-42", server.received()["session_id"])
            assertTrue(server.received().containsKey("memory_maps"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun serverThatDoesNotAnswerInTimeGivesTimeout() {
        // Port 0 picks a free loopback port. A backlog of 1 is enough for the one connection,
        // which nothing ever reads.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            val result = profile("http://127.0.0.1:${silent.localPort}/", 1)
            assertEquals(ProfilingResult("session-42", ProfilingStatus(ProfilingStatusCode.Timeout)), result)
        }
    }
}

/*
 * Runs FlowLauncher flows against a local JDK HttpServer on a free port, recording each request
 * body and each listener callback in the order they occur. The handler always answers with the
 * same JSON body and whatever status the status field holds, so a test sets status before start()
 * to make the server fail. startServer registers the /flows/enrol context before each test,
 * start() builds a FlowId that points at it, and stopServer shuts the server down afterwards with
 * no delay.
 */
package com.pelvinex.mobileEnablement

import com.pelvinex.mobileEnablement.common.FlowLauncher
import com.pelvinex.mobileEnablement.common.FlowListener
import com.pelvinex.mobileEnablement.common.FlowResult
import com.pelvinex.mobileEnablement.common.FlowSession
import com.pelvinex.mobileEnablement.id.FlowId
import com.pelvinex.network.http.HttpConfiguration
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FlowSessionTest {
    /**
     * Port 0 lets the system choose a free port, which is read back through server.address.port
     * when the flow URL is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val received = mutableListOf<String>()
    /**
     * Read by the handler on every request; the error test sets it to 500.
     */
    private var status = 200
    private val events = mutableListOf<String>()
    private val results = mutableListOf<FlowResult>()

    private val listener = object : FlowListener {
        override fun onStarted(flow: FlowSession) { events += "started" }
        override fun onCompleted(flow: FlowSession, result: FlowResult) { events += "completed"; results += result }
        override fun onFailure(flow: FlowSession, result: FlowResult) { events += "failure"; results += result }
        override fun onCancelled(flow: FlowSession) { events += "cancelled" }
    }

    @Before
    fun startServer() {
        server.createContext("/flows/enrol") { exchange ->
            received += exchange.requestBody.readBytes().decodeToString()
            val body = "{\"state\":\"accepted\"}".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            // Closing the response body ends the exchange.
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun start() = FlowLauncher.start(
        FlowId("enrol", "http://127.0.0.1:${server.address.port}/flows/enrol"),
        HttpConfiguration(respectSslWarning = false, isSSL = false),
        listener,
    )

    @Test
    fun submittedFlowReportsStartedThenCompleted() = runBlocking {
        val flow = start()
        assertTrue(flow.isAvailable())
        flow.submit("wrapped-key", "cipher-text", "iv-1", "tag-1")
        assertEquals(listOf("started", "completed"), events)
        // The four arguments are sent as one JSON object whose keys are key, value, iv and
        // authTag, in that order.
        assertEquals("{\"key\":\"wrapped-key\",\"value\":\"cipher-text\",\"iv\":\"iv-1\",\"authTag\":\"tag-1\"}", received.single())
        assertFalse(flow.isAvailable())
    }

    @Test
    fun serverErrorFailsAndCancelEndsTheFlow() = runBlocking {
        status = 500
        val flow = start()
        flow.submit("k", "v", "iv", "tag")
        assertEquals(listOf("started", "failure"), events)
        assertTrue(results.single() is FlowResult.Failed)
        // After a failure the flow stays available for another try.
        assertTrue(flow.isAvailable())

        flow.cancel("user left")
        assertFalse(flow.isAvailable())
        // Submitting after cancel reports a failure carrying a Cancelled result without reaching
        // the server, which still saw only the one request.
        flow.submit("k", "v", "iv", "tag")
        assertEquals(listOf("started", "failure", "cancelled", "failure"), events)
        assertTrue(results.last() is FlowResult.Cancelled)
        assertEquals(1, received.size)
    }
}

package com.pelvinex.network.http

import com.pelvinex.offline.model.OfflineRequest
import com.pelvinex.offline.model.OfflineResponse
import com.pelvinex.http.okhttp.OkHttpClientFactory
import kotlinx.coroutines.runBlocking
import okhttp3.TlsVersion
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpServiceTest {
    data class Account(val id: String, val balance: Int)

    /**
     * The server starts on a free port as each test instance is built and is shut down in
     * tearDown.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    /**
     * url is a getter, so it reads the server's port each time it is used.
     */
    private val url get() = Endpoint("http://127.0.0.1:${server.port}/accounts")

    @After
    fun tearDown() = server.shutdown()

    private fun send(config: HttpConfiguration = HttpConfiguration(isSSL = false), endpoint: Endpoint = url) =
        runBlocking {
            HttpClientFactory.createClient(config)
                .request2<Account>(endpoint, HeaderMap.create("X-Client", "mobile"), Content("""{"q":1}"""), Account::class.java)
        }

    private fun error(result: ApiResult<Account>) = (result as ApiResult.ErrorResult).error

    @Test
    fun request2PostsContentAndParsesJsonBody() {
        server.enqueue(MockResponse().setBody("""{"id":"a1","balance":250}"""))
        // A 200 with a JSON body is parsed into Account, and the data class's equality compares
        // the fields.
        val result = send() as ApiResult.Success
        assertEquals(Account("a1", 250), result.body)
        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        assertEquals("""{"q":1}""", sent.body.readUtf8())
        assertEquals("mobile", sent.getHeader("X-Client"))
        assertTrue(sent.getHeader("Content-Type")!!.startsWith("application/json"))
        // A TLS client offers TLS 1.2 alone.
        val tls = OkHttpClientFactory.createTlsClient(HttpConfiguration())
        assertEquals(listOf(TlsVersion.TLS_1_2), tls.connectionSpecs().flatMap { it.tlsVersions()!! })
    }

    @Test
    fun statusCodesMapToTheirResults() {
        // The four queued responses are consumed in order by the four sends below.
        server.enqueue(MockResponse().setResponseCode(204))
        server.enqueue(MockResponse().setResponseCode(200).setHeader("X-Empty", "1"))
        server.enqueue(MockResponse().setResponseCode(404).setBody("no such account"))
        server.enqueue(MockResponse().setResponseCode(404))
        // A 204, and a 200 with no body, both come back as HttpFailure carrying the status and
        // headers rather than as a success.
        assertEquals(204, (send() as ApiResult.HttpFailure).statusCode)
        val empty = send() as ApiResult.HttpFailure
        assertEquals(200, empty.statusCode)
        // toMultimap lower-cases header names, so the lookup uses x-empty.
        assertEquals(listOf("1"), empty.headers.toMultimap()["x-empty"])
        val withBody = error(send()) as ApiError.HttpError
        assertEquals(404, withBody.statusCode)
        // A 404 with a body uses the body as its message; without a body the message falls back to
        // Client Error.
        assertEquals("no such account", withBody.message)
        assertEquals("Client Error", (error(send()) as ApiError.HttpError).message)
    }

    @Test
    fun customErrorTransformerValueBecomesTheError() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        // The transformer receives the endpoint, the method and the body text, and its return
        // value becomes the errorObject of a ParseError.
        val config = HttpConfiguration(isSSL = false, customErrorTransformer = { endpoint, method, message ->
            "$method ${endpoint.url} $message"
        })
        assertEquals("POST ${url.url} down", (error(send(config)) as ApiError.ParseError).errorObject)
    }

    @Test
    fun timeoutAndUnknownHostGiveErrors() {
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        val plain = HttpConfiguration(respectSslWarning = false, isSSL = false, readTimeoutInSec = 1)
        // NO_RESPONSE keeps the socket open without ever answering, so the one-second read timeout
        // expires and yields EmptyError.
        assertTrue(error(send(plain)) is ApiError.EmptyError)
        // A host under .invalid never resolves, which gives UnknownError.
        assertTrue(error(send(plain, Endpoint("http://bank.invalid/accounts"))) is ApiError.UnknownError)
    }

    @Test
    fun offlineHandlerAnswersEveryRequestLocally() {
        val seen = mutableListOf<OfflineRequest>()
        val handler = object : OfflineHandler {
            override fun respond(request: OfflineRequest): OfflineResponse {
                seen += request
                return if (request.url.endsWith("/missing")) OfflineResponse(code = 404, content = Content("offline: none"))
                else OfflineResponse(HeaderMap.create("X-Offline", "1"), Content("""{"id":"o1","balance":7}"""), 200)
            }
        }
        // The offline handler answers before any network use: the unresolvable hosts still
        // succeed, and the mock server counts zero requests.
        val config = HttpConfiguration(offlineInterceptor = handler)
        val ok = send(config, Endpoint("http://bank.invalid/accounts")) as ApiResult.Success
        assertEquals(Account("o1", 7), ok.body)
        assertEquals(listOf("1"), ok.headers.toMultimap()["x-offline"])
        // A 404 from the offline handler maps to HttpError with its content as the message, just
        // as a network reply does.
        assertEquals("offline: none", (error(send(config, Endpoint("http://bank.invalid/missing"))) as ApiError.HttpError).message)
        // The handler receives the same JSON body that send posts.
        assertEquals("""{"q":1}""", seen[0].body)
        assertEquals(0, server.requestCount)
    }
}

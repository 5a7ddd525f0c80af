/*
 * init must run before profile, since profile reads the lateinit config and would throw otherwise.
 * Each profile call builds fresh tracking params, a fresh OkHttpClient and one POST on the IO
 * dispatcher. It turns every IOException into a status instead of throwing, and the result always
 * carries the configured session id.
 */
package com.pelvinex.profiling.provider

import com.dalsalio.TrustDefender.RL.MemoryMapScanner
import com.dalsalio.TrustDefender.RL.TrackingParams
import com.pelvinex.profiling.ProfilingConfig
import com.pelvinex.profiling.ProfilingResult
import com.pelvinex.profiling.ProfilingStatus
import com.pelvinex.profiling.ProfilingStatusCode
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Profiles the device through the TrustDefender RL classes: the session id and the memory map
 * summary go into [TrackingParams], whose compressed bytes are posted to the profiling server.
 * The server must answer within networkTimeout seconds; the result carries the session id.
 */
class ThmProfilingProvider : ProfilingProvider {
    private lateinit var config: ProfilingConfig

    override fun init(config: ProfilingConfig) {
        this.config = config
    }

    override suspend fun profile(): ProfilingResult = withContext(Dispatchers.IO) {
        val params = TrackingParams()
            .putIfNotEmpty("session_id", config.sessionId)
            .putIfNotEmpty("memory_maps", MemoryMapScanner.readMemoryMapSummary().toString())
        // A null networkTimeout falls back to 30 seconds; callTimeout bounds the whole call, from
        // connecting to reading the body.
        val client = OkHttpClient.Builder()
            .callTimeout((config.networkTimeout ?: DEFAULT_TIMEOUT_SEC).toLong(), TimeUnit.SECONDS)
            .build()
        // Built outside the try, so a malformed serverUrl throws from profile instead of becoming
        // a Failure status.
        val request = Request.Builder()
            .url(config.serverUrl)
            .post(RequestBody.create(MediaType.parse("application/octet-stream"), params.toCompressedBytes()))
            .build()
        val status = try {
            // isSuccessful means a 2xx code; a 503, for instance, becomes Failure with the text
            // HTTP 503, and use closes the response either way.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) ProfilingStatus(ProfilingStatusCode.Success)
                else ProfilingStatus(ProfilingStatusCode.Failure, "HTTP ${response.code()}")
            }
        } catch (e: InterruptedIOException) {
            // callTimeout and socket timeouts both end here
            ProfilingStatus(ProfilingStatusCode.Timeout)
        } catch (e: IOException) {
            // InterruptedIOException is a subclass of IOException, so its catch must come first or
            // timeouts would be reported as Failure; the message here may be null.
            ProfilingStatus(ProfilingStatusCode.Failure, e.message)
        }
        ProfilingResult(config.sessionId, status)
    }

    private companion object {
        const val DEFAULT_TIMEOUT_SEC = 30
    }
}

/*
 * Provides a MockWebServer as a JUnit rule and points the library's ServiceFactory at it before
 * each test and shuts it down afterwards. The dispatcher names each call after the last path
 * segment, records its form fields, and answers from files first, then answers, and otherwise with
 * 404. Tests fill answers and files per call name and read calls, or fieldsOf for a single call,
 * to check what was sent. The maps and the list are concurrent because the dispatcher runs on the
 * server's own threads while the test reads them.
 */
package com.wellenex.skin

import com.dratetia.support.network.ServiceFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.rules.ExternalResource

/**
 * A local HTTP server that answers each call (the last path segment) with the body a test sets,
 * 404 otherwise, and keeps the form fields of every call.
 */
class TaskServerRule : ExternalResource() {
    private val server = MockWebServer()
    val answers = ConcurrentHashMap<String, String>()
    val files = ConcurrentHashMap<String, ByteArray>()
    /**
     * Each entry is the call name and its decoded fields, in arrival order; tests may clear it
     * between steps.
     */
    val calls = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    fun url(path: String): String = server.url(path).toString()

    /** The form fields of each call made to [call]. */
    fun fieldsOf(call: String) = calls.filter { it.first == call }.map { it.second }

    override fun before() {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // For "/api/status?x=1" the call name is "status", so two different paths with the
                // same last segment share one answer.
                val call = request.path.substringBefore('?').substringAfterLast('/')
                // The body is parsed as form encoding. Pairs without '=' are dropped, only values
                // are URL-decoded, and a repeated key keeps its last value.
                val fields = request.body.readUtf8().split('&').filter { it.contains('=') }.associate {
                    val (key, value) = it.split('=', limit = 2)
                    key to java.net.URLDecoder.decode(value, "UTF-8")
                }
                calls += call to fields
                // A file body wins over a text answer, so binary downloads such as the apk can be
                // served by name.
                files[call]?.let { return MockResponse().setBody(Buffer().write(it)) }
                return answers[call]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // Set after start(), because url() needs the server's bound port.
        ServiceFactory.baseUrl = url("/")
    }

    override fun after() {
        server.shutdown()
    }
}

// Stand-in for the club's server: the entry point, HTTP plumbing, routing and JSON helpers.
package de.valvitor.stubs.server

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

data class Mail(val to: String, val subject: String, val body: String)

/** An answer that is not JSON, such as an image. */
class Bytes(val contentType: String, val data: ByteArray)

/** The club's REST API on 127.0.0.1, working on in-memory state seeded from club-seed.json. */
class ClubServer(private val port: Int = 0, private val log: (String) -> Unit = {}) {
    private val store = ClubStore(Seed.load(), log)
    private val router = Router().apply { authRoutes(); passkeyRoutes(); publicRoutes(); memberRoutes(); cmsRoutes() }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Starts the server and returns its base URL, such as "http://127.0.0.1:8080/". */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newFixedThreadPool(4).also { http.executor = it }
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** Every mail the server "sent", in order. */
    val outbox: List<Mail> get() = synchronized(store) { store.outbox.toList() }

    /** Makes every access token invalid; refresh tokens stay valid. */
    fun expireAccessTokens() = synchronized(store) { store.accessTokens.clear() }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod.uppercase()
        val segments = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        val body = exchange.requestBody.readBytes()
        val (status, payload) = try {
            val (route, params) = router.find(method, segments) ?: throw ApiError(404, "Diese Adresse gibt es nicht.")
            val call = Call(store, params, query, exchange.requestHeaders, body)
            200 to synchronized(store) { route.handler(call) }
        } catch (e: ApiError) {
            e.status to mapOf("message" to e.message) + e.extra
        } catch (e: Exception) {
            log("Fehler: ${e.stackTraceToString()}")
            500 to mapOf("message" to "Interner Serverfehler.")
        }
        val (bytes, type) = if (payload is Bytes) payload.data to payload.contentType else Json.write(payload).toByteArray() to "application/json; charset=utf-8"
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        log("$method ${exchange.requestURI} -> $status")
    }

    private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)
}

/** Starts the server on the port in args[0] (default 8080) and keeps running. */
fun main(args: Array<String>) {
    val url = ClubServer(args.firstOrNull()?.toInt() ?: 8080, ::println).start()
    println("Club-Server läuft: $url")
    Thread.currentThread().join()
}

/** An error answer: {"message": ...} plus extra fields, with the given HTTP status. */
class ApiError(val status: Int, override val message: String, val extra: Map<String, Any?> = emptyMap()) : RuntimeException(message)

fun badRequest(message: String): Nothing = throw ApiError(400, message)
fun notFound(message: String): Nothing = throw ApiError(404, message)
fun conflict(message: String): Nothing = throw ApiError(409, message)
fun message(text: String, vararg extra: Pair<String, Any?>): Map<String, Any?> = mapOf("message" to text, *extra)

/** One request as the handlers see it. */
class Call(val store: ClubStore, val params: Map<String, String>, val query: Map<String, String>, val headers: Headers, val body: ByteArray) {
    fun param(name: String): String = params.getValue(name)
    fun query(name: String): String? = query[name]?.takeIf { it.isNotBlank() }

    /** The body as JSON value; an empty body counts as {}. */
    val jsonValue: Any? by lazy {
        if (body.all { it.toInt().toChar().isWhitespace() }) emptyMap<String, Any?>()
        else try { Json.parse(String(body, Charsets.UTF_8)) } catch (e: Exception) { badRequest("Die Anfrage enthält kein gültiges JSON.") }
    }

    @Suppress("UNCHECKED_CAST")
    val json: Map<String, Any?> get() = jsonValue as? Map<String, Any?> ?: badRequest("Ein JSON-Objekt wird erwartet.")

    val bearer: String? get() = headers.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
    val user: Person? by lazy { store.userForAccessToken(bearer) }

    fun signedIn(): Person = user ?: throw ApiError(401, "Bitte melden Sie sich an.")

    /** The signed-in user if they hold one of the roles: 401 without sign-in, 403 without role. */
    fun requireRole(vararg roles: String): Person {
        val person = signedIn()
        if (person.roles.none { it in roles }) throw ApiError(403, "Dafür fehlt Ihnen die Berechtigung.")
        return person
    }
}

/** Routes by method and path; "{name}" segments match anything and become params. */
class Router {
    class Route(val method: String, val segments: List<String>, val handler: Call.() -> Any)

    private val routes = mutableListOf<Route>()

    fun get(path: String, handler: Call.() -> Any) = add("GET", path, handler)
    fun post(path: String, handler: Call.() -> Any) = add("POST", path, handler)
    fun put(path: String, handler: Call.() -> Any) = add("PUT", path, handler)
    fun patch(path: String, handler: Call.() -> Any) = add("PATCH", path, handler)
    fun delete(path: String, handler: Call.() -> Any) = add("DELETE", path, handler)

    private fun add(method: String, path: String, handler: Call.() -> Any) {
        routes += Route(method, path.split('/'), handler)
    }

    fun find(method: String, segments: List<String>): Pair<Route, Map<String, String>>? {
        for (route in routes) {
            if (route.method != method || route.segments.size != segments.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.segments.indices.all { i ->
                val pattern = route.segments[i]
                if (pattern.startsWith("{")) { params[pattern.trim('{', '}')] = segments[i]; true } else pattern == segments[i]
            }
            if (matches) return route to params
        }
        return null
    }
}

/** Untyped JSON through Moshi: objects are maps, arrays lists, whole numbers Int or Long. */
object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java)

    fun parse(text: String): Any? = normalize(adapter.fromJson(text))
    fun write(value: Any): String = adapter.toJson(value)

    private fun normalize(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to normalize(v) }
        is List<*> -> value.map { normalize(it) }
        is Double -> if (value % 1.0 != 0.0) value else if (value in -2.0e9..2.0e9) value.toInt() else value.toLong()
        else -> value
    }
}

// Reading fields of parsed JSON objects.
fun Map<String, Any?>.str(key: String): String? = when (val v = this[key]) { null -> null; is String -> v; else -> v.toString() }
fun Map<String, Any?>.text(key: String): String = str(key)?.trim().orEmpty()
fun Map<String, Any?>.bool(key: String): Boolean? = when (val v = this[key]) { is Boolean -> v; is String -> v.toBooleanStrictOrNull(); else -> null }
fun Map<String, Any?>.int(key: String): Int? = when (val v = this[key]) { is Number -> v.toInt(); is String -> v.trim().toIntOrNull(); else -> null }

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.obj(key: String): Map<String, Any?>? = this[key] as? Map<String, Any?>

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.objects(key: String): List<Map<String, Any?>> = (this[key] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>()

// Stand-in for datos.madrid.es, which no machine here reaches: serves stubs/stations.xml over HTTP
// on this machine and points StationsRepository at it through the system property
// pmr.stations.url. Used by the tests and by the start (AppRun).
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class FeedServer(private val feed: File = File("stubs/stations.xml")) : AutoCloseable {
    /** How many requests the feed has served. */
    @Volatile
    var requests = 0
        private set

    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            requests++
            val body = feed.readBytes()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    init {
        System.setProperty("pmr.stations.url", "http://localhost:${server.address.port}/stations.geo")
    }

    override fun close() {
        server.stop(0)
    }
}

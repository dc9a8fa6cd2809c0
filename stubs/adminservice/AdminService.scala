// Stand-in for the admin service (not available): serves GET /data/superadmin/requests as the JSON
// array of prepared requests read from the file that it is given, and 401 without an Authorization header.
package adminservice

import java.net.InetSocketAddress
import java.nio.file.{Files, Paths}

import com.sun.net.httpserver.HttpServer

object AdminService {
  def start(port: Int, requestsFile: String): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext("/data/superadmin/requests", exchange => {
      val (status, body) =
        if (exchange.getRequestHeaders.containsKey("Authorization")) (200, Files.readAllBytes(Paths.get(requestsFile)))
        else (401, Array.emptyByteArray)
      exchange.getResponseHeaders.set("Content-Type", "application/json")
      exchange.sendResponseHeaders(status, if (body.isEmpty) -1 else body.length)
      exchange.getResponseBody.write(body)
      exchange.close()
    })
    server.start()
    server
  }

  /** Arguments: the port, then the JSON file of prepared requests. */
  def main(args: Array[String]): Unit = start(args(0).toInt, args(1))
}

import java.util.UUID

import adminservice.AdminService
import com.rabbitmq.client.{AMQP, ConnectionFactory}
import fr.aquasys.rabbitmq.api.RoutingStore
import org.junit.Assert.assertEquals
import play.api.libs.json.{JsValue, Json}

/**
 * Starts the program once for every test, as the README does: the admin-service stand-in behind the
 * http.proxyHost setting, then Main; calls its RPC functions over RabbitMQ.
 */
object TestApp {
  val adminService = AdminService.start(9901, "stubs/requests.json")
  // The proxy settings are set before Main.main so they are in place when the application is
  // built.
  sys.props("http.proxyHost") = "localhost"
  sys.props("http.proxyPort") = "9901"
  Main.main(Array.empty)
  val injector = Main.application.injector

  private val channel = new ConnectionFactory().newConnection().createChannel()

  def rpc(routingKey: String, body: String): JsValue = {
    // A new server-named queue per call keeps the replies of different calls apart, and the
    // correlation id confirms the reply belongs to this request.
    val replyQueue = channel.queueDeclare().getQueue
    val correlationId = UUID.randomUUID.toString
    val properties = new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId(correlationId).build()
    channel.basicPublish(RoutingStore.RPC_EXCHANGE, routingKey, properties, body.getBytes("UTF-8"))
    val deadline = System.currentTimeMillis + 30000
    var reply = channel.basicGet(replyQueue, true)
    // Polls every 50 ms with auto-ack. If no reply comes within 30 s, reply stays null and the
    // next line fails the test with a NullPointerException.
    while (reply == null && System.currentTimeMillis < deadline) {
      Thread.sleep(50)
      reply = channel.basicGet(replyQueue, true)
    }
    assertEquals(correlationId, reply.getProps.getCorrelationId)
    Json.parse(reply.getBody)
  }
}

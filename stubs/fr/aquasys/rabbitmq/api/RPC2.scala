// Stand-in for the maker's RPC library (not available): serves the functions that initRPC2() returns
// over RabbitMQ, through amqp-client, from the moment that the implementing class is created.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, ConnectionFactory, DefaultConsumer, Envelope}
import play.api.libs.json.{JsValue, Json}
import play.api.{Configuration, Logger}

import scala.collection.JavaConverters._
import scala.util.control.NonFatal

trait RPC2 {

  def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])])

  private val (configuration, queue, exchange, functions) = initRPC2()

  private val factory = new ConnectionFactory()
  factory.setHost(configuration.get[String]("rabbitmq.host"))
  factory.setPort(configuration.get[Int]("rabbitmq.port"))
  factory.setUsername(configuration.get[String]("rabbitmq.user"))
  factory.setPassword(configuration.get[String]("rabbitmq.password"))

  private val channel = factory.newConnection().createChannel()
  channel.exchangeDeclare(exchange, "direct", true)
  channel.queueDeclare(queue, true, false, false, null)
  functions.foreach(function => channel.queueBind(queue, exchange, function._2))

  channel.basicConsume(queue, true, new DefaultConsumer(channel) {
    override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit =
      functions.find(_._2 == envelope.getRoutingKey).foreach { function =>
        try {
          val headers: Map[String, Any] = Option(properties.getHeaders).map(_.asScala.toMap).getOrElse(Map.empty)
          def header(name: String) = headers.get(name).map(_.toString).getOrElse("")
          val answer = function._1(Json.parse(body), headers, header("module"), header("user"))
          val replyProperties = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build()
          channel.basicPublish("", properties.getReplyTo, replyProperties, answer.getBytes("UTF-8"))
        } catch {
          case NonFatal(e) => Logger("application").error("RPC " + envelope.getRoutingKey + " failed", e)
        }
      }
  })
}

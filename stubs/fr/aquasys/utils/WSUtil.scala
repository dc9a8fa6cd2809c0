// Stand-in for the maker's web-service utility (not available): a GET through Play WS with the
// Authorization token of the setting admin.token.
package fr.aquasys.utils

import com.typesafe.config.ConfigFactory
import play.api.libs.json.Reads
import play.api.libs.ws.WSClient

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.Try

object WSUtil {
  private lazy val token = ConfigFactory.load().getString("admin.token")

  def getWithAuth[T](url: String)(implicit ws: WSClient, reads: Reads[T]): Future[Option[T]] =
    ws.url(url)
      .addHttpHeaders("Authorization" -> ("Bearer " + token))
      .get()
      .map(response => if (response.status == 200) Try(response.json).toOption.flatMap(_.asOpt[T]) else None)
      .recover { case _ => None }
}

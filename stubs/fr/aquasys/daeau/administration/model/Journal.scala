// Stand-in for the maker's journal model (not available): one row of the journal table.
package fr.aquasys.daeau.administration.model

import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json}

case class Journal(comment: String, login: Option[String], module: Option[String], date: Option[DateTime] = None)

object Journal {
  implicit val format: Format[Journal] = Json.format[Journal]

  implicit val parser: RowParser[Journal] = {
    get[String]("commentaire") ~
      get[Option[String]]("login") ~
      get[Option[String]]("module") ~
      get[Option[DateTime]]("date") map {
      case comment ~ login ~ module ~ date => Journal(comment, login, module, date)
    }
  }
}

/*
 * Holds one result cell that may carry a value of one of several types, and turns it into JSON.
 */
package dao

import org.joda.time.DateTime
import play.api.libs.json._

case class GenericColumn (string:Option[String] = None,
                          int:Option[Int] = None,
                          double:Option[Double] = None,
                          date:Option[DateTime] = None,
                          bool:Option[Boolean] = None)

object GenericColumn {
  implicit val writes = new Writes[GenericColumn] {
    // The first defined field wins in the order string, int, double, date, bool. For example, a
    // cell with int 3 and string "a" gives "a", and an empty cell gives JsNull.
    def writes(genericColumn: GenericColumn): JsValue = {
      if(genericColumn.string.isDefined)
        JsString(genericColumn.string.get)
      else
      if(genericColumn.int.isDefined)
        JsNumber(genericColumn.int.get)
      else
      if(genericColumn.double.isDefined)
        JsNumber(genericColumn.double.get)
      else
      if(genericColumn.date.isDefined)
        JsString(genericColumn.date.get.toString("dd/MM/YYYY HH:mm:ss"))
      else
      if(genericColumn.bool.isDefined)
        JsBoolean(genericColumn.bool.get)
      else
        JsNull
    }
  }
}

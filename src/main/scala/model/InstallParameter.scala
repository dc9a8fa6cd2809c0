/*
 * Holds a module's licence count and optional update, start and end dates, built from SQL rows by
 * an Anorm parser and read or written as JSON through formats derived from the case class.
 */
package model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Format, Reads}

case class InstallParameter(module: String, nbLicence : Int, dte_maj: Option[DateTime] = None,
  dte_deb: Option[DateTime] = None, dte_fin: Option[DateTime] = None )

object InstallParameter {
  /**
   * The count comes from the licences column, not nbLicence, and a null date column yields None.
   */
  implicit val parser: RowParser[InstallParameter] = {
    get[String]("module") ~
      get[Int]("licences") ~
      get[Option[DateTime]]("dte_maj") ~
      get[Option[DateTime]]("dte_deb") ~
      get[Option[DateTime]]("dte_fin") map {
      case module ~ nbLicence ~ dte_maj ~ dte_deb ~ dte_fin =>
        InstallParameter(module, nbLicence, dte_maj, dte_deb, dte_fin)
    }
  }

  /**
   * Reads a JSON array with the same derived format; one bad element fails the whole read.
   */
  implicit val reads: Reads[Seq[InstallParameter]] = Reads.seq(Jsonx.formatCaseClass[InstallParameter])
  implicit val read: Reads[InstallParameter] = Jsonx.formatCaseClass[InstallParameter]
  implicit val writes: Format[InstallParameter] = Jsonx.formatCaseClass[InstallParameter]
}

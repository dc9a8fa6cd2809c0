/*
 * Maps contact rows with French column names onto a Contact record and converts it to and from
 * JSON. The Anorm parser rebuilds a Contact positionally from sixteen columns, while JSON keys
 * come from the field names, so the key is postalBox, not codepostal.
 */
package model

import anorm._
import anorm.SqlParser._
import play.api.libs.json._

/**
 * Only id and name are not wrapped in Option.
 */
case class Contact(
                    id: Int
                    , name: String
                    , address: Option[String]
                    , postalBox: Option[String] = None
                    , cityCode: Option[String] = None
                    , phoneTel: Option[String] = None
                    , fax: Option[String] = None
                    , bankCode: Option[String] = None
                    , desktopTel: Option[String] = None
                    , mobile: Option[String] = None
                    , email: Option[String] = None
                    , socialReason: Option[String] = None
                    , title: Option[String] = None
                    , phoneTelSecond: Option[String] = None
                    , comment: Option[String] = None
                    , cedexCode: Option[Double] = None
                  )

object Contact {
  /**
   * Fields holding None are left out of the output.
   */
  implicit val writeContact = Json.writes[Contact]

  /**
    * Parse a Contact from a ResultSet
    */
  implicit val parser = {
    // A NULL in codecontact or nom fails the row; a NULL in any other column becomes None.
    get[Int]("codecontact") ~
      get[String]("nom") ~
      get[Option[String]]("adresse") ~
      get[Option[String]]("codepostal") ~
      get[Option[String]]("codecommune") ~
      get[Option[String]]("telephone") ~
      get[Option[String]]("fax") ~
      get[Option[String]]("comptebancaire") ~
      get[Option[String]]("telbureau") ~
      get[Option[String]]("telportable") ~
      get[Option[String]]("email") ~
      get[Option[String]]("raisonsocial") ~
      get[Option[String]]("titre") ~
      get[Option[String]]("telephone2") ~
      get[Option[String]]("commentaire") ~
      get[Option[Double]]("codecedex") map {
      // This order must match the get chain; swapping two same-typed columns still compiles but
      // puts values in the wrong fields.
      case id ~ name ~ address ~  postalBox ~ cityCode ~ phoneTel ~ fax ~ bankCode ~ desktopTel ~ mobile ~ email ~ socialReason ~ title ~ phoneTelSecond ~ comment ~ cedexCode => {
        Contact(id, name, address, postalBox, cityCode, phoneTel, fax, bankCode, desktopTel, mobile, email, socialReason, title, phoneTelSecond, comment, cedexCode)
      }
    }
  }

  /**
   * Fails unless the JSON object has a numeric id key.
   */
  val idRead: Reads[Int] = (__ \ "id").read[Int]
  /**
   * Requires id and name; absent optional keys read as None.
   */
  implicit val contactRead: Reads[Contact] = Json.reads[Contact]
}

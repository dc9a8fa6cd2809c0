/*
 * Models a user account and builds it from a SQL result row with an Anorm row parser. The parser
 * reads thirteen columns by name and chains them with ~. A pattern match then turns them into a
 * User. Only login is required, and every other column is read as an Option, so SQL NULL becomes
 * None.
 */
package model

import org.joda.time.DateTime

import play.api.libs.functional.syntax._
import anorm._

/**
 * Fields after contactCode default to None, so a User can be built from login, token and
 * contactCode alone.
 */
case class User(
  login: String,
  token: Option[String],
  contactCode: Option[Double],
  startDate: Option[DateTime] = None,
  endDate: Option[DateTime] = None,
  resetPassword: Option[String] = None,
  connexionAttempts: Option[Int] = None,
  isAdmin: Option[String] = None,
  metadata: Option[String] = None,
  labo: Option[String] = None,
  consultant: Option[String] = None,
  isApplicative: Option[Boolean] = None,
  passwordHash: Option[String] = None)

object User {
  implicit val parser: RowParser[User] = {
    // Column names differ from the field names. A NULL or absent login makes the row parse fail.
    SqlParser.get[String]("login") ~
      SqlParser.get[Option[String]]("token") ~
      SqlParser.get[Option[Double]]("codecontact") ~
      SqlParser.get[Option[DateTime]]("datedebut") ~
      SqlParser.get[Option[DateTime]]("datefin") ~
      SqlParser.get[Option[String]]("resetpassword") ~
      SqlParser.get[Option[Int]]("nbessaisconnexion") ~
      SqlParser.get[Option[String]]("isadmin") ~
      SqlParser.get[Option[String]]("metadata") ~
      SqlParser.get[Option[String]]("labo") ~
      SqlParser.get[Option[String]]("consultant") ~
      SqlParser.get[Option[Boolean]]("applicatif") ~
      SqlParser.get[Option[String]]("passwordhash") map {
        // The pattern order must match the ~ chain. Swapping two same-typed columns would still
        // compile but would assign the values to the wrong fields.
        case login ~ token ~ contactCode ~ startDate ~ endDate ~
          resetPassword ~ connexionAttempts ~ isAdmin ~ metadata ~
          labo ~ consultant ~ isApplicative ~ passwordHash =>
          // The arguments are positional and follow the case class field order.
          User(login, token, contactCode, startDate, endDate,
            resetPassword, connexionAttempts, isAdmin, metadata, labo,
            consultant, isApplicative, passwordHash)
      }
  }

}

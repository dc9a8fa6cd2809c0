// Stand-in for the maker's user model (not available): one row of utilisateurs_habilitations.
package fr.aquasys.daeau.user.model

import anorm.SqlParser._
import anorm._

case class UserHabilitation(login: String, habilitation: String)

object UserHabilitation {
  val parser: RowParser[UserHabilitation] = {
    get[String]("login") ~ get[String]("habilitation") map {
      case login ~ habilitation => UserHabilitation(login, habilitation)
    }
  }
}

/*
 * Reads and updates user accounts through Anorm SQL against the utilisateurs table, with side
 * lookups in contacts, parametres and utilisateurs_habilitations. Each method borrows its own
 * connection from the injected Play Database, so no two calls share a transaction. Values spliced
 * into the SQL"..." strings are sent as bound parameters. Login flows use it in steps: a session
 * token is written by update and cleared by logout, a reset code is stored and later matched, and
 * the failed-attempt counter is compared against the configured maximum.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.aquasys.daeau.user.model.UserHabilitation
import model.User
import play.api.db.Database

class AnormUserDao @Inject() (database : Database) extends UserDao {
  override def find(login: String) : Option[User] = {
    database.withConnection { implicit connection =>
        // singleOpt gives None for zero rows and fails when more than one row matches.
        SQL"select * from utilisateurs where login = $login".as(User.parser.singleOpt)
    }
  }

  override def findLower(login: String): Option[User] = {
    database.withConnection { implicit connection =>
      // Matches case-insensitively, so "Bob" finds "bob"; two logins that differ only by case make
      // singleOpt fail.
      SQL"select * from utilisateurs where lower(login) = lower($login)".as(User.parser.singleOpt)
    }
  }

  override def getToken(login: String): String = {
    database.withConnection { implicit  connection =>
      // single throws when no user has this login, so callers must know it exists.
      SQL"select token from utilisateurs where login = $login".as(str("token").single)
    }
  }

  /**
   * Returns a login, or the sentinel strings "ErrorNotFound" or "ErrorMultiple", which callers
   * must check before using the result as a login.
   */
  override def getLoginByEmail(email: String): String = {
    database.withConnection { implicit  connection =>
      // Only contacts linked to some user count; an email shared by two such contacts yields
      // "ErrorMultiple" without looking up any login.
      val codesContact = SQL"select codecontact from contacts where email = $email and codecontact in (select codecontact from utilisateurs)"
          .as(scalar[Double].*)
      if (codesContact.isEmpty)
        "ErrorNotFound"
      else if (codesContact.length > 1)
        "ErrorMultiple"
      else {
        val logins = SQL"select login from utilisateurs where codecontact = ${codesContact.head}".as(scalar[String].*)
        if (logins.isEmpty)
          "ErrorNotFound"
        else if (logins.length > 1)
          "ErrorMultiple"
        else
          logins.head
      }
    }
  }

  override def update(token: String, login : String): Unit = {
    database.withConnection { implicit connection =>
      SQL"UPDATE utilisateurs set token=$token where login=$login".executeUpdate()
    }
  }

  override def logout(token: String) : Int = {
    database.withConnection { implicit connection =>
      // Clears the token on every row holding it and returns that count, 0 for an unknown token.
      SQL"UPDATE utilisateurs set token=null where token=$token".executeUpdate()
    }
  }

  override def logoutByLogin(login: String) : Int = {
    database.withConnection { implicit connection =>
      SQL"UPDATE utilisateurs set token=null where login=$login".executeUpdate()
    }
  }

  override def resetPassword(login: String, token: Option[String]): Unit = {
    database.withConnection { implicit connection =>
      // None writes SQL null, which removes any pending reset code.
      SQL"UPDATE utilisateurs set resetpassword=$token where login=$login".executeUpdate()
    }
  }

  override def findByLoginAndReset(login: String, resetCode : String): Option[User] = {
    database.withConnection { implicit connection =>
      SQL"select * from utilisateurs where login=$login and resetpassword=$resetCode".as(User.parser.singleOpt)
    }
  }

  override def findByReset(token: String): Option[User] = {
    database.withConnection { implicit connection =>
      SQL"select * from utilisateurs where resetpassword=$token".as(User.parser.singleOpt)
    }
  }

  override def updatePassword(login: String, passwordHash: String): Unit = {
    database.withConnection { implicit connection =>
      // Nulling resetpassword here stops a used reset code from matching findByReset again;
      // datemaj takes the database clock.
      SQL"UPDATE utilisateurs SET passwordhash=$passwordHash, resetpassword = null, datemaj = now() WHERE login = $login;"
        .executeUpdate()
    }
  }

  /**
   * One statement, so that concurrent attempts all count; an unknown login touches no rows.
   */
  override def incrementConnexionAttempt(login: String): Unit = {
    database.withConnection { implicit connection =>
      SQL"UPDATE utilisateurs set nbessaisconnexion=nbessaisconnexion + 1 where login=$login".executeUpdate()
    }
  }

  override def resetConnexionAttempts(login: String): Unit = {
    database.withConnection { implicit connection =>
      SQL"UPDATE utilisateurs set nbessaisconnexion=0 where login=$login".executeUpdate()
    }
  }

  override def getMaximumConnexionAttempts(): Int = {
    database.withConnection { implicit  connection =>
        // With no parametres row the limit is 5; a non-numeric stored value makes toInt throw
        // NumberFormatException.
        SQL"select valeur from parametres where identifiant = 'maximumNumberTry'".as(scalar[String].singleOpt).getOrElse("5").toInt
    }
  }

  override def getAllApplicative(): Seq[User] = {
    database.withConnection{ implicit  connection =>
      SQL"select * from utilisateurs where applicatif = true".as(User.parser.*)
    }
  }

  override def getAllUserHabilitations(login: String): Seq[UserHabilitation] = {
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM utilisateurs_habilitations where login=$login".as(UserHabilitation.parser.*)
    }
  }
}

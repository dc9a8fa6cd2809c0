/*
 * Declares, with no behavior of its own, the user persistence operations: lookups by login, email
 * or reset code, token storage and logout, password reset and update, connection-attempt counting
 * and habilitation listing.
 */
package dao

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.model.UserHabilitation
import model.User

/**
 * Guice injects AnormUserDao when no module binds this trait explicitly.
 */
@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  def find(login: String): Option[User]

  def findLower(login: String): Option[User]

  def getLoginByEmail(email: String): String

  def update(token: String, login: String): Unit

  def getToken(login: String): String

  def logout(token: String): Int

  def logoutByLogin(login: String): Int

  def resetPassword(login: String, token: Option[String]): Unit

  def findByReset(token: String): Option[User]

  def findByLoginAndReset(login: String, resetCode: String): Option[User]

  def updatePassword(login: String, passwordHash: String): Unit

  def incrementConnexionAttempt(login: String): Unit

  def resetConnexionAttempts(login: String): Unit

  /**
   * Takes no login, so the value it returns cannot vary per user.
   */
  def getMaximumConnexionAttempts(): Int

  def getAllApplicative(): Seq[User]

  def getAllUserHabilitations(login: String): Seq[UserHabilitation]
}

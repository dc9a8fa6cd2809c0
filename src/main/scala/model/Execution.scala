/*
 * Turns database result rows into immutable Execution records with an anorm row parser, kept
 * implicit so queries expecting executions can find it without naming it.
 */
package model

import org.joda.time.DateTime

import anorm.SqlParser._
import anorm._

case class Execution (
                       id: Int,
                       duration: Int,
                       commentaires: Option[String],
                       execution_timestamp: DateTime,
                       login: String,
                       token: String,
                       codestatut: Int)

object Execution {
  /**
   * Columns are read by name; only commentaires is optional, so a NULL there yields None.
   */
  implicit val parser : RowParser[Execution] = {
      get[Int]("id") ~
      get[Int]("duration") ~
      get[Option[String]]("commentaires") ~
      get[DateTime]("execution_timestamp") ~
      get[String]("login") ~
      get[String]("token") ~
      get[Int]("codestatut") map {
      // The pattern must follow the same order as the ~ chain above.
      case id~duration~commentaires~execution_timestamp~login~token~codestatut =>
        Execution(id, duration, commentaires, execution_timestamp, login, token, codestatut)
    }
  }
}

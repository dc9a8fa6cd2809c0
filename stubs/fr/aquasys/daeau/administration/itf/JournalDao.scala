// Stand-in for the maker's journal library (not available): writes and reads the journal table.
package fr.aquasys.daeau.administration.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.administration.model.Journal
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormJournalDao])
trait JournalDao {
  def addLog(comment: String, login: Option[String], module: Option[String]): Int

  def getJournal(login: Option[String], module: Option[String]): Seq[Journal]
}

class AnormJournalDao @Inject()(database: Database) extends JournalDao {

  override def addLog(comment: String, login: Option[String], module: Option[String]): Int =
    database.withConnection { implicit c =>
      SQL"insert into journal (commentaire, login, module, date) values ($comment, $login, $module, now())".executeUpdate()
    }

  override def getJournal(login: Option[String], module: Option[String]): Seq[Journal] =
    database.withConnection { implicit c =>
      SQL"""select * from journal where ($login::varchar is null or login = $login)
            and ($module::varchar is null or module = $module) order by date""".as(Journal.parser.*)
    }
}

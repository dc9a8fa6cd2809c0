/*
 * End-to-end tests that send each RPC function a message over RabbitMQ through TestApp.rpc. Each
 * test checks the JSON answer and the journal rows the call leaves behind. Before every test,
 * clean empties journal and parametres, so the entry counts and indexes start from zero.
 */
import anorm._
import fr.aquasys.daeau.administration.itf.JournalDao
import fr.aquasys.daeau.administration.model.Journal
import fr.aquasys.rabbitmq.api.constant.AuthorizationRouting._
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.db.Database
import play.api.libs.json.Json

import scala.io.Source

class RpcTest {
  import TestApp._

  private val database = injector.instanceOf[Database]

  private def journal(): Seq[Journal] = injector.instanceOf[JournalDao].getJournal(None, None)

  @Before def clean(): Unit = database.withConnection { implicit c =>
    SQL"delete from journal".executeUpdate()
    SQL"delete from parametres".executeUpdate()
  }

  /**
   * A select answers {"resultat": rows}, each row an array of values with no column names. Types
   * are kept, a timestamp becomes dd/MM/yyyy HH:mm:ss and a SQL null stays null. Each select
   * writes two journal entries, with module superAdmin.
   */
  @Test def selectAnswersRowsAndErrors(): Unit = {
    assertEquals(Json.parse("""{"resultat":[[1]]}"""), rpc(AUTHORIZATION_SQL_SELECT, """{"request":"select 1 as a","user":"u"}"""))
    assertEquals(Json.parse("""{"resultat":[["x",2.5,true,"02/01/2026 03:04:05",null]]}"""),
      rpc(AUTHORIZATION_SQL_SELECT, """{"request":"select 'x' as s, 2.5 as d, true as b, timestamp '2026-01-02 03:04:05' as t, null as n","user":"u"}"""))
    val entries = journal()
    assertEquals(Seq("Execute request : select 1 as a", "request finished request : select 1 as a"), entries.take(2).map(_.comment))
    assertEquals(Some("superAdmin"), entries.head.module)

    assertEquals(Json.parse("""{"resultat":[[1,2]]}"""), rpc(AUTHORIZATION_SQL_SELECT, """{"request":"select * from (select 1 as a, 2 as b) as t","user":"u"}"""))
    // The bigint cast still comes back as the plain number 12.
    assertEquals(Json.parse("""{"resultat":[[12]]}"""), rpc(AUTHORIZATION_SQL_SELECT, """{"request":"select 12::bigint as id","user":"u"}"""))

    // Drop is refused with 401 in either case. A missing request gives 402, and a missing user
    // gives 400 because user is required in SqlInput.
    assertEquals(401, (rpc(AUTHORIZATION_SQL_SELECT, """{"request":"drop table journal","user":"u"}""") \ "error").as[Int])
    assertEquals(401, (rpc(AUTHORIZATION_SQL_SELECT, """{"request":"DROP TABLE journal","user":"u"}""") \ "error").as[Int])
    assertEquals(402, (rpc(AUTHORIZATION_SQL_SELECT, """{"user":"u"}""") \ "error").as[Int])
    assertEquals(400, (rpc(AUTHORIZATION_SQL_SELECT, """{"request":"select 1"}""") \ "error").as[Int])
  }

  @Test def execRunsTheStatementAndErrors(): Unit = {
    // exec answers with the count of rows changed, 2 here, and writes a single journal entry
    // carrying the caller's login.
    assertEquals(Json.obj("result" -> 2),
      rpc(AUTHORIZATION_SQL_EXEC, """{"request":"insert into parametres values ('a', '1'), ('b', '2')","user":"u"}"""))
    assertEquals(List("a", "b"), database.withConnection(implicit c => SQL"select identifiant from parametres order by 1".as(SqlParser.str(1).*)))
    assertEquals(Seq(Journal("Execute request : insert into parametres values ('a', '1'), ('b', '2')", Some("u"), Some("superAdmin"))),
      journal().map(_.copy(date = None)))

    // A delete that matches no row is answered as an error, 400.
    assertEquals(400, (rpc(AUTHORIZATION_SQL_EXEC, """{"request":"delete from parametres where identifiant = 'c'","user":"u"}""") \ "error").as[Int])
    assertEquals(401, (rpc(AUTHORIZATION_SQL_EXEC, """{"request":"drop table parametres","user":"u"}""") \ "error").as[Int])
    // The refused drop is journaled as "Drop is forbidden", the fourth entry when counting those
    // of the calls above.
    assertEquals("Drop is forbidden", journal()(3).comment)
    assertEquals(401, (rpc(AUTHORIZATION_SQL_EXEC, """{"request":"DROP TABLE parametres","user":"u"}""") \ "error").as[Int])
    assertEquals(400, (rpc(AUTHORIZATION_SQL_EXEC, """{"request":"delete from parametres"}""") \ "error").as[Int])
  }

  @Test def preparedRequestsComeFromTheAdminService(): Unit = {
    assertEquals(Json.parse(Source.fromFile("stubs/requests.json").mkString), rpc(AUTHORIZATION_SQL_GET, "{}"))
    adminService.stop(0)
    assertEquals(Json.arr(), rpc(AUTHORIZATION_SQL_GET, "{}"))
  }

  @Test def journalAddThenRead(): Unit = {
    // module may be left out. Reading with {} returns both entries, and the login filter keeps
    // only b's.
    assertEquals(Json.obj("result" -> 1), rpc(AUTHORIZATION_JOURNAL_ADD, """{"comment":"first","login":"a","module":"m"}"""))
    rpc(AUTHORIZATION_JOURNAL_ADD, """{"comment":"second","login":"b"}""")
    assertEquals(Seq("first", "second"), rpc(AUTHORIZATION_JOURNAL_GET, "{}").as[Seq[Journal]].map(_.comment))
    assertEquals(Seq(Journal("second", Some("b"), None)), rpc(AUTHORIZATION_JOURNAL_GET, """{"login":"b"}""").as[Seq[Journal]].map(_.copy(date = None)))

    // Without comment the body does not validate, so nothing is written and the count stays 2.
    assertEquals(400, (rpc(AUTHORIZATION_JOURNAL_ADD, """{"login":"c"}""") \ "error").as[Int])
    assertEquals(2, journal().size)
  }
}

/*
 * Checks the row parsers and JSON formats of Contact and Execution against real SQL, and how the
 * reverse router joins its prefix to a path.
 */
import anorm._
import controllers.ReverseUserController
import model.{Contact, Execution}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import play.api.libs.json.Json
import play.api.mvc.Call

class ModelTest {
  private val database = TestApp.injector.instanceOf[Database]

  /**
   * The transaction is rolled back so contact 10 is not left for other tests. The JSON uses the
   * model's names (id, name) and leaves out None fields.
   */
  @Test def contactRowAndJson(): Unit = database.withTransaction { implicit c =>
    SQL"insert into contacts (codecontact, nom, email, codecedex) values (${10}, ${"Bob"}, ${"b@x.fr"}, ${2.0})".executeUpdate()
    val contact = SQL"select * from contacts where codecontact = ${10}".as(Contact.parser.single)
    assertEquals(Contact(10, "Bob", None, email = Some("b@x.fr"), cedexCode = Some(2.0)), contact)
    assertEquals(Json.obj("id" -> 10, "name" -> "Bob", "email" -> "b@x.fr", "cedexCode" -> 2.0), Json.toJson(contact))
    assertEquals(contact, Json.toJson(contact).as[Contact])
    c.rollback()
  }

  @Test def executionRow(): Unit = database.withConnection { implicit c =>
    val date = new DateTime(2026, 1, 2, 3, 4)
    // The row comes from a literal select rather than a table. The ::timestamp cast makes the
    // column parse as a DateTime.
    val execution = SQL"""select ${1} as id, ${20} as duration, null as commentaires, ${date.toDate}::timestamp as execution_timestamp,
                          ${"u"} as login, ${"t"} as token, ${0} as codestatut""".as(Execution.parser.single)
    assertEquals(Execution(1, 20, None, date, "u", "t", 0), execution)
  }

  @Test def reverseRoutesTakeThePrefix(): Unit = {
    // A prefix of "/" gives "/login" and "/auth" gives "/auth/login", so exactly one slash
    // separates prefix and path.
    assertEquals(Call("POST", "/login"), new ReverseUserController("/").login)
    assertEquals("/auth/login", new ReverseUserController("/auth").login.url)
  }
}

/*
 * JUnit tests of UserDao and InstallParameterDao against the database of the shared TestApp
 * injector. Before each test, clean empties five tables and seeds three users and four contacts,
 * so every test starts from the same rows whatever the earlier tests wrote. Each test then checks
 * one group of DAO calls through their return values or by reading the rows back with find.
 */
import anorm._
import dao.{InstallParameterDao, UserDao}
import fr.aquasys.daeau.user.model.UserHabilitation
import model.InstallParameter
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.db.Database
import play.api.libs.json.Json

class DaoTest {
  import TestApp.injector

  private val database = injector.instanceOf[Database]
  private val users = injector.instanceOf[UserDao]

  /**
   * Tables that the seeding never fills are emptied too, so parameters and habilitations written
   * by one test do not leak into the next. #$table splices the name into the SQL as raw text,
   * because a table name cannot be a bound parameter.
   */
  @Before def clean(): Unit = database.withConnection { implicit c =>
    Seq("parametres_install", "utilisateurs", "contacts", "parametres", "utilisateurs_habilitations")
      .foreach(table => SQL"delete from #$table".executeUpdate())
    // "Alice" is capitalised for the case tests, and bob is the only user with applicatif true,
    // which getAllApplicative must return alone.
    Seq(("Alice", 1, false), ("bob", 2, true), ("carl", 3, false)).foreach { case (login, contact, applicative) =>
      SQL"insert into utilisateurs (login, codecontact, applicatif) values ($login, $contact, $applicative)".executeUpdate()
    }
    Seq((1, "alice@x.fr"), (2, "twice@x.fr"), (3, "twice@x.fr"), (4, "nobody@x.fr")).foreach { case (code, email) =>
      SQL"insert into contacts (codecontact, nom, email) values ($code, $email, $email)".executeUpdate()
    }
  }

  /**
   * The second insert for module "a" replaces the whole earlier row: nbLicence becomes 3, dte_deb
   * goes back to None and dte_fin is set, while "b" is untouched. Dates are compared as
   * milliseconds because Joda DateTime equality also compares chronology and zone.
   */
  @Test def installParametersReplaceTheirModule(): Unit = {
    val dao = injector.instanceOf[InstallParameterDao]
    val start = new DateTime(2026, 1, 1, 0, 0)
    dao.insert(Seq(InstallParameter("a", 1, dte_deb = Some(start)), InstallParameter("b", 2)))
    dao.insert(Seq(InstallParameter("a", 3, dte_fin = Some(start))))
    val found = dao.find().sortBy(_.module)
    assertEquals(Seq(("a", 3, None, Some(start.getMillis)), ("b", 2, None, None)),
      found.map(p => (p.module, p.nbLicence, p.dte_deb, p.dte_fin.map(_.getMillis))))
    assertTrue(found.forall(_.dte_maj.isDefined))

    // Writing, reading back and writing again must give the same JSON, which checks that the Reads
    // and Writes of InstallParameter agree.
    val json = Json.toJson(found)
    assertEquals(json, Json.toJson(json.as[Seq[InstallParameter]]))
  }

  /**
   * find matches the login exactly, while findLower matches "alice" to "Alice". getLoginByEmail
   * answers with sentinel strings rather than an Option.
   */
  @Test def usersByLoginAndEmail(): Unit = {
    assertEquals(Some("Alice"), users.find("Alice").map(_.login))
    assertEquals(None, users.find("alice"))
    assertEquals(Some("Alice"), users.findLower("alice").map(_.login))
    assertEquals("Alice", users.getLoginByEmail("alice@x.fr"))
    assertEquals("ErrorNotFound", users.getLoginByEmail("nobody@x.fr"))
    assertEquals("ErrorMultiple", users.getLoginByEmail("twice@x.fr"))
  }

  @Test def sessionToken(): Unit = {
    users.update("t1", "bob")
    assertEquals("t1", users.getToken("bob"))
    // logout returns the number of rows changed: 1 the first time, then 0 because the token is no
    // longer stored.
    assertEquals(1, users.logout("t1"))
    assertEquals(0, users.logout("t1"))
    users.update("t2", "bob")
    assertEquals(1, users.logoutByLogin("bob"))
    assertEquals(None, users.find("bob").get.token)
  }

  @Test def passwordResetClearsTheCode(): Unit = {
    users.resetPassword("bob", Some("code"))
    assertEquals(Some("bob"), users.findByReset("code").map(_.login))
    // findByLoginAndReset needs both to match, so carl with bob's code finds nothing.
    // updatePassword then removes the code and stores the hash.
    assertEquals(Some("bob"), users.findByLoginAndReset("bob", "code").map(_.login))
    assertEquals(None, users.findByLoginAndReset("carl", "code"))
    users.updatePassword("bob", "hash")
    assertEquals(None, users.findByReset("code"))
    assertEquals(Some("hash"), users.find("bob").get.passwordHash)
  }

  @Test def connexionAttempts(): Unit = {
    users.incrementConnexionAttempt("bob")
    users.incrementConnexionAttempt("bob")
    assertEquals(Some(2), users.find("bob").get.connexionAttempts)
    users.resetConnexionAttempts("bob")
    assertEquals(Some(0), users.find("bob").get.connexionAttempts)
    // Twenty threads increment from 0 at the same time and the count must end at exactly 20, so
    // each increment must be atomic in the database. A read-then-write in application code could
    // lose updates here.
    val attempts = (1 to 20).map(_ => new Thread(() => users.incrementConnexionAttempt("bob")))
    attempts.foreach(_.start())
    attempts.foreach(_.join())
    assertEquals(Some(20), users.find("bob").get.connexionAttempts)

    // This gives 5 while parametres is empty, since clean deletes its rows. Once maximumNumberTry
    // holds the text "3", the answer is 3.
    assertEquals(5, users.getMaximumConnexionAttempts())
    database.withConnection(implicit c => SQL"insert into parametres values (${"maximumNumberTry"}, ${"3"})".executeUpdate())
    assertEquals(3, users.getMaximumConnexionAttempts())
  }

  @Test def applicativeUsersAndHabilitations(): Unit = {
    assertEquals(Seq("bob"), users.getAllApplicative().map(_.login))
    database.withConnection(implicit c =>
      Seq("read", "write").foreach(h => SQL"insert into utilisateurs_habilitations values (${"bob"}, $h)".executeUpdate()))
    // Sorted because the test does not rely on the order of the query.
    assertEquals(Seq(UserHabilitation("bob", "read"), UserHabilitation("bob", "write")), users.getAllUserHabilitations("bob").sortBy(_.habilitation))
  }
}

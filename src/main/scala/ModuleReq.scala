import javax.inject.{Inject, Singleton}

import controllers.journal.JournalController
import controllers.{SqlController, journal}
import dao.InstallParameterDao
import domain.SqlInput
import fr.aquasys.daeau.administration.model.Journal
import fr.aquasys.rabbitmq.api.AquaparcOptions
import fr.aquasys.rabbitmq.api.{RPC2, RoutingStore}
import fr.aquasys.rabbitmq.api.constant.AuthorizationRouting
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.Configuration
import play.api.libs.json.JsValue
import play.api.libs.ws.WSClient

import scala.concurrent.ExecutionContext

/**
 * RPC Module for Requests
 * @param logUtil Utils Class for logging
 * @param installParameterDao install Param Database Controller
 * @param ws Injected WebService
 * @param sqlController Controller for Sql request
 * @param configuration Injected Configuration
 */
@Singleton
class ModuleReq @Inject()(implicit logUtil: LogUtil, installParameterDao: InstallParameterDao, ws: WSClient, sqlController: SqlController,
                          configuration: Configuration, journalController: JournalController) extends RPC2{

  implicit val context: ExecutionContext = ExecutionContext.global

  /**
   * Return here all parameters for RabbitMQ connection and all Functions with their routing keys
   *
   * @return Tuple with parameters for RPC server methods
   */
  override def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])]) = {
    (
      configuration,
      AuthorizationRouting.AUTHORIZATION_SQL,
      RoutingStore.RPC_EXCHANGE,
      Seq(
        (sqlController.executeReq, AuthorizationRouting.AUTHORIZATION_SQL_EXEC,  Some(SqlInput.getClass), None),
        (sqlController.getRequest, AuthorizationRouting.AUTHORIZATION_SQL_GET, None, None),
        (sqlController.select, AuthorizationRouting.AUTHORIZATION_SQL_SELECT,  Some(SqlInput.getClass), None),
        (journalController.getJournal, AuthorizationRouting.AUTHORIZATION_JOURNAL_GET, Some(journal.JournalInput.getClass), None),
        (journalController.addJournal, AuthorizationRouting.AUTHORIZATION_JOURNAL_ADD, Some(Journal.getClass), None)
      )
    )
  }
}

/*
 * Turns RPC JSON bodies into journal reads and writes through JournalDao and returns each answer
 * as a JSON string. A body that fails validation is logged and answered as
 * {"error":400,"message":...} instead of throwing.
 */
package controllers.journal

import javax.inject.Inject

import fr.aquasys.daeau.administration.itf.JournalDao
import fr.aquasys.daeau.administration.model.Journal
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}

/**
  * Controller for the journal
  * @param logUtil Utils Class for logging
  * @param journalDao Journal Database Controller
  */
class JournalController @Inject()(implicit logUtil: LogUtil, journalDao: JournalDao) {

  def getJournal(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Both fields are optional, so {} validates as JournalInput(None, None) and lists every entry.
    message.validate[JournalInput].fold(
      error => {
        logUtil.error("Can't get journal input : " + error.toString)
        Json.obj("error" -> 400, "message" -> error.toString).toString
      }, params => Json.toJson(journalDao.getJournal(params.login, params.module)).toString)

  def addJournal(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // comment is required, so {"login":"c"} answers 400 and writes nothing. Only comment, login
    // and module reach addLog, so a date in the body is dropped, and result is addLog's count, 1
    // for one row.
    message.validate[Journal].fold(
      error => {
        logUtil.error("Can't get journal : " + error.toString)
        Json.obj("error" -> 400, "message" -> error.toString).toString
      }, journal => Json.obj("result" -> journalDao.addLog(journal.comment, journal.login, journal.module)).toString)
}

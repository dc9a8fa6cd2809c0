/*
 * Runs SQL text received in JSON messages through ReqDao and answers each call with a JSON string,
 * reporting failures as error codes instead of throwing. executeReq and select validate the
 * message into SqlInput, write journal entries through addLog, and refuse text containing "drop"
 * before calling reqDao. getRequest blocks on an authenticated web call.
 */
package controllers

import javax.inject.Inject

import dao.ReqDao
import domain.SqlInput
import fr.aquasys.daeau.administration.itf.JournalDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.WSUtil
import model.PreparedRequest
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.duration._
/**
  * Controller for Sql request
  * @param logUtil Utils Class for logging
  * @param reqDao Sql requests Database Controller
  * @param ws Injected Webservice
  */
class SqlController @Inject()(implicit logUtil: LogUtil, reqDao: ReqDao, ws: WSClient,
                              journalDao: JournalDao) {

  /**
   * Each journal entry is attributed to the given user and always carries the fixed "superAdmin"
   * third argument.
   */
  def addLog(comment: String, user: String): Unit = {
    journalDao.addLog(comment, Some(user), Some("superAdmin"))
  }

  def executeReq(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[SqlInput].fold(
      error => {
        logUtil.error("Can't get sql input : " + error.toString)
        Json.obj("error" -> 400).toString
      }, params => {
        logUtil.debug("Start requete")
        // This entry is written before the empty check, so a missing request still logs empty
        // text; only the first 100 characters are kept.
        addLog("Execute request : " + params.request.getOrElse("").take(100), params.user)
        if (params.request.isEmpty) Json.obj("error" -> 402, "message" -> "no request").toString
        else if (params.request.get.toLowerCase.indexOf("drop") >= 0){
          addLog("Drop is forbidden", params.user)
          addLog("request finished request : " + params.request.getOrElse("").take(100), params.user)
          Json.obj("error" -> 401, "message" -> "drop is forbiden").toString
        } else {
        val result = reqDao.insertOrUpdate(params.request.get)
        // A row count of 3 returns {"result":3}, while zero or less is reported as error 400.
        if (result > 0) {
          Json.obj("result" -> result).toString
        } else {
          Json.obj("error" -> 400, "message" -> "result =0 ").toString
        }
      }
      })


  def select(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[SqlInput].fold(
      error => {
        logUtil.error("Can't get sql " + error.toString)
        Json.obj("error" -> 400, "message" -> error.toString).toString
      }, params => params.request match{
        case Some(request) =>
          addLog("Execute request : " + request.take(100), params.user)
          if (request.toLowerCase.indexOf("drop") >= 0){
            addLog("Drop is forbiden", params.user)
            Json.obj("error" -> 401, "message" -> "drop is forbiden").toString
          } else {
            val result = reqDao.select(request)
            addLog("request finished request : " + request.take(100), params.user)
            // Completion is logged only on this read path, and the rows come back under the key
            // "resultat".
            Json.obj("resultat" -> result).toString
          }
        // Unlike executeReq, an absent request here writes no journal entry.
        case None =>
          Json.obj("error" -> 402, "message" -> "no request").toString
      })

  def getRequest(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The calling thread blocks for up to five minutes; a None from the helper becomes an empty
    // list, which serializes as "[]".
    val reqs: Seq[PreparedRequest] = Await.result(WSUtil.getWithAuth[Seq[PreparedRequest]]("http://admin-service.example/data/superadmin/requests"), 5 minutes) match {
      case Some(res) => res
      case None => Nil
    }
    Json.toJson(reqs).toString()
  }

}

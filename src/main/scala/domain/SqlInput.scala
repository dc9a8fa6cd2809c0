package domain

import play.api.libs.json.{Json, Reads}

/**
  * Body of the SQL RPC functions
  * @param request the SQL statement
  * @param user login of the caller, written to the journal
  */
case class SqlInput(request: Option[String], user: String)

object SqlInput {
  implicit val reads: Reads[SqlInput] = Json.reads[SqlInput]
}

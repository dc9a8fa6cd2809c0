package controllers.journal

import play.api.libs.json.{Json, Reads}

/**
  * Filters of a journal read; a filter left out matches every entry
  */
case class JournalInput(login: Option[String], module: Option[String])

object JournalInput {
  implicit val reads: Reads[JournalInput] = Json.reads[JournalInput]
}

/*
 * Holds a stored request's id, name, description and request text, with a Play JSON format for
 * conversion.
 */
package model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class PreparedRequest(id: Int, name: String, description: String, request: String)

object PreparedRequest {
  /**
   * Defined in the companion object, so implicit search finds this format without an import.
   */
  implicit val format: Format[PreparedRequest] = Jsonx.formatCaseClass[PreparedRequest]
}

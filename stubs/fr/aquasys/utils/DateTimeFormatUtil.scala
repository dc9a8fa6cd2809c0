// Stand-in for the maker's date utility (not available): the JSON format of Joda dates, from play-json-joda.
package fr.aquasys.utils

import org.joda.time.DateTime
import play.api.libs.json.{Format, JodaReads, JodaWrites}

object DateTimeFormatUtil {
  implicit val dateTimeFormat: Format[DateTime] = Format(JodaReads.DefaultJodaDateTimeReads, JodaWrites.JodaDateTimeWrites)
}

// Stand-in for the maker's logging utility (not available): hands on to Play's Logger.
package fr.aquasys.rabbitmq.util

import javax.inject.Inject
import play.api.Logger

class LogUtil @Inject()() {
  private val logger = Logger("application")

  def debug(message: String): Unit = logger.debug(message)

  def error(message: String): Unit = logger.error(message)
}

// Stand-in for the maker's RPC library (not available): the queue and routing keys of the SQL module.
package fr.aquasys.rabbitmq.api.constant

object AuthorizationRouting {
  final val AUTHORIZATION_SQL = "AUTHORIZATION_SQL"
  final val AUTHORIZATION_SQL_EXEC = "AUTHORIZATION_SQL_EXEC"
  final val AUTHORIZATION_SQL_GET = "AUTHORIZATION_SQL_GET"
  final val AUTHORIZATION_SQL_SELECT = "AUTHORIZATION_SQL_SELECT"
  final val AUTHORIZATION_JOURNAL_GET = "AUTHORIZATION_JOURNAL_GET"
  final val AUTHORIZATION_JOURNAL_ADD = "AUTHORIZATION_JOURNAL_ADD"
}

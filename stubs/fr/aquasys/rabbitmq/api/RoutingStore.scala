// Stand-in for the maker's RPC library (not available): the exchange that carries the RPC calls.
package fr.aquasys.rabbitmq.api

object RoutingStore {
  final val RPC_EXCHANGE = "RPC_EXCHANGE"
}

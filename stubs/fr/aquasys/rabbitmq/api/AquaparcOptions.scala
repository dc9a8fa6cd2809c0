// Stand-in for the maker's RPC library (not available): the options of one RPC function; only None is passed.
package fr.aquasys.rabbitmq.api

class AquaparcOptions

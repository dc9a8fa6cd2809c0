import play.api.Application
import play.api.inject.guice.GuiceApplicationBuilder

/**
 * Starts the RPC server: the Play application's injector creates ModuleReq, which serves until stopped
 */
object Main {
  lazy val application: Application = new GuiceApplicationBuilder().build()

  def main(args: Array[String]): Unit = application.injector.instanceOf[ModuleReq]
}

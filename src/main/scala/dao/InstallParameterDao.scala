/*
 * Contract for loading and saving install parameters. Guice binds it to the Anorm class unless
 * another binding is given.
 */
package dao

import com.google.inject.ImplementedBy
import model.InstallParameter

@ImplementedBy(classOf[AnormInstallParameterDao])
trait InstallParameterDao {
  def find() : Seq[InstallParameter]
  def insert(listLicence : Seq[InstallParameter]) : Unit
}

/*
 * Reads and replaces rows of the parametres_install table through Anorm, borrowing a connection
 * from the injected Play Database for each call.
 */
package dao

import javax.inject.Inject

import anorm._
import model.InstallParameter
import play.api.db.Database

class AnormInstallParameterDao @Inject()(database: Database) extends InstallParameterDao {

  override def find(): Seq[InstallParameter] =
    database.withConnection { implicit c =>
      // Each row is mapped with InstallParameter.parser, and an empty table gives an empty Seq.
      SQL("SELECT * FROM parametres_install").as(InstallParameter.parser.*)
    }

  /**
   * Both statements for a module run on the same borrowed connection, so a module repeated in the
   * input keeps only its last entry.
   */
  override def insert(listLicence: Seq[InstallParameter]): Unit = {
    database.withConnection { implicit c =>
      // each module's row is replaced: delete the old one, then insert the new one
      listLicence.map { lic =>
        SQL"""
           delete from parametres_install  where module=  ${lic.module}    """.executeUpdate()
        SQL"""
           insert into parametres_install (module, licences, dte_maj, dte_deb, dte_fin)
           values ( ${lic.module}, ${lic.nbLicence}, now(), ${lic.dte_deb.map(_.toDate)}, ${lic.dte_fin.map(_.toDate)} )
        """.executeUpdate()
      }
    }
  }
}

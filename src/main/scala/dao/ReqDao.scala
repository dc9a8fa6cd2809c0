/*
 * Contract for running raw SQL text: updates return an Int, and selects return rows of optional
 * cells.
 */
package dao

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormReqDao])
trait ReqDao {

  def insertOrUpdate(req : String) : Int
  def select(request : String) : Seq[Seq[Option[GenericColumn]]]

}

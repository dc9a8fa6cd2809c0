/*
 * Runs raw SQL strings against the injected Play Database and turns each row of a query result
 * into a sequence of optional GenericColumn values. select reads the column count from the
 * statement metadata, picks the row parser of that arity, and sends every cell through
 * columnToGenericColumn. That converter looks up the column's type in columnMap, or tries the
 * string, bool, double, int and date converters in that order and records the first that succeeds,
 * so later rows of the same column skip the trial. columnMap is shared by the whole instance and
 * is emptied when each select finishes.
 */
package dao

import java.math.BigInteger
import java.sql.Clob

import org.joda.time.DateTime

import scala.collection.mutable.HashMap
import javax.inject._

import anorm._
import anorm.SqlParser._
import play.api.db.Database

/**
 * The Database is taken implicitly, and each call opens its own connection through withConnection.
 */
class AnormReqDao @Inject()(implicit database: Database) extends ReqDao {

  /**
   * Maps a qualified column name to the type key that first converted one of its values; it fills
   * during row parsing and is cleared only in select's finally block, not after insertOrUpdate.
   */
  val columnMap = new HashMap[String, String]()

  /**
   * Accepts java.util.Date, which includes java.sql.Timestamp, and Long read as epoch
   * milliseconds; any other object with a getTimestamp method is called by reflection, and a null
   * result there gives Right(null) rather than a column.
   */
  def columnToDate(value: Any, column: String): Either[SqlRequestError, GenericColumn] = value match {
    case ts: java.util.Date => Right(GenericColumn(date = Some(new DateTime(ts.getTime))))
    case ts: Long => Right(GenericColumn(date = Some(new DateTime(ts))))
    case rs: { def getTimestamp: java.sql.Timestamp } =>
      Option(rs.getTimestamp).fold[Either[SqlRequestError, GenericColumn]](Right(null))(t => Right(GenericColumn(date = Some(new DateTime(t.getTime)))))

    case x =>
      Left(TypeDoesNotMatch(s"Cannot convert $x: ${x.asInstanceOf[AnyRef].getClass} to DateTime for column $column"))
  }

  /**
   * A Clob is read whole: getSubString is 1-based, so positions 1 through length cover every
   * character, with the length narrowed to Int.
   */
  def columnToString(value: Any, column: String): Either[SqlRequestError, GenericColumn] = value match {
    case string: String => Right(GenericColumn(string = Some(string)))
    case clob: Clob =>
      Right(GenericColumn(string = Some(clob.getSubString(1, clob.length.toInt))))
    case other => Left(TypeDoesNotMatch(s"Cannot convert $value: ${value.asInstanceOf[AnyRef].getClass} to String for column $column"))
  }

  /**
   * Widens Short and Byte, truncates BigDecimal and BigInteger through intValue, and maps true to
   * 1 and false to 0; a Long goes through toInt, which keeps only the low 32 bits, so 4294967297L
   * becomes 1.
   */
  def columnToInt(value: Any, column: String): Either[SqlRequestError, GenericColumn] = value match {
    case int: Int => Right(GenericColumn(int = Some(int)))
    case short: Short => Right(GenericColumn(int = Some(short.toInt)))
    case byte: Byte => Right(GenericColumn(int = Some(byte.toInt)))
    case bigDecimal: java.math.BigDecimal => Right(GenericColumn(int = Some(bigDecimal.intValue())))
    case bigInteger: BigInteger => Right(GenericColumn(int = Some(bigInteger.intValue())))
    case long: Long => Right(GenericColumn(int = Some(long.toInt)))
    case bool: Boolean => if (bool) Right(GenericColumn(int = Some(1))) else Right(GenericColumn(int = Some(0)))
    case other => Left(TypeDoesNotMatch(s"Cannot convert $value: ${value.asInstanceOf[AnyRef].getClass} to Int for column $column"))
  }

  /**
   * Long is not accepted here, so during the trial in columnToGenericColumn a Long falls through
   * to the int converter.
   */
  def columnToDouble(value: Any, column: String): Either[SqlRequestError, GenericColumn] = value match {
    case decimal: java.math.BigDecimal => Right(GenericColumn(double = Some(decimal.doubleValue)))
    case double: Double => Right(GenericColumn(double = Some(double)))
    // The Float passes through its decimal string, so 0.1f becomes 0.1 rather than the binary
    // widening 0.10000000149011612.
    case float: Float => Right(GenericColumn(double = Some(new java.math.BigDecimal(float.toString).doubleValue)))
    case bigInteger: java.math.BigInteger => Right(GenericColumn(double = Some(bigInteger.doubleValue)))
    case int: Int => Right(GenericColumn(double = Some(int.toDouble)))
    case short: Short => Right(GenericColumn(double = Some(short.toDouble)))
    case byte: Byte => Right(GenericColumn(double = Some(byte.toDouble)))
    case other => Left(TypeDoesNotMatch(s"Cannot convert $value: ${value.asInstanceOf[AnyRef].getClass} to Double for column $column"))
  }

  /**
   * Only an actual Boolean converts; numeric 0 or 1 values are rejected.
   */
  def columnToBool(value: Any, column: String): Either[SqlRequestError, GenericColumn] = value match {
    case bool: Boolean => Right(GenericColumn(bool = Some(bool)))
    case other => Left(TypeDoesNotMatch(s"Cannot convert $value: ${value.asInstanceOf[AnyRef].getClass} to Boolean for column $column"))
  }

  /**
   * Dispatches on the type keys kept in columnMap; those keys always come from the trial list
   * below, which holds exactly these five.
   */
  def calcColumn(cType: String, value: Any, column: String) : Either[SqlRequestError, GenericColumn] = {
    cType match {
      case "double" => columnToDouble(value, column)
      case "string" => columnToString(value, column)
      case "int" => columnToInt(value, column)
      case "bool" => columnToBool(value, column)
      case "date" => columnToDate(value, column)
    }
  }

  /**
   * Converts one non-null cell, using the qualified column name from the metadata as the key into
   * columnMap.
   */
  val columnToGenericColumn: Column[GenericColumn] = Column.nonNull1 { (value, meta) =>
    val MetaDataItem(qualified, _, clazz) = meta
    columnMap.get(qualified.qualified) match {
      case Some(colType) => calcColumn(colType, value, qualified.qualified)
      case None =>
        // Try each type in turn and remember the first one that converts
        List("string", "bool", "double","int", "date").foldLeft(Option.empty[Either[SqlRequestError, GenericColumn]]) {
          case (Some(converted),_) => Some(converted) // In case a function was found
          // Example with no cached type: an Int cell fails string and bool but passes double,
          // since columnToDouble accepts Int, so the column is cached as double; a Long fails
          // string, bool and double and is cached as int.
          case (None, f) =>
            try {
              val res = calcColumn(f, value, qualified.qualified)
              res match {
                case Right(v) =>
                  // Once cached, later rows use only this type, so a value of another Java type in
                  // the same column gets TypeDoesNotMatch instead of a fresh trial.
                  columnMap.put(qualified.qualified, f)
                  Some(Right(v))
                case Left(e) => None
              }
            } catch {
              // A converter that throws counts as no match, and the next type is tried.
              case e: Exception => None
              case e: AnormException => None
            }
        } match {
          // None here means all five converters refused the value.
          case None => Left(TypeDoesNotMatch(s"Cannot convert $value: ${value.asInstanceOf[AnyRef].getClass} to GenericColumn for column ${qualified.qualified}"))
          case Some(v) => v
        }
      }
  }

  val p = Column.columnToOption(columnToGenericColumn) // To take into account null values

  /**
   * Each parserN reads columns 1 to N by 1-based index with p, which turns SQL NULL into None, and
   * chains them with ~; the arity must be known before parsing, so select chooses among them by
   * column count.
   */
  val parser1: RowParser[Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)
  val parser2: RowParser[Option[GenericColumn] ~ Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)~get[Option[GenericColumn]](2)(p)
  val parser3: RowParser[Option[GenericColumn] ~ Option[GenericColumn] ~ Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)~get[Option[GenericColumn]](2)(p)~get[Option[GenericColumn]](3)(p)
  val parser4: RowParser[Option[GenericColumn] ~ Option[GenericColumn] ~ Option[GenericColumn]~ Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)~get[Option[GenericColumn]](2)(p)~get[Option[GenericColumn]](3)(p)~get[Option[GenericColumn]](4)(p)
  val parser5: RowParser[Option[GenericColumn] ~ Option[GenericColumn] ~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)~get[Option[GenericColumn]](2)(p)~get[Option[GenericColumn]](3)(p)~get[Option[GenericColumn]](4)(p)~get[Option[GenericColumn]](5)(p)
  val parser6: RowParser[Option[GenericColumn] ~ Option[GenericColumn] ~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)~get[Option[GenericColumn]](2)(p)~get[Option[GenericColumn]](3)(p)~get[Option[GenericColumn]](4)(p)~get[Option[GenericColumn]](5)(p)~get[Option[GenericColumn]](6)(p)
  val parser7: RowParser[Option[GenericColumn] ~ Option[GenericColumn] ~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)~get[Option[GenericColumn]](2)(p)~get[Option[GenericColumn]](3)(p)~get[Option[GenericColumn]](4)(p)~get[Option[GenericColumn]](5)(p)~get[Option[GenericColumn]](6)(p)~get[Option[GenericColumn]](7)(p)
  val parser8: RowParser[Option[GenericColumn] ~ Option[GenericColumn] ~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)~get[Option[GenericColumn]](2)(p)~get[Option[GenericColumn]](3)(p)~get[Option[GenericColumn]](4)(p)~get[Option[GenericColumn]](5)(p)~get[Option[GenericColumn]](6)(p)~get[Option[GenericColumn]](7)(p)~get[Option[GenericColumn]](8)(p)
  val parser9: RowParser[Option[GenericColumn] ~ Option[GenericColumn] ~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)~get[Option[GenericColumn]](2)(p)~get[Option[GenericColumn]](3)(p)~get[Option[GenericColumn]](4)(p)~get[Option[GenericColumn]](5)(p)~get[Option[GenericColumn]](6)(p)~get[Option[GenericColumn]](7)(p)~get[Option[GenericColumn]](8)(p)~get[Option[GenericColumn]](9)(p)
  val parser10: RowParser[Option[GenericColumn] ~ Option[GenericColumn] ~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]~ Option[GenericColumn]] =get[Option[GenericColumn]](1)(p)~get[Option[GenericColumn]](2)(p)~get[Option[GenericColumn]](3)(p)~get[Option[GenericColumn]](4)(p)~get[Option[GenericColumn]](5)(p)~get[Option[GenericColumn]](6)(p)~get[Option[GenericColumn]](7)(p)~get[Option[GenericColumn]](8)(p)~get[Option[GenericColumn]](9)(p)~get[Option[GenericColumn]](10)(p)

  /**
   * The request text is spliced in verbatim by #$, with no bound parameters, and the result is the
   * affected-row count from executeUpdate.
   */
  override def insertOrUpdate(request: String): Int = database.withConnection(implicit c =>
    SQL"#$request".executeUpdate()
  )
  override def select(request: String): Seq[Seq[Option[GenericColumn]]] = {
    // The finally clears columnMap whether the query succeeds or throws, so type guesses from one
    // result never carry into the next select.
    try database.withConnection { implicit c =>
      // Number of selected columns, from the statement's metadata
      val statement = c.prepareStatement(request)
      // Preparing the statement only to read its metadata gives the column count before execution,
      // and the statement is closed even if getMetaData throws; the query then runs as a separate
      // statement.
      val nbCols = try statement.getMetaData.getColumnCount finally statement.close()
      nbCols match {
        // parser1.* yields one Option per row; wrapping that list and transposing turns rows a, b,
        // c into Seq(a), Seq(b), Seq(c), the same row-of-cells shape as the other cases.
        case 1 => List(SQL"#$request".as(parser1.*)).transpose
        // Each pattern flattens the nested ~ pairs back into a Seq in column order.
        case 2 => SQL"#$request".as(parser2 *) map { case a ~ b => Seq(a,b) }
        case 3 => SQL"#$request".as(parser3 *) map { case a ~ b ~ c => Seq(a,b,c) }
        case 4 => SQL"#$request".as(parser4 *) map { case a ~ b ~ c ~ d => Seq(a,b,c,d) }
        case 5 => SQL"#$request".as(parser5 *) map { case a ~ b ~ c ~ d ~ e => Seq(a,b,c,d,e) }
        case 6 => SQL"#$request".as(parser6 *) map { case a ~ b ~ c ~ d ~ e ~ f => Seq(a,b,c,d,e,f) }
        case 7 => SQL"#$request".as(parser7 *) map { case a ~ b ~ c ~ d ~ e ~ f ~ g => Seq(a,b,c,d,e,f,g) }
        case 8 => SQL"#$request".as(parser8 *) map { case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h => Seq(a,b,c,d,e,f,g,h) }
        case 9 => SQL"#$request".as(parser9 *) map { case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h ~ i => Seq(a,b,c,d,e,f,g,h,i) }
        case 10 => SQL"#$request".as(parser10 *) map { case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h ~ i ~ j => Seq(a,b,c,d,e,f,g,h,i,j) }
        // Results wider than ten columns are not parsed; the exception leaves withConnection and
        // still triggers the columnMap clear.
        case other => throw(new Exception(s"Nb of columns too large and unsupported for now. Please contact Alex Martin"))
      }
    } finally columnMap.clear()
  }
}

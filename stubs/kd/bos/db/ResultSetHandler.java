// Stand-in for the platform class kd.bos.db.ResultSetHandler: turns a JDBC result set into a value.
package kd.bos.db;

import java.sql.ResultSet;

/**
 * Reads the result of a query.
 */
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}

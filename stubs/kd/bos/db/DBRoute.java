// Stand-in for the platform class kd.bos.db.DBRoute: names the database a statement runs on.
package kd.bos.db;

/**
 * The database route; all routes share the one embedded database here.
 */
public class DBRoute {

    public static final DBRoute meta = new DBRoute();
}

// Stand-in for the platform class kd.bos.db.DB: raw SQL on an embedded in-memory H2 database, and id generation.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.dataentity.entity.DataStore;

/**
 * Runs SQL with parameters on one in-memory database (driver found by its JDBC URL), where the
 * platform table t_meta_formdesign is created on first use. Ids come from the store's sequence.
 */
public class DB {

    private static final String URL = "jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1;MODE=MySQL";
    private static boolean created;

    private static synchronized Connection connect() throws SQLException {
        Connection connection = DriverManager.getConnection(URL, "sa", "");
        if (!created) {
            try (PreparedStatement create = connection.prepareStatement("create table if not exists t_meta_formdesign ("
                    + "fid varchar(64), fnumber varchar(200), ftype varchar(10), fmasterid varchar(64), "
                    + "finheritpath varchar(1000))")) {
                create.execute();
            }
            created = true;
        }
        return connection;
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params);
             ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Runs an update statement (how a host fills the tables).
     */
    public static void execute(DBRoute route, String sql, Object[] params) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static long[] genLongIds(String tableName, int count) {
        return DataStore.newIds(count);
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}

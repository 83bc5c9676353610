/*
 * Reads form design metadata from the meta database route with parameterised SQL, parsing each
 * result set in a handler lambda. getEntityIdByFormNumber returns the fid of a type '0' row for a
 * form number, or null. getExtendMetaMsgByEntityId gathers the type '2' rows under a master id
 * into a map. Both rethrow SQLException as KDException with the SQL error code.
 */
package kd.tdc.caqm.bussiness.domain.meta;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 元数据操作
 *
 */
public class MetaFormDesignDomainService {

    /**
     * 根据表单编码获取实体ID
     */
    public String getEntityIdByFormNumber(String formNumber) {

        String sql = "select fid from t_meta_formdesign where fnumber = ? and ftype = '0'";
        ResultSetHandler<String> resultSetHandler = rs -> {
            try {
                // Only the first matching row is read; with no row the method returns null rather
                // than failing.
                if (!rs.next()) {
                    return null;
                }
                return rs.getString("fid");
            } catch (SQLException e) {

                throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
            }

        };

        return DB.query(DBRoute.meta, sql, new Object[]{formNumber}, resultSetHandler);
    }

    /**
     * 根据扩展实体获取扩展的字段信息
     */
    public Map<String, String> getExtendMetaMsgByEntityId(String columns, String fmasterid) {
        // The caller's columns go straight into the select list and must include finheritpath and
        // fnumber, because the handler reads them by name.
        String sql = String.format("select %s from t_meta_formdesign where fmasterid = ? and ftype = '2'", columns);

        ResultSetHandler<Map<String, String>> resultSetHandler = rs -> {
            try {
                Map<String, String> map = new HashMap<>(4);
                while (rs.next()) {
                    // Keyed by inherit path, so a later row with the same path replaces an earlier
                    // one; no rows gives an empty map.
                    map.put(rs.getString("finheritpath"), rs.getString("fnumber"));
                }
                return map;
            } catch (SQLException e) {

                throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
            }

        };

        return DB.query(DBRoute.meta, sql, new Object[]{fmasterid}, resultSetHandler);
    }

}

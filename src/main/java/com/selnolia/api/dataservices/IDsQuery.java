package com.selnolia.api.dataservices;

import java.io.Serializable;
import java.util.List;

/**
 * A where clause of the data services, built by QueryHelper. It writes itself as SQL, with its
 * values added to the parameter list in the order of their '?' marks.
 */
public interface IDsQuery extends Serializable {
    /**
     * Each value must go into params in the order its '?' appears in sql.
     */
    void appendSql(StringBuilder sql, List params) throws DataServicesException;
}

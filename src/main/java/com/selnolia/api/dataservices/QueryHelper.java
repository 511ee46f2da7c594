/*
 * Builds where-clause trees for the data services, with Clause leaves and Join and SubQuery nodes.
 * Each node writes its SQL into one shared StringBuilder and adds its bound values to one shared
 * parameter list, so the values line up with the '?' marks in writing order. Column names pass
 * through BizobjMapping.quote. Operator errors surface only when appendSql runs, not when a clause
 * is built.
 */
package com.selnolia.api.dataservices;

import com.selnolia.dataservices.BizobjMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the where clauses of the data services. Operators: 3 equals (a collection value means
 * "in the list"), 4 like (a value without '%' matches as a prefix), 5 not null. Conjunctions: 0
 * and, 1 or. A sub-query selects a column of another bizobj.
 */
public class QueryHelper {
    /**
     * These are the numeric codes callers pass. In appendSql any operator other than 3, 4 or 5
     * throws, and any conjunction other than 1 counts as AND.
     */
    private static final int EQUALS = 3;
    private static final int LIKE = 4;
    private static final int NOT_NULL = 5;
    private static final int OR = 1;

    public static IDsQuery newWhereClause(String column, int operator, Object value) {
        return new Clause(column, operator, value);
    }

    public static IDsQuery addWhereClause(IDsQuery query, int conjunction, String column, int operator, Object value) {
        return joinWhereClauses(query, conjunction, newWhereClause(column, operator, value));
    }

    /**
     * Either query may be null; the Join skips nulls when it writes itself.
     */
    public static IDsQuery joinWhereClauses(IDsQuery query1, int conjunction, IDsQuery query2) {
        List queries = new ArrayList();
        queries.add(query1);
        queries.add(query2);
        return joinWhereClauses(conjunction, queries);
    }

    public static IDsQuery joinWhereClauses(int conjunction, List queries) {
        // The list is copied, so later changes to the caller's list do not alter this join.
        return new Join(conjunction, new ArrayList(queries));
    }

    /** column in (select column2 from the table of bizobj where query). */
    public static IDsQuery newSubQuery(String column, String bizobj, String column2, IDsQuery query) {
        // For example, column "ID" with bizobj "Order" and column2 "CUST_ID" writes ID IN (select
        // of CUST_ID from the Order table where query).
        return new SubQuery(column, bizobj, column2, query);
    }

    /** Queries hold no resources; kept for the callers that release theirs. */
    public static void freeQuery(IDsQuery query) {
    }

    static class Clause implements IDsQuery {
        private final String m_column;
        private final int m_operator;
        private final Object m_value;

        Clause(String column, int operator, Object value) {
            m_column = column;
            m_operator = operator;
            m_value = value;
        }

        public void appendSql(StringBuilder sql, List params) throws DataServicesException {
            String column = BizobjMapping.quote(m_column);
            // NOT_NULL is checked first and ignores the value entirely.
            if (m_operator == NOT_NULL) {
                sql.append(column).append(" IS NOT NULL");
            } else if (m_operator == LIKE) {
                String pattern = String.valueOf(m_value);
                sql.append(column).append(" LIKE ?");
                // A pattern "ab" binds as "ab%", which is a prefix match. A pattern "a%b" already
                // has a wildcard and binds unchanged.
                params.add(pattern.indexOf('%') < 0 ? pattern + "%" : pattern);
            } else if (m_operator != EQUALS) {
                throw new DataServicesException("Unknown query operator " + m_operator + " on " + m_column);
            } else if (m_value == null) {
                sql.append(column).append(" IS NULL");
            } else if (m_value instanceof Collection) {
                Collection values = (Collection) m_value;
                if (values.isEmpty()) {
                    // An empty collection writes 1=0, which matches nothing, because "IN ()" is
                    // not valid SQL. No parameter is added in this case.
                    sql.append("1=0");
                    return;
                }
                sql.append(column).append(" IN (");
                // For the values [a, b, c] this writes "col IN (?, ?, ?)" and adds a, b and c to
                // the params in that order.
                for (Iterator i = values.iterator(); i.hasNext();) {
                    params.add(i.next());
                    sql.append(i.hasNext() ? "?, " : "?)");
                }
            } else {
                sql.append(column).append(" = ?");
                params.add(m_value);
            }
        }
    }

    static class Join implements IDsQuery {
        private final int m_conjunction;
        private final List m_queries;

        Join(int conjunction, List queries) {
            m_conjunction = conjunction;
            m_queries = queries;
        }

        public void appendSql(StringBuilder sql, List params) throws DataServicesException {
            String conjunction = m_conjunction == OR ? " OR " : " AND ";
            sql.append('(');
            // The start index falls just after '('. Because of that, the first non-null child gets
            // no conjunction in front of it.
            int start = sql.length();
            for (Iterator i = m_queries.iterator(); i.hasNext();) {
                IDsQuery query = (IDsQuery) i.next();
                if (query != null) {
                    if (sql.length() > start) {
                        sql.append(conjunction);
                    }
                    query.appendSql(sql, params);
                }
            }
            // If every child is null or the list is empty, the join writes (1=1), which matches
            // every row.
            if (sql.length() == start) {
                sql.append("1=1");
            }
            sql.append(')');
        }
    }

    static class SubQuery implements IDsQuery {
        private final String m_column;
        private final String m_bizobj;
        private final String m_column2;
        private final IDsQuery m_query;

        SubQuery(String column, String bizobj, String column2, IDsQuery query) {
            m_column = column;
            m_bizobj = bizobj;
            m_column2 = column2;
            m_query = query;
        }

        public void appendSql(StringBuilder sql, List params) throws DataServicesException {
            sql.append(BizobjMapping.quote(m_column)).append(" IN (");
            // The sub-select writes into the same sql and params. This keeps its values in '?'
            // order with the rest of the clause.
            BizobjMapping.forBizobj(m_bizobj).appendSelect(m_column2, m_query, sql, params);
            sql.append(')');
        }
    }
}

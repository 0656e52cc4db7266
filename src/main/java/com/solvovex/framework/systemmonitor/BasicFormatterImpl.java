package com.solvovex.framework.systemmonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SQL脚本美化：主要子句（select、from、where、and、or、order by、group by、join、union等）另起一行，
 * 子句中的逗号后换行，括号内的子查询缩进一层。引号内的字符串原样保留。
 */
public class BasicFormatterImpl
{
    private static final String INDENT = "    ";

    /** 另起一行的子句关键字 */
    private static final Set<String> CLAUSES = new HashSet<String>();

    /** 可与后一个词组成子句的关键字，如 order by、left join */
    private static final Set<String> PREFIXES = new HashSet<String>();

    static
    {
        String[] clauses = {"select", "from", "where", "and", "or", "group by", "order by", "having", "union",
                "union all", "minus", "intersect", "join", "inner join", "left join", "right join", "full join",
                "left outer join", "right outer join", "full outer join", "cross join", "on", "set", "values",
                "insert", "update", "delete", "into", "limit", "offset"};
        for (int i = 0; i < clauses.length; i++)
        {
            CLAUSES.add(clauses[i]);
        }
        String[] prefixes = {"group", "order", "union", "left", "right", "full", "inner", "cross", "outer"};
        for (int i = 0; i < prefixes.length; i++)
        {
            PREFIXES.add(prefixes[i]);
        }
    }

    /**
     * 美化SQL脚本
     * @param sql 原SQL，null原样返回
     * @return 美化后的SQL
     */
    public String formatSql(String sql)
    {
        if (sql == null)
        {
            return null;
        }
        List<String> tokens = tokenize(sql);
        StringBuffer out = new StringBuffer();
        int depth = 0;
        // 每层括号是否为子查询（以select开头）
        List<Boolean> subQuery = new ArrayList<Boolean>();
        boolean afterOpen = false;
        for (int i = 0; i < tokens.size(); i++)
        {
            String token = tokens.get(i);
            String lower = token.toLowerCase();
            // 组合子句关键字，如 order by、left outer join
            if (PREFIXES.contains(lower))
            {
                int j = i + 1;
                String combined = lower;
                while (j < tokens.size() && (PREFIXES.contains(tokens.get(j).toLowerCase())
                        || CLAUSES.contains(combined + " " + tokens.get(j).toLowerCase())))
                {
                    combined = combined + " " + tokens.get(j).toLowerCase();
                    j++;
                    if (CLAUSES.contains(combined))
                    {
                        break;
                    }
                }
                if (CLAUSES.contains(combined) && j - 1 > i)
                {
                    StringBuffer words = new StringBuffer(token);
                    for (int k = i + 1; k < j; k++)
                    {
                        words.append(' ').append(tokens.get(k));
                    }
                    token = words.toString();
                    lower = combined;
                    i = j - 1;
                }
            }
            if ("(".equals(token))
            {
                boolean isSub = i + 1 < tokens.size() && "select".equalsIgnoreCase(tokens.get(i + 1));
                appendSpace(out, afterOpen);
                out.append('(');
                subQuery.add(Boolean.valueOf(isSub));
                if (isSub)
                {
                    depth++;
                }
                afterOpen = true;
                continue;
            }
            if (")".equals(token))
            {
                boolean isSub = !subQuery.isEmpty() && subQuery.remove(subQuery.size() - 1).booleanValue();
                if (isSub)
                {
                    depth--;
                    newLine(out, depth);
                }
                out.append(')');
                afterOpen = false;
                continue;
            }
            if (",".equals(token))
            {
                out.append(',');
                // 括号内（函数参数、in列表）的逗号不换行
                if (subQuery.isEmpty() || subQuery.get(subQuery.size() - 1).booleanValue())
                {
                    newLine(out, depth + 1);
                    afterOpen = true;
                }
                else
                {
                    afterOpen = false;
                }
                continue;
            }
            boolean inPlainParen = !subQuery.isEmpty() && !subQuery.get(subQuery.size() - 1).booleanValue();
            if (CLAUSES.contains(lower) && !inPlainParen && out.length() > 0 && !afterOpenSelect(out))
            {
                newLine(out, depth);
                out.append(token);
                newLine(out, depth + 1);
                afterOpen = true;
                continue;
            }
            if (CLAUSES.contains(lower) && !inPlainParen)
            {
                appendSpace(out, afterOpen);
                out.append(token);
                newLine(out, depth + 1);
                afterOpen = true;
                continue;
            }
            appendSpace(out, afterOpen);
            out.append(token);
            afterOpen = false;
        }
        return out.toString().trim();
    }

    /** 紧跟在子查询左括号之后的select不再换行 */
    private boolean afterOpenSelect(StringBuffer out)
    {
        return out.charAt(out.length() - 1) == '(';
    }

    private void appendSpace(StringBuffer out, boolean afterOpen)
    {
        if (out.length() > 0 && !afterOpen)
        {
            out.append(' ');
        }
    }

    private void newLine(StringBuffer out, int depth)
    {
        // 去掉行尾空白
        while (out.length() > 0 && out.charAt(out.length() - 1) == ' ')
        {
            out.setLength(out.length() - 1);
        }
        out.append('\n');
        for (int i = 0; i < depth; i++)
        {
            out.append(INDENT);
        }
    }

    /** 切分为词、引号串、括号和逗号，多余空白丢弃 */
    private List<String> tokenize(String sql)
    {
        List<String> tokens = new ArrayList<String>();
        int len = sql.length();
        int i = 0;
        while (i < len)
        {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (c == '\'' || c == '"')
            {
                int j = i + 1;
                while (j < len)
                {
                    if (sql.charAt(j) == c)
                    {
                        // 两个连续引号为转义
                        if (j + 1 < len && sql.charAt(j + 1) == c)
                        {
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                j = Math.min(j + 1, len);
                tokens.add(sql.substring(i, j));
                i = j;
            }
            else if (c == '(' || c == ')' || c == ',')
            {
                tokens.add(String.valueOf(c));
                i++;
            }
            else
            {
                int j = i;
                while (j < len && !Character.isWhitespace(sql.charAt(j)) && "()',\"".indexOf(sql.charAt(j)) < 0)
                {
                    j++;
                }
                tokens.add(sql.substring(i, j));
                i = j;
            }
        }
        return tokens;
    }
}

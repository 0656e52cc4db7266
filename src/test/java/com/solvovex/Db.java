package com.solvovex;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import javax.sql.DataSource;

import com.zaxxer.hikari.HikariDataSource;

/**
 * The application's database, reached from the tests with the settings of src/main/resources/db.properties.
 */
public final class Db
{
    private static Properties settings;

    private static DataSource dataSource;

    private Db()
    {
    }

    private static synchronized Properties settings() throws Exception
    {
        if (settings == null)
        {
            settings = new Properties();
            try (InputStream in = Db.class.getResourceAsStream("/db.properties"))
            {
                settings.load(in);
            }
        }
        return settings;
    }

    public static Connection connect() throws Exception
    {
        Properties p = settings();
        // registered from this class loader: the application in the embedded server registers its own copy
        Class.forName(p.getProperty("jdbc.driverClassName"));
        return DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
                p.getProperty("jdbc.password"));
    }

    /** The first column of the query's first row, or null when it gives no row. */
    public static String one(String query) throws Exception
    {
        try (Connection c = connect())
        {
            ResultSet rs = c.createStatement().executeQuery(query);
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs the statements (separated by ';') on a connection of their own. */
    public static void exec(String statements) throws Exception
    {
        try (Connection c = connect())
        {
            c.createStatement().execute(statements);
        }
    }

    /** A pool over the same database, for code that runs in the test's own JVM. */
    public static synchronized DataSource dataSource() throws Exception
    {
        if (dataSource == null)
        {
            Properties p = settings();
            HikariDataSource ds = new HikariDataSource();
            ds.setJdbcUrl(p.getProperty("jdbc.url"));
            ds.setUsername(p.getProperty("jdbc.username"));
            ds.setPassword(p.getProperty("jdbc.password"));
            ds.setMaximumPoolSize(4);
            dataSource = ds;
        }
        return dataSource;
    }
}

package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * STAND-IN for the Oracle thin JDBC driver, whose database can't run here. It accepts
 * jdbc:oracle:thin:@host:port:sid and hands on to an H2 TCP server on that host and port, in
 * H2's Oracle mode, database name = sid. Start the server as the README says.
 */
public class OracleDriver implements Driver
{
	private static final String PREFIX = "jdbc:oracle:thin:@";

	static
	{
		try
		{
			DriverManager.registerDriver(new OracleDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String[] parts = url.substring(PREFIX.length()).split("[:/]");
		if (parts.length != 3)
			throw new SQLException("Invalid Oracle URL, expected " + PREFIX + "host:port:sid: " + url);
		String h2Url = "jdbc:h2:tcp://" + parts[0] + ":" + parts[1] + "/./" + parts[2] + ";MODE=Oracle";
		return new org.h2.Driver().connect(h2Url, info);
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() { return 1; }
	public int getMinorVersion() { return 0; }
	public boolean jdbcCompliant() { return false; }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}

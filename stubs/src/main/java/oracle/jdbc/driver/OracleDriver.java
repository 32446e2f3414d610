package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.rowset.serial.SerialBlob;

/**
 * STAND-IN for the Oracle thin JDBC driver, whose database can't run here. It accepts
 * jdbc:oracle:thin:@host:port:sid and hands on to an H2 TCP server on that host and port, in
 * H2's Oracle mode, database name = sid. Start the server as the README says. A BLOB read from a
 * result set comes as a copy of its bytes: Oracle's driver serves one BLOB to several threads at
 * once, while H2's client mixes up such concurrent reads.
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
		return (Connection) readSafe(new org.h2.Driver().connect(h2Url, info), Connection.class);
	}

	/** Hands on each JDBC object as a proxy of its interface; a result set's BLOBs come as copies. */
	private static Object readSafe(final Object target, final Class<?> type)
	{
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				Object result;
				try
				{
					result = method.invoke(target, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}
				if (result instanceof Blob && target instanceof ResultSet)
				{
					Blob blob = (Blob) result;
					return new SerialBlob(blob.getBytes(1L, (int) blob.length()));
				}
				Class<?> returned = method.getReturnType();
				if (result != null && returned.isInterface() && returned.getName().startsWith("java.sql."))
					return readSafe(result, returned);
				return result;
			}
		});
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

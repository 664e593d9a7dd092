package com.solmevo.r01f.sql;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Acceso JDBC con las propiedades de una conexion (driver, url, user, password)
 */
public class DBManager {

	private final Properties _conxProps;

	public DBManager(Properties conxProps) {
		_conxProps = conxProps;
	}
	/**
	 * @param appCode la aplicacion
	 * @param connName la conexion database/connection[@name] de la aplicacion
	 */
	public DBManager(String appCode,String connName) {
		this(BDConnectionHelpper.obtainConnectionProperties(appCode,connName));
	}
	/**
	 * Ejecuta una consulta
	 * @param sql la consulta
	 * @param params los valores de sus parametros (?) en orden, o null
	 * @return las filas: mapas columna (en mayusculas) -&gt; valor como texto
	 * @throws SQLException si la consulta falla
	 */
	public List executeQuery(String sql,Object[] params) throws SQLException {
		// The connection and statement close in reverse order on every exit, including a failed
		// query. All rows are read into memory before returning, so the result no longer needs the
		// connection.
		try (Connection conn = _connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
			// Parameters bind from index 1 in array order; a null array binds nothing.
			for (int i = 0; params != null && i < params.length; i++) stmt.setObject(i + 1,params[i]);
			try (ResultSet rs = stmt.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				List rows = new ArrayList();
				while (rs.next()) {
					Map row = new HashMap();
					// Keys are the upper-cased column labels (aliases when given), and every value
					// is read as text. SQL NULL becomes a null value, and two columns with the
					// same label keep only the later one.
					for (int col = 1; col <= meta.getColumnCount(); col++) row.put(meta.getColumnLabel(col).toUpperCase(),rs.getString(col));
					rows.add(row);
				}
				return rows;
			}
		}
	}
	/**
	 * Abre el BLOB de un registro; el stream mantiene la conexion hasta que se cierra
	 * @param table la tabla
	 * @param blobColumn la columna del BLOB
	 * @param pk los valores que identifican el registro (columna -&gt; valor)
	 * @return el contenido del BLOB
	 * @throws SQLException si no existe el registro o la consulta falla
	 */
	public InputStream getBLOBInputStream(String table,String blobColumn,Map pk) throws SQLException {
		StringBuffer sql = new StringBuffer("SELECT ").append(blobColumn).append(" FROM ").append(table).append(" WHERE ");
		List values = new ArrayList();
		for (Iterator it = pk.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry me = (Map.Entry)it.next();
			// Conditions are joined with AND in the map's iteration order. The values list keeps
			// that same order, so placeholder i always gets value i.
			sql.append(values.isEmpty() ? "" : " AND ").append(me.getKey()).append(" = ?");
			values.add(me.getValue());
		}
		// On success the connection is left open on purpose: the returned stream owns it and
		// closes it in close().
		final Connection conn = _connect();
		try {
			final PreparedStatement stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) stmt.setObject(i + 1,values.get(i));
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) throw new SQLException("No existe el registro " + pk + " en " + table);
			return new FilterInputStream(rs.getBinaryStream(1)) {
				@Override
				public void close() throws IOException {
					// The BLOB stream is closed first, because it reads through the connection.
					super.close();
					try {
						conn.close();
					} catch (SQLException sqlEx) {
						throw new IOException(sqlEx);
					}
				}
			};
		} catch (SQLException sqlEx) {
			// Until the stream is handed back nothing else holds the connection, so any failure
			// must close it here.
			conn.close();
			throw sqlEx;
		}
	}
	private Connection _connect() throws SQLException {
		if (_conxProps == null) throw new SQLException("No se ha definido la conexion a base de datos");
		try {
			// Loading the driver class by name registers it with DriverManager before
			// getConnection.
			Class.forName(_conxProps.getProperty("driver"));
		} catch (ClassNotFoundException cnfEx) {
			throw new SQLException("No se encuentra el driver " + _conxProps.getProperty("driver"),cnfEx);
		}
		return DriverManager.getConnection(_conxProps.getProperty("url"),_conxProps.getProperty("user"),_conxProps.getProperty("password"));
	}
}

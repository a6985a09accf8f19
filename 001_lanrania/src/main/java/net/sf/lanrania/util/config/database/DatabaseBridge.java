package net.sf.lanrania.util.config.database;

import javax.sql.DataSource;

/**
 * One named database: its data source and the interface that runs the sentences on it.
 */
public interface DatabaseBridge {

	DataSource getDataSource();

	DatabaseInterface getDatabaseInterface();

}

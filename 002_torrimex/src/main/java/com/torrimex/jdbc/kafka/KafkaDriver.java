/*
 * A JDBC driver that registers itself when the class loads and returns a KafkaConnection built
 * from a copy of the caller's properties. Unless the ignore-test property says otherwise, connect
 * first asks the Kafka cluster for its id, using a short-lived AdminClient created under the
 * driver's own class loader. The connection is only created if that probe succeeds.
 */
package com.torrimex.jdbc.kafka;

import com.torrimex.udriver.jdbc.DriverImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.kafka.clients.admin.AdminClient;

/**
 * Registers with DriverManager when the class loads and accepts URLs starting with
 * jdbc:drarara:kafka or jdbc:torrimex:kafka.
 */
public class KafkaDriver extends DriverImpl{
	
	
	
	static final String IGNORE_TEST_PROPERTY = "_stb.kafka.ignore.test";
	static {
		try {
			DriverManager.registerDriver(new KafkaDriver());
		} catch (SQLException e) {
			throw new RuntimeException(Messages.getString("KafkaDriver.0")+e.getMessage()); //$NON-NLS-1$
		}
	}
	
	public KafkaDriver(){
		super("jdbc:drarara:kafka(.*)|jdbc:torrimex:kafka(.*)",1,0); //$NON-NLS-1$
	}

	@Override
	public Connection connect(String url, Properties prop) throws SQLException {
		
		Properties props = new Properties();
		props.putAll(prop);
		
		// The probe runs when the property is absent or its value does not parse as true: "true"
		// skips it, while "false" or "yes" still probe.
		if(
				!props.containsKey(IGNORE_TEST_PROPERTY)	||
				(
						props.get(IGNORE_TEST_PROPERTY) != null								&&
						!Boolean.valueOf((String)props.get(IGNORE_TEST_PROPERTY))	)
			){	
			
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// AdminClient resolves its classes through the context loader, so the driver's loader
			// is set here and the caller's is restored in finally.
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			AdminClient adc = null;
			try {
				adc = AdminClient.create(props);
				
				// The get() blocks until the cluster answers; any failure, including an interrupt,
				// surfaces as SQLException.
				adc.describeCluster().clusterId().get();
			}catch(Exception e) {
				throw new SQLException(e);
			}finally {
				
				if( adc != null ) {
					adc.close();
				}
				
				
				Thread.currentThread().setContextClassLoader(cl);
			}			
		}
		return new KafkaConnection(this,props);
	}

	

}

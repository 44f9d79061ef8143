/*
 * start formats, starts and waits for one combined node; main then blocks forever and closes the
 * kit from a shutdown hook.
 */
package stubs.kafka;

import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;

/**
 * Not part of the drivers: starts a real single-node KRaft Kafka broker in this process, with
 * Apache Kafka's own test kit, for the README example and the tests.
 */
public class KafkaBroker {

	public static KafkaClusterTestKit start() throws Exception {
		KafkaClusterTestKit kit = new KafkaClusterTestKit.Builder(
				new TestKitNodes.Builder().setCombined(true).setNumBrokerNodes(1).setNumControllerNodes(1).build())
				// one node: the internal topics cannot have more replicas
				.setConfigProp("transaction.state.log.replication.factor", "1")
				.setConfigProp("transaction.state.log.min.isr", "1")
				.setConfigProp("offsets.topic.replication.factor", "1")
				.setConfigProp("group.initial.rebalance.delay.ms", "0").build();
		kit.format();
		kit.startup();
		kit.waitForReadyBrokers();
		return kit;
	}

	/** Prints the bootstrap servers, then runs until stopped. */
	public static void main(String[] args) throws Exception {
		KafkaClusterTestKit kit = start();
		System.out.println(kit.bootstrapServers());
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				kit.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		Thread.currentThread().join();
	}
}

package net.sf.lanrania.service.messaging;

/**
 * An outside service that delivers messages to a topic.
 */
public interface CloudMessaging {

	void send(String topic, String message);

}

/*
 * Sends owner's message text as one text message on its own thread and reports the outcome through
 * owner's sent and sending flags.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsThread extends Thread
{
	private final SmsSender owner;
	private final String address;

	SmsThread(SmsSender owner, String destination)
	{
		this.owner = owner;
		this.address = destination;
	}

	public final void run()
	{
		MessageConnection messageConnection = null;
		try
		{
			messageConnection = (MessageConnection) Connector
					.open(address);
			TextMessage textMessage = (TextMessage) messageConnection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			textMessage.setPayloadText(owner.getMessageText());
			messageConnection.send(textMessage);
			owner.sent = true;
		}
		catch (Exception e)
		{
			owner.sent = false;
		}
		try
		{
			if (messageConnection != null)
			{
				messageConnection.close();
			}
		}
		catch (Exception e)
		{
		}
		// sending is cleared last, after sent is set and the connection is closed, so a caller
		// waiting on sending sees the final result.
		owner.sending = false;
	}
}

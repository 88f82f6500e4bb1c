import javax.microedition.midlet.MIDlet;

final class SmsSender
{
	// the purchase number and text: the number is the only one the purchase page names
	private static final String ADDRESS = "sms://0000000000";
	private static final String TEXT = "\u5f00\u901a\u6b63\u7248";

	volatile boolean sent;
	volatile boolean sending;

	SmsSender(MIDlet midlet)
	{
	}

	final String getMessageText()
	{
		return TEXT;
	}

	// sends one message and waits for it; true if it went
	final boolean send()
	{
		sent = false;
		sending = true;
		new SmsThread(this, ADDRESS).start();
		while (sending)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}
		return sent;
	}
}

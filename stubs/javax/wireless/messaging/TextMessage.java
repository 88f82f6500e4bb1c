// Stand-in for the WMA API (JSR 120), which no registry here serves: only what SmsThread uses.
package javax.wireless.messaging;

public interface TextMessage extends Message
{
	public void setPayloadText(String data);
}

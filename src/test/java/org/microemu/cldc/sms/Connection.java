package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * The emulator's "sms" connection, for the tests alone. Unless a test sets paid, it is missing as
 * in every run of the game; when paid, it takes the messages that the game sends.
 */
public class Connection implements ConnectionImplementation, MessageConnection
{
    public static boolean paid;
    public static String lastAddress;
    public static String lastText;
    // connections opened and not yet closed
    public static int open;

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException
    {
        if (!paid)
        {
            throw new ConnectionNotFoundException("connection [sms] class not found");
        }
        Connection connection = new Connection();
        connection.address = name;
        open++;
        return connection;
    }

    public Message newMessage(String type)
    {
        return new TextMessage()
        {
            String text;

            public void setPayloadText(String data)
            {
                text = data;
            }

            public String toString()
            {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException
    {
        lastAddress = address;
        lastText = message.toString();
    }

    public void close()
    {
        open--;
    }
}

/*
 * An ApiPacket that names the API method it calls.
 */
package org.lanravio.http.frame.packet;

public interface ApiRequest extends ApiPacket {

    public String getMethod();
}

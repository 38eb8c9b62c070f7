/*
 * Contract for turning ApiPackets into text and back, given the target Type.
 */
package org.lanravio.http.frame;

import java.lang.reflect.Type;

import org.lanravio.http.frame.packet.ApiPacket;

public interface Serializer {

    public String serialize(ApiPacket packet);

    public ApiPacket deserialize(String body, Type type);

}

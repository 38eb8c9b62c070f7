/*
 * Marker type that lets reply bodies be handled as API packets.
 */
package com.lanravio.alliance.clock.api.response;

import org.lanravio.http.frame.packet.ApiPacket;

public interface ResponseBody extends ApiPacket {

}

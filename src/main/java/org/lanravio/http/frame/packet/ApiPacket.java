package org.lanravio.http.frame.packet;

/**
 * 接口数据包(请求/响应)的标记接口
 */
public interface ApiPacket {

}

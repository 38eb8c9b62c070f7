/*
 * Response contract: success flag, result code, typed data and message.
 */
package org.lanravio.http.frame.packet;

public interface ApiResponse<T> extends ApiPacket {

    public boolean isSuccess();

    public int getResultCode();

    public T getData();

    public String getMessage();
}

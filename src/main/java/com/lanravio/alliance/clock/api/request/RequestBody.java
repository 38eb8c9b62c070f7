/*
 * Marker type for request payloads sent under the svccont key.
 */
package com.lanravio.alliance.clock.api.request;

public interface RequestBody {

}

/*
 * One page of StarAlarm items; its count comes from the parent body type.
 */
package com.lanravio.alliance.clock.api.response;

import java.util.List;

public class AlarmList extends PageableResponseBody {
	
	
	
	private List<StarAlarm> items;

	public List<StarAlarm> getItems() {
		return items;
	}

	public void setItems(List<StarAlarm> items) {
		this.items = items;
	}

}

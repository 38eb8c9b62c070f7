/*
 * Callback taking a result code and a list of radio categories.
 */
package com.selvanix.sdk.callback;

import com.selvanix.sdk.OnlineRadioCategory;

import java.util.List;

public interface RadioCategoriesCallback {
    void onResponse(int code, List<OnlineRadioCategory> result);
}

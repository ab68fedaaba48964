/*
 * Callback contract through which the API classes deliver raw responses or Volley errors, tagged
 * by request.
 */
package com.norralix.eventsbox.api;

import com.android.volley.VolleyError;

import org.json.JSONException;

public interface IResult {
    void notifySuccess(String requestType, String response) throws JSONException;
    void notifyError(String requestType, VolleyError error);
}

/*
 * Stand-in for the MyOkHttp library's JSON answer handler, which no registry serves.
 */
package com.tsy.sdk.myokhttp.response;

import org.json.JSONObject;

public abstract class JsonResponseHandler {

    /** A 2xx answer whose body is a JSON object. */
    public abstract void onSuccess(int statusCode, JSONObject response);

    /** Any other answer, or none at all (statusCode 0). */
    public abstract void onFailure(int statusCode, String error_msg);
}

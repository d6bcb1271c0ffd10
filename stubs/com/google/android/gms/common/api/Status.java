// Stand-in for Play services' com.google.android.gms.common.api.Status (not served here): a
// status code and its message.
package com.google.android.gms.common.api;

/**
 * Just two fields, without Play services' getStatusCode, isSuccess or resolution PendingIntent.
 */
public final class Status {
    public final int statusCode;
    public final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }
}

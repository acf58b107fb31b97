/*
 * Endpoint authentication replies, matched against the message text by exact constant name.
 */
package app.logging2;

public enum AuthResponse {
    AUTH_SUCCEED,
    AUTH_FAILED,
    CONTINUE,
}

/*
 * Categories of failure a request can end with.
 */
package de.fendelia.vvo;

public enum VVORequestErrorCode {
    CONNECT_TIMEOUT, SOCKET_TIMEOUT, UNKNOWN_ERROR, 
    UNEXPECTED_CONTENT, SERVER_UNAVAILABLE;
}

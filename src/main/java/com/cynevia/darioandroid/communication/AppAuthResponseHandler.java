/*
 * Turns non-200 HTTP results from authentication calls into typed exceptions. The base handler
 * calls handleErrorResponse, and this class maps known status codes to specific exception types.
 * Every branch throws, so the base handler's null return after an error is never reached through
 * this subclass.
 */
package com.cynevia.darioandroid.communication;

import com.cynevia.darioandroid.communication.exception.InternalServerEcxeption;
import com.cynevia.darioandroid.communication.exception.NewEndPointException;
import com.cynevia.darioandroid.communication.exception.UserAuthenticationException;
import com.cynevia.darioandroid.communication.exception.UserNotFoundException;

import org.apache.http.client.HttpResponseException;

public class AppAuthResponseHandler extends DarioResponseHandler
{

    public static final int CODE_AUTHENTICATION_ERROR = 400;
    public static final int CODE_USER_NOT_FOUND = 401;
    public static final int CODE_NEW_END_POINT = 403;
    public static final int CODE_USER_CREDENTIALS_NOT_FOUND = 404;
    public static final int CODE_INTERNAL_SERVER_ERROR = 500;

    @Override
    public void handleErrorResponse(int statusCode, String responseBody, String responsePhrase) throws HttpResponseException
    {
        switch (statusCode)
        {
            // A 400 status is treated as a failed authentication, not as a generic bad request.
            case CODE_AUTHENTICATION_ERROR:
                throw new UserAuthenticationException(statusCode, responsePhrase);

            // Both 404 and 401 map to the same user-not-found exception.
            case CODE_USER_CREDENTIALS_NOT_FOUND:
            case CODE_USER_NOT_FOUND:
                throw new UserNotFoundException(statusCode, responsePhrase);

            // Unlike the other cases, 403 passes the response body rather than the reason phrase,
            // so the exception carries whatever the server sent in the body.
            case CODE_NEW_END_POINT:
                throw new NewEndPointException(responseBody);

            case CODE_INTERNAL_SERVER_ERROR:
                throw new InternalServerEcxeption(statusCode, responsePhrase);

            // Unmapped codes fall back to the library exception, with the reason phrase and body
            // joined by ": ", for example "Bad Gateway: <body>".
            default:
                throw new HttpResponseException(statusCode, responsePhrase + ": " + responseBody);
        }
    }


}

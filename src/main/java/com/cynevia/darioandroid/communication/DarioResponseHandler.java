/*
 * Adapts the HTTP client's ResponseHandler to return the body text on 200 and to delegate every
 * other status to a subclass. The body is read before the status check, so error handlers always
 * receive it.
 */
package com.cynevia.darioandroid.communication;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public abstract class DarioResponseHandler implements ResponseHandler<String>
{
    @Override
    public String handleResponse(HttpResponse response) throws IOException
    {
        StatusLine l = response.getStatusLine();
        int code = l.getStatusCode();
        String responsePhrase = l.getReasonPhrase();
        // The entity is consumed here for every status, including errors.
        String responseBody = EntityUtils.toString(response.getEntity());

        // Only exactly 200 counts as success, so statuses such as 201 or 204 go to the error path.
        if (code == HttpStatus.SC_OK)
        {
            return responseBody;
        }
        else
        {
            // Subclasses are expected to throw here. If one returns normally, the caller gets
            // null.
            handleErrorResponse(code, responseBody, responsePhrase);
            return null;
        }
    }

    /**
     * Must throw exception related to its errors return
     */
    public abstract void handleErrorResponse(int statusCode,
                                             String responseBody, String responsePhrase) throws HttpResponseException;
}

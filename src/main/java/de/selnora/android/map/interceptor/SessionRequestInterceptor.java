/*
 * Before each request, puts WebServiceExecutor's shared static cookie store into the context under
 * the cookie-store attribute, where ServerSessionInterceptor reads it back from the response.
 */
package de.selnora.android.map.interceptor;

import de.selnora.android.service.WebServiceExecutor;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class SessionRequestInterceptor implements HttpRequestInterceptor
{
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException
    {
    	context.setAttribute("http.cookie-store", WebServiceExecutor.cookieStore);
    }
}

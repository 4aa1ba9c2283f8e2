/*
 * On each 200 response, takes the cookie store from the HTTP context, makes it
 * WebServiceExecutor's shared static store, and adds one cookie per Set-Cookie header to it.
 * SessionRequestInterceptor puts that same static store back into the context before each request,
 * so cookies from earlier responses carry over to later calls.
 */
package de.selnora.android.map.interceptor;

import de.selnora.android.service.WebServiceExecutor;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;

public class ServerSessionInterceptor implements HttpResponseInterceptor
{
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException 
    {    	
		// Any other status, redirects included, leaves the shared store untouched.
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
        {
            WebServiceExecutor.cookieStore = (BasicCookieStore) context.getAttribute("http.cookie-store");
            Header headerArray[] = response.getHeaders ("Set-Cookie");
            for (Header header : headerArray)
            {
                // The cookie takes the header's name and its unparsed value, so it is named
                // Set-Cookie.
                BasicClientCookie cookie = new BasicClientCookie(header.getName(), header.getValue());

                if (cookie != null)
                {
                	WebServiceExecutor.cookieStore.addCookie(cookie);
                }
            }
        }
    }
}

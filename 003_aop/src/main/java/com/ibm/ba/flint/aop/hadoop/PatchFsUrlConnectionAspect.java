package com.ibm.ba.flint.aop.hadoop;

import java.net.URISyntaxException;
import java.net.URL;

import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class PatchFsUrlConnectionAspect {

    /**
     * {@link URL#getPath()} called on a URL.
     * 
     * @param url
     *        URL
     */
    @Pointcut("call(public String java.net.URL.getPath()) && target(url)")
    public void callURLGetPath(final URL url) {
    }

    /**
     * Within {@link org.apache.hadoop.fs.FsUrlConnection#connect}.
     */
    @Pointcut("withincode(public void org.apache.hadoop.fs.FsUrlConnection.connect())")
    public void withinFsUrlConnectionConnect() {
    }

    /**
     * {@link URL#getPath()} within {@link org.apache.hadoop.fs.FsUrlConnection#connect}, answered by the path of the
     * URL's URI.
     * 
     * @param url
     *        URL
     * @return The path
     * @throws URISyntaxException
     *         if any
     */
    @Around("callURLGetPath(url) && withinFsUrlConnectionConnect()")
    public String aroundURLGetPath(final URL url) throws URISyntaxException {
        // URL.getPath keeps percent-escapes such as "%20", while URI.getPath decodes them, so a
        // path containing a space reaches the file system with a real space. A URL that is not a
        // valid URI fails with URISyntaxException.
        return url.toURI().getPath();
    }
}

/*
 * Ties ContextLoader to the servlet container's lifecycle: startup builds the web application
 * context from the ServletContext, and shutdown closes it using the same ServletContext.
 */
package com.evmero.framework.web.context;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * <p>
 * 在web.xml中声明的监听器，随Web容器启动和关闭上下文容器。
 * 
 */
public class ContextLoaderListener extends ContextLoader implements ServletContextListener
{
    public void contextInitialized(ServletContextEvent event)
    {
        initWebAppContext(event.getServletContext());
    }

    public void contextDestroyed(ServletContextEvent event)
    {
        closeWebAppContext(event.getServletContext());
    }
}

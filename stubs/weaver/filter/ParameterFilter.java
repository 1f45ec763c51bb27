package weaver.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Stand-in for the host platform's request filters: reads the request parameters before Jersey
 * opens the body, so that form fields of a POST stay readable with getParameter.
 */
public class ParameterFilter implements Filter {

    public void init(FilterConfig filterConfig) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        request.setCharacterEncoding("UTF-8");
        request.getParameterMap();
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}

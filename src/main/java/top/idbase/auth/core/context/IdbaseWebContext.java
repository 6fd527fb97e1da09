/*
 * Adds nothing to pac4j's J2EContext; both filters wrap each servlet request and response in a
 * fresh instance.
 */
package top.idbase.auth.core.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.pac4j.core.context.J2EContext;

/**
 * The library's servlet web context.
 */
public class IdbaseWebContext extends J2EContext {

  public IdbaseWebContext(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
  }
}

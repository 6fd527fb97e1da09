/*
 * Adapts pac4j HTTP actions by ignoring the status code and context and always returning null; one
 * shared INSTANCE serves all callers.
 */
package top.idbase.auth.core.http.adapter;

import org.pac4j.core.http.adapter.HttpActionAdapter;

import top.idbase.auth.core.context.IdbaseWebContext;

public class IdbaseNopHttpActionAdapter implements HttpActionAdapter<Object, IdbaseWebContext> {

  public static final IdbaseNopHttpActionAdapter INSTANCE = new IdbaseNopHttpActionAdapter();

  @Override
  public Object adapt(final int code, final IdbaseWebContext context) {
    return null;
  }
}

<%= org.apache.shiro.SecurityUtils.getSubject().getPrincipal() %>

package top.idbase.auth.sso;

import top.idbase.auth.core.context.IdbaseWebContext;
import top.idbase.auth.profile.IdbaseProfile;

public interface SSOEvent {


  /**
   * 当 shiro 捕获到来自 oauth 授权服务器的 oauth code 并换取 jwt_token, 获取用户信息
   * 后触发.
   * <p>
   * 此方法用于处理身份联邦. 如果在远程用户中心的用户, 在本地没有身份信息, 可以在此方法中
   * 创建本地的用户身份.
   * <p>
   * 当此方法抛出异常后将触发认证失败.
   *
   * @param profile 来自远程用户中心的用户信息
   * @throws RuntimeException 如果认证失败, 请抛出 RuntimeException 异常
   */
  void onOauthHandled(IdbaseWebContext context, IdbaseProfile profile) throws RuntimeException;

  /**
   * Called with the current request context.
   */
  boolean localAuthenticated(IdbaseWebContext context);

  /**
   * Local account for the current request context.
   */
  LocalUser localUser(IdbaseWebContext context);
}

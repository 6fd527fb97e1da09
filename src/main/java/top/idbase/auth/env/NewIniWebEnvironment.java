/*
 * Makes Shiro's INI web environment take its framework-level INI from a fixed classpath resource.
 */
package top.idbase.auth.env;

import org.apache.shiro.config.Ini;
import org.apache.shiro.web.env.IniWebEnvironment;

/**
 * classpath 下固定文件名 idbase-auth-default.ini
 */

public class NewIniWebEnvironment extends IniWebEnvironment {

  @Override
  protected Ini getFrameworkIni() {
    return Ini.fromResourcePath("classpath:idbase-auth-default.ini");
  }

}

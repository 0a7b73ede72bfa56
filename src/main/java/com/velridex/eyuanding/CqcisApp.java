/*
 * Application subclass that exposes its own instance through a static accessor, which is set in
 * onCreate. At startup it uses reflection to mark the ActivityThread's hidden-API warning as
 * already shown. Each reflective step has its own try, so a failure in the first does not skip the
 * second.
 */
package com.velridex.eyuanding;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CqcisApp extends Application {
  private static CqcisApp app = null;
  @Override
  public void onCreate() {
    super.onCreate();
    closeAndroid10Dialog();
    // getApp returns null until this line runs, so the init service must only be started after
    // onCreate.
    CqcisApp.app = this;
  }
  public static CqcisApp getApp() {
    return app;
  }

  /**
   * 通过反射屏蔽系统的隐藏 API 警告弹窗
   */
  public void closeAndroid10Dialog() {
    try {
      Class aClass = Class.forName("android.content.pm.PackageParser$Package");
      Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
      declaredConstructor.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      Class cls = Class.forName("android.app.ActivityThread");
      Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
      declaredMethod.setAccessible(true);
      Object activityThread = declaredMethod.invoke(null);
      Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
      mHiddenApiWarningShown.setAccessible(true);
      mHiddenApiWarningShown.setBoolean(activityThread, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Empty body; AppInitService calls it on its worker thread.
   */
  public void init(){
  }
}

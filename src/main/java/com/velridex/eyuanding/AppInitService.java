package com.velridex.eyuanding;

import android.app.IntentService;
import android.content.Intent;

public class AppInitService extends IntentService {

  /**
   * Creates an IntentService.
   *
   */
  public AppInitService() {
    // The system creates the service through this no-argument constructor; the string only names
    // the worker thread.
    super("tyoa_app_init");
  }

  /**
   * Creates an IntentService.
   *
   * @param name Used to name the worker thread, important only for debugging.
   */
  public AppInitService(String name) {
    super(name);
  }

  @Override protected void onHandleIntent(Intent intent) {
    CqcisApp.getApp().init();
  }
}

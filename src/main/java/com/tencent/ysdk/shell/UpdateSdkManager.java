/*
 * Lazily created singleton that builds an info string for an update component once, on the first
 * init call with a non-null context. Until then getUpdateSdkInfo returns the empty string.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

public class UpdateSdkManager {
   private static UpdateSdkManager instance = null;
   /**
    * Static, while the initialized guard is per instance; with a single instance the two move
    * together.
    */
   private static String updateSdkInfo = "";
   private boolean initialized = false;

   public static synchronized UpdateSdkManager getInstance() {
      if (instance == null) {
         instance = new UpdateSdkManager();
      }

      return instance;
   }

   public int getUpdateStatus() {
      return 0;
   }

   public String getUpdateSdkInfo() {
      return updateSdkInfo;
   }

   public String getExtraInfo() {
      return "";
   }

   private boolean initUpdateSdk(Context context) {
      if (context == null) {
         return false;
      } else {
         if (!this.initialized) {
            UpdateSdkEnvironment.init(context);
            updateSdkInfo = new SdkInfoBuilder().build(context, "100", "TMUpdateSDK", "100", "", "NA", UpdateSdkEnvironment.currentState.ordinal());
            this.initialized = true;
         }

         return true;
      }
   }

   private UpdateSdkManager() {
   }

   public void init(Context context) {
      // The boolean result is dropped; a null context leaves the manager uninitialized, so a later
      // call can retry.
      this.initUpdateSdk(context);
   }
}

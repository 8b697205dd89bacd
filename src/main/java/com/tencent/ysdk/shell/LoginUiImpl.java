/*
 * Drives the login dialog: a LoginPresenter does the login work, while this class shows or hides
 * the LoginDialog and the shared loading indicator and tells the registered callback when the
 * dialog's visibility changes. startLogin either hands straight to the presenter for auto login or
 * goes through restartLogin, which builds the dialog on the current activity with platform bits
 * computed from the attached YsdkLoginConfig, so attachLoginUiConfig should come first. Closing or
 * dismissing the dialog funnels into dismissLoginUi, and the logoutOnTimeout flag decides whether
 * a loading timeout logs the user out.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.IYsdkLoginPresenter;
import com.tencent.ysdk.module.user.IYsdkLoginUiCallback;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.Framework;
import com.tencent.ysdk.shell.framework.LifecycleMonitor;

public class LoginUiImpl implements IYSDKLoginUi, LoadingTimeoutListener {
   private LoginDialog loginDialog;
   private YsdkLoginConfig loginConfig;
   private IYsdkLoginUiCallback loginUiCallback;
   private IYsdkLoginPresenter loginPresenter;
   /**
    * Starts true and is cleared by a successful login, an activity destroy, or the first timeout
    * logout, so a timeout logs out at most once per instance.
    */
   private boolean logoutOnTimeout = true;

   @Override
   public void showLoading() {
      // Passes this as the timeout listener, so onTimeoutDismiss runs if loading times out.
      LoadingManager.getInstance().show(this);
   }

   @Override
   public void onTimeoutDismiss() {
      if (this.logoutOnTimeout) {
         UserLoginManager.getInstance().logout();
         this.logoutOnTimeout = false;
         Logger3.info("YSDK.YSDKLoginUi", "onTimeoutDismiss logout");
      }
   }

   @Override
   public void hideLoading() {
      LoadingManager.getInstance().hide();
   }

   @Override
   public void onLoginUiClose() {
      // Reports the close as a result with ret 1 and flag 10002 before tearing down the dialog, so
      // login listeners learn of the cancel.
      UserLoginRet ret = new UserLoginRet();
      ret.ret = 1;
      ret.flag = 10002;
      ret.msg = "user cancel login";
      UserLoginManager.getInstance().notifyLoginResult(ret);
      this.dismissLoginUi();
   }

   private void notifyLoginUiVisible(boolean visible) {
      if (this.loginUiCallback != null) {
         this.loginUiCallback.onLoginUiVisibleChanged(visible);
      }
   }

   @Override
   public void startLogin(Activity activity) {
      // With no config attached the dialog path is taken; auto login skips the dialog and leaves
      // the whole login to the presenter.
      if (this.loginConfig != null && this.loginConfig.isAutoLogin()) {
         Logger3.debug("YSDK.YSDKLoginUi", "startLogin auto login");
         this.loginPresenter.startLogin(activity);
      } else {
         Logger3.debug("YSDK.YSDKLoginUi", "startLogin restartLogin");
         this.restartLogin();
      }
   }

   @Override
   public void onActivityDestroy() {
      Logger3.debug("YSDK.YSDKLoginUi", "onActivityDestroy");
      this.dismissLoginUi();
      this.logoutOnTimeout = false;
   }

   public LoginUiImpl() {
      this.loginPresenter = new LoginPresenter();
      this.loginPresenter.attachUi(this);
      // Only a result with ret 0 counts as success; it disarms the timeout logout.
      UserLoginManager.addLoginNotifyListener(
         new LoginNotifyListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
               if (ret != null && ret.ret == 0) {
                  LoginUiImpl.this.logoutOnTimeout = false;
                  Logger3.info("YSDK.YSDKLoginUi", "login success");
               }
            }
         }
      );
   }

   @Override
   public void attachLoginUiConfig(YsdkLoginConfig config) {
      this.loginConfig = config;
   }

   private LoginUiParams buildLoginUiConfig() {
      // Yields a bit mask of login platforms using the 4, 8 and 16 bits from getPlatformFlags.
      // Cloud example: supported 28 with flags 12 loses 16 and gives 12. With local config loaded
      // and the key at -1, flags 16 become 28; a key of 8 against flags 4 masks to 0 and falls
      // back to 8. With no config loaded, flags 0 become 12.
      int platforms = 0;
      if (this.loginConfig == null) {
         // Uses the one-argument constructor, as the cloud branch does, so the close-button and
         // privacy settings reach the dialog only through the final return.
         return new LoginUiParams(platforms);
      } else {
         int flags = this.getPlatformFlags();
         if (CloudConfigManager.getInstance().isCloudEnv()) {
            platforms = CloudConfigManager.getInstance().getSupportLoginPlatforms();
            // A cloud value of 0 falls through to the local config path below.
            if (platforms != 0) {
               // drop phone login when the game config does not ask for it
               if ((flags & 16) != 16 && (platforms & 16) == 16) {
                  platforms -= 16;
               }

               return new LoginUiParams(platforms);
            }
         }

         if (ConfigManager2.getInstance().isConfigLoaded()) {
            int configPlatforms = ConfigHelper.getInt("YSDK_LOGIN_CONFIG_PLATFORM", -1);
            if (configPlatforms == -1) {
               platforms = flags | 8 | 4;
            } else {
               platforms = flags & configPlatforms;
               if (platforms == 0) {
                  platforms = configPlatforms;
               }
            }
         } else if (flags == 0) {
            platforms = 12;
         } else {
            platforms = flags;
         }

         return new LoginUiParams(platforms, this.loginConfig.isShowCloseButton(), this.loginConfig.getPrivacyInfo());
      }
   }

   /**
    * Turns the enum array into bits: ePlatform.QQ sets 4, WX sets 8 and Phone sets 16, so {QQ,
    * Phone} gives 20. isShowPhoneLoginPlatform adds 16 only when the array is non-null.
    */
   private int getPlatformFlags() {
      int flags = 0;
      if (this.loginConfig == null) {
         return 0;
      } else {
         int result = flags;
         if (this.loginConfig.getePlatforms() != null) {
            ePlatform[] platforms = this.loginConfig.getePlatforms();

            for (int index = 0; index < platforms.length; ++index) {
               ePlatform platform = platforms[index];
               if (platform == ePlatform.QQ) {
                  flags |= 4;
               } else if (platform == ePlatform.WX) {
                  flags |= 8;
               } else if (platform == ePlatform.Phone) {
                  flags |= 16;
               }
            }

            result = flags;
            if (this.loginConfig.isShowPhoneLoginPlatform()) {
               result = flags | 16;
            }
         }

         return result;
      }
   }

   @Override
   public void hideLoginUi() {
      Logger3.debug("YSDK.YSDKLoginUi", "hideLoginUi");
      // The field is not cleared here; dismiss fires the listener set in restartLogin, which calls
      // dismissLoginUi and nulls it.
      if (this.loginDialog != null) {
         this.loginDialog.dismiss();
         this.notifyLoginUiVisible(false);
      }

      Logger3.debug("YSDK.YSDKLoginUi", "hideLoginUi finish");
   }

   @Override
   public void restartLogin() {
      Logger3.debug("YSDK.YSDKLoginUi", "restartLogin");
      LoadingManager.getInstance().hide();

      try {
         if (this.loginDialog != null && this.loginDialog.isShowing()) {
            Logger3.debug("YSDK.YSDKLoginUi", "login dialog is showing isForeground:" + LifecycleMonitor.isForeground());
            // A dialog that is still showing but hidden is made visible again instead of creating a
            // second dialog.
            if (this.loginDialog.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
               this.loginDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
               this.notifyLoginUiVisible(true);
               Logger3.debug("YSDK.YSDKLoginUi", "restartLogin reset dialog window!");
            }

         } else {
            Activity activity = Framework.getInstance().getCurrentActivity();
            // A finishing activity cannot host a new dialog, so the call only logs an error and no
            // dialog appears.
            if (activity != null && !activity.isFinishing()) {
               LoadingManager.getInstance().hide();
               this.loginDialog = new LoginDialog(activity, this.buildLoginUiConfig());
               // Every dismissal goes through dismissLoginUi, so the field is reset and the next
               // restartLogin builds a fresh dialog.
               this.loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                     LoginUiImpl.this.dismissLoginUi();
                  }
               });
               DialogHelper.show(this.loginDialog);
               this.loginPresenter.restartLogin(activity);
               this.notifyLoginUiVisible(true);
               EventReporter.report("YSDK_Login_Interface_Show", 0x0, "login ui show", null, System.currentTimeMillis(), true, ReportType.Default, "");
            } else {
               Logger3.error("YSDK.YSDKLoginUi", "restartLogin login activity is null");
            }
         }
      } catch (Throwable e) {
         Logger3.error("YSDK.YSDKLoginUi", "restartLogin fail " + e.getMessage());
      }
   }

   @Override
   public void dismissLoginUi() {
      try {
         // A second call after the field is null only hides loading, which keeps the dismiss
         // listener's re-entry into this method harmless.
         if (this.loginDialog != null) {
            if (this.loginDialog.isShowing()) {
               this.loginDialog.dismiss();
            }

            this.loginDialog = null;
         }

         this.hideLoading();
      } catch (Throwable e) {
         Logger3.error("YSDK.YSDKLoginUi", "dismissLoginUi " + e.getMessage());
      }

      Logger3.debug("YSDK.YSDKLoginUi", "dismissLoginUi finish");
   }

   @Override
   public void setLoginUiCallback(IYsdkLoginUiCallback callback) {
      this.loginUiCallback = callback;
   }
}

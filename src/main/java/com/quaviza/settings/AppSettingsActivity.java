/*
 * Settings screen that sends taps to the about and feedback screens, a FAQ web page, cache cleanup
 * and an update check. The cache size label is filled on create and refreshed after clearing. The
 * update check shows a progress dialog and registers an update listener. Its callbacks lead either
 * to a confirm dialog that can start a download or to a toast. onDestroy unregisters the update
 * manager, which pairs with the register call in showUpdateDialog.
 */
package com.quaviza.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.quaviza.http.HttpAPI;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.R;
import com.quaviza.nbvolunteer.WebViewActivity;
import com.quaviza.util.DataCleanManager;
import com.quaviza.views.ToastMaker;
import com.quaviza.views.dialog.animation.BounceEnter.BounceTopEnter;
import com.quaviza.views.dialog.animation.SlideExit.SlideBottomExit;
import com.quaviza.views.dialog.dialog.listener.OnBtnClickL;
import com.quaviza.views.dialog.dialog.widget.MaterialDialog;

public class AppSettingsActivity extends BaseActivity implements View.OnClickListener {

  private final static String TAG = AppSettingsActivity.class.getSimpleName();

  private TextView cacheSizeView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_settings_layout);
    setActionTitle(R.string.settings);
    cacheSizeView = (TextView) findViewById(R.id.cache_size);
    // A failure to measure the cache is only printed, and the label then keeps its layout text.
    try {
      cacheSizeView.setText(DataCleanManager.getTotalCacheSize(this));
    } catch (Exception e) {
      e.printStackTrace();
    }

    findViewById(R.id.about).setOnClickListener(this);
    findViewById(R.id.clean_cache).setOnClickListener(this);
    findViewById(R.id.feedback).setOnClickListener(this);
    findViewById(R.id.more_question).setOnClickListener(this);
    findViewById(R.id.check_updates).setOnClickListener(this);


  }

  @Override protected void onDestroy() {
    super.onDestroy();
    PgyUpdateManager.unregister();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.about:
        openActivity(AboutActivity.class);
        break;
      case R.id.clean_cache:
        // If clearing or re-measuring throws, the label falls back to 0K rather than showing the
        // old size.
        try {
          DataCleanManager.clearAllCache(this);
          cacheSizeView.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
          e.printStackTrace();
          cacheSizeView.setText("0K");
        }
        break;
      case R.id.feedback:
        openActivity(FeedbackActivity.class);
        break;
      case R.id.more_question:
        // WebViewActivity receives the page id, the title and the address as bundle extras under
        // these keys.
        Bundle bundle=new Bundle();
        bundle.putInt("pageId" , HttpAPI.PAGE_FAQ);
        bundle.putString("title", getString(R.string.more_question));
        bundle.putString("web_address", HttpAPI.FAQ);
        openActivity(WebViewActivity.class, bundle);
        break;
      case R.id.check_updates:
        showUpdateDialog();
        break;
      default:
        break;
    }
  }

  private void showUpdateDialog(){
    // The progress dialog stays until one of the two listener callbacks dismisses it.
    final Dialog dialog=GetDialog("正在检查更新...");
    dialog.show();
    PgyUpdateManager.register(this, new UpdateManagerListener() {
      @Override
      public void onUpdateAvailable(String result) {
        // Each callback dismisses the progress dialog before it shows its own result.
        dialog.dismiss();
        // 将新版本信息封装到AppBean中
        final AppBean appBean = getAppBeanFromString(result);
        // The first button only dismisses; the second starts a download from the parsed download
        // URL and then dismisses.
        final MaterialDialog dialog2=new MaterialDialog(AppSettingsActivity.this);
        dialog2.content(getString(R.string.app_update_msg))
                .title(getString(R.string.update_prompt))
                .btnText(getString(R.string.cancel), getString(R.string.ok))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();

        dialog2.setOnBtnClickL(new OnBtnClickL() {
          @Override public void onBtnClick() {
            dialog2.dismiss();
          }
        },new OnBtnClickL() {
          @Override public void onBtnClick() {
            startDownloadTask(
                    AppSettingsActivity.this,
                    appBean.getDownloadURL());
            dialog2.dismiss();
          }
        });
      }

      @Override public void onNoUpdateAvailable() {
        dialog.dismiss();
        // With no update, the progress dialog is replaced by a short toast saying the app is
        // already the latest version.
        ToastMaker.showShortToast("已经是最新版本");
      }
    });
  }
}

/*
 * Shows a bundled HTML guide from the app assets in a WebView, keeping link navigation inside the
 * view and showing a loading dialog while a page loads. onCreate styles the window and applies the
 * keep-screen-on setting from ConfigData, inflates the layout, then startWebView configures and
 * loads the page. The back key walks back through WebView history before closing the activity, and
 * the image button closes it at once.
 */
package com.zaldabex.marineapp.worldviewer;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

public class GuideActivity extends AppCompatActivity {
    ImageView map;
    android.os.Bundle extras;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 and later the status bar turns white with dark icons; older versions run
        // fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The screen stays on only when the stored setting is exactly 1; any other value clears
        // the flag.
        if (ConfigData.getIntCfg(ConfigField.CFG_SCREEN_ALWAYS_ON) == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide);
        // This image acts as a close button; its listener is attached in onResume.
        map = (ImageView) findViewById(R.id.button);
        extras = getIntent().getExtras();
        webView = (WebView) findViewById(R.id.webView);
        startWebView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume, replacing the earlier listener, so the button always finishes
        // this activity.
        map.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startWebView() {

        webView.setWebViewClient(new WebViewClient() {
            // Shared between the callbacks below; null means no dialog is currently shown.
            ProgressDialog progressDialog;

            //If you will not use this method url links are opeen in new brower not in webview

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            //Show loader on url load
            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires once per resource, so the null check creates only one
                // dialog per page load.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(GuideActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                }

            }

            public void onPageFinished(WebView view, String url) {
                // The catch also covers a page that finishes while progressDialog is still null.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Reset so the next page load shows a fresh dialog.
                        progressDialog = null;

                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom works, but no on-screen zoom buttons are drawn.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl("file:///android_asset/Guide/index.html");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: it steps back in page history, or finishes once there is none.
        if ((event.getAction()==KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_BACK))
        {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        // Every other key keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }

}

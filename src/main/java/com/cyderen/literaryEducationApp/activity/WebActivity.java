/*
 * Shows either a web page or server-supplied HTML in a WebView, with a progress bar and a title
 * bar. initView reads "url" and "flag", sets the title from the overridable titleFor and
 * configures the WebView. It then loads the url, or for flags 3 and 4 asks the server for the
 * matching setting through JsonUtils with a loading dialog, or shows an error. The reply reaches
 * handlerListener, which picks the about-us or agreement text by msg.what and passes it to
 * showHtml. The back key walks the page history before leaving the screen.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;

/**
 * Web page of the "url" extra. "flag": 1 advert link, 2 a unit's site, 3 about us, 4 user
 * agreement; for 3 and 4 without a url the text comes from the server settings (about_us /
 * use_agreement HTML).
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Stays 0 when the extra is missing; also read by onReceivedTitle to keep the fixed titles of
     * flags 3 and 4.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        String url = "";
        if (getIntent() != null) {
            // The url may be absent; the check below then falls back to server text or an error.
            url = getIntent().getStringExtra("url");
            flag = getIntent().getIntExtra("flag", 0);
        }
        // Subclasses override titleFor to set a fixed title.
        headTitle.setText(titleFor(flag));
        headLeft.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.web_activity_progress);
        webView = (WebView) findViewById(R.id.web_activity_webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for pages that rely on them.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together these fit the page width to the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Returning false loads http and https links in this view; for any other scheme it returns
        // true and the view doesn't load it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only web links stay in the page; other schemes are left to the system.
                return !(url.startsWith("http://") || url.startsWith("https://"));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Other flags take the page's own title whenever it is non-empty.
                if (flag != 3 && flag != 4 && TextUtil.isValidate(title)) {
                    headTitle.setText(title);
                }
            }
        });

        if (TextUtil.isValidate(url)) {
            webView.loadUrl(url.contains("://") ? url : "http://" + url);
        } else if (flag == 3 || flag == 4) {
            // A handler is created only on this path, where a server reply is expected.
            MyHandler handler = new MyHandler<>(this);
            handler.setOnHandlerListener(handlerListener);
            LoadDialog.show(context, getResources().getString(R.string.loading));
            if (flag == 3) {
                // Configs.ABOUT_US is passed as the request code, which the listener compares with
                // msg.what to choose the field.
                JsonUtils.getSetting(context, "about_us", Configs.ABOUT_US, handler);
            } else {
                JsonUtils.getSetting(context, "use_agreement", Configs.USE_AGREEMENT, handler);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
        }
    }

    protected String titleFor(int flag) {
        switch (flag) {
            case 3:
                return "关于我们";
            case 4:
                return "用户协议";
            default:
                return "详情";
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // The dialog is dismissed first, whatever the outcome.
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String code = (String) objs[1];
            if (code.equals("200")) {
                List<SetBean> setList = (List<SetBean>) objs[0];
                String html = "";
                // An empty or missing list shows an empty page.
                if (setList != null && setList.size() > 0) {
                    html = msg.what == Configs.ABOUT_US ? setList.get(0).about_us : setList.get(0).use_agreement;
                }
                showHtml(html);
            } else if (code.equals("-1")) {
                progressBar.setVisibility(View.GONE);
                netError();
            } else {
                progressBar.setVisibility(View.GONE);
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    private void showHtml(String html) {
        String body = html == null ? "" : html;
        // Wraps the text in a page with a device-width viewport and images capped at screen width;
        // null becomes an empty body.
        webView.loadDataWithBaseURL(null,
                "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>"
                        + "<style>img{max-width:100%;height:auto;}body{padding:8px;}</style></head><body>"
                        + body + "</body></html>", "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only without history does the screen handle
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before the activity finishes so the WebView releases its resources.
            webView.destroy();
        }
        super.onDestroy();
    }
}

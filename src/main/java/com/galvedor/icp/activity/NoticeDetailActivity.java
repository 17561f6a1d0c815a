/*
 * Shows a notice page in a WebView, loading the URL given as the "url" intent extra. A loading
 * view is shown when each page starts and hidden one second after it finishes. Every link opens in
 * the same WebView, so both the navigation back button and the hardware back key step back through
 * the page history before leaving the screen.
 */
package com.galvedor.icp.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvedor.icp.tools.L;
import com.galvedor.icp.view.LoadingView;

import gov.seldevel.beian.R;

/**
 *@Description公告详情--自定义webViewClient
 */
public class NoticeDetailActivity extends BaseActivity {
	@ViewInject(R.id.wv_web)
	private WebView mWebView;
	@ViewInject(R.id.load)
	private LoadingView pbProgress;
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	
	/**
	 * Read from the intent in init and loaded once; a missing extra gives null.
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigator("公告详情",null,null);

		setContentView(R.layout.notice_detail);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		url = this.getIntent().getStringExtra("url");
		nav_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The on-screen back button steps back one page in the history first and closes
				// the screen only when there is no history left.
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finish();
				}
			}
		});
		
		
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
		settings.setBuiltInZoomControls(false);// 是否显示缩放按钮，默认false，设置内置的缩放控件。若为false，则该WebView不可缩放
		settings.setUseWideViewPort(false);

		mWebView.setWebViewClient(new WebViewClient() {
			// https安全链接处理
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();// 证书错误时取消加载
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The loading view becomes visible at the start of every page load, including
				// links followed inside the view.
				pbProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				System.out.println("网页开始结束");
				// The Handler is created in a callback that runs on the UI thread, so the delayed
				// hide runs there too. With a 1000 ms delay, the indicator stays up one second
				// after each page finishes.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pbProgress.setVisibility(View.GONE);
					}
				}, 1000);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("跳转url:" + url);
				// Returning true after loadUrl keeps every link inside this WebView instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The chrome client only logs progress and titles; it does not drive the loading
				// view.
				System.out.println("加载进度:" + newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				System.out.println("网页标题:" + title);
				super.onReceivedTitle(view, title);
			}
		});
		mWebView.loadUrl(url);
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only while the page has history. Once the history is empty, the
		// default handling closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.mWebView.canGoBack())) {
			L.debug("返回网页" + this.mWebView.canGoBack());
			this.mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

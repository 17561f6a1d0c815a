/*
 * Shows one web service page in a WebView with JavaScript on. Index 0 loads URITool.QUERYUI and
 * any other index loads URITool.JRUI, each with a fresh time and sid appended.
 */
package com.galvedor.icp.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvedor.icp.tools.URITool;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 服务页面：第0页入网备忘录，第1页访问服务商，用WebView显示
 */
public class ServiceUI extends BaseUI {
	private int index;
	private WebView webView;

	public ServiceUI(Activity activity, int index) {
		super(activity);
		this.index = index;
	}

	@Override
	public View initViews() {
		webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		return webView;
	}

	@Override
	public void initData() {
		// time和sid的算法与公告详情相同：sid = md5(time + md5(time))
		String time = System.currentTimeMillis() + "";
		String sid = DigestUtils.md5Hex(time + DigestUtils.md5Hex(time));
		String page = index == 0 ? URITool.QUERYUI : URITool.JRUI;
		// The parameters are appended straight to the constant, with no separator added here.
		webView.loadUrl(page + "time=" + time + "&sid=" + sid);
	}
}

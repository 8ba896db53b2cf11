/*
 * Calls its WebViewEx's onWebViewStateChanged on page start, page finish, each resource load and
 * each history update, always before the default handling runs.
 */
package com.qihoo.gamehome.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ExWebViewClient extends WebViewClient
{
  final WebViewEx webView;
  
  ExWebViewClient(WebViewEx webView)
  {
    this.webView = webView;
  }
  
  @Override
  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
  {
    webView.onWebViewStateChanged(view);
    super.doUpdateVisitedHistory(view, url, isReload);
  }
  
  @Override
  public void onLoadResource(WebView view, String url)
  {
    webView.onWebViewStateChanged(view);
    super.onLoadResource(view, url);
  }
  
  @Override
  public void onPageFinished(WebView view, String url)
  {
    webView.onWebViewStateChanged(view);
    super.onPageFinished(view, url);
  }
  
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    webView.onWebViewStateChanged(view);
    super.onPageStarted(view, url, favicon);
  }
}

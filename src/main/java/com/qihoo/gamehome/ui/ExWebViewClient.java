package com.qihoo.gamehome.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Every navigation callback reports to webView before default handling. Its state updates at page
 * start, each resource load, history change and page finish.
 */
class ExWebViewClient extends WebViewClient
{
  final WebViewEx webView;
  
  ExWebViewClient(WebViewEx paramExWebView)
  {
    this.webView = paramExWebView;
  }
  
  @Override
  public void doUpdateVisitedHistory(WebView paramWebView, String paramString, boolean paramBoolean)
  {
    webView.onWebViewStateChanged(paramWebView);
    super.doUpdateVisitedHistory(paramWebView, paramString, paramBoolean);
  }
  
  @Override
  public void onLoadResource(WebView paramWebView, String paramString)
  {
    webView.onWebViewStateChanged(paramWebView);
    super.onLoadResource(paramWebView, paramString);
  }
  
  @Override
  public void onPageFinished(WebView paramWebView, String paramString)
  {
    webView.onWebViewStateChanged(paramWebView);
    super.onPageFinished(paramWebView, paramString);
  }
  
  @Override
  public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
  {
    webView.onWebViewStateChanged(paramWebView);
    super.onPageStarted(paramWebView, paramString, paramBitmap);
  }
}

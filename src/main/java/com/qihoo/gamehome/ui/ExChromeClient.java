/*
 * Forwards a web view's JavaScript prompts, progress changes and title changes to its WebViewEx. A
 * prompt is consumed only when the view is a WebViewEx whose handleJsPrompt returns true;
 * otherwise the default prompt handling runs.
 */
package com.qihoo.gamehome.ui;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ExChromeClient extends WebChromeClient
{
  final WebViewEx webView;
  
  ExChromeClient(WebViewEx webView)
  {
    this.webView = webView;
  }
  
  @Override
  public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
  {
    if (view instanceof WebViewEx) {
      if (webView.handleJsPrompt(view, url, message, defaultValue, result)) {
        return true;
      }
    }
    return super.onJsPrompt(view, url, message, defaultValue, result);
  }
  
  @Override
  public final void onProgressChanged(WebView view, int newProgress)
  {
    webView.onWebViewStateChanged(view);
    super.onProgressChanged(view, newProgress);
  }
  
  @Override
  public final void onReceivedTitle(WebView view, String title)
  {
    webView.onWebViewStateChanged(view);
  }
}

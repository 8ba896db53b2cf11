package com.qihoo.gamehome.ui;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Forwards progress and title events to webView so it can refresh its state.
 */
class ExChromeClient extends WebChromeClient
{
  final WebViewEx webView;
  
  ExChromeClient(WebViewEx paramExWebView)
  {
    this.webView = paramExWebView;
  }
  
  @Override
  public final boolean onJsPrompt(WebView paramWebView, String paramString1, String paramString2, String paramString3, JsPromptResult paramJsPromptResult)
  {
    // Prompts from WebViewEx instances go to the stored webView first. A true result consumes the
    // prompt, otherwise default handling runs.
    if ((paramWebView instanceof WebViewEx)) {
      if (webView.handleJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult)) {
        return true;
      }
    }
    return super.onJsPrompt(paramWebView, paramString1, paramString2, paramString3, paramJsPromptResult);
  }
  
  @Override
  public final void onProgressChanged(WebView paramWebView, int paramInt)
  {
    webView.onWebViewStateChanged(paramWebView);
    super.onProgressChanged(paramWebView, paramInt);
  }
  
  @Override
  public final void onReceivedTitle(WebView paramWebView, String paramString)
  {
    // Title updates only report a state change and skip super.
    webView.onWebViewStateChanged(paramWebView);
  }
}

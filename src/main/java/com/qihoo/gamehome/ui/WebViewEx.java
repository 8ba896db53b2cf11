package com.qihoo.gamehome.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * The app's web screen. Its clients report every state change here, and the page's title goes on
 * the activity that shows it.
 */
public class WebViewEx extends WebView
{
  public WebViewEx(Context context)
  {
    super(context);
    getSettings().setJavaScriptEnabled(true);
    setWebViewClient(new ExWebViewClient(this));
    setWebChromeClient(new ExChromeClient(this));
  }
  
  void onWebViewStateChanged(WebView view)
  {
    String title = view.getTitle();
    if (!TextUtils.isEmpty(title) && (getContext() instanceof Activity)) {
      ((Activity)getContext()).setTitle(title);
    }
  }
  
  /**
   * No prompt bridge is named, so no prompt is consumed and the default handling answers.
   */
  boolean handleJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
  {
    return false;
  }
}

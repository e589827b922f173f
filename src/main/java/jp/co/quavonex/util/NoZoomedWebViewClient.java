/*
 * WebViewClient subclass that adds nothing and keeps every default behaviour.
 */
package jp.co.quavonex.util;

import android.webkit.WebViewClient;

public class NoZoomedWebViewClient extends WebViewClient {
    //コンストラクタ
    public NoZoomedWebViewClient()
    {
    }

}

// Stand-in for AgentWeb 4.x (com.just.agentweb): only the members this app calls.
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows pages in a real WebView added to the given parent, with a top progress indicator and an
 * error layout for failed main-frame loads.
 */
public class AgentWeb {

    public enum SecurityType { STRICT_CHECK }

    private final Activity activity;
    private final WebView webView;
    private final IAgentWebSettings settings;
    private final Map<String, Object> javaObjects;
    private final SecurityType securityType;
    private boolean ready;

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    private AgentWeb(AgentBuilder b) {
        activity = b.activity;
        settings = b.settings;
        javaObjects = b.javaObjects;
        securityType = b.securityType;
        FrameLayout frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        WebChromeClient chromeClient = b.chromeClient != null ? b.chromeClient : new WebChromeClient();
        if (b.indicatorHeightDp > 0) {
            ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            if (b.indicatorColor != 0) {
                bar.setProgressTintList(ColorStateList.valueOf(b.indicatorColor));
            }
            int height = (int) (b.indicatorHeightDp * activity.getResources().getDisplayMetrics().density + 0.5f);
            frame.addView(bar, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
            chromeClient.indicator = bar;
        }
        webView.setWebChromeClient(chromeClient);

        DefaultWebClient webClient = new DefaultWebClient(b.interceptUnknownUrl);
        if (b.errorLayoutRes != 0) {
            View errorView = LayoutInflater.from(activity).inflate(b.errorLayoutRes, frame, false);
            errorView.setVisibility(View.GONE);
            View clickView = b.errorClickViewId == -1 ? errorView : errorView.findViewById(b.errorClickViewId);
            clickView.setOnClickListener(v -> webView.reload());
            frame.addView(errorView);
            webClient.errorView = errorView;
        }
        webView.setWebViewClient(webClient);
        b.parent.addView(frame, b.layoutParams);
    }

    /** Applies the settings and hands the Java objects to JavaScript, once. */
    void ready() {
        if (ready) {
            return;
        }
        ready = true;
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);
        }
        if (settings != null) {
            settings.toSetting(webView);
        }
        for (Map.Entry<String, Object> entry : javaObjects.entrySet()) {
            if (securityType != SecurityType.STRICT_CHECK || hasJavascriptInterface(entry.getValue())) {
                webView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }
    }

    /** Strict check: only objects that expose @JavascriptInterface methods are handed on. */
    private static boolean hasJavascriptInterface(Object object) {
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                return true;
            }
        }
        return false;
    }

    private final IUrlLoader urlLoader = new IUrlLoader() {
        @Override
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        @Override
        public void reload() {
            webView.reload();
        }
    };

    private final WebLifeCycle webLifeCycle = new WebLifeCycle() {
        @Override
        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        @Override
        public void onPause() {
            webView.onPause();
            webView.pauseTimers();
        }

        @Override
        public void onDestroy() {
            webView.stopLoading();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    };

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public IUrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        // Unlike the library, whose back() first gives its event interceptor the chance to leave
        // full-screen video, this stub only steps back in the WebView history.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    AgentWeb go(String url) {
        ready();
        if (!TextUtils.isEmpty(url)) {
            urlLoader.loadUrl(url);
        }
        return this;
    }

    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeightDp;
        private IAgentWebSettings settings;
        private SecurityType securityType;
        private int errorLayoutRes;
        private int errorClickViewId = -1;
        private WebChromeClient chromeClient;
        private boolean interceptUnknownUrl;
        private final Map<String, Object> javaObjects = new LinkedHashMap<>();

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** color 0 keeps the default colour; height in dp. */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            indicatorColor = color;
            indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            securityType = type;
            return this;
        }

        /** clickViewId -1: a tap anywhere on the error layout reloads. */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayoutRes = layoutRes;
            errorClickViewId = clickViewId;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        /** Only DISALLOW exists here: links to other apps never open them. */
        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        /** Links with schemes the WebView cannot load are swallowed instead of showing an error. */
        public AgentBuilder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public AgentBuilder addJavascriptInterface(String name, Object object) {
            javaObjects.put(name, object);
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}

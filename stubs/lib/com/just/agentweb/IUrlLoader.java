// Stand-in for AgentWeb 4.x (com.just.agentweb): only the members this app calls.
package com.just.agentweb;

public interface IUrlLoader {
    void loadUrl(String url);

    void reload();
}

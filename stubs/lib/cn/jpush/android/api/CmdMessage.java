// Stand-in for the JPush client SDK (cn.jpush.android): only the members this app calls.
package cn.jpush.android.api;

public class CmdMessage {
    public String msg;
}

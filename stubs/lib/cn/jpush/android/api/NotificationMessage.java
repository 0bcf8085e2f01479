// Stand-in for the JPush client SDK (cn.jpush.android): only the members this app calls.
package cn.jpush.android.api;

/** A notification; the app reads none of its fields. */
public class NotificationMessage {
}

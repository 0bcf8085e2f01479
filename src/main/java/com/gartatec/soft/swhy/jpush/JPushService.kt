/*
 * Subclasses the push SDK's common service and adds no behavior of its own.
 */
package com.gartatec.soft.swhy.jpush

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService() {
}

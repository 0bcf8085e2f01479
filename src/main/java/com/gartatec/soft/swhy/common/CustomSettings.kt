/*
 * AgentWeb settings that keep the base class defaults; binding an AgentWeb adds nothing.
 */
package com.gartatec.soft.swhy.common

import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb

/**
 * 网页设置：JS、DOM 存储、混合内容由 AbsAgentWebSettings 打开
 */
class CustomSettings : AbsAgentWebSettings() {

    override fun bindAgentWebSupport(agentWeb: AgentWeb?) {
    }
}

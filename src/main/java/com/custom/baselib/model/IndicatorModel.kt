package com.custom.baselib.model

/**
 * 指示器标题
 */
class IndicatorModel(var text: String = "")

package com.custom.baselib.base

/**
 * model层基类
 */
open class BaseModel

package com.sellalia.common.base

//切换环境事件
class EnvironmentEvent(val code: Int)

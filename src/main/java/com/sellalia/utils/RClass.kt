/*
 * Chooses which generated R id class to use, looked up by name through ClassUtil, based on a
 * class's simple name.
 */
package com.sellalia.utils

object RClass {
    /**
     * 返回对应 R 类
     */
    fun getRClass(clazz: Class<*>): Class<*>? {
        val className = clazz.simpleName
        val qqClass = ClassUtil.getDesireClassR("com.sellalia.options.R", "id")
        var gpClass: Class<*>? = ClassUtil.getDesireClassR("com.sellalia.hstrade.R", "id")
        if (className.contains("LoginForQQ") || className.contains("LoginQQ") ||
            className.contains("ModfiyPwd")
        )
            // Names matching the GP patterns hit the empty branch and keep the hstrade class. Any
            // other name gets null. Both lookups run every time.
            gpClass = qqClass
        else if (className.contains("LoginForGP") || className.contains("LoginGp"))
        else
            gpClass = null
        return gpClass
    }

    /**
     * 返回所有R类
     */
    fun getRClass(): RClassArray {
        val optionsClass = ClassUtil.getDesireClassR("com.sellalia.options.R", "id")
        val gpClass = ClassUtil.getDesireClassR("com.sellalia.hstrade.R", "id")
        return RClassArray(optionsClass, gpClass)
    }
}

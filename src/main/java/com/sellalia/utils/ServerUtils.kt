/*
 * Keeps three kinds of server address (HQ, QQ, GP) in the app's spUtils store. Each kind has a
 * built-in array key, a user-edited list key and a selected-address key. getServerData joins the
 * built-in and edited addresses into one tagged list. add, remove and update read the whole edited
 * list, change it and write it back. checkIsSelectedServer compares against the stored selection,
 * and checkClickCount tests a tap count against a fixed threshold.
 */
package com.sellalia.utils

import android.text.TextUtils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.sellalia.common.app.QlMobileApp

object ServerUtils {
    // 点击类型：行情、期权、股票
    const val CLICK_TYPE_HQ = 1
    const val CLICK_TYPE_QQ = 2
    const val CLICK_TYPE_GP = 3
    // 列表条目类型
    private const val ADAPTER_TYPE_EDIT = 1
    const val ADAPTER_TYPE_DEFAULT = 0
    // 行情服务器最小点击次数
    private const val HQ_MAX_CLICK_COUNT = 5
    // 期权服务器最小点击次数
    private const val QQ_MAX_CLICK_COUNT = 5
    // 股票服务器最小点击次数
    private const val GP_MAX_CLICK_COUNT = 5

    /**
     * 该函数用来添加服务器
     */
    @JvmStatic
    fun addServerData(type: Int, data: String) {
        // The new address is appended without a duplicate check, so adding an address twice stores
        // it twice.
        val editKey = when (type) {
            ServerUtils.CLICK_TYPE_HQ -> "http_addr_hq"
            ServerUtils.CLICK_TYPE_QQ -> "http_addr_qq"
            ServerUtils.CLICK_TYPE_GP -> "http_addr_gp"
            else -> ""
        }
        val list = QlMobileApp.getInstance().spUtils.getList(editKey)
        L.d("devlog", "addServerData before:" + GsonUtils.toJson(list))
        list.add(data)
        L.d("devlog", "addServerData after:" + GsonUtils.toJson(list))
        QlMobileApp.getInstance().spUtils.putList(list, editKey)
    }

    /**
     * 该函数用来判断是否选中了服务器
     */
    @JvmStatic
    fun checkIsSelectedServer(type: Int, server: String): Boolean {
        // Selection keys follow a separate naming from the list keys, so the QQ and GP selections
        // are read from the "select_addr_trade_*" entries.
        val key = when (type) {
            ServerUtils.CLICK_TYPE_HQ -> "select_addr_hq"
            ServerUtils.CLICK_TYPE_QQ -> "select_addr_trade_qq"
            ServerUtils.CLICK_TYPE_GP -> "select_addr_trade_gp"
            else -> ""
        }
        val selectServer = QlMobileApp.getInstance().spUtils.getString(key)
        // A null or empty stored selection counts as nothing selected. It returns false even when
        // server is also empty.
        if (TextUtils.isEmpty(selectServer)) {
            return false
        }
        return StringUtils.equals(selectServer, server)
    }

    /**
     * 该函数用来获取服务器列表
     * @param type 行情：1，期权：2，股票：3
     */
    @JvmStatic
    fun getServerData(type: Int): List<ServerData> {
        // Built-in addresses come first, then edited ones. For example, 2 built-in and 1 edited
        // address give indices 0–1 tagged DEFAULT and index 2 tagged EDIT, which lets the adapter
        // tell the two apart.
        val list = mutableListOf<ServerData>()
        var spKey = ""
        var editKey = ""
        when (type) {
            ServerUtils.CLICK_TYPE_HQ -> {
                spKey = "addr_hq"
                editKey = "http_addr_hq"
            }
            ServerUtils.CLICK_TYPE_QQ -> {
                spKey = "addr_trade_qq"
                editKey = "http_addr_qq"
            }
            ServerUtils.CLICK_TYPE_GP -> {
                spKey = "addr_trade_gp"
                editKey = "http_addr_gp"
            }
        }
        for (data in QlMobileApp.getInstance().spUtils.getArrayByKey(spKey)) {
            list.add(ServerData(ADAPTER_TYPE_DEFAULT, data))
        }
        L.i("devlog", "getServerData addrList结果:${GsonUtils.toJson(list)}")
        for (data in QlMobileApp.getInstance().spUtils.getList(editKey)) {
            list.add(ServerData(ADAPTER_TYPE_EDIT, data))
        }
        // At this point the list holds both built-in and edited entries, not only the edited ones.
        L.i("devlog", "getServerData editList结果:${GsonUtils.toJson(list)}")
        return list
    }

    /**
     * 该函数用来移除服务器
     */
    @JvmStatic
    fun removeServerData(type: Int, server: String) {
        val editKey = when (type) {
            ServerUtils.CLICK_TYPE_HQ -> "http_addr_hq"
            ServerUtils.CLICK_TYPE_QQ -> "http_addr_qq"
            ServerUtils.CLICK_TYPE_GP -> "http_addr_gp"
            else -> ""
        }
        val list = QlMobileApp.getInstance().spUtils.getList(editKey)
        L.i("devlog", "removeServerData结果:${GsonUtils.toJson(list)}")
        // remove drops only the first matching entry, so one copy of a duplicated address
        // survives.
        if (list.contains(server)) {
            list.remove(server)
        }
        // An emptied list is cleared through clearList rather than stored as an empty list.
        if (list.isEmpty()) {
            QlMobileApp.getInstance().spUtils.clearList(editKey)
        }else {
            QlMobileApp.getInstance().spUtils.putList(list, editKey)
        }
    }

    /**
     * 该函数用来修改服务器
     */
    @JvmStatic
    fun updateServerData(type: Int, oldAddr: String, newAddr: String) {
        val editKey = when (type) {
            ServerUtils.CLICK_TYPE_HQ -> "http_addr_hq"
            ServerUtils.CLICK_TYPE_QQ -> "http_addr_qq"
            ServerUtils.CLICK_TYPE_GP -> "http_addr_gp"
            else -> ""
        }
        val list = QlMobileApp.getInstance().spUtils.getList(editKey)
        L.d("devlog", "updateServerData before:" + GsonUtils.toJson(list))
        // Every entry equal to oldAddr is replaced and the order is kept. If oldAddr is absent,
        // the same list is written back unchanged.
        val newList = mutableListOf<String>()
        for (addr in list) {
            newList.add(if (addr == oldAddr) {
                newAddr
            }else {
                addr
            })
        }
        L.d("devlog", "updateServerData after:" + GsonUtils.toJson(newList))
        QlMobileApp.getInstance().spUtils.putList(newList, editKey)
    }

    /**
     * 该函数用来检测点击次数
     */
    @JvmStatic
    fun checkClickCount(clickType: Int, clickCount: Int): Boolean {
        // Each type reaches its threshold at 5: 4 gives false and 5 gives true. Any other
        // clickType always gives false.
        return when(clickType) {
            ServerUtils.CLICK_TYPE_HQ -> {
                clickCount >= HQ_MAX_CLICK_COUNT
            }
            ServerUtils.CLICK_TYPE_QQ -> {
                clickCount >= QQ_MAX_CLICK_COUNT
            }
            ServerUtils.CLICK_TYPE_GP -> {
                clickCount >= GP_MAX_CLICK_COUNT
            }
            else -> false
        }
    }
}

/*
 * Checks trade-day stepping over weekends and a holiday list, and the expiry reminder that
 * SqliteOperation builds from the option menu list. The reminder test gives its contracts expiry
 * dates relative to the current date, computed by day(), so it holds whatever day it runs;
 * section() then picks the lines listed under one title of the reminder items.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.service.RequestTmenuInfor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trade days around weekends and holidays, and the expiry reminder window. */
@RunWith(RobolectricTestRunner.class)
public class TradeDayAndExpiryTest {

    /**
     * Only weekday holidays are listed; weekends are expected to be skipped without being listed.
     */
    private static final List<String> NATIONAL_DAY = List.of(
            "20241001", "20241002", "20241003", "20241004", "20241007");

    @Test
    public void tradeDaysSkipWeekendsAndHolidays() {
        // Friday -> Monday; Monday 30 Sep -> Tuesday 8 Oct over the holiday and the weekend.
        assertEquals("20240930", HqPledgedUtils.getTradeDate("20240927", NATIONAL_DAY, 1));
        // One step forward from the last day before the holiday passes the listed days and the
        // weekend inside them.
        assertEquals("20241008", HqPledgedUtils.getTradeDate("20240930", NATIONAL_DAY, 1));
        // Stepping back with -1 crosses the same gap in reverse.
        assertEquals("20240930", HqPledgedUtils.getLastTradeDate("20241008", NATIONAL_DAY, -1));
        assertEquals("五", WeekDayUtils.dayForWeek("20240927"));
        // Interest days of a repo count calendar days between the finish dates.
        assertEquals(8, DateUtils.daysBetween("20241008", "20240930"));
    }

    @Test
    public void expiryReminderListsMonthsWithinTheWindow() {
        QlMobileApp app = ScreenSetup.initApp();
        // menuType is static, so it is set here to keep earlier tests from changing the result.
        RequestTmenuInfor.menuType = 0;
        String today = DateUtils.getCurDate();
        List<TypeTmenu> menus = new ArrayList<>();
        // Expected: the first contract is listed with its EXPIRE_DAY date, the second is left out
        // because its only date is one day past the window, and the third is listed with today
        // while its past date is ignored.
        menus.add(menu("510050", "50ETF", day(today, 20), day(today, QlMobileApp.EXPIRE_DAY)));
        menus.add(menu("510300", "300ETF", day(today, QlMobileApp.EXPIRE_DAY + 1)));
        menus.add(menu("159919", "深300ETF", day(today, -1), day(today, 0)));
        SqliteOperation operation = SqliteOperation.getInstance(app.getContext());
        operation.setTmenuList(menus);

        List<String> expiry = section(operation.getMyReminder(), "到期提醒");
        // Characters 4 to 6 of the yyyyMMdd date are the month; the expected lines use it for both
        // contracts.
        String month = today.substring(4, 6);
        assertEquals(List.of(
                "50ETF(510050)" + month + "月合约到期日：" + day(today, QlMobileApp.EXPIRE_DAY),
                "深300ETF(159919)" + month + "月合约到期日：" + today), expiry);
    }

    /**
     * date takes the first given date and dateList gets all of them, the first included.
     */
    private static TypeTmenu menu(String code, String name, int... dates) {
        TypeTmenu menu = new TypeTmenu();
        menu.code = code;
        menu.name = name;
        menu.date = dates[0];
        for (int date : dates) {
            menu.dateList.add(date);
        }
        return menu;
    }

    /**
     * Shifts today by offset days and returns it as a yyyyMMdd int; offset 0 gives today.
     */
    private static int day(String today, int offset) {
        return Integer.parseInt(DateUtils.getSpecifyDate(offset, today, "yyyyMMdd"));
    }

    /**
     * A title item turns collecting on when its label matches and off at any other title; items
     * before the first title are skipped.
     */
    private static List<String> section(List<ItemInfo> items, String title) {
        List<String> lines = new ArrayList<>();
        boolean in = false;
        for (ItemInfo item : items) {
            if (item.isTitle) {
                in = title.equals(item.label);
            } else if (in) {
                lines.add(item.label);
            }
        }
        return lines;
    }
}

/*
 * Drives the waiter app's ordering page end to end under Robolectric. Each UI test calls openMenu
 * to start logged in, open the service tab and wait for a loaded menu. It then taps rows, option
 * dialogs and the set, search and cart screens, and checks what the views, the Cart and SetCart
 * singletons, the search-heat database and the server record. Every tap is followed by idle or
 * advance so queued main-thread work has run before asserting. Screens reached with next or
 * waitForNext are handed back through returnTo, which delivers their result and pauses and resumes
 * the main screen. The last three tests call Cart, SetCart and MealSearchHeatManager directly to
 * pin their counting, limit and pricing rules.
 */
package com.calterex.braecowaiter;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Controllers.Service.Menu.ServiceMenuFragment;
import com.calterex.braecowaiter.Controllers.Service.Menu.ServiceMenuFragmentCar;
import com.calterex.braecowaiter.Controllers.Service.Menu.ServiceMenuFragmentSearch;
import com.calterex.braecowaiter.Controllers.Service.Menu.ServiceMenuFragmentSet;
import com.calterex.braecowaiter.Enums.GiveOrderState;
import com.calterex.braecowaiter.Enums.MenuState;
import com.calterex.braecowaiter.Model.Cart;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.MealInCart;
import com.calterex.braecowaiter.Model.MealSearchHeat;
import com.calterex.braecowaiter.Model.MealSearchHeatDB;
import com.calterex.braecowaiter.Model.MealSearchHeatDBHelper;
import com.calterex.braecowaiter.Model.MealSearchHeatManager;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.Model.SetCart;
import com.calterex.braecowaiter.UIs.Dialog.SelectPropertyDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectTableDialog;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import me.gujun.android.taggroup.TagGroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ordering on the 服务 tab's 点餐 page: the menu, categories, sorting, search, meals with options,
 * sets, the cart, the table and the order, against the stand-in server.
 */
public class OrderingTest extends AppTestCase {

    /**
     * Set by openMenu; returnTo delivers finished screens' results to it and pauses and resumes
     * it.
     */
    private NewMainActivity main;
    /**
     * The fragment the app publishes in CalterexWaiterApplication.serviceMenuFragment; find and
     * list search its view, so neither works before openMenu.
     */
    private ServiceMenuFragment menu;

    /**
     * The app keeps its session, menu and search heat in singletons; each test starts without
     * them, as a fresh process would.
     */
    // ---- one test per job ---------------------------------------------------------------------

    @Test
    public void menuLoadsReloadsAndRetriesAfterAFailure() {
        // Headers and meals share one list: once loaded, child 0 is the 热菜 header and child 1 its
        // first dish.
        openMenu();
        assertEquals("热菜", text(list().getChildAt(0), R.id.section));
        assertEquals("宫保鸡丁", text(list().getChildAt(1), R.id.name));

        // With the server down, onRefresh ends in MENU_STATE FAIL; idle lets the empty tip and
        // retry text render before they are read.
        server.setDown(true);
        menu.onRefresh();
        waitFor(() -> CalterexWaiterApplication.MENU_STATE == MenuState.FAIL);
        idle();
        assertEquals(View.VISIBLE, find(R.id.empty_tip).getVisibility());
        assertEquals("菜单加载失败，点击重新加载", ((TextView) find(R.id.retry)).getText().toString());

        server.setDown(false);
        // Retry reloads; waitForMenu needs both SUCCESS and laid-out rows, after which the empty
        // tip must be gone again.
        find(R.id.retry).performClick();
        waitForMenu();
        assertEquals(View.GONE, find(R.id.empty_tip).getVisibility());

        // With a meal in the cart, a refresh first asks to clear it; confirming empties the cart
        // and reloads, so the row's count reads 0.
        plus(row("拍黄瓜"));
        menu.onRefresh();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getView()).contains("购物车里的餐品将被清空"));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> Cart.getInstance().isEmpty() && CalterexWaiterApplication.MENU_STATE == MenuState.SUCCESS);
        idle();
        assertEquals("0", text(row("拍黄瓜"), R.id.num));

        // a reply with an error message fails too, and the menu stays
        server.setFailure("Server busy");
        menu.onRefresh();
        waitFor(() -> CalterexWaiterApplication.MENU_STATE == MenuState.FAIL);
        assertEquals(5, CalterexWaiterApplication.allCategories.size());
    }

    @Test
    public void categoriesFollowTheListBothWays() {
        // Tapping the third category (index 2) scrolls the menu so that category's header, at
        // getMenuPosition(2), is the first visible row.
        openMenu();
        ListView categories = (ListView) find(R.id.category);
        categories.getChildAt(2).findViewById(R.id.name).performClick();
        idle();
        assertEquals(Menu.getInstance().getMenuPosition(2), list().getFirstVisiblePosition());
        assertEquals("凉菜", text(list().getChildAt(0), R.id.section));

        // Scrolling to the row just after category 1's header marks category 1 in the category
        // list: its head view shows and category 2's is gone.
        list().setSelection(Menu.getInstance().getMenuPosition(1) + 1);
        idle();
        assertEquals(View.VISIBLE, categories.getChildAt(1).findViewById(R.id.head).getVisibility());
        assertEquals(View.GONE, categories.getChildAt(2).findViewById(R.id.head).getVisibility());
    }

    @Test
    public void sortingByPopularityAndBack() throws Exception {
        // Today's orders make 麻婆豆腐 the most popular dish of 热菜.
        server.placeDineInOrder(1, "[{\"id\":14,\"s\":5,\"p\":[\"不辣\"]}]");
        openMenu();
        // 水煮鱼 opens an options dialog, confirmed with 确定, so the cart holds one line before the
        // sort.
        plus(row("水煮鱼"));
        choose("确定");
        // The heat button toggles: the first tap sorts dishes within each category by heat and
        // relabels it 顺序, the second restores menu order and the label 热度.
        find(R.id.heat).performClick();
        idle();
        assertEquals("顺序", text(menu.getView(), R.id.heat_text));
        // Position 1 is the first dish under header 0; the placed order of five 麻婆豆腐 lifts it
        // there, and assertHeatOrder checks the rest of 热菜 is non-increasing.
        assertEquals("麻婆豆腐", name(1));
        assertHeatOrder(0);
        // The cart's count moves with its meal.
        assertEquals("0", text(row("麻婆豆腐"), R.id.num));
        assertEquals("1", text(row("水煮鱼"), R.id.num));

        find(R.id.heat).performClick();
        idle();
        assertEquals("热度", text(menu.getView(), R.id.heat_text));
        assertEquals("宫保鸡丁", name(1));
        assertEquals("水煮鱼", name(2));
        // After sorting back, minus on 水煮鱼 empties the cart, showing the count stayed attached to
        // the right meal through both sorts.
        row("水煮鱼").findViewById(R.id.minus).performClick();
        assertTrue(Cart.getInstance().isEmpty());
    }

    @Test
    public void searchScrollsToTheMealShakesItAndRaisesItsHeat() throws Exception {
        openMenu();
        // Results filter as the key changes: "鱼" matches three rows.
        find(R.id.search).performClick();
        ServiceMenuFragmentSearch search = next(ServiceMenuFragmentSearch.class);
        EditText key = (EditText) search.findViewById(R.id.edit_text);
        ListView results = (ListView) search.findViewById(R.id.list_view);
        key.setText("鱼");
        idle();
        assertEquals(3, results.getCount());
        key.setText("可乐");
        idle();
        // Tapping a result finishes the search screen; clearAllAnimations drops earlier animators
        // so the later count sees only animations started after the return, and advance(150) lets
        // the scroll and shake begin.
        rowWith(results, "可乐").performClick();
        ValueAnimator.clearAllAnimations();
        returnTo(search);
        advance(150);

        // Id 23 is the meal shown as 可乐; its row is found at its menu position minus the first
        // visible position.
        int position = Menu.getInstance().getPositionFromId(23);
        assertEquals("可乐", text(list().getChildAt(position - list().getFirstVisiblePosition()), R.id.name));
        // The row's shake has started.
        assertTrue(ValueAnimator.getCurrentAnimationsCount() > 0);

        // The heat is kept in SQLite and the hottest meal leads the tags.
        find(R.id.search).performClick();
        search = next(ServiceMenuFragmentSearch.class);
        idle();
        // In a fresh search screen the first list row holds the tag group, and one pick was enough
        // to put 可乐 first.
        TagGroup tags = (TagGroup) ((ListView) search.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.tags);
        assertEquals("可乐", tags.getTags()[0]);
        // Reading the table directly proves the heat was written to the database, not only held in
        // memory.
        Cursor cursor = new MealSearchHeatDBHelper(main, MealSearchHeatDB.DB_NAME, null, MealSearchHeatDB.VERSION)
                .getReadableDatabase().rawQuery("SELECT HEAT FROM MealSearchHeat WHERE ID = ?", new String[]{"23"});
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void plainMealsAreAddedAndRemovedWithinTheirLimit() throws Exception {
        // Another waiter's order leaves one 牛肉面 of the limited 18.
        server.placeDineInOrder(1, "[{\"id\":16,\"s\":17,\"p\":[\"标准\",\"不辣\"]}]");
        openMenu();
        View cucumber = row("拍黄瓜");
        // Two plus taps update three counters at once: the row, the cart badge and category index
        // 2 in the category list.
        plus(cucumber);
        plus(cucumber);
        assertEquals("2", text(cucumber, R.id.num));
        assertEquals("2", text(find(R.id.cart), R.id.num));
        assertEquals("2", text(((ListView) find(R.id.category)).getChildAt(2), R.id.num));
        // The advance after minus lets the delayed update land before the counts are read.
        cucumber.findViewById(R.id.minus).performClick();
        advance(800);
        assertEquals("1", text(cucumber, R.id.num));
        assertEquals("1", text(find(R.id.cart), R.id.num));

        // The first 牛肉面 needs its options dialog; the second plus, with 18 − 17 = 1 already taken,
        // is refused with a toast and Cart.size() stays 2.
        View noodles = row("牛肉面");
        plus(noodles);
        choose("确定");
        assertEquals("1", text(noodles, R.id.num));
        plus(noodles);
        assertEquals("牛肉面 限量1份，已点满", latestToast());
        assertEquals(2, Cart.getInstance().size());
    }

    @Test
    public void mealOptionsSetThePrice() throws Exception {
        openMenu();
        // A meal with properties opens SelectPropertyDialog preselected on 标准、不辣 at 22.
        plus(row("牛肉面"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectPropertyDialog);
        assertEquals("22", text(dialog.getWindow().getDecorView(), R.id.price));
        assertEquals("标准、不辣", text(dialog.getWindow().getDecorView(), R.id.content));
        // Each choice replaces its group's default and adds its surcharge: 22 + 5 + 2 = 29.
        choose("大份 +5");
        choose("特辣 +2");
        assertEquals("29", text(dialog.getWindow().getDecorView(), R.id.price));
        assertEquals("大份、特辣", text(dialog.getWindow().getDecorView(), R.id.content));
        choose("确定");
        assertEquals(29, Cart.getInstance().getPrice(), 0.001);
        // Each cart line serialises as id, price string "m", count "s" and the chosen property
        // names "p".
        assertEquals("[{\"id\":16,\"m\":\"29\",\"s\":1,\"p\":[\"大份\",\"特辣\"]}]", Cart.getInstance().getContentString());
    }

    @Test
    public void aSetIsComposedAndPutIntoTheCart() throws Exception {
        openMenu();
        // A set meal's plus opens the set screen instead of adding to the cart.
        plus(row("商务套餐"));
        ServiceMenuFragmentSet set = waitForNext(ServiceMenuFragmentSet.class);
        ListView groups = (ListView) set.findViewById(R.id.list_view);
        // Confirming before every group is complete toasts the first unfinished group and keeps
        // the screen open.
        set.findViewById(R.id.sure).performClick();
        assertEquals("主食任选 尚未完成选择", latestToast());

        // Filling group 0 with 白米饭 marks it 已选好 and makes the sum 15.
        plus(subRow(groups, 0, "白米饭"));
        assertEquals("已选好", text(groups.getChildAt(0), R.id.selected));
        assertEquals("15", text(set.getWindow().getDecorView(), R.id.sum));
        // A drink with 加冰 +1 brings the sum to 20.95, and the group's selected list names it with
        // its option in parentheses.
        plus(subRow(groups, 1, "可乐"));
        choose("加冰 +1");
        choose("确定");
        assertEquals("20.95", text(set.getWindow().getDecorView(), R.id.sum));
        assertEquals("可乐(加冰)", text(((ListView) groups.getChildAt(1).findViewById(R.id.selected_meal)).getChildAt(0), R.id.name));

        // A pick beyond group 0's capacity is refused with a dialog instead of being added.
        plus(subRow(groups, 0, "扬州炒饭"));
        assertTrue(waitForDialogText().contains("主食任选 已选满"));

        // With all groups done, confirming finishes the screen; returnTo delivers its result,
        // after which the menu row shows 1 and the cart costs the set's 20.95.
        set.findViewById(R.id.sure).performClick();
        waitFor(set::isFinishing);
        assertEquals("已选择 商务套餐 套餐", latestToast());
        returnTo(set);
        assertEquals("1", text(row("商务套餐"), R.id.num));
        assertEquals(20.95, Cart.getInstance().getPrice(), 0.001);
    }

    @Test
    public void theCartChangesQuantitiesAndTotals() throws Exception {
        openMenu();
        // With an empty cart the button only toasts; nextStarted(null) being null shows no screen
        // was started.
        find(R.id.cart_button).performClick();
        assertEquals("购物车为空，请先点餐吧～", latestToast());
        assertNull(nextStarted(null));

        plus(row("拍黄瓜"));
        plus(row("麻婆豆腐"));
        choose("确定");
        // 拍黄瓜 plus 麻婆豆腐 cost 34.
        ServiceMenuFragmentCar car = openCart();
        View screen = car.getWindow().getDecorView();
        assertEquals("34", text(screen, R.id.sum));
        ListView lines = (ListView) car.findViewById(R.id.list_view);
        // A second 麻婆豆腐 costs half: 34 + 22 − 11 = 45, shown as the 第二份半价 discount; removing 拍黄瓜
        // then gives 45 − 12 = 33 and leaves one line.
        rowWith(lines, "麻婆豆腐").findViewById(R.id.plus).performClick();
        idle();
        assertEquals("45", text(screen, R.id.sum));
        assertEquals("已优惠 ¥11  第二份半价 -11", text(screen, R.id.discount_text));
        rowWith(lines, "拍黄瓜").findViewById(R.id.minus).performClick();
        idle();
        assertEquals("33", text(screen, R.id.sum));
        assertEquals(1, lines.getCount());
        // Back finishes the cart screen; returnTo lets the menu redraw its counts, 0 and 2.
        car.findViewById(R.id.title_back).performClick();
        returnTo(car);
        assertEquals("0", text(row("拍黄瓜"), R.id.num));
        assertEquals("2", text(row("麻婆豆腐"), R.id.num));
        // With one 麻婆豆腐 left no half price applies, so the total is 22.
        row("麻婆豆腐").findViewById(R.id.minus).performClick();
        assertEquals("22", text(openCart().getWindow().getDecorView(), R.id.sum));
    }

    @Test
    public void aTableIsChosenFromTheShopsTables() throws Exception {
        openMenu();
        plus(row("拍黄瓜"));
        ServiceMenuFragmentCar car = openCart();
        // The table button opens SelectTableDialog; pickTable returns how many tables it listed, 8
        // here.
        car.findViewById(R.id.table).performClick();
        assertEquals(8, pickTable("A3"));
        assertEquals("A3", text(car.getWindow().getDecorView(), R.id.table_text));
    }

    @Test
    public void theOrderIsPlacedAndTheMenuReloads() throws Exception {
        openMenu();
        // The heat of meal 18 is read before ordering; after the order the menu reloads and that
        // heat must rise by one.
        int heat = ((Meal) Menu.getInstance().get(Menu.getInstance().getPositionFromId(18))).getHeat();
        plus(row("拍黄瓜"));
        plus(row("宫保鸡丁"));
        choose("微辣");
        choose("确定");
        ServiceMenuFragmentCar car = openCart();
        // No table tap comes before pickTable here, so the table dialog it waits for follows this
        // first order tap and its toast.
        car.findViewById(R.id.order).performClick();
        assertEquals("请先选择餐桌", latestToast());
        pickTable("包间1");
        car.findViewById(R.id.order).performClick();
        waitFor(car::isFinishing);
        assertTrue(latestToast().startsWith("下单成功"));
        assertTrue(Cart.getInstance().isEmpty());

        // The order stored as 1015 records the chosen table, type eatin and total 50; content
        // lines keep the order meals were added, so index 1 is 宫保鸡丁.
        JSONObject order = new JSONObject(server.order(1015));
        assertEquals("包间1", order.getString("table"));
        assertEquals("eatin", order.getString("type"));
        assertEquals(50, order.getDouble("price"), 0.001);
        JSONArray lines = order.getJSONArray("content");
        assertEquals("宫保鸡丁", lines.getJSONObject(1).getString("name"));
        assertEquals("微辣", lines.getJSONObject(1).getJSONArray("property").getString(0));

        returnTo(car);
        waitFor(() -> ((Meal) Menu.getInstance().get(Menu.getInstance().getPositionFromId(18))).getHeat() == heat + 1);
        // Once the reload is done the order state is back to NONE.
        assertEquals(GiveOrderState.NONE, CalterexWaiterApplication.giveOrderState);
    }

    @Test
    public void aFailedOrderShowsTheServersMessage() throws Exception {
        openMenu();
        plus(row("牛肉面"));
        choose("确定");
        // Another waiter takes the last 18 牛肉面 before this order is placed.
        server.placeDineInOrder(1, "[{\"id\":16,\"s\":18,\"p\":[\"标准\",\"不辣\"]}]");
        ServiceMenuFragmentCar car = openCart();
        car.findViewById(R.id.table).performClick();
        pickTable("A1");
        // The server refuses, the dialog carries its message inside 下单失败（…）, the cart keeps its
        // line and no order 1016 is stored.
        car.findViewById(R.id.order).performClick();
        assertTrue(waitForDialogText().contains("下单失败（Dish sold out）"));
        assertEquals(1, Cart.getInstance().size());
        assertNull(server.order(1016));
    }

    // ---- the rules underneath ------------------------------------------------------------------

    @Test
    public void cartLimitsMergingAndTotals() {
        // Eighteen units with the same options merge into one line; each call returns that line's
        // new count.
        openMenu();
        Cart cart = Cart.getInstance();
        Meal noodles = meal(16);
        int row = Menu.getInstance().getPositionFromId(16);
        for (int i = 1; i <= 18; i++) {
            assertEquals(i, cart.addMealInMenu(row, new MealInCart(noodles, new int[]{0, 0}, false)));
        }
        assertEquals(1, cart.cartSize());
        assertTrue(cart.isMeetLimit(noodles));
        // Other options count against the same limit, in the menu and in the cart.
        assertEquals(-1, cart.addMealInMenu(row, new MealInCart(noodles, new int[]{1, 0}, false)));
        assertEquals(-1, cart.addMealInCart(0));
        // deleteMealInMenu returns the count left on the row's line, 17.
        assertEquals(17, cart.deleteMealInMenu(row));
        assertFalse(cart.isMeetLimit(noodles));
        // The new options make a second line of count 1, and category 2 now totals 17 + 1 = 18.
        assertEquals(1, cart.addMealInMenu(row, new MealInCart(noodles, new int[]{1, 0}, false)));
        assertEquals(2, cart.cartSize());
        assertEquals(18, cart.getMealsNumberFromCategoryId(2));
        // clear also resets category counts and the limit check.
        cart.clear();
        assertTrue(cart.isEmpty());
        assertEquals(0, cart.getMealsNumberFromCategoryId(2));
        assertFalse(cart.isMeetLimit(noodles));

        // Half price pools the units of one dish across options: the cheaper one is halved.
        add(14, 0);
        add(14, 2);
        add(12, 0);
        add(13, 0);
        assertEquals(22 + 24 - 11 + 57.8 + 27, cart.getPrice(), 0.001);
        assertEquals(11, cart.getHalf(), 0.001);
        assertEquals(10.2, cart.getDiscount(), 0.001);
        assertEquals(5, cart.getSale(), 0.001);
        assertEquals(4, cart.getMealsNumberFromCategoryId(1));
        assertTrue(cart.getContentString().startsWith("[{\"id\":14,\"m\":\"H22\",\"s\":1,\"p\":[\"不辣\"]},{\"id\":14,\"m\":\"H24\""));
        cart.addMealInCart(0);
        // Of three units one is halved.
        assertEquals(22 * 2 + 24 - 11 + 57.8 + 27, cart.getPrice(), 0.001);
    }

    @Test
    public void setCartRules() throws Exception {
        openMenu();
        SetCart set = SetCart.getInstance();
        // reset starts composing meal 25, whose group 0 still needs two picks.
        set.reset(meal(25));
        assertEquals("还需选2项", set.getCurrentSubMealNumber(0));
        assertEquals("凉菜任选 尚未完成选择", set.readyForCreating());
        // In a set of fixed price nothing is discounted.
        assertEquals(1.0, set.getDiscountForAGroup(1), 0);

        // Adding the same sub-meal twice fills group 0 with one distinct entry of sum 2; once
        // full, further adds return null.
        assertArrayEquals(new int[]{1, 1}, set.addSubMealInSetMenu(0, 0, new MealInCart(meal(18), new int[0], true)));
        assertArrayEquals(new int[]{2, 2}, set.addSubMealInSetMenu(0, 0, new MealInCart(meal(18), new int[0], true)));
        assertTrue(set.isFull(0));
        assertNull(set.addSubMealInSetMenu(0, 1, new MealInCart(meal(20), new int[0], true)));
        assertEquals("已选好", set.getCurrentSubMealNumber(0));
        assertEquals(1, set.getDiffSubMeals(0).size());
        assertEquals(2, set.getDiffSubMeals(0).get(0).getSum());

        // One meal with two different options makes two distinct sub-meals in group 1; with both
        // groups full the set is ready and priced "89".
        set.addSubMealInSetMenu(1, 2, new MealInCart(meal(23), new int[]{1}, true));
        set.addSubMealInSetMenu(1, 2, new MealInCart(meal(23), new int[]{0}, true));
        assertEquals(2, set.getDiffSubMeals(1).size());
        assertNull(set.readyForCreating());
        assertEquals("89", set.getPrice());
        // Nothing was added at index 0 of group 1, so deleting there returns null; deleting at
        // index 2 leaves only the option-1 entry, shown as 可乐(加冰).
        assertNull(set.deleteSubMealInSetMenu(1, 0));
        assertArrayEquals(new int[]{1, 1}, set.deleteSubMealInSetMenu(1, 2));
        assertEquals("可乐(加冰)", set.getDiffSubMeals(1).get(0).getPropertyString());
        set.addSubMealInSetMenu(1, 0, new MealInCart(meal(21), new int[]{0}, true));

        // The set's line is priced by the server as by the app.
        MealInCart line = set.createSet(5);
        assertEquals(89, line.getPrice(), 0.001);
        int id = server.placeDineInOrder(1, "[" + line.getJsonObject() + "]");
        assertEquals(89, new JSONObject(server.order(id)).getDouble("price"), 0.001);

        // With its drink optional, a set with a drink and one without are two lines in the cart.
        meal(24).getRequire().set(1, 0);
        set.reset(meal(24));
        set.addSubMealInSetMenu(0, 2, new MealInCart(meal(17), new int[0], true));
        set.addSubMealInSetMenu(1, 0, new MealInCart(meal(21), new int[]{0}, true));
        Cart.getInstance().addMealInMenu(Menu.getInstance().getPositionFromId(24), set.createSet(5));
        set.deleteSubMealInSetMenu(1, 0);
        Cart.getInstance().addMealInMenu(Menu.getInstance().getPositionFromId(24), set.createSet(5));
        assertEquals(2, Cart.getInstance().cartSize());
    }

    @Test
    public void searchHeatOrdersByPicksAndDropsMealsOffTheMenu() {
        openMenu();
        MealSearchHeatManager heat = MealSearchHeatManager.getInstance();
        // Empty at first, so no heat carries over from other tests.
        assertTrue(heat.getData().isEmpty());
        // Heat counts picks per id: 12 gets 3 and 13 gets 2; 99 is not on the menu and is left
        // out, and the hotter meal comes first.
        for (int id : new int[]{13, 12, 13, 99, 12, 12}) {
            heat.update(id);
        }
        ArrayList<MealSearchHeat> data = heat.getData();
        assertEquals(2, data.size());
        assertEquals(12, data.get(0).getId());
        assertEquals(3, data.get(0).getHeat());
        assertEquals("水煮鱼", data.get(0).getName());
        assertEquals(13, data.get(1).getId());
        assertEquals(2, data.get(1).getHeat());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /**
     * Starts the app, logs in and opens 服务 → 点餐 with its menu loaded.
     */
    private void openMenu() {
        main = startLoggedIn();
        main.findViewById(R.id.tab_service).performClick();
        // The fragment is published asynchronously after the tab tap, so it is polled before use.
        waitFor(() -> CalterexWaiterApplication.serviceMenuFragment != null);
        menu = CalterexWaiterApplication.serviceMenuFragment;
        waitForMenu();
    }

    private void waitForMenu() {
        // MENU_STATE can be SUCCESS before the list has laid out rows, so both are awaited.
        waitFor(() -> CalterexWaiterApplication.MENU_STATE == MenuState.SUCCESS && list().getChildCount() > 0);
        idle();
    }

    private ListView list() {
        return (ListView) find(R.id.menu);
    }

    private View find(int id) {
        return menu.getView().findViewById(id);
    }

    /**
     * The visible menu row of the meal, scrolled into view.
     */
    private View row(String name) {
        // Menu positions include category headers, which are skipped; setSelection plus idle lays
        // the row out, and its child index is its position minus the first visible one.
        for (int p = 0; p < Menu.getInstance().size(); p++) {
            if (!Menu.getInstance().isCategory(p) && name.equals(((Meal) Menu.getInstance().get(p)).getCName())) {
                list().setSelection(p);
                idle();
                return list().getChildAt(p - list().getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static Meal meal(int id) {
        return Menu.getInstance().getMealFromId(id);
    }

    /**
     * One unit of a dish with the given option of its one property group.
     */
    private static void add(int id, int option) {
        // One-element option array, so this fits only dishes with a single property group.
        MealInCart meal = new MealInCart(meal(id), new int[]{option}, false);
        Cart.getInstance().addMealInMenu(Menu.getInstance().getPositionFromId(id), meal);
    }

    private String name(int position) {
        return ((Meal) Menu.getInstance().get(position)).getCName();
    }

    private void assertHeatOrder(int category) {
        // Walks from the first dish after the header until the next header or the menu's end,
        // checking each heat is at least the next one's.
        int from = Menu.getInstance().getMenuPosition(category) + 1;
        for (int p = from; p + 1 < Menu.getInstance().size() && !Menu.getInstance().isCategory(p + 1); p++) {
            assertTrue(((Meal) Menu.getInstance().get(p)).getHeat() >= ((Meal) Menu.getInstance().get(p + 1)).getHeat());
        }
    }

    /**
     * The row of a sub-meal in one group of the set screen.
     */
    private View subRow(ListView groups, int group, String name) {
        return rowWith((ListView) groups.getChildAt(group).findViewById(R.id.list_view), name);
    }

    private void plus(View row) {
        // The advance lets delayed work after the tap, such as the add animation, run before
        // counts are read.
        row.findViewById(R.id.plus).performClick();
        advance(800);
    }

    /**
     * Taps the view with this text in the latest dialog: an option tag or a button.
     */
    private void choose(String label) {
        // Depth-first search of the latest dialog for an exact text match; the label is the
        // failure message when nothing matches.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = withText(dialog.getWindow().getDecorView(), label);
        assertNotNull(label, view);
        view.performClick();
        idle();
    }

    /**
     * Taps a table in the table dialog once it shows; returns how many tables it offered.
     */
    private static int pickTable(String name) {
        // Waits until the table dialog is the latest one, then idles so its grid is populated.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectTableDialog);
        idle();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        rowWith(grid, name).findViewById(R.id.name).performClick();
        return grid.getCount();
    }

    private ServiceMenuFragmentCar openCart() {
        find(R.id.cart_button).performClick();
        ServiceMenuFragmentCar car = next(ServiceMenuFragmentCar.class);
        idle();
        return car;
    }

    /**
     * Closes a finished screen the way the system does: its result goes back, and the main
     * screen is resumed.
     */
    private void returnTo(Activity finished) {
        // Result is delivered only if the screen set one, then the main screen is paused and
        // resumed so its resume-time refresh runs.
        assertTrue(finished.isFinishing());
        if (shadowOf(finished).getResultIntent() != null) {
            shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
    }

    /**
     * The text view showing exactly this text, or null.
     */
    private static View withText(View root, String text) {
        // Returns the first match in depth-first order, checking the view itself before its
        // children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The row of a list or grid that shows this text.
     */
    private static View rowWith(ViewGroup list, String text) {
        // Only direct children are searched, and a ListView or GridView holds only laid-out rows,
        // so the target must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only tasks already due; advance also moves the clock on so delayed tasks within the
        // span run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

/*
 * Robolectric tests that drive the 我 screens for single dishes, sets and the whole menu through
 * their views, then check both what the screen shows and what the server's menu JSON now holds.
 * Each test starts from open(), which logs in when needed and picks a row of the 我 list by title.
 * It then clicks views and fills dialogs through input, chooseDc and pickCategory. After each
 * write it waits in reloaded() for the reload toast before reading the server with dish,
 * dishOrNull or dishes. Screens talk back to their parent only through returnResult. Dialog
 * helpers act on whichever dialog was shown last, so their call order must follow the order the
 * screens open dialogs.
 */
package com.calterex.braecowaiter;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Controllers.Me.Menu.MeFragmentMenu;
import com.calterex.braecowaiter.Controllers.Me.Menu.MeFragmentMenuSearch;
import com.calterex.braecowaiter.Controllers.Me.Normal.MeFragmentNormal;
import com.calterex.braecowaiter.Controllers.Me.Normal.MeFragmentNormalEdit;
import com.calterex.braecowaiter.Controllers.Me.Normal.MeFragmentNormalProperty;
import com.calterex.braecowaiter.Controllers.Me.Normal.MeFragmentNormalSort;
import com.calterex.braecowaiter.Controllers.Me.Set.MeFragmentSet;
import com.calterex.braecowaiter.Controllers.Me.Set.MeFragmentSetCombo;
import com.calterex.braecowaiter.Controllers.Me.Set.MeFragmentSetEdit;
import com.calterex.braecowaiter.Enums.MenuState;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.Model.MenuEditor;
import com.calterex.braecowaiter.Model.MenuSortEditor;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.Tasks.SetDishDeleteAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我 → 单品, 套餐 and 餐品管理: the dish and set lists, their editors, and the whole menu.
 */
public class MeMealsTest extends AppTestCase {

    // ---- 单品 ---------------------------------------------------------------------------------

    @Test
    public void dishesAreListedSearchedAndFiltered() {
        // open waits for the first menu load, so the list is complete here; row 0 is the row that
        // starts a new dish (see the create tests), which puts the first section header at
        // position 1.
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        ListView list = list(screen);
        assertEquals("热菜", text(row(list, 1), R.id.section));
        // names keeps only rows that have a price view, so section headers and the create row
        // never appear in the result.
        assertTrue(names(list).containsAll(List.of("宫保鸡丁", "牛肉面", "白米饭", "可乐")));
        ((EditText) screen.findViewById(R.id.edit_text)).setText("鱼");
        assertEquals(List.of("水煮鱼", "鱼香肉丝"), names(list));
        ((EditText) screen.findViewById(R.id.edit_text)).setText("龙虾");
        assertTrue(screen.findViewById(R.id.empty_tip).isShown());
        assertEquals("找不到该单品", text(screen, R.id.empty_text));
        // Clearing the query first makes the category filter apply to the whole list; 饮品 then
        // yields the three drinks, which the server stores as ids 21, 22 and 23 in category 4.
        screen.findViewById(R.id.clear).performClick();
        screen.findViewById(R.id.filter).performClick();
        pickCategory("饮品");
        assertEquals(List.of("柠檬茶", "酸梅汤", "可乐"), names(list));
    }

    @Test
    public void aNewDishIsSavedWithItsFieldsAndShowsInTheList() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        // Clicking base on row 0 opens an editor for a new dish rather than an existing one.
        row(list(screen), 0).findViewById(R.id.base).performClick();
        MeFragmentNormalEdit edit = next(MeFragmentNormalEdit.class);
        input(edit, R.id.cname_layout, "干锅花菜");
        input(edit, R.id.ename_layout, "Griddle Cauliflower");
        input(edit, R.id.price_layout, "26");
        edit.findViewById(R.id.category_layout).performClick();
        pickCategory("热菜");
        input(edit, R.id.tag_layout, "新品");
        input(edit, R.id.detail_layout, "小火慢炒");
        // A limit discount takes a number, so chooseDc types 5 into the follow-up dialog, and the
        // label joins the kind and the count.
        chooseDc(edit, R.id.limit_layout, "5");
        assertEquals("限量销售 限量5份", text(edit, R.id.dc));
        save(edit, screen);
        // dish(26) fails the test when the server holds no entry with that id, so this also proves
        // the save reached the server.
        JSONObject dish = dish(26);
        assertEquals("干锅花菜", dish.getString("name"));
        assertEquals("Griddle Cauliflower", dish.getString("name2"));
        assertEquals(26, dish.getDouble("default_price"), 0.001);
        assertEquals("limit", dish.getString("dc_type"));
        assertEquals(5, dish.getInt("dc_num"));
        assertEquals("新品", dish.getString("tag"));
        // Category 1 held ids 11 to 14 before, so finding 26 at index 4 shows the new dish is
        // appended after them.
        assertEquals(26, (int) dishes(1).get(4));
        assertTrue(names(list(screen)).contains("干锅花菜"));
    }

    @Test
    public void aDishGetsItsPropertyGroupsAndComboOnlySwitch() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        // 柠檬茶 is dish 21 on the server, as the later dish(21) lookup shows; it starts with one
        // property group.
        MeFragmentNormalEdit edit = edit(screen, "柠檬茶");
        assertEquals("1 组属性", text(edit, R.id.attributes));
        edit.findViewById(R.id.attributes_layout).performClick();
        MeFragmentNormalProperty property = next(MeFragmentNormalProperty.class);
        ListView groups = (ListView) property.findViewById(R.id.list_view);
        assertEquals("辣度", text(row(groups, 0), R.id.name));
        row(groups, 0).findViewById(R.id.base).performClick();
        ((EditText) property.findViewById(R.id.edit_text)).setText("主食");
        assertEquals(1, groups.getAdapter().getCount());
        row(groups, 0).findViewById(R.id.base).performClick();
        // title_edit confirms the selection; only returnResult then delivers it to the editor,
        // which reports three groups.
        property.findViewById(R.id.title_edit).performClick();
        returnResult(property, edit);
        assertEquals("3 组属性", text(edit, R.id.attributes));
        // Picking 第二份半价 and then the combo-only switch leaves the combo-only label and dc_type, so
        // the switch replaces the chosen discount.
        chooseDc(edit, R.id.half_layout, null);
        edit.findViewById(R.id.combo_only_layout).performClick();
        assertEquals("仅在套餐中出现", text(edit, R.id.dc));
        save(edit, screen);
        JSONObject dish = dish(21);
        // The saved groups are the three group ids in ascending order.
        assertEquals("[1,2,3]", dish.getJSONArray("groups").toString());
        assertEquals("combo_only", dish.getString("dc_type"));
    }

    @Test
    public void theEditorRefusesBadInputWithItsMessage() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        MeFragmentNormalEdit edit = edit(screen, "宫保鸡丁");
        // Saving an unchanged dish shows a toast instead of a confirmation dialog.
        edit.findViewById(R.id.title_edit).performClick();
        assertEquals("尚未做出修改", latestToast());
        edit.findViewById(R.id.cname_layout).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("");
        assertEquals("还需输入 1 个字符。", text(dialog(), R.id.tip));
        assertFalse(dialog().findViewById(R.id.ok).isEnabled());
        dialog().findViewById(R.id.cancel).performClick();
        edit.findViewById(R.id.price_layout).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("10000");
        assertEquals("最高价格为¥9999", text(dialog(), R.id.tip));
        assertFalse(dialog().findViewById(R.id.ok).isEnabled());
        dialog().findViewById(R.id.cancel).performClick();

        // A fresh editor with only a price is refused first for the missing name and, once the
        // name is set, for the missing category, so the editor checks the name before the
        // category.
        row(list(screen), 0).findViewById(R.id.base).performClick();
        MeFragmentNormalEdit create = next(MeFragmentNormalEdit.class);
        input(create, R.id.price_layout, "12");
        create.findViewById(R.id.title_edit).performClick();
        assertEquals("名称 尚未填写完成", latestToast());
        input(create, R.id.cname_layout, "酸辣土豆丝");
        create.findViewById(R.id.title_edit).performClick();
        assertEquals("品类 尚未填写完成", latestToast());
        // No save went through, so no dish with id 26 exists.
        assertNull(dishOrNull(26));
    }

    @Test
    public void selectedDishesAreDeleted() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        // manage enters edit mode and selects both dishes; the confirmation lists the names, each
        // followed by 、 on its own line, with 。 after the last.
        manage(screen, "宫保鸡丁", "可乐");
        screen.findViewById(R.id.delete).performClick();
        assertTrue(waitForDialogText().contains("确认删除以下所选的 2 项单品吗？此操作不可逆。\n宫保鸡丁、\n可乐。"));
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        // 宫保鸡丁 is id 11 and 可乐 is id 23; both are gone from every category.
        assertNull(dishOrNull(11));
        assertNull(dishOrNull(23));
        assertFalse(names(list(screen)).contains("宫保鸡丁"));
    }

    @Test
    public void selectedDishesAreMovedOrCopiedToACategory() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        // 拍黄瓜 is id 18 in category 3 (凉菜).
        manage(screen, "拍黄瓜");
        screen.findViewById(R.id.move).performClick();
        pickCategory("热菜");
        assertTrue(dialogText().contains("确认将所选 1 项单品移动到 热菜 品类吗？"));
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        // Moving appends 18 to the end of 热菜 and takes it out of 凉菜, leaving [19, 20] there.
        assertEquals(List.of(11, 12, 13, 14, 18), dishes(1));
        assertEquals(List.of(19, 20), dishes(3));

        manage(screen, "可乐");
        screen.findViewById(R.id.copy).performClick();
        pickCategory("主食");
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        // Copying adds id 23 to the end of 主食 while category 4 keeps it, so one id now sits in two
        // categories.
        assertEquals(List.of(15, 16, 17, 23), dishes(2));
        assertEquals(List.of(21, 22, 23), dishes(4));
    }

    @Test
    public void dishesStopAndResumeSelling() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        // With only the stopped 夫妻肺片 (id 19) selected the button offers 复售; adding the selling 拍黳瓜
        // turns it to 停售, so a mixed selection is stopped as a whole.
        manage(screen, "夫妻肺片");
        assertEquals("复售", text(screen, R.id.stop_text));
        select(screen, "拍黄瓜");
        assertEquals("停售", text(screen, R.id.stop_text));
        screen.findViewById(R.id.stop).performClick();
        assertTrue(dialogText().contains("确认停售以下所选的 2 项单品吗？"));
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        assertFalse(dish(18).getBoolean("able"));

        // Both dishes are now stopped, so the same button resumes both and each reads able again.
        manage(screen, "拍黄瓜", "夫妻肺片");
        screen.findViewById(R.id.stop).performClick();
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        assertTrue(dish(18).getBoolean("able") && dish(19).getBoolean("able"));
    }

    @Test
    public void aCategorysDishesAreReorderedAndSaved() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        // title_edit switches to edit mode, where the sort button asks for a category before
        // opening the sort screen.
        screen.findViewById(R.id.title_edit).performClick();
        screen.findViewById(R.id.sort).performClick();
        pickCategory("饮品");
        MeFragmentNormalSort sort = next(MeFragmentNormalSort.class);
        assertEquals("长按餐品并拖动，即可调整顺序", latestToast());
        // drag moves adapter position 2 to position 0: 饮品 [21, 22, 23] becomes [23, 21, 22].
        drag(sort, 2, 0);
        sort.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("餐品顺序保存成功"));
        // The sort screen writes the order itself; the server holds it before the success dialog
        // is dismissed.
        assertEquals(List.of(23, 21, 22), dishes(4));
        dialog().findViewById(R.id.ok).performClick();
        returnResult(sort, screen);
        reloaded();
        List<String> names = names(list(screen));
        // 饮品 rows are the last three of the list, so its tail shows the new order.
        assertEquals(List.of("可乐", "柠檬茶", "酸梅汤"), names.subList(names.size() - 3, names.size()));
    }

    @Test
    public void aFailedWriteOffersARetryAndAnEndedSessionLeadsToLogin() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        // A delete run outside the screen removes 可乐 from the server first, while the screen still
        // lists it.
        SetDishDeleteAsyncTask elsewhere = new SetDishDeleteAsyncTask(null, new ArrayList<>(List.of(Menu.getInstance().getMealFromId(23))));
        elsewhere.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> elsewhere.getStatus() == AsyncTask.Status.FINISHED);
        manage(screen, "可乐");
        screen.findViewById(R.id.delete).performClick();
        dialog().findViewById(R.id.ok).performClick();
        // The screen's own delete of the same dish then ends in the network-error dialog; cancel
        // declines the offered retry.
        assertTrue(waitForDialogText().contains("删除单品失败（网络异常）"));
        dialog().findViewById(R.id.cancel).performClick();

        // After server.reset() the next write is expected to lead to LoginActivity and to finish
        // the list screen.
        server.reset();
        screen.findViewById(R.id.stop).performClick();
        dialog().findViewById(R.id.ok).performClick();
        waitForNext(LoginActivity.class);
        assertTrue(screen.isFinishing());
    }

    // ---- 套餐 ---------------------------------------------------------------------------------

    @Test
    public void setsAreListedSearchedAndFiltered() {
        MeFragmentSet screen = open("套餐", MeFragmentSet.class);
        // Only the two sets are listed; dish rows don't show here.
        assertEquals(List.of("商务套餐", "双人套餐"), names(list(screen)));
        ((EditText) screen.findViewById(R.id.edit_text)).setText("双人");
        assertEquals(List.of("双人套餐"), names(list(screen)));
        screen.findViewById(R.id.clear).performClick();
        screen.findViewById(R.id.filter).performClick();
        pickCategory("热菜");
        assertTrue(screen.findViewById(R.id.empty_tip).isShown());
        // A category without sets shows the set-specific empty message.
        assertEquals("该品类下没有套餐", text(screen, R.id.empty_text));
    }

    @Test
    public void aNewSetGetsItsPricingTypeAndCombosWithPickCounts() throws Exception {
        MeFragmentSet screen = open("套餐", MeFragmentSet.class);
        row(list(screen), 0).findViewById(R.id.base).performClick();
        MeFragmentSetEdit edit = next(MeFragmentSetEdit.class);
        input(edit, R.id.cname_layout, "午市套餐");
        // A new set with only a name is refused first for its missing pricing type.
        edit.findViewById(R.id.title_edit).performClick();
        assertEquals("计价方式 尚未填写完成", latestToast());
        edit.findViewById(R.id.set_layout).performClick();
        // sum_layout picks the mixed pricing type, which hides the price row because the price
        // comes from the chosen combos.
        dialog().findViewById(R.id.sum_layout).performClick();
        dialog().findViewById(R.id.ok).performClick();
        assertEquals("混合计算型", text(edit, R.id.set));
        assertFalse(edit.findViewById(R.id.price_layout).isShown());
        edit.findViewById(R.id.group_layout).performClick();
        MeFragmentSetCombo combos = next(MeFragmentSetCombo.class);
        ListView groups = list(combos);
        // Each combo row opens a dialog for its pick count: the first group gets 1, the second 2.
        row(groups, 0).findViewById(R.id.base).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("1");
        dialog().findViewById(R.id.ok).performClick();
        row(groups, 1).findViewById(R.id.base).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("2");
        dialog().findViewById(R.id.ok).performClick();
        assertEquals("可选2份", text(row(groups, 1), R.id.num));
        // title_edit confirms the combos; returnResult hands them to the set editor.
        combos.findViewById(R.id.title_edit).performClick();
        returnResult(combos, edit);
        assertEquals("2 组子项", text(edit, R.id.group));
        // 主食任选 costs 15, and two of the cheapest drink (可乐 6) at 85% add 10.2.
        assertEquals("25.2", text(edit, R.id.lowest));
        edit.findViewById(R.id.category_layout).performClick();
        pickCategory("套餐");
        save(edit, screen);
        JSONObject set = dish(26);
        assertEquals("combo_sum", set.getString("type"));
        assertEquals("[4,5]", set.getJSONArray("groups").toString());
        // require runs parallel to groups: group 4 takes one pick and group 5 takes two.
        assertEquals("[1,2]", set.getJSONArray("require").toString());
        // The new set is appended after the two existing ones.
        assertEquals(List.of("商务套餐", "双人套餐", "午市套餐"), names(list(screen)));
    }

    @Test
    public void aSetTurnsToAFixedPriceWithADiscount() throws Exception {
        MeFragmentSet screen = open("套餐", MeFragmentSet.class);
        // Set 24 (商务套餐) opens in its editor through its base_ly row.
        meal(list(screen), "商务套餐").findViewById(R.id.base_ly).performClick();
        MeFragmentSetEdit edit = next(MeFragmentSetEdit.class);
        edit.findViewById(R.id.set_layout).performClick();
        // Choosing the fixed-price type opens a second dialog for the price right after ok, and 45
        // then shows as the lowest price.
        dialog().findViewById(R.id.static_layout).performClick();
        dialog().findViewById(R.id.ok).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("45");
        dialog().findViewById(R.id.ok).performClick();
        assertEquals("45", text(edit, R.id.lowest));
        // Discount 90 is stored as dc 90 and shown as 9.0折, ninety divided by ten.
        chooseDc(edit, R.id.discount_layout, "90");
        assertTrue(text(edit, R.id.dc).endsWith(" 9.0折"));
        save(edit, screen);
        JSONObject set = dish(24);
        assertEquals("combo_static", set.getString("type"));
        assertEquals(45, set.getDouble("default_price"), 0.001);
        assertEquals("discount", set.getString("dc_type"));
        assertEquals(90, set.getInt("dc"));
    }

    @Test
    public void setsAreStoppedMovedCopiedAndDeleted() throws Exception {
        MeFragmentSet screen = open("套餐", MeFragmentSet.class);
        // Each step builds on the one before: stop 24, copy 25 to 饮品, move 24 to 主食, then delete
        // 24.
        manage(screen, "商务套餐");
        screen.findViewById(R.id.stop).performClick();
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        assertFalse(dish(24).getBoolean("able"));
        manage(screen, "双人套餐");
        screen.findViewById(R.id.copy).performClick();
        pickCategory("饮品");
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        // The copy appends 25 to category 4 after its drinks 21, 22 and 23.
        assertEquals(List.of(21, 22, 23, 25), dishes(4));
        manage(screen, "商务套餐");
        screen.findViewById(R.id.move).performClick();
        pickCategory("主食");
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        // After the move, category 5 holds only 25; the stopped 24 now sits in 主食.
        assertEquals(List.of(25), dishes(5));
        manage(screen, "商务套餐");
        screen.findViewById(R.id.delete).performClick();
        assertTrue(dialogText().contains("确认删除以下所选的 1 项套餐吗？"));
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        // Deleting 24 takes it out of 主食, leaving the original [15, 16, 17].
        assertEquals(List.of(15, 16, 17), dishes(2));
    }

    @Test
    public void aCategorysSetsAreReordered() throws Exception {
        MeFragmentSet screen = open("套餐", MeFragmentSet.class);
        screen.findViewById(R.id.title_edit).performClick();
        screen.findViewById(R.id.sort).performClick();
        pickCategory("套餐");
        // Sets reuse the dish sort screen; dragging 1 to 0 swaps [24, 25] into [25, 24].
        MeFragmentNormalSort sort = next(MeFragmentNormalSort.class);
        drag(sort, 1, 0);
        sort.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("餐品顺序保存成功"));
        assertEquals(List.of(25, 24), dishes(5));
    }

    // ---- 餐品管理 -------------------------------------------------------------------------------

    @Test
    public void theWholeMenuIsBrowsedByCategory() {
        MeFragmentMenu screen = open("餐品管理", MeFragmentMenu.class);
        // The menu screen has two lists: menu holds section headers and meals, category is the
        // side index.
        ListView menu = (ListView) screen.findViewById(R.id.menu);
        assertEquals("热菜", text(row(menu, 0), R.id.section));
        assertEquals("宫保鸡丁", text(row(menu, 1), R.id.name));
        ListView categories = (ListView) screen.findViewById(R.id.category);
        // Tapping the fourth category scrolls menu; settle lets the scroll finish before the first
        // visible row is read.
        row(categories, 3).findViewById(R.id.name).performClick();
        settle(200);
        // MenuEditor maps category index 3 to the position of its header, which reads 饮品.
        assertEquals(MenuEditor.getInstance().getMenuPosition(3), menu.getFirstVisiblePosition());
        assertEquals("饮品", text(menu.getChildAt(0), R.id.section));
    }

    @Test
    public void aSearchedMealIsJumpedToAndKeepsItsHeat() {
        MeFragmentMenu screen = open("餐品管理", MeFragmentMenu.class);
        screen.findViewById(R.id.search).performClick();
        MeFragmentMenuSearch search = next(MeFragmentMenuSearch.class);
        ((EditText) search.findViewById(R.id.edit_text)).setText("鱼");
        ListView results = list(search);
        // "鱼" matches three meals; the test picks whichever of the first two rows reads 水煮鱼, so it
        // doesn't depend on their order.
        assertEquals(3, results.getAdapter().getCount());
        View fish = text(row(results, 0), R.id.text_view).equals("水煮鱼") ? row(results, 0) : row(results, 1);
        fish.findViewById(R.id.text_view).performClick();
        returnResult(search, screen);
        // The row is shaken too; the shake must end within the test, as a running animation would
        // stall the animations of the tests after it.
        settle(1500);
        ListView menu = (ListView) screen.findViewById(R.id.menu);
        // getChildAt counts only laid-out rows, so the child index is the adapter position of id
        // 12 minus the first visible position.
        View jumped = menu.getChildAt(MenuEditor.getInstance().getPositionFromId(12) - menu.getFirstVisiblePosition());
        assertEquals("水煮鱼", text(jumped, R.id.name));
        // After the jump the 水煮鱼 row sits 30dp below the list's top.
        assertEquals(CalterexWaiterUtils.dp2px(30), jumped.getTop());

        screen.findViewById(R.id.search).performClick();
        search = next(MeFragmentMenuSearch.class);
        TagGroup tags = (TagGroup) row(list(search), 0).findViewById(R.id.tags);
        // Reopening search shows the jumped-to meal among the tags of its first row.
        assertTrue(List.of(tags.getTags()).contains("水煮鱼"));
    }

    @Test
    public void aMealIsCreatedAsADishOrASetAndEditedInItsEditor() throws Exception {
        MeFragmentMenu screen = open("餐品管理", MeFragmentMenu.class);
        screen.findViewById(R.id.create_meal_layout).performClick();
        dialog().findViewById(R.id.set).performClick();
        // Both kinds of new meal open their editor with id -1; the default of 0 makes a missing
        // extra fail the check.
        assertEquals(-1, next(MeFragmentSetEdit.class).getIntent().getIntExtra("id", 0));
        screen.findViewById(R.id.create_meal_layout).performClick();
        dialog().findViewById(R.id.normal).performClick();
        assertEquals(-1, next(MeFragmentNormalEdit.class).getIntent().getIntExtra("id", 0));

        ListView menu = (ListView) screen.findViewById(R.id.menu);
        // The edit button of a set row opens the set editor, not the dish editor.
        meal(menu, "双人套餐").findViewById(R.id.edit).performClick();
        MeFragmentSetEdit edit = next(MeFragmentSetEdit.class);
        input(edit, R.id.tag_layout, "周末");
        // Saving through the menu screen reloads it just as the set list does, so save works with
        // either parent.
        save(edit, screen);
        assertEquals("周末", dish(25).getString("tag"));
    }

    @Test
    public void theSortModeSavesTheDraggedOrder() throws Exception {
        MeFragmentMenu screen = open("餐品管理", MeFragmentMenu.class);
        // manageMenu switches to sort mode for the selected category, 热菜 by default, with its four
        // meals 11 to 14.
        RecyclerView meals = manageMenu(screen);
        assertEquals("热菜", text(screen, R.id.category_name));
        assertEquals(4, meals.getAdapter().getItemCount());
        // Dragging 2 to 0 turns [11, 12, 13, 14] into [13, 11, 12, 14]; leaving sort mode then
        // asks to save.
        drag(screen, 2, 0);
        screen.findViewById(R.id.title_edit).performClick();
        assertTrue(dialogText().contains("您已经对餐品进行了排序，请问是否保存？"));
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        assertEquals(List.of(13, 11, 12, 14), dishes(1));
    }

    @Test
    public void allMealsOfACategoryAreSelectedAndDeleted() throws Exception {
        MeFragmentMenu screen = open("餐品管理", MeFragmentMenu.class);
        // Category index 2 is 凉菜, as the header of sort mode confirms.
        row((ListView) screen.findViewById(R.id.category), 2).findViewById(R.id.name).performClick();
        settle(100);
        manageMenu(screen);
        assertEquals("凉菜", text(screen, R.id.category_name));
        screen.findViewById(R.id.select_all).performClick();
        // Select all takes in the stopped 19 and the selling meals, so the button offers 停售.
        assertEquals("停售", text(screen, R.id.stop_text));
        screen.findViewById(R.id.delete).performClick();
        assertTrue(dialogText().contains("确认删除以下所选的 3 项餐品吗？"));
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        // The category stays but holds no dishes after the delete.
        assertEquals(List.of(), dishes(3));
    }

    @Test
    public void menuMealsAreMovedCopiedStoppedAndResumed() throws Exception {
        MeFragmentMenu screen = open("餐品管理", MeFragmentMenu.class);
        RecyclerView meals = manageMenu(screen);
        // Position 0 of 热菜 is id 11; after each reload the screen is put back into sort mode
        // through manageMenu.
        tap(meals, 0);
        screen.findViewById(R.id.stop).performClick();
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        assertFalse(dish(11).getBoolean("able"));
        tap(manageMenu(screen), 0);
        // The only selected meal is now stopped, so the button offers 复售.
        assertEquals("复售", text(screen, R.id.stop_text));
        screen.findViewById(R.id.stop).performClick();
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        assertTrue(dish(11).getBoolean("able"));

        tap(manageMenu(screen), 1);
        screen.findViewById(R.id.copy).performClick();
        pickCategory("套餐");
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        // Position 1 is id 12; copying appends it to 套餐 after the two sets.
        assertEquals(List.of(24, 25, 12), dishes(5));
        tap(manageMenu(screen), 1);
        screen.findViewById(R.id.move).performClick();
        pickCategory("主食");
        dialog().findViewById(R.id.ok).performClick();
        reloaded();
        // Moving 12 to 主食 takes it out of 热菜 only; the copy in category 5 is not touched.
        assertEquals(List.of(11, 13, 14), dishes(1));
        assertEquals(List.of(15, 16, 17, 12), dishes(2));
    }

    // ---- the rules underneath ------------------------------------------------------------------

    @Test
    public void theEditorsAskToSaveOnlyWhatChanged() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        MeFragmentNormalEdit edit = edit(screen, "柠檬茶");
        // Changing the name and setting it back counts as no change, so back finishes the editor
        // without a prompt.
        input(edit, R.id.cname_layout, "柠檬红茶");
        input(edit, R.id.cname_layout, "柠檬茶");
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        edit = edit(screen, "柠檬茶");
        edit.findViewById(R.id.attributes_layout).performClick();
        MeFragmentNormalProperty property = next(MeFragmentNormalProperty.class);
        property.onBackPressed();
        // Leaving the property screen unchanged sets result code 3.
        assertEquals(3, shadowOf(property).getResultCode());
        edit.findViewById(R.id.attributes_layout).performClick();
        property = next(MeFragmentNormalProperty.class);
        // Two taps change the selection, so back prompts; cancel discards the changes and still
        // finishes the screen.
        row(list(property), 0).findViewById(R.id.base).performClick();
        row(list(property), 1).findViewById(R.id.base).performClick();
        property.onBackPressed();
        assertTrue(dialogText().contains("您已经对所选属性进行了修改，请问是否保存？"));
        dialog().findViewById(R.id.cancel).performClick();
        assertTrue(property.isFinishing());

        input(edit, R.id.tag_layout, "冰爽");
        // A changed tag prompts on back; cancel finishes the editor without writing, so dish 21
        // still has no tag.
        edit.onBackPressed();
        assertTrue(dialogText().contains("您已经对单品进行了修改，请问是否保存？"));
        dialog().findViewById(R.id.cancel).performClick();
        assertTrue(edit.isFinishing());
        assertFalse(dish(21).has("tag"));
    }

    @Test
    public void eachDiscountKindShowsItsPriceAndLabel() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        View fish = meal(list(screen), "水煮鱼");
        // 水煮鱼 costs 68 at 8.5折, so the list shows 68 × 0.85 = 57.8 and keeps 68 as the original
        // price.
        assertEquals("57.8", text(fish, R.id.price));
        assertEquals("68", text(fish, R.id.original_price));
        assertEquals("8.5折", text(fish, R.id.tags));
        assertEquals("第二份半价", text(meal(list(screen), "麻婆豆腐"), R.id.tags));
        assertEquals("限量18份", text(meal(list(screen), "牛肉面"), R.id.tags));
        MeFragmentNormalEdit edit = edit(screen, "水煮鱼");
        assertEquals("折扣优惠 8.5折", text(edit, R.id.dc));
        // Switching to 第二份半价 needs no number, so chooseDc gets null.
        chooseDc(edit, R.id.half_layout, null);
        assertEquals("第二份半价", text(edit, R.id.dc));
        chooseDc(edit, R.id.sale_layout, "10");
        assertEquals("减价优惠 减¥10", text(edit, R.id.dc));
        save(edit, screen);
        assertEquals("sale", dish(12).getString("dc_type"));
        fish = meal(list(screen), "水煮鱼");
        // A sale of 10 off 68 shows 58, and the tag reads 减10元.
        assertEquals("58", text(fish, R.id.price));
        assertEquals("减10元", text(fish, R.id.tags));
    }

    @Test
    public void aMealWithoutTagsOrDiscountShowsNoEmptyBoxes() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        // 扬州炒饭 has neither tags nor a discount; the same check then runs on the sort list and the
        // set list.
        assertNoEmptyBoxes(meal(list(screen), "扬州炒饭"));
        screen.findViewById(R.id.title_edit).performClick();
        screen.findViewById(R.id.sort).performClick();
        pickCategory("主食");
        RecyclerView sorted = (RecyclerView) next(MeFragmentNormalSort.class).findViewById(R.id.recycler_view);
        settle(100);
        // settle lets the RecyclerView lay out, so a view holder exists for position 0.
        assertNoEmptyBoxes(sorted.findViewHolderForAdapterPosition(0).itemView);
        MeFragmentSet sets = open("套餐", MeFragmentSet.class);
        assertNoEmptyBoxes(meal(list(sets), "双人套餐"));
    }

    @Test
    public void comboOnlyMealsStayBehindTheSortableOnes() throws Exception {
        MeFragmentMenu menu = open("餐品管理", MeFragmentMenu.class);
        // Category index 1 is 主食 with meals 15, 16 and 17.
        row((ListView) menu.findViewById(R.id.category), 1).findViewById(R.id.name).performClick();
        settle(100);
        RecyclerView meals = manageMenu(menu);
        // Only the first two meals are sortable; the third, combo-only, has no drag handle.
        assertEquals(2, MenuSortEditor.getInstance().getRangeSortable());
        assertEquals(View.GONE, meals.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.drag_handle).getVisibility());
        DraggableItemAdapter<?> adapter = WrapperAdapterUtils.findWrappedAdapter(meals.getAdapter(), DraggableItemAdapter.class);
        // Nothing may be dropped into the combo-only range, while swapping the two sortable meals
        // is allowed.
        assertFalse(adapter.onCheckCanDrop(0, 2));
        assertTrue(adapter.onCheckCanDrop(1, 0));
        assertFalse(MenuSortEditor.getInstance().isSorted());
        // A move marks the editor as sorted and gives [16, 15, 17], with 17 still last.
        adapter.onMoveItem(1, 0);
        assertTrue(MenuSortEditor.getInstance().isSorted());
        assertEquals("[16,15,17]", MenuSortEditor.getInstance().getSortedId().toString());
        // The menu screen is finished, so the sort below starts from the dish list and nothing
        // above is saved.
        menu.finish();

        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        screen.findViewById(R.id.title_edit).performClick();
        screen.findViewById(R.id.sort).performClick();
        pickCategory("主食");
        MeFragmentNormalSort sort = next(MeFragmentNormalSort.class);
        // Dragging the combo-only 17 to the front is expected to leave 主食 at [15, 16, 17] after
        // saving.
        drag(sort, 2, 0);
        sort.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("餐品顺序保存成功"));
        assertEquals(List.of(15, 16, 17), dishes(2));
    }

    @Test
    public void selectionsCountWholeCategoriesAndPickCounts() throws Exception {
        MeFragmentNormal screen = open("单品", MeFragmentNormal.class);
        screen.findViewById(R.id.title_edit).performClick();
        ListView list = list(screen);
        int cold = 0;
        while (!(row(list, cold).findViewById(R.id.section) != null && "凉菜".equals(text(row(list, cold), R.id.section)))) cold++;
        // The header's select_all selects all three cold dishes; cancel below leaves them on the
        // server.
        row(list, cold).findViewById(R.id.select_all).performClick();
        assertEquals("停售", text(screen, R.id.stop_text));
        screen.findViewById(R.id.delete).performClick();
        assertTrue(dialogText().contains("3 项单品吗？此操作不可逆。\n拍黄瓜、\n夫妻肺片、\n凉拌木耳。"));
        dialog().findViewById(R.id.cancel).performClick();

        MeFragmentSet sets = open("套餐", MeFragmentSet.class);
        meal(list(sets), "双人套餐").findViewById(R.id.base_ly).performClick();
        MeFragmentSetEdit edit = next(MeFragmentSetEdit.class);
        edit.findViewById(R.id.group_layout).performClick();
        MeFragmentSetCombo combos = next(MeFragmentSetCombo.class);
        // Row 2 of set 25's combo list starts with two picks.
        assertEquals("可选2份", text(row(list(combos), 2), R.id.num));
        // After two taps on row 2 the pick-count dialog takes 1; back then prompts, and ok keeps
        // the change.
        row(list(combos), 2).findViewById(R.id.base).performClick();
        row(list(combos), 2).findViewById(R.id.base).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("1");
        dialog().findViewById(R.id.ok).performClick();
        combos.onBackPressed();
        assertTrue(dialogText().contains("您已经对所选子项进行了修改，请问是否保存？"));
        dialog().findViewById(R.id.ok).performClick();
        returnResult(combos, edit);
        save(edit, sets);
        JSONObject set = dish(25);
        assertEquals("[5,6]", set.getJSONArray("groups").toString());
        // The saved groups are [5, 6] with picks [2, 1], each count at the index of its group.
        assertEquals("[2,1]", set.getJSONArray("require").toString());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /**
     * Opens the row of 我 with the given title (starting the app and logging in first if needed);
     * the screen loads the menu if none is loaded yet.
     */
    private <T extends Activity> T open(String title, Class<T> type) {
        // Login runs only once per app state; afterwards the 我 tab is already showing.
        if (!Waiter.getInstance().isLoggedIn()) startLoggedIn().findViewById(R.id.tab_me).performClick();
        // Captured before the screen opens, since the screen starts a load when none has
        // succeeded; only then does open wait in reloaded.
        boolean loaded = CalterexWaiterApplication.MENU_STATE == MenuState.SUCCESS;
        ListView rows = (ListView) CalterexWaiterApplication.meFragment.getView().findViewById(R.id.list_view);
        int position = 0;
        while (!title.equals(((Map<?, ?>) rows.getAdapter().getItem(position)).get("title"))) position++;
        rows.performItemClick(null, position, 0);
        T screen = next(type);
        if (!loaded) reloaded();
        return screen;
    }

    /**
     * Waits until the screen has loaded the menu again.
     */
    private static void reloaded() {
        // Both the reload toast and a closed LoadingDialog are needed; resetting the toasts keeps
        // the next reloaded from matching this toast again.
        waitFor(() -> "加载餐牌成功".equals(latestToast()) && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowToast.reset();
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.list_view);
    }

    private static View row(ListView list, int position) {
        // No convertView is passed, so the adapter builds the row from its data; this reaches rows
        // that are off screen too.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The names of the meal rows, in list order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // Only meal rows have a price view; section headers and other rows lack it.
            if (row.findViewById(R.id.price) != null) names.add(text(row, R.id.name));
        }
        return names;
    }

    /**
     * Returns the first meal row with that name and fails the test when none exists.
     */
    private static View meal(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.price) != null && name.equals(text(row, R.id.name))) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The discount tag, the custom tag and the original price of a selling meal that has none.
     */
    private static void assertNoEmptyBoxes(View row) {
        // The expected visibilities differ: the discount tag and original price are GONE, the
        // custom tag box only INVISIBLE.
        assertEquals(View.GONE, row.findViewById(R.id.tags).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.new_tags).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.original).getVisibility());
    }

    private static void select(Activity screen, String... names) {
        // In edit mode a base_ly click toggles a row's selection; outside it the same click opens
        // the editor, as edit() uses.
        for (String name : names) meal(list(screen), name).findViewById(R.id.base_ly).performClick();
    }

    /**
     * Enters edit mode (管理) and selects the named meals.
     */
    private static void manage(Activity screen, String... names) {
        screen.findViewById(R.id.title_edit).performClick();
        select(screen, names);
    }

    private MeFragmentNormalEdit edit(Activity screen, String name) {
        meal(list(screen), name).findViewById(R.id.base_ly).performClick();
        return next(MeFragmentNormalEdit.class);
    }

    /**
     * Saves an editor, confirms 保存成功 and hands the result back; the list reloads.
     */
    private static void save(Activity edit, Activity list) {
        // The steps run in this order: the success dialog appears before ok finishes the editor,
        // and only then can the result reach the list, which reloads.
        edit.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("保存成功"));
        dialog().findViewById(R.id.ok).performClick();
        assertTrue(edit.isFinishing());
        returnResult(edit, list);
        reloaded();
    }

    private static void returnResult(Activity child, Activity parent) {
        // The child's starting intent stands in as the request, with the child's result code and
        // data replayed on the parent's shadow.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Taps an editor row that opens an input dialog, types the text and confirms.
     */
    private static void input(Activity screen, int rowId, String text) {
        // Relies on the tapped row opening a dialog, which is then the latest one.
        screen.findViewById(rowId).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText(text);
        dialog().findViewById(R.id.ok).performClick();
    }

    /**
     * Chooses a discount kind in the promotion dialog and, for kinds with a number, types it.
     */
    private static void chooseDc(Activity screen, int kindRowId, String number) {
        screen.findViewById(R.id.dc_layout).performClick();
        // The kinds dialog is kept in a variable because the number dialog opened by ok becomes
        // the latest one.
        Dialog kinds = dialog();
        kinds.findViewById(kindRowId).performClick();
        kinds.findViewById(R.id.ok).performClick();
        if (number != null) {
            ((EditText) dialog().findViewById(R.id.edit_text)).setText(number);
            dialog().findViewById(R.id.ok).performClick();
        }
    }

    private static void pickCategory(String name) {
        // Searches the category picker that the last action opened, taps the matching row and
        // confirms.
        ListView categories = (ListView) dialog().findViewById(R.id.categories);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View row = row(categories, i);
            if (name.equals(text(row, R.id.category))) {
                row.findViewById(R.id.base).performClick();
                dialog().findViewById(R.id.ok).performClick();
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /**
     * Turns the whole menu to its sort mode (管理) for the selected category.
     */
    private static RecyclerView manageMenu(MeFragmentMenu screen) {
        // category_top shows only in sort mode, so the toggle is clicked only when the screen is
        // not already there.
        if (!screen.findViewById(R.id.category_top).isShown()) screen.findViewById(R.id.title_edit).performClick();
        waitFor(() -> screen.findViewById(R.id.menu_list_layout).getVisibility() == View.GONE);
        RecyclerView meals = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The recycler needs a layout pass before view holders can be found by position.
        settle(100);
        return meals;
    }

    private static void tap(RecyclerView list, int position) {
        // Clicking base_ly of a laid-out holder selects that meal in sort mode.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.base_ly).performClick();
    }

    /**
     * Moves a row of a sort list as the drag and drop manager does when a dragged row is dropped
     * (a real drag loops forever on Robolectric's frames while the manager auto-scrolls).
     */
    private static void drag(Activity screen, int from, int to) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // onMoveItem reorders the adapter's data directly, without a long press or drag handle.
        WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), DraggableItemAdapter.class).onMoveItem(from, to);
    }

    private static Dialog dialog() {
        // The latest dialog may already be dismissed, so callers read it only right after an
        // action that shows one.
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        // texts gathers the text of the dialog's whole view tree, so contains checks work whatever
        // view holds the message.
        return texts(dialog().getWindow().getDecorView());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static JSONObject dishOrNull(int id) throws Exception {
        // server.menu() is parsed as an object with categories, each holding dishes; the first
        // dish with the id is returned, which for a copied dish is its entry in the earliest
        // category.
        JSONArray categories = new JSONObject(server.menu()).getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray dishes = categories.getJSONObject(i).getJSONArray("dishes");
            for (int j = 0; j < dishes.length(); j++) {
                if (dishes.getJSONObject(j).getInt("id") == id) return dishes.getJSONObject(j);
            }
        }
        return null;
    }

    private static JSONObject dish(int id) throws Exception {
        JSONObject dish = dishOrNull(id);
        // The message names the id, so a failed lookup shows which dish was missing.
        assertTrue("no dish " + id, dish != null);
        return dish;
    }

    /**
     * The dish ids of a category on the server, in order.
     */
    private static List<Integer> dishes(int categoryId) throws Exception {
        JSONArray categories = new JSONObject(server.menu()).getJSONArray("categories");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            // An unknown category id gives an empty list too, so an empty result does not prove
            // the category exists.
            if (categories.getJSONObject(i).getInt("id") != categoryId) continue;
            JSONArray dishes = categories.getJSONObject(i).getJSONArray("dishes");
            for (int j = 0; j < dishes.length(); j++) ids.add(dishes.getJSONObject(j).getInt("id"));
        }
        return ids;
    }
}

/*
 * Drives the category, property-group and combo management screens of the 我 tab end to end under
 * Robolectric, then checks the model and application rules beneath them. Each screen test starts
 * from a logged-in main screen through open(), taps views, answers dialogs through dialog(),
 * input() and option(), and then reads the saved menu JSON from server to check what was stored.
 * Child screens are built from the next started intent, and their results go back to the caller
 * through returnTo(), because Robolectric does not deliver activity results by itself. The
 * expected counts, ids and names all rest on the same seeded menu: five categories, groups up to
 * id 6.
 */
package com.calterex.braecowaiter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Controllers.Me.Category.MeFragmentCategory;
import com.calterex.braecowaiter.Controllers.Me.Category.MeFragmentCategoryEdit;
import com.calterex.braecowaiter.Controllers.Me.Category.MeFragmentCategorySort;
import com.calterex.braecowaiter.Controllers.Me.Combo.MeFragmentCombo;
import com.calterex.braecowaiter.Controllers.Me.Combo.MeFragmentComboContent;
import com.calterex.braecowaiter.Controllers.Me.Combo.MeFragmentComboEdit;
import com.calterex.braecowaiter.Controllers.Me.Property.MeFragmentProperty;
import com.calterex.braecowaiter.Controllers.Me.Property.MeFragmentPropertyEdit;
import com.calterex.braecowaiter.Enums.CategoryType;
import com.calterex.braecowaiter.Enums.MenuState;
import com.calterex.braecowaiter.Interfaces.OnSetCategoryUpdateTopAsyncTaskListener;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.CategoryInEdit;
import com.calterex.braecowaiter.Model.ComboInEdit;
import com.calterex.braecowaiter.Model.Group;
import com.calterex.braecowaiter.Model.Property;
import com.calterex.braecowaiter.Model.PropertyContent;
import com.calterex.braecowaiter.Model.PropertyInEdit;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.Tasks.SetCategoryUpdateTopAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我 → 品类, 属性, 子项: the category, property group and combo screens against the stand-in,
 * pictures through the picker and the Qiniu upload; then the rules they rest on.
 */
public class MeGroupsTest extends AppTestCase {

    /**
     * Bytes written to the device by devicePicture() and expected back, byte for byte, from the
     * server's picture store after an upload; flag 0 is Base64.DEFAULT.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    // ---- categories -------------------------------------------------------------------------

    @Test
    public void categoriesLoadAndSearchFiltersThem() {
        // open() returns only once the menu has loaded and no dialog is showing, so the row counts
        // below are final.
        MeFragmentCategory list = open("品类", MeFragmentCategory.class);
        ListView rows = list.findViewById(R.id.list_view);
        // Six rows: row 0 opens a blank editor (the create tests tap it) and rows 1 to 5 are the
        // seeded categories in the order 热菜, 主食, 凉菜, 饮品, 套餐.
        assertEquals(6, rows.getCount());
        assertEquals("热菜", text(rowView(rows, 1), R.id.name));

        // The search button shows the text field; each setText filters at once, and the leading
        // row stays, so "饮" leaves two rows with 饮品 at row 1.
        list.findViewById(R.id.search).performClick();
        ((EditText) list.findViewById(R.id.edit_text)).setText("饮");
        assertEquals(2, rows.getCount());
        assertEquals("饮品", text(rowView(rows, 1), R.id.name));
        ((EditText) list.findViewById(R.id.edit_text)).setText("汤");
        // No category name contains 汤, so the list is empty and the empty tip is shown instead.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_tip).getVisibility());
    }

    @Test
    public void createACategoryWithANameAndAPicture() throws Exception {
        // The picture must already be in the public Pictures directory before the picker opens, or
        // the picker has nothing to list.
        devicePicture("dish.png");
        MeFragmentCategory list = open("品类", MeFragmentCategory.class);
        ListView rows = list.findViewById(R.id.list_view);
        // Row 0 is the create row, so the editor opens with no name and no picture.
        rowView(rows, 0).findViewById(R.id.base).performClick();
        MeFragmentCategoryEdit edit = next(MeFragmentCategoryEdit.class);
        edit.findViewById(R.id.name_layout).performClick();
        input("小吃");
        pickPicture(edit, edit.findViewById(R.id.image_layout));
        // title_edit is the editor's save button; the outcome comes back as a dialog, not a toast.
        edit.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("品类 小吃 保存成功"));
        dialogClick(R.id.ok);

        JSONObject category = category("小吃");
        // With five seeded categories, the first new one is given id 6 by the server.
        assertEquals(6, category.getInt("id"));
        // picture() looks up the last segment of the stored pic URL in the server's picture store,
        // so equal bytes prove the device file itself was uploaded.
        assertArrayEquals(PNG, picture(category));
        // The editor has finished; handing its result to the list makes the list reload, and the
        // new category is appended as row 6 after the create row and the five seeded ones.
        returnTo(list, edit);
        assertEquals(7, rows.getCount());
        assertEquals("小吃", text(rowView(rows, 6), R.id.name));
    }

    @Test
    public void editACategorysNameAndPicture() throws Exception {
        devicePicture("new.png");
        MeFragmentCategory list = open("品类", MeFragmentCategory.class);
        ListView rows = list.findViewById(R.id.list_view);
        // Row 1 is 热菜, which has id 1.
        rowView(rows, 1).findViewById(R.id.base).performClick();
        MeFragmentCategoryEdit edit = next(MeFragmentCategoryEdit.class);
        assertEquals("热菜", text(edit.getWindow().getDecorView(), R.id.name));
        edit.findViewById(R.id.name_layout).performClick();
        input("招牌热菜");
        pickPicture(edit, edit.findViewById(R.id.image_layout));
        edit.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("品类 招牌热菜 保存成功"));
        dialogClick(R.id.ok);

        assertArrayEquals(PNG, picture(category("招牌热菜")));
        // The id is still 1, so the save updated the existing category rather than creating a new
        // one.
        assertEquals(1, category("招牌热菜").getInt("id"));
        returnTo(list, edit);
        assertEquals("招牌热菜", text(rowView(rows, 1), R.id.name));
    }

    @Test
    public void deleteSeveralCategoriesAfterCountingTheirDishes() throws Exception {
        MeFragmentCategory list = open("品类", MeFragmentCategory.class);
        ListView rows = list.findViewById(R.id.list_view);
        // On the list, title_edit toggles manage mode, where tapping a row ticks it instead of
        // opening the editor.
        list.findViewById(R.id.title_edit).performClick();
        // Rows 2 and 3 are 主食 and 凉菜; together they hold six dishes, which the confirmation
        // counts.
        rowView(rows, 2).findViewById(R.id.base).performClick();
        rowView(rows, 3).findViewById(R.id.base).performClick();
        list.findViewById(R.id.delete).performClick();
        String message = waitForDialogText();
        assertTrue(message, message.contains("所选的 2 项品类") && message.contains("6 项餐品也将被删除"));
        dialogClick(R.id.ok);

        // The delete runs in the background, so wait until the list shows the create row plus the
        // three remaining categories.
        waitFor(() -> rows.getCount() == 4);
        // The title reading 管理 again shows that manage mode ended after the delete.
        assertEquals("管理", text(list.getWindow().getDecorView(), R.id.title_edit));
        assertNull(category("主食"));
        assertNull(category("凉菜"));
        assertFalse(server.menu().contains("扬州炒饭"));
        // Group 6 listed only dishes from the deleted categories, so its content is emptied rather
        // than left pointing at removed dishes.
        assertEquals("[]", group(6).getJSONArray("content").toString());
    }

    @Test
    public void aCategoryTickedInASearchTicksNoOtherOnceTheSearchIsCleared() {
        MeFragmentCategory list = open("品类", MeFragmentCategory.class);
        ListView rows = list.findViewById(R.id.list_view);
        EditText search = list.findViewById(R.id.edit_text);
        list.findViewById(R.id.search).performClick();
        search.setText("饮");
        list.findViewById(R.id.title_edit).performClick();
        rowView(rows, 1).findViewById(R.id.base).performClick();
        // Manage mode is left and entered again around clearing the search, so the delete below
        // sees whatever ticks survived both steps: none.
        list.findViewById(R.id.title_edit).performClick();
        search.setText("");
        list.findViewById(R.id.title_edit).performClick();
        list.findViewById(R.id.delete).performClick();
        assertEquals("您尚未选择任何品类", latestToast());
    }

    @Test
    public void reorderCategoriesByDraggingAndSave() throws Exception {
        MeFragmentCategory list = open("品类", MeFragmentCategory.class);
        list.findViewById(R.id.title_edit).performClick();
        // The sort button is reached in manage mode and opens the drag-to-reorder screen.
        list.findViewById(R.id.sort).performClick();
        MeFragmentCategorySort sort = next(MeFragmentCategorySort.class);
        // Dragging position 0 to 2 moves 热菜 below 主食 and 凉菜, which gives the order checked below.
        drag((RecyclerView) sort.findViewById(R.id.recycler_view), 0, 2);
        sort.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("品类顺序保存成功"));
        dialogClick(R.id.ok);

        JSONArray categories = new JSONObject(server.menu()).getJSONArray("categories");
        String[] names = new String[categories.length()];
        for (int i = 0; i < names.length; i++) names[i] = categories.getJSONObject(i).getString("name");
        assertArrayEquals(new String[]{"主食", "凉菜", "热菜", "饮品", "套餐"}, names);
        returnTo(list, sort);
        // 热菜 is third among the categories, which is row 3 because of the leading create row.
        assertEquals("热菜", text(rowView((ListView) list.findViewById(R.id.list_view), 3), R.id.name));
    }

    @Test
    public void aCategoryNameOverTheLimitOrEmptyIsRefused() throws Exception {
        MeFragmentCategory list = open("品类", MeFragmentCategory.class);
        rowView((ListView) list.findViewById(R.id.list_view), 0).findViewById(R.id.base).performClick();
        MeFragmentCategoryEdit edit = next(MeFragmentCategoryEdit.class);
        edit.findViewById(R.id.name_layout).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("一二三四五六七八");
        assertFalse(dialog.findViewById(R.id.ok).isEnabled());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("");
        assertFalse(dialog.findViewById(R.id.ok).isEnabled());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("一二三四五六七");
        assertTrue(dialog.findViewById(R.id.ok).isEnabled());
        // Cancel leaves the name unset, so saving must be refused with a toast and nothing sent.
        dialog.findViewById(R.id.cancel).performClick();

        edit.findViewById(R.id.title_edit).performClick();
        assertEquals("品类名称 尚未填写完成", latestToast());
        // Still the five seeded categories: the refused save created nothing.
        assertEquals(5, new JSONObject(server.menu()).getJSONArray("categories").length());
    }

    @Test
    public void aPinToTopWithoutASessionOnlySignsOut() {
        ArrayList<String> calls = new ArrayList<>();
        new SetCategoryUpdateTopAsyncTask(new OnSetCategoryUpdateTopAsyncTaskListener() {
            public void success() {
                calls.add("success");
            }

            public void fail(String errmsg) {
                calls.add("fail " + errmsg);
            }

            public void signOut() {
                calls.add("signOut");
            }
        }, "[1]").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Wait for the first callback; the list then holding exactly one signOut shows neither
        // success nor fail was reported alongside it.
        waitFor(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("signOut"), calls);
    }

    // ---- property groups --------------------------------------------------------------------

    @Test
    public void propertyGroupsLoadAndSearchFiltersThem() {
        MeFragmentProperty list = open("属性", MeFragmentProperty.class);
        ListView rows = list.findViewById(R.id.list_view);
        // Four rows in the unfiltered list: row 0 is the create row and row 1 is group 1, 辣度.
        assertEquals(4, rows.getCount());
        list.findViewById(R.id.search).performClick();
        ((EditText) list.findViewById(R.id.edit_text)).setText("温度");
        ((EditText) list.findViewById(R.id.edit_text)).setText("辣");
        ListView filtered = list.findViewById(R.id.list_view);
        // The one match sits at row 0, so while searching this list shows no create row.
        assertEquals(1, filtered.getCount());
        assertEquals("辣度", text(rowView(filtered, 0), R.id.name));
    }

    @Test
    public void createAPropertyGroupWithOptionsAndPrices() throws Exception {
        MeFragmentProperty list = open("属性", MeFragmentProperty.class);
        rowView((ListView) list.findViewById(R.id.list_view), 0).findViewById(R.id.base).performClick();
        MeFragmentPropertyEdit edit = next(MeFragmentPropertyEdit.class);
        edit.findViewById(R.id.name_layout).performClick();
        // The name and remark dialogs are both plain text inputs filled by input().
        input("甜度");
        edit.findViewById(R.id.remark_layout).performClick();
        input("饮品");
        // Each add opens the option dialog, filled by option() as name and price; the options are
        // stored in the order added.
        for (String option : new String[]{"无糖:0", "全糖:1.5"}) {
            edit.findViewById(R.id.add).performClick();
            option(option);
        }
        edit.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("属性组 甜度 保存成功"));
        dialogClick(R.id.ok);

        // The seeded groups go up to id 6, so the new group is 7.
        JSONObject group = group(7);
        assertEquals("property", group.getString("type"));
        assertEquals("饮品", group.getString("remark"));
        // Prices keep the typed value: "0" is stored as 0 and "1.5" as 1.5.
        assertEquals("[{\"name\":\"无糖\",\"price\":0},{\"name\":\"全糖\",\"price\":1.5}]", group.getJSONArray("content").toString());
        returnTo(list, edit);
        waitFor(() -> ((ListView) list.findViewById(R.id.list_view)).getCount() == 5);
    }

    @Test
    public void editMoveAndDeleteTheOptionsOfAGroup() throws Exception {
        MeFragmentProperty list = open("属性", MeFragmentProperty.class);
        // Row 1 of the property list is group 1, 辣度.
        rowView((ListView) list.findViewById(R.id.list_view), 1).findViewById(R.id.base).performClick();
        MeFragmentPropertyEdit edit = next(MeFragmentPropertyEdit.class);
        ListView options = edit.findViewById(R.id.list_view);
        // Traced against the final content: row 1 is overwritten with 微辣 at 0.5, row 2 (特辣) is
        // moved to the top, which pushes 不辣 into row 1, and that row is then deleted.
        rowView(options, 1).findViewById(R.id.base).performClick();
        option("微辣:0.5");
        rowView(options, 2).findViewById(R.id.top).performClick();
        rowView(options, 1).findViewById(R.id.delete).performClick();
        // Deleting an option asks for confirmation naming it, here 不辣.
        assertTrue(waitForDialogText().contains("确认删除 不辣 选项吗"));
        dialogClick(R.id.ok);
        edit.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("属性组 辣度 保存成功"));

        assertEquals("[{\"name\":\"特辣\",\"price\":2},{\"name\":\"微辣\",\"price\":0.5}]", group(1).getJSONArray("content").toString());
        // Dish 11 still lists group 1: editing a group's options leaves its links to dishes alone.
        assertEquals("[1]", dish(11).getJSONArray("groups").toString());
    }

    @Test
    public void deletePropertyGroups() throws Exception {
        MeFragmentProperty list = open("属性", MeFragmentProperty.class);
        // In manage mode a tap on the row itself ticks it; the base child is not needed here.
        list.findViewById(R.id.title_edit).performClick();
        ListView rows = list.findViewById(R.id.list_view);
        // The confirmation and the null lookups show rows 0 and 2 are group 1 (辣度) and group 3
        // (份量).
        rowView(rows, 0).performClick();
        rowView(rows, 2).performClick();
        list.findViewById(R.id.delete).performClick();
        String message = waitForDialogText();
        // The confirmation lists the chosen names joined by "、", one per line, ending with "。".
        assertTrue(message, message.contains("2 项属性组") && message.contains("辣度、\n份量。"));
        dialogClick(R.id.ok);

        // Two rows remain once the background delete has finished and the list has reloaded.
        waitFor(() -> ((ListView) list.findViewById(R.id.list_view)).getCount() == 2);
        assertNull(group(1));
        assertNull(group(3));
        // Dish 16 no longer refers to either deleted group.
        assertEquals("[]", dish(16).getJSONArray("groups").toString());
    }

    // ---- combos -----------------------------------------------------------------------------

    @Test
    public void combosLoadAndSearchFiltersThem() {
        MeFragmentCombo list = open("子项", MeFragmentCombo.class);
        // Four rows: the create row and the seeded combos.
        assertEquals(4, ((ListView) list.findViewById(R.id.list_view)).getCount());
        list.findViewById(R.id.search).performClick();
        ((EditText) list.findViewById(R.id.edit_text)).setText("双人");
        ((EditText) list.findViewById(R.id.edit_text)).setText("套餐饮品");
        ListView filtered = list.findViewById(R.id.list_view);
        assertEquals(1, filtered.getCount());
        // Discount combos show their rate in the price field: a stored discount of 8500 reads
        // 8.5折, that is 8500 / 1000.
        assertEquals("折扣计算，8.5折", text(rowView(filtered, 0), R.id.price));
    }

    @Test
    public void createAComboWithAFixedPriceAndTheDishesItHolds() throws Exception {
        MeFragmentCombo list = open("子项", MeFragmentCombo.class);
        rowView((ListView) list.findViewById(R.id.list_view), 0).findViewById(R.id.base).performClick();
        // The controller is kept so the editor's lifecycle can be driven around the content screen
        // it opens.
        ActivityController<MeFragmentComboEdit> edit = nextScreen(MeFragmentComboEdit.class);
        edit.get().findViewById(R.id.name_layout).performClick();
        input("小菜任选");
        edit.get().findViewById(R.id.price_layout).performClick();
        input("12");
        // size_layout opens the dish chooser; pausing the editor first follows the order Android
        // uses when one screen covers another.
        edit.get().findViewById(R.id.size_layout).performClick();
        edit.pause();
        MeFragmentComboContent content = next(MeFragmentComboContent.class);
        ListView categories = content.findViewById(R.id.list_view);
        View hot = rowView(categories, 0);
        ListView hotDishes = hot.findViewById(R.id.list_view);
        // Tapping the first dish of the first category picks dish 11.
        rowView(hotDishes, 0).findViewById(R.id.base_ly).performClick();
        // select_all on the third category picks all of its dishes, 18, 19 and 20.
        rowView(categories, 2).findViewById(R.id.select_all).performClick();
        content.findViewById(R.id.title_edit).performClick();
        // After resume the editor counts 4 dishes: one from the first category plus three from the
        // third.
        edit.resume();
        assertEquals("4 项", text(edit.get().getWindow().getDecorView(), R.id.size));
        edit.get().findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("子项 小菜任选 保存成功"));
        dialogClick(R.id.ok);

        JSONObject combo = group(7);
        assertEquals("static_combo", combo.getString("type"));
        // A fixed-price combo is saved with type static_combo and the typed price 12.
        assertEquals(12, combo.getDouble("price"), 0);
        // The content keeps the picked dish ids in ascending order.
        assertEquals("[11,18,19,20]", combo.getJSONArray("content").toString());
        returnTo(list, edit.get());
        waitFor(() -> ((ListView) list.findViewById(R.id.list_view)).getCount() == 5);
    }

    @Test
    public void editAComboToADiscount() throws Exception {
        MeFragmentCombo list = open("子项", MeFragmentCombo.class);
        // Row 1 is group 4, 主食任选, which starts as a fixed-price combo, so price_check is ticked.
        rowView((ListView) list.findViewById(R.id.list_view), 1).findViewById(R.id.base).performClick();
        MeFragmentComboEdit edit = next(MeFragmentComboEdit.class);
        assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.price_check)).isChecked());
        edit.findViewById(R.id.discount_layout).performClick();
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("");
        assertFalse(dialog().findViewById(R.id.ok).isEnabled());
        input("90");
        // Typing 90 shows 9.0折 and is stored as 9000: the percent is kept times 100 and shown
        // divided by 1000.
        assertEquals("9.0折", text(edit.getWindow().getDecorView(), R.id.discount));
        // Choosing a discount unticks the fixed price, so the save below switches the type to
        // discount_combo.
        assertFalse(((android.widget.CheckBox) edit.findViewById(R.id.price_check)).isChecked());
        edit.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("子项 主食任选 保存成功"));

        JSONObject combo = group(4);
        assertEquals("discount_combo", combo.getString("type"));
        assertEquals(9000, combo.getInt("discount"));
        // Changing the pricing leaves the dishes, 15 to 17, untouched.
        assertEquals("[15,16,17]", combo.getJSONArray("content").toString());
    }

    @Test
    public void deleteCombos() throws Exception {
        MeFragmentCombo list = open("子项", MeFragmentCombo.class);
        list.findViewById(R.id.title_edit).performClick();
        // Row 1 in manage mode is group 5, 饮品八五折, as the confirmation text shows.
        rowView((ListView) list.findViewById(R.id.list_view), 1).performClick();
        list.findViewById(R.id.delete).performClick();
        assertTrue(waitForDialogText().contains("1 项子项吗？此操作不可逆。\n饮品八五折。"));
        dialogClick(R.id.ok);

        // Waiting for the title to read 管理 again marks the end of the background delete.
        waitFor(() -> "管理".equals(text(list.getWindow().getDecorView(), R.id.title_edit)));
        assertEquals(3, ((ListView) list.findViewById(R.id.list_view)).getCount());
        assertNull(group(5));
        // Dish 24 keeps group 4 in groups and its require list, so deleting combo 5 touches
        // nothing else on the dish.
        assertEquals("[4]", dish(24).getJSONArray("groups").toString());
        assertEquals("[1]", dish(24).getJSONArray("require").toString());
    }

    // ---- failures ---------------------------------------------------------------------------

    @Test
    public void aFailedSaveOffersARetry() {
        MeFragmentCategory list = open("品类", MeFragmentCategory.class);
        // Row 2 is 主食; renaming it to 热菜 clashes with row 1.
        rowView((ListView) list.findViewById(R.id.list_view), 2).findViewById(R.id.base).performClick();
        MeFragmentCategoryEdit edit = next(MeFragmentCategoryEdit.class);
        edit.findViewById(R.id.name_layout).performClick();
        input("热菜");
        edit.findViewById(R.id.title_edit).performClick();
        String message = waitForDialogText();
        // The failure dialog joins a generic "保存失败" with the server's own message.
        assertTrue(message, message.contains("保存失败") && message.contains("修改品类失败（品类名 热菜 与已有品类冲突）"));
        dialogClick(R.id.retry);
        // ShadowDialog.getShownDialogs() keeps every dialog ever shown, so two with a retry button
        // means the retry sent the save again and failed again.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.retry) != null).count() == 2);
    }

    @Test
    public void aNewCategoryWhosePictureFailedIsNotCreatedAgainOnRetry() throws Exception {
        devicePicture("dish.png");
        MeFragmentCategory list = open("品类", MeFragmentCategory.class);
        rowView((ListView) list.findViewById(R.id.list_view), 0).findViewById(R.id.base).performClick();
        MeFragmentCategoryEdit edit = next(MeFragmentCategoryEdit.class);
        edit.findViewById(R.id.name_layout).performClick();
        input("小吃");
        pickPicture(edit, edit.findViewById(R.id.image_layout));
        // Removing the file after picking but before saving makes the picture step fail while the
        // category itself is still created.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dish.png").delete());
        edit.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("保存失败"));
        // The category already exists with id 6 after the failure.
        assertEquals(6, category("小吃").getInt("id"));

        // Put the file back so the retry can upload it.
        devicePicture("dish.png");
        dialogClick(R.id.retry);
        assertTrue(waitForDialogText().contains("品类 小吃 保存成功"));
        // The retry uploads the picture; the test name states that no second 小吃 is created.
        assertArrayEquals(PNG, picture(category("小吃")));
    }

    @Test
    public void aSignedOutReplyLeadsToTheLoginScreen() {
        MeFragmentProperty list = open("属性", MeFragmentProperty.class);
        list.findViewById(R.id.title_edit).performClick();
        // One group is ticked, so the delete below sends a request.
        rowView((ListView) list.findViewById(R.id.list_view), 0).performClick();
        // The test relies on this reset making the next request get a signed-out reply.
        server.reset();
        settle(300);
        // Resetting alone starts no screen; only a reply to a request may lead to login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        list.findViewById(R.id.delete).performClick();
        dialogClick(R.id.ok);
        waitForNext(LoginActivity.class);
        // The signed-out reply also clears the Waiter session.
        assertFalse(Waiter.getInstance().isLoggedIn());
    }

    // ---- rules underneath -------------------------------------------------------------------

    @Test
    public void theEditorsSeeAChangeOnlyWhenAValueDiffers() throws Exception {
        // Two blank edits, id -1 with no name or picture, compare equal.
        assertEquals(new CategoryInEdit(-1, null, null), new CategoryInEdit(-1, null, null));
        Category hot = new Category(1, "热菜", "http://x/pic/a");
        // Two edits taken from the same category start equal.
        CategoryInEdit old = hot.getCategoryInEdit(), now = hot.getCategoryInEdit();
        assertEquals(old, now);
        now.setImage("/sdcard/Pictures/b.png");
        assertNotEquals(old, now);
        // Putting the URL back restores the picture, but "热菜 " still differs from "热菜": names are
        // compared exactly, with no trimming.
        now.setImage("http://x/pic/a");
        now.setName("热菜 ");
        assertNotEquals(old, now);

        // Group.constructGroup picks the subclass from "type"; a "property" group is cast to
        // Property.
        Property spicy = (Property) Group.constructGroup(new JSONObject("{\"id\":1,\"type\":\"property\",\"name\":\"辣度\","
                + "\"remark\":\"川菜\",\"belong_to\":[],\"content\":[{\"name\":\"不辣\",\"price\":0},{\"name\":\"特辣\",\"price\":2}]}"));
        PropertyInEdit before = new PropertyInEdit(spicy), after = new PropertyInEdit(spicy);
        assertEquals(before, after);
        // With two options, beTop(1) swaps them; doing it again puts 不辣 back first and the edits
        // match again.
        after.beTop(1);
        assertNotEquals(before, after);
        after.beTop(1);
        assertEquals(before, after);
        after.edit(1, new PropertyContent("特辣", 3));
        assertNotEquals(before, after);
        // The price goes back to 2 but the delete keeps the edits apart.
        after.edit(1, new PropertyContent("特辣", 2));
        after.delete(0);
        assertNotEquals(before, after);
        // A fresh edit of spicy still has two options, so deleting from after did not change
        // spicy.
        assertEquals(2, new PropertyInEdit(spicy).getContent().size());
        PropertyInEdit blank = new PropertyInEdit();
        assertEquals(new PropertyInEdit(), blank);
        // ableToBeUploaded() names the first missing field: 名称 while the name is empty, then 选项
        // once only the options are missing.
        assertEquals("名称", blank.ableToBeUploaded());
        blank.setName("甜度");
        assertEquals("选项", blank.ableToBeUploaded());

        Group drinks = Group.constructGroup(new JSONObject("{\"id\":5,\"type\":\"discount_combo\",\"name\":\"饮品八五折\","
                + "\"remark\":\"\",\"discount\":8500,\"belong_to\":[],\"content\":[21,22]}"));
        ComboInEdit combo = new ComboInEdit(drinks);
        assertEquals(new ComboInEdit(drinks), combo);
        // Same dish ids in a new order count as a change: the content is compared in order.
        combo.setContent(new ArrayList<>(Arrays.asList(22, 21)));
        assertNotEquals(new ComboInEdit(drinks), combo);
    }

    @Test
    public void anUntouchedEditorClosesAndAChangedOneAsksFirst() {
        // A blank editor with nothing changed closes at once on back.
        MeFragmentPropertyEdit untouched = Robolectric.buildActivity(MeFragmentPropertyEdit.class).setup().get();
        untouched.findViewById(R.id.title_back).performClick();
        assertTrue(untouched.isFinishing());

        MeFragmentPropertyEdit changed = Robolectric.buildActivity(MeFragmentPropertyEdit.class).setup().get();
        changed.findViewById(R.id.name_layout).performClick();
        input("甜度");
        // Once a name is typed, back keeps the screen open and asks through a two-choice dialog
        // first.
        changed.findViewById(R.id.title_back).performClick();
        assertFalse(changed.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TwoChoiceCloseDialog);
        assertTrue(waitForDialogText().contains("您已经对属性组进行了修改"));
        // Saving from the same screen is still refused, because the group has no options.
        changed.findViewById(R.id.title_edit).performClick();
        assertTrue(waitForDialogText().contains("选项 尚未填写完成"));
    }

    @Test
    public void theCategoryOrderFollowsTheSortListAndDeletesReachEveryList() {
        Category hot = new Category(1, "热菜", (String) null), staple = new Category(2, "主食", (String) null),
                cold = new Category(3, "凉菜", (String) null);
        CalterexWaiterApplication.allCategories = new ArrayList<>(Arrays.asList(hot, staple, cold));
        // ALL_SET sits at index 0 with id -1 and is never moved by the sort.
        CalterexWaiterApplication.allCategories.add(0, new Category(CategoryType.ALL_SET));
        CalterexWaiterApplication.sortCategories = new ArrayList<>(Arrays.asList(cold, hot, staple));
        // allCategories keeps -1 first and takes the sort order after it; existentCategories holds
        // the same real categories without it.
        CalterexWaiterApplication.updateCategoriesOrder();
        assertEquals(Arrays.asList(-1, 3, 1, 2), ids(CalterexWaiterApplication.allCategories));
        assertEquals(Arrays.asList(3, 1, 2), ids(CalterexWaiterApplication.existentCategories));

        CalterexWaiterApplication.subMealCategories = new ArrayList<>(CalterexWaiterApplication.sortCategories);
        // Id 9 matches nothing and is ignored; 1 and 2 are removed from every list,
        // subMealCategories included.
        CalterexWaiterApplication.deleteCategories(new ArrayList<>(Arrays.asList(1, 2, 9)));
        assertEquals(Arrays.asList(-1, 3), ids(CalterexWaiterApplication.allCategories));
        assertEquals(Arrays.asList(3), ids(CalterexWaiterApplication.sortCategories));
        assertEquals(Arrays.asList(3), ids(CalterexWaiterApplication.existentCategories));
        assertEquals(Arrays.asList(3), ids(CalterexWaiterApplication.subMealCategories));

        // A fresh sort list of new objects, so the sort screen below starts from a known order.
        CalterexWaiterApplication.sortCategories = new ArrayList<>(Arrays.asList(new Category(3, "凉菜", (String) null),
                new Category(1, "热菜", (String) null), new Category(2, "主食", (String) null)));
        MeFragmentCategorySort sort = Robolectric.buildActivity(MeFragmentCategorySort.class).setup().get();
        RecyclerView rows = sort.findViewById(R.id.recycler_view);
        drag(rows, 0, 1);
        // Each drag updates sortCategories at once, before any save.
        assertEquals(Arrays.asList(1, 3, 2), ids(CalterexWaiterApplication.sortCategories));
        // Dragging back restores 3, 1, 2, so back finds no change and closes without asking.
        drag(rows, 1, 0);
        sort.findViewById(R.id.title_back).performClick();
        assertTrue("moving back and forth is no change", sort.isFinishing());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** From the app's start: the 我 tab, then the row with this title, and its data loaded. */
    private <T extends Activity> T open(String row, Class<T> screen) {
        // startLoggedIn() gives the main screen with a signed-in waiter; the 我 tab then shows its
        // entry list.
        NewMainActivity main = startLoggedIn();
        main.findViewById(R.id.tab_me).performClick();
        ListView rows = main.findViewById(R.id.me_container).findViewById(R.id.list_view);
        for (int i = 0; i < rows.getCount(); i++) {
            // Items of this list are maps whose "title" is the row's label.
            if (row.equals(((Map<?, ?>) rows.getItemAtPosition(i)).get("title"))) {
                rows.performItemClick(null, i, i);
            }
        }
        T opened = next(screen);
        // The menu load runs in the background with a loading dialog shown; wait until it
        // succeeded and that dialog is gone.
        waitFor(() -> CalterexWaiterApplication.MENU_STATE == MenuState.SUCCESS && !(ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        return opened;
    }

    private <T extends Activity> ActivityController<T> nextScreen(Class<T> type) {
        // getNextStartedActivity() takes the intent off the queue, so each screen is consumed
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), type), intent.getComponent());
        // Built with the real intent so the screen sees the extras it was started with.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of a closed screen back to the screen that started it. */
    private static void returnTo(Activity caller, Activity child) {
        // The child must already have set its result and finished; otherwise there is nothing to
        // hand back.
        assertTrue(child.isFinishing());
        // receiveResult() finds the request that started the child by its intent and calls the
        // caller's onActivityResult.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static View rowView(ListView list, int position) {
        // A fresh row view from the adapter with no view to reuse; clicking it runs the listeners
        // the adapter sets for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void devicePicture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Writing replaces any file of the same name, so calling this again restores a deleted
        // picture.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(PNG);
        }
    }

    /** Taps the trigger, chooses the first picture in the picker and hands the choice back. */
    private void pickPicture(Activity screen, View trigger) {
        trigger.performClick();
        PhotoPickerActivity picker = next(PhotoPickerActivity.class);
        // The picker's first ListView is its picture list; item 0 is the first picture found.
        find(picker.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        returnTo(screen, picker);
    }

    /** Long-presses the drag handle of row from and moves it down or up to row to. */
    private static void drag(RecyclerView rows, int from, int to) {
        // Lets pending layout finish so the row positions below are final.
        settle(300);
        // Paused frames advance only with the looper idling below, in 16 ms steps, so the drag
        // animation runs as time is advanced.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        View handle = rows.getChildAt(from).findViewById(R.id.drag_handle);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        rows.getLocationInWindow(origin);
        // Touch point is the centre of the handle, relative to the RecyclerView that receives the
        // events.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Row pitch times the rows to move plus 0.2 in the same direction: with a 100 px pitch, 0
        // to 2 gives 100 × 2.2 = 220 and 1 to 0 gives 100 × −1.2 = −120, slightly past the target
        // slot.
        float distance = (rows.getChildAt(1).getTop() - rows.getChildAt(0).getTop()) * (to - from + Math.signum(to - from) * 0.2f);
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding one second passes the long-press timeout, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Twenty equal steps with time between them, so each move is seen as a frame of the drag.
        for (int i = 1; i <= 20; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + distance * i / 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
        // Time for the drop animation before frames run freely again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static <V extends View> V find(View root, Class<V> type) {
        // Depth first, the root itself included; returns the first match or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog dialog() {
        // Loading dialogs are skipped, so this waits for the dialog that asks or reports
        // something.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog));
        return ShadowDialog.getLatestDialog();
    }

    private static void dialogClick(int id) {
        dialog().findViewById(id).performClick();
    }

    /** Types into the open input dialog and confirms. */
    private static void input(String text) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
    }

    /** Fills the option dialog with "name:price" and confirms. */
    private static void option(String nameAndPrice) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.name_edit_text)).setText(nameAndPrice.split(":")[0]);
        ((EditText) dialog.findViewById(R.id.price_edit_text)).setText(nameAndPrice.split(":")[1]);
        dialog.findViewById(R.id.ok).performClick();
    }

    private static JSONObject category(String name) throws Exception {
        return find(new JSONObject(server.menu()).getJSONArray("categories"), "name", name);
    }

    private static JSONObject group(int id) throws Exception {
        // getString() turns the numeric id into text, so id 7 is matched as "7".
        return find(new JSONObject(server.menu()).getJSONArray("groups"), "id", String.valueOf(id));
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            // getString() throws when an entry has no such key; the first match wins.
            if (value.equals(array.getJSONObject(i).getString(key))) return array.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject dish(int id) throws Exception {
        JSONArray categories = new JSONObject(server.menu()).getJSONArray("categories");
        JSONObject found = null;
        // Stops at the first category whose dishes hold the id; null when none does.
        for (int i = 0; i < categories.length() && found == null; i++) {
            found = find(categories.getJSONObject(i).getJSONArray("dishes"), "id", String.valueOf(id));
        }
        return found;
    }

    private static byte[] picture(JSONObject category) throws Exception {
        String url = category.getString("pic");
        return server.pictures().get(url.substring(url.lastIndexOf('/') + 1));
    }

    private static java.util.List<Integer> ids(ArrayList<Category> categories) {
        java.util.List<Integer> ids = new ArrayList<>();
        for (Category category : categories) ids.add(category.getId());
        return ids;
    }
}

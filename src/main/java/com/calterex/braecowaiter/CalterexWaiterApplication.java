/*
 * Holds the app's process-wide state in static fields and sets up crash handling when the process
 * starts. Every screen reads and writes these fields directly: the server socket and its streams,
 * the menu categories, order and member lists with their paging counters, the cached fragments,
 * and assorted loading flags. Four category lists are kept in step. sortCategories is the ordered
 * source, allCategories may keep a leading ALL_SET entry, existentCategories is a full copy and
 * subMealCategories is a filtered copy. exit() and clearFragments() tear this state down.
 */
package com.calterex.braecowaiter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.calterex.braecowaiter.Controllers.Common.CrashActivity;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Controllers.Me.MeFragment;
import com.calterex.braecowaiter.Controllers.Message.Order.MessageBookFragment;
import com.calterex.braecowaiter.Controllers.Message.Service.MessageServiceFragment;
import com.calterex.braecowaiter.Controllers.Message.Service.MessageServiceFragmentRecyclerViewAdapter;
import com.calterex.braecowaiter.Controllers.Service.Menu.ServiceMenuFragment;
import com.calterex.braecowaiter.Controllers.Service.Order.ServiceRecordFragment;
import com.calterex.braecowaiter.Controllers.Service.Vip.ServiceVipFragment;
import com.calterex.braecowaiter.Enums.CategoryType;
import com.calterex.braecowaiter.Enums.GiveOrderState;
import com.calterex.braecowaiter.Enums.MenuState;
import com.calterex.braecowaiter.Model.ActivityCollector;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.Group;
import com.calterex.braecowaiter.Model.Order;
import com.calterex.braecowaiter.Model.Preorder;
import com.calterex.braecowaiter.Model.Printer;
import com.calterex.braecowaiter.Model.Property;
import com.calterex.braecowaiter.Model.Service;
import com.calterex.braecowaiter.Model.Table;
import com.calterex.braecowaiter.Model.Takeaway;
import com.calterex.braecowaiter.Model.Vip;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@SuppressWarnings("all")
public class CalterexWaiterApplication extends Application {
	
    /**
     * Set only in onCreate, so getAppContext returns null if it is called before the Application
     * has been created.
     */
    private static Context mContext;
    public static String certificate = "YOUR_CERTIFICATE";
    public static String version = "3.0.9";
    public static int size = 0;

    /**
     * The application context is stored first so the crash reporter below is initialised with it.
     * Uncaught crashes show CrashActivity, and restarting from that screen opens NewMainActivity.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        CustomActivityOnCrash.install(this);
        CustomActivityOnCrash.setErrorActivityClass(CrashActivity.class);
        CustomActivityOnCrash.setRestartActivityClass(NewMainActivity.class);
        CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);
    }

    //获取全局上下文
    public static Context getAppContext() {
        return mContext;
    }

    //全局函数
    public static void writePreferenceString(Context context, String key, String value) {
        // All values written here go to the private "VALUE" preferences file. commit writes
        // synchronously and its success flag is ignored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("VALUE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value).commit();
    }

    /**
     * Drops the socket reference without closing it, interrupts the main activity's worker thread
     * if there is one, finishes every collected activity, then ends the process. If any step
     * throws, the exception is only printed and System.exit is skipped.
     */
    public static void exit() {
        try {
            socket = null;
            if (NewMainActivity.newThread != null)
                NewMainActivity.newThread.interrupt();
            CalterexWaiterUtils.log("Finish All Activity: " + ActivityCollector.count());
            ActivityCollector.finishAll();
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only requests a collection; the JVM may ignore it.
        System.gc();
    }

    /**
     * Runs onDestroy directly on each of the six cached fragments, swallowing a
     * NullPointerException from a fragment that is not fully set up. Each field is then nulled so
     * the static no longer holds that fragment.
     */
    public static void clearFragments() {
        if (messageBookFragment != null) {
            try {
                messageBookFragment.onDestroy();
            } catch (NullPointerException e) {
            }
        }
        messageBookFragment = null;
        if (messageServiceFragment != null) {
            try {
                messageServiceFragment.onDestroy();
            } catch (NullPointerException e) {
            }
        }
        messageServiceFragment = null;
        if (serviceMenuFragment != null) {
            try {
                serviceMenuFragment.onDestroy();
            } catch (NullPointerException e) {
            }
        }
        serviceMenuFragment = null;
        if (serviceVipFragment != null) {
            try {
                serviceVipFragment.onDestroy();
            } catch (NullPointerException e) {
            }
        }
        serviceVipFragment = null;
        if (serviceRecordFragment != null) {
            try {
                serviceRecordFragment.onDestroy();
            } catch (NullPointerException e) {
            }
        }
        serviceRecordFragment = null;
        if (meFragment != null) {
            try {
                meFragment.onDestroy();
            } catch (NullPointerException e) {
            }
        }
        meFragment = null;
    }

    /**
     * Rebuilds the derived lists from sortCategories. Example: allCategories [ALL_SET, A, B] with
     * sortCategories [B, C] becomes [ALL_SET, B, C]; if the first entry is not ALL_SET, the result
     * is just [B, C]. An empty allCategories stays empty. existentCategories is always replaced by
     * a full copy, and subMealCategories keeps only the categories flagged for set-group sub-meal
     * settings.
     */
    public static void updateCategoriesOrder() {
        if (allCategories.size() > 0) {
            if (CategoryType.ALL_SET.equals(allCategories.get(0).getCategoryType())) {
                ArrayList<Category> newAllCategories = new ArrayList<>();
                newAllCategories.add(allCategories.get(0));
                // A new list is assigned here rather than trimming the old one, so anyone still
                // holding the previous allCategories reference keeps its old contents.
                allCategories = newAllCategories;
            } else {
                allCategories.clear();
            }
            for (Category category: sortCategories) {
                allCategories.add(category);
            }
        }
        existentCategories = new ArrayList<>();
        for (Category category: sortCategories) {
            existentCategories.add(category);
        }
        subMealCategories = new ArrayList<>();
        for (Category category: sortCategories) {
            if (category.isShownInSetGroupSubMealSettings()) {
                subMealCategories.add(category);
            }
        }
    }

    /**
     * Appends the same object to all four lists with no filtering, so allCategories,
     * sortCategories and subMealCategories must already be non-null.
     */
    public static void addCategory(Category category) {
        allCategories.add(category);
        sortCategories.add(category);
        existentCategories.add(category);
        subMealCategories.add(category);
    }

    /**
     * Works in two passes. It first marks the first category in allCategories matching each id by
     * setting its id to Integer.MIN_VALUE. It then sweeps all four lists for that marker. Removal
     * from the other lists relies on them holding the same Category objects. Ids with no match,
     * and categories missing from allCategories, are left untouched.
     */
    public static void deleteCategories(ArrayList<Integer> ids) {
        for (Integer id : ids) {
            for (Category category : allCategories) {
                if (category.getId() == id) {
                    // Integer.MIN_VALUE serves as the deletion marker, so a real category with
                    // that id would also be removed.
                    category.setId(Integer.MIN_VALUE);
                    break;
                }
            }
        }
        for (int i = 0; i < allCategories.size(); i++) {
            // After a removal, i is stepped back so the element that shifted into slot i is tested
            // too. For example, [X, X] with both marked removes index 0, and the check returns to
            // index 0 and removes the second.
            if (allCategories.get(i).getId() == Integer.MIN_VALUE)
                allCategories.remove(i--);
        }
        for (int i = 0; i < sortCategories.size(); i++) {
            if (sortCategories.get(i).getId() == Integer.MIN_VALUE)
                sortCategories.remove(i--);
        }
        for (int i = 0; i < existentCategories.size(); i++) {
            if (existentCategories.get(i).getId() == Integer.MIN_VALUE)
                existentCategories.remove(i--);
        }
        for (int i = 0; i < subMealCategories.size(); i++) {
            if (subMealCategories.get(i).getId() == Integer.MIN_VALUE)
                subMealCategories.remove(i--);
        }
    }

    public static final boolean GO_WITH_OLD_ACTIVITY = false;
    public static List<Map<String, Object>> mSettingMenu;
    public static List<Map<String, Object>> mButton;
    public static List<Map<String, Object>> mMenu;
    public static NewMainActivity.SocketHandler mSocketHandler;
    public static MessageServiceFragmentRecyclerViewAdapter messageServiceFragmentRecyclerViewAdapter;

    public static Printer modifyingPrinter;

    /**
     * Shared connection state for the server link. exit() clears socket, but these fields are
     * otherwise read and written by other code.
     */
    public static Boolean socketIsConnected = false;
    public static Socket socket = null;
    public static PrintWriter printWriterOut = null;
    public static BufferedReader bufferedReaderIn = null;
    public static String sid = "";


    public static JSONArray json;
    public static int compatible = -1;
    /**
     * Seven slots each, one per member level, holding the experience threshold and the discount
     * respectively.
     */
    public static int[] ladderExp = new int[7]; //会员等级经验值
    public static int[] ladderDiscount = new int[7]; //会员等级折扣

    public static GiveOrderState giveOrderState = GiveOrderState.NONE;

    public static ArrayList<Category> allCategories = null;
    public static ArrayList<Category> sortCategories = null;
    public static ArrayList<Category> subMealCategories = null;
    /**
     * Unlike the other category lists, this one starts empty instead of null, so it can be
     * iterated before the menu loads.
     */
    public static ArrayList<Category> existentCategories = new ArrayList<>();
    public static LinkedHashMap<Integer, Property> properties = null;
    public static LinkedHashMap<Integer, Group> combos = null;

    public static List<Map<String, Object>> allOrder = new ArrayList<>();
    public static List<Map<String, Object>> all = new ArrayList<>();
    public static List<Map<String, Object>> detail = new ArrayList<>();
    public static List<Map<String, Object>> use = new ArrayList<>();

    public static ArrayList<Order> currentOrders = new ArrayList<>();
    public static ArrayList<Takeaway> currentTakeaways = new ArrayList<>();
    public static ArrayList<Preorder> currentPreorders = new ArrayList<>();
    //挂起的外卖订单
    public static ArrayList<Order> suspendedTakeaway = new ArrayList<>();

    //服务呼叫列表
    public static ArrayList<Service> services = new ArrayList<>();

    //会员列表
    public static ArrayList<Vip> vips = new ArrayList<>();
    /**
     * maxVips holds the total reported for paging, and currentVipsPage counts pages from 1.
     */
    public static int maxVips;
    public static int currentVipsPage = 1;

    //打印机信息列表
    public static ArrayList<Printer> printers = null;

    //桌台信息列表
    public static ArrayList<Table> tables = null;

    public static ArrayList<Order> todayOrders = new ArrayList<>();
    /**
     * Paging for today's orders mirrors the member paging above, with pages starting at 1.
     */
    public static int maxTodayOrders;
    public static int todayOrdersPage = 1;

    public static ArrayList<Order> dayOrders = new ArrayList<>();
    /**
     * The same paging scheme, applied to orders for a chosen day.
     */
    public static int maxDayOrders;
    public static int dayOrdersPage = 1;

    // 退款流程中待退款的Order
    public static Order refundOrder = null;

    /**
     * Remembered tab and sub-tab positions; the service choice starts at 1 and the others at 0.
     */
    public static int nowParentChoice = 0;
    public static int lastMessageChoice = 0;
    public static int lastServiceChoice = 1;

    /**
     * Cached fragment instances that clearFragments() destroys and nulls.
     */
    public static MessageBookFragment messageBookFragment = null;
    public static MessageServiceFragment messageServiceFragment = null;
    public static ServiceMenuFragment serviceMenuFragment = null;
    public static ServiceVipFragment serviceVipFragment = null;
    public static ServiceRecordFragment serviceRecordFragment = null;
    public static MeFragment meFragment = null;

    /**
     * Indexes into this array and categoryTotals must stay below CalterexWaiterUtils.MAX_CATEGORY.
     */
    public static int[] categoryCounts = new int[CalterexWaiterUtils.MAX_CATEGORY];
    /**
     * Same length as categoryCounts, so one category index addresses both arrays.
     */
    public static int[] categoryTotals = new int[CalterexWaiterUtils.MAX_CATEGORY];

    /**
     * Each entry pairs one meal's data map with an Integer.
     */
    public static ArrayList<Pair<Map<String, Object>, Integer>> orderedMealsPair = new ArrayList<>();

    public static boolean hasNewerVersion = false;

    public static boolean DATA_STATICS_FINISH = false;

    public static boolean JUST_GIVE_ORDER = false;
    public static ArrayList<String> shopTimes;
    /**
     * Three date slots, all -1 until a date is chosen; selectedWeek and selectedMonth below also
     * start at -1.
     */
    public static int[] selectedDate = {-1, -1, -1};
    public static int ME_FRAGMENT_DATA_TASK_NUM = 0;
    public static int ME_FRAGMENT_VIP_DISCOUNT_TASK_NUM = 0;
    public static boolean ME_FRAGMENT_SHOP_PICTURE_UPDATE_CHANGE = false;

    /**
     * Menu loading is tracked both by these three flags and by MENU_STATE, which starts at
     * LOADING.
     */
    public static boolean LOADING_MENU = false;
    public static boolean LOADED_MENU = false;
    public static boolean LOAD_MENU_FAIL = false;
    public static MenuState MENU_STATE = MenuState.LOADING;

    public static int selectedWeek = -1;
    public static int selectedMonth = -1;

}

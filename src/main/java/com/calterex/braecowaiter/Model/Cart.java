/*
 * Holds the app's single cart in two linked views: mealsInCart keeps one MealInCart entry per
 * distinct item with its unit count, while mealsInMenu keeps one stack per menu row with a
 * reference pushed for each unit. The add and delete methods come in pairs, one indexed by cart
 * position and one by menu row. Each keeps both views, the per-category counts, the total size and
 * the limit counters in step. Every change calls resetValues() so getPrice() recomputes the cached
 * totals. reset() must run before the first change, because it creates the menu stacks and the
 * limits map.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.Enums.DCType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;

public class Cart {
    private static ArrayList<Stack<MealInCart>> mealsInMenu;
    private static ArrayList<MealInCart> mealsInCart = new ArrayList<>();
    /**
     * Units per category id, seeded with 0 for every category by reset() or clear(). The add and
     * delete methods unbox the stored value, so an unseeded id throws NullPointerException.
     */
    private static HashMap<Integer, Integer> mealsNumberInCategory = new HashMap<>();
    /**
     * Double.MAX_VALUE marks these four totals as stale; getPrice() fills them and resetValues()
     * marks them stale again.
     */
    private static double price = Double.MAX_VALUE;
    private static double half = Double.MAX_VALUE;
    private static double sale = Double.MAX_VALUE;
    private static double discount = Double.MAX_VALUE;
    private static Cart ourInstance = new Cart();
    /**
     * Per meal id, the units of a LIMIT meal in the cart against that meal's cap.
     */
    private HashMap<Integer, LimitId> limits;
    private int size = 0; // mealsInCart.size() is not the total number of meal

    private Cart() {
    }

    /**
     * p indexes mealsInCart. For a LIMIT meal the first unit creates a counter at 1, and later
     * units raise it until it equals the limit. With a limit of 2, the third call returns -1 and
     * changes nothing; otherwise the entry's add() result is returned.
     */
    public int addMealInCart(int p) {
        if (DCType.LIMIT.equals(mealsInCart.get(p).getDcType())) {
            // check limit first
            int id = mealsInCart.get(p).getId();
            int limit = mealsInCart.get(p).getLimit();
            if (limits.containsKey(id)) {
                if (limits.get(id).now == limit) {
                    return -1;
                } else {
                    limits.get(id).now++;
                }
            } else {
                limits.put(id, new LimitId(mealsInCart.get(p).getLimit(), 1));
            }
        }

        size++;
        int add = mealsInCart.get(p).add();

        // add to menu
        mealsInMenu.get(Menu.getInstance().getPositionFromId(mealsInCart.get(p).getId(), mealsInCart.get(p).getCategoryId())).push(mealsInCart.get(p));

        mealsNumberInCategory.put(mealsInCart.get(p).getCategoryId(), mealsNumberInCategory.get(mealsInCart.get(p).getCategoryId()) + 1);


        resetValues();
        return add;
    }

    /**
     * Undoes one unit of the entry at p in every view. When reduce() leaves 0 the entry is removed
     * from mealsInCart, so later indexes shift down by one.
     */
    public int deleteMealInCart(int p) {
        if (DCType.LIMIT.equals(mealsInCart.get(p).getDcType())) {
            int id = mealsInCart.get(p).getId();
            if (limits.containsKey(id)) {
                limits.get(id).now--;
            }
        }

        size--;
        mealsNumberInCategory.put(mealsInCart.get(p).getCategoryId(),
                mealsNumberInCategory.get(mealsInCart.get(p).getCategoryId()) - 1);
        int left = mealsInCart.get(p).reduce();
        int position = Menu.getInstance().getPositionFromId(mealsInCart.get(p).getId(), mealsInCart.get(p).getCategoryId());
        // Scans from the top of the stack, so the most recently pushed equal unit is the one
        // removed.
        for (int i = mealsInMenu.get(position).size() - 1; i >= 0; i--) {
            if (mealsInMenu.get(position).get(i).equals(mealsInCart.get(p))) {
                mealsInMenu.get(position).remove(i);
                break;
            }
        }
        if (left == 0) {
            mealsInCart.remove(p);
        }
        resetValues();
        return left;
    }

    /**
     * p is a menu row, and the limit check works as in addMealInCart. If an equal entry is already
     * in mealsInCart, its add() result is returned and the given object only goes on the stack.
     * Otherwise the object joins mealsInCart and 1 is returned.
     */
    public int addMealInMenu(int p, MealInCart meal) {
        if (DCType.LIMIT.equals(meal.getDcType())) {
            //check limit first
            int id = meal.getId();
            int limit = meal.getLimit();
            if (limits.containsKey(id)) {
                if (limits.get(id).now == limit) {
                    return -1;
                } else {
                    limits.get(id).now++;
                }
            } else {
                limits.put(id, new LimitId(meal.getLimit(), 1));
            }
        }

        size++;
        mealsInMenu.get(p).push(meal);
        mealsNumberInCategory.put(meal.getCategoryId(), mealsNumberInCategory.get(meal.getCategoryId()) + 1);
        boolean exist = false;
        int sum = 1;
        for (MealInCart m : mealsInCart) {
            if (m.equals(meal)) {
                sum = m.add();
                exist = true;
                break;
            }
        }
        if (!exist) {
            mealsInCart.add(meal);
        }
        resetValues();
        return sum;
    }

    /**
     * The stack at p must not be empty, or peek() throws EmptyStackException. Returns the units
     * left on that row after the pop.
     */
    public int deleteMealInMenu(int p) {
        size--;
        MealInCart meal = mealsInMenu.get(p).peek();
        if (DCType.LIMIT.equals(meal.getDcType())) {
            int id = meal.getId();
            if (limits.containsKey(id)) {
                limits.get(id).now--;
            }
        }
        mealsNumberInCategory.put(meal.getCategoryId(), mealsNumberInCategory.get(meal.getCategoryId()) - 1);
        for (int i = 0; i < mealsInCart.size(); i++) {
            if (mealsInCart.get(i).equals(meal)) {
                if (mealsInCart.get(i).reduce() == 0) {
                    mealsInCart.remove(i);
                }
                break;
            }
        }
        mealsInMenu.get(p).pop();
        resetValues();
        return mealsInMenu.get(p).size();
    }

    public double getPrice() {
        // Every entry adds its unit price times its count, using getNoDiscountPrice() when the
        // order has no discount. DISCOUNT and SALE entries also add to their own totals. HALF
        // entries list one price per unit under their meal id.
        if (price == Double.MAX_VALUE) {
            price = 0;
            Cart.half = 0;
            sale = 0;
            discount = 0;

            HashMap<Integer, ArrayList<Double>> halfMealPrices = new HashMap<>();
            for (int i = 0; i < mealsInCart.size(); i++) {
                int sum = mealsInCart.get(i).getSum();
                switch (mealsInCart.get(i).getDcType()) {
                    case HALF:
                        int id = mealsInCart.get(i).getId();
                        if (halfMealPrices.containsKey(id)) {
                            for (int j = 0; j < sum; j++) {
                                halfMealPrices.get(id).add(mealsInCart.get(i).getPrice());
                            }
                        } else {
                            ArrayList<Double> halfMealPrice = new ArrayList<>();
                            for (int j = 0; j < sum; j++) {
                                halfMealPrice.add(mealsInCart.get(i).getPrice());
                            }
                            halfMealPrices.put(mealsInCart.get(i).getId(), halfMealPrice);
                        }
                        break;
                    case DISCOUNT:
                        discount += mealsInCart.get(i).getDiscount() * sum;
                        break;
                    case SALE:
                        sale += mealsInCart.get(i).getSale() * sum;
                        break;
                }
                price += (Waiter.getInstance().isOrderHasDiscount() ? mealsInCart.get(i).getPrice() : mealsInCart.get(i).getNoDiscountPrice()) * sum;
            }

            // For a meal id whose units cost 10, 10 and 12, the sorted list gives halfNum 1, so 5
            // goes to half and comes off the price.
            if (Waiter.getInstance().isOrderHasDiscount()) {
                for (ArrayList<Double> halfMealPrice : halfMealPrices.values()) {
                    Collections.sort(halfMealPrice, new Comparator<Double>() {
                        @Override
                        public int compare(Double lhs, Double rhs) {
                            return lhs.compareTo(rhs);
                        }
                    });
                    // the cheaper half of each meal's portions costs half price
                    int halfNum = halfMealPrice.size() / 2;
                    double groupHalf = 0;
                    for (int i = 0; i < halfNum; i++) {
                        groupHalf += halfMealPrice.get(i) / 2;
                    }
                    Cart.half += groupHalf;
                    price -= groupHalf;
                }
            }
        }

        return price;
    }

    public int size() {
        return size;
    }

    public int cartSize() {
        return mealsInCart.size();
    }

    public MealInCart getMealInCart(int p) {
        return mealsInCart.get(p);
    }

    public int getMealsNumberFromCategoryId(int id) {
        return mealsNumberInCategory.get(id);
    }

    /**
     * Rebuilds the stacks to the current menu size, so it must run after the menu changes length;
     * clear() keeps the existing stacks.
     */
    public void reset() {
        mealsInMenu = new ArrayList<>();
        for (int i = 0; i < Menu.getInstance().size(); i++) {
            mealsInMenu.add(new Stack<MealInCart>());
        }

        mealsInCart.clear();

        mealsNumberInCategory.clear();
        for (Category category : CalterexWaiterApplication.allCategories) {
            mealsNumberInCategory.put(category.getId(), 0);
        }

        limits = new HashMap<>();

        size = 0;

        resetValues();
    }

    public void clear() {
        for (Stack<MealInCart> mealInCarts : mealsInMenu) {
            mealInCarts.clear();
        }
        mealsInCart.clear();
        mealsNumberInCategory.clear();
        for (Category category : CalterexWaiterApplication.allCategories) {
            mealsNumberInCategory.put(category.getId(), 0);
        }
        limits.clear();
        size = 0;
        resetValues();
    }

    /**
     * After a sort has moved the menu's rows, puts every unit back on its meal's new row.
     */
    public void resetMenuPositions() {
        // Emptying every row first keeps units from being counted twice when each entry is pushed
        // again, once per unit of getSum().
        for (Stack<MealInCart> mealInCarts : mealsInMenu) {
            mealInCarts.clear();
        }
        for (MealInCart meal : mealsInCart) {
            for (int i = 0; i < meal.getSum(); i++) {
                mealsInMenu.get(Menu.getInstance().getPositionFromId(meal.getId(), meal.getCategoryId())).push(meal);
            }
        }
    }

    public void resetValues() {
        price = Double.MAX_VALUE;
        half = Double.MAX_VALUE;
        sale = Double.MAX_VALUE;
        discount = Double.MAX_VALUE;
    }

    /**
     * True for a LIMIT meal whose cap is zero or below, or whose counter has reached the cap. A
     * LIMIT meal with no counter yet and a positive cap is not at its limit.
     */
    public boolean isMeetLimit(Meal meal) {
        return DCType.LIMIT.equals(meal.getDcType()) &&
                (meal.getLimit() <= 0 ||
                        (limits.containsKey(meal.getId()) &&
                                limits.get(meal.getId()).now >= limits.get(meal.getId()).limit));
    }

    /**
     * On JSONException the stack trace is printed and the entries already added are returned.
     */
    public String getContentString() {
        JSONArray content = new JSONArray();
        try {
            for (int i = 0; i < cartSize(); i++) {
                content.put(i, mealsInCart.get(i).getJsonObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * The half, sale and discount getters return Double.MAX_VALUE until getPrice() has run since
     * the last change.
     */
    public double getHalf() {
        return half;
    }

    public double getSale() {
        return sale;
    }

    public double getDiscount() {
        return discount;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int getMealSizeInMenu(int p) {
        return mealsInMenu.get(p).size();
    }

    public ArrayList<MealInCart> getMeals() {
        return mealsInCart;
    }

    /**
     * Replaces only the entry list; the stacks, category counts, size and limit counters are left
     * as they were.
     */
    public void setMeals(ArrayList<MealInCart> meals) {
        mealsInCart = meals;
    }

    public static Cart getInstance() {
        return ourInstance;
    }

    private class LimitId {
        public int limit;
        public int now;

        public LimitId(int limit, int now) {
            this.limit = limit;
            this.now = now;
        }
    }
}

/*
 * Holds the in-progress choice of sub-meals for one set meal, shared through a singleton whose
 * per-set state lives in static fields. reset(set) must run first: it resolves each of the set's
 * groups from the application combo map, keeps only available menu meals, and sizes parallel
 * arrays indexed by group position. addSubMealInSetMenu and deleteSubMealInSetMenu push and pop
 * picks on a stack per sub-meal while keeping a per-group count and a merged list of distinct
 * picks in step. readyForCreating checks required counts before createSet flattens the stacks into
 * a cart entry, and getPrice totals the picks according to the set's meal type.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Enums.MealType;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;
import java.util.Stack;

public class SetCart {
    //Meal of set in meal in cart
    private Meal set;
    //combos
    private static ArrayList<ArrayList<Stack<MealInCart>>> subMealsInSetMenu;
    private static ArrayList<ArrayList<Meal>> subMeals;
    /**
     * Per group, one entry per distinct pick; a repeated equal pick calls add() on the existing
     * entry instead of being appended again.
     */
    private static ArrayList<ArrayList<MealInCart>> diffSubMeals;
    private static int[] subMealNumbers;
    private static double[] discounts;
    private static double[] groupPrices;
    private static String[] names;
    /**
     * Required pick count per group; 0 marks a group with no limit, which every check below treats
     * as optional.
     */
    private static int[] maxSelectedNumber;
    private static int[] currentSelectedNumber;
    private static GroupType[] groupTypes;

    public void reset(Meal set) {
        this.set = set;
        //analyse combos
        int num = set.getGroups().size();

        maxSelectedNumber = new int[num];
        for (int i = 0; i < maxSelectedNumber.length; i++) {
            // require is read by group index, so it needs at least as many entries as there are
            // groups.
            maxSelectedNumber[i] = set.getRequire().get(i);
        }

        currentSelectedNumber = new int[num];
        for (int i = 0; i < currentSelectedNumber.length; i++) {
            currentSelectedNumber[i] = 0;
        }
        subMealsInSetMenu = new ArrayList<>();
        subMeals = new ArrayList<>();
        subMealNumbers = new int[num];
        discounts = new double[num];
        names = new String[num];
        groupPrices = new double[num];
        groupTypes = new GroupType[num];
        diffSubMeals = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            diffSubMeals.add(new ArrayList<MealInCart>());
        }
        //analyse combos in set menu
        for (int i = 0; i < num; i++) {
            // Group ids are looked up in the application combo map; any group type other than
            // DISCOUNT_COMBO is cast to StaticCombo below.
            Group group = CalterexWaiterApplication.combos.get(set.getGroups().get(i));
            ArrayList<Stack<MealInCart>> subMealsStack = new ArrayList<>();
            ArrayList<Meal> subMealsInACombo = new ArrayList<>();

            names[i] = group.getName();
            if (GroupType.DISCOUNT_COMBO.equals(group.getGroupType())) {
                DiscountCombo temp = (DiscountCombo) group;

                for (int j = 0; j < group.getContentSize(); j++) {
                    Meal m = Menu.getInstance().getMealFromId(temp.getContent().get(j));
                    // Meals missing from the menu or not available are dropped, so sub-meal
                    // indices count only the kept meals.
                    if (m != null && m.isAble()) {
                        subMealsInACombo.add(m);
                    }
                }
                // The stored discount is divided by 10000 to give a price multiplier; e.g. 8500
                // gives 0.85.
                discounts[i] = 1.0 * temp.getDiscount() / 10000.0;
                groupPrices[i] = 0;
                groupTypes[i] = GroupType.DISCOUNT_COMBO;
            } else {
                StaticCombo temp = (StaticCombo) group;

                for (int j = 0; j < group.getContentSize(); j++) {
                    Meal m = Menu.getInstance().getMealFromId(temp.getContent().get(j));
                    if (m != null && m.isAble()) {
                        subMealsInACombo.add(m);
                    }
                }

                // Static combos carry a fixed price per pick instead of a discount, so their
                // multiplier is a neutral 1.
                discounts[i] = 1;
                groupPrices[i] = temp.getPrice();
                groupTypes[i] = GroupType.STATIC_COMBO;
            }

            subMealNumbers[i] = subMealsInACombo.size();
            for (int j = 0; j < subMealNumbers[i]; j++) {
                subMealsStack.add(new Stack<MealInCart>());
            }

            subMeals.add(subMealsInACombo);
            subMealsInSetMenu.add(subMealsStack);
        }
    }

    public ArrayList<Meal> getSubMealsForAGroup(int position) {
        return subMeals.get(position);
    }

    public int getSubMealNumberForAGroup(int position) {
        return subMealNumbers[position];
    }

    public int getCurrentSubMealNumberForASubMeal(int groupId, int subMealId) {
        return subMealsInSetMenu.get(groupId).get(subMealId).size();
    }

    public String getCurrentSubMealNumber(int i) {
        String text;
        // Optional groups get a fixed text; otherwise the text says either that the group is done
        // or how many picks remain, e.g. 2 for a maximum of 3 with 1 chosen.
        if (maxSelectedNumber[i] == 0) {
            text = "可任意选择";
        } else {
            int need = maxSelectedNumber[i] - currentSelectedNumber[i];
            text = (need == 0) ? ("已选好") : ("还需选" + need + "项");
        }
        return text;
    }

    public int getCurrentSubMealRes(int i) {
        int res = R.drawable.shape_sub_meal_selected;
        // The selected shape is used for optional groups and for limited groups whose count has
        // reached the maximum.
        if (maxSelectedNumber[i] != 0) {
            int need = maxSelectedNumber[i] - currentSelectedNumber[i];
            if (need != 0) res = R.drawable.shape_sub_meal_unselected;
        }

        return res;
    }

    public boolean isOptional(int i) {
        return maxSelectedNumber[i] == 0;
    }

    public int getMaxSubMealNumber(int i) {
        return maxSelectedNumber[i];
    }

    public double getDiscountForAGroup(int position) {
        // A set of STATIC meal type is priced by its own price, so no group discount applies
        // there.
        return (isStatic() || GroupType.STATIC_COMBO.equals(groupTypes[position])) ? (1) : (discounts[position]);
    }

    public GroupType getGroupType(int position) {
        return groupTypes[position];
    }

    public double getGroupPrice(int position) {
        return groupPrices[position];
    }

    public String getGroupName(int position) {
        return names[position];
    }

    public String getSelectNumber(int position) {
        return (maxSelectedNumber[position] == 0) ? ("任选") : ("×" + maxSelectedNumber[position]);
    }

    public int[] addSubMealInSetMenu(int groupId, int subMealId, MealInCart meal) {
        // A full limited group rejects the pick with null and changes nothing; e.g. a maximum of 2
        // with 2 chosen returns null, while a maximum of 0 always accepts.
        if (currentSelectedNumber[groupId] >= maxSelectedNumber[groupId]
                && maxSelectedNumber[groupId] != 0) {
            return null;
        }

        boolean exist = false;
        for (MealInCart t : diffSubMeals.get(groupId)) {
            if (t.equals(meal)) {
                exist = true;
                t.add();
                break;
            }
        }

        if (!exist) {
            diffSubMeals.get(groupId).add(meal);
        }

        subMealsInSetMenu.get(groupId).get(subMealId).push(meal);
        currentSelectedNumber[groupId]++;
        // Returns the group's new total and this sub-meal's new count, e.g. {2, 1} after a second
        // pick in the group that is the first of this sub-meal.
        return new int[]{currentSelectedNumber[groupId],
                subMealsInSetMenu.get(groupId).get(subMealId).size()};
    }

    /**
     * Returns null when the group or the sub-meal has no picks. The popped meal's merged entry is
     * decremented and removed once its count reaches 0.
     */
    public int[] deleteSubMealInSetMenu(int groupId, int subMealId) {
        if (currentSelectedNumber[groupId] == 0 || subMealsInSetMenu.get(groupId).get(subMealId).isEmpty()) return null;

        // Takes the latest pick of this sub-meal, then finds its equal entry in the merged list.
        MealInCart theDeleteOne = subMealsInSetMenu.get(groupId).get(subMealId).pop();
        for (int i = 0; i < diffSubMeals.get(groupId).size(); i++) {
            if (diffSubMeals.get(groupId).get(i).equals(theDeleteOne)) {
                if (diffSubMeals.get(groupId).get(i).reduce() == 0) {
                    diffSubMeals.get(groupId).remove(i);
                }
                break;
            }
        }
        currentSelectedNumber[groupId]--;

        return new int[]{currentSelectedNumber[groupId],
                subMealsInSetMenu.get(groupId).get(subMealId).size()};
    }

    public int groupSize() {
        return currentSelectedNumber.length;
    }

    public String readyForCreating() {
        for (int i = 0; i < currentSelectedNumber.length; i++) {
            // The first limited group still short of its maximum is named in the returned message;
            // null means every limited group is complete.
            if (maxSelectedNumber[i] != 0 && maxSelectedNumber[i] > currentSelectedNumber[i]) {
                return (names[i] + " 尚未完成选择");
            }
        }
        return null;
    }

    public MealInCart createSet(int categoryId) {
        //after readyForCreating being true use this
        ArrayList<ArrayList<MealInCart>> subMeals = new ArrayList<>();
        // Each group's stacks are flattened in sub-meal order and, within a stack, from earliest
        // to latest pick; the selection state is left as it is.
        for (int i = 0; i < subMealsInSetMenu.size(); i++) {
            ArrayList<MealInCart> subMealsInACombo = new ArrayList<>();
            for (int j = 0; j < subMealsInSetMenu.get(i).size(); j++) {
                for (MealInCart m : subMealsInSetMenu.get(i).get(j)) {
                    subMealsInACombo.add(m);
                }
            }
            subMeals.add(subMealsInACombo);
        }

        MealInCart setMeal = new MealInCart(set, subMeals);
        setMeal.setCategoryId(categoryId);
        return setMeal;
    }

    //region to get price lines
    public String getPrice() {
        double price = 0;
        switch (set.getMealType()) {
            case STATIC:
                // STATIC sets charge the set price plus getPropertyPrice of every pick.
                for (int i = 0; i < subMealsInSetMenu.size(); i++) {
                    for (int j = 0; j < subMealsInSetMenu.get(i).size(); j++) {
                        for (MealInCart mealInCart : subMealsInSetMenu.get(i).get(j)) {
                            price += mealInCart.getPropertyPrice();
                        }
                    }
                }
                price += set.getPrice();
                break;
            case SUM:
                for (int i = 0; i < subMealsInSetMenu.size(); i++) {
                    double groupPrice = 0;
                    switch (groupTypes[i]) {
                        // Discount groups charge the multiplier times the full price of the picks;
                        // e.g. 0.85 × (20 + 10) = 25.5.
                        case DISCOUNT_COMBO:
                            for (int j = 0; j < subMealsInSetMenu.get(i).size(); j++) {
                                for (MealInCart m : subMealsInSetMenu.get(i).get(j)) {
                                    groupPrice += m.getPrice();
                                }
                            }

                            price += discounts[i] * groupPrice;
                            break;
                        case STATIC_COMBO:
                            int mealCount = 0;
                            for (int j = 0; j < subMealsInSetMenu.get(i).size(); j++) {
                                for (MealInCart m : subMealsInSetMenu.get(i).get(j)) {
                                    groupPrice += m.getPropertyPrice();
                                    mealCount++;
                                }
                            }

                            // Static groups charge the group price once per pick plus the picks'
                            // property prices; e.g. a price of 12 with picks of property price 1
                            // and 0 gives 12 × 2 + 1 = 25.
                            price += groupPrices[i] * mealCount + groupPrice;
                            break;
                    }
                }
                break;
        }
        return CalterexWaiterUtils.getShortPrice(price);
    }
    //endregion to get price lines

    //region to get navigators
    public boolean isFull(int position) {
        // An optional group is never full.
        return maxSelectedNumber[position] != 0 &&
                currentSelectedNumber[position] >= maxSelectedNumber[position];
    }

    public ArrayList<MealInCart> getDiffSubMeals(int position) {
        // Returns the live list, so callers see later additions and removals.
        return diffSubMeals.get(position);
    }

    public int getDiffSubMealsNum(int position) {
        return diffSubMeals.get(position).size();
    }
    //endregion

    public boolean isStatic() {
        return MealType.STATIC.equals(set.getMealType());
    }

    private static SetCart ourInstance = new SetCart();

    public static SetCart getInstance() {
        return ourInstance;
    }

    private SetCart() {

    }
}
